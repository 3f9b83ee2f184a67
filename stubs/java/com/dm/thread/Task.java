// Small replacement of the outside com.dm framework: background work that reports to the UI thread.
package com.dm.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Task {
	public Task(Context context) {
	}

	/** Runs on a worker thread. */
	public void doInBackground() {
	}

	/** Runs on the main thread for each transfer. */
	public void doInUI(Object obj, Integer what) {
	}

	/** From the background: has doInUI(obj, what) run on the main thread. */
	public void transfer(final Object obj, final Integer what) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				doInUI(obj, what);
			}
		});
	}
}
