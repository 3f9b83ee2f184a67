// Small replacement of the outside com.dm framework: logging.
package com.dm.logger;

import android.util.Log;

public class Logger {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
