/*
 * Takes the given pictures into a BeanAdapter at construction and binds each one to a single image
 * cell.
 */
package com.elnotia.huaban.employee.adapter;

import android.content.Context;
import android.view.View;

import com.elnotia.huaban.employee.R;
import com.elnotia.huaban.employee.bean.ActiImg;
import com.dm.adapter.BeanAdapter;
import com.dm.utils.DataValidation;
import com.dm.utils.ViewUtil;

import java.util.List;

/**
 * Pictures of one activity, small version first; taps are handled by ActiAdapter.
 */
public class GridAdapter extends BeanAdapter<ActiImg>
{
    public GridAdapter(List<ActiImg> pics, Context ctx)
    {
        super(ctx, R.layout.item_pic_single);
        addAll(pics);
    }

    @Override
    public void bindView(View itemV, int position, ActiImg img)
    {
        ViewHolder holder = ViewHolder.getHolder(itemV);
        // Falls back to the full-size AP_url when there is no small version; "defalut" is passed
        // as it stands.
        ViewUtil.bindView(holder.getView(R.id.pic),
                DataValidation.isEmpty(img.AP_url_small) ? img.AP_url : img.AP_url_small, "defalut");
    }
}
