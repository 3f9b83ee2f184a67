/*
 * Shows one student's profile, the latest morning health check and the list of parents, and can
 * call a parent after the user confirms. The student id comes from the "sid" extra, or else from
 * the S_id of the serialized "student" extra. updateData sends a GET to the student endpoint with
 * that id and the access token. It binds the profile views, reads the nested morning-check JSON
 * into a Health object, and replaces the adapter rows with the parents. Pull-to-refresh runs
 * updateData again.
 */
package com.elnotia.huaban.employee;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnotia.huaban.employee.bean.Health;
import com.elnotia.huaban.employee.bean.ResponseBabyInfo;
import com.elnotia.huaban.employee.bean.ResponseBabyInfo.Parent;
import com.elnotia.huaban.employee.bean.Student;
import com.elnotia.huaban.employee.bean.ValueFixer;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.DialogCallBack;
import com.dm.ui.dialog.IDialog;
import com.dm.utils.DataValidation;
import com.dm.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class ActBabyInfo extends BaseActivity implements View.OnClickListener {

	@Inject IDialog dialoger;	
	@InjectView(id = R.id.container) RelativeLayout container;
	@InjectView(id = R.id.ptr) PtrClassicFrameLayout ptr;
	@InjectView(id = R.id.listview) ListView listView;
	
	@InjectView(id = R.id.portrait) private ImageView portrait;
	@InjectView(id = R.id.name) private TextView name; 
	@InjectView(id = R.id.birthday) private TextView birthday;
	@InjectView(id = R.id.school) private TextView school;
	@InjectView(id = R.id.grade) private TextView grade;
	@InjectView(id = R.id.sex) private ImageView sex;

	@InjectView(id = R.id.key) private TextView key;
	@InjectView(id = R.id.value) private TextView value;
	@InjectView(id = R.id.grade_desc) private TextView grade_desc;

	
	BeanAdapter<ResponseBabyInfo.Parent> beanAdapter = null;
	
	Student student = null;
	private String sid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_baby_info);
		setHeaderTitle("宝宝信息");
	
		sid = getIntent().getStringExtra("sid");
		student = (Student)getIntent().getSerializableExtra("student");
	
		// The student object is used only when the sid extra is empty.
		if (DataValidation.isEmpty(sid) && student != null)
			sid = student.S_id;
			
		ptr.setLastUpdateTimeRelateObject(this);
		ptr.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

				// The rows are not cleared here, so they stay visible until the reply replaces
				// them.
				updateData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		beanAdapter = new BeanAdapter<Parent>(getContext(), R.layout.item_parent) {

			@Override
			public void bindView(View itemV, int position, Parent jo) {
				ViewHolder holder = ViewHolder.getHolder(itemV);

				ViewUtil.bindView(holder.getView(R.id.name), jo.P_name);
				ViewUtil.bindView(holder.getView(R.id.relation), jo.PS_relationship);
				ViewUtil.bindView(holder.getView(R.id.mobile), jo.P_mobile);

				// With no parent photo, ValueFixer picks a placeholder from the parent's sex
				// value; otherwise the photo URL is loaded with the round style.
				if (DataValidation.isEmpty(jo.P_photo))
					ViewUtil.bindView(holder.getView(R.id.pic), 
							ValueFixer.getManOrWomenImg(1, jo.P_sex), "round");
				else
					ViewUtil.bindView(holder.getView(R.id.pic), jo.P_photo, "round");
			}
		};

		beanAdapter.setOnInViewClickListener(R.id.pic_mobile, new BeanAdapter.InViewClickListener() {
			@Override
			public void OnClickListener(View parentV, View v, final Integer position, Object values) {

				dialoger.showDialog(mContext, "提示", getString(R.string.str_call), new DialogCallBack() {
					@Override
					public void onClick(int what) {
						// -1: positive button
						if (what == -1) {
							// The position is captured when the row is tapped, and the parent is
							// looked up only after the user confirms.
							Parent parent = beanAdapter.getItem(position);
							String number = parent.P_mobile;
							// With an empty number nothing happens. Otherwise ACTION_CALL dials at
							// once, which on Android needs the CALL_PHONE permission.
							if (!DataValidation.isEmpty(number)) {
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
								startActivity(intent);
							}
						}
					}
				});
			}
		});

		beanAdapter.clear();

		listView.setAdapter(beanAdapter);

		updateData();
	}

	private void updateData() {		

		DhNet net = new DhNet();
		net.setUrl(Config.student_show);
		net.addParam("sid", sid);
		net.addParam("access_token", MainContext.getAccessToken());
		net.doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {

					// Both an empty payload and the literal text "null" count as no data.
					if (DataValidation.isEmpty(response.data) || response.data.equals("null")) {
						ptr.refreshComplete();
						return;
					}

					ResponseBabyInfo baby = response
							.modelFromData(ResponseBabyInfo.class);
					if (baby == null) {
						ptr.refreshComplete();
						return;
					}
					
					ViewUtil.bindView(name, baby.S_name);
					// For the placeholder portrait, "女" maps to "0" and every other value, empty
					// included, maps to "1".
					if (DataValidation.isEmpty(baby.S_photo)) 
						ViewUtil.bindView(portrait, ValueFixer.getManOrWomenImg(0, "女".equals(baby.S_sex) ? "0" : "1"), "round");
					else 
						ViewUtil.bindView(portrait, baby.S_photo, "round");
					
					ViewUtil.bindView(birthday, baby.S_birthday, "year_date");
					ViewUtil.bindView(school, baby.kindergarten);
					// Grade and class are joined with no separator, e.g. "大班" and "一班" give
					// "大班一班".
					ViewUtil.bindView(grade, baby.grade + baby.cls);		
					// Only "男" selects the man icon; any other value, empty included, shows the
					// women icon.
					ViewUtil.bindView(sex, "男".equals(baby.S_sex) ? R.drawable.man : R.drawable.women);					
			
					// morning_check is a JSON string whose "mc" field is itself a JSON string, so
					// it is parsed twice: first into an object, then mc into Health.
					JSONObject obj = JSONObject.parseObject(baby.morning_check);
					if (obj != null) {
						obj.getString("date");
						String mc = obj.getString("mc");
						
						Health health = JSONObject.parseObject(mc, Health.class);
						
						// The background goes on the row that holds the key and value views. It
						// changes only when a temperature is present, otherwise the old background
						// stays.
						ViewGroup view = (ViewGroup)key.getParent();
						if (health != null) {
							ViewUtil.bindView(key, health.MC_temperature, "temperature");
							ViewUtil.bindView(value, health.MC_body);							
							if (!DataValidation.isEmpty(health.MC_temperature))
								view.setBackgroundResource(ValueFixer.getTempratureBg(mContext, health.MC_temperature));
						}
					 }

					List<Parent> list = baby.parent;
					beanAdapter.clear();
					beanAdapter.addAll(list);
				}
				// Reached on every status, so the pull-to-refresh header always stops.
				ptr.refreshComplete();
			}
		});
	}

	/**
	 * Empty body; it only satisfies View.OnClickListener.
	 */
	@Override
	public void onClick(View v) {};	
}
