// Small replacement of the outside com.dm framework: view, keyboard and toast helpers.
package com.dm.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

public class UIHelper {
	public static void makeToast(Context context, String text) {
		Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
	}

	private static InputMethodManager imm(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public static void hideSoftInputFromWindow(View v) {
		imm(v.getContext()).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void hideSoftInputFromWindow(Activity activity) {
		View focus = activity.getCurrentFocus();
		View v = focus != null ? focus : activity.getWindow().getDecorView();
		imm(activity).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void showInputMethodFromView(Context context, View v) {
		imm(context).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void requestFocus(View v) {
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Makes the list as tall as all its rows, for a list inside a scrolling parent. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** 1 scrolls to the bottom, anything else to the top. */
	public static void scroll(final ScrollView scrollView, final int where) {
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(where == 1 ? View.FOCUS_DOWN : View.FOCUS_UP);
			}
		});
	}

	public static void setEditTextSursor(EditText editText, int position) {
		editText.setSelection(position);
	}
}
