package com.elnotia.huaban.employee;

import static com.elnotia.huaban.employee.NoticeTest.chooseMenu;
import static com.elnotia.huaban.employee.NoticeTest.longPress;
import static com.elnotia.huaban.employee.NoticeTest.pickPicture;
import static com.elnotia.huaban.employee.NoticeTest.right;
import static com.elnotia.huaban.employee.NoticeTest.row;
import static com.elnotia.huaban.employee.NoticeTest.shown;
import static com.elnotia.huaban.employee.NoticeTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dm.utils.DateUtils;
import com.elnotia.backend.BackendState;
import com.elnotia.huaban.employee.adapter.ActiAdapter;
import com.elnotia.huaban.employee.calendar.CalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/** Class activities: feed, class choice, day filter, likes, comments, publish, edit, delete, saving a picture, role rules. */
public class ActivityTest extends Screens {

	/**
	 * The tests add rows to and remove rows from this array and expect the app's next load to
	 * reflect those changes.
	 */
	static JSONArray activities() {
		return BackendState.table(backend, "activities");
	}

	/**
	 * Returns as soon as the first load puts any item in the list, so a test that needs a
	 * particular title still waits for it itself.
	 */
	static ActActivity feed() {
		ActActivity a = start(ActActivity.class);
		waitFor(() -> a.list.size() > 0);
		return a;
	}

	/**
	 * Linear search for the first item with that title; -1 when absent, which holder() cannot
	 * handle.
	 */
	static int indexOf(ActActivity a, String title) {
		for (int i = 0; i < a.list.size(); i++)
			if (title.equals(a.list.get(i).A_title))
				return i;
		return -1;
	}

	/** Scrolls the feed to the activity with that title; its row's views. */
	static ActiAdapter.ViewHolder holder(ActActivity a, String title) {
		int i = indexOf(a, title);
		// ListView only has child views for visible rows, so the row is scrolled into view first.
		a.listView.setSelection(i);
		// Runs the pending layout so the newly selected rows exist as children.
		shadowOf(Looper.getMainLooper()).idle();
		// Child indexes count from the first visible row, not from the top of the adapter; the
		// cast expects the adapter to keep its ViewHolder as the row's tag.
		return (ActiAdapter.ViewHolder) a.listView.getChildAt(i - a.listView.getFirstVisiblePosition()).getTag();
	}

	/** Publishes an activity of type 游戏 with one picture through TWActivity; returns the backend's row. */
	static JSONObject publish(String title) {
		TWActivity.setOnRefreshListener(null); // a feed of an earlier test may still be registered
		TWActivity w = start(TWActivity.class);
		type(w, R.id.title, title);
		type(w, R.id.content, title + "的内容");
		// The type field asks for a result from CommonActivityType; the test starts that screen
		// itself with the same intent, taps its first item and hands the result back, which the
		// app shows as 游戏.
		w.item_type.performClick();
		Intent choose = nextStarted(w);
		CommonActivityType t = start(CommonActivityType.class, choose);
		t.item1.performClick();
		shadowOf(w).receiveResult(choose, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		assertEquals("游戏", shown(w.type));
		pickPicture(w, w.gridview);
		// The right header button submits; the toast is checked only after the form finishes.
		right(w).performClick();
		waitFor(w::isFinishing);
		assertEquals("活动发布成功!", ShadowToast.getTextOfLatestToast());
		// Looked up by title because the backend assigns the id; null if the publish never reached
		// the table.
		return row(activities(), "A_title", title);
	}

	/** An activity row put straight into the backend (A_C_id "0" shows in every class feed). */
	static JSONObject insert(String title, String cid, String author, String date) {
		// Shared defaults: no pictures, likes or comments, shown, in kindergarten 1. A_id reuses
		// the title so the row stays unique.
		JSONObject o = JSON.parseObject("{\"A_K_id\":\"1\",\"A_AT_id\":\"99\",\"A_class_name\":\"\",\"A_content\":\"\","
				+ "\"A_is_show\":\"1\",\"pic\":[],\"likes\":[],\"comment_list\":[]}");
		o.put("A_id", title);
		o.put("A_title", title);
		o.put("A_C_id", cid);
		o.put("A_inputer_id", author);
		o.put("A_date", date);
		o.put("created_at", date);
		o.put("updated_at", date);
		activities().add(o);
		return o;
	}

	/** Logs the principal in and lets the home tab load the classes, as the app does before 班级活动. */
	static void principalHome() {
		// The tab's MIndex is built as a child of ActMain, as a TabActivity runs it, and the test
		// waits until 中一班 is shown, meaning the class list has loaded into MainContext before a
		// feed is opened.
		Intent mi = loginAs(PRINCIPAL, PRINCIPAL_PWD);
		MainContext.setCurrentKidIndex(0); // as in a fresh session
		MainContext.setCurrentMClass(null);
		ActMain main = Robolectric.buildActivity(ActMain.class, mi).setup().get();
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("A_TAB")).getContentAsIntent();
		ActivityController<MIndex> c = Robolectric.buildActivity(MIndex.class, tab);
		shadowOf(c.get()).setParent(main);
		MIndex home = c.setup().get();
		waitFor(() -> texts(home).contains("中一班"));
	}

	/**
	 * Reads CalendarView's private dates list by reflection; it stays null until the days with
	 * records are loaded, and entries are yyyy-MM-dd strings as compared in filterFeedByDay.
	 */
	@SuppressWarnings("unchecked")
	static List<String> dots(CalendarView cv) {
		try {
			java.lang.reflect.Field f = CalendarView.class.getDeclaredField("dates");
			f.setAccessible(true);
			return (List<String>) f.get(cv);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps day d of the month the calendar shows, on its visible card. */
	static void tapDay(CalendarView cv, int d) {
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pager = cv.findViewById(R.id.viewpager);
		View card = null;
		// The visible page of the pager is the child whose left edge equals the pager's scroll
		// offset.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				card = pager.getChildAt(i);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Sunday-first grid: the 1st sits at column DAY_OF_WEEK - 1. If the 1st is a Wednesday
		// (4), day 10 is cell 3 + 9 = 12, column 5 of week row 1.
		int cell = c.get(Calendar.DAY_OF_WEEK) - 1 + d - 1;
		float w = card.getWidth() / 7f, h = card.getHeight() / 7f;
		// The card is split into 7 by 7 equal cells with the first row above the weeks, hence cell
		// / 7 + 1; one ACTION_UP at the cell centre is the tap. The month is always the current
		// one.
		card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w * (cell % 7) + w / 2, h * (cell / 7 + 1) + h / 2, 0));
	}

	@Test
	public void browseActivities() {
		loginAs(TEACHER, TEACHER_PWD);
		ActActivity a = feed();
		ActiAdapter.ViewHolder h = holder(a, "认识春天");
		// Seed row 认识春天 has A_id "1"; its time line shows updated_at.
		JSONObject seed = row(activities(), "A_id", "1");
		assertEquals(seed.getString("updated_at"), shown(h.time));
		assertEquals("小朋友们在户外观察花草，画出了自己眼中的春天。", shown(h.content));
		assertEquals("张大伟", shown(h.like_names));
		assertEquals("张大伟：\n画得真好！\n", texts(h.commentListView));
		assertEquals(2, h.bingGridView.getAdapter().getCount());
		// Tapping the second picture opens the viewer at index 1 with every picture's URL.
		h.bingGridView.performItemClick(null, 1, 1);
		Intent viewer = nextStarted(a);
		assertEquals(ActActivityImgViewer.class.getName(), viewer.getComponent().getClassName());
		assertEquals(backend.url + "/files/act2.png", viewer.getStringArrayExtra("image_urls")[1]);
		assertEquals(1, viewer.getIntExtra("image_index", 0));
		assertEquals("认识春天", viewer.getStringExtra("title"));
		refreshRefused(a.ptr);
	}

	@Test
	public void likeAndUnlike() {
		loginAs(TEACHER, TEACHER_PWD);
		ActActivity a = feed();
		ActiAdapter.ViewHolder h = holder(a, "认识春天");
		JSONArray likes = row(activities(), "A_id", "1").getJSONArray("likes");
		// The seed's likes array is shared by all tests, so the finally removes the teacher's like
		// even if an assertion fails midway.
		try {
			h.like.performClick();
			waitFor(() -> shown(h.like_names).equals("张大伟,王老师"));
			assertEquals(R.drawable.zan_p, shadowOf(h.like.getDrawable()).getCreatedFromResId());
			h.like.performClick();
			waitFor(() -> shown(h.like_names).equals("张大伟"));
			assertEquals(R.drawable.zan, shadowOf(h.like.getDrawable()).getCreatedFromResId());
			assertEquals("[\"张大伟\"]", likes.toJSONString());
		} finally {
			likes.remove("王老师");
		}
	}

	@Test
	public void commentOnActivityAndDeleteOwnComment() {
		loginAs(TEACHER, TEACHER_PWD);
		ActActivity a = feed();
		ActiAdapter.ViewHolder h = holder(a, "认识春天");
		h.com.performClick();
		// A unique text lets the waits and lookups find exactly this comment.
		String text = "活动评论" + System.nanoTime();
		a.etCom.setText(text);
		a.send.performClick();
		waitFor(() -> texts(h.commentListView).contains(text));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(h.commentListView).contains("王老师：\n" + text));
		JSONArray held = row(activities(), "A_id", "1").getJSONArray("comment_list");
		// "2" is the teacher's id, the same value publish stores as A_inputer_id.
		assertEquals("2", row(held, "AC_content", text).getString("AC_P_id"));

		// The first comment belongs to 张大伟, so long-pressing it offers no menu; the teacher's own
		// comment is the last row.
		assertNull(longPress(h.commentListView, 0));
		chooseMenu(longPress(h.commentListView, h.commentListView.getCount() - 1), "删除此评论");
		waitFor(() -> !texts(h.commentListView).contains(text));
		assertEquals("评论已删除", ShadowToast.getTextOfLatestToast());
		assertNull(row(held, "AC_content", text));

		// the first comment on a post listed without a comment list
		String title = "无评论的活动" + System.nanoTime();
		JSONObject bare = insert(title, "1", "2", DateUtils.getNowTime());
		try {
			ActActivity b = feed();
			// Clears the loaded item's comment list and rebuilds its row, so the first comment is
			// added to an item with no list at all.
			b.list.get(indexOf(b, title)).comment.comment_list = null;
			b.mAdapter.notifyDataSetChanged();
			ActiAdapter.ViewHolder bh = holder(b, title);
			bh.com.performClick();
			b.etCom.setText("第一条评论");
			b.send.performClick();
			waitFor(() -> texts(bh.commentListView).contains("王老师：\n第一条评论"));
		} finally {
			activities().remove(bare);
		}
	}

	@Test
	public void publishActivityWithTypeAndPicture() {
		loginAs(TEACHER, TEACHER_PWD);
		String title = "活动" + System.nanoTime();
		JSONObject n = publish(title);
		assertEquals(title + "的内容", n.getString("A_content"));
		// Type 游戏 is stored as "2"; class 1, 大一班, is the teacher's class.
		assertEquals("2", n.getString("A_AT_id"));
		assertEquals("1", n.getString("A_C_id"));
		assertEquals("大一班", n.getString("A_class_name"));
		assertEquals("2", n.getString("A_inputer_id"));
		assertEquals(1, n.getJSONArray("pic").size());
	}

	@Test
	public void editActivityReloadsFeed() {
		loginAs(TEACHER, TEACHER_PWD);
		String title = "待改活动" + System.nanoTime();
		JSONObject n = publish(title);
		// Kept to prove that an edit without a new date leaves A_date unchanged.
		String date = n.getString("A_date");
		ActActivity a = feed();
		holder(a, title).edit.performClick();
		TWActivity w = start(TWActivity.class, nextStarted(a));
		assertEquals(title, shown(w.title));
		assertEquals(date, shown(w.date));
		// Clears the only picture through its grid cell, so the saved row ends up with no
		// pictures.
		w.gridview.getAdapter().getView(0, null, w.gridview).findViewById(R.id.clear).performClick();
		type(w, R.id.title, title + "改");
		right(w).performClick();
		waitFor(w::isFinishing);
		assertEquals("编辑成功!", ShadowToast.getTextOfLatestToast());
		// The feed opened before the edit reloads by itself and shows the new title.
		waitFor(() -> indexOf(a, title + "改") >= 0);
		assertEquals(0, n.getJSONArray("pic").size());
		assertEquals(date, n.getString("A_date"));

		// a date picked while editing is saved
		TWActivity again = start(TWActivity.class, new Intent().putExtra("acti", a.list.get(indexOf(a, title + "改"))));
		again.item_date.performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 is May, shown as 2024.5.6 and stored with a
		// 2024-05-06 prefix.
		d.updateDate(2024, 4, 6);
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2024.5.6".equals(shown(again.date)));
		right(again).performClick();
		waitFor(again::isFinishing);
		assertEquals("2024-05-06", n.getString("A_date").substring(0, 10));
	}

	@Test
	public void deleteActivityReloadsFeed() {
		loginAs(TEACHER, TEACHER_PWD);
		String title = "待删活动" + System.nanoTime();
		publish(title);
		ActActivity a = feed();
		holder(a, title).edit.performClick();
		TWActivity w = start(TWActivity.class, nextStarted(a));
		// The delete button appears only when the form is opened on an existing activity.
		assertEquals(View.VISIBLE, w.delete.getVisibility());
		w.delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitFor(w::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(row(activities(), "A_title", title));
		// Requiring a non-empty list keeps the wait from passing on the list emptied mid-reload.
		waitFor(() -> a.list.size() > 0 && indexOf(a, title) < 0);
	}

	@Test
	public void principalChoosesClass() {
		loginAs(PRINCIPAL, PRINCIPAL_PWD);
		MainContext.setmGrades(new java.util.ArrayList<>()); // a kindergarten without classes shows its whole feed
		MainContext.setCurrentMClass(null);
		assertTrue(indexOf(feed(), "认识春天") >= 0);

		principalHome();
		String title = "中一班活动" + System.nanoTime();
		// Class 2, 中一班, written by author 1, the principal.
		JSONObject mine = insert(title, "2", "1", DateUtils.getNowTime());
		try {
			ActActivity a = feed();
			assertEquals(View.VISIBLE, a.to_choose_cls.getVisibility());
			// Picks 中一班 (position 1) first, where only the new row is expected, then 大一班 (position
			// 0), where only the seed row is.
			for (int pick = 1; pick >= 0; pick--) {
				a.to_choose_cls.performClick();
				ListView classes = (ListView) a.chooseK.getContentView();
				classes.performItemClick(null, pick, pick);
				assertEquals(a.listView.getAdapter().getCount(), a.listView.getCount()); // the list is told of the clearing
				assertFalse(a.chooseK.isShowing());
				boolean second = pick == 1;
				waitFor(() -> a.list.size() > 0 && (indexOf(a, title) >= 0) == second);
				assertEquals(second ? "中一班" : "大一班", shown(a.title_name));
				assertEquals(!second, indexOf(a, "认识春天") >= 0);
			}
		} finally {
			activities().remove(mine);
		}
	}

	@Test
	public void filterFeedByDay() {
		loginAs(TEACHER, TEACHER_PWD);
		Calendar c = Calendar.getInstance();
		// The dotted day is the 1st, or the 2nd when today is the 1st, so it never equals today.
		int today = c.get(Calendar.DAY_OF_MONTH), dotted = today == 1 ? 2 : 1;
		// Builds yyyy-MM-dd with the day zero-padded, e.g. day 2 gives "-02" at the end.
		String day = String.format("%1$tY-%1$tm-%2$02d", c, dotted);
		String title = "那天的活动" + System.nanoTime();
		JSONObject mine = insert(title, "1", "2", day + " 09:00:00");
		try {
			ActActivity a = feed();
			a.findViewById(R.id.lib_base_header_bar_right).performClick();
			CalendarView cv = a.cp.findViewById(R.id.cal_view);
			waitFor(() -> dots(cv) != null);
			assertTrue(dots(cv).contains(day));
			int none = 1;
			// Smallest day that is neither today nor marked with a record.
			while (none == today || dots(cv).contains(String.format("%1$tY-%1$tm-%2$02d", c, none)))
				none++;
			tapDay(cv, none);
			// Calendar.MONTH counts from zero, hence + 1 in the expected toast.
			assertEquals((c.get(Calendar.MONTH) + 1) + "月" + none + "日没有记录", ShadowToast.getTextOfLatestToast());
			assertTrue(a.cp.isShowing());
			// A day with a record filters the feed to that day's single row and closes the popup.
			tapDay(cv, dotted);
			waitFor(() -> a.list.size() == 1);
			assertEquals(title, a.list.get(0).A_title);
			assertFalse(a.cp.isShowing());

			a.findViewById(R.id.lib_base_header_bar_right).performClick();
			// Tapping today brings back the seed row along with the inserted one.
			tapDay(a.cp.findViewById(R.id.cal_view), today);
			waitFor(() -> indexOf(a, "认识春天") >= 0 && indexOf(a, title) >= 0);
		} finally {
			activities().remove(mine);
		}
	}

	@Test
	public void savePictureToGallery() {
		ActActivityImgViewer v = start(ActActivityImgViewer.class, new Intent()
				.putExtra("image_urls", new String[] { backend.url + "/files/act1.png" }).putExtra("image_index", 0));
		v.img_save.performClick();
		String path = Config.getDownloadPath();
		waitFor(() -> ("图片已被下载到" + path).equals(ShadowToast.getTextOfLatestToast()));
		// The file keeps the last part of the picture's URL as its name and is deleted so reruns
		// start empty.
		File saved = new File(path, "act1.png");
		assertTrue(saved.length() > 0);
		saved.delete();
	}

	@Test
	public void activityEntriesFollowRoleAndAuthor() {
		String title = "园长的活动" + System.nanoTime(), words = "家长的话" + System.nanoTime();
		// Class "0" puts the principal's post in the teacher's feed too.
		JSONObject mine = insert(title, "0", "1", DateUtils.getNowTime());
		mine.getJSONArray("comment_list").add(JSON.parseObject("{\"AC_id\":\"" + words + "\",\"AC_A_id\":\"" + title
				+ "\",\"AC_P_id\":\"101\",\"AC_P_name\":\"张大伟\",\"AC_content\":\"" + words + "\"}"));
		try {
			loginAs(TEACHER, TEACHER_PWD);
			ActActivity a = feed();
			// A teacher sees no class chooser, can edit the seed post of their class but not the
			// principal's, and gets no menu on a parent's comment.
			assertEquals(View.GONE, a.to_choose_cls.getVisibility());
			assertEquals(View.VISIBLE, holder(a, "认识春天").edit.getVisibility());
			ActiAdapter.ViewHolder h = holder(a, title);
			assertEquals(View.GONE, h.edit.getVisibility());
			assertNull(longPress(h.commentListView, 0));

			principalHome();
			ActActivity p = feed();
			// The principal can edit the seed post and delete a parent's comment; with its only
			// comment gone, the comment list is hidden.
			assertEquals(View.VISIBLE, holder(p, "认识春天").edit.getVisibility());
			ActiAdapter.ViewHolder ph = holder(p, title);
			chooseMenu(longPress(ph.commentListView, 0), "删除此评论");
			waitFor(() -> "评论已删除".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ph.commentListView.isShown());
			assertTrue(mine.getJSONArray("comment_list").isEmpty());
		} finally {
			activities().remove(mine);
		}
	}
}
