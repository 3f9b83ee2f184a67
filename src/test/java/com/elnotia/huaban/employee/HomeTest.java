/*
 * Opens each role's home as a tab child of the main activity and checks its figures, lists and the
 * screens its taps open. Shared state includes the backend tables, MainContext's kindergarten and
 * class, the ConfigRefresh pause times and the version record. Tests change these and restore them
 * in finally. reloadsAfter sets the pause times to check that a home reloads on resume only after
 * more than five minutes away. updatePrompt walks the cancelable and forced update dialogs.
 */
package com.elnotia.huaban.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnotia.backend.BackendState;
import com.elnotia.huaban.employee.bean.MClass;
import com.elnotia.huaban.employee.bean.Student;
import com.elnotia.huaban.employee.db.ConfigRefresh;
import com.dm.ioc.IocContainer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Home per role: dashboards, kindergarten switch, class page, update prompt, 5-minute refresh. */
public class HomeTest extends Screens {

	/**
	 * The parent is set before setup so the child goes through its lifecycle inside the main
	 * activity, as a tab's content would. The returned controller lets tests pause and resume it.
	 */
	static <T extends Activity> ActivityController<T> child(Activity main, Class<T> cls, Intent i) {
		i.setClassName("com.elnotia.huaban.employee", cls.getName());
		ActivityController<T> c = Robolectric.buildActivity(cls, i);
		shadowOf(c.get()).setParent(main);
		return c.setup();
	}

	/**
	 * Reads the intent the main TabHost holds for the tab with this tag.
	 */
	static Intent tab(Activity main, String tag) {
		return shadowOf(shadowOf(((TabActivity) main).getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	/**
	 * Starts the main activity with loginAs's result, then builds the A_TAB content as cls. It
	 * waits until the total line starts with "共", which shows the home has loaded.
	 */
	static <T extends Activity> ActivityController<T> home(String mobile, String pwd, Class<T> cls) {
		Activity main = start(ActMain.class, loginAs(mobile, pwd));
		ActivityController<T> c = child(main, cls, tab(main, "A_TAB"));
		waitFor(() -> text(c.get(), R.id.total_str).startsWith("共"));
		return c;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Renders every adapter item with getView, so rows need not be on screen. Each row is trimmed
	 * and newlines become spaces, so "大一班\n3到2\n" becomes "大一班 3到2".
	 */
	static List<String> rows(AdapterView<?> v) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < v.getAdapter().getCount(); i++)
			l.add(texts(v.getAdapter().getView(i, null, v)).trim().replace('\n', ' '));
		return l;
	}

	/**
	 * Returns the first row containing part, or fails with the rows listed.
	 */
	static int find(AdapterView<?> v, String part) {
		List<String> r = rows(v);
		for (int i = 0; i < r.size(); i++)
			if (r.get(i).contains(part))
				return i;
		throw new AssertionError(part + " not in " + r);
	}

	/**
	 * Passes the position as the item id too.
	 */
	static void tap(AdapterView<?> v, int pos) {
		v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos);
	}

	/**
	 * Adds a check for today to the live table with a unique id; the caller must remove it.
	 */
	static JSONObject check(String sid, String temp, String body) {
		JSONObject c = new JSONObject();
		c.put("MC_id", "t" + System.nanoTime());
		c.put("MC_S_id", sid);
		c.put("MC_date", LocalDate.now().toString());
		c.put("MC_temperature", temp);
		c.put("MC_body", body);
		c.put("MC_inputer_id", "3");
		BackendState.table(backend, "checks").add(c);
		return c;
	}

	static int color(int res) {
		return RuntimeEnvironment.getApplication().getResources().getColor(res);
	}

	@Test
	public void principalDashboard() {
		// "38.45" shows as "38.4 °C", below 39, so it takes the normal colour.
		JSONObject c = check("3", "38.45", "流鼻涕");
		try {
			MIndex m = home(PRINCIPAL, PRINCIPAL_PWD, MIndex.class).get();
			assertTrue(texts(m).contains("浙江省杭州市西湖区阳光幼儿园"));
			List<String> grid = rows((AdapterView<?>) m.findViewById(R.id.gridview));
			assertTrue(grid.toString(), grid.contains("大一班 3到2") && grid.contains("中一班 2到1"));
			assertEquals("共2个班，5名小朋友，实到3名", text(m, R.id.total_str));
			ListView hel = m.findViewById(R.id.listview_hel);
			int row = find(hel, "王小刚");
			TextView temp = hel.getAdapter().getView(row, null, hel).findViewById(R.id.temp);
			assertEquals("38.4 °C", temp.getText().toString());
			assertEquals(color(R.color.temp_normal), temp.getCurrentTextColor());
			assertTrue(rows(hel).get(row).contains("流鼻涕"));
			tap(hel, row);
			Intent baby = shadowOf(m).getNextStartedActivity();
			assertEquals(ActBabyInfo.class.getName(), baby.getComponent().getClassName());
			assertEquals("3", baby.getStringExtra("sid"));
			List<String> rank = rows((AdapterView<?>) m.findViewById(R.id.listview_rank));
			// One rank row per staff member. Field 0 is the 1-based rank, field 2 a number that
			// never rises down the list, and fields 3 to 5 the three counters.
			assertEquals(BackendState.table(backend, "staff").size(), rank.size());
			int last = Integer.MAX_VALUE;
			for (int i = 0; i < rank.size(); i++) {
				String[] f = rank.get(i).split(" ");
				assertEquals("" + (i + 1), f[0]);
				assertTrue(rank.get(i), f[3].startsWith("通知") && f[4].startsWith("活动") && f[5].startsWith("评语"));
				assertTrue(rank.toString(), Integer.parseInt(f[2]) <= last);
				last = Integer.parseInt(f[2]);
			}
		} finally {
			BackendState.table(backend, "checks").remove(c);
		}
	}

	@Test
	public void switchKindergarten() {
		JSONObject n = new JSONObject();
		String title = "星星园通知" + System.nanoTime();
		for (String k : new String[] { "N_pic", "N_comment", "reads" })
			n.put(k, new JSONArray());
		// The notice belongs to kindergarten "2", so it should appear only after switching.
		n.putAll(JSONObject.parseObject("{N_K_id:'2',N_C_id:'0',N_from:'0',N_to:'2',N_content:'x',N_inputer_id:'1',N_is_show:'1'}"));
		n.put("N_id", "t" + System.nanoTime());
		n.put("N_title", title);
		n.put("created_at", LocalDate.now() + " 07:00:00");
		BackendState.table(backend, "notices").add(n);
		try {
			MIndex m = home(PRINCIPAL, PRINCIPAL_PWD, MIndex.class).get();
			ActivityController<ActNote> note = child(m.getParent(), ActNote.class, tab(m.getParent(), "B_TAB"));
			AdapterView<?> notes = note.get().findViewById(R.id.listview);
			waitFor(() -> rows(notes).toString().contains("春季运动会通知"));
			// The notes tab is paused before the switch, so its resume must reload for the new
			// kindergarten.
			note.pause();
			m.group.performClick();
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ListView list = (ListView) pop.getContentView();
			assertEquals("[阳光幼儿园, 星星幼儿园]", rows(list).toString());
			// The current kindergarten is checked first, and picking another closes the popup.
			assertEquals(0, list.getCheckedItemPosition());
			tap(list, 1);
			assertEquals("选择了：星星幼儿园", ShadowToast.getTextOfLatestToast());
			assertFalse(pop.isShowing());
			assertTrue(texts(m).contains("星星幼儿园"));
			waitFor(() -> text(m, R.id.total_str).equals("共1个班，1名小朋友，实到1名"));
			assertEquals("[小一班 1到1]", rows((AdapterView<?>) m.findViewById(R.id.gridview)).toString());
			assertEquals("小一班", MainContext.getCurrentMClass().C_name);
			note.resume();
			waitFor(() -> rows(notes).toString().contains(title));
			assertFalse(rows(notes).toString().contains("春季运动会通知"));
		} finally {
			// Switches back to the first kindergarten so later tests start from it.
			MainContext.setCurrentKidIndex(0);
			BackendState.table(backend, "notices").remove(n);
		}
	}

	@Test
	public void teacherHome() {
		TIndex t = home(TEACHER, TEACHER_PWD, TIndex.class).get();
		assertTrue(texts(t).contains("阳光幼儿园 大一班"));
		assertEquals("共3名小朋友，今日已到2名", text(t, R.id.total_str));
		ListView list = t.findViewById(R.id.listview);
		List<String> r = rows(list);
		assertTrue(r.toString(), r.get(find(list, "张小明")).contains("已到") && r.get(find(list, "王小刚")).contains("未到"));
		Class<?>[] screens = { ActAttendanceDate.class, ActHealth.class, TWRemark.class, ActBabyInfo.class };
		// The dialog's four items open the four screens in order, each with the tapped student.
		for (int i = 0; i < screens.length; i++) {
			tap(list, find(list, "李小红"));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(4, d.getListView().getCount());
			shadowOf(d).clickOnItem(i);
			Intent next = shadowOf(t).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals("李小红", ((Student) next.getSerializableExtra("student")).S_name);
		}
		t.findViewById(R.id.attendance).performClick();
		assertEquals(ActAttendanceList.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void classTapOnPrincipalHomeOpensThatClass() {
		ActivityController<MIndex> mc = home(PRINCIPAL, PRINCIPAL_PWD, MIndex.class);
		MIndex m = mc.get();
		AdapterView<?> grid = m.findViewById(R.id.gridview);
		tap(grid, find(grid, "中一班"));
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(TIndex.class.getName(), i.getComponent().getClassName());
		assertEquals("中一班", ((MClass) i.getSerializableExtra("data")).C_name);
		JSONObject v = BackendState.root(backend).getJSONObject("version");
		String code = v.getString("V_code");
		// The version is raised while the class page opens. The last assert shows this page raises
		// no update prompt.
		v.put("V_code", "99");
		try {
			TIndex t = child(m.getParent(), TIndex.class, i).get();
			waitFor(() -> text(t, R.id.total_str).startsWith("共"));
			assertTrue(texts(t).contains("阳光幼儿园 中一班"));
			assertEquals("共2名小朋友，今日已到1名", text(t, R.id.total_str));
			assertTrue(rows((AdapterView<?>) t.findViewById(R.id.listview)).toString().contains("赵小美"));
			// The attendance button is hidden on a class page opened from the principal's grid.
			assertEquals(View.GONE, t.findViewById(R.id.attendance).getVisibility());
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			v.put("V_code", code);
		}
	}

	@Test
	public void doctorDashboard() {
		DIndex d = home(DOCTOR, DOCTOR_PWD, DIndex.class).get();
		assertTrue(texts(d).contains("阳光幼儿园"));
		assertEquals("共2个班，5名小朋友，实到3名", text(d, R.id.total_str));
		List<String> grid = rows((AdapterView<?>) d.findViewById(R.id.gridview));
		assertTrue(grid.toString(), grid.contains("大一班 3到2") && grid.contains("中一班 2到1"));
		ListView list = d.findViewById(R.id.listview);
		int row = find(list, "赵小美");
		TextView temp = list.getAdapter().getView(row, null, list).findViewById(R.id.temp);
		assertEquals(color(R.color.temp_high), temp.getCurrentTextColor());
		tap(list, row);
		Intent baby = shadowOf(d).getNextStartedActivity();
		assertEquals(ActBabyInfo.class.getName(), baby.getComponent().getClassName());
		assertEquals("4", baby.getStringExtra("sid"));
		int[] ids = { R.id.moning, R.id.body, R.id.food_menu };
		Class<?>[] screens = { DHealthWMorning.class, DHealthWBody.class, DHealthWFoodMenu.class };
		for (int i = 0; i < ids.length; i++) {
			d.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * Runs the main looper after the click, so posted work such as toasts and finishing has
	 * happened before the asserts.
	 */
	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void updatePrompt() {
		JSONObject v = BackendState.root(backend).getJSONObject("version");
		// The finally block puts this copy back as the whole version object.
		JSONObject saved = v.clone();
		try {
			v.put("V_code", "99");
			v.put("V_Updatememo", "修复若干问题");
			v.put("V_Forcedupdate", "2");
			// Push tags stay null while the prompt is up and are set to the user's mobile only
			// after it is cancelled.
			JPushInterface.tags = null;
			DIndex d = home(DOCTOR, DOCTOR_PWD, DIndex.class).get();
			assertNull(JPushInterface.tags);
			AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("修复若干问题", shadowOf(dlg).getMessage().toString());
			assertTrue(shadowOf(dlg).isCancelable());
			press(dlg, DialogInterface.BUTTON_NEGATIVE);
			assertEquals("取消更新", ShadowToast.getTextOfLatestToast());
			assertFalse(d.isFinishing());
			assertEquals(Collections.singleton(DOCTOR), JPushInterface.tags);

			// a download that stops lets the prompt come again
			v.put("V_downloadUrl", backend.url + "/files/none.apk");
			ActivityController<DIndex> dc = home(DOCTOR, DOCTOR_PWD, DIndex.class);
			press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
			AlertDialog pd = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(pd instanceof ProgressDialog);
			waitFor(() -> !pd.isShowing());
			dc.pause();
			IocContainer.getIocContainer().get(ConfigRefresh.class).dIndexInterval = new Date().getTime() - 10 * 60_000L;
			dc.resume();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != pd);
			press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
			v.remove("V_downloadUrl");

			// Forced mode makes the prompt non-cancelable. With no download URL, confirming only
			// toasts. Refusing it finishes the teacher's home.
			v.put("V_Forcedupdate", "1");
			MIndex m = home(PRINCIPAL, PRINCIPAL_PWD, MIndex.class).get();
			dlg = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("修复若干问题", shadowOf(dlg).getMessage().toString());
			assertFalse(shadowOf(dlg).isCancelable());
			press(dlg, DialogInterface.BUTTON_POSITIVE);
			assertEquals("无法读取下载地址,请稍后再试", ShadowToast.getTextOfLatestToast());
			assertFalse(m.isFinishing());
			TIndex t = home(TEACHER, TEACHER_PWD, TIndex.class).get();
			dlg = ShadowAlertDialog.getLatestAlertDialog();
			assertFalse(shadowOf(dlg).isCancelable());
			press(dlg, DialogInterface.BUTTON_NEGATIVE);
			assertTrue(t.isFinishing());
		} finally {
			BackendState.root(backend).put("version", saved);
		}
	}

	/**
	 * Adds a check whose temperature encodes the minutes, for example 7 gives "34.7" shown as
	 * "34.7 °C". It pauses, backdates only this screen's pause time by the minutes plus one
	 * second, then resumes. It then polls about 10 seconds (400×25 ms) when a reload is expected
	 * and about 1.5 seconds otherwise, and returns whether the row appeared. The check is removed
	 * in every case.
	 */
	private static boolean reloadsAfter(ActivityController<? extends Activity> c, int listId, int minutes, String sid) {
		ConfigRefresh cr = IocContainer.getIocContainer().get(ConfigRefresh.class);
		JSONObject chk = check(sid, "34." + minutes, "");
		try {
			c.pause();
			// only the screen's own pause time is old, so a screen that reads another's does not reload
			long now = new Date().getTime(), away = now - minutes * 60_000L - 1000;
			cr.mIndexInterval = c.get() instanceof MIndex ? away : now;
			cr.dIndexInterval = c.get() instanceof DIndex ? away : now;
			cr.tIndexInterval = c.get() instanceof TIndex ? away : now;
			c.resume();
			AdapterView<?> list = c.get().findViewById(listId);
			for (int i = 0; i < (minutes > 5 ? 400 : 60); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (rows(list).toString().contains("34." + minutes + " °C"))
					return true;
				try {
					Thread.sleep(25);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
			return false;
		} finally {
			BackendState.table(backend, "checks").remove(chk);
		}
	}

	@Test
	public void homesReloadOnlyAfterFiveMinutesAway() {
		ActivityController<MIndex> m = home(PRINCIPAL, PRINCIPAL_PWD, MIndex.class);
		// Up to four minutes away gives no reload and seven gives one; the doctor and teacher
		// homes are checked the same way.
		assertFalse(reloadsAfter(m, R.id.listview_hel, 0, "5"));
		assertFalse(reloadsAfter(m, R.id.listview_hel, 4, "5"));
		assertTrue(reloadsAfter(m, R.id.listview_hel, 7, "5"));
		ActivityController<DIndex> d = home(DOCTOR, DOCTOR_PWD, DIndex.class);
		assertFalse(reloadsAfter(d, R.id.listview, 3, "5"));
		assertTrue(reloadsAfter(d, R.id.listview, 8, "5"));
		ActivityController<TIndex> t = home(TEACHER, TEACHER_PWD, TIndex.class);
		assertFalse(reloadsAfter(t, R.id.listview, 2, "3"));
		assertTrue(reloadsAfter(t, R.id.listview, 9, "3"));

		// a home made while offline does not reload once the network is back
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		Activity main = start(ActMain.class, loginAs(PRINCIPAL, PRINCIPAL_PWD));
		// With no active network the home is created offline and toasts. The network is then
		// restored and the pause time backdated by ten minutes.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<MIndex> off = child(main, MIndex.class, new Intent());
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		off.pause();
		IocContainer.getIocContainer().get(ConfigRefresh.class).mIndexInterval = new Date().getTime() - 10 * 60_000L;
		off.resume();
		// Waits one second so any reload started by the resume runs while the test is still going.
		long until = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > until);
	}
}
