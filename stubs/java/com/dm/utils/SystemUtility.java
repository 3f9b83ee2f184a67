// Small replacement of the outside com.dm framework: system paths.
package com.dm.utils;

import android.os.Environment;

public class SystemUtility {
	/** The external storage root, without a trailing separator. */
	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
