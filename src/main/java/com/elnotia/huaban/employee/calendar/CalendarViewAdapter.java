package com.elnotia.huaban.employee.calendar;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages a few views over a very large range: page n shows views[n % views.length].
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {
	private V[] views;

	public CalendarViewAdapter(V[] views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// Effectively endless, so the pager can slide far in both directions.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * The view may still be attached for the page leaving on the other side, so it is moved.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, with 3 views, page 7 shows views[1].
		V view = views[position % views.length];
		// The pager keeps the current page and its neighbours, so at least three views are needed
		// for each page to get its own.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	/**
	 * Views stay attached; instantiateItem moves them when they are reused.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	public V[] getAllItems() {
		return views;
	}
}
