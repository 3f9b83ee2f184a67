/*
 * Process-wide crash handler kept as a single instance. init stores the context and puts this
 * handler in front of whatever default handler was set before. On a crash it may write a log file,
 * may schedule the app to start again, and then passes the crash to the saved handler. init must
 * run before any crash for the restart to have a context.
 */
package com.elnotia.huaban.employee;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dm.utils.DateUtils;
import com.dm.utils.SystemUtility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 崩溃处理: writes the report under the sdcard's Config.PATH_ERROR_LOG, schedules a restart when
 * Config.CRASH_TO_RESTART is set, then hands the exception on to the previous handler.
 */
public class MUEHandler implements Thread.UncaughtExceptionHandler {
	private static MUEHandler instance = new MUEHandler();
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static MUEHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// Without this check a second init would save this handler as its own predecessor and pass
		// each crash back to itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (Config.CRASH_LOG_ENABLE) {
			File dir = new File(SystemUtility.getSdcardPath() + File.separator + Config.PATH_ERROR_LOG);
			dir.mkdirs();
			String time = DateUtils.formatDate(new Date(), "yyyyMMdd-HHmmss");
			try {
				// One file per crash, named crash-yyyyMMdd-HHmmss.log from the crash time; the
				// first line holds device model, Android release and thread name, then the stack
				// trace follows.
				PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
				pw.println(Build.MODEL + " Android " + Build.VERSION.RELEASE + " " + thread.getName());
				ex.printStackTrace(pw);
				pw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (Config.CRASH_TO_RESTART) {
			Intent intent = new Intent(context, AppStart.class);
			// The stored context need not be an activity, so the new-task flag is needed to start
			// one from it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// RTC fires one second from now without waking a sleeping device, and the alarm is
			// held by the system, so it can fire after this process is gone.
			am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pi);
		}
		// When no handler was set before init, nothing further runs after logging and scheduling.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
