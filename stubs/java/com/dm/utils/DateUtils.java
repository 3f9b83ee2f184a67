// Small replacement of the outside com.dm framework: date parsing, formatting and arithmetic.
package com.dm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	/** "yyyy-MM-dd HH:mm:ss", else "yyyy-MM-dd"; null when neither fits. */
	public static Date parse(String s) {
		Date d = parse(s, "yyyy-MM-dd HH:mm:ss");
		return d != null ? d : parse(s, "yyyy-MM-dd");
	}

	/** Null when s is null or does not fit the pattern. */
	public static Date parse(String s, String pattern) {
		if (s == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String formatDate(Date d, String pattern) {
		return new SimpleDateFormat(pattern).format(d);
	}

	public static String getNowDate() {
		return formatDate(new Date(), "yyyy-MM-dd");
	}

	public static String getNowTime() {
		return formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/** Year and month, unpadded like "2015-3". */
	public static String getNowMonth() {
		return formatDate(new Date(), "yyyy-M");
	}

	/** later minus earlier, in seconds. */
	public static int intervalSeconds(Date later, Date earlier) {
		return (int) ((later.getTime() - earlier.getTime()) / 1000);
	}

	public static Date changeDays(Date d, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** Compares two "H:mm" times: negative when a is earlier than b. */
	public static int compareTime(String a, String b) {
		return Integer.compare(minutes(a), minutes(b));
	}

	private static int minutes(String t) {
		String[] hm = t.trim().split(":");
		return Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim());
	}
}
