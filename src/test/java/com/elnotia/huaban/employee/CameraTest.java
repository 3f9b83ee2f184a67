/*
 * Exercises the camera screens while logged in as the principal (role 1), reading and changing
 * rows of the backend's "cameras" table. Each test starts from a JSON snapshot of that table taken
 * before login and restored in place afterwards, so tests may rewrite watch times and addresses
 * freely. outside() builds watch times that exclude the current moment, which lets the tests check
 * both the player screens that close themselves and Utils.isInValidTime. Settings are driven
 * through MCameraSet, whose name and class choices come from MCameraName and a class popup.
 */
package com.elnotia.huaban.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnotia.backend.BackendState;
import com.elnotia.huaban.employee.bean.Camera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Cameras (role 1): MCameras list and players, MCameraSet with MCameraName and PopChooseCls, Utils.isInValidTime. */
public class CameraTest extends Screens {
	/**
	 * JSON text of the cameras table as it stood before the test.
	 */
	private String saved;

	@Before
	public void principal() {
		saved = BackendState.table(backend, "cameras").toJSONString();
		loginAs(PRINCIPAL, PRINCIPAL_PWD);
		MainContext.setCurrentKidIndex(0);
	}

	@After
	public void restore() {
		// Cleared and refilled rather than replaced, so the array the backend state holds keeps
		// the seed rows.
		JSONArray t = BackendState.table(backend, "cameras");
		t.clear();
		t.addAll(JSON.parseArray(saved));
	}

	/**
	 * First row with that CM_id, or null.
	 */
	static JSONObject camera(String id) {
		for (Object o : BackendState.table(backend, "cameras"))
			if (id.equals(((JSONObject) o).getString("CM_id")))
				return (JSONObject) o;
		return null;
	}

	static String outside(int ahead) {
		// A half-hour range starting on the hour `ahead` hours from now, wrapping past midnight:
		// at 23:20 with ahead 2 the hour is 1, giving "1:00-1:30"; at 14:20 it gives
		// "16:00-16:30", which never contains the current time.
		int h = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ahead) % 24;
		return h + ":00-" + h + ":30";
	}

	static ActivityController<MCameras> cameras() {
		ActivityController<MCameras> c = Robolectric.buildActivity(MCameras.class,
				new Intent().setClassName("com.elnotia.huaban.employee", MCameras.class.getName())).setup();
		// The seed has two cameras; rows exist only once both are laid out.
		waitFor(() -> ((ListView) c.get().findViewById(R.id.listview)).getChildCount() == 2);
		return c;
	}

	static View row(Activity a, int i) {
		return ((ListView) a.findViewById(R.id.listview)).getChildAt(i);
	}

	static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Opens the field's time picker, confirms the given time and waits until the field shows it.
	 */
	static void pickTime(TextView field, int h, int m) {
		field.performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(h, m);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> field.getText().length() > 0);
	}

	@Test
	public void cameraList() {
		// Two ranges covering the whole day, shown in the row separated by a space.
		camera("1").put("CM_watch_time", "0:00-11:59,12:00-23:59");
		MCameras a = cameras().get();
		assertEquals("大一班教室\n0:00-11:59 12:00-23:59\n设置\n", texts(row(a, 0)));
		assertEquals("大厅\n8:00-17:00    仅园长可看\n设置\n", texts(row(a, 1)));
		assertEquals(R.drawable.icon_cam_enable, icon(row(a, 0)));
		assertEquals(R.drawable.icon_cam_disable, icon(row(a, 1)));
	}

	@Test
	public void watchCamera() {
		// Camera 1 may be watched at any time, camera 2 never at the moment.
		camera("1").put("CM_watch_time", "0:00-23:59");
		camera("2").put("CM_watch_time", outside(2));
		MCameras a = cameras().get();
		ListView list = a.findViewById(R.id.listview);
		list.performItemClick(row(a, 0), 0, 0);
		Intent sdk = shadowOf(a).getNextStartedActivity();
		// The class camera opens the SDK player with its key, the hall opens the media player with
		// its rtsp address, and each gets the camera's watch times.
		assertEquals(ActCameraSDK.class.getName() + " cam-key-0001 0:00-23:59",
				sdk.getComponent().getClassName() + " " + sdk.getStringExtra("key") + " " + sdk.getStringExtra("cmwatchtimeString"));
		list.performItemClick(row(a, 1), 1, 1);
		Intent media = shadowOf(a).getNextStartedActivity();
		assertEquals(ActCameraMedia.class.getName() + " rtsp://127.0.0.1:8554/hall " + outside(2),
				media.getComponent().getClassName() + " " + media.getStringExtra("video_path") + " " + media.getStringExtra("cmwatchtimeString"));

		// The media player leaves by itself when the current time is outside the range.
		ActCameraMedia m = start(ActCameraMedia.class, media);
		waitFor(m::isFinishing);
		assertEquals("非有效观看时间，自动退出视频", ShadowToast.getTextOfLatestToast());
		ActCameraSDK s = start(ActCameraSDK.class, sdk);
		// With an all-day range the SDK player is still open half a second later.
		long until = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > until);
		assertFalse(s.isFinishing());
		ActCameraSDK late = start(ActCameraSDK.class, sdk.putExtra("cmwatchtimeString", outside(2)));
		waitFor(late::isFinishing);

		camera("2").put("CM_url1", "rtsp://127.0.0.1:8554/hall-1"); // only the first address set
		camera("2").put("CM_url2", "");
		MCameras one = cameras().get();
		((ListView) one.findViewById(R.id.listview)).performItemClick(row(one, 1), 1, 1);
		assertEquals("rtsp://127.0.0.1:8554/hall-1", shadowOf(one).getNextStartedActivity().getStringExtra("video_path"));

		// A teacher tapping the hall camera gets a toast and no player.
		loginAs(TEACHER, TEACHER_PWD);
		MCameras t = cameras().get();
		((ListView) t.findViewById(R.id.listview)).performItemClick(row(t, 1), 1, 1);
		assertEquals("当前视频不能观看", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(t).getNextStartedActivity());
	}

	@Test
	public void configureCamera() {
		MIndex home = start(MIndex.class);
		// Waits until the class list holds 中一班, because the class popup later is searched by that
		// list.
		waitFor(() -> MainContext.getMAllClass() != null && MainContext.getMAllClass().stream().anyMatch(c -> "中一班".equals(c.C_name)));
		((ViewGroup) home.findViewById(R.id.lib_base_header_bar_right)).getChildAt(0).performClick();
		assertEquals(MCameras.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		ActivityController<MCameras> list = cameras();
		row(list.get(), 0).findViewById(R.id.set).performClick();
		MCameraSet s = start(MCameraSet.class, shadowOf(list.get()).getNextStartedActivity());
		TextView name = s.findViewById(R.id.name), desc = s.findViewById(R.id.c_desc);
		LinearLayout times = s.findViewById(R.id.container);
		assertEquals("大一班教室", name.getText().toString());
		assertTrue(((Switch) s.findViewById(R.id.switch1)).isChecked());
		assertTrue(((RadioButton) s.findViewById(R.id.radio01)).isChecked());
		assertEquals("大一班", desc.getText().toString());
		assertEquals("8:00\n至\n9:30\n14:00\n至\n15:00\n删除\n", texts(times));

		s.findViewById(R.id.item_name).performClick();
		// The name screen is started for a result; the test runs it with the same intent and
		// passes its result back.
		Intent asked = shadowOf(s).getNextStartedActivityForResult().intent;
		MCameraName n = start(MCameraName.class, asked);
		n.findViewById(R.id.ok).performClick();
		// An unchanged name and an empty name are both refused before a new one is accepted.
		assertEquals("名称相同", ShadowToast.getTextOfLatestToast());
		n.findViewById(R.id.clear).performClick();
		n.findViewById(R.id.ok).performClick();
		assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
		String newName = "教室" + System.nanoTime() % 100000;
		((EditText) n.findViewById(R.id.txt)).setText(newName);
		n.findViewById(R.id.ok).performClick();
		shadowOf(s).receiveResult(asked, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
		assertEquals(newName, name.getText().toString());

		// Toggling the switch makes CM_is_show "0"; choosing the public area and then a class
		// again opens the class popup.
		s.findViewById(R.id.switch1).performClick();
		s.findViewById(R.id.radio00).performClick();
		assertEquals("公共区域", desc.getText().toString());
		s.findViewById(R.id.radio01).performClick();
		ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		int i = 0;
		while (!"中一班".equals(MainContext.getMAllClass().get(i).C_name))
			i++;
		// Taps the position 中一班 holds in MainContext.getMAllClass(), the order the popup is
		// expected to follow.
		classes.performItemClick(null, i, i);
		assertEquals("中一班", desc.getText().toString());
		// Deletes the second range, 14:00-15:00, and adds a new second row filled with 16:05 to
		// 17:30.
		times.getChildAt(1).findViewById(R.id.delete).performClick();
		s.findViewById(R.id.add).performClick();
		pickTime(times.getChildAt(1).findViewById(R.id.time_s), 16, 5);
		pickTime(times.getChildAt(1).findViewById(R.id.time_e), 17, 30);

		s.findViewById(R.id.ok).performClick();
		waitFor(s::isFinishing);
		assertEquals("视频设置成功", ShadowToast.getTextOfLatestToast());
		JSONObject c = camera("1");
		// Saved as new name, hidden, class 2 and the ranges joined by commas in row order.
		assertEquals(newName + " 0 2 8:00-9:30,16:05-17:30",
				c.getString("CM_name") + " " + c.getString("CM_is_show") + " " + c.getString("CM_C_id") + " " + c.getString("CM_watch_time"));
		// Pausing and resuming reloads the list with the saved name and times.
		list.pause().resume();
		waitFor(() -> texts(row(list.get(), 0)).startsWith(newName + "\n8:00-9:30 16:05-17:30    仅园长可看"));
	}

	/** MCameraSet opened for the hall camera (id 2) with that class, shown flag and watch times. */
	static MCameraSet hall(String cid, String show, String times) {
		Camera cam = new Camera();
		cam.CM_id = "2";
		cam.CM_name = "大厅";
		cam.CM_C_id = cid;
		cam.CM_is_show = show;
		cam.CM_watch_time = times;
		return start(MCameraSet.class, new Intent().putExtra("data", cam));
	}

	@Test
	public void timeRangeJoin() {
		MCameraSet s = hall("0", "0", "8:00-9:30,bad,10:00-9:00,12:00-12:00,7:05-7:50");
		// Five entries but four rows, so the unparseable "bad" is not shown.
		assertEquals(4, ((LinearLayout) s.findViewById(R.id.container)).getChildCount());
		s.findViewById(R.id.add).performClick();
		s.findViewById(R.id.ok).performClick();
		waitFor(s::isFinishing);
		JSONObject c = camera("2");
		// On save the reversed range, the zero-length range and the blank added row are dropped,
		// and the rest keep their order.
		assertEquals("8:00-9:30,7:05-7:50 0 0", c.getString("CM_watch_time") + " " + c.getString("CM_is_show") + " " + c.getString("CM_C_id"));
	}

	@Test
	public void classCameraWithoutTimesAndScreenWithoutCamera() {
		// A class camera with no watch times still saves and keeps class 1.
		MCameraSet s = hall("1", "1", "");
		assertTrue(((RadioButton) s.findViewById(R.id.radio01)).isChecked());
		s.findViewById(R.id.ok).performClick();
		waitFor(s::isFinishing);
		assertEquals("1", camera("2").getString("CM_C_id"));

		MCameraSet none = start(MCameraSet.class);
		while (shadowOf(none).getNextStartedActivityForResult() != null)
			; // what earlier screens asked for
		// With no camera passed in, tapping the name starts nothing.
		none.findViewById(R.id.item_name).performClick();
		assertNull(shadowOf(none).getNextStartedActivityForResult());
	}

	@Test
	public void watchTimeRanges() {
		assertTrue(Utils.isInValidTime("0:00-23:59"));
		assertFalse(Utils.isInValidTime(outside(2)));
		// Spaces around the entries are accepted, and one matching range is enough.
		assertTrue(Utils.isInValidTime(outside(2) + ", 0:00 - 23:59"));
		assertFalse(Utils.isInValidTime(outside(2) + "," + outside(5)));
		assertFalse(Utils.isInValidTime(""));
		assertFalse(Utils.isInValidTime(null));
		// An empty or null string is false, and so is a range whose end is before its start.
		assertFalse(Utils.isInValidTime("23:59-0:00"));
	}
}
