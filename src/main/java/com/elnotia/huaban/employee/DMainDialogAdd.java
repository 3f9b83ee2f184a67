/*
 * Shows a full-width dialog anchored to the bottom of the screen and lifted by 70dp, offering
 * three items. A click on item0, item1 or item2 is reported to the listener as index 0, 1 or 2.
 * The listener is set separately and read at click time, and the dialog does not close itself
 * after a click.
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
 * 主界面加号弹窗
 *
 */
public class DMainDialogAdd extends Dialog implements View.OnClickListener {
    private Context context;
    private View view;
    private OnClickedItemListener listener;

    /**
     * Can be called before or after the dialog is shown; until it is set, item clicks are ignored.
     */
    public void setListener(OnClickedItemListener listener) {
        this.listener = listener;
    }

    public DMainDialogAdd(Context context, View view) {
        super(context, R.style.dialog_fullscreen);
        this.context = context;
        this.view = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.d_dialog_add);
        // With BOTTOM gravity, params.y lifts the window 70dp above the bottom edge; these
        // attributes are set after setContentView in onCreate, so they apply from the first show.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.windowAnimations = R.style.popupAnimation;
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.y = UIHelper.dip2px(context, 70f);
        getWindow().setAttributes(params);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View item0View = findViewById(R.id.item0);
        View item1View = findViewById(R.id.item1);
        View item2View = findViewById(R.id.item2);
        item0View.setOnClickListener(this);
        item1View.setOnClickListener(this);
        item2View.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Without a listener every click is ignored; ids other than the three items fall to
        // default and do nothing.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.item0:
                    listener.itemClicked(0);
                    break;
                case R.id.item1:
                    listener.itemClicked(1);
                    break;
                case R.id.item2:
                    listener.itemClicked(2);
                    break;
                default:
                    break;
            }
        }
    }
}
