/*
 * Drives push handling through the JPushInterface fields and FenfaActivity. Entering the main
 * screen after login must register the account's tag, resume push and apply the stored sound and
 * vibration choice to the notification builder. FenfaActivity, given an alert and a JSON extra,
 * forwards the payload to AppStart, refreshes an open teacher home and opens the attendance list,
 * or just closes. Tests that change preferences, the access token or a backend table put them back
 * in a finally block.
 */
package com.elnotia.huaban.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.dm.ioc.IocContainer;
import com.dm.ui.activity.ActivityStack;
import com.elnotia.backend.BackendState;
import com.elnotia.huaban.employee.bean.ExtraBean;
import com.elnotia.huaban.employee.db.AccountPref;
import com.elnotia.huaban.employee.jpush.FenfaActivity;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

public class PushTest extends Screens {

	@Test
	public void registersAfterUpdateCheck() {
		AccountPref p = IocContainer.getIocContainer().get(AccountPref.class);
		Activity main = start(ActMain.class, loginAs(DOCTOR, DOCTOR_PWD));
		// Both fields are reset so the waitFor below passes only once the app registers again, and
		// the assertFalse on stopped proves push was resumed.
		JPushInterface.stopped = true;
		JPushInterface.tags = null;
		// Sound off and vibration on are committed before the tab is opened, so the defaults
		// checked below can only come from these values.
		p.sound = false;
		p.vibrator = true;
		p.commit();
		try {
			HomeTest.child(main, DIndex.class, HomeTest.tab(main, "A_TAB"));
			waitFor(() -> JPushInterface.tags != null);
			assertEquals(Collections.singleton(DOCTOR), JPushInterface.tags);
			assertFalse(JPushInterface.stopped);
			// Masking keeps only the vibrate and sound bits: with vibrator true and sound false
			// the result must be DEFAULT_VIBRATE alone, whatever other bits such as lights are
			// set.
			int def = JPushInterface.builder.notificationDefaults;
			assertEquals(Notification.DEFAULT_VIBRATE, def & (Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND));
		} finally {
			// Puts back sound on and vibration off, the checkbox states SettingsTest expects on a
			// fresh settings screen.
			p.sound = true;
			p.vibrator = false;
			p.commit();
		}
	}

	/**
	 * Builds the intent a tapped notification delivers: the alert text plus an extra holding
	 * module, time and id; module is concatenated into the JSON text, so it must be a plain value
	 * without quotes.
	 */
	private static FenfaActivity open(String module, String alert) {
		Intent i = new Intent();
		i.putExtra(JPushInterface.EXTRA_ALERT, alert);
		i.putExtra(JPushInterface.EXTRA_EXTRA, "{\"module\":\"" + module + "\",\"time\":\"2024-05-06 08:30:00\",\"id\":\"9\"}");
		return start(FenfaActivity.class, i);
	}

	/**
	 * Requires that FenfaActivity started AppStart with the alert under "jpush_alert" and the
	 * parsed extra as an ExtraBean under "jpush_data", then finished; the module check is fixed,
	 * so call it only for attendance notices.
	 */
	private static void handedToAppStart(FenfaActivity f, String alert) {
		Intent next = shadowOf(f).getNextStartedActivity();
		assertEquals(AppStart.class.getName(), next.getComponent().getClassName());
		assertEquals(alert, next.getStringExtra("jpush_alert"));
		assertEquals("attendance-notice", ((ExtraBean) next.getSerializableExtra("jpush_data")).module);
		assertTrue(f.isFinishing());
	}

	@Test
	public void notLoggedInOrNoTeacherHomeHandsThePayloadToAppStart() {
		loginAs(TEACHER, TEACHER_PWD);
		String token = MainContext.getAccessToken();
		// First case: a logged-in teacher with no access token; the token is put back in finally
		// so later logins still authenticate.
		MainContext.access_token = null;
		try {
			handedToAppStart(open("attendance-notice", "张小明已到园"), "张小明已到园");
		} finally {
			MainContext.access_token = token;
		}
		// Second case: the token is back but the activity stack is empty, so no teacher home can
		// take the notice.
		ActivityStack.getInstanse().exit(null);
		handedToAppStart(open("attendance-notice", "李小红已到园"), "李小红已到园");
	}

	@Test
	public void attendanceNoticeRefreshesTeacherHomeAndReachesTheFeed() {
		// The stack is emptied first so the only teacher home is the TIndex created here.
		ActivityStack.getInstanse().exit(null);
		TIndex t = HomeTest.home(TEACHER, TEACHER_PWD, TIndex.class).get();
		JSONObject a = new JSONObject();
		// nanoTime makes the id unique per run, so the remove in finally deletes only this row.
		a.put("A_id", "t" + System.nanoTime());
		a.put("A_S_id", "3");
		// Formatted now in the same date pattern as the push extra, so the record counts as
		// today's.
		a.put("A_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		a.put("A_pic", "");
		a.put("handle", "1");
		a.put("handle_type", "1");
		BackendState.table(backend, "attendance").add(a);
		try {
			FenfaActivity f = open("attendance-notice", "王小刚已到园");
			assertTrue(f.isFinishing());
			// The list screen is started by the teacher home, not by FenfaActivity, and carries
			// the alert under "alert".
			Intent list = shadowOf(t).getNextStartedActivity();
			assertEquals(ActAttendanceList.class.getName(), list.getComponent().getClassName());
			assertEquals("王小刚已到园", list.getStringExtra("alert"));
			AdapterView<?> rows = t.findViewById(R.id.listview);
			waitFor(() -> HomeTest.rows(rows).get(HomeTest.find(rows, "王小刚")).contains("已到"));
			// The summary must count all three children as arrived once the added record is
			// included.
			assertEquals("共3名小朋友，今日已到3名", HomeTest.text(t, R.id.total_str));
		} finally {
			BackendState.table(backend, "attendance").remove(a);
		}
	}

	@Test
	public void otherRolesAndModulesOnlyClose() {
		// A principal's MIndex home gets no forwarding for an attendance notice; FenfaActivity
		// only finishes.
		HomeTest.home(PRINCIPAL, PRINCIPAL_PWD, MIndex.class);
		FenfaActivity f = open("attendance-notice", "x");
		assertNull(shadowOf(f).getNextStartedActivity());
		assertTrue(f.isFinishing());
		HomeTest.home(TEACHER, TEACHER_PWD, TIndex.class);
		// With a teacher home: another module, an extra with no module, and no extra at all each
		// end with nothing started; the extra is the assertion message, so a failure names its
		// case.
		for (String extra : new String[] { "{\"module\":\"notice\"}", "{}", null }) {
			Intent i = new Intent().putExtra(JPushInterface.EXTRA_ALERT, "y").putExtra(JPushInterface.EXTRA_EXTRA, extra);
			f = start(FenfaActivity.class, i);
			assertNull(shadowOf(f).getNextStartedActivity());
			assertTrue(extra, f.isFinishing());
		}
	}
}
