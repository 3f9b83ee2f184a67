// Small replacement of the outside com.dm framework: scans one file into the media store.
package com.dm.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class CusMediaSannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
	private final File file;
	private MediaScannerConnection connection;

	public CusMediaSannerClient(File file) {
		this.file = file;
	}

	public void setMediaScannerConnection(MediaScannerConnection connection) {
		this.connection = connection;
	}

	@Override
	public void onMediaScannerConnected() {
		connection.scanFile(file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		connection.disconnect();
	}
}
