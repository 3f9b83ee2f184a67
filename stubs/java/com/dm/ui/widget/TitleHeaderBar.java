// Small replacement of the outside com.dm framework: the title bar BaseActivity puts above each layout.
package com.dm.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Left container (a back button that finishes), a title, and a right container with id lib_base_header_bar_right. */
public class TitleHeaderBar extends RelativeLayout {
	private final FrameLayout left;
	private final FrameLayout right;
	private final TextView title;

	public TitleHeaderBar(final Context context) {
		super(context);
		setBackgroundColor(0xFF009FE8);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		left = container(context, pad);
		left.setId(View.generateViewId());
		right = container(context, pad);
		right.setId(com.dm.R.id.lib_base_header_bar_right);
		TextView back = text(context, "‹ 返回", 16);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
		left.addView(back);
		title = text(context, "", 18);
		title.setSingleLine(true);
		title.setEllipsize(android.text.TextUtils.TruncateAt.END);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		addView(left, lp);
		lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		addView(right, lp);
		lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RIGHT_OF, left.getId());
		lp.addRule(LEFT_OF, right.getId());
		addView(title, lp);
	}

	private static FrameLayout container(Context context, int pad) {
		FrameLayout f = new FrameLayout(context);
		f.setPadding(pad, 0, pad, 0);
		return f;
	}

	private static TextView text(Context context, String s, int sp) {
		TextView t = new TextView(context);
		t.setText(s);
		t.setTextColor(Color.WHITE);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		t.setGravity(Gravity.CENTER);
		t.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
		return t;
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public View getLeftViewContainer() {
		return left;
	}

	public View getRightViewContainer() {
		return right;
	}

	/** Replaces the back button. */
	public void setCustomizedLeftView(View v) {
		left.removeAllViews();
		left.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
	}

	public void setCustomizedRightView(View v) {
		right.removeAllViews();
		right.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
	}
}
