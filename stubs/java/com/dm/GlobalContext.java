// Small replacement of the outside com.dm framework: the application base class.
package com.dm;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class GlobalContext extends Application {
	private static Context appContext;

	/** The application, for framework parts that get no Context (preferences, file dirs). */
	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			loader.destroy();
		}
		loader.init(ImageLoaderConfiguration.createDefault(this));
		// Crop and install hand file: Uris to other apps.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
	}
}
