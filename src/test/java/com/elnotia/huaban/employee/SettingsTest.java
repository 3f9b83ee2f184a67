/*
 * Drives ActSet. Checkbox clicks must be saved to AccountPref and must rewrite the notification
 * defaults on the JPushInterface builder. The update check reads the backend's "version" object,
 * which one test briefly replaces. Logout must stop push, clear tags, empty the stored credentials
 * except the mobile, and send the user to ActLogin, so the next AppStart also asks for login.
 */
package com.elnotia.huaban.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.elnotia.backend.BackendState;
import com.elnotia.huaban.employee.db.AccountPref;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The settings screen: push sound and vibration, version, update check, support QQ and logout. */
public class SettingsTest extends Screens {

	/**
	 * A new AccountPref loaded from storage, so assertions see what was committed rather than what
	 * ActSet holds in memory.
	 */
	private static AccountPref stored() {
		AccountPref p = new AccountPref();
		p.load();
		return p;
	}

	/**
	 * Clicks the button, then idles the main looper so work the click posted has run before the
	 * caller asserts.
	 */
	private static void tapOk(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void soundAndVibrationStoredAndAppliedToPush() {
		loginAs(TEACHER, TEACHER_PWD);
		// builder is nulled so the assertions below can only pass on a builder the clicks set.
		JPushInterface.builder = null;
		ActSet a = start(ActSet.class);
		CheckBox sound = a.findViewById(R.id.check_sound), vibrator = a.findViewById(R.id.check_vibrator);
		assertEquals("当前版本1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
		assertTrue(sound.isChecked());
		assertFalse(vibrator.isChecked());

		vibrator.performClick();
		assertTrue(stored().vibrator);
		// Vibration on with sound still on gives all three bits; turning sound off then leaves
		// lights and vibrate.
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE,
				JPushInterface.builder.notificationDefaults);
		sound.performClick();
		assertFalse(stored().sound);
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, JPushInterface.builder.notificationDefaults);

		// A new ActSet must read the stored states back into its checkboxes.
		ActSet again = start(ActSet.class);
		assertFalse(((CheckBox) again.findViewById(R.id.check_sound)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.check_vibrator)).isChecked());
	}

	@Test
	public void checkUpdateTellsNoNewVersionOrOffersUpdate() {
		loginAs(DOCTOR, DOCTOR_PWD);
		ActSet a = start(ActSet.class);
		a.findViewById(R.id.check_version).performClick();
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject root = BackendState.root(backend), seeded = root.getJSONObject("version");
		// A clone is changed so the original object stays intact and is put back in finally.
		JSONObject newer = seeded.clone();
		// With V_code set to 2, the same button shows the update dialog instead of the up-to-date
		// toast, with the memo after a newline in its message.
		newer.put("V_code", "2");
		newer.put("V_Updatememo", "修复若干问题");
		root.put("version", newer);
		try {
			a.findViewById(R.id.check_version).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本：\n修复若干问题", shadowOf(d).getMessage().toString());
			assertEquals("立即更新", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			tapOk(d, DialogInterface.BUTTON_POSITIVE);
			// Accepting ends in a toast here rather than a download.
			assertEquals("无法读取下载地址,请稍后再试", ShadowToast.getTextOfLatestToast());
		} finally {
			root.put("version", seeded);
		}
	}

	@Test
	public void settingsFooterCopiesQq() {
		loginAs(TEACHER, TEACHER_PWD);
		LoginTest.copiesQq(start(ActSet.class).findViewById(R.id.footer_copy_qq));
	}

	@Test
	public void logoutStopsPushClearsAccountAndNextStartAsksLogin() {
		loginAs(TEACHER, TEACHER_PWD);
		// A second open activity, used to show that logout finishes it too.
		ActUserInfo other = start(ActUserInfo.class);
		ActSet a = start(ActSet.class);
		// Push is resumed first, so stopped turning true is caused by logout.
		JPushInterface.resumePush(a);
		a.findViewById(R.id.quit).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出花伴？", shadowOf(d).getMessage().toString());
		tapOk(d, DialogInterface.BUTTON_POSITIVE);

		assertTrue(JPushInterface.stopped);
		// Tags are reset to a set holding one empty string.
		assertEquals(Collections.singleton(""), JPushInterface.tags);
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(ActLogin.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		AccountPref p = stored();
		// The mobile is kept so ActLogin can prefill it, while password, token and E_R_id are
		// emptied.
		assertEquals(TEACHER, p.mobile);
		assertEquals("", p.pwd);
		assertEquals("", p.access_token);
		assertEquals("", p.E_R_id);
		assertTrue(a.isFinishing());
		assertTrue(other.isFinishing());

		// With an empty stored password, AppStart routes to ActLogin instead of logging in.
		AppStart next = start(AppStart.class);
		assertEquals(ActLogin.class.getName(), nextStarted(next).getComponent().getClassName());
		ActLogin l = start(ActLogin.class, login);
		assertEquals(TEACHER, ((EditText) l.findViewById(R.id.login_cellphone)).getText().toString());
		assertEquals("", ((EditText) l.findViewById(R.id.login_pwd)).getText().toString());
	}
}
