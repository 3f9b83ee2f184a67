package com.elnotia.huaban.employee;

import com.elnotia.huaban.employee.db.AccountPref;

import java.util.Calendar;

public class Utils {

	/**
	 * True when the current time lies in one of the "H:mm-H:mm[,H:mm-H:mm…]" ranges (ends
	 * included); no ranges means no valid time.
	 */
	public static boolean isInValidTime(String watchTimes) {
		// A null value means no ranges, so the time is never valid.
		if (watchTimes == null) {
			return false;
		}
		Calendar c = Calendar.getInstance();
		// Minutes since midnight; for example, 14:05 is 845.
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		// A range matches only when its start is at or before its end, so "22:00-06:00" never
		// matches.
		for (String range : watchTimes.split(",")) {
			String[] se = range.trim().split("-");
			// Parts without a single "-" are skipped. An end without H:mm makes minutes throw.
			if (se.length == 2 && minutes(se[0]) <= now && now <= minutes(se[1])) {
				return true;
			}
		}
		return false;
	}

	private static int minutes(String hm) {
		String[] p = hm.trim().split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	/**
	 * Clears the stored session and password so the next start asks for a login; clearMobile
	 * also forgets the login name that ActLogin pre-fills.
	 */
	public static void clearUserInfo(AccountPref pref, boolean clearMobile) {
		pref.pwd = "";
		pref.access_token = "";
		pref.E_R_id = "";
		pref.PI_P_name = "";
		pref.PI_P_pwd = "";
		pref.version = "";
		if (clearMobile) {
			pref.mobile = "";
		}
		// Nothing is persisted until commit.
		pref.commit();
	}
}
