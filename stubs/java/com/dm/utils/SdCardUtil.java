// Small replacement of the outside com.dm framework: the SD card path.
package com.dm.utils;

import android.os.Environment;

public class SdCardUtil {
	public static String getNormalSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
