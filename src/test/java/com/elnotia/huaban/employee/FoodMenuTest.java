/*
 * Checks the daily food menu viewer and the doctor's menu editor against the backend "menus"
 * table. menu rebuilds, from that table, the exact text the list should show for a day, so each
 * assert compares screen text with backend rows. The editor tests save real rows and remove every
 * row for the touched date in finally. This keeps the table as other tests expect it.
 */
package com.elnotia.huaban.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnotia.backend.BackendState;
import com.elnotia.huaban.employee.calendar.CalendarView;
import com.elnotia.huaban.employee.calendar.CustomDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.TreeSet;

/** Food menu: ActFoodMenu (viewer) and DHealthWFoodMenu (doctor's editor). */
public class FoodMenuTest extends Screens {
	/**
	 * Indexed by the CB_meal_no value, 0 to 4. menu emits meals in this order.
	 */
	static final String[] MEALS = { "早餐", "早点", "午餐", "午点", "晚餐" };

	static String day(int offset) {
		return LocalDate.now().plusDays(offset).toString();
	}

	/**
	 * Works on the most recently shown dialog, so the date picker must already be open. LocalDate
	 * months are 1-based and are passed to CustomDate unchanged.
	 */
	static void pickDay(LocalDate d) {
		((CalendarView) ShadowDialog.getLatestDialog().findViewById(R.id.cal_view)).clickDate(new CustomDate(d.getYear(), d.getMonthValue(), d.getDayOfMonth()));
	}

	static JSONArray menus() {
		return BackendState.table(backend, "menus");
	}

	/**
	 * The outer loop over meal numbers orders the output by meal no matter how the table is
	 * ordered. Only rows with CB_K_id "1" and the given date count. For one lunch row named X the
	 * result is "午餐\nX\n". A day without rows gives "". Two rows for the same meal both appear.
	 */
	static String menu(String day) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 5; i++)
			for (Object o : menus()) {
				JSONObject m = (JSONObject) o;
				if ("1".equals(m.getString("CB_K_id")) && day.equals(m.getString("CB_date")) && ("" + i).equals(m.getString("CB_meal_no")))
					sb.append(MEALS[i]).append('\n').append(m.getString("CB_name")).append('\n');
			}
		return sb.toString();
	}

	@Test
	public void viewDailyMenuAndNeighbours() {
		loginAs(TEACHER, TEACHER_PWD);
		ActFoodMenu a = start(ActFoodMenu.class);
		ListView list = a.findViewById(R.id.listview);
		TextView date = a.findViewById(R.id.txt);
		// Every date that has a menu is collected in a TreeSet. ISO date strings sort by date, so
		// lower(today) is the latest earlier day with a menu. prev must exist for the navigation
		// checks below.
		TreeSet<String> days = new TreeSet<>();
		for (Object o : menus())
			if ("1".equals(((JSONObject) o).getString("CB_K_id")))
				days.add(((JSONObject) o).getString("CB_date"));
		String today = day(0), prev = days.lower(today);
		assertTrue(menu(today).contains("早餐"));
		waitFor(() -> texts(list).equals(menu(today)));

		// The previous button is expected to land on prev, the closest earlier day that has a
		// menu, not simply on yesterday.
		a.findViewById(R.id.pre).performClick();
		waitFor(() -> prev.equals(date.getText().toString()) && texts(list).equals(menu(prev)));
		a.findViewById(R.id.next).performClick();
		waitFor(() -> today.equals(date.getText().toString()) && texts(list).equals(menu(today)));
		a.findViewById(R.id.pre).performClick();
		waitFor(() -> texts(list).equals(menu(prev)));
		a.findViewById(R.id.today).performClick();
		assertEquals(today, date.getText().toString());
		waitFor(() -> texts(list).equals(menu(today)));

		date.performClick();
		// Picking a date with no rows still updates the shown date, raises the no-data toast and
		// empties the list.
		pickDay(LocalDate.of(2001, 2, 3));
		waitFor(() -> "无食谱数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2001-02-03", date.getText().toString());
		assertEquals(0, list.getAdapter().getCount());

		loginAs(PRINCIPAL, PRINCIPAL_PWD);
		// With no class chosen the principal can still open the calendar from the header. Its
		// marked days must include today.
		MainContext.setCurrentMClass(null); // no class chosen yet
		ActFoodMenu m = start(ActFoodMenu.class);
		m.findViewById(R.id.lib_base_header_bar_right).performClick();
		CalendarView cv = m.cp.findViewById(R.id.cal_view);
		waitFor(() -> ActivityTest.dots(cv) != null);
		assertTrue(ActivityTest.dots(cv).contains(today));
	}

	@Test
	public void enterDaysMenu() {
		loginAs(DOCTOR, DOCTOR_PWD);
		DHealthWFoodMenu e = start(DHealthWFoodMenu.class);
		EditText t0 = e.findViewById(R.id.t0), t2 = e.findViewById(R.id.t2);
		TextView date = e.findViewById(R.id.txt);
		// The second line of today's menu text is the name of its first meal, which the editor
		// shows in field t0.
		String breakfast = menu(day(0)).split("\n")[1];
		waitFor(() -> breakfast.equals(t0.getText().toString()));

		// The toast is reset before each click, so an earlier toast cannot satisfy the wait. Each
		// step must report no data. The single-day steps cancel out, leaving the date 14 days
		// ahead as asserted below.
		for (int id : new int[] { R.id.next2, R.id.next2, R.id.next, R.id.pre, R.id.pre2, R.id.next2 }) {
			ShadowToast.reset();
			e.findViewById(id).performClick();
			waitFor(() -> "无数据".equals(ShadowToast.getTextOfLatestToast()));
		}
		String target = day(14);
		assertEquals(target, date.getText().toString());
		assertEquals(0, t0.getText().length());

		// The nanoTime suffix makes the name unique, so the backend checks cannot match a row left
		// from another run.
		String lunch = "测试午餐" + System.nanoTime();
		t2.setText(lunch);
		e.findViewById(R.id.c2).performClick();
		assertEquals(lunch, RemarkTest.clip());
		try {
			e.findViewById(R.id.ok).performClick();
			waitFor(e::isFinishing);
			assertEquals("食谱保存成功", ShadowToast.getTextOfLatestToast());
			// Only the lunch field was filled, so only a lunch row exists for the target date.
			assertEquals("午餐\n" + lunch + "\n", menu(target));

			ActFoodMenu a = start(ActFoodMenu.class);
			ListView list = a.findViewById(R.id.listview);
			a.findViewById(R.id.txt).performClick();
			pickDay(LocalDate.parse(target));
			waitFor(() -> texts(list).equals("午餐\n" + lunch + "\n"));
		} finally {
			// Removes every row for the target date whether or not the asserts passed.
			menus().removeIf(o -> target.equals(((JSONObject) o).getString("CB_date")));
		}
	}

	@Test
	public void failedDayLoadKeepsNoIdsOfTheDayBefore() {
		loginAs(DOCTOR, DOCTOR_PWD);
		DHealthWFoodMenu e = start(DHealthWFoodMenu.class);
		EditText t0 = e.findViewById(R.id.t0);
		String today = day(0), tomorrow = day(1), breakfast = menu(today).split("\n")[1];
		waitFor(() -> breakfast.equals(t0.getText().toString()));
		String token = MainContext.getAccessToken();
		// Swapping in a refused token makes the next-day load fail. The wait ends when its
		// progress dialog closes, and the real token is restored before saving.
		MainContext.setCurrentUserAndToken(MainContext.getCurrentUser(), "refused");
		e.findViewById(R.id.next).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		MainContext.setCurrentUserAndToken(MainContext.getCurrentUser(), token);
		String meal = "明天早餐" + System.nanoTime();
		t0.setText(meal);
		try {
			e.findViewById(R.id.ok).performClick();
			waitFor(e::isFinishing);
			assertTrue(menu(tomorrow).startsWith("早餐\n" + meal + "\n"));
			assertTrue(menu(today).startsWith("早餐\n" + breakfast + "\n"));
		} finally {
			menus().removeIf(o -> tomorrow.equals(((JSONObject) o).getString("CB_date")));
		}
	}
}
