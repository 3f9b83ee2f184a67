/*
 * Backs a picture-picking grid in which each chosen picture gets a cell with a thumbnail and a
 * clear button. While fewer than 9 pictures are chosen, one more cell holds an add tile, taken
 * from item_add_notice when type is 1 and from item_add_activity otherwise. The clear button only
 * reports its position through OnOPerationListener; the adapter does not remove the picture
 * itself.
 */
package com.elnotia.huaban.employee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.elnotia.huaban.employee.R;
import com.dm.utils.UIHelper;
import com.dm.utils.ViewUtil;

import java.util.List;

public class GridAddImageAdapter extends ArrayAdapter
{

    /**
     * Picture URLs or local paths, held as passed. getCount, getItem, getPosition and remove all
     * work on this list instead of ArrayAdapter's own storage.
     */
    private List<String> list;
    private Context context;
    private OnOPerationListener onOPerationListener;
    private int type;

    public GridAddImageAdapter(Context context, List<String> datas, int type)
    {
        super(context, 0);
        this.context = context;
        this.list = datas;
        this.type = type;
    }

    @Override
    public int getPosition(Object item)
    {
        return list.indexOf(item);
    }

    @Override
    public void remove(Object object)
    {
        list.remove(object);
    }

    @Override
    public int getCount()
    {
        // one extra cell for the "add" button while fewer than 9 pictures
        return list.size() < 9 ? list.size() + 1 : list.size();
    }

    @Override
    public String getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public interface OnOPerationListener
    {
        void clear(int position);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        View v;
        // The add tile takes the cell at index list.size(). For example, with 3 pictures,
        // positions 0 to 2 are thumbnails and 3 is the tile; at 9 pictures that index is past
        // getCount, so no tile shows. The tile is sized to 100dp square.
        if (list.size() == 0 || list.size() == position)
        {
            if (type == 1)
            {
                v = LayoutInflater.from(context).inflate(R.layout.item_add_notice, null);
            }
            else
            {
                v = LayoutInflater.from(context).inflate(R.layout.item_add_activity, null);
            }
            v.setLayoutParams(new AbsListView.LayoutParams(UIHelper.dip2px(context, 100), UIHelper.dip2px(context, 100)));
        }
        else
        {

            v = LayoutInflater.from(context).inflate(R.layout.item_pic_with_clear, parent, false);
            ImageView clear = (ImageView) v.findViewById(R.id.clear);

            if (list.get(position).contains("http://") || list.get(position).contains("https://"))
            {
                ViewUtil.bindView(v.findViewById(R.id.pic), list.get(position), "defalut");

            }
            else
            {
                ViewUtil.bindView(v.findViewById(R.id.pic), "file://" + list.get(position), "defalut");
            }
            // The listener captures this cell's position, which is also the picture's index in
            // list.
            clear.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (onOPerationListener != null)
                    {
                        onOPerationListener.clear(position);
                    }
                }
            });
        }
        return v;
    }

    public void setOnOPerationListener(OnOPerationListener onOPerationListener)
    {
        this.onOPerationListener = onOPerationListener;
    }
}
