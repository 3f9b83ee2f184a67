/*
 * Drives the app's launch and login screens under Robolectric and checks where each one leads.
 * startStored commits a phone number and a stored password form to the AccountPref held by the IoC
 * container, then launches AppStart, so the launch screen's branch depends on what was committed.
 * typed fills in and submits the form of a fresh ActLogin. Each test then reads the next started
 * intent, the latest toast, or a freshly loaded AccountPref. copiesQq is static and
 * package-visible so other tests can run the same clipboard check on any footer view.
 */
package com.elnotia.huaban.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dm.ioc.IocContainer;
import com.elnotia.huaban.employee.db.AccountPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start with stored credentials, log in, and the support QQ footer of the login screen. */
public class LoginTest extends Screens {

	/**
	 * Fills both fields of a new login screen and taps the login button. Callers read the outcome
	 * from the returned activity's started intents and from the toasts.
	 */
	private ActLogin typed(String mobile, String pwd) {
		ActLogin a = start(ActLogin.class);
		((EditText) a.findViewById(R.id.login_cellphone)).setText(mobile);
		((EditText) a.findViewById(R.id.login_pwd)).setText(pwd);
		a.findViewById(R.id.login).performClick();
		return a;
	}

	/**
	 * pwd goes through stored so it matches what a completed login writes back; logInOpensMain
	 * compares pref.pwd with stored(TEACHER_PWD).
	 */
	private static AppStart startStored(String mobile, String pwd) {
		AccountPref pref = IocContainer.getIocContainer().get(AccountPref.class);
		pref.mobile = mobile;
		pref.pwd = stored(pwd);
		// Nulls both notification flags so storedCredentialsOpenMain can see them refilled, with
		// sound true and vibrator false, after the stored login.
		pref.sound = pref.vibrator = null;
		// The values must be committed before AppStart is created so that it reads them at launch.
		pref.commit();
		return start(AppStart.class);
	}

	static void copiesQq(View footer) {
		footer.performClick();
		// The footer first asks for confirmation in an AlertDialog. The clipboard and the toast
		// are only checked after the positive button is pressed and the main looper has run the
		// messages queued on it.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("复制QQ号码?", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("123456789", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("QQ号已经复制到剪贴板中", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storedCredentialsOpenMain() {
		// DOCTOR's stored credentials lead straight to ActMain without showing the login form, and
		// AppStart finishes itself.
		AppStart a = startStored(DOCTOR, DOCTOR_PWD);
		Intent main = nextStarted(a);
		assertEquals(ActMain.class.getName(), main.getComponent().getClassName());
		assertTrue(a.isFinishing());
		// A new AccountPref is loaded rather than the container's instance, so the asserts check
		// what was persisted; DOCTOR's E_R_id is "3".
		AccountPref pref = new AccountPref();
		pref.load();
		assertEquals("3", pref.E_R_id);
		assertEquals(MainContext.getAccessToken(), pref.access_token);
		assertEquals("1", pref.version);
		assertTrue(pref.sound);
		assertFalse(pref.vibrator);
	}

	@Test
	public void noStoredCredentialsOpenLoginAfterTwoSeconds() throws InterruptedException {
		// An empty mobile and a null pwd represent no stored account.
		AppStart a = startStored("", null);
		// After one second of real time and an idle looper, no activity may have started yet, so
		// the switch to ActLogin has to come later than that; the next assert then gets ActLogin
		// through nextStarted.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(ActLogin.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void noNetworkToastsAndCloses() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, AppStart shows the toast at once but is not finishing yet; it
		// finishes later without starting any activity.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppStart a = startStored(TEACHER, TEACHER_PWD);
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		waitFor(a::isFinishing);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void refusedStoredLoginOpensLogin() {
		// A wrong stored password is refused, and AppStart falls back to the login screen with a
		// failure toast.
		AppStart a = startStored(TEACHER, "wrong-pwd");
		assertEquals(ActLogin.class.getName(), nextStarted(a).getComponent().getClassName());
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void logInOpensMain() throws java.io.IOException {
		ActLogin a = typed(TEACHER, TEACHER_PWD);
		Intent main = nextStarted(a);
		assertEquals(ActMain.class.getName(), main.getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// TEACHER's E_R_id is "2".
		assertEquals("2", MainContext.getCurrentUser().E_R_id);
		AccountPref pref = new AccountPref();
		pref.load();
		assertEquals(TEACHER, pref.mobile);
		assertEquals(stored(TEACHER_PWD), pref.pwd);
		assertEquals(MainContext.getAccessToken(), pref.access_token);
		// A login screen opened after a successful login shows an empty password field, even
		// though pref.pwd is set.
		assertEquals("", ((EditText) start(ActLogin.class).findViewById(R.id.login_pwd)).getText().toString());
		// the logged-in user, with its role and class, can be put into an intent or saved
		new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(MainContext.getCurrentUser());
	}

	@Test
	public void loginChecksInputThenShowsServerMsg() {
		// "1380000000" has ten digits, one fewer than a mobile number, so it is refused locally
		// with no activity started. An empty password is refused the same way, and no dialog is
		// opened.
		ActLogin a = typed("1380000000", TEACHER_PWD);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		a = typed(TEACHER, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// A well-formed but wrong password reaches the backend, whose message arrives later, so
		// the test waits on the toast text instead of asserting it at once.
		a = typed(TEACHER, "wrong-pwd");
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());

		assertEquals(View.VISIBLE, a.findViewById(R.id.clear).getVisibility());
		// clear and clear2 between them empty both the phone and the password fields.
		a.findViewById(R.id.clear).performClick();
		a.findViewById(R.id.clear2).performClick();
		assertEquals("", ((EditText) a.findViewById(R.id.login_cellphone)).getText().toString());
		assertEquals("", ((EditText) a.findViewById(R.id.login_pwd)).getText().toString());
	}

	@Test
	public void loginFooterCopiesQq() {
		copiesQq(start(ActLogin.class).findViewById(R.id.footer_copy_qq));
	}
}
