package com.elnotia.huaban.employee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;

import com.dm.ioc.IocContainer;
import com.elnotia.huaban.employee.db.AccountPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start command (README): AppStart under Robolectric against the backend stand-in with the
 * shipped seed. It starts each activity the app asks for and prints each screen that shows, until the
 * app waits for the user. -Drun.mobile and -Drun.pwd store a returning user's login first.
 */
public class AppRun extends Screens {

	@Test
	public void run() {
		if (System.getProperty("run.mobile") != null) {
			AccountPref pref = IocContainer.getIocContainer().get(AccountPref.class);
			pref.mobile = System.getProperty("run.mobile");
			pref.pwd = stored(System.getProperty("run.pwd"));
			pref.commit();
		}
		Activity a = show(Robolectric.buildActivity(AppStart.class, new Intent()), null);
		Intent next;
		// Ends when an activity starts nothing within the 5 s of waitForStart.
		while ((next = waitForStart(a)) != null) {
			Class<? extends Activity> cls = classOf(next);
			a = show(Robolectric.buildActivity(cls, next), null);
			// A tab's content activity is not started by the TabActivity here. It is built
			// separately, with the TabActivity as its parent.
			if (a instanceof TabActivity) {
				Intent tab = shadowOf(shadowOf(((TabActivity) a).getTabHost()).getCurrentTabSpec()).getContentAsIntent();
				show(Robolectric.buildActivity(classOf(tab), tab), a);
			}
		}
		System.out.println("== waiting for the user");
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent i) {
		try {
			return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Activity show(ActivityController<? extends Activity> c, Activity parent) {
		if (parent != null)
			shadowOf(c.get()).setParent(parent);
		Activity a = c.setup().get();
		// Two seconds of idling let asynchronous loads finish before the screen is printed.
		idleFor(2000);
		System.out.println("== " + a.getClass().getSimpleName() + "\n" + texts(a));
		return a;
	}

	/** The next activity a asks for within 5 s, or null when it waits for the user. */
	private static Intent waitForStart(Activity a) {
		// 50 polls at 100 ms each give the 5 s limit.
		for (int i = 0; i < 50; i++) {
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null)
				return next;
			idleFor(100);
		}
		return null;
	}

	private static void idleFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Blocks until ms milliseconds have passed by wall clock.
		waitFor(() -> System.currentTimeMillis() >= end);
	}
}
