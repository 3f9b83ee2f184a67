// Small replacement of the outside com.dm framework: the screen side of a photo capture and crop.
package com.dm.ui.photo;

import android.content.Intent;
import android.net.Uri;

public interface CropHandler {
	void onPhotoCropped(Uri uri);

	void onCompressed(Uri uri);

	void onFailed(String message);

	/** Start intent for a result with requestCode. */
	void handleIntent(Intent intent, int requestCode);

	void onCancel();

	CropParams getCropParams();
}
