// Small replacement of the outside com.dm framework: the running BaseActivity screens.
package com.dm.ui.activity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
	private static final ActivityStack instance = new ActivityStack();
	private final List<Activity> activities = new ArrayList<Activity>();
	private Activity resumed;

	public static ActivityStack getInstanse() {
		return instance;
	}

	void add(Activity a) {
		activities.add(a);
	}

	void remove(Activity a) {
		activities.remove(a);
		if (resumed == a) {
			resumed = null;
		}
	}

	void setResumed(Activity a, boolean isResumed) {
		if (isResumed) {
			resumed = a;
		} else if (resumed == a) {
			resumed = null;
		}
	}

	/** Finishes every tracked screen (logout). */
	public void exit(Context context) {
		for (Activity a : new ArrayList<Activity>(activities)) {
			a.finish();
		}
		activities.clear();
	}

	/** The newest running screen of exactly that class, or null. */
	public Activity getActivityByClass(Class<?> c) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).getClass() == c) {
				return activities.get(i);
			}
		}
		return null;
	}

	/** Whether the screen in front (resumed) is of that class. */
	public static boolean isForeground(Context context, String className) {
		Activity a = instance.resumed;
		return a != null && a.getClass().getName().equals(className);
	}
}
