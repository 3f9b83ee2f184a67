// Small replacement of the outside com.dm framework: the callback of one DhNet request.
package com.dm.network;

import android.content.Context;
import android.widget.Toast;

public abstract class NetTask {
	final Context taskContext;

	public NetTask(Context context) {
		taskContext = context;
	}

	/** Runs on the main thread for every parsed reply (and for each upload progress step). */
	public abstract void doInUI(Response response, Integer transfer);

	/** Runs on the main thread instead of doInUI when the request or its parsing failed. */
	public void onErray(Response response) {
		Toast.makeText(taskContext.getApplicationContext(), "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}
}
