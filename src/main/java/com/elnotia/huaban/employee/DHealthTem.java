package com.elnotia.huaban.employee;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnotia.huaban.employee.adapter.ActiAdapter;
import com.dm.ioc.anno.InjectView;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;
import com.dm.utils.DateUtils;
import com.dm.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Temperature view for one date, with pull-to-refresh that reloads the data.
 */
public class DHealthTem extends BaseActivity {
	@InjectView(click = "more", id = R.id.more)
	View more;

	@InjectView(id = R.id.ptr)
	PtrClassicFrameLayout ptr;

	@InjectView(id = R.id.date)
	TextView date;

	@InjectView(id = R.id.temperature)
	TextView temperature;

	@InjectView(id = R.id.container)
	LinearLayout container;

	protected ActiAdapter circleAdapter;
	private String dateStr = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_health_temp);
		// Lets the pull header show the last refresh time for this screen.
		ptr.setLastUpdateTimeRelateObject(this);
		ptr.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				updateData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh starts only when the content is scrolled to the top, so a pull does not
				// fight list scrolling.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// The "date" extra is optional; when it is null or empty, today's date from DateUtils is
		// used instead.
		dateStr = getIntent().getStringExtra("date");
		if (DataValidation.isEmpty(dateStr)) {
			dateStr = DateUtils.getNowDate();
		}
		ViewUtil.bindView(date, dateStr);
		// Loads once on open; later loads come only from pull-to-refresh.
		updateData();
	}

	private void updateData() {
	}

	public void more() {

	}
}
