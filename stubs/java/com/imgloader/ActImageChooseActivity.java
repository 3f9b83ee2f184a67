// Stand-in for the image loader library's multi-image picker: ticks pictures from Pictures and DCIM.
package com.imgloader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.utils.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Extra "data": pictures already chosen (at most 9 in all). Returns RESULT_OK with the ticked
 * paths as the ArrayList<String> extra "selectedImgs"; back cancels.
 */
public class ActImageChooseActivity extends Activity {
	private final ArrayList<File> images = new ArrayList<File>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private int max;
	private TextView title;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		max = 9 - getIntent().getIntExtra("data", 0);

		title = new TextView(this);
		title.setTextSize(18);
		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("selectedImgs", selected));
				finish();
			}
		});
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
		bar.addView(done);

		final int size = getResources().getDisplayMetrics().widthPixels / 3;
		adapter = new BaseAdapter() {
			public int getCount() {
				return images.size();
			}

			public Object getItem(int position) {
				return images.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					FrameLayout cell = new FrameLayout(ActImageChooseActivity.this);
					cell.setLayoutParams(new AbsListView.LayoutParams(-1, size));
					ImageView iv = new ImageView(ActImageChooseActivity.this);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					cell.addView(iv, -1, -1);
					CheckBox cb = new CheckBox(ActImageChooseActivity.this);
					cb.setClickable(false);
					cb.setFocusable(false);
					cell.addView(cb, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
					view = cell;
				}
				String path = images.get(position).getPath();
				ViewUtil.bindView(((FrameLayout) view).getChildAt(0), "file://" + path, "defalut");
				((CheckBox) ((FrameLayout) view).getChildAt(1)).setChecked(selected.contains(path));
				return view;
			}
		};
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener((parent, view, position, id) -> {
			String path = images.get(position).getPath();
			if (!selected.remove(path)) {
				if (selected.size() >= max) {
					Toast.makeText(this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				selected.add(path);
			}
			adapter.notifyDataSetChanged();
			showCount();
		});

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(bar);
		root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
		setContentView(root);

		String perm = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
				: "android.permission.READ_EXTERNAL_STORAGE";
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { perm }, 1);
		} else {
			load();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		load();
	}

	private void load() {
		images.clear();
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		// Newest first.
		Collections.sort(images, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		adapter.notifyDataSetChanged();
		showCount();
	}

	private void collect(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (name.startsWith(".")) {
				continue; // hidden, e.g. thumbnail caches
			}
			if (f.isDirectory()) {
				collect(f);
			} else if (name.matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
				images.add(f);
			}
		}
	}

	private void showCount() {
		title.setText("选择图片 " + selected.size() + "/" + max);
	}
}
