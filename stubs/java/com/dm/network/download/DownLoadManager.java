// Small replacement of the outside com.dm framework: file downloads with callbacks keyed by name.
package com.dm.network.download;

import java.util.HashMap;
import java.util.Map;

public class DownLoadManager {
	/** Called on the main thread. */
	public interface DownLoadCallBack {
		/** The download stopped or failed. */
		void onStop(DownloadTask task);

		/** Progress as a fraction from 0 to 1. */
		void onPersent(DownloadTask task, float persent);

		/** The file is complete at its path. */
		void onEnd(DownloadTask task);
	}

	private final Map<String, DownLoadCallBack> callBacks = new HashMap<String, DownLoadCallBack>();

	public void regeisterCallBack(String key, DownLoadCallBack callBack) {
		callBacks.put(key, callBack);
	}

	/** Downloads url to destPath in the background, reporting to the callback registered under key. */
	public void download(String key, String url, Object unused, String destPath) {
		new Thread(new DownloadTask(url, destPath, callBacks.get(key))).start();
	}
}
