package com.elnotia.huaban.employee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.ioc.anno.InjectView;
import com.dm.ui.activity.BaseActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Map;

/**
 * 健康记录
 */
public class ActHealth extends BaseActivity {

    /**
     * Health record screen. Pulling down and opening the screen both call updateData.
     */
    @InjectView(id = R.id.ptr)
    PtrClassicFrameLayout ptr;
    @InjectView(id = R.id.name)
    TextView name;
    @InjectView(id = R.id.age)
    TextView age;
    @InjectView(id = R.id.weight)
    TextView weight;
    @InjectView(id = R.id.height)
    TextView height;
    @InjectView(id = R.id.body)
    TextView body;
    @InjectView(id = R.id.eye_l)
    TextView eye_l;
    @InjectView(id = R.id.eye_r)
    TextView eye_r;
    @InjectView(id = R.id.date)
    TextView date;
    @InjectView(id = R.id.health_date)
    TextView health_date;
    @InjectView(id = R.id.temperature)
    TextView temperature;
    @InjectView(id = R.id.detail, click = "detail")
    View detail;
    @InjectView(id = R.id.tip_weight, click = "tip_weight")
    ImageView tip_weight;
    @InjectView(id = R.id.tip_height, click = "tip_height")
    ImageView tip_height;
    @InjectView(id = R.id.tip_eye, click = "tip_eye")
    ImageView tip_eye;
    @InjectView(id = R.id.tip_txt_eye)
    TextView tip_txt_eye;
    @InjectView(id = R.id.tip_weight_area)
    LinearLayout tip_weight_area;
    @InjectView(id = R.id.tip_height_area)
    LinearLayout tip_height_area;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_health);
        setHeaderTitle("健康记录");

        ptr.setLastUpdateTimeRelateObject(this);
        ptr.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                updateData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        updateData();
    }

    private void updateData() {
    }

    /**
     * Rebuilds the rows from scratch: the old rows are removed, then one key/value row is added
     * per map entry.
     */
    private void generateView(LinearLayout lin, Map<String, String> map) {
        lin.removeAllViews();
        // Starting at -1 and incrementing before use inserts rows at 0, 1, 2 and so on. Rows
        // therefore appear in the map's iteration order, so the map type decides the order. An
        // empty map leaves the container empty.
        int index = -1;
        for (Map.Entry<String, String> ent : map.entrySet()) {
            // Inflated with a null parent, so the root layout params of common_key_value are not
            // applied.
            View v = LayoutInflater.from(mContext).inflate(R.layout.common_key_value, null);
            index++;
            TextView txtViewKey = (TextView) v.findViewById(R.id.key);
            txtViewKey.setText(ent.getKey());
            TextView txtViewValue = (TextView) v.findViewById(R.id.value);
            txtViewValue.setText(ent.getValue());
            lin.addView(v, index);
        }
    }

    /**
     * Each tip icon shows or hides its own explanation area.
     */
    public void tip_height() {
        toggleView(tip_height_area);
    }

    public void tip_weight() {
        toggleView(tip_weight_area);
    }

    public void tip_eye() {
        toggleView(tip_txt_eye);
    }

    /**
     * Opens DHealthTem with the default transition.
     */
    public void detail() {
        gotoActivityWithDefaultAnmi(DHealthTem.class);
    }
}
