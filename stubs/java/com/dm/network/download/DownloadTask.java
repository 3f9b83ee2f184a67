// Small replacement of the outside com.dm framework: one HTTP download to a file.
package com.dm.network.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask implements Runnable {
	private final String url;
	private final File dest;
	private final DownLoadManager.DownLoadCallBack callBack;
	private final Handler main = new Handler(Looper.getMainLooper());

	DownloadTask(String url, String destPath, DownLoadManager.DownLoadCallBack callBack) {
		this.url = url;
		this.dest = new File(destPath);
		this.callBack = callBack;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			if (c.getResponseCode() >= 400) {
				throw new IOException("HTTP " + c.getResponseCode());
			}
			long total = c.getContentLength();
			dest.getParentFile().mkdirs();
			InputStream in = c.getInputStream();
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buf = new byte[16384];
				long done = 0;
				int shown = -1;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					// Without a Content-Length (total -1) no progress is posted; otherwise once
					// per whole percent, e.g. 50 of 200 bytes posts 0.25.
					if (total > 0 && (int) (done * 100 / total) != shown) {
						shown = (int) (done * 100 / total);
						post(2, done / (float) total);
					}
				}
			} finally {
				out.close();
				in.close();
				c.disconnect();
			}
			post(1, 1f);
		} catch (IOException e) {
			// Any partial file is removed before onStop runs.
			dest.delete();
			post(0, 0f);
		}
	}

	/** 0 stop, 1 end, 2 progress. */
	private void post(final int what, final float persent) {
		if (callBack == null) {
			return;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (what == 0) {
					callBack.onStop(DownloadTask.this);
				} else if (what == 1) {
					callBack.onEnd(DownloadTask.this);
				} else {
					callBack.onPersent(DownloadTask.this, persent);
				}
			}
		});
	}
}
