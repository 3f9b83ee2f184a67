/*
 * Exercises the remark screens against the backend's "remarks" table, reading and changing that
 * JSONArray directly to add rows and to check what the screens posted. keep and restore snapshot
 * the table as JSON text around each test, so added, edited and commented rows do not carry into
 * the next test. The static helpers find list rows by their shown text while waiting for
 * background loads. They also open the edit screen from a row, drive the long-press popup menus
 * and read the clipboard.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnotia.backend.BackendState;
import com.elnotia.huaban.employee.bean.Student;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Remarks: TRemarks (read, comment, long-press menus, edit) and TWRemark (write, edit, delete). */
public class RemarkTest extends Screens {
	/**
	 * JSON text of the table, taken as text rather than a reference because tests change the row
	 * objects in place.
	 */
	private String saved;

	@Before
	public void keep() {
		saved = remarks().toJSONString();
	}

	@After
	public void restore() {
		// clear then addAll refills the same JSONArray the backend holds instead of putting a new
		// array in its place.
		remarks().clear();
		remarks().addAll(JSON.parseArray(saved));
	}

	/**
	 * Sets only id and name; screens receive this object as the "student" extra.
	 */
	static Student child(String id, String name) {
		Student s = new Student();
		s.S_id = id;
		s.S_name = name;
		return s;
	}

	static JSONArray remarks() {
		return BackendState.table(backend, "remarks");
	}

	/**
	 * Linear search on exact content, returning the first match, or null when none, which is how
	 * deletion is proved.
	 */
	static JSONObject remark(String content) {
		for (Object o : remarks())
			if (content.equals(((JSONObject) o).getString("R_content")))
				return (JSONObject) o;
		return null;
	}

	/**
	 * Waits until a laid-out child of the list shows the text and returns that child; rows not
	 * currently laid out are never searched, so a row out of view ends in the waitFor timeout. The
	 * one-element array carries the view out of the lambda, and the assignment inside the
	 * condition yields true because the child was just found.
	 */
	static View row(ListView list, String text) {
		View[] r = new View[1];
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++)
				if (texts(list.getChildAt(i)).contains(text))
					return (r[0] = list.getChildAt(i)) != null;
			return false;
		});
		return r[0];
	}

	/**
	 * Reads the first item of the primary clip as text; with no clip on the clipboard the call
	 * chain throws instead of returning null.
	 */
	static String clip() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	static TRemarks remarksOf(Student s) {
		return start(TRemarks.class, new Intent().putExtra("student", s));
	}

	@Test
	public void readRemarksFromHistory() {
		loginAs(TEACHER, TEACHER_PWD);
		TWRemark w = start(TWRemark.class, new Intent().putExtra("student", child("1", "张小明")));
		// The writer screen's history button must hand over to TRemarks; that intent is then
		// started to read the listed remarks.
		w.findViewById(R.id.history).performClick();
		Intent history = shadowOf(w).getNextStartedActivity();
		assertEquals(TRemarks.class.getName(), history.getComponent().getClassName());
		TRemarks t = start(TRemarks.class, history);
		assertTrue(texts(t).contains("张小明在幼儿园的成长点滴"));
		View r = row(t.findViewById(R.id.listview), "小明本周主动帮助同学，进步很大。");
		String shown = texts(r);
		// Author, class name and a parent's reply all render inside the same row.
		for (String s : new String[] { "王老师", "大一班", "张大伟：\n谢谢老师的鼓励" })
			assertTrue(s, shown.contains(s));
		// Edit control visibility depends on role: visible for the teacher and the principal, gone
		// for the doctor.
		assertEquals(View.VISIBLE, r.findViewById(R.id.edit).getVisibility());

		loginAs(DOCTOR, DOCTOR_PWD);
		View d = row(remarksOf(child("1", "张小明")).findViewById(R.id.listview), "小明本周主动帮助同学");
		assertEquals(View.GONE, d.findViewById(R.id.edit).getVisibility());
		loginAs(PRINCIPAL, PRINCIPAL_PWD);
		View p = row(remarksOf(child("1", "张小明")).findViewById(R.id.listview), "小明本周主动帮助同学");
		assertEquals(View.VISIBLE, p.findViewById(R.id.edit).getVisibility());
	}

	@Test
	public void writeRemark() {
		loginAs(TEACHER, TEACHER_PWD);
		TWRemark w = start(TWRemark.class, new Intent().putExtra("student", child("2", "李小红")));
		assertTrue(texts(w).contains("李小红"));
		w.findViewById(R.id.ok).performClick();
		assertEquals("评语不能为空", ShadowToast.getTextOfLatestToast());
		// nanoTime makes the content unique, so remark() finds exactly the row this test posted.
		String text = "评语" + System.nanoTime();
		((EditText) w.findViewById(R.id.remark)).setText(text);
		w.findViewById(R.id.ok).performClick();
		waitFor(w::isFinishing);
		assertEquals("评语发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject r = remark(text);
		// One joined string checks student id, operator id, teacher name and class name in a
		// single assertion, e.g. "2 2 ..." means both ids are 2.
		assertEquals("2 2 王老师 大一班", r.getString("R_S_id") + " " + r.getString("R_operator_id") + " " + r.getString("teacher") + " " + r.getString("R_C_name"));
	}

	@Test
	public void editAndDeleteRemark() {
		loginAs(TEACHER, TEACHER_PWD);
		String text = "旧评语" + System.nanoTime(), edited = "新" + text;
		// A row added straight to the table, with a far-future time and an empty comment array;
		// its R_id is derived from the unique content.
		JSONObject r = new JSONObject().fluentPut("R_id", "t-" + text).fluentPut("R_K_id", "1").fluentPut("R_C_name", "大一班")
				.fluentPut("R_S_id", "2").fluentPut("R_content", text).fluentPut("R_operator_id", "2").fluentPut("teacher", "王老师")
				.fluentPut("remark_time", "2099-01-01 08:00:00").fluentPut("comment", new JSONArray());
		remarks().add(r);
		TRemarks t = remarksOf(child("2", "李小红"));
		ListView list = t.findViewById(R.id.listview);
		TWRemark w = edit(t, row(list, text));
		assertEquals(text, ((EditText) w.findViewById(R.id.remark)).getText().toString());
		assertEquals(View.GONE, w.findViewById(R.id.history).getVisibility());
		((EditText) w.findViewById(R.id.remark)).setText(edited);
		w.findViewById(R.id.ok).performClick();
		waitFor(w::isFinishing);
		assertEquals("评语修改成功", ShadowToast.getTextOfLatestToast());
		// r is the very object placed in the table, so the backend's in-place update is visible
		// through it.
		assertEquals(edited, r.getString("R_content"));
		// Waits until the list re-renders with the edited content.
		row(list, edited);

		w = edit(t, row(list, edited));
		w.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(w::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(remark(edited));
		waitFor(() -> !texts(list).contains(edited));
	}

	/**
	 * Taps the row's edit control, requires the next started intent to target TWRemark, starts it
	 * and checks that its delete button is visible.
	 */
	static TWRemark edit(TRemarks t, View row) {
		row.findViewById(R.id.edit).performClick();
		Intent i = shadowOf(t).getNextStartedActivity();
		assertEquals(TWRemark.class.getName(), i.getComponent().getClassName());
		TWRemark w = start(TWRemark.class, i);
		assertEquals(View.VISIBLE, w.findViewById(R.id.delete).getVisibility());
		return w;
	}

	@Test
	public void commentCopyAndDelete() {
		loginAs(TEACHER, TEACHER_PWD);
		TRemarks t = remarksOf(child("1", "张小明"));
		ListView list = t.findViewById(R.id.listview);
		String seed = "小明本周主动帮助同学，进步很大。";
		View r = row(list, seed);
		int pos = list.getPositionForView(r);
		String text = "评论" + System.nanoTime();
		// An item click shows t.pop, the comment bar; sending with empty text only produces a
		// toast.
		list.performItemClick(r, pos, 0);
		assertTrue(t.pop.isShowing());
		View bar = t.pop.getContentView();
		bar.findViewById(R.id.send).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) bar.findViewById(R.id.edittext)).setText(text);
		bar.findViewById(R.id.send).performClick();
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful send the bar's visibility is GONE and the comment is in the backend
		// row.
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(remark(seed).getJSONArray("comment").toString().contains(text));
		String shown = texts(row(list, seed));
		assertTrue(shown, shown.contains("张大伟：\n谢谢老师的鼓励") && shown.contains("王老师：\n" + text));

		ListView comments = row(list, seed).findViewById(R.id.comment_list);
		// The first comment's menu hides delete, while the last one, just posted by this teacher,
		// shows it.
		PopupMenu menu = longPress(comments, 0);
		assertFalse(menu.getMenu().findItem(R.id.delete).isVisible());
		menu = longPress(comments, comments.getCount() - 1);
		assertTrue(menu.getMenu().findItem(R.id.delete).isVisible());
		click(menu, R.id.copy);
		assertEquals(text, clip());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		// Deleting goes through a new long-press menu and a confirm dialog; the toast is polled
		// because the reply arrives in the background.
		click(longPress(comments, comments.getCount() - 1), R.id.delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "评论已删除".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(remark(seed).getJSONArray("comment").toString().contains(text));
		assertFalse(texts(row(list, seed)).contains(text));

		// Long-pressing the remark row itself leads to a context menu shown as a dialog, whose
		// first entry copies the remark content.
		list.getOnItemLongClickListener().onItemLongClick(list, r, pos, 0);
		t.openContextMenu(list);
		AlertDialog cm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("复制", cm.getListView().getAdapter().getItem(0).toString());
		shadowOf(cm).clickOnItem(0);
		assertEquals(seed, clip());
		// Ends with a pull-to-refresh the backend refuses, returning once the header has closed.
		refreshRefused(t.mPtrFrame);
	}

	@Test
	public void firstCommentOnRemarkWithoutCommentList() {
		loginAs(TEACHER, TEACHER_PWD);
		String text = "无评论的评语" + System.nanoTime();
		JSONObject r = new JSONObject().fluentPut("R_id", "t-" + text).fluentPut("R_K_id", "1").fluentPut("R_C_name", "大一班")
				.fluentPut("R_S_id", "2").fluentPut("R_content", text).fluentPut("R_operator_id", "2").fluentPut("teacher", "王老师")
				.fluentPut("remark_time", "2099-01-01 08:00:00");
		remarks().add(r); // listed with no comment list
		TRemarks t = remarksOf(child("2", "李小红"));
		ListView list = t.findViewById(R.id.listview);
		View row = row(list, text);
		// The array is added only after the row has rendered, so the screen's loaded remark has no
		// comment list while the table row has an empty one.
		r.put("comment", new JSONArray());
		list.performItemClick(row, list.getPositionForView(row), 0);
		View bar = t.pop.getContentView();
		((EditText) bar.findViewById(R.id.edittext)).setText("第一条评论");
		bar.findViewById(R.id.send).performClick();
		// The first comment must still appear in the row although the loaded remark had no list.
		waitFor(() -> texts(row(list, text)).contains("王老师：\n第一条评论"));
	}

	/**
	 * Calls the comment list's long-click listener directly with the child at i and returns the
	 * latest PopupMenu; i must be a laid-out child index.
	 */
	static PopupMenu longPress(ListView comments, int i) {
		comments.getOnItemLongClickListener().onItemLongClick(comments, comments.getChildAt(i), i, 0);
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	/**
	 * Runs the menu's click listener with the item directly, without the menu ever being shown.
	 */
	static void click(PopupMenu menu, int id) {
		MenuItem item = menu.getMenu().findItem(id);
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
	}
}
