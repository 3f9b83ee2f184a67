/*
 * Shows the current child's health record, loaded with one request. updateData sends the child's
 * S_id and the access token, maps a successful reply to ResponseHealth, and fills the student,
 * health and check sections separately, so a missing section leaves its views as they were. The
 * weight and height average maps become key/value rows in panels that the tip icons show or hide,
 * and the detail row opens a further screen.
 */
package com.elnotia.huaban.employee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnotia.huaban.employee.bean.ResponseHealth;
import com.elnotia.huaban.employee.bean.Student;
import com.elnotia.huaban.employee.bean.ValueFixer;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.ViewUtil;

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
     * Health record of the current child (MainContext.getmStudent()). Pulling down and opening
     * the screen both call updateData.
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
        // s.S_id is read without a null check, so a current student must be set in MainContext
        // before this screen opens.
        Student s = MainContext.getmStudent();
        DhNet net = new DhNet(Config.health_show);
        net.addParam("sid", s.S_id);
        net.addParam("access_token", MainContext.getAccessToken());
        net.doGet(new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                ResponseHealth rh = null;
                // Any status other than success leaves rh null, so no view is rebound and only the
                // refresh indicator is closed.
                if ("success".equalsIgnoreCase(response.status))
                    rh = response.modelFromData(ResponseHealth.class);
                if (rh != null) {
                    if (rh.student != null) {
                        ViewUtil.bindView(name, rh.student.S_name);
                        ViewUtil.bindView(age, rh.student.age);
                    }
                    if (rh.health != null) {
                        ViewUtil.bindView(weight, rh.health.H_weight, ValueFixer.weight);
                        ViewUtil.bindView(height, rh.health.H_height, ValueFixer.height);
                        ViewUtil.bindView(eye_l, rh.health.H_lefteye);
                        ViewUtil.bindView(eye_r, rh.health.H_righteye);
                        ViewUtil.bindView(health_date, rh.health.health_date);
                        // The average panels are rebuilt only when their map is present; otherwise
                        // rows from an earlier refresh stay on screen.
                        if (rh.health.weight_avg != null)
                            generateView(tip_weight_area, rh.health.weight_avg);
                        if (rh.health.height_avg != null)
                            generateView(tip_height_area, rh.health.height_avg);
                    }
                    if (rh.check != null) {
                        ViewUtil.bindView(date, rh.check.date);
                        ViewUtil.bindView(body, rh.check.MC_body);
                        ViewUtil.bindView(temperature, rh.check.MC_temperature, ValueFixer.temperature);
                        // The text colour is derived from the same MC_temperature value as the
                        // text, so both follow one reading.
                        temperature.setTextColor(ValueFixer.getTempratureColor(mContext, rh.check.MC_temperature));
                    }
                }
                // Runs for every reply, success or not, so a pull always ends.
                ptr.refreshComplete();
            }
        });
    }

    /**
     * Replaces every row in lin with one common_key_value row per map entry, in the map's
     * iteration order. index starts at -1, so the first row goes in at 0 and each later one
     * follows the previous; an empty map leaves lin empty.
     */
    private void generateView(LinearLayout lin, Map<String, String> map) {
        lin.removeAllViews();
        int index = -1;
        for (Map.Entry<String, String> ent : map.entrySet()) {
            // Inflating with a null parent means the layout parameters of the row's XML root are
            // not applied; addView then gives the row the container's default parameters.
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
     * Each tip icon toggles its own area through the base activity's toggleView; the eye tip
     * toggles a fixed text view rather than a generated panel.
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

    public void detail() {
        gotoActivityWithDefaultAnmi(DHealthTem.class);
    }
}
