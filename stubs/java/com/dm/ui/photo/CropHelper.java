// Small replacement of the outside com.dm framework: camera, gallery and crop intents and their results.
package com.dm.ui.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dm.GlobalContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropHelper {
	/** The request codes callers use: 128 after the camera, 127 after a crop or gallery pick. */
	private static final int REQUEST_CROP = 127, REQUEST_CAMERA = 128;
	private static final int SIZE = 300;

	static File cacheDir() {
		Context c = GlobalContext.getAppContext();
		File base = c.getExternalCacheDir() != null ? c.getExternalCacheDir() : c.getCacheDir();
		File dir = new File(base, "crop");
		dir.mkdirs();
		return dir;
	}

	/** The camera writes its photo to params.uri. */
	public static Intent buildCameraIntent(CropParams params) {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
	}

	/** A gallery pick, cropped into params.uri when params.enable. */
	public static Intent buildGalleryIntent(CropParams params) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		return params.enable ? cropExtras(intent, params) : intent;
	}

	private static Intent cropExtras(Intent intent, CropParams params) {
		return intent.putExtra("crop", "true").putExtra("aspectX", 1).putExtra("aspectY", 1)
				.putExtra("outputX", SIZE).putExtra("outputY", SIZE).putExtra("scale", true)
				.putExtra("return-data", false).putExtra("outputFormat", "JPEG")
				.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
	}

	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		CropParams params = handler.getCropParams();
		if (resultCode != Activity.RESULT_OK) {
			handler.onCancel();
		} else if (requestCode == REQUEST_CAMERA) {
			Intent crop = new Intent("com.android.camera.action.CROP").setDataAndType(params.uri, "image/*");
			handler.handleIntent(cropExtras(crop, params), REQUEST_CROP);
		} else if (requestCode == REQUEST_CROP) {
			File out = new File(params.uri.getPath());
			try {
				// A picker that ignores the crop extras only returns the picked image's Uri.
				if (!out.exists() && data != null && data.getData() != null) {
					copy(data.getData(), out);
				}
				if (!out.exists()) {
					throw new IOException("no picture");
				}
				handler.onPhotoCropped(params.uri);
			} catch (IOException e) {
				handler.onFailed(e.getMessage());
			}
		}
	}

	private static void copy(Uri from, File to) throws IOException {
		InputStream in = GlobalContext.getAppContext().getContentResolver().openInputStream(from);
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public static void clearCacheDir() {
		File[] files = cacheDir().listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
