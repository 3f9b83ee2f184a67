/*
 * Bottom dialog with two entries. It places itself full-width near the bottom of the screen and
 * reports a tap on item0 as 0 and any other tap as 1 to the listener given to setListener. It does
 * not dismiss itself on a tap.
 */
package com.elnotia.huaban.employee;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnotia.huaban.employee.listener.OnClickedItemListener;
import com.dm.utils.UIHelper;

/**
 * 主界面加号弹窗（园长、老师）: item 0 发布活动, item 1 发布通知
 *
 */
public class TMainDialogAdd extends Dialog implements View.OnClickListener {
    private Context context;
    private OnClickedItemListener listener;

    public void setListener(OnClickedItemListener listener) {
        this.listener = listener;
    }

    public TMainDialogAdd(Context context, int roleId, View view) {
        super(context, R.style.dialog_fullscreen);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tap outside the content cancels the dialog.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.t_dialog_add);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.windowAnimations = R.style.popupAnimation;
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // With bottom gravity, y lifts the dialog 70dp above the bottom edge of the screen.
        params.y = UIHelper.dip2px(context, 70f);
        getWindow().setAttributes(params);
        findViewById(R.id.item0).setOnClickListener(this);
        findViewById(R.id.item1).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps do nothing.
        if (listener != null) {
            // only 0 and 1: ActMain starts an Intent without a class for any other index
            listener.itemClicked(v.getId() == R.id.item0 ? 0 : 1);
        }
    }
}
