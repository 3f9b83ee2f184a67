package com.elnotia.huaban.employee;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dm.ioc.IocContainer;
import com.dm.utils.crypt.Md5;
import com.elnotia.backend.Backend;
import com.elnotia.huaban.employee.db.AccountPref;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** Base of the screen tests: one backend stand-in per JVM, Config.server pointed at it, and the host's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
	/**
	 * Accounts in seed.json. The tests use them as principal, teacher and doctor.
	 */
	static final String PRINCIPAL = "13800000001", TEACHER = "13800000002", DOCTOR = "13800000003";
	static final String PRINCIPAL_PWD = "123456", TEACHER_PWD = "1234567", DOCTOR_PWD = "123456789";
	static Backend backend;

	static {
		try {
			// Port 0 lets the system pick a free port. backend.url carries the chosen one.
			backend = Backend.start(0, Backend.class.getResourceAsStream("seed.json"));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// Set in the static initializer, so it is in place before any test starts an activity.
		System.setProperty("huaban.server", backend.url);
	}

	/** Runs the main looper until cond holds, letting background replies arrive; fails after 30 s. */
	static void waitFor(BooleanSupplier cond) {
		// 1200 tries × 25 ms sleep = 30 s, plus the time spent idling.
		for (int i = 0; i < 1200; i++) {
			// Idle first, so posted work and replies run before each check. A condition that
			// already holds returns at once.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("timed out");
	}

	static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Gives a bare Intent a component in the app package. Intents taken from
		// getNextStartedActivity are handled the same way.
		intent.setClassName("com.elnotia.huaban.employee", cls.getName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity that a asks the host to start, waiting for it. */
	static Intent nextStarted(Activity a) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent from the queue, so the lambda keeps the one it
		// got.
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The password as ActLogin stores it: the digest that the login request sends. */
	static String stored(String pwd) {
		// A null password passes through as null. Otherwise the MD5 digest in lower case.
		return pwd == null ? null : Md5.getMd5ByString(pwd).toLowerCase();
	}

	/** Logs in through AppStart with stored credentials, as a returning user does; returns ActMain's intent. */
	static Intent loginAs(String mobile, String pwd) {
		AccountPref pref = IocContainer.getIocContainer().get(AccountPref.class);
		pref.mobile = mobile;
		pref.pwd = stored(pwd);
		pref.commit();
		// AppStart logs in with the stored pref in the background. The wait ends when it starts
		// the next activity.
		Intent main = nextStarted(start(AppStart.class));
		assertNotNull(MainContext.getAccessToken());
		return main;
	}

	/** Pulls ptr down while the backend refuses the session's token; returns once the header is back. */
	static void refreshRefused(PtrFrameLayout ptr) {
		String token = MainContext.getAccessToken();
		// The backend refuses this token. The finally block restores the real one for the rest of
		// the test.
		MainContext.setCurrentUserAndToken(MainContext.getCurrentUser(), "refused");
		try {
			ptr.setLoadingMinTime(0);
			ptr.setDurationToCloseHeader(0); // the header's scroll animation never ends on a paused clock
			ptr.setDurationToClose(0);
			ptr.autoRefresh();
			// autoRefresh must enter the refreshing state straight away, or the wait below would
			// pass at once.
			assertTrue(ptr.isRefreshing());
			waitFor(() -> !ptr.isRefreshing());
		} finally {
			MainContext.setCurrentUserAndToken(MainContext.getCurrentUser(), token);
		}
	}

	/** Every visible text of a view tree, one per line. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static void collect(View v, StringBuilder sb) {
		// An INVISIBLE or GONE view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are left out. A text containing a newline, such as "author：\ncomment", spans
		// several lines.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
