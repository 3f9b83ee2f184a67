// Small replacement of the outside com.dm framework: bitmap reading, saving and compressing.
package com.dm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
	private static final int MAX_SIDE = 1280;

	/** Null when the file is missing or no image. */
	public static Bitmap readBitMap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** Writes getImageDir()/name.png. */
	public static void saveBitmapToImgDir(Bitmap bitmap, String name) {
		try {
			write(bitmap, Bitmap.CompressFormat.PNG, 100, new File(FileUtil.getImageDir(), name + ".png"));
		} catch (FileNotFoundException e) {
			Log.w("ImageUtil", "cannot save " + name, e);
		}
	}

	/** A JPEG copy of srcPath, at most MAX_SIDE px a side, in the cache dir under fileName; returns its path. */
	public static String compressImage(Context context, String srcPath, String fileName, int quality)
			throws FileNotFoundException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		if (opts.outWidth <= 0) {
			throw new FileNotFoundException("no image at " + srcPath);
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			throw new FileNotFoundException("no image at " + srcPath);
		}
		File dir = new File(context.getCacheDir(), "compress");
		dir.mkdirs();
		File dest = new File(dir, fileName);
		write(bitmap, Bitmap.CompressFormat.JPEG, quality, dest);
		bitmap.recycle();
		return dest.getAbsolutePath();
	}

	private static void write(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File dest)
			throws FileNotFoundException {
		FileOutputStream out = new FileOutputStream(dest);
		try {
			bitmap.compress(format, quality, out);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				Log.w("ImageUtil", "close " + dest, e);
			}
		}
	}
}
