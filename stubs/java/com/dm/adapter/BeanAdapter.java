// Small replacement of the outside com.dm framework: a list adapter of beans over one item layout.
package com.dm.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BeanAdapter<T> extends BaseAdapter {
	/** A click on a child view of an item: parentV is the item view, v the child, values the item. */
	public interface InViewClickListener {
		void OnClickListener(View parentV, View v, Integer position, Object values);
	}

	/** Caches the child views of an item view in its tag. */
	public static class ViewHolder {
		private final View itemView;
		private final SparseArray<View> views = new SparseArray<View>();

		private ViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public static ViewHolder getHolder(View itemView) {
			Object tag = itemView.getTag();
			if (tag instanceof ViewHolder) {
				return (ViewHolder) tag;
			}
			ViewHolder holder = new ViewHolder(itemView);
			itemView.setTag(holder);
			return holder;
		}

		@SuppressWarnings("unchecked")
		public <V extends View> V getView(int id) {
			View v = views.get(id);
			if (v == null) {
				v = itemView.findViewById(id);
				views.put(id, v);
			}
			return (V) v;
		}
	}

	private final LayoutInflater beanInflater;
	private final int beanLayout;
	private final List<T> beanItems = new ArrayList<T>();
	private final SparseArray<InViewClickListener> beanClicks = new SparseArray<InViewClickListener>();

	public BeanAdapter(Context context, int itemLayoutId) {
		beanInflater = LayoutInflater.from(context);
		beanLayout = itemLayoutId;
	}

	public abstract void bindView(View itemView, int position, T item);

	@Override
	public int getCount() {
		return beanItems.size();
	}

	@Override
	public T getItem(int position) {
		// Out-of-range positions give null instead of the exception List.get throws, so bindView
		// can be handed a null item.
		return position >= 0 && position < beanItems.size() ? beanItems.get(position) : null;
	}

	public T getTItem(int position) {
		return getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getValues() {
		return beanItems;
	}

	public void addAll(List<T> items) {
		if (items != null) {
			beanItems.addAll(items);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		beanItems.clear();
		notifyDataSetChanged();
	}

	public void remove(int position) {
		beanItems.remove(position);
		notifyDataSetChanged();
	}

	public void setOnInViewClickListener(int childViewId, InViewClickListener listener) {
		beanClicks.put(childViewId, listener);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled convertView is bound again as is, and each registered child click listener is
		// replaced on every call, capturing that call's position.
		final View itemView = convertView != null ? convertView : beanInflater.inflate(beanLayout, parent, false);
		bindView(itemView, position, getItem(position));
		for (int i = 0; i < beanClicks.size(); i++) {
			final InViewClickListener listener = beanClicks.valueAt(i);
			View child = itemView.findViewById(beanClicks.keyAt(i));
			if (child != null) {
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.OnClickListener(itemView, v, position, getItem(position));
					}
				});
			}
		}
		return itemView;
	}
}
