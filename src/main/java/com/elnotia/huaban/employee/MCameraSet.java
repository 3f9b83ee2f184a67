/*
 * Edits one camera passed in the "data" intent extra: its name, whether it is shown, its list of
 * watch-time ranges, and the class or public area it belongs to. When a camera is present,
 * onCreate fills the form through initData and wires the confirm button, the switch and the add
 * button. The fields onOrClose and classId hold the switch state and the chosen class id; the
 * switch listener and the radio handlers change them, and submit sends them. submit also sends the
 * name and the ranges joined by getAllTime as one GET request, and closes the screen on success.
 * Name editing goes to MCameraName under request code 1000, and the result comes back through
 * onActivityResult.
 */
package com.elnotia.huaban.employee;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnotia.huaban.employee.bean.Camera;
import com.elnotia.huaban.employee.bean.MClass;
import com.elnotia.huaban.employee.listener.OnClickedItemListener;
import com.elnotia.huaban.employee.views.PopChooseCls;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;
import com.dm.utils.DateUtils;

import java.util.Calendar;
import java.util.List;

public class MCameraSet extends BaseActivity {
    @InjectView(id = R.id.main)
    View main;
    @InjectView(id = R.id.container)
    LinearLayout container;
    @InjectView(id = R.id.name)
    TextView name;
    @InjectView(id = R.id.c_desc)
    TextView c_desc;
    @InjectView(id = R.id.switch1)
    Switch switch1;
    @InjectView(id = R.id.radiogroup0)
    RadioGroup radiogroup0;
    @InjectView(id = R.id.add)
    View add;
    @InjectView(click = "item_name", id = R.id.item_name)
    View item_name;
    @InjectView(click = "radio00Click", id = R.id.radio00)
    RadioButton radio00;
    @InjectView(click = "radio01Click", id = R.id.radio01)
    RadioButton radio01;

    /**
     * Camera being edited. When it is null, no listeners are wired, so the form does nothing, and
     * submit and item_name return without acting.
     */
    private Camera camera;
    private View ok;
    /**
     * Recreated each time a time picker opens, so the dialog starts at the current hour and
     * minute.
     */
    private Calendar c = null;
    /**
     * 1 means shown and 0 means off. It tracks switch1 and is sent as the "on" parameter.
     */
    int onOrClose = 1;
    /**
     * "0" stands for the public area; any other value is the C_id of an entry in classs.
     */
    private String classId = "0";
    /**
     * Loaded once when the activity is created; both the name lookup in initData and the class
     * picker index into this same list.
     */
    private List<MClass> classs = MainContext.getMAllClass();
    Dialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.m_cam_set);

        setHeaderTitle("设置摄像头");

        camera = (Camera) getIntent().getSerializableExtra("data");
        if (camera != null) {
            // The confirm view goes into the title bar only when there is a camera to save.
            ok = LayoutInflater.from(mContext).inflate(R.layout.common_ok,
                    null);
            mTitleHeaderBar.setCustomizedRightView(ok);
            // initData runs before the switch listener is attached, so its setChecked calls do not
            // reach the listener; this is why initData sets onOrClose itself.
            initData();
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });

            /**
             * 点击摄像头on或off
             */
            switch1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        onOrClose = 1;
                    } else {
                        onOrClose = 0;
                    }
                }
            });
            add.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Empty strings leave both time fields with their layout defaults, so the user
                    // fills them in through the pickers.
                    add("", "");
                }
            });
        }
    }

    private void initData() {
        if (camera != null) {
            name.setText(camera.CM_name);
            // Only the exact value "0" turns the switch off; any other value, null included,
            // counts as shown.
            if ("0".equals(camera.CM_is_show)) {
                onOrClose = 0;
                switch1.setChecked(false);
            } else {
                onOrClose = 1;
                switch1.setChecked(true);
            }

            String times = camera.CM_watch_time;
            if (!DataValidation.isEmpty(times)) {
                // For example, "08:00-11:30,14:00-17:00" gives two rows, one for 08:00 to 11:30
                // and one for 14:00 to 17:00. An entry that does not split into exactly two parts
                // on "-" is skipped.
                String[] timeArray = times.split(",");
                int i;
                for (i = 0; i < timeArray.length; i++) {
                    String[] ta = timeArray[i].split("-");
                    if (ta != null && ta.length == 2) {
                        add(ta[0], ta[1]);
                    }
                }
            }

            // The class is read whether or not watch times are present.
            classId = camera.CM_C_id;
            // If no class in classs matches a non-zero id, the second radio is still checked but
            // c_desc keeps its previous text.
            if ("0".equals(classId)) {
                radio00.setChecked(true);
                c_desc.setText("公共区域");
            } else {
                radio01.setChecked(true);

                for (int i = 0; i < classs.size(); i++) {
                    MClass m = classs.get(i);
                    if (classId.equals(m.C_id)) {
                        c_desc.setText(m.C_name);
                        break;
                    }
                }
            }
        }
    }

    private void submit() {
        if (camera != null) {
            // A blank name shows a toast and nothing is sent.
            if (DataValidation.isEmpty(name.getText().toString())) {
                showToast("名称为空");
            } else {
                String watch_time = getAllTime();
                DhNet net = new DhNet();
                // Every setting travels as a query parameter of one GET call; watch_time is an
                // empty string when no row holds a valid range.
                net.setUrl(Config.camera_save);
                net.addParam("cm_id", camera.CM_id);
                net.addParam("cid", classId);
                net.addParam("on", onOrClose);
                net.addParam("name", name.getText().toString());
                net.addParam("watch_time", watch_time);
                net.addParam("access_token", MainContext.getAccessToken());
                net.doGet(new NetTask(this) {

                    @Override
                    public void doInUI(Response response, Integer transfer) {
                        // The status is compared without regard to case. On success the screen
                        // closes; any other status leaves the form open and shows the server's
                        // message.
                        if ("success".equalsIgnoreCase(response.status)) {
                            showToast("视频设置成功");
                            finish();
                        } else {
                            showToast(response.msg);
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取所有时间
     */
    private String getAllTime() {
        // Rows are read in container order. A row is kept only when both fields are filled and
        // DateUtils.compareTime returns a negative value; any other row is silently left out.
        String result = "";
        for (int i = 0; i < container.getChildCount(); i++) {
            View item = container.getChildAt(i);
            TextView ts = (TextView) item.findViewById(R.id.time_s);
            TextView te = (TextView) item.findViewById(R.id.time_e);
            String tsStr = ts.getText().toString();
            String teStr = te.getText().toString();
            if (!DataValidation.isEmpty(tsStr)
                    && !DataValidation.isEmpty(teStr)) {
                int tmp = DateUtils.compareTime(tsStr, teStr);
                if (tmp < 0) {
                    // Each kept range is prefixed with a comma, for example
                    // ",8:00-11:30,14:00-17:00" after two rows.
                    String ss = "," + tsStr + "-" + teStr;
                    result += ss;
                }
            }
        }
        // Removes the leading comma, giving "8:00-11:30,14:00-17:00". With no kept rows the result
        // is "".
        return result.replaceFirst(",", "");
    }

    public void add(final String ds, final String de) {
        // The row is attached before the delete check below, so the child count there already
        // includes this row.
        final View item = LayoutInflater.from(mContext).inflate(
                R.layout.m_cam_set_time, null);
        container.addView(item);

        final TextView txtS = (TextView) item.findViewById(R.id.time_s);
        if (!DataValidation.isEmpty(ds)) {
            txtS.setText(ds);
        }
        txtS.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both pickers write into the shared fields c and dialog, so only the most
                // recently opened dialog is referenced.
                c = Calendar.getInstance();
                dialog = new TimePickerDialog(mContext,
                        new OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay, int minute) {
                                // The minute is padded to two digits but the hour is not: 9 hours
                                // and 5 minutes gives "9:05", and 14 hours and 30 minutes gives
                                // "14:30".
                                if (minute > 9) {
                                    txtS.setText(hourOfDay + ":" + minute);
                                } else {
                                    txtS.setText(hourOfDay + ":0" + minute);
                                }
                            }
                        }, c.get(Calendar.HOUR_OF_DAY),
                        c.get(Calendar.MINUTE), false);
                dialog.show();
            }
        });

        final TextView txtE = (TextView) item.findViewById(R.id.time_e);
        if (!DataValidation.isEmpty(de)) {
            txtE.setText(de);
        }
        txtE.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                c = Calendar.getInstance();
                dialog = new TimePickerDialog(mContext,
                        new OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay, int minute) {// 格式化时间
                                // Same formatting as the start field; hourOfDay is 0–23 even
                                // though the picker displays 12-hour time.
                                if (minute > 9) {
                                    txtE.setText(hourOfDay + ":" + minute);
                                } else {
                                    txtE.setText(hourOfDay + ":0" + minute);
                                }
                            }
                        }, c.get(Calendar.HOUR_OF_DAY),
                        c.get(Calendar.MINUTE), false);
                dialog.show();
            }
        });

        View delete = item.findViewById(R.id.delete);
        // A row added to an empty container gets no delete button, so that row can never be
        // removed. Visibility is not recomputed after later rows are removed.
        if (container.getChildCount() > 1) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the row drops its range from the next getAllTime call.
                container.removeView(item);
            }
        });
    }

    /**
     * Opens the name editor with the camera. The new name comes back in onActivityResult under
     * request code 1000.
     */
    public void item_name() {
        // Without a camera there is no name to change.
        if (camera == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", camera);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(mContext, MCameraName.class);
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The name changes only for request 1000, with RESULT_OK and non-null data. The new text
        // is read from the "name" extra.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
            String text = data.getStringExtra("name");
            name.setText(text);
        }
    }

    /**
     * Selecting the public area always resets classId to "0".
     */
    public void radio00Click() {
        c_desc.setText("公共区域");
        classId = "0";
    }

    public void radio01Click() {
        if (classs.size() <= 0) {
            showToast("无可选择班级");
        }
        // The popup lists classs. The position it reports indexes into that same list; a negative
        // position leaves classId and c_desc unchanged, and the popup is dismissed in either case.
        final PopChooseCls chooseK = new PopChooseCls(this, mContext, classs, "");
        chooseK.showAtLocation(main, Gravity.CENTER, 0, 0);
        chooseK.setListener(new OnClickedItemListener() {

            @Override
            public void itemClicked(int position) {
                if (position >= 0) {
                    MClass c = classs.get(position);
                    classId = c.C_id;
                    c_desc.setText(c.C_name);
                }
                chooseK.dismiss();
            }
        });
    }
}
