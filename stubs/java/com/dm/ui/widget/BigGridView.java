// Small replacement of the outside com.dm framework: a grid as tall as all its rows (inside scrolling parents).
package com.dm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class BigGridView extends GridView {
	public BigGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
