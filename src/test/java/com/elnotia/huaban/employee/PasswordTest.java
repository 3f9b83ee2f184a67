/*
 * Walks the password recovery and password change screens against the backend, checking toasts and
 * the staff row's E_password, which holds the lowercase MD5 hex of the password. requested brings
 * ActLoginForgetPwd to the code-sent state, and BackendState.code reads the code the backend
 * issued so that tests can type it. Tests that change the password put md5(PWD) back in finally,
 * so ACCOUNT keeps logging in with PWD for the other tests.
 */
package com.elnotia.huaban.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dm.utils.crypt.Md5;
import com.elnotia.backend.BackendState;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Password recovery by SMS code, the alternate code screen, and changing the password while logged in. */
public class PasswordTest extends Screens {
	/**
	 * ACCOUNT must be a staff row whose stored password is PWD.
	 */
	static final String ACCOUNT = "13800000004", PWD = "123456", NEW_PWD = "654321abc";

	private static JSONObject staff() {
		for (Object o : BackendState.table(backend, "staff"))
			if (ACCOUNT.equals(((JSONObject) o).getString("E_mobile")))
				return (JSONObject) o;
		// Fails the test when the staff table has no row for ACCOUNT.
		throw new AssertionError("no staff " + ACCOUNT);
	}

	private static String md5(String s) {
		// Lowercased so that it compares equal to the stored hash.
		return Md5.getMd5ByString(s).toLowerCase();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void tapExpect(Activity a, int id, String toast) {
		// Resets the toasts first, so that an earlier toast with the same text cannot satisfy the
		// wait.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static ActLoginForgetPwd requested(String mobile) {
		ActLoginForgetPwd a = start(ActLoginForgetPwd.class);
		type(a, R.id.mobile, mobile);
		tapExpect(a, R.id.next, "验证码已发送");
		return a;
	}

	@Test
	public void requestCodeSendsSmsAndCountsDown() {
		ActLogin login = start(ActLogin.class);
		login.findViewById(R.id.forget_pwd).performClick();
		assertEquals(ActLoginForgetPwd.class.getName(), nextStarted(login).getComponent().getClassName());
		ActSetChangePwd change = start(ActSetChangePwd.class);
		change.findViewById(R.id.forget_pwd).performClick();
		assertEquals(ActLoginForgetPwd.class.getName(), nextStarted(change).getComponent().getClassName());

		// A ten-digit number is refused locally, and the code section stays hidden.
		ActLoginForgetPwd bad = start(ActLoginForgetPwd.class);
		type(bad, R.id.mobile, "1380000000");
		tapExpect(bad, R.id.next, "请输入正确的手机号码");
		assertEquals(View.GONE, bad.findViewById(R.id.container_next).getVisibility());
		ActLoginForgetPwd unknown = start(ActLoginForgetPwd.class);
		// The number is well formed but not registered.
		type(unknown, R.id.mobile, "13900000009");
		tapExpect(unknown, R.id.next, "手机号未注册");

		ActLoginForgetPwd a = requested(ACCOUNT);
		assertNotNull(BackendState.code(backend, ACCOUNT));
		TextView send = a.findViewById(R.id.send);
		assertEquals(View.VISIBLE, a.findViewById(R.id.container_next).getVisibility());
		assertFalse(a.findViewById(R.id.mobile).isEnabled());
		// The countdown text must show 170 to 189 seconds, meaning it started near 180. After 181
		// seconds the send button reads the resend text and is enabled again.
		assertTrue(send.getText().toString().matches("1[78]\\d秒"));
		assertFalse(send.isEnabled());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(181));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("重新发送", send.getText().toString());
		assertTrue(send.isEnabled());
	}

	@Test
	public void verifyCodeOpensNewPasswordScreen() {
		ActLoginForgetPwd a = requested(ACCOUNT);
		tapExpect(a, R.id.submit, "验证码不能为空");
		// The "x" prefix turns the real code into a wrong one.
		type(a, R.id.code, "x" + BackendState.code(backend, ACCOUNT));
		tapExpect(a, R.id.submit, "验证码错误");
		assertFalse(a.isFinishing());
		// With the right code, mobile and code are passed on to ActLoginForgetPwd3 and this screen
		// finishes.
		type(a, R.id.code, BackendState.code(backend, ACCOUNT));
		a.findViewById(R.id.submit).performClick();
		Intent next = nextStarted(a);
		assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
		assertEquals(ActLoginForgetPwd3.class.getName(), next.getComponent().getClassName());
		assertEquals(ACCOUNT, next.getStringExtra("mobile"));
		assertEquals(BackendState.code(backend, ACCOUNT), next.getStringExtra("code"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void setNewPasswordChecksLocallyThenUpdates() {
		requested(ACCOUNT);
		Intent in = new Intent().putExtra("mobile", ACCOUNT).putExtra("code", BackendState.code(backend, ACCOUNT));
		ActLoginForgetPwd3 a = start(ActLoginForgetPwd3.class, in);
		try {
			// Rows are new password, confirmation and expected toast: five characters is too
			// short, and a mismatched confirmation is refused. Neither case changes the stored
			// hash.
			String[][] refused = { { "12345", "12345", "密码长度不符合" }, { NEW_PWD, NEW_PWD + "x", "两次密码输入不一致" } };
			for (String[] c : refused) {
				type(a, R.id.pwd, c[0]);
				type(a, R.id.pwd_confirm, c[1]);
				tapExpect(a, R.id.submit, c[2]);
				assertEquals(md5(PWD), staff().getString("E_password"));
			}
			type(a, R.id.pwd, NEW_PWD);
			type(a, R.id.pwd_confirm, NEW_PWD);
			tapExpect(a, R.id.submit, "修改成功");
			assertTrue(a.isFinishing());
			assertEquals(md5(NEW_PWD), staff().getString("E_password"));
			// Logging in with the new password confirms the change.
			loginAs(ACCOUNT, NEW_PWD);
		} finally {
			staff().put("E_password", md5(PWD));
		}
	}

	@Test
	public void alternateCodeScreenPassesFixedCode() {
		ActLoginForgetPwd2 a = start(ActLoginForgetPwd2.class, new Intent().putExtra("mobile", ACCOUNT));
		assertEquals(ACCOUNT, ((EditText) a.findViewById(R.id.mobile)).getText().toString());
		// Submit stays hidden until a send succeeds.
		assertEquals(View.GONE, a.findViewById(R.id.submit).getVisibility());
		tapExpect(a, R.id.send, "发送成功");
		assertEquals(View.VISIBLE, a.findViewById(R.id.submit).getVisibility());
		// This screen counts down from a value near 60.
		assertTrue(((TextView) a.findViewById(R.id.send)).getText().toString().matches("[56]\\d秒"));
		a.findViewById(R.id.submit).performClick();
		Intent next = nextStarted(a);
		assertEquals(ActLoginForgetPwd3.class.getName(), next.getComponent().getClassName());
		// The code passed on is the fixed "123456", even though no code was typed.
		assertEquals("123456", next.getStringExtra("code"));
		assertEquals(ACCOUNT, next.getStringExtra("mobile"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void changePasswordWhileLoggedIn() {
		loginAs(ACCOUNT, PWD);
		ActSetChangePwd a = start(ActSetChangePwd.class);
		try {
			// Rows are old, new, confirmation and expected toast. The last row has a wrong old
			// password, "000000", which the backend refuses.
			String[][] refused = { { "", NEW_PWD, NEW_PWD, "旧密码不能为空" }, { PWD, "", NEW_PWD, "请输入新密码" },
					{ PWD, NEW_PWD, "", "请再次输入新密码" }, { PWD, NEW_PWD, NEW_PWD + "x", "两次密码输入不一致" },
					{ "000000", NEW_PWD, NEW_PWD, "密码修改失败，请稍后再试" } };
			for (String[] c : refused) {
				type(a, R.id.old_pwd, c[0]);
				type(a, R.id.new_pwd, c[1]);
				type(a, R.id.new_pwd_agine, c[2]);
				tapExpect(a, R.id.ok, c[3]);
				assertEquals(md5(PWD), staff().getString("E_password"));
			}
			// Only old_pwd is retyped; the other two fields still hold NEW_PWD from the last
			// refused row.
			type(a, R.id.old_pwd, PWD);
			tapExpect(a, R.id.ok, "密码修改成功");
			// The screen stays open after a successful change.
			assertFalse(a.isFinishing());
			assertEquals(md5(NEW_PWD), staff().getString("E_password"));
		} finally {
			staff().put("E_password", md5(PWD));
		}
	}
}
