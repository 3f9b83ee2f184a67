// Small replacement of the outside com.dm framework: starts a Task on a worker thread.
package com.dm.thread;

public class ThreadWorker {
	/** The flag has no effect. */
	public static void execuse(boolean flag, final Task task) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				task.doInBackground();
			}
		}).start();
	}
}
