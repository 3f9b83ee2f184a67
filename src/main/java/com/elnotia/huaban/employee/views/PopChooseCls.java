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

import com.elnotia.huaban.employee.bean.MClass;
import com.elnotia.huaban.employee.listener.OnClickedItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择班级: lists C_name, checks the class whose C_id is selectedCid and reports the tapped
 * position in list; the caller dismisses it.
 */
public class PopChooseCls extends PopupWindow implements AdapterView.OnItemClickListener {
	private Activity activity;
	private OnClickedItemListener listener;

	public void setListener(OnClickedItemListener listener) {
		this.listener = listener;
	}

	public PopChooseCls(Activity activity, Context context, List<MClass> list, String selectedCid) {
		this.activity = activity;
		ListView lv = new ListView(context);
		lv.setBackgroundColor(Color.WHITE);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		List<String> names = new ArrayList<String>();
		for (MClass c : list) {
			names.add(c.C_name);
		}
		lv.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, names));
		for (int i = 0; i < list.size(); i++) {
			if (selectedCid.equals(list.get(i).C_id)) {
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
