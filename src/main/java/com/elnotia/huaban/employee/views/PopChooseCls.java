package com.elnotia.huaban.employee.views;

import android.app.Activity;
import android.content.Context;

import com.elnotia.huaban.employee.bean.MClass;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择班级: lists C_name, checks the class whose C_id is selectedCid and reports the tapped
 * position in list; the caller dismisses it.
 */
public class PopChooseCls extends PopChoose {

	public PopChooseCls(Activity activity, Context context, List<MClass> list, String selectedCid) {
		// Names and the checked index follow list order, so a tapped position indexes list.
		super(activity, context, names(list), checked(list, selectedCid));
	}

	private static List<String> names(List<MClass> list) {
		List<String> names = new ArrayList<String>();
		for (MClass c : list) {
			names.add(c.C_name);
		}
		return names;
	}

	private static int checked(List<MClass> list, String selectedCid) {
		for (int i = 0; i < list.size(); i++) {
			// selectedCid must not be null. With no match, nothing is checked.
			if (selectedCid.equals(list.get(i).C_id)) {
				return i;
			}
		}
		return -1;
	}
}
