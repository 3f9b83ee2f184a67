/*
 * Form for recording one student's physical-exam data: height, weight and eyesight in each eye.
 * The student comes from ActChooseBaby, started for a result, and is kept in chooseStudent. The
 * measurement date comes from a date dialog that writes both txt_time and the shared Calendar c.
 * Tapping a row focuses its text field and opens the keyboard. The OK view in the title bar calls
 * submit, which checks the fields and then sends everything as one request to health_save_body,
 * closing the screen on success.
 */
package com.elnotia.huaban.employee;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnotia.huaban.employee.bean.ClassAndStudent;
import com.elnotia.huaban.employee.bean.Student;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;
import com.dm.utils.DateUtils;
import com.dm.utils.UIHelper;

import java.util.Calendar;

public class DHealthWBody extends BaseActivity {

	@InjectView(click = "toChooseBaby", id = R.id.item_baby)
	View item_baby;

	@InjectView(id = R.id.txt_baby)
	TextView txt_baby;

	@InjectView(click = "item_time", id = R.id.item_time)
	View item_time;

	@InjectView(id = R.id.txt_time)
	TextView txt_time;

	@InjectView(click = "item_height", id = R.id.item_height)
	View item_height;

	@InjectView(id = R.id.txt_height)
	EditText txt_height;

	@InjectView(click = "item_weight", id = R.id.item_weight)
	View item_weight;

	@InjectView(id = R.id.txt_weight)
	EditText txt_weight;

	@InjectView(click = "item_left_eye", id = R.id.item_left_eye)
	View item_left_eye;

	@InjectView(id = R.id.txt_left_eye)
	EditText txt_left_eye;

	@InjectView(click = "item_right_eye", id = R.id.item_right_eye)
	View item_right_eye;

	@InjectView(id = R.id.txt_right_eye)
	EditText txt_right_eye;

	/**
	 * Custom right-hand view of the title bar; created in onCreate, and a click on it calls
	 * submit.
	 */
	private View ok;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.d_health_w_body);
		setHeaderTitle("录入体检数据");
		ok = LayoutInflater.from(mContext).inflate(R.layout.common_ok, null);
		mTitleHeaderBar.setCustomizedRightView(ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// Checks run in on-screen order, and the first empty field stops submission with its own
		// toast. Only presence is checked, not number format. The time check also means the date
		// dialog has run, so c is non-null when it is formatted below.
		if (DataValidation.isEmpty(txt_baby.getText().toString()))
			showToast("请先选择宝宝");
		else if (DataValidation.isEmpty(txt_time.getText().toString()))
			showToast("测量时间不能为空");
		else if (DataValidation.isEmpty(txt_height.getText().toString()))
			showToast("身高不能为空");
		else if (DataValidation.isEmpty(txt_weight.getText().toString()))
			showToast("体重不能为空");
		else if (DataValidation.isEmpty(txt_left_eye.getText().toString()))
			showToast("左眼视力不能为空");
		else if (DataValidation.isEmpty(txt_right_eye.getText().toString()))
			showToast("右眼视力不能为空");
		else {
			// If txt_baby has text but no student was returned, nothing is sent and no message is
			// shown.
			if (chooseStudent != null) {
				DhNet net = new DhNet();
				net.setUrl(Config.health_save_body);
				net.addParam("hid", "");
				net.addParam("sid", chooseStudent.S_id);
				net.addParam("height", txt_height.getText().toString());
				net.addParam("weight", txt_weight.getText().toString());
				net.addParam("lefteye", txt_left_eye.getText().toString());
				net.addParam("righteye", txt_right_eye.getText().toString());
				// The measurement date picked in the dialog, as yyyy-MM-dd.
				net.addParam("date", DateUtils.formatDate(c.getTime(), "yyyy-MM-dd"));
				net.addParam("access_token", MainContext.getAccessToken());
				// On success the screen shows a toast and closes. Otherwise the server's message
				// is shown and the form stays as it is for another try.
				net.doGetInDialog(new NetTask(this) {
					@Override
					public void doInUI(Response response, Integer transfer) {
						if ("success".equalsIgnoreCase(response.status)) {
							showToast("保存成功");
							finish();
						} else
							showToast(response.msg);
					}
				});
			}
		}
	}

	private Student chooseStudent;

	public void toChooseBaby() {
		Intent intent = new Intent();
		intent.setClass(mContext, ActChooseBaby.class);
		// Request code 1000 is the value onActivityResult checks for.
		startActivityForResult(intent, 1000);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			// Once a student is returned, classAndStudent is dereferenced too, so the picker has
			// to return both extras together.
			chooseStudent = (Student) data.getSerializableExtra("student");
			ClassAndStudent classAndStudent = (ClassAndStudent) data.getSerializableExtra("classAndStudent");
			if (chooseStudent != null) {
				txt_baby.setText(classAndStudent.G_name + classAndStudent.C_name + " "
						+ chooseStudent.S_name);
			}
		}
	};

	public void toTemp() {

	}

	public void toBody() {

	}

	// 日期控件显示
	private Calendar c = null;
	private static final int TIME_DIALOG = 1;
	private static final int DATE_DIALOG = 0;

	public void item_time() {
		// Android's managed dialogs call onCreateDialog only on the first show for an id. Later
		// taps reopen the same dialog and keep using the same c.
		showDialog(DATE_DIALOG);
	}

	public void item_height() {
		focus(txt_height);
	}

	public void item_weight() {
		focus(txt_weight);
	}

	public void item_left_eye() {
		focus(txt_left_eye);
	}

	public void item_right_eye() {
		focus(txt_right_eye);
	}

	/**
	 * Requesting focus first means the keyboard opens for this field rather than for whichever
	 * view had focus before.
	 */
	private void focus(EditText field) {
		field.requestFocus();
		UIHelper.showInputMethodFromView(mContext, field);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DATE_DIALOG:
				// c starts at the current moment, so the picker opens on today's date. Only the
				// date is changed later; the time of day stays as it was here.
				c = Calendar.getInstance();
				dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
						// The picker's month is zero-based: month 0 and day 5 show as year.1.5,
						// while c.set keeps the zero-based month that Calendar expects.
						txt_time.setText(year + "." + (month + 1) + "." + dayOfMonth);
						c.set(year, month, dayOfMonth);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				break;
			case TIME_DIALOG:
				c = Calendar.getInstance();
				dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						txt_time.setText("您选择了：" + hourOfDay + "时" + minute + "分");
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
				break;
		}
		return dialog;
	}
}
