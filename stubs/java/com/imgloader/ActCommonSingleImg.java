// Stand-in for the image loader library's single-image viewer, with an optional save.
package com.imgloader;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.network.download.DownLoadManager;
import com.dm.network.download.DownloadTask;
import com.dm.utils.ViewUtil;
import com.elnotia.huaban.employee.Config;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * Extras: "image_url", optional "title", and "isDownload" (true adds a 保存 button that saves the
 * picture to Config.getDownloadPath()).
 */
public class ActCommonSingleImg extends Activity {
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("image_url");

		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView title = new TextView(this);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		title.setText(getIntent().getStringExtra("title"));
		bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
		if (getIntent().getBooleanExtra("isDownload", false) && url != null) {
			Button save = new Button(this);
			save.setText("保存");
			save.setOnClickListener(v -> save());
			bar.addView(save);
		}

		PhotoView image = new PhotoView(this);
		ViewUtil.bindView(image, url, "defalut");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		root.addView(bar);
		root.addView(image, new LinearLayout.LayoutParams(-1, 0, 1));
		setContentView(root);
	}

	private void save() {
		final String dir = Config.getDownloadPath();
		new File(dir).mkdirs();
		final File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		DownLoadManager dm = new DownLoadManager();
		dm.regeisterCallBack(ActCommonSingleImg.class.getName(), new DownLoadManager.DownLoadCallBack() {
			@Override
			public void onStop(DownloadTask task) {
				toast("图片下载失败");
			}

			@Override
			public void onPersent(DownloadTask task, float persent) {
			}

			@Override
			public void onEnd(DownloadTask task) {
				MediaScannerConnection.scanFile(getApplicationContext(), new String[] { file.getPath() }, null, null);
				toast("图片已被下载到" + dir);
			}
		});
		dm.download(ActCommonSingleImg.class.getName(), url, null, file.getPath());
	}

	private void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
