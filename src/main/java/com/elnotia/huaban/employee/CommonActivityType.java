/*
 * Picker that lets the user choose an activity type from eight rows and returns the choice to the
 * caller. onClick maps each row to a code, and MainContext.getActTypeStr turns that code into a
 * label. Both are returned with RESULT_OK in the intent that started the screen, and then the
 * screen closes.
 */
package com.elnotia.huaban.employee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.dm.ioc.anno.InjectView;
import com.dm.ui.activity.BaseActivity;

public class CommonActivityType extends BaseActivity implements View.OnClickListener {
    public static final int resultCode = 9999;
    @InjectView(id = R.id.item0)
    LinearLayout item0;
    @InjectView(id = R.id.item1)
    LinearLayout item1;
    @InjectView(id = R.id.item2)
    LinearLayout item2;
    @InjectView(id = R.id.item3)
    LinearLayout item3;
    @InjectView(id = R.id.item4)
    LinearLayout item4;
    @InjectView(id = R.id.item5)
    LinearLayout item5;
    @InjectView(id = R.id.item6)
    LinearLayout item6;
    @InjectView(id = R.id.item7)
    LinearLayout item7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_activity_type);
        setHeaderTitle("活动类型");
        // Hides the header's right-side area, leaving only the title and the rows.
        mTitleHeaderBar.getRightViewContainer().setVisibility(View.GONE);
        item0.setOnClickListener(this);
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item3.setOnClickListener(this);
        item4.setOnClickListener(this);
        item5.setOnClickListener(this);
        item6.setOnClickListener(this);
        item7.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows 0 to 6 map to 0 to 6 and the last row maps to 98; the increment below then shifts
        // every code by one. So item0 returns 1, item6 returns 7 and item7 returns 99, while an
        // unmatched id keeps -1 and becomes 0.
        int result = -1;
        switch (v.getId()) {
            case R.id.item0:
                result = 0;
                break;
            case R.id.item1:
                result = 1;
                break;
            case R.id.item2:
                result = 2;
                break;
            case R.id.item3:
                result = 3;
                break;
            case R.id.item4:
                result = 4;
                break;
            case R.id.item5:
                result = 5;
                break;
            case R.id.item6:
                result = 6;
                break;
            case R.id.item7:
                result = 98;
                break;
            default:
                break;
        }
        result++;
        String itemStr = MainContext.getActTypeStr(result);
        // The extras go onto the intent that started this screen, and that same intent is passed
        // to setResult, so the caller receives "item" and "itemStr" in onActivityResult.
        Intent intent = getIntent();
        intent.putExtra("item", result);
        intent.putExtra("itemStr", itemStr);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
