/*
 * Month calendar widget that pages through months in a ViewPager over three reusable CalendarCard
 * views, choosing the card for a page as its position modulo three. Each page change, whether from
 * a swipe or the arrow buttons, records the slide direction and tells the new page's card to
 * slide. When dots are on, it also fetches the days with entries for the month in dateStr and
 * passes them to that card. Cards call back through changeDate, which sets the title and dateStr,
 * and clickDate, which forwards a tapped day to the OnDateSelected listener.
 */
package com.elnotia.huaban.employee.calendar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.elnotia.huaban.employee.Config;
import com.elnotia.huaban.employee.MainContext;
import com.elnotia.huaban.employee.R;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.utils.DataValidation;
import com.dm.utils.DateUtils;
import com.dm.utils.UIHelper;

import java.util.List;

public class CalendarView extends LinearLayout implements View.OnClickListener,
										CalendarCard.OnCellClickListener{
	private Context context;

	private ViewPager mViewPager;
	/**
	 * Must start equal to the pager's first item, 498, since measureDirection compares each new
	 * position with it.
	 */
	private int mCurrentIndex = 498;
	private CalendarCard[] mShowViews;
	private CalendarViewAdapter<CalendarCard> adapter;
	private SildeDirection mDirection = SildeDirection.NO_SILDE;
	private ImageView preImgBtn;
	private ImageView nextImgBtn;
    private TextView monthText;
	private OnDateSelected onDateSelected;
	private String dateStr = "";
	private boolean isDisplayDots = false;
	private String monthurl = "";
	
	/**
	 * Days from the last accepted reply; null until one arrives, so clickDate treats every day as
	 * unrecorded.
	 */
	List<String> dates = null;
	
	
	enum SildeDirection {
		RIGHT, LEFT, NO_SILDE;
	}
	/**
	 * Only turning dots on starts a fetch.
	 */
	public void setIsDisplayDots(boolean isDisplayDots) {
		this.isDisplayDots = isDisplayDots;
		if(isDisplayDots){
			updateData();
		}
	}
	/**
	 * The URL is stored first so that fetch already goes to it.
	 */
	public void setIsDisplayDots(boolean isDisplayDots,String monthurl) {
		this.isDisplayDots = isDisplayDots;
		this.monthurl = monthurl;
		if(isDisplayDots){
			updateData();
		}
	}
	public void setOnDateSelected(OnDateSelected onDateSelected) {
		this.onDateSelected = onDateSelected;
	}
	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		inflate(context, R.layout.common_date_picker, this);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		preImgBtn = (ImageView)findViewById(R.id.pre);
		nextImgBtn = (ImageView)findViewById(R.id.next);
		monthText = (TextView)findViewById(R.id.txt);
		
		preImgBtn.setOnClickListener(this);
		nextImgBtn.setOnClickListener(this);
		CalendarCard[] views = new CalendarCard[3];
		for (int i = 0; i < 3; i++) {
			views[i] = new CalendarCard(context, this);
		}
		adapter = new CalendarViewAdapter<CalendarCard>(views);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(498);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				measureDirection(position);
				updateCalendarView(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// If a card already reported a month through changeDate while the cards were built, that
		// month is kept; otherwise the current month is used.
		if(DataValidation.isEmpty(dateStr)){
			dateStr = DateUtils.getNowMonth();
		}
	}
	
	private void measureDirection(int arg0) {

		if (arg0 > mCurrentIndex) {
			mDirection = SildeDirection.RIGHT;

		} else if (arg0 < mCurrentIndex) {
			mDirection = SildeDirection.LEFT;
		}
		mCurrentIndex = arg0;
	}

	private void updateCalendarView(int arg0) {
		mShowViews = adapter.getAllItems();
		if (mDirection == SildeDirection.RIGHT) {
			// With three cards, positions 498, 499 and 500 pick cards 0, 1 and 2, and 501 picks
			// card 0 again.
			mShowViews[arg0%mShowViews.length].rightSlide();
		} else if (mDirection == SildeDirection.LEFT) {
			mShowViews[arg0%mShowViews.length].leftSlide();
		}
		// Reset so a later position change starts from no direction.
		mDirection = SildeDirection.NO_SILDE;
		
		if(isDisplayDots){
			updateData();
		}
	}

	@Override
	public void clickDate(CustomDate date) {
		// With dots on, a day missing from the fetched list passes only if it is today; any other
		// day shows a no-record toast and never reaches the listener. With dots off every tap
		// passes.
		if((dates == null || !dates.contains(date.toStandardString())) && isDisplayDots){
			//如果不是当天
			boolean canSelected = false;
			String now = DateUtils.getNowDate();
			if(!now.equalsIgnoreCase(date.toStandardString())){
				canSelected = false;
			}else{
				canSelected = true;
			}
			if(!canSelected){
				UIHelper.makeToast(context, date.month+"月"+date.day+"日没有记录");
				return;
			}
		}
		if(onDateSelected != null){
			onDateSelected.dateSelected(date);
		}
	}

	@Override
	public void changeDate(CustomDate date) {
		monthText.setText(date.year + "年" + date.month + "月");
		// Month is not zero-padded, so month 3 ends in -3; this string becomes the m parameter of
		// the next fetch.
		dateStr = date.year+"-"+date.month;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pre:
			// The pager change fires onPageSelected, so arrow taps follow the same slide and fetch
			// path as swipes.
			mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
			break;
		case R.id.next:
			mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
			break;
		}
	}
	private boolean dateupdateflag = false;
	private void updateData(){
		if(!dateupdateflag){
			dateupdateflag = true;
			DhNet net = new DhNet();
			if(monthurl !=null && !monthurl.equals("")){
				net.setUrl(monthurl);
			}else{
				// An empty or null custom URL falls back to the default month endpoint.
				net.setUrl(Config.act_month);
			}
			net.addParam("m", dateStr);
			net.addParam("kid",MainContext.getCurrKindergarten().K_id);
			// Role 1 and role 2 take the class id from different sources; other roles send no cid,
			// nor does role 1 while no class is chosen.
			int rid = MainContext.getRoleId();
			if(rid == 1 && MainContext.getCurrentMClass() != null){
				net.addParam("cid", MainContext.getCurrentMClass().C_id);
			}else if(rid == 2){
				net.addParam("cid", MainContext.getCls().C_id);
			}
			if(MainContext.getmStudent() != null){
				net.addParam("sid", MainContext.getmStudent().S_id);
			}
			net.addParam("access_token", MainContext.getAccessToken());
			// A reply for a month that is no longer shown is dropped.
			final String month = dateStr;
			net.doGet(new NetTask(context) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					if("success".equalsIgnoreCase(response.status) && month.equals(dateStr)){
						dates = JSONArray.parseArray(response.data, String.class);
						if(dates != null){
							updateDots(dates);					
						}
					}
				}
			});
			dateupdateflag = false;
		}
	}
	
	public void updateDots(List<String> dates){
		// An empty list leaves the card as it was; only the card for the current page receives the
		// days.
		if(dates != null && dates.size()>0){
			mShowViews = adapter.getAllItems();
			CalendarCard card = mShowViews[mCurrentIndex%mShowViews.length];
			card.setData(dates);
		}
	}
	/**
	 * 监听返回选择的日期的接口
	 */
	public interface OnDateSelected {
		public void dateSelected(CustomDate date);
	}
	public String getMonthurl() {
		return monthurl;
	}
	public void setMonthurl(String monthurl) {
		this.monthurl = monthurl;
	}
}
