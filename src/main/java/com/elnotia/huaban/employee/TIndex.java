/*
 * Home screen for a class that lists its children with today's arrival state and temperature,
 * totals them and offers per-child screens. onCreate works out the class id and sets up
 * pull-to-refresh and the adapter. updateData fetches the list for that class. When the screen is
 * the home tab, it also checks the returned version, which either offers a download or starts
 * push. onResume reloads on the first showing and afterwards only once the refresh interval has
 * passed since the last onPause. Push notices of card swipes reload the list and are handed to the
 * attendance list.
 */
package com.elnotia.huaban.employee;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.elnotia.huaban.employee.bean.MClass;
import com.elnotia.huaban.employee.bean.Student;
import com.elnotia.huaban.employee.bean.User;
import com.elnotia.huaban.employee.bean.ValueFixer;
import com.elnotia.huaban.employee.bean.Version;
import com.elnotia.huaban.employee.db.AccountPref;
import com.elnotia.huaban.employee.db.ConfigRefresh;
import com.elnotia.huaban.employee.jpush.JPushHuabanUtil;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.logger.Logger;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.network.download.DownLoadManager;
import com.dm.network.download.DownloadTask;
import com.dm.ui.activity.ActivityStack;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.DialogCallBack;
import com.dm.ui.dialog.IDialog;
import com.dm.ui.widget.BigListView;
import com.dm.utils.DataValidation;
import com.dm.utils.DateUtils;
import com.dm.utils.FileUtil;
import com.dm.utils.PackageUtil;
import com.dm.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 老师首页: the class's children today. Also the page of one class opened from MIndex ("data").
 */
public class TIndex extends BaseActivity {
	public static final String TAG = "TIndex";
	@InjectView(id = R.id.total_str)TextView total_str;
	/**
	 * The click and itemClick values name methods of this class, so they must keep matching
	 * attendance and onItemClick.
	 */
	@InjectView(id = R.id.attendance, click = "attendance")View attendance;
	@InjectView(id = R.id.listview, itemClick = "onItemClick")BigListView listView;
	@InjectView(id = R.id.empty)TextView empty;
	@InjectView(id = R.id.contanier)ScrollView contanier;
	@InjectView(id = R.id.ptr)PtrClassicFrameLayout mPtrFrame;
	@Inject
	IDialog dialoger;
	@Inject
	AccountPref accountPref;
	@Inject
	ConfigRefresh configRefresh;

	BeanAdapter<Student> beanAdapter = null;
	Version version;
	/**
	 * Set while an APK download runs, so a refresh in the meantime does not show the update dialog
	 * again.
	 */
	private boolean isdownloading = false;
	/**
	 * True when no class came in the intent; only then is the back button hidden and the version
	 * checked after a fetch.
	 */
	private boolean isTab = true;//作为首页标签
	/**
	 * Class id sent with each fetch. It stays null when neither the intent, the director's current
	 * class nor the teacher's own class gives one, and updateData then only shows a toast.
	 */
	private String cid = null;
	/**
	 * True only between a successful online onCreate and the first onResume, which then reloads
	 * once.
	 */
	private boolean isInit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.t_index);
		accountPref.load();
		configRefresh.load();
		// Offline, none of the setup below runs: the adapter stays null and isInit false, so this
		// screen instance never loads the list.
		if (!hasInternetConnected()) {
			showToast("无网络连接");
		} else {
			//1.班级: 园长从MIndex带入, 老师用自己的班
			MClass mc = (MClass) getIntent().getSerializableExtra("data");
			isTab = mc == null;
			// A director opening the tab without a class falls back to MainContext's current
			// class; otherwise the teacher's own class is used below.
			if (mc == null && MainContext.isM())
				mc = MainContext.getCurrentMClass();
			String cName = "";
			if (mc != null) {
				cid = mc.C_id;
				cName = mc.C_name;
			} else if (MainContext.getCls() != null) {
				User.Cls cls = MainContext.getCls();
				cid = cls.C_id;
				cName = cls.C_name;
			}
			if (isTab)
				hideLeft();
			//今日接送只列自己班的
			attendance.setVisibility(MainContext.getCls() != null ? View.VISIBLE : View.GONE);
			// The header shows the kindergarten name and the class name, which is empty when no
			// class was found.
			setHeaderTitle(MainContext.getCurrKindergarten().K_name + " " + cName);
			//2.刷新
			mPtrFrame.setLastUpdateTimeRelateObject(this);
			mPtrFrame.setPtrHandler(new PtrHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					updateData();
				}
				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
					// A pull starts a refresh only when the scroll view wrapping the list is at
					// its top.
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, contanier, header);
				}
			});
			//3.小朋友
			beanAdapter = new BeanAdapter<Student>(getContext(), R.layout.t_index_item) {
				@Override
				public void bindView(View itemV, int position, Student jo) {
					ViewHolder holder = ViewHolder.getHolder(itemV);
					ViewUtil.bindView(holder.getView(R.id.name), jo.S_name);
					// Without a photo, a default picture is chosen from the child's sex.
					if (DataValidation.isEmpty(jo.S_photo))
						ViewUtil.bindView(holder.getView(R.id.pic), ValueFixer.getManOrWomenImg(0, jo.S_sex), "round");
					else
						ViewUtil.bindView(holder.getView(R.id.pic), jo.S_photo, "round");
					// Any non-empty attendance value counts as arrived.
					ViewUtil.bindView(holder.getView(R.id.state), DataValidation.isEmpty(jo.attendance) ? "未到" : "已到");
					// With no health record the temperature is empty, and its colour is worked out
					// from that same empty value.
					String tmp = jo.health != null ? jo.health.MC_temperature : "";
					ViewUtil.bindView(holder.getView(R.id.temp), tmp, "temperature");
					TextView ttv = (TextView) holder.getView(R.id.temp);
					ttv.setTextColor(ValueFixer.getTempratureColor(mContext, tmp));
				}
			};
			listView.setAdapter(beanAdapter);
			listView.setEmptyView(empty);
			isInit = true;
		}
	}

	private void updateData() {
		// refreshComplete is still needed here, or the pull-to-refresh header would keep spinning.
		if (cid == null) {
			showToast("未能获取班级信息");
			mPtrFrame.refreshComplete();
			return;
		}
		DhNet net = new DhNet(Config.act_t_index);
		net.addParam("cid", cid);
		net.addParam("kid", MainContext.getCurrKindergarten().K_id);
		net.addParam("access_token", MainContext.getAccessToken());
		net.doGet(new NetTask(TIndex.this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// Any other status leaves the list as it was and only ends the refresh.
				if ("success".equalsIgnoreCase(response.status)) {
					List<Student> ss = response.listFrom(Student.class, "data.list");
					// The list is replaced rather than appended to; if the response has no list,
					// it ends up empty.
					beanAdapter.clear();
					int real = 0;
					if (ss != null) {
						for (Student s : ss) {
							if (!DataValidation.isEmpty(s.attendance))
								real++;
						}
						beanAdapter.addAll(ss);
					}
					beanAdapter.notifyDataSetChanged();
					// For example, 3 children of whom 2 have an attendance value give
					// 共3名小朋友，今日已到2名.
					total_str.setText("共" + beanAdapter.getCount() + "名小朋友，今日已到" + real + "名");
					// Only the home tab checks for a new app version, so a class page opened from
					// MIndex never prompts.
					if (isTab) {
						version = JSONObject.parseObject(response.version, Version.class);
						update(version);
					}
				}
				mPtrFrame.refreshComplete();
			}

			@Override
			public void onErray(Response response) {
				super.onErray(response);
				mPtrFrame.refreshComplete();
			}
		});
	}

	/**今日接送*/
	public void attendance() {
		gotoActivityWithDefaultAnmi(ActAttendanceList.class);
	}

	/**小朋友: 接送实况/健康记录/写评语/宝宝信息*/
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Student s = beanAdapter.getTItem(position);
		// The order of screens matches the four item labels, because which indexes this array.
		final Class<?>[] screens = { ActAttendanceDate.class, ActHealth.class, TWRemark.class, ActBabyInfo.class };
		// When this screen is embedded in a parent activity, the dialog is built on the parent;
		// otherwise it is built on this screen.
		new AlertDialog.Builder(getParent() != null ? getParent() : mContext).setTitle(s.S_name)
				.setItems(new String[] { "接送实况", "健康记录", "写评语", "宝宝信息" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The child is set in MainContext and also passed as "student", so the
						// next screen can read it either way.
						MainContext.setmStudent(s);
						Bundle b = new Bundle();
						b.putSerializable("student", s);
						gotoActivityWithDefaultAnmi(screens[which], b);
					}
				}).show();
	}

	/**刷卡推送: 刷新首页, 并交给接送列表朗读*/
	public void attendanceNotice(Date time, String alert) {
		updateData();
		// If the attendance list is already open it receives the alert; otherwise it is opened
		// with "alert" in its extras.
		ActAttendanceList list = (ActAttendanceList) ActivityStack.getInstanse().getActivityByClass(ActAttendanceList.class);
		if (list != null) {
			list.attendanceNotice(alert);
		} else {
			Bundle b = new Bundle();
			b.putString("alert", alert);
			gotoActivityWithDefaultAnmi(ActAttendanceList.class, b);
		}
	}

	private void update(final Version version) {
		final String V_code = version.V_code;
		final String V_name = version.V_name;
		final String downloadUrl = version.V_downloadUrl;
		String V_Forcedupdate = version.V_Forcedupdate;
		String msg = version.V_Updatememo;
		// File name suffix built from name and code, e.g. V_name 2.1 and V_code 21 give
		// _2.121.apk.
		final String apkInfo = "_" + V_name + V_code + ".apk";
		// Only INSTALLED_UPDATE offers an update; any other state goes straight to starting push.
		int status = PackageUtil.getAPKState(getPackageManager(), getPackageName(), 0, V_code, 3);
		if (status == PackageUtil.INSTALLED_UPDATE) {
			// A forced update ("1") uses a dialog that cannot be cancelled, and declining it
			// closes this screen; declining an optional update starts push instead.
			if ("1".equals(V_Forcedupdate)) {
				if (!isdownloading) {
					dialoger.showDialogNoCancel(mContext, "提示", msg, "确定", "取消", new DialogCallBack() {
						@Override
						public void onClick(int which) {
							// -1 is handled as the confirm button (确定); any other value counts as
							// declining.
							if (which == -1) {
								if (DataValidation.isEmpty(downloadUrl)) {
									showToast("无法读取下载地址,请稍后再试");
								} else {
									downloadApk(downloadUrl, apkInfo);
								}
							} else {
								showToast("取消更新");
								TIndex.this.finish();
							}
						}
					});
				}
			} else {
				if (!isdownloading) {
					dialoger.showDialog(mContext, "提示", msg, "确定", "取消", new DialogCallBack() {
						@Override
						public void onClick(int which) {
							if (which == -1) {
								if (DataValidation.isEmpty(downloadUrl)) {
									showToast("无法读取下载地址,请稍后再试");
								} else {
									downloadApk(downloadUrl, apkInfo);
								}
							} else {
								showToast("取消更新");
								startPush();
							}
						}
					});
				}
			}
		} else {
			startPush();
		}
	}

	private void startPush() {
		// Push is started only when no update is offered or an optional one is declined;
		// confirming a download does not reach this method.
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		//确保推送处于可接收状态
		JPushHuabanUtil.resumePush(getApplicationContext());
		//清除所有通知栏信息
		JPushHuabanUtil.clearAllNotifications(this);
		Set<String> ss = new HashSet<String>();
		// The only tag is the stored login mobile, and the alias argument is null.
		ss.add(accountPref.mobile);
		JPushInterface.setAliasAndTags(getApplicationContext(), null, ss, null);
		// Sound and vibration follow the stored settings; setNotifactionType decides what a null
		// flag means.
		JPushHuabanUtil.setNotifactionType(mContext, accountPref.sound, accountPref.vibrator);
	}

	private void downloadApk(String url, String fileName) {
		// Set first so a refresh during the download does not offer the update again; it is
		// cleared on stop or end.
		isdownloading = true;
		String path = FileUtil.getDir().getAbsolutePath();
		final String absPath = path + "/" + fileName;
		final ProgressDialog pd = (ProgressDialog) dialoger.showProgressDialog(mContext, "", "新版本下载中", false);
		DownLoadManager dm = new DownLoadManager();
		// The callback is registered under this class's name, the same key passed to download
		// below.
		dm.regeisterCallBack(getClass().getName(), new DownLoadManager.DownLoadCallBack() {
			@Override
			public void onStop(DownloadTask task) {
				pd.dismiss();
				isdownloading = false;
			}
			@Override
			public void onPersent(DownloadTask task, float per) {
				// per is a fraction, so 0.456 shows 45% because the cast drops the decimals.
				pd.setMessage("请稍候，正在下载  " + (int) (per * 100) + "%");
			}
			@Override
			public void onEnd(DownloadTask task) {
				pd.dismiss();
				// The finished file at absPath is handed to the installer.
				PackageUtil.install(mContext, new File(absPath));
				isdownloading = false;
			}
		});
		dm.download(getClass().getName(), url, null, path + "/" + fileName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume()");
		boolean isRefresh = false;
		// The first resume after setup always reloads.
		if (isInit) {
			isInit = false;
			isRefresh = true;
		} else {
			long old = configRefresh.tIndexInterval;
			// 0 means the screen has not been paused yet, so there is no reload.
			if (old != 0) {
				int seconds = DateUtils.intervalSeconds(new Date(), new Date(old));
				Logger.i(TAG, "间隔--" + seconds);
				// Seconds since the last pause are cut to whole minutes and must exceed the
				// interval; with an interval of 10, 659 seconds is 10 minutes and does not reload,
				// while 660 seconds is 11 and does.
				isRefresh = seconds / 60 > Config.REFRESH_INTERVAL;
			}
		}
		// Created offline, the screen has no list to fill, so it does not reload.
		if (isRefresh && beanAdapter != null) {
			updateData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause()");
		// Stored on each pause so onResume can measure how long the screen was away.
		configRefresh.tIndexInterval = new Date().getTime();
	}
}
