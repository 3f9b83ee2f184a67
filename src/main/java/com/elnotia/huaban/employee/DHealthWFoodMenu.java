/*
 * Lets staff view and edit the five meal names of one kindergarten's food menu for a chosen date
 * and save them to the server. The shared dateStr starts at today's date and moves by one day or
 * one week through pre, next, pre2 and next2, and each of these calls updateData to reload.
 * updateData fills t0 to t4 from the loaded records and keeps those records in list, so that
 * submit can send each meal's record id along with the edited names. The c0 to c4 handlers each
 * copy one field's text to the clipboard.
 */
package com.elnotia.huaban.employee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnotia.huaban.employee.bean.FoodMenu;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.ClipBoardUtil;
import com.dm.utils.DataValidation;
import com.dm.utils.DateUtils;
import com.dm.utils.UIHelper;
import com.dm.utils.ViewUtil;

import java.util.List;

/**
 * 录入食谱
 * 
 */
public class DHealthWFoodMenu extends BaseActivity {

	/**
	 * Custom right-hand header button; a click on it runs submit.
	 */
	private View ok;
	@InjectView(click = "pre", id = R.id.pre)
	View pre;// 上一天
	@InjectView(click = "next", id = R.id.next)
	View next;// 下一天

	@InjectView(click = "pre2", id = R.id.pre2)
	View pre2;// 上一周
	@InjectView(click = "next2", id = R.id.next2)
	View next2;// 下一周

	@InjectView(id = R.id.txt)
	TextView txt;// 日期

	/**
	 * The current date, which the shift methods parse and format as yyyy-MM-dd; both requests send
	 * it as their date parameter.
	 */
	private String dateStr = "";

	/**
	 * t0 to t4 hold the names of meals 0 to 4, matched to records whose CB_meal_no is "0" to "4".
	 */
	@InjectView(id = R.id.t0)
	EditText t0;
	@InjectView(id = R.id.t1)
	EditText t1;
	@InjectView(id = R.id.t2)
	EditText t2;
	@InjectView(id = R.id.t3)
	EditText t3;
	@InjectView(id = R.id.t4)
	EditText t4;

	@InjectView(click = "c0", id = R.id.c0)
	TextView c0;
	@InjectView(click = "c1", id = R.id.c1)
	TextView c1;
	@InjectView(click = "c2", id = R.id.c2)
	TextView c2;
	@InjectView(click = "c3", id = R.id.c3)
	TextView c3;
	@InjectView(click = "c4", id = R.id.c4)
	TextView c4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.d_health_w_food_menu);
		setHeaderTitle("录入食谱");

		ok = LayoutInflater.from(mContext).inflate(R.layout.common_ok, null);
		mTitleHeaderBar.setCustomizedRightView(ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// dateStr must be set before updateData, which sends it as the date parameter.
		dateStr = DateUtils.getNowDate();
		ViewUtil.bindView(txt, dateStr);

		updateData();
	}

	private void submit() {
		// kid, 幼儿园id
		// m0,第一餐食谱名称
		// m1,第二餐食谱名称
		// m2,第三餐食谱名称
		// m3,第四餐食谱名称
		// m4,第五餐食谱名称
		// m0id,第一餐食谱id
		// m1id,第二餐食谱id
		// m2id,第三餐食谱id
		// m3id,第四餐食谱id
		// m4id,第五餐食谱id
		// date,日期，yyyy-MM-dd
		// access_token,token

		String tStr0 = t0.getText().toString();
		String tStr1 = t1.getText().toString();
		String tStr2 = t2.getText().toString();
		String tStr3 = t3.getText().toString();
		String tStr4 = t4.getText().toString();

		// At least one meal must be non-empty; e.g. with only t2 filled the request still goes
		// out, with m0, m1, m3 and m4 sent as empty strings.
		if (DataValidation.isEmpty(tStr0) && DataValidation.isEmpty(tStr1) && DataValidation.isEmpty(tStr2)
				&& DataValidation.isEmpty(tStr3) && DataValidation.isEmpty(tStr4)) {
			showToast("请至少填写一项");
		} else {
			DhNet net = new DhNet();
			net.setUrl(Config.food_menu_save);
			net.addParam("kid", MainContext.getCurrKindergarten().K_id);
			net.addParam("m0", tStr0);
			net.addParam("m1", tStr1);
			net.addParam("m2", tStr2);
			net.addParam("m3", tStr3);
			net.addParam("m4", tStr4);
			net.addParam("date", dateStr);
			// Record ids are attached only after a load has returned a non-empty list. Meal i takes
			// the id of the record whose meal number is i, whatever the list's order or length.
			if (!DataValidation.isEmpty(list)) {
				// For example, a list holding records only for meals 1 and 3 adds just m1id and
				// m3id.
				for (int i = 0; i < 5; i++) {
					FoodMenu meal = getSingleFoodMenu(list, String.valueOf(i));
					if (meal != null) {
						net.addParam("m" + i + "id", meal.CB_id);
					}
				}

			}
			net.addParam("access_token", MainContext.getAccessToken());
			// Only a status of success, in any letter case, closes the screen; otherwise the
			// server's msg is shown and the edits stay in place for another try.
			net.doGetInDialog(new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					if ("success".equalsIgnoreCase(response.status)) {
						showToast("食谱保存成功");
						finish();
					} else {
						showToast(response.msg);
					}
				}
			});
		}
	}

	/**
	 * Records from the last successful load for dateStr; null until a load returns, and reset at
	 * the start of each updateData call.
	 */
	List<FoodMenu> list = null;

	private void updateData() {
		// The records of the date left behind are dropped before asking, so a failed load leaves
		// no ids that submit could send with the new date.
		list = null;
		DhNet net = new DhNet();
		net.setUrl(Config.food_menu);
		net.addParam("date", dateStr);
		net.addParam("from", "save");
		net.addParam("kid", MainContext.getCurrKindergarten().K_id);
		net.addParam("access_token", MainContext.getAccessToken());
		net.doGetInDialog(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					if (!DataValidation.isEmpty(list)) {
						list.clear();
					}

					// If parsing yields null or an empty list, every lookup below returns null and
					// all five fields are cleared, so no text from the previous date remains.
					list = JSON.parseArray(response.data, FoodMenu.class);
					if (DataValidation.isEmpty(list)) {
						showToast("无数据");
					}

					FoodMenu menu = getSingleFoodMenu(list, "0");
					String temp = "";
					if (menu == null) {
						temp = "";
					} else {
						temp = menu.CB_name;
					}
					ViewUtil.bindView(t0, temp);
					// Moves the cursor to the end of the loaded text so that typing appends to it.
					t0.setSelection(t0.getText().length());

					menu = getSingleFoodMenu(list, "1");
					if (menu == null) {
						temp = "";
					} else {
						temp = menu.CB_name;
					}
					ViewUtil.bindView(t1, temp);
					t1.setSelection(t1.getText().length());

					menu = getSingleFoodMenu(list, "2");
					if (menu == null) {
						temp = "";
					} else {
						temp = menu.CB_name;
					}
					ViewUtil.bindView(t2, temp);
					t2.setSelection(t2.getText().length());

					menu = getSingleFoodMenu(list, "3");
					if (menu == null) {
						temp = "";
					} else {
						temp = menu.CB_name;
					}
					ViewUtil.bindView(t3, temp);
					t3.setSelection(t3.getText().length());

					menu = getSingleFoodMenu(list, "4");
					if (menu == null) {
						temp = "";
					} else {
						temp = menu.CB_name;
					}
					ViewUtil.bindView(t4, temp);
					t4.setSelection(t4.getText().length());
				}
			}
		});
	}

	/**
	 * Returns the first record whose CB_meal_no equals type. Returns null when type is empty, the
	 * list is null or nothing matches.
	 */
	private FoodMenu getSingleFoodMenu(List<FoodMenu> list, String type) {
		if (!DataValidation.isEmpty(type) && list != null) {
			for (int i = 0; i < list.size(); i++) {
				// equals is called on type, which is non-empty here, so a record with a null
				// CB_meal_no is skipped instead of throwing.
				if (type.equals(list.get(i).CB_meal_no))
					return list.get(i);
			}
			return null;
		} else {
			return null;
		}
	}

	public void pre() {
		// Parses dateStr, moves it back one day and formats it again in the same pattern;
		// updateData then reloads for the new date before the label is updated.
		dateStr = DateUtils.formatDate(DateUtils.changeDays(DateUtils.parse(dateStr, "yyyy-MM-dd"), -1), "yyyy-MM-dd");
		updateData();
		ViewUtil.bindView(txt, dateStr);
	}

	public void pre2() {
		dateStr = DateUtils.formatDate(DateUtils.changeDays(DateUtils.parse(dateStr, "yyyy-MM-dd"), -7), "yyyy-MM-dd");
		updateData();
		ViewUtil.bindView(txt, dateStr);
	}

	public void next() {
		dateStr = DateUtils.formatDate(DateUtils.changeDays(DateUtils.parse(dateStr, "yyyy-MM-dd"), 1), "yyyy-MM-dd");
		updateData();
		ViewUtil.bindView(txt, dateStr);
	}

	public void next2() {
		dateStr = DateUtils.formatDate(DateUtils.changeDays(DateUtils.parse(dateStr, "yyyy-MM-dd"), 7), "yyyy-MM-dd");
		updateData();
		ViewUtil.bindView(txt, dateStr);
	}

	public void c0() {
		// Copies whatever t0 holds now, whether loaded or edited; c1 to c4 do the same for their
		// own fields.
		ClipBoardUtil.copy(getContext(), t0.getText().toString());
		UIHelper.makeToast(mContext, "内容已经复制到剪贴板中");
	}

	public void c1() {
		ClipBoardUtil.copy(getContext(), t1.getText().toString());
		UIHelper.makeToast(mContext, "内容已经复制到剪贴板中");
	}

	public void c2() {
		ClipBoardUtil.copy(getContext(), t2.getText().toString());
		UIHelper.makeToast(mContext, "内容已经复制到剪贴板中");
	}

	public void c3() {
		ClipBoardUtil.copy(getContext(), t3.getText().toString());
		UIHelper.makeToast(mContext, "内容已经复制到剪贴板中");
	}

	public void c4() {
		ClipBoardUtil.copy(getContext(), t4.getText().toString());
		UIHelper.makeToast(mContext, "内容已经复制到剪贴板中");
	}
}
