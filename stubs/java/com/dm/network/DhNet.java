// Small replacement of the outside com.dm framework: HTTP requests, in order, on one background thread.
package com.dm.network;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.dm.ioc.IocContainer;
import com.dm.ui.dialog.IDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DhNet {
	private static final int GET = 0, POST = 1, UPLOAD = 2;
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();
	private String url;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();
	private final Handler main = new Handler(Looper.getMainLooper());

	public DhNet() {
	}

	public DhNet(String url) {
		this.url = url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public DhNet addParam(String key, Object value) {
		params.put(key, value == null ? "" : String.valueOf(value));
		return this;
	}

	public DhNet addFile(String field, File file) {
		files.put(field, file);
		return this;
	}

	public void doGet(NetTask task) {
		send(GET, task, null);
	}

	/** The flag has no effect: a plain GET. */
	public void doGet(boolean flag, NetTask task) {
		send(GET, task, null);
	}

	public void doGetInDialog(NetTask task) {
		send(GET, task, progress(task));
	}

	public void doPost(NetTask task) {
		send(POST, task, null);
	}

	public void doPostInDialog(NetTask task) {
		send(POST, task, progress(task));
	}

	/** Multipart POST of the params and files; doInUI gets progress steps (uploading=true), then the reply. */
	public void upload(NetTask task) {
		send(UPLOAD, task, null);
	}

	private Dialog progress(NetTask task) {
		return IocContainer.getIocContainer().get(IDialog.class).showProgressDialog(task.taskContext, "", "请稍候...", false);
	}

	private void send(final int method, final NetTask task, final Dialog dialog) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				Response r;
				try {
					r = Response.parse(request(method, task));
					// Marks the final reply, so doInUI can tell it apart from the progress steps,
					// which carry uploading=true.
					if (method == UPLOAD) {
						r.put("uploading", false);
					}
				} catch (Exception e) {
					r = Response.failure(e);
				}
				deliver(task, r, dialog);
			}
		});
	}

	private void deliver(final NetTask task, final Response r, final Dialog dialog) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (r.isSuccess()) {
					task.doInUI(r, 0);
				} else {
					task.onErray(r);
				}
			}
		});
	}

	private String request(int method, NetTask task) throws IOException {
		String query = query();
		// For a GET with url "list?x=1" and param k=v, the target becomes "list?x=1&k=v"; POST and
		// upload use url unchanged and send the params in the body.
		String target = method == GET && !query.isEmpty() ? url + (url.contains("?") ? "&" : "?") + query : url;
		HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		try {
			if (method == POST) {
				byte[] body = query.getBytes("UTF-8");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				c.setFixedLengthStreamingMode(body.length);
				OutputStream out = c.getOutputStream();
				out.write(body);
				out.close();
			} else if (method == UPLOAD) {
				multipart(c, task);
			}
			int code = c.getResponseCode();
			// Any 4xx or 5xx reply becomes an IOException, so the task gets onErray rather than
			// doInUI; lower codes are read as the reply.
			if (code >= 400) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			return read(c.getInputStream());
		} finally {
			c.disconnect();
		}
	}

	private String query() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/** Writes params and files as multipart/form-data, posting progress to task about every 1%. */
	private void multipart(HttpURLConnection c, NetTask task) throws IOException {
		String boundary = "----dm" + System.nanoTime();
		List<Object> parts = new ArrayList<Object>();
		long total = 0;
		for (Map.Entry<String, String> e : params.entrySet()) {
			parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
					+ e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ e.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			parts.add(e.getValue());
			parts.add("\r\n".getBytes("UTF-8"));
		}
		parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		for (Object p : parts) {
			total += p instanceof File ? ((File) p).length() : ((byte[]) p).length;
		}
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		c.setFixedLengthStreamingMode(total);
		OutputStream out = c.getOutputStream();
		long written = 0, reported = -1;
		byte[] buf = new byte[16384];
		for (Object p : parts) {
			InputStream in = p instanceof File ? new FileInputStream((File) p) : new ByteArrayInputStream((byte[]) p);
			try {
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					written += n;
					// Reports once at least 1% of total is written since the last report, and
					// always at the last byte; with total 1,000,000 each 16384-byte buffer passes
					// 10,000, so nearly every read reports.
					if (written == total || (written - reported) * 100 >= total) {
						reported = written;
						deliver(task, Response.progress(written, total), null);
					}
				}
			} finally {
				in.close();
			}
		}
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return bytes.toString("UTF-8");
	}
}
