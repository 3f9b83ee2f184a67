// Small replacement of the outside com.dm framework: the paging list used under swipe-to-refresh.
package com.dm.ui.widget.pagerlistview;

import android.content.Context;
import android.util.AttributeSet;

public class PagingListViewSwip extends PagingListView {
	public PagingListViewSwip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
