// Small replacement of the outside com.dm framework: input checks.
package com.dm.utils;

import java.util.Collection;

public class DataValidation {
	/** True for null, an empty text and an empty collection (no trimming). */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			return ((CharSequence) o).length() == 0;
		}
		return o instanceof Collection && ((Collection<?>) o).isEmpty();
	}

	/** An 11-digit mobile number starting with 1. */
	public static boolean checkMobile(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	/** min &lt;= length &lt;= max. */
	public static boolean checkLength(String s, int min, int max) {
		return s != null && s.length() >= min && s.length() <= max;
	}
}
