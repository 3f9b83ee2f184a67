// Small replacement of the outside com.dm framework: a vertical list of headers, each opening its content.
package com.dm.ui.widget.accordion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** One item is open at a time; tapping its header closes it, tapping another opens that one instead. */
public class DAccordion extends LinearLayout {
	private DAccordionAdapter<?> adapter;
	private final List<View> headers = new ArrayList<View>();
	private final List<View> contents = new ArrayList<View>();
	private int expanded = -1;

	public DAccordion(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** expandedPosition -1 opens none. */
	public void setAdapter(DAccordionAdapter<?> adapter, int expandedPosition) {
		this.adapter = adapter;
		removeAllViews();
		headers.clear();
		contents.clear();
		expanded = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View header = adapter.getHeaderView(i, this);
			View content = adapter.getContentView(i, this);
			content.setVisibility(GONE);
			header.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(position);
				}
			});
			headers.add(header);
			contents.add(content);
			addView(header);
			addView(content);
		}
		if (expandedPosition >= 0 && expandedPosition < contents.size()) {
			toggle(expandedPosition);
		}
	}

	public View getContentView(int position) {
		return contents.get(position);
	}

	private void toggle(int position) {
		int open = expanded;
		if (open >= 0) {
			contents.get(open).setVisibility(GONE);
			expanded = -1;
			adapter.onCollapsed(open, headers.get(open));
		}
		if (open != position) {
			contents.get(position).setVisibility(VISIBLE);
			expanded = position;
			adapter.onExpanded(position, headers.get(position));
		}
	}
}
