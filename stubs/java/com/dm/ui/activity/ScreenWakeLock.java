// Small replacement of the outside com.dm framework: keeps the screen on while held.
package com.dm.ui.activity;

import android.content.Context;
import android.os.PowerManager;

public class ScreenWakeLock {
	private final PowerManager.WakeLock lock;

	@SuppressWarnings("deprecation")
	ScreenWakeLock(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "dm:screen");
		lock.setReferenceCounted(false);
	}

	/** Wakes the screen and keeps it on. */
	public void turnScreenOn() {
		if (!lock.isHeld()) {
			lock.acquire();
		}
	}

	/** Lets the screen go off again; safe to call more than once. */
	public void turnScreenOff() {
		if (lock.isHeld()) {
			lock.release();
		}
	}
}
