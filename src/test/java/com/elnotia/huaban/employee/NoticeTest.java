/*
 * Exercises the notice screens against the shared backend, reading and changing its notices table
 * as fastjson objects. Helpers act through the UI as a user would: publish fills in TWNotice and
 * attaches a picture, list and open wait for ActNote and ActNoteDetail to finish loading, and
 * longPress with chooseMenu drives a comment's context menu. Titles and comment texts carry
 * System.nanoTime so that rows created by earlier runs or tests never match. Rows and comments
 * added straight to the table are removed again in finally blocks, because later tests read the
 * same backend state.
 */
package com.elnotia.huaban.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dm.ioc.IocContainer;
import com.elnotia.backend.BackendState;
import com.elnotia.huaban.employee.db.NoticePref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Notices: list, detail, comments, delivery statistics, publish, edit, delete, paging and role rules. */
public class NoticeTest extends Screens {

	static JSONArray notices() {
		// The tests add and remove rows on this array and expect the screens to see those changes.
		return BackendState.table(backend, "notices");
	}

	static JSONObject row(JSONArray t, String key, String value) {
		// Linear search for the first row whose key, read as a string, equals value. It returns
		// null when there is none, which tests use to assert a deletion. value must not be null.
		for (Object o : t)
			if (value.equals(((JSONObject) o).getString(key)))
				return (JSONObject) o;
		return null;
	}

	/** A notice row put straight into the backend. */
	static JSONObject insert(String title, String kid, String cid, String to, String author) {
		// Base row with defaults: shown, with empty content, pictures, comments and reads.
		JSONObject o = JSON.parseObject("{\"N_from\":\"0\",\"N_content\":\"\",\"N_is_show\":\"1\","
				+ "\"created_at\":\"2000-01-01 00:00:00\",\"N_pic\":[],\"N_comment\":[],\"reads\":[]}");
		// The title doubles as N_id, so each inserted title has to be unique.
		o.put("N_id", title);
		o.put("N_title", title);
		o.put("N_K_id", kid);
		o.put("N_C_id", cid);
		o.put("N_to", to);
		o.put("N_inputer_id", author);
		notices().add(o);
		return o;
	}

	/** A PNG file as the picker returns it. */
	static String png() {
		try {
			File f = File.createTempFile("pick", ".png");
			// Writes a real 40x30 RGB PNG to a temp file, so the app receives a path to a
			// decodable image.
			javax.imageio.ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
			return f.getPath();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps the grid's add cell, checks the picker is asked for, and hands back one picture. */
	static void pickPicture(Activity a, AdapterView<?> grid) {
		// The add cell is the last adapter item. With only the add cell present, count 1 gives
		// position 0.
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, add, add);
		Intent pick = nextStarted(a);
		assertEquals("com.imgloader.ActImageChooseActivity", pick.getComponent().getClassName());
		ArrayList<String> chosen = new ArrayList<>();
		chosen.add(png());
		// Returns the chosen path list under selectedImgs with RESULT_OK, as the picker would.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectedImgs", chosen));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The view put on the right of the title bar. */
	static View right(Activity a) {
		// First child of the title bar's right container; tests tap it to submit a form or to open
		// the delivery statistics.
		return ((android.view.ViewGroup) a.findViewById(R.id.lib_base_header_bar_right)).getChildAt(0);
	}

	static String shown(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Publishes a notice with one picture through TWNotice; returns the backend's row. */
	static JSONObject publish(String title) {
		TWNotice w = start(TWNotice.class);
		type(w, R.id.title, title);
		type(w, R.id.content, title + "的内容");
		pickPicture(w, w.gridview);
		right(w).performClick();
		waitFor(w::isFinishing);
		assertEquals("通知发布成功", ShadowToast.getTextOfLatestToast());
		// The row is looked up by title, so the title must be unique in the table.
		return row(notices(), "N_title", title);
	}

	static ActNote list() {
		ActNote n = start(ActNote.class);
		// An empty adapter means the first page has not arrived yet.
		waitFor(() -> n.beanAdapter.getCount() > 0);
		return n;
	}

	/** Taps the notice with that title in the list and opens the detail it asks for. */
	static ActNoteDetail open(ActNote n, String title) {
		int i = 0;
		// There is no bound check, so the title must already be among the loaded items.
		while (!title.equals(n.beanAdapter.getTItem(i).N_title))
			i++;
		n.listView.performItemClick(null, i, i);
		// The detail is started from the intent the tap produced, and it counts as loaded once its
		// detail field is set.
		ActNoteDetail d = start(ActNoteDetail.class, nextStarted(n));
		waitFor(() -> d.detail != null);
		return d;
	}

	static String titles(ActNote n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n.beanAdapter.getCount(); i++)
			sb.append(n.beanAdapter.getTItem(i).N_title).append('\n');
		return sb.toString();
	}

	static ActNoteDetail open(String title) {
		return open(list(), title);
	}

	/** Long-presses a row as the user does; the context menu dialog, or null when it offers nothing. */
	static Dialog longPress(ListView lv, int position) {
		// Reset so that a dialog from an earlier step cannot be returned as this menu. getChildAt
		// counts only the rows on screen, so the adapter position is shifted by the first visible
		// position.
		ShadowDialog.reset();
		lv.getChildAt(position - lv.getFirstVisiblePosition()).showContextMenu();
		return ShadowDialog.getLatestDialog();
	}

	static void chooseMenu(Dialog menu, String item) {
		ListView items = ((AlertDialog) menu).getListView();
		// The menu's first item must carry the expected text before it is tapped.
		assertEquals(item, items.getAdapter().getItem(0).toString());
		items.performItemClick(items.getChildAt(0), 0, 0);
	}

	@Test
	public void browseAndReadNotices() {
		NoticePref pref = IocContainer.getIocContainer().get(NoticePref.class);
		// Drops notice 1 from the read ids so the list first shows it as unread.
		pref.idsRead.remove("1");
		ActMain main = Robolectric.buildActivity(ActMain.class, loginAs(TEACHER, TEACHER_PWD)).setup().get();
		// ActNote is built from the B_TAB content intent with ActMain as its parent, as the tab
		// host would start it.
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("B_TAB")).getContentAsIntent();
		ActivityController<ActNote> c = Robolectric.buildActivity(ActNote.class, tab);
		shadowOf(c.get()).setParent(main);
		ActNote n = c.setup().get();
		waitFor(() -> n.beanAdapter.getCount() > 0);
		int i = 0;
		while (!"1".equals(n.beanAdapter.getTItem(i).N_id))
			i++;
		View item = n.beanAdapter.getView(i, null, n.listView);
		// The row shows the title, the content, created_at and a comment count of 1.
		assertEquals("春季运动会通知\n本周五上午举行春季运动会，请家长为孩子准备运动服。\n"
				+ row(notices(), "N_id", "1").getString("created_at") + "\n1\n", texts(item));
		int readed = n.getResources().getColor(R.color.notice_readed);
		assertFalse(((TextView) item.findViewById(R.id.note_title)).getCurrentTextColor() == readed);
		// Tapping the comment count starts the detail with POSITION_KEY set to 1; a plain tap on
		// the row follows.
		item.findViewById(R.id.note_comment_num).performClick();
		assertEquals(1, nextStarted(n).getIntExtra(ActNoteDetail.POSITION_KEY, 0));
		n.listView.performItemClick(item, i, i);
		Intent open = nextStarted(n);
		// Binding the row again after the tap shows the read color, and the id has been added to
		// NoticePref.
		item = n.beanAdapter.getView(i, null, n.listView);
		assertEquals(readed, ((TextView) item.findViewById(R.id.note_title)).getCurrentTextColor());
		assertTrue(pref.idsRead.contains("1"));

		ActNoteDetail d = start(ActNoteDetail.class, open);
		waitFor(() -> d.detail != null);
		assertEquals("春季运动会通知", shown(d.note_detail_title));
		assertEquals(0xFFFFFFFF, ((ColorDrawable) ((View) d.findViewById(R.id.scrollview).getParent()).getBackground()).getColor());
		assertEquals("阳光幼儿园", shown(d.note_detail_school));
		assertEquals("全园", shown(d.note_detail_grade));
		assertEquals(row(notices(), "N_id", "1").getString("created_at"), shown(d.note_detail_date));
		assertEquals("本周五上午举行春季运动会，请家长为孩子准备运动服。", shown(d.note_web));
		assertTrue(texts(d.listView).contains("张大伟\n"));
		assertTrue(texts(d.listView).contains("收到，谢谢老师\n"));
		assertEquals(View.VISIBLE, d.single_pic.getVisibility());
		d.single_pic.performClick();
		Intent viewer = nextStarted(d);
		assertEquals(ActActivityImgViewer.class.getName(), viewer.getComponent().getClassName());
		// Picture URLs are the backend url followed by the stored file path.
		assertEquals(backend.url + "/files/notice1.png", viewer.getStringArrayExtra("image_urls")[0]);
	}

	@Test
	public void listLoadsOnceKindergartenIsKnown() {
		loginAs(TEACHER, TEACHER_PWD);
		String k = MainContext.getCurrentUser().kindergarten;
		// With no kindergarten on the user, the list only shows a toast. After the value is
		// restored, a pause and resume is enough to make it load.
		MainContext.getCurrentUser().kindergarten = null;
		ActivityController<ActNote> c = Robolectric.buildActivity(ActNote.class, new Intent()).setup();
		assertEquals("未能获取幼儿园信息", ShadowToast.getTextOfLatestToast());
		MainContext.getCurrentUser().kindergarten = k;
		c.pause().resume();
		waitFor(() -> c.get().beanAdapter.getCount() > 0);
	}

	@Test
	public void commentOnNoticeAndDeleteIt() {
		loginAs(TEACHER, TEACHER_PWD);
		ActNoteDetail d = open("大一班手工课材料");
		assertEquals("大班大一班", shown(d.note_detail_grade));
		String text = "评论" + System.nanoTime();
		d.note_detail_comment.setText(text);
		d.note_detail_comment_send.performClick();
		waitFor(() -> texts(d.listView).contains(text));
		assertEquals("发表评论成功", ShadowToast.getTextOfLatestToast());
		JSONArray held = row(notices(), "N_id", "2").getJSONArray("N_comment");
		JSONObject com = row(held, "NC_content", text);
		// The stored comment records NC_P_id "2" for the teacher's account.
		assertEquals("2", com.getString("NC_P_id"));

		// The new comment is the last row of the adapter.
		int at = d.beanAdapter.getCount() - 1;
		chooseMenu(longPress(d.listView, at), "删除此评论");
		waitFor(() -> !texts(d.listView).contains(text));
		assertEquals("评论已删除", ShadowToast.getTextOfLatestToast());
		assertNull(row(held, "NC_content", text));
	}

	@Test
	public void deliveryStatistics() {
		loginAs(PRINCIPAL, PRINCIPAL_PWD);
		MainContext.setCurrentKidIndex(0);
		ActNoteDetail d = open("春季运动会通知");
		// A principal on notice 1 gets the statistics entry, which lists a count pair per class. A
		// teacher gets a grid of children instead.
		TextView stat = right(d).findViewById(R.id.ok);
		assertTrue(stat.isShown());
		stat.performClick();
		ActNoteDetailSendStat s = start(ActNoteDetailSendStat.class, nextStarted(d));
		assertEquals("大一班\n3阅1\n中一班\n2阅1\n", texts(s.getRootView()));

		loginAs(TEACHER, TEACHER_PWD);
		d = open("春季运动会通知");
		right(d).findViewById(R.id.ok).performClick();
		s = start(ActNoteDetailSendStat.class, nextStarted(d));
		assertEquals("张小明\n李小红\n王小刚\n", texts(s.gridview));
		// The read marker is shown for the first child and hidden for the second. Tapping a child
		// who has read the notice opens who read it and when, using the time from the reads table.
		// Tapping one who has not opens ActBabyInfo with that child's sid.
		assertTrue(s.gridview.getChildAt(0).findViewById(R.id.read_or_not).isShown());
		assertFalse(s.gridview.getChildAt(1).findViewById(R.id.read_or_not).isShown());
		s.gridview.performItemClick(s.gridview.getChildAt(0), 0, 0);
		ActNoteDetailPReaded r = start(ActNoteDetailPReaded.class, nextStarted(s));
		String who = texts(r);
		assertTrue(who, who.contains("当前宝宝：张小明\n张大伟\n宝宝的爸爸\n"));
		assertTrue(who, who.contains(row(notices(), "N_id", "1").getJSONArray("reads").getJSONObject(0).getString("time")));
		s.gridview.performItemClick(s.gridview.getChildAt(1), 1, 1);
		Intent baby = nextStarted(s);
		assertEquals(ActBabyInfo.class.getName(), baby.getComponent().getClassName());
		assertEquals("2", baby.getStringExtra("sid"));
	}

	@Test
	public void publishNoticeWithPicture() {
		loginAs(TEACHER, TEACHER_PWD);
		String title = "通知" + System.nanoTime();
		JSONObject n = publish(title);
		assertEquals(title + "的内容", n.getString("N_content"));
		// Values the app fills in for a teacher's notice, besides the typed title and content.
		assertEquals("1", n.getString("N_C_id"));
		assertEquals("0", n.getString("N_to"));
		assertEquals("1", n.getString("N_from"));
		assertEquals("2", n.getString("N_inputer_id"));
		assertEquals(1, n.getJSONArray("N_pic").size());
		assertTrue(n.getJSONArray("N_pic").getJSONObject(0).getString("NP_url").startsWith(backend.url + "/files/"));
	}

	@Test
	public void editNoticeReloadsDetail() {
		loginAs(TEACHER, TEACHER_PWD);
		String title = "待改" + System.nanoTime();
		JSONObject n = publish(title);
		ActNoteDetail d = open(title);
		assertEquals(View.VISIBLE, d.single_pic.getVisibility());
		d.edit.performClick();
		TWNotice w = start(TWNotice.class, nextStarted(d));
		waitFor(() -> w.detail != null);
		assertEquals(title, shown(w.title));
		// Two cells: the one picture and the add cell. clear on cell 0 drops the picture, so the
		// saved row ends with an empty N_pic.
		assertEquals(2, w.gridview.getAdapter().getCount());
		w.gridview.getAdapter().getView(0, null, w.gridview).findViewById(R.id.clear).performClick();
		type(w, R.id.title, title + "改");
		right(w).performClick();
		waitFor(w::isFinishing);
		assertEquals("编辑成功!", ShadowToast.getTextOfLatestToast());
		// The detail that is still open reloads and shows the new title, with the picture gone.
		waitFor(() -> shown(d.note_detail_title).equals(title + "改"));
		assertEquals(View.GONE, d.single_pic.getVisibility());
		assertEquals(0, n.getJSONArray("N_pic").size());
		assertEquals(title + "改", n.getString("N_title"));
	}

	@Test
	public void deleteNoticeClosesDetailAndRefreshesList() {
		loginAs(TEACHER, TEACHER_PWD);
		String title = "待删" + System.nanoTime();
		publish(title);
		ActNote n = list();
		n.mPtrFrame.setDurationToCloseHeader(0); // the header's scroll animation never ends on a paused clock
		n.mPtrFrame.setDurationToClose(0);
		ActNoteDetail d = open(n, title);
		d.edit.performClick();
		TWNotice w = start(TWNotice.class, nextStarted(d));
		assertEquals(View.VISIBLE, w.delete.getVisibility());
		w.delete.performClick();
		// Deletion goes through a confirmation dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitFor(w::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The detail behind the editor finishes too, and the list refreshes without the title.
		assertTrue(d.isFinishing());
		assertNull(row(notices(), "N_title", title));
		waitFor(() -> n.beanAdapter.getCount() > 0 && !titles(n).contains(title));
	}

	@Test
	public void noticeListStopsLoadingAtLastPage() {
		loginAs(PRINCIPAL, PRINCIPAL_PWD);
		List<JSONObject> mine = new ArrayList<>();
		for (int i = 0; i < 12; i++)
			mine.add(insert("分页" + i + "-" + System.nanoTime(), "2", "0", "2", "1"));
		MainContext.setCurrentKidIndex(1);
		try {
			// all counts every N_K_id "2" row, including the 12 inserted ones. The first page
			// holds 10 rows, so all is larger than 10.
			int all = 0;
			for (Object o : notices())
				all += "2".equals(((JSONObject) o).getString("N_K_id")) ? 1 : 0;
			ActNote n = list();
			assertEquals(10, n.beanAdapter.getCount());
			// Selecting the last row of the first page makes the list load the rest, until the
			// count equals total.
			n.listView.setSelection(9);
			shadowOf(Looper.getMainLooper()).idle();
			// Copied into a final local so the lambda can use it.
			int total = all;
			waitFor(() -> n.beanAdapter.getCount() == total);
			// At the last row nothing more is loaded: the footer is gone and the count stays at
			// total.
			n.listView.setSelection(total - 1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, n.listView.getFooterViewsCount());
			assertEquals(total, n.beanAdapter.getCount());
		} finally {
			MainContext.setCurrentKidIndex(0);
			notices().removeAll(mine);
		}
	}

	@Test
	public void commentDeletionFollowsRole() {
		String words = "老师的话" + System.nanoTime();
		JSONArray held = row(notices(), "N_id", "2").getJSONArray("N_comment");
		// Adds a comment by account "2" straight to notice 2's comment array.
		held.add(JSON.parseObject("{\"NC_id\":\"" + words + "\",\"NC_N_id\":\"2\",\"NC_P_id\":\"2\",\"NC_P_name\":\"王老师\","
				+ "\"NC_P_avatar\":\"\",\"NC_content\":\"" + words + "\",\"NC_pub_time\":\"2000-01-01 00:00:00\"}"));
		try {
			loginAs(TEACHER, TEACHER_PWD);
			ActNoteDetail t = open("春季运动会通知");
			// A teacher long-pressing the first comment of notice 1 gets no menu at all.
			assertNull(longPress(t.listView, 0));

			loginAs(PRINCIPAL, PRINCIPAL_PWD);
			MainContext.setCurrentKidIndex(0);
			ActNoteDetail p = open("大一班手工课材料");
			int at = 0;
			while (!words.equals(p.beanAdapter.getItem(at).NC_content))
				at++;
			// A principal is offered deletion of the teacher's comment on notice 2.
			chooseMenu(longPress(p.listView, at), "删除此评论");
			waitFor(() -> !texts(p.listView).contains(words));
			assertEquals("评论已删除", ShadowToast.getTextOfLatestToast());
			assertNull(row(held, "NC_id", words));
		} finally {
			held.remove(row(held, "NC_id", words));
		}
	}

	@Test
	public void noticeEntriesFollowRoleAndAuthor() {
		loginAs(TEACHER, TEACHER_PWD);
		ActNoteDetail own = open("大一班手工课材料");
		// A teacher can edit notice 2 and sees the title bar entry there, but cannot edit notice
		// 1.
		assertEquals(View.VISIBLE, own.edit.getVisibility());
		assertTrue(right(own).isShown());
		assertEquals(View.GONE, open("春季运动会通知").edit.getVisibility());
		TWNotice w = start(TWNotice.class);
		// A teacher's new-notice form hides both radio buttons and the delete button.
		assertEquals(View.GONE, w.radio01.getVisibility());
		assertEquals(View.GONE, w.radio02.getVisibility());
		assertEquals(View.GONE, w.delete.getVisibility());

		loginAs(DOCTOR, DOCTOR_PWD);
		ActNoteDetail doc = open("春季运动会通知");
		assertEquals(View.GONE, doc.edit.getVisibility());
		// A doctor can neither edit nor see the title bar entry.
		assertFalse(right(doc).isShown());

		loginAs(PRINCIPAL, PRINCIPAL_PWD);
		MainContext.setCurrentKidIndex(0);
		// A principal can edit a teacher's notice, sees that class's grid in the statistics, and
		// gets delete and radio01 in the editor.
		ActNoteDetail other = open("大一班手工课材料");
		assertEquals(View.VISIBLE, other.edit.getVisibility());
		right(other).findViewById(R.id.ok).performClick();
		ActNoteDetailSendStat s = start(ActNoteDetailSendStat.class, nextStarted(other));
		assertEquals("张小明\n李小红\n王小刚\n", texts(s.gridview));
		assertTrue(s.gridview.getChildAt(1).findViewById(R.id.read_or_not).isShown());
		other.edit.performClick();
		TWNotice pw = start(TWNotice.class, nextStarted(other));
		assertEquals(View.VISIBLE, pw.delete.getVisibility());
		assertEquals(View.VISIBLE, pw.radio01.getVisibility());

		String title = "家长可见" + System.nanoTime();
		// For a row inserted with N_to "1", the title bar entry is not shown.
		JSONObject parentsOnly = insert(title, "1", "0", "1", "1");
		try {
			assertFalse(right(open(title)).isShown());
		} finally {
			notices().remove(parentsOnly);
		}
	}
}
