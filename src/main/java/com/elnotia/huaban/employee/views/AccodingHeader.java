/*
 * Header row for an expandable section. It inflates a layout holding an arrow image and a title;
 * setData sets the title text, and setExpand switches the arrow (up when expanded, down when
 * collapsed) and the title colour together. All constructors lead to the three-argument one, which
 * does the inflating.
 */
package com.elnotia.huaban.employee.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnotia.huaban.employee.R;

public class AccodingHeader extends RelativeLayout{

	private ImageView imgRight;
	private TextView txtView;
	public AccodingHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		 View mainView = inflate(context, R.layout.common_according_header, this);
		 imgRight = (ImageView)mainView.findViewById(R.id.pic);
		 txtView = (TextView)mainView.findViewById(R.id.txt);
	}

	public AccodingHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public AccodingHeader(Context context) {
		this(context, null);
	}
	public void setData(String data){
		txtView.setText(data);
	}
	public void setExpand(boolean isExpand){
		imgRight.setImageResource(isExpand?R.drawable.blue_arrow_up:R.drawable.black_arrow_down);
		txtView.setTextColor(isExpand?getResources().getColor(R.color.according_title):getResources().getColor(R.color.black));
	}
	
}
