/*
 * Adapts a list of comments to rows of item_acti_comment, one row per entry in list order, each
 * showing the writer's name and the comment text.
 */
package com.elnotia.huaban.employee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnotia.huaban.employee.R;
import com.elnotia.huaban.employee.bean.ActiComment;
import com.dm.utils.ViewUtil;

import java.util.List;

/**
 * Comments of one activity. It keeps the list it is given, so ActiAdapter.updateView can change
 * that list and then notify.
 */
public class CommentsAdapter extends BaseAdapter
{
    private List<ActiComment> list;
    private Context context;

    public CommentsAdapter(List<ActiComment> list, Context ctx)
    {
        this.list = list;
        this.context = ctx;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position serves as id, so an id tells the row's place, not which comment it holds.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Recycled rows are reused as they are; both text fields are rebound below, so no old text
        // stays.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_acti_comment, parent, false);
        }
        ActiComment com = list.get(position);
        // The name ends in a full-width colon so name and text read as one line.
        ViewUtil.bindView(convertView.findViewById(R.id.name), com.AC_P_name + "：");
        ViewUtil.bindView(convertView.findViewById(R.id.content), com.AC_content);
        return convertView;
    }
}
