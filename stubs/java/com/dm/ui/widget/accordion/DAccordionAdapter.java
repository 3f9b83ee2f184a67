// Small replacement of the outside com.dm framework: headers and contents of a DAccordion.
package com.dm.ui.widget.accordion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class DAccordionAdapter<T> {
	protected Context context;
	protected List<T> list;

	public DAccordionAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public T getItem(int position) {
		return list.get(position);
	}

	public abstract View getHeaderView(int position, ViewGroup parent);

	public abstract View getContentView(int position, ViewGroup parent);

	/** After the content of position was shown. */
	public void onExpanded(int position, View header) {
	}

	/** After the content of position was hidden. */
	public void onCollapsed(int position, View header) {
	}
}
