// Small replacement of the outside com.dm framework: a ViewPager that survives multi-touch zoom gestures.
package com.dm.ui.widget.imgviewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {
	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Thrown for a pointer index lost during a pinch on a zoomable page.
			return false;
		}
	}
}
