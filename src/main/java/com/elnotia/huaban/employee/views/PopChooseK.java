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

import com.elnotia.huaban.employee.bean.Kindergarten;
import com.elnotia.huaban.employee.listener.OnClickedItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择幼儿园: lists K_name, checks the kindergarten whose K_id is selectedKid and reports the
 * tapped position in list; the caller dismisses it.
 */
public class PopChooseK extends PopupWindow implements AdapterView.OnItemClickListener {
	private Activity activity;
	private OnClickedItemListener listener;

	public void setListener(OnClickedItemListener listener) {
		this.listener = listener;
	}

	public PopChooseK(Activity activity, Context context, List<Kindergarten> list, String selectedKid) {
		this.activity = activity;
		ListView lv = new ListView(context);
		lv.setBackgroundColor(Color.WHITE);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		List<String> names = new ArrayList<String>();
		for (Kindergarten k : list) {
			names.add(k.K_name);
		}
		lv.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, names));
		for (int i = 0; i < list.size(); i++) {
			if (selectedKid.equals(list.get(i).K_id)) {
				lv.setItemChecked(i, true);
			}
		}
		lv.setOnItemClickListener(this);
		setContentView(lv);
		setBackgroundDrawable(new ColorDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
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
		backgroundAlpha(1f);
	}

	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}
}
