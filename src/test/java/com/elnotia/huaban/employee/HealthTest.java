/*
 * Exercises the morning-check and body-check forms, the health record and temperature history
 * screens, and ValueFixer's formatting and temperature banding. keep and restore snapshot the
 * "checks" and "bodies" tables around every test, since the tests add rows to them. choose walks
 * through the child picker and hands its result back to the form by hand. Saved rows are then
 * found in the backend by a unique value typed into the form.
 */
package com.elnotia.huaban.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dm.ui.widget.accordion.DAccordion;
import com.elnotia.backend.BackendState;
import com.elnotia.huaban.employee.bean.ClassAndStudent;
import com.elnotia.huaban.employee.bean.Student;
import com.elnotia.huaban.employee.bean.ValueFixer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Health: morning and body checks with ActChooseBaby, the health record and temperature views, ValueFixer. */
public class HealthTest extends Screens {
	/**
	 * JSON text of the two tables, taken before each test.
	 */
	private String checks, bodies;

	@Before
	public void keep() {
		checks = table("checks").toJSONString();
		bodies = table("bodies").toJSONString();
	}

	/**
	 * Clears and refills the same arrays instead of replacing them, so the backend keeps working
	 * on the array objects it already holds.
	 */
	@After
	public void restore() {
		table("checks").clear();
		table("checks").addAll(JSON.parseArray(checks));
		table("bodies").clear();
		table("bodies").addAll(JSON.parseArray(bodies));
	}

	static JSONArray table(String t) {
		return BackendState.table(backend, t);
	}

	/**
	 * Returns the first row whose field equals v, or null when none does.
	 */
	static JSONObject row(String t, String k, String v) {
		for (Object o : table(t))
			if (v.equals(((JSONObject) o).getString(k)))
				return (JSONObject) o;
		return null;
	}

	static String day(int offset) {
		return LocalDate.now().plusDays(offset).toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static int color(int id) {
		return RuntimeEnvironment.getApplication().getColor(id);
	}

	/**
	 * The picker is built from the intent the form started for a result. Class headers sit at even
	 * indexes of the accordion and are clicked to expand. The wait polls until the child's cell is
	 * visible, and the picked picture must finish the picker. Its result code and intent are then
	 * passed back with receiveResult, which Robolectric does not do between activities built
	 * separately.
	 */
	static void choose(Activity screen, int pick, String cls, String child) {
		screen.findViewById(pick).performClick();
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		ActChooseBaby c = Robolectric.buildActivity(ActChooseBaby.class, asked).setup().get();
		DAccordion acc = c.findViewById(R.id.maccordion);
		waitFor(() -> acc.getChildCount() > 0);
		for (int i = 0; i < acc.getChildCount(); i += 2)
			if (texts(acc.getChildAt(i)).contains(cls))
				acc.getChildAt(i).performClick();
		// A one-element array lets the lambda store the found cell for use after the wait.
		View[] cell = new View[1];
		waitFor(() -> (cell[0] = cell(acc, child)) != null);
		cell[0].findViewById(R.id.pic).performClick();
		assertTrue(c.isFinishing());
		shadowOf(screen).receiveResult(asked, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	/**
	 * Depth-first search that skips invisible subtrees, so cells inside collapsed classes are
	 * ignored. A view matches only when its direct parent is a GridView and its text is exactly
	 * the child's name plus "\n".
	 */
	private static View cell(ViewGroup v, String child) {
		for (int i = 0; i < v.getChildCount(); i++) {
			View x = v.getChildAt(i);
			if (x.getVisibility() != View.VISIBLE)
				continue;
			if (v instanceof GridView && texts(x).equals(child + "\n"))
				return x;
			if (x instanceof ViewGroup && (x = cell((ViewGroup) x, child)) != null)
				return x;
		}
		return null;
	}

	@Test
	public void recordMorningCheck() {
		loginAs(DOCTOR, DOCTOR_PWD);
		DHealthWMorning m = start(DHealthWMorning.class);
		choose(m, R.id.item_0, "大一班", "王小刚");
		assertEquals("大班大一班 王小刚", ((TextView) m.findViewById(R.id.name)).getText().toString());
		type(m, R.id.temp, "37.8");
		m.findViewById(R.id.radio01).performClick();
		assertEquals(View.VISIBLE, m.findViewById(R.id.body_area).getVisibility());
		String body = "咳嗽" + System.nanoTime();
		type(m, R.id.body, body);
		m.findViewById(R.id.ok).performClick();
		waitFor(m::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JSONObject c = row("checks", "MC_body", body);
		// The saved row must carry the chosen child's id, the typed temperature and today's date.
		assertEquals("3 37.8 " + day(0), c.getString("MC_S_id") + " " + c.getString("MC_temperature") + " " + c.getString("MC_date"));
	}

	@Test
	public void recordBodyCheck() {
		loginAs(DOCTOR, DOCTOR_PWD);
		DHealthWBody b = start(DHealthWBody.class);
		choose(b, R.id.item_baby, "中一班", "陈小强");
		assertEquals("中班中一班 陈小强", ((TextView) b.findViewById(R.id.txt_baby)).getText().toString());
		b.findViewById(R.id.item_time).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 2 is March. It shows as "2015.3.5" and is
		// stored as "2015-03-05".
		d.updateDate(2015, 2, 5);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView time = b.findViewById(R.id.txt_time);
		waitFor(() -> "2015.3.5".equals(time.getText().toString()));
		// Builds a height from 110.5 to 199.5 when nanoTime is non-negative. For example, a
		// remainder of 37 gives "147.5". This makes the new row findable by its height.
		String height = "1" + (System.nanoTime() % 90 + 10) + ".5";
		type(b, R.id.txt_height, height);
		type(b, R.id.txt_weight, "16.4");
		type(b, R.id.txt_left_eye, "5.1");
		type(b, R.id.txt_right_eye, "4.8");
		b.findViewById(R.id.ok).performClick();
		waitFor(b::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JSONObject h = row("bodies", "H_height", height);
		assertEquals("5 16.4 5.1 4.8", h.getString("H_S_id") + " " + h.getString("H_weight") + " " + h.getString("H_lefteye") + " " + h.getString("H_righteye"));
		assertEquals("2015-03-05", h.getString("H_date"));
	}

	@Test
	public void healthRecordAndTemperatures() {
		loginAs(DOCTOR, DOCTOR_PWD);
		Student s = new Student();
		s.S_id = "6";
		// The health screen reads the child from MainContext, so only the id needs setting.
		MainContext.setmStudent(s);
		table("bodies").add(new JSONObject().fluentPut("H_id", "t6").fluentPut("H_S_id", "6").fluentPut("H_date", day(-3))
				.fluentPut("H_height", "98.5").fluentPut("H_weight", "15.3").fluentPut("H_lefteye", "4.8").fluentPut("H_righteye", "4.9"));
		String[] temps = { "39.46", "37", "36.9", "38.2", "36.5", "37.1", "36.8", "36.6" };
		// One check per day from today back to seven days ago. Today's row is the highest and the
		// only one marked feverish.
		for (int i = 0; i < temps.length; i++)
			table("checks").add(new JSONObject().fluentPut("MC_id", "t6-" + i).fluentPut("MC_S_id", "6").fluentPut("MC_date", day(-i))
					.fluentPut("MC_temperature", temps[i]).fluentPut("MC_body", i == 0 ? "发热" : "正常"));
		ActHealth h = start(ActHealth.class);
		TextView temperature = h.findViewById(R.id.temperature);
		waitFor(() -> temperature.getText().length() > 0);
		// "39.46" must show as "39.4 °C": the value is cut to one decimal, not rounded.
		for (String t : new String[] { "刘小雨", "15.3kg", "98.5cm", "左\n4.8\n 右\n4.9", day(-3), day(0) + "\n39.4 °C\n发热" })
			assertTrue(t, texts(h).contains(t));
		assertEquals(color(R.color.temp_high), temperature.getCurrentTextColor());
		LinearLayout tips = h.findViewById(R.id.tip_weight_area);
		h.findViewById(R.id.tip_weight).performClick();
		assertEquals("本班平均\n15.3\n全园平均\n15.3\n", texts(tips));
		// A second tap on the same tip hides the averages again.
		h.findViewById(R.id.tip_weight).performClick();
		assertEquals(View.GONE, tips.getVisibility());

		h.findViewById(R.id.detail).performClick();
		DHealthTem t = start(DHealthTem.class, shadowOf(h).getNextStartedActivity());
		LinearLayout rows = t.findViewById(R.id.container);
		// The first load shows seven of the eight rows. Each "more" tap adds rows until the toast
		// reports none left, and the count stays at eight.
		waitFor(() -> rows.getChildCount() == 7);
		assertEquals("39.4 °C", ((TextView) t.findViewById(R.id.temperature)).getText().toString());
		// "37" is padded to "37.0 °C" and falls in the normal band.
		assertEquals(day(0) + "\n39.4 °C\n" + day(-1) + "\n37.0 °C\n", texts(rows.getChildAt(0)) + texts(rows.getChildAt(1)));
		assertEquals(color(R.color.temp_normal), ((TextView) rows.getChildAt(1).findViewById(R.id.value)).getCurrentTextColor());
		t.findViewById(R.id.more).performClick();
		waitFor(() -> rows.getChildCount() == 8);
		assertEquals(day(-7) + "\n36.6 °C\n", texts(rows.getChildAt(7)));
		t.findViewById(R.id.more).performClick();
		waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(8, rows.getChildCount());
	}

	@Test
	public void checkFormsValidateLocally() {
		loginAs(DOCTOR, DOCTOR_PWD);
		Student s = new Student();
		s.S_id = "3";
		s.S_name = "王小刚";
		// A prepared result stands for the picker's answer and is delivered straight to
		// onActivityResult.
		Intent picked = new Intent().putExtra("student", s).putExtra("classAndStudent", new ClassAndStudent());
		DHealthWMorning m = start(DHealthWMorning.class);
		String[] toasts = { "请选择宝宝", "体温不能为空", "身体检查不能为空" };
		// Each pass checks the next missing-field toast, then fills one more field. Pass 0 picks
		// the child but leaves the temperature empty. Later passes type "36.5", so the last toast
		// is about the empty body text, which radio01 requires.
		for (int i = 0; i < toasts.length; i++) {
			m.findViewById(R.id.ok).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			m.onActivityResult(1000, Activity.RESULT_OK, picked);
			type(m, R.id.temp, i == 0 ? "" : "36.5");
			m.findViewById(R.id.radio01).performClick();
		}
		// radio00 hides the body-text area that radio01 shows.
		m.findViewById(R.id.radio00).performClick();
		assertEquals(View.GONE, m.findViewById(R.id.body_area).getVisibility());

		DHealthWBody b = start(DHealthWBody.class);
		String[] msgs = { "请先选择宝宝", "测量时间不能为空", "身高不能为空", "体重不能为空", "左眼视力不能为空", "右眼视力不能为空" };
		int[] fields = { R.id.txt_baby, R.id.txt_time, R.id.txt_height, R.id.txt_weight, R.id.txt_left_eye, R.id.txt_right_eye };
		// Each field is filled with "5" right after its toast, so the toasts must come in field
		// order.
		for (int i = 0; i < msgs.length; i++) {
			b.findViewById(R.id.ok).performClick();
			assertEquals(msgs[i], ShadowToast.getTextOfLatestToast());
			type(b, fields[i], "5");
		}
		b.findViewById(R.id.ok).performClick();
		// With every field filled, no dialog is shown and neither form finishes.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(m.isFinishing() || b.isFinishing());
	}

	@Test
	public void valueFixerRules() {
		ValueFixer f = new ValueFixer();
		// Each case is input, kind, expected output. null becomes "". Temperatures are cut to one
		// decimal or padded to one. Text that is not a number, a date-only value formatted as a
		// time, and an unknown kind all come back unchanged.
		String[][] cases = { { null, ValueFixer.temperature, "" },
				{ "2015-03-05", ValueFixer.date, "03月05日" }, { "2015-03-05 08:07:00", ValueFixer.time, "08:07" }, { "2015-03-05", ValueFixer.time, "2015-03-05" },
				{ "2015-03-05 08:07:00", ValueFixer.year_date, "2015-03-05" }, { "2015-03-05", ValueFixer.date_time, "2015-03-05 00:00:00" },
				{ "1", ValueFixer.sex, "男" }, { "2", ValueFixer.sex, "女" }, { "37.68", ValueFixer.temperature, "37.6 °C" },
				{ "36", ValueFixer.temperature, "36.0 °C" }, { "abc", ValueFixer.temperature, "abc" }, { "5", ValueFixer.degree, "5°" },
				{ "19.2", ValueFixer.weight, "19.2kg" }, { "112.5", ValueFixer.height, "112.5cm" }, { "x", "other", "x" } };
		for (String[] c : cases)
			assertEquals(c[0] + " " + c[1], c[2], f.fix(c[0], c[1]));

		Context c = RuntimeEnvironment.getApplication();
		// Bands: below 37 is type 0, from 37 to below 39 is type 1, 39 and above is type 2, and
		// text that is not a number is type 0. The type indexes both the colour and the background
		// arrays.
		String[] t = { "36.99", "37", "38.9", "39", "41", "abc" };
		int[] type = { 0, 1, 1, 2, 2, 0 };
		int[] colors = { R.color.temp_low, R.color.temp_normal, R.color.temp_high };
		int[] bgs = { R.drawable.shape_bg_temperaturel_l, R.drawable.shape_bg_temperaturel_m, R.drawable.shape_bg_temperaturel_h };
		for (int i = 0; i < t.length; i++) {
			assertEquals(t[i], type[i], ValueFixer.getTempratureType(c, t[i]));
			assertEquals(t[i], color(colors[type[i]]), ValueFixer.getTempratureColor(c, t[i]));
			assertEquals(t[i], bgs[type[i]], ValueFixer.getTempratureBg(c, t[i]));
		}
		// Empty and null input must give a total of zero across the three calls.
		assertEquals(0, ValueFixer.getTempratureType(c, "") + ValueFixer.getTempratureColor(c, "") + ValueFixer.getTempratureBg(c, null));
	}
}
