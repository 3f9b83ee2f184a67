/*
 * Dialog wrapping a CalendarView. Each constructor sets the layout, passes the date listener to
 * the calendar, wires the close button to dismiss, and finally sets the dot mode, which may start
 * a month fetch at once. The second constructor also passes a custom month URL. onCreate then
 * centres the window at content height with a pop-up animation and lets a touch outside cancel it.
 */
package com.elnotia.huaban.employee.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elnotia.huaban.employee.R;
import com.elnotia.huaban.employee.calendar.CalendarView;

public class CalendarPop extends Dialog implements android.view.View.OnClickListener{

	private Context context;
	private CalendarView cView;
	private View close;
	
	public CalendarPop(Context context,CalendarView.OnDateSelected onDateSelected,boolean isDisplayDots) {
		super(context,R.style.dialog);
		this.context = context;
		setContentView(R.layout.common_calendar_pop);
		cView = (CalendarView)findViewById(R.id.cal_view);
		cView.setOnDateSelected(onDateSelected);
		close = findViewById(R.id.close);
		close.setOnClickListener(this);
		cView.setIsDisplayDots(isDisplayDots);
	}
	public CalendarPop(Context context,CalendarView.OnDateSelected onDateSelected,boolean isDisplayDots,String monthurl) {
		super(context,R.style.dialog);
		this.context = context;
		setContentView(R.layout.common_calendar_pop);
		cView = (CalendarView)findViewById(R.id.cal_view);
		cView.setOnDateSelected(onDateSelected);
		close = findViewById(R.id.close);
		close.setOnClickListener(this);
		cView.setIsDisplayDots(isDisplayDots,monthurl);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**设置触摸dialog以外的地方取消dialog**/
		setCanceledOnTouchOutside(true);
		/**设置window属性**/
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Only the height is forced; the width keeps whatever the dialog style gives.
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		/**动画效果**/
		params.windowAnimations = R.style.popupAnimation;
		/**defaultgravity is center**/
		getWindow().setGravity(Gravity.CENTER);
		// The changed attributes take effect only once written back here.
		getWindow().setAttributes(params);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.close:
			this.dismiss();
			break;
		}
	}
	
}
