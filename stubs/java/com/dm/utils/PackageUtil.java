// Small replacement of the outside com.dm framework: app version check and APK install.
package com.dm.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class PackageUtil {
	/** The installed app is older than the server's version. */
	public static final int INSTALLED_UPDATE = 2;

	/** INSTALLED_UPDATE when serverVersion (a versionCode) is newer than pkg's installed versionCode, else 0. */
	public static int getAPKState(PackageManager pm, String pkg, int unused1, String serverVersion, int unused2) {
		try {
			int installed = pm.getPackageInfo(pkg, 0).versionCode;
			return Integer.parseInt(serverVersion.trim()) > installed ? INSTALLED_UPDATE : 0;
		} catch (PackageManager.NameNotFoundException | NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	/** Hands the APK to the system installer. */
	public static void install(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
