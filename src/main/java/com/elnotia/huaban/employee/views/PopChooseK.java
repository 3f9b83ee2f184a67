package com.elnotia.huaban.employee.views;

import android.app.Activity;
import android.content.Context;

import com.elnotia.huaban.employee.bean.Kindergarten;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择幼儿园: lists K_name, checks the kindergarten whose K_id is selectedKid and reports the tapped
 * position in list; the caller dismisses it.
 */
public class PopChooseK extends PopChoose {

	public PopChooseK(Activity activity, Context context, List<Kindergarten> list, String selectedKid) {
		// Names and the checked index follow list order, so a tapped position indexes list.
		super(activity, context, names(list), checked(list, selectedKid));
	}

	private static List<String> names(List<Kindergarten> list) {
		List<String> names = new ArrayList<String>();
		for (Kindergarten k : list) {
			names.add(k.K_name);
		}
		return names;
	}

	private static int checked(List<Kindergarten> list, String selectedKid) {
		for (int i = 0; i < list.size(); i++) {
			// selectedKid must not be null. With no match, nothing is checked.
			if (selectedKid.equals(list.get(i).K_id)) {
				return i;
			}
		}
		return -1;
	}
}
