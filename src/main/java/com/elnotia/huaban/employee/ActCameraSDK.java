/*
 * Plays one camera's live stream full screen and closes itself when a periodic viewing-time check
 * fails. onCreate gets a session (the shared instance, else the one kept by MainContext), reads
 * the Camera and connection key from the intent and starts the player. It then schedules a timer
 * task that every 30 seconds posts the intent's watch-time string to handler on the UI thread.
 * SessionHandler turns numeric session events into toasts, and on event 773 reloads the camera
 * tree and restarts the player. Tapping the player toggles a top bar popup whose left button
 * closes the screen.
 */
package com.elnotia.huaban.employee;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ancda.player.OnPlayerWidgetListener;
import com.ancda.player.PlayerWidget;
import com.ancda.sdk.AncdaCamera;
import com.ancda.sdk.AncdaNode;
import com.ancda.sdk.AncdaSession;
import com.elnotia.huaban.employee.bean.Camera;
import com.dm.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActCameraSDK extends BaseActivity implements
		OnPlayerWidgetListener, View.OnClickListener {
	private static final String TAG = "SDKPlayerMainActivity";

	private AncdaSession m_Session = null;
	private PlayerWidget m_Player = null;
	/**
	 * Rebuilt by loadAllCamera from the whole node tree; it is cleared first so each reload
	 * replaces the list rather than appending to it.
	 */
	private ArrayList<AncdaCamera> m_lstCamera = new ArrayList<AncdaCamera>();
	/**
	 * Set true only when SessionHandler receives event 773.
	 */
	private boolean m_bLogin = false;
	private int currenttime;
	private int hour, minute;

	/**
	 * One timer per activity; onDestroy cancels it so no further checks are scheduled after the
	 * screen goes away.
	 */
	private final Timer timer = new Timer();
	private TimerTask task;

	// Leaves the video when the given watch time is not a valid viewing period
	private Handler handler = new Handler() {

		// The Handler is built with the no-argument constructor on the thread that creates the
		// activity, so messages posted from the timer thread run on the UI thread, where Toast and
		// finish may be called. msg.obj is the watch-time string captured when the task was built,
		// so every check passes the same string. The activity finishes when Utils.isInValidTime
		// returns false for it.
		@Override
		public void handleMessage(Message msg) {
			String cmwatchtimeString = (String) msg.obj;
			if (!Utils.isInValidTime(cmwatchtimeString)) {
				Toast.makeText(ActCameraSDK.this, "非有效观看时间，自动退出视频",
						Toast.LENGTH_SHORT).show();
				finish();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reads the event code and its wparam/lparam from the message's data bundle; an absent "event"
	 * reads as 0, falls to default and does nothing.
	 */
	private Handler SessionHandler = new Handler() {
		public void handleMessage(Message msg) {
			int nEvent = msg.getData().getInt("event");
			switch (nEvent) {
			case 771:
				logout();
				// Only for event 771: reasons 1025 and 1028 map to fixed texts, 1026 hands lparam
				// to GetErrorDesc, and any other reason gets the generic text, which is shown
				// after logout().
				int nReason = msg.getData().getInt("wparam");
				String message = "";
				switch (nReason) {
				case 1025:
					message = "无法连接到服务器，请检查网络是否工作正常。";
					break;
				case 1028:
					message = "用户已经过期，请进行续费处理。";
					break;
				case 1026:
					message = ActCameraSDK.this.GetErrorDesc(msg.getData().getInt("lparam"));
					break;
				default:
					message = "出现无法预知的错误，请和开发商联系。";
				}
				showMessage(message);
				break;
			case 769:
				showMessage("正在连接...");
				break;
			// The camera list is reloaded first, then the login flag is set and playback restarts
			// with the key read in onCreate.
			case 773:
				loadAllCamera();
				m_bLogin = true;
				startcamera(key);
				break;
			case 774:
				showMessage("播放开始...");
				break;
			default:
				break;
			}
		}

	};

	private TextView mTextState;
	Camera cam;
	private String key;
	private String pipname;
	private String pippwd;

	/**
	 * The full-screen flag is set before super.onCreate, and FEATURE_NO_TITLE is requested before
	 * setContentView, as Android requires for window features to take effect.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		m_Session = AncdaSession.shareInstance();
		// Falls back to the session held by MainContext; with neither, the activity toasts and
		// finishes without inflating its layout, so m_Player and the timer are never set up.
		if (m_Session == null) {
			m_Session = MainContext.getM_Session();
		}
		if (m_Session == null) {
			showToast("视频服务连接失败!");
			finish();
		} else {

			setContentView(R.layout.act_camera_sdk);

			mTextState = (TextView) findViewById(R.id.txtState);
			m_Player = (PlayerWidget) findViewById(R.id.playerWidget);

			Intent data = getIntent();
			// The intent must carry a Camera under "data", because startcamera reads its CM_name
			// straight away.
			cam = (Camera) getIntent().getSerializableExtra("data");
			Boolean m_bLogin = data.getBooleanExtra("m_bLogin", true);
			key = data.getStringExtra("key");// 读出数据
			// A missing key becomes an empty string, so StartPlayer receives "" rather than null.
			if (key == null) {
				key = "";
			}
			startcamera(key);
			initListener();
			final String cmwatchtimeString = data.getStringExtra("cmwatchtimeString");
			task = new TimerTask() {
				@Override
				public void run() {
					handler.obtainMessage(0, cmwatchtimeString).sendToTarget();
				}
			};
			// A delay of 0 runs the first check at once, then one every 30 000 ms. TimerTask.run
			// executes on the timer's own thread, which is why the result is handed to handler.
			timer.schedule(task, 0, 30 * 1000);
		}
	}

	private void initListener() {
		m_Player.setOnPlayerWidgetListener(this);
		m_Player.setOnClickListener(this);
	}

	/**
	 * Maps a session error code to user text. Codes 10, 9 and 24 share one network-busy message.
	 * An unlisted code is written into the generic text; for example, 42 gives
	 * "未预知的错误(42)，请稍后重试！".
	 */
	private String GetErrorDesc(int Reason) {
		String sErrorDesc = null;
		switch (Reason) {
		case 18:
			sErrorDesc = "用户已经过期，请进行续费！";
			break;
		case 7:// 密码或者是用户名错误
			sErrorDesc = "用户名或者密码错误，请重新输入！";
			break;
		case 21:// 协议版本错误
			sErrorDesc = "客户端版本错误，请重新下载安装！";
			break;
		case 10:// 服务连接失败
		case 9:// 包过时，一般是网络问题。
		case 24:// 连接失败，可能网络不稳定。
			sErrorDesc = "网络正忙，请稍后再试！";
			break;
		case 3:
			sErrorDesc = "用户已经在别处登录，请稍后再试！";
			break;
		case 23:// 超过允许客户端同时连接数
			sErrorDesc = "用户已经达到同时登录上限，请稍后重试！";
			break;
		default:
			sErrorDesc = String.format("未预知的错误(%d)，请稍后重试！", Reason);
			break;
		}
		return sErrorDesc;
	}

	/**
	 * Only type 266 (states 513, 514, 515, 767) and type 268 (state 516) produce a toast; every
	 * other combination is ignored.
	 */
	@Override
	public void onPlayerState(int nType, int state) {
		switch (nType) {
		case 266:
			switch (state) {
			case 513:
				showMessage("网络连接失败...");
				break;
			case 514:
				showMessage("用户校验失败...");
				break;
			case 515:
				showMessage("视频已经离线...");
				break;
			case 767:
				showMessage("未知的错误...");
				break;
			default:
				break;
			}
			break;
		case 268:
			switch (state) {
			case 516:
				showMessage("对讲通道使用中，请稍候再试。");
				break;
			default:
				break;
			}
			break;
		}
		return;
	}

	@Override
	public void onCommandState(int nType, int state) {

	}

	@SuppressWarnings("deprecation")
	private void updatMessage(String msg) {
		mTextState.setText(msg);
	}

	@SuppressWarnings("deprecation")
	private void showMessage(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

	/**
	 * Walks the tree depth first: a node's own cameras are appended before recursing into each
	 * child node in array order, so cameras end up grouped by subtree. A null array from the
	 * session is skipped.
	 */
	private void fillChildrenForNode(String pKey) {
		AncdaCamera children[] = m_Session.GetCamera(pKey);
		AncdaNode childchildren[] = m_Session.GetNode(pKey);
		if (children != null) {
			for (AncdaCamera camera : children) {
				m_lstCamera.add(camera);
				Log.e(TAG, "NodeName==" + camera.Name + "NodeKey==" + camera.Key);
			}
		}
		if (childchildren != null) {
			for (AncdaNode subnode : childchildren) {
				fillChildrenForNode(subnode.Key);
			}
		}
	}

	private void loadAllCamera() {
		m_lstCamera.clear();
		// The empty key is used as the root of the tree.
		fillChildrenForNode("");
	}

	private void logout() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		logout();
	}

	/**
	 * The activity is passed as the listener for onPlayerState and onCommandState; alarm and audio
	 * are switched off after the player starts.
	 */
	public void startcamera(String ConnStr) {

		m_Player.SetCurrentNetwork(0);
		m_Player.StartPlayer(cam.CM_name, ConnStr, this);
		m_Player.EnableAlarm(false);
		m_Player.EnableAudio(false);
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	public void onDestroy() {
		timer.cancel();
		super.onDestroy(); // 释放资源
	}

	/**
	 * Null until the first tap on the player; showPop keeps the last popup here so that a second
	 * tap can dismiss it.
	 */
	Pop pop = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playerWidget:
			showPop();

			break;

		default:
			break;
		}
	}

	/**
	 * Acts as a toggle: a showing popup is dismissed, otherwise a new Pop is built and shown at
	 * the top of the root view.
	 */
	private void showPop() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		} else {
			pop = new Pop();
			pop.showAtLocation(getRootView(), Gravity.TOP, 0, 0);
		}
	}

	/**
	 * Full-width top bar holding the common video header layout; its left view dismisses the bar
	 * and then finishes the activity.
	 */
	class Pop extends PopupWindow {

		public Pop() {
			// 设置背景
			setBackgroundDrawable(new ColorDrawable());
			// The non-null background, together with focusable and outside-touchable, lets a touch
			// outside the bar or the Back key dismiss it.
			setFocusable(true);
			setOutsideTouchable(true);
			setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			setHeight(mContext.getResources().getDimensionPixelSize(
					R.dimen.common_bar_height));
			setAnimationStyle(R.style.anim_popup_from_top);
			// 增加控件
			View mainView = LayoutInflater.from(mContext).inflate(
					R.layout.common_video_header, null);
			setContentView(mainView);

			View left = mainView.findViewById(R.id.left);
			left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					finish();
				}
			});

		}
	}
}
