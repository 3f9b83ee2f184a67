// Small replacement of the outside com.dm framework: options and output file of a crop.
package com.dm.ui.photo;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class CropParams {
	public Uri uri;
	public boolean enable = true;
	public boolean compress;

	public CropParams(Context context) {
		refreshUri();
	}

	/** A new file: output Uri in the crop cache dir. */
	public void refreshUri() {
		uri = Uri.fromFile(new File(CropHelper.cacheDir(), "crop_" + System.currentTimeMillis() + ".jpg"));
	}
}
