/*
 * Shows the current class's card-swipe list for today, lets the user pull to reload it, and can
 * speak an alert text aloud with a speech synthesizer. onCreate sets up the pull handler and the
 * row adapter, stamps today's date and loads data through updateData. Only after that does it
 * create the synthesizer and speak any "alert" intent extra, so ttsPlay and attendanceNotice need
 * onCreate to have run first. updateData replaces the adapter's rows from the attendance endpoint,
 * and every path through it ends the pull-refresh animation. The synthesizer is released in
 * onDestroy, and the screen is held on through the window flag and the wakeLock calls in resume
 * and pause.
 */
package com.elnotia.huaban.employee;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotia.huaban.employee.bean.AttendanceSimple;
import com.elnotia.huaban.employee.bean.User;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DateUtils;
import com.dm.utils.ViewUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvent;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.imgloader.ActCommonSingleImg;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Date;
import java.util.List;

public class ActAttendanceList extends BaseActivity {

	@InjectView(id = R.id.date) TextView txtDate;
	@InjectView(id = R.id.listview, itemClick = "onItemClick") ListView listView; 
	BeanAdapter<AttendanceSimple> beanAdapter = null;
	@InjectView(id = R.id.ptr) PtrClassicFrameLayout mPtrFrame;

	/**
	 * Read once when the activity is built; if it is null, the header title is skipped and every
	 * load stops with a toast.
	 */
	User.Cls cls = MainContext.getCls();

	// 语音合成对象
	private SpeechSynthesizer mTts;

	private String mEngineType = SpeechConstant.TYPE_CLOUD;

	// 默认云端发音人
	private String voicer = "xiaoyan";

	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {

		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakResumed() {

		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {

		}

		@Override
		public void onCompleted(SpeechError error) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

			if (SpeechEvent.EVENT_SESSION_ID == eventType) {
				String sid = obj.getString(SpeechEvent.KEY_EVENT_SESSION_ID);
				Log.e("BaseActivity", "session id =" + sid);
			}
		}
	};

	/**
	 * 初始化监听器。
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d("BaseActivity", "InitListener init() code = " + code);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		setContentView(R.layout.act_attendance_list);
		if (cls != null)
			setHeaderTitle(cls.C_name);

		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.disableWhenHorizontalMove(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Clearing first leaves the list empty while the request runs; a reply with empty
				// data then keeps it empty.
				beanAdapter.clear();
				updateData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Checks listView instead of the passed content view, so pulling only starts when
				// the list itself is scrolled to the top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}
		});

		beanAdapter = new BeanAdapter<AttendanceSimple>(getContext(), R.layout.item_attendance) {

			@Override
			public void bindView(View itemV, int position, AttendanceSimple jo) {
				ViewHolder holder = ViewHolder.getHolder(itemV);

				TextView txtTime = (TextView)holder.getView(R.id.time);
				TextView txtTitle = (TextView)holder.getView(R.id.txt);

				// Item views are recycled, so both branches must set the colours explicitly.
				// Otherwise a view reused from row 0 would keep red text further down the list.
				if (position == 0) {
					ViewUtil.bindView(holder.getView(R.id.time), jo.time, "time");
					txtTime.setTextColor(mContext.getResources().getColor(R.color.red));
					txtTitle.setTextColor(mContext.getResources().getColor(R.color.red));
					txtTime.setText(txtTime.getText().toString());
				} else {
					txtTime.setTextColor(mContext.getResources().getColor(R.color.black));
					txtTitle.setTextColor(mContext.getResources().getColor(R.color.black));
					ViewUtil.bindView(holder.getView(R.id.time), jo.time, "time");
				}

				txtTitle.setText(jo.S_name + " "
						+ mContext.getString(R.string.str_shuaka));
			}
		};

		beanAdapter.setOnInViewClickListener(R.id.pic, new BeanAdapter.InViewClickListener() {
			@Override
			public void OnClickListener(View parentV, View v, Integer position, Object values) {

				AttendanceSimple as = beanAdapter.getItem(position);

				Bundle bundle = new Bundle();
				// The viewer title is the swipe time, a space, the student name and a parents
				// suffix; the photo URL comes from the row's A_pic.
				bundle.putString("title", as.time + " " + as.S_name + "家长");
				bundle.putInt("title_position", 2);
				bundle.putString("image_url", as.A_pic);
				bundle.putBoolean("isDownload", true);
				gotoActivityWithDefaultAnmi(ActCommonSingleImg.class, bundle);
			}
		});

		beanAdapter.clear();

		listView.setAdapter(beanAdapter);

		// Formats the current day as month.day, e.g. 5 March gives "03.05".
		txtDate.setText(DateUtils.formatDate(new Date(), "MM.dd"));
		updateData();
		
		//创建合成对象
		mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);  
		String alert = getIntent().getStringExtra("alert");
		if (alert != null) ttsPlay(alert);
	}

	private void updateData() {

		// Without refreshComplete here, a pull started with no class would leave the header
		// spinning.
		if (cls == null) {
			showToast("未能获取班级信息");
			mPtrFrame.refreshComplete();
			return;
		}

		DhNet net = new DhNet(Config.attendance_notice);	
		net.addParam("cid", cls.C_id);
		net.addParam("access_token", MainContext.getAccessToken());
		net.doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					// Empty data leaves whatever rows the adapter already holds and just redraws.
					if (response.isNull(response.data)) {
						beanAdapter.notifyDataSetChanged();
						mPtrFrame.refreshComplete();
						return;
					}

					List<AttendanceSimple> res = response.listFrom(AttendanceSimple.class, "data.list");
					// Clears again so the reply replaces the rows rather than adding to them, also
					// when the load did not come from a pull.
					beanAdapter.clear();
					beanAdapter.addAll(res);
					beanAdapter.notifyDataSetChanged();
				}
				// A non-success status keeps the current rows but still stops the refresh header.
				mPtrFrame.refreshComplete();
			}
		});
	}

	private void ttsPlay(String content) {

		// 设置参数
		setParam();
		// Parameters are applied again before every utterance.
		mTts.startSpeaking(content, mTtsListener);
	}

	private void setParam() {
		// Clears all earlier parameters before setting them, so no old setting carries over.
		mTts.setParameter(SpeechConstant.PARAMS, null);
		// The cloud branch uses the voicer field and sets speed, pitch and volume to 50; the other
		// branch selects the local engine with an empty voice name.
		if (mEngineType.equals(SpeechConstant.TYPE_CLOUD)) {
			mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
			mTts.setParameter(SpeechConstant.VOICE_NAME, voicer);
			//设置合成语速
			mTts.setParameter(SpeechConstant.SPEED, "50");
			//设置合成音调
			mTts.setParameter(SpeechConstant.PITCH, "50");
			mTts.setParameter(SpeechConstant.VOLUME, "50");
		}else {
			mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL);
			mTts.setParameter(SpeechConstant.VOICE_NAME, "");
		}
		mTts.setParameter(SpeechConstant.STREAM_TYPE, "3");
		mTts.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true");
		mTts.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		// The synthesized audio is also written as wav to msc/tts.wav under external storage.
		mTts.setParameter(SpeechConstant.TTS_AUDIO_PATH, Environment.getExternalStorageDirectory()+"/msc/tts.wav");		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		release();
	}

	/**
	 * Speaks the given text, then reloads the list so the new swipe appears; it needs mTts, which
	 * onCreate creates.
	 */
	public void attendanceNotice(String alertStr) {

		ttsPlay(alertStr);
		
		updateData();
	}
	
	@Override
	 public void finish() {
	  super.finish();
	  wakeLock.turnScreenOff();
	 }
	
	@Override
	protected void onPause() {
	 super.onPause();
	 // Pausing turns the screen off through wakeLock, and onResume turns it back on.
	 if (wakeLock != null) {
	  wakeLock.turnScreenOff();
	 }
	}

	@Override
	protected void onResume() {
	 super.onResume();
	 wakeLock.turnScreenOn();
	}

	/**
	 * 释放资源
	 */
	private void release() {
		// The null check covers a destroy that happens before onCreate reached createSynthesizer.
		if (null != mTts) {
			// 退出时释放连接
			mTts.stopSpeaking();
			mTts.destroy();
		}
	}
}
