// Small replacement of the outside com.dm framework: string helpers.
package com.dm.utils;

import java.util.Random;

public class StringUtils {
	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/** length random letters and digits. */
	public static String RandomString(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/** Joins the items with sep; null items are left out. */
	public static String stringArrayJoin(String[] items, String sep) {
		String joined = null;
		for (String s : items) {
			if (s != null) {
				joined = joined == null ? s : joined + sep + s;
			}
		}
		return joined == null ? "" : joined;
	}
}
