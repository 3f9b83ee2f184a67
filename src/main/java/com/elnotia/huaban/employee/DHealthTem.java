/*
 * Shows the body temperatures recorded for the student held in MainContext, as one date and value
 * row per day, plus a headline value for the selected date. onCreate takes the date from the
 * intent, or today if none was passed, then runs updateData. updateData clears the screen and
 * loads from that date, and both pull-to-refresh and more() go through load. load fetches the rows
 * and appends them. lastDate is the state shared by these methods: load moves it to each appended
 * row's date, updateData resets it, and more() pages back from it.
 */
package com.elnotia.huaban.employee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnotia.huaban.employee.adapter.ActiAdapter;
import com.elnotia.huaban.employee.bean.Temprature;
import com.elnotia.huaban.employee.bean.ValueFixer;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;
import com.dm.utils.DateUtils;
import com.dm.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * Temperatures of the current child (MainContext.getmStudent()) up to one date, with
 * pull-to-refresh that reloads the data.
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
	private String lastDate = "";// earliest day loaded

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_health_temp);
		ptr.setLastUpdateTimeRelateObject(this);
		ptr.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				updateData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull only starts a refresh when the content cannot scroll further up, so the
				// gesture does not fight normal list scrolling.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// The date must be in yyyy-MM-dd form: more() parses lastDate, which starts as this value,
		// with that pattern, and load matches it against each row's date string.
		dateStr = getIntent().getStringExtra("date");
		if (DataValidation.isEmpty(dateStr)) {
			dateStr = DateUtils.getNowDate();
		}
		ViewUtil.bindView(date, dateStr);
		// Loads once on open; later loads come from pull-to-refresh and more().
		updateData();
	}

	private void updateData() {
		// Old rows and the headline are cleared so a refresh does not append duplicates. Resetting
		// lastDate makes later paging start again from the chosen date.
		container.removeAllViews();
		temperature.setText("");
		lastDate = dateStr;
		load(dateStr);
	}

	/** Loads the days before the earliest one shown. */
	public void more() {
		// Asks for the day before lastDate, so the earliest day already shown is not fetched and
		// added a second time.
		load(DateUtils.formatDate(DateUtils.changeDays(DateUtils.parse(lastDate, "yyyy-MM-dd"), -1), "yyyy-MM-dd"));
	}

	/** Rows for day and the days before it, newest first, added below the shown ones. */
	private void load(String day) {
		DhNet net = new DhNet(Config.health_temp);
		// getmStudent() is dereferenced here, so a student must already be set in MainContext
		// before this screen loads.
		net.addParam("sid", MainContext.getmStudent().S_id);
		net.addParam("date", day);
		net.addParam("access_token", MainContext.getAccessToken());
		net.doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// A non-success status adds no rows and shows no message.
				if ("success".equalsIgnoreCase(response.status)) {
					List<Temprature> ts = response.listFromData(Temprature.class);
					// An empty or missing list only shows a toast and leaves the rows already
					// shown in place.
					if (DataValidation.isEmpty(ts))
						showToast("没有更多了");
					else
						for (Temprature t : ts) {
							int color = ValueFixer.getTempratureColor(mContext, t.MC_temperature);
							// Only the row for the selected date fills the headline. Pages loaded
							// by more() hold earlier days, so they never change it.
							if (dateStr.equals(t.date)) {
								ViewUtil.bindView(temperature, t.MC_temperature, ValueFixer.temperature);
								temperature.setTextColor(color);
							}
							View v = LayoutInflater.from(mContext).inflate(R.layout.common_key_value, null);
							ViewUtil.bindView(v.findViewById(R.id.key), t.date);
							TextView value = (TextView) v.findViewById(R.id.value);
							ViewUtil.bindView(value, t.MC_temperature, ValueFixer.temperature);
							value.setTextColor(color);
							container.addView(v);
							// Rows arrive newest first, so after the loop lastDate holds the
							// oldest day appended.
							lastDate = t.date;
						}
				}
				// Runs whatever the status, so the pull-to-refresh header is always released.
				ptr.refreshComplete();
			}
		});
	}
}
