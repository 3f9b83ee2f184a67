/*
 * Checks the me page and the profile edits against the backend's "staff" table, where rows are
 * found by E_mobile. mePage logs in, waits for the role's container to become visible, and matches
 * the page's leading texts to that staff row. The avatar and nickname tests use their own account,
 * ACCOUNT. They restore the staff field they change in finally, so other tests still see the
 * original values.
 */
package com.elnotia.huaban.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnotia.backend.BackendState;
import com.imgloader.ActCommonSingleImg;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;

/** The me page, points dialog, avatar and nickname changes. */
public class UserTest extends Screens {
	/**
	 * Account used only by the avatar and nickname tests.
	 */
	static final String ACCOUNT = "13800000004", PWD = "123456";

	/**
	 * Returns the table's row object itself, so later changes to it are seen here; fails the test
	 * when no row has this mobile.
	 */
	private static JSONObject staff(String mobile) {
		for (Object o : BackendState.table(backend, "staff"))
			if (mobile.equals(((JSONObject) o).getString("E_mobile")))
				return (JSONObject) o;
		throw new AssertionError("no staff " + mobile);
	}

	/**
	 * shownContainer is the role container that must become visible before texts are read; the
	 * page must then start with the title, name, username and mobile, one per line, in that order.
	 */
	private static ActUser mePage(String mobile, String pwd, int shownContainer) {
		loginAs(mobile, pwd);
		ActUser a = start(ActUser.class);
		waitFor(() -> a.findViewById(shownContainer).getVisibility() == View.VISIBLE);
		JSONObject e = staff(mobile);
		assertTrue(texts(a).startsWith("我\n" + e.getString("E_name") + "\n" + e.getString("E_username") + "\n" + mobile + "\n"));
		return a;
	}

	@Test
	public void mePageShowsUserAndKindergartensOrClassPerRole() {
		ActUser t = mePage(TEACHER, TEACHER_PWD, R.id.c_container);
		assertEquals("大一班", ((TextView) t.findViewById(R.id.txt)).getText().toString());
		// A teacher sees a class name in c_container and no kindergarten list.
		assertEquals(View.GONE, t.findViewById(R.id.k_container).getVisibility());
		t.findViewById(R.id.item_me).performClick();
		assertEquals(ActUserInfo.class.getName(), nextStarted(t).getComponent().getClassName());
		t.findViewById(R.id.setting).performClick();
		assertEquals(ActSet.class.getName(), nextStarted(t).getComponent().getClassName());

		ActUser m = mePage(PRINCIPAL, PRINCIPAL_PWD, R.id.k_container);
		// A principal's list ends with two kindergartens; a doctor's below holds a heading and
		// exactly one.
		assertTrue(texts(m.findViewById(R.id.k_container)).endsWith("阳光幼儿园\n星星幼儿园\n"));
		assertEquals(View.GONE, m.findViewById(R.id.c_container).getVisibility());

		ActUser d = mePage(DOCTOR, DOCTOR_PWD, R.id.k_container);
		assertEquals("幼儿园\n阳光幼儿园\n", texts(d.findViewById(R.id.k_container)));
	}

	@Test
	public void pointsShowsComingSoonDialog() {
		loginAs(TEACHER, TEACHER_PWD);
		start(ActUser.class).findViewById(R.id.jifen).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("精彩活动即将上线", shadowOf(dialog).getTitle().toString());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void changeAvatarUploadsCroppedPicture() throws IOException {
		loginAs(ACCOUNT, PWD);
		JSONObject e = staff(ACCOUNT);
		String before = e.getString("E_photo");
		ActUserInfo a = start(ActUserInfo.class);
		try {
			a.findViewById(R.id.item_potrait).performClick();
			// The portrait tap shows a PopupWindow, and its album button starts a content pick for
			// a result.
			PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
			assertTrue(pop.isShowing());
			pop.getContentView().findViewById(R.id.album).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
			// The pick intent names an output file through EXTRA_OUTPUT; an 8x8 PNG is written
			// there as the picked picture before the result is delivered.
			Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try (FileOutputStream f = new FileOutputStream(out.getPath())) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
			}
			// RESULT_OK comes with an empty intent, so the screen must read the file it named
			// itself.
			shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
			waitFor(() -> "上传完成".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(pop.isShowing());
			// Waits until the staff row and the current user agree on the new photo, then requires
			// a URL under the backend's files path.
			waitFor(() -> e.getString("E_photo").equals(MainContext.getCurrentUser().E_photo));
			assertTrue(e.getString("E_photo").startsWith(backend.url + "/files/"));
			// Tapping the portrait opens the single-image viewer with that same URL.
			a.findViewById(R.id.portrait).performClick();
			Intent big = nextStarted(a);
			assertEquals(ActCommonSingleImg.class.getName(), big.getComponent().getClassName());
			assertEquals(e.getString("E_photo"), big.getStringExtra("image_url"));
		} finally {
			e.put("E_photo", before);
		}
	}

	@Test
	public void changeNicknameChecksAndSaves() {
		loginAs(ACCOUNT, PWD);
		JSONObject e = staff(ACCOUNT);
		String before = e.getString("E_username"), nick = "昵称" + System.nanoTime();
		ActUserInfo info = start(ActUserInfo.class);
		info.findViewById(R.id.item_nickname).performClick();
		ActUserInfoNick a = start(ActUserInfoNick.class, nextStarted(info));
		EditText txt = a.findViewById(R.id.txt);
		try {
			// The field starts with the current username; submitting it unchanged and submitting
			// it cleared each give their own toast and save nothing.
			assertEquals(before, txt.getText().toString());
			a.findViewById(R.id.ok).performClick();
			assertEquals("昵称相同", ShadowToast.getTextOfLatestToast());
			a.findViewById(R.id.clear).performClick();
			a.findViewById(R.id.ok).performClick();
			assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
			txt.setText(nick);
			a.findViewById(R.id.ok).performClick();
			waitFor(a::isFinishing);
			assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
			// Both the backend row and the in-memory current user must carry the new nickname.
			assertEquals(nick, e.getString("E_username"));
			assertEquals(nick, MainContext.getCurrentUser().E_username);
		} finally {
			// Restores the username so later logins with this account see the original value.
			e.put("E_username", before);
		}
	}
}
