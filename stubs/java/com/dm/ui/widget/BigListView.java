// Small replacement of the outside com.dm framework: a list as tall as all its rows (inside scrolling parents).
package com.dm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BigListView extends ListView {
	public BigListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
