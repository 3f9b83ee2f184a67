// Small replacement of the outside com.dm framework: a list that asks for the next page at its end.
package com.dm.ui.widget.pagerlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

public class PagingListView extends ListView {
	public interface Pagingable {
		void onLoadMoreItems();
	}

	private final LinearLayout loadingView;
	private Pagingable pagingableListener;
	private boolean loading;
	private boolean hasMoreItems;

	public PagingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadingView = new LinearLayout(context);
		loadingView.setGravity(Gravity.CENTER);
		loadingView.addView(new ProgressBar(context));
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				if (totalCount > 0 && first + visibleCount >= totalCount && !loading && hasMoreItems
						&& pagingableListener != null) {
					loading = true;
					addFooterView(loadingView, null, false);
					pagingableListener.onLoadMoreItems();
				}
			}
		});
	}

	public void setPagingableListener(Pagingable listener) {
		pagingableListener = listener;
	}

	/** Ends the running load; hasMoreItems says whether the end of the list may load another page. */
	public void onFinishLoading(boolean hasMoreItems) {
		this.hasMoreItems = hasMoreItems;
		loading = false;
		removeFooterView(loadingView);
	}
}
