/*
 * Base for the chooser popups: a popup holding a single-choice list of names. The constructor
 * builds the list, marks the preselected row and dims the activity window. A tapped row's position
 * goes to the listener, and dismiss restores the window's full opacity.
 */
package com.elnotia.huaban.employee.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnotia.huaban.employee.listener.OnClickedItemListener;

import java.util.List;

/**
 * A chooser popup: lists names, checks the one at checked and reports the tapped position; the
 * caller dismisses it.
 */
class PopChoose extends PopupWindow implements AdapterView.OnItemClickListener {
	private Activity activity;
	private OnClickedItemListener listener;

	public void setListener(OnClickedItemListener listener) {
		this.listener = listener;
	}

	PopChoose(Activity activity, Context context, List<String> names, int checked) {
		this.activity = activity;
		ListView lv = new ListView(context);
		lv.setBackgroundColor(Color.WHITE);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, names));
		// A negative index, which the subclasses pass when nothing matches, leaves every row
		// unchecked.
		if (checked >= 0) {
			lv.setItemChecked(checked, true);
		}
		lv.setOnItemClickListener(this);
		setContentView(lv);
		// The background drawable together with focusable and outside-touchable lets a tap outside
		// or the back key dismiss the popup.
		setBackgroundDrawable(new ColorDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// The window is dimmed here, when the popup is built rather than when it is shown, and
		// only dismiss sets it back to full opacity.
		backgroundAlpha(0.7f);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			listener.itemClicked(position);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// This runs on every dismissal, including taps outside and the back key, because
		// PopupWindow closes through dismiss.
		backgroundAlpha(1f);
	}

	private void backgroundAlpha(float bgAlpha) {
		// lp.alpha applies to the whole activity window, not only to the area behind the popup.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}
}
