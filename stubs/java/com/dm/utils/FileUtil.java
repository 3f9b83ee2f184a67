// Small replacement of the outside com.dm framework: the app's file directories.
package com.dm.utils;

import android.content.Context;
import android.os.Environment;

import com.dm.GlobalContext;

import java.io.File;

public class FileUtil {
	/** The app's external files dir of that type (internal when there is none), created. */
	private static File dir(String type) {
		Context c = GlobalContext.getAppContext();
		File d = c.getExternalFilesDir(type);
		if (d == null) {
			d = new File(c.getFilesDir(), type);
		}
		d.mkdirs();
		return d;
	}

	/** Where APKs are downloaded. */
	public static File getDir() {
		return dir(Environment.DIRECTORY_DOWNLOADS);
	}

	/** Where saved images live. */
	public static String getImageDir() {
		return dir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
	}
}
