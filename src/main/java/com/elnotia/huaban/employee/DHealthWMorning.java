/*
 * Records one child's morning health check: the chosen child, a temperature, a status of 0 or 1
 * from the radio group and, for status 1, a body check note. The child comes back from
 * ActChooseBaby through onActivityResult and is kept in chooseStudent, while the radio group keeps
 * the status in currIndex and shows or hides the body note area. The header ok button runs submit,
 * which validates these values, sends them to the server and closes the screen on success.
 */
package com.elnotia.huaban.employee;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnotia.huaban.employee.bean.ClassAndStudent;
import com.elnotia.huaban.employee.bean.Student;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;

/**
 * 晨检录入
 * 
 */
public class DHealthWMorning extends BaseActivity {

	private View ok;
	@InjectView(click = "toChooseBaby", id = R.id.item_0)
	View item_0; // 选择宝宝

	@InjectView(click = "toTemp", id = R.id.item_1)
	View item_1; // 体温

	@InjectView(click = "toBody", id = R.id.item_2)
	View item_2; // 身体检查

	@InjectView(id = R.id.name)
	TextView name; // 宝宝

	@InjectView(id = R.id.temp)
	TextView temp; // 体温

	@InjectView(id = R.id.radiogroup0)
	RadioGroup radiogroup0;
	@InjectView(id = R.id.radio00)
	RadioButton radio00;
	@InjectView(id = R.id.radio01)
	RadioButton radio01;

	@InjectView(id = R.id.body)
	TextView body; // 身体检查

	@InjectView(id = R.id.body_area)
	View body_area;

	/**
	 * Status sent to the server: 0 for radio00 and 1 for radio01; it starts at 0 to match the
	 * default check in onCreate.
	 */
	private int currIndex;
	private Student chooseStudent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.d_health_w_morning);
		setHeaderTitle("录入晨检数据");

		ok = LayoutInflater.from(mContext).inflate(R.layout.common_ok, null);
		mTitleHeaderBar.setCustomizedRightView(ok);

		// radio00 is checked before the listener is set, so no callback runs; currIndex keeps its
		// initial 0, and body_area is hidden explicitly below.
		radiogroup0.check(radio00.getId());

		body_area.setVisibility(View.GONE);

		radiogroup0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.radio00:
					currIndex = 0;
					body_area.setVisibility(View.GONE);
					break;
				case R.id.radio01:
					currIndex = 1;
					body_area.setVisibility(View.VISIBLE);

					body_area.setFocusable(true);
					body_area.requestFocus();
					break;
				}
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// /eapi/health/morningcheck/save
				//
				// parames:
				// 0: "mcid"
				// 1: "sid"
				// 2: "t"
				// 3: "status"
				// 4: "body"
				// 5: "access_token"
				submit();
			}
		});
	}

	private void submit() {
		// The checks run in order and only the first failure is shown; the body note is required
		// only when currIndex is 1.
		if (chooseStudent == null) {
			showToast("请选择宝宝");
		} else if (DataValidation.isEmpty(name.getText().toString())) {
			showToast("请选择宝宝");
		} else if (DataValidation.isEmpty(temp.getText().toString())) {
			showToast("体温不能为空");
		} else if (currIndex == 1 && DataValidation.isEmpty(body.getText().toString())) {
			showToast("身体检查不能为空");
		} else {
			DhNet net = new DhNet();
			net.setUrl(Config.health_save_check);
			// mcid is sent empty, and body is sent even when status is 0, so it may carry text
			// typed before switching back to radio00.
			net.addParam("mcid", "");
			net.addParam("sid", chooseStudent.S_id);
			net.addParam("t", temp.getText().toString());
			net.addParam("status", currIndex+"");
			net.addParam("body", body.getText().toString());
			net.addParam("access_token", MainContext.getAccessToken());
			net.doGetInDialog(new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					if ("success".equalsIgnoreCase(response.status)) {
						showToast("保存成功");
						finish();
					} else {
						showToast(response.msg);
					}
				}
			});
		}
	}

	public void toChooseBaby() {
		Intent intent = new Intent();
		intent.setClass(mContext, ActChooseBaby.class);
		// onActivityResult matches request code 1000 to take the picked child.
		startActivityForResult(intent, 1000);
	}

	public void toTemp() {
	}

	public void toBody() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a cancelled pick, leaves the current child and label
		// unchanged.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			// ActChooseBaby 通过 setResult 传递过来的数据
			chooseStudent = (Student) data.getSerializableExtra("student");
			ClassAndStudent classAndStudent = (ClassAndStudent) data.getSerializableExtra("classAndStudent");
			if (chooseStudent != null)
				name.setText(classAndStudent.G_name + classAndStudent.C_name + " " + chooseStudent.S_name);
		}
	}
}
