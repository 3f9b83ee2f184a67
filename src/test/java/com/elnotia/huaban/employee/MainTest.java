/*
 * Checks ActMain for each staff role: which activity each tab hosts, the add menu each role gets,
 * the explore entries, and the two-press back exit. Every test logs in through loginAs and starts
 * ActMain or ActExplore after it. Each tap is then judged by the class name of the activity
 * started next. Tab contents are read through HomeTest.tab by tag.
 */
package com.elnotia.huaban.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends Screens {

	/**
	 * Starts ActMain with the intent that loginAs returns for the given account.
	 */
	private static ActMain main(String mobile, String pwd) {
		return start(ActMain.class, loginAs(mobile, pwd));
	}

	private static String next(Activity a) {
		// getNextStartedActivity returns null when nothing was started, so the chained call throws
		// and the test fails.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static void back(Activity a) {
		// Sends a full back press as a key-down then key-up pair, the way the hardware key
		// arrives.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void homeTabFollowsRoleAndBackTwiceExits() {
		// roles and homes are parallel arrays: principal gets MIndex on A_TAB, teacher gets
		// TIndex, and doctor gets DIndex.
		String[][] roles = { { PRINCIPAL, PRINCIPAL_PWD }, { TEACHER, TEACHER_PWD }, { DOCTOR, DOCTOR_PWD } };
		Class<?>[] homes = { MIndex.class, TIndex.class, DIndex.class };
		for (int i = 0; i < homes.length; i++)
			assertEquals(homes[i].getName(), HomeTest.tab(main(roles[i][0], roles[i][1]), "A_TAB").getComponent().getClassName());
		ActMain m = main(TEACHER, TEACHER_PWD);
		assertEquals(ActNote.class.getName(), HomeTest.tab(m, "B_TAB").getComponent().getClassName());
		assertEquals(ActExplore.class.getName(), HomeTest.tab(m, "D_TAB").getComponent().getClassName());
		assertEquals(ActUser.class.getName(), HomeTest.tab(m, "E_TAB").getComponent().getClassName());
		// The explore button switches the current tab to D_TAB.
		m.findViewById(R.id.main_explore).performClick();
		assertEquals("D_TAB", m.getTabHost().getCurrentTabTag());
		// The first back press only shows the press-again toast and leaves the activity open; the
		// second one finishes it.
		back(m);
		assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
		back(m);
		assertTrue(m.isFinishing());
	}

	@Test
	public void addMenuPerRole() {
		ActMain m = main(TEACHER, TEACHER_PWD);
		// For a teacher, item0 opens TWActivity and item1 opens TWNotice. The dialog closes after
		// each choice, so add is tapped again in every round.
		Class<?>[] teacher = { TWActivity.class, TWNotice.class };
		for (int i = 0; i < teacher.length; i++) {
			m.findViewById(R.id.add).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d instanceof TMainDialogAdd);
			d.findViewById(i == 0 ? R.id.item0 : R.id.item1).performClick();
			assertEquals(teacher[i].getName(), next(m));
			assertFalse(d.isShowing());
		}
		// A principal gets the same TMainDialogAdd as a teacher, while a doctor gets
		// DMainDialogAdd with three health screens.
		m = main(PRINCIPAL, PRINCIPAL_PWD);
		m.findViewById(R.id.add).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof TMainDialogAdd);
		m = main(DOCTOR, DOCTOR_PWD);
		int[] items = { R.id.item0, R.id.item1, R.id.item2 };
		Class<?>[] doctor = { DHealthWMorning.class, DHealthWBody.class, DHealthWFoodMenu.class };
		for (int i = 0; i < items.length; i++) {
			m.findViewById(R.id.add).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d instanceof DMainDialogAdd);
			d.findViewById(items[i]).performClick();
			assertEquals(doctor[i].getName(), next(m));
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void exploreEntriesPerRole() {
		int[] ids = { R.id.food_menu, R.id.cam, R.id.activity, R.id.address };
		Class<?>[] screens = { ActFoodMenu.class, MCameras.class, ActActivity.class, ActContact.class };
		// The third value of each role is the expected visibility mask over ids, one character per
		// entry in order. For example, "1011" for a teacher means food menu, activity and address
		// are shown and cameras are hidden.
		String[][] roles = { { PRINCIPAL, PRINCIPAL_PWD, "1111" }, { TEACHER, TEACHER_PWD, "1011" }, { DOCTOR, DOCTOR_PWD, "1001" } };
		for (String[] r : roles) {
			loginAs(r[0], r[1]);
			ActExplore e = start(ActExplore.class);
			StringBuilder shown = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				View v = e.findViewById(ids[i]);
				shown.append(v.getVisibility() == View.VISIBLE ? '1' : '0');
				// Only visible entries are tapped, and each one must open its screen at the same
				// index in screens.
				if (v.getVisibility() == View.VISIBLE) {
					v.performClick();
					assertEquals(screens[i].getName(), next(e));
				}
			}
			// The account number is the assert message, so a failure names the role.
			assertEquals(r[0], r[2], shown.toString());
		}
	}
}
