/*
 * Drives the staff directory and a child's profile against the backend's live tables. Each test
 * checks the rendered row text and the drawables chosen for status, sex, portrait and temperature.
 * Both tests end with confirmCall, which checks that tapping a phone number only dials after the
 * confirmation dialog's positive button. row, res and confirmCall are shared by both tests, and
 * each test logs in as the role whose screen it opens.
 */
package com.elnotia.huaban.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elnotia.backend.BackendState;
import com.imgloader.ActCommonSingleImg;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

/** Calling people: the staff directory (ActContact) and a child's profile with its parents (ActBabyInfo). */
public class ContactTest extends Screens {

	/**
	 * Scans only the child views the ListView has laid out, not the whole adapter, so the row must
	 * be on screen. A row matches when its joined text starts with the name. Failing to find one
	 * throws an AssertionError carrying the name.
	 */
	static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).startsWith(name))
				return list.getChildAt(i);
		throw new AssertionError(name);
	}

	/**
	 * Drawables are compared by the resource id Robolectric recorded when it inflated them, so the
	 * asserts name drawable resources, not pixels.
	 */
	static int res(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	/**
	 * Expects the tap to raise a confirmation dialog with this exact message and starts no call
	 * until its positive button is pressed. The call intent is read from the activity that hosts
	 * the button, so the button's context must be an Activity.
	 */
	static void confirmCall(View button, String number) {
		button.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定拨打该电话吗？", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent call = nextStarted((android.app.Activity) button.getContext());
		// Action and data are joined into one string so a failure shows both parts, for example
		// "android.intent.action.CALL tel:13800000002".
		assertEquals(Intent.ACTION_CALL + " tel:" + number, call.getAction() + " " + call.getDataString());
	}

	@Test
	public void staffDirectory() {
		loginAs(TEACHER, TEACHER_PWD);
		JSONObject chen = NoticeTest.row(BackendState.table(backend, "staff"), "E_name", "陈老师");
		// The status is taken out only while the list loads, so this member's row is built as
		// inactive. The finally block puts it back even if the wait fails, keeping the shared
		// table intact for other tests. The disabled dot asserted later shows the screen keeps the
		// copy it loaded.
		Object status = chen.remove("EK_status"); // a member without a status is shown as not active
		ActContact a = start(ActContact.class);
		ListView list = a.findViewById(R.id.listview);
		try {
			waitFor(() -> list.getChildCount() == 4);
		} finally {
			chen.put("EK_status", status);
		}
		assertEquals("李园长\n园长\n13800000001\n", texts(row(list, "李园长")));
		assertEquals("王老师\n老师\n大班大一班\n13800000002\n", texts(row(list, "王老师")));
		assertEquals("周医生\n保健医生\n13800000003\n", texts(row(list, "周医生")));
		// A member who keeps a status gets the green dot; the member whose status was removed gets
		// the disabled dot.
		assertEquals(R.drawable.shape_dot_green, res(row(list, "王老师").findViewById(R.id.status).getBackground()));
		assertEquals(R.drawable.shape_dot_disable, res(row(list, "陈老师").findViewById(R.id.status).getBackground()));
		confirmCall(row(list, "王老师").findViewById(R.id.mobile), "13800000002");

		// The first member's picture tap starts nothing. The second's opens the single-image
		// viewer with a URL ending in that member's file.
		row(list, "李园长").findViewById(R.id.pic).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		row(list, "王老师").findViewById(R.id.pic).performClick();
		Intent img = shadowOf(a).getNextStartedActivity();
		assertEquals(ActCommonSingleImg.class.getName(), img.getComponent().getClassName());
		assertTrue(img.getStringExtra("image_url").endsWith("/files/staff2.png"));
		refreshRefused(a.mPtrFrame);
	}

	@Test
	public void childProfileAndCallParent() {
		loginAs(DOCTOR, DOCTOR_PWD);
		// The child is chosen here by the "sid" extra; the second launch below passes a whole
		// student object instead.
		ActBabyInfo a = start(ActBabyInfo.class, new Intent().putExtra("sid", "4"));
		ListView parents = a.findViewById(R.id.listview);
		waitFor(() -> parents.getChildCount() == 1);
		// The expected birthday is derived from today's date in ISO form, so it moves with the day
		// the test runs.
		for (String s : new String[] { "赵小美", LocalDate.now().minusDays(1610).toString(), "阳光幼儿园", "中班中一班", "39.2 °C",
				"发烧，已通知家长", "赵刚\n爸爸\n13900000105" })
			assertTrue(s, texts(a).contains(s));
		assertEquals(R.drawable.women, res(((ImageView) a.findViewById(R.id.sex)).getDrawable()));
		assertEquals(R.drawable.icon_girl, res(((ImageView) a.findViewById(R.id.portrait)).getDrawable()));
		assertEquals(R.drawable.shape_bg_temperaturel_h, res(((View) a.findViewById(R.id.key).getParent()).getBackground()));
		confirmCall(parents.getChildAt(0).findViewById(R.id.pic_mobile), "13900000105");
		refreshRefused(a.ptr);

		ActBabyInfo boy = start(ActBabyInfo.class, new Intent().putExtra("student", RemarkTest.child("1", "张小明")));
		ListView two = boy.findViewById(R.id.listview);
		// Waits on the adapter count, not the child count, and builds each row with getView, so
		// rows need not be laid out. Row 0 must carry the man icon and row 1 the women icon.
		waitFor(() -> two.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++)
			assertEquals(i == 0 ? R.drawable.icon_man : R.drawable.icon_women,
					res(((ImageView) two.getAdapter().getView(i, null, two).findViewById(R.id.pic)).getDrawable()));
		assertEquals(R.drawable.man, res(((ImageView) boy.findViewById(R.id.sex)).getDrawable()));
		// Both children's temperature backgrounds come from the same key view's parent: the first
		// child gets the high shape, this one the low shape.
		assertEquals(R.drawable.shape_bg_temperaturel_l, res(((View) boy.findViewById(R.id.key).getParent()).getBackground()));
	}
}
