/*
 * Plays a video full-screen and keeps checking that the current time falls inside the allowed
 * watch ranges. onCreate reads the watch-time string and the address from the intent, starts
 * playback and posts checkTime. checkTime re-posts itself every 30 seconds until a check fails,
 * and then the screen finishes. Taps on the video toggle a top bar whose left button also
 * finishes, and onDestroy removes the pending check and stops playback.
 */
package com.elnotia.huaban.employee;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.VideoView;

import com.elnotia.huaban.employee.bean.Camera;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;

/**
 * Full-screen player for a camera with a play address (type 2): plays "video_path" (the
 * camera's CM_url1 when that is empty) and leaves once the watch time is over.
 */
public class ActCameraMedia extends BaseActivity implements View.OnClickListener {

	private VideoView videoView;
	/**
	 * Comma-separated "H:mm-H:mm" ranges from the intent; when the extra is absent,
	 * Utils.isInValidTime gets null and returns false, so the first check closes the screen.
	 */
	private String cmwatchtimeString;
	private Handler handler = new Handler();

	// Leaves the video when the watch time is not a valid viewing period, checked every 30s
	private Runnable checkTime = new Runnable() {
		@Override
		public void run() {
			if (!Utils.isInValidTime(cmwatchtimeString)) {
				showToast("非有效观看时间，自动退出视频");
				finish();
			} else {
				handler.postDelayed(this, 30 * 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The fullscreen flag is set on the window before super.onCreate, and the title feature is
		// requested after it but still before setContentView, which Android requires.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setOnClickListener(this);

		cmwatchtimeString = getIntent().getStringExtra("cmwatchtimeString");
		String path = getIntent().getStringExtra("video_path");
		if (DataValidation.isEmpty(path)) {
			// The "data" extra is read only when the intent has no "video_path", and it must then
			// hold a Camera.
			path = ((Camera) getIntent().getSerializableExtra("data")).CM_url1;
		}
		videoView.setVideoURI(Uri.parse(path));
		videoView.start();
		// post runs the first check at once rather than after 30 seconds, so a start outside every
		// range closes immediately.
		handler.post(checkTime);
	}

	@Override
	public void onDestroy() {
		// Without removing the callback, a pending check could still call showToast and finish on
		// the destroyed screen.
		handler.removeCallbacks(checkTime);
		videoView.stopPlayback();
		super.onDestroy();
	}

	/**
	 * Only the latest popup is kept; onClick replaces it each time one is shown.
	 */
	Pop pop = null;

	/**
	 * A tap on the video toggles the top bar.
	 */
	@Override
	public void onClick(View v) {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		} else {
			pop = new Pop();
			pop.showAtLocation(videoView, Gravity.TOP, 0, 0);
		}
	}

	class Pop extends PopupWindow {

		public Pop() {
			// With a background drawable set and outside touches allowed, a tap outside the bar
			// dismisses it.
			setBackgroundDrawable(new ColorDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			setHeight(mContext.getResources().getDimensionPixelSize(
					R.dimen.common_bar_height));
			setAnimationStyle(R.style.anim_popup_from_top);
			View mainView = LayoutInflater.from(mContext).inflate(
					R.layout.common_video_header, null);
			setContentView(mainView);
			mainView.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
