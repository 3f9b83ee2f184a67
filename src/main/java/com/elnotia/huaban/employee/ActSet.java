/*
 * Settings screen: it shows the installed version name and keeps the sound and vibration switches
 * in AccountPref, passing them on to the push helper. It also offers password change, a version
 * check, logout and copying a QQ number. Clicks reach changePwd, quit, check_version and copyQq
 * through the method names given in the InjectView annotations. A version check asks the server
 * for the latest version and compares its code with the installed package. If the user confirms,
 * it downloads the APK into FileUtil's directory and hands it to the installer when the download
 * ends. Logout resets push alias and tags, clears user info and exits the activity stack.
 */
package com.elnotia.huaban.employee;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.elnotia.huaban.employee.bean.Version;
import com.elnotia.huaban.employee.db.AccountPref;
import com.elnotia.huaban.employee.jpush.JPushHuabanUtil;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.network.download.DownLoadManager;
import com.dm.network.download.DownloadTask;
import com.dm.ui.activity.ActivityStack;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.DialogCallBack;
import com.dm.ui.dialog.IDialog;
import com.dm.utils.ClipBoardUtil;
import com.dm.utils.DataValidation;
import com.dm.utils.FileUtil;
import com.dm.utils.PackageUtil;
import com.dm.utils.UIHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class ActSet extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	@Inject
	AccountPref accountPref;
	@InjectView(id = R.id.version)
	TextView version;
	@Inject
	IDialog dialoger;

	@InjectView(click = "changePwd", id = R.id.change_pwd)
	View change_pwd;
	@InjectView(click = "quit", id = R.id.quit)
	View quit;

	@InjectView(click = "check_version", id = R.id.check_version)
	View check_version;

	@InjectView(id = R.id.check_vibrator)
	CheckBox check_vibrator;
	@InjectView(id = R.id.check_sound)
	CheckBox check_sound;

	@InjectView(click = "copyQq", id = R.id.footer_copy_qq)
	TextView footer_copy_qq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_set);
		if (accountPref != null)
			accountPref.load();
		setHeaderTitle("设置");
		// Listeners are attached before the stored values are applied, so a setChecked call that
		// changes a box's state already runs onCheckedChanged, which re-sends the notification
		// type and commits the preferences.
		check_sound.setOnCheckedChangeListener(this);
		check_vibrator.setOnCheckedChangeListener(this);
		String vText = getVersionName();
		version.setText("当前版本" + vText);
		check_sound.setChecked(accountPref.sound);
		check_vibrator.setChecked(accountPref.vibrator);
	}

	/**
	 * 得到版本信息
	 */
	private String getVersionName() {
		// Stays empty if the package lookup throws, so the label then shows only its prefix.
		String version = "";
		try {
			PackageManager packageManager = getPackageManager();
			// getPackageName()是你当前类的包名
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			version = packInfo.versionName;

		} catch (Exception e) {

			e.printStackTrace();
		}
		return version;

	}

	public void changePwd() {
		gotoActivity(ActSetChangePwd.class, R.anim.slide_right_in,
				R.anim.slide_left_out);
	}

	public void check_version() {
		DhNet net = new DhNet();
		net.setUrl(Config.version);
		net.addParam("access_token", MainContext.getAccessToken());
		net.doGet(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				// Any status other than success gets the same no-new-version toast as an
				// up-to-date install.
				if ("success".equalsIgnoreCase(response.status)) {
					Version version = JSONObject.parseObject(
							response.version, Version.class);
					final String V_code = version.V_code;
					final String V_name = version.V_name;
					final String downloadUrl = version.V_downloadUrl;
					int status = PackageUtil.getAPKState(
							ActSet.this.getPackageManager(), getPackageName(),
							0, V_code, 3);
					// 如果本地版本低于服务器版本则提示更新
					if (status == PackageUtil.INSTALLED_UPDATE) {
						String msg = String.format(getResources().getString(R.string.version_msg), version.V_Updatememo);
						dialoger.showDialog(mContext, "提示", msg, "立即更新", "取消",
								new DialogCallBack() {

									@Override
									public void onClick(int what) {
										if (what == DialogInterface.BUTTON_POSITIVE) {
											if (DataValidation
													.isEmpty(downloadUrl)) {
												showToast("无法读取下载地址,请稍后再试");
											} else {
												// The file name is built from server fields; for
												// example, V_name 2.1 and V_code 21 give _2.121.apk,
												// which downloadApk then checks against its
												// directory.
												downloadApk(downloadUrl, "_"+V_name+V_code+".apk");
											}
										} else {
											showToast("取消更新");
										}
									}
								});
					} else {
						showToast(getString(R.string.version_no_new));
					}
				} else
					showToast(getString(R.string.version_no_new));
			}
		});
	}

	/**
	 * 下载包
	 * 
	 * @param url
	 */
	private void downloadApk(String url, String fileName) {
		File dir = FileUtil.getDir();
		String path = dir.getAbsolutePath();
		// Because fileName comes from server-supplied version fields, the resolved path must stay
		// under dir; a name that climbs out with .. is refused with the same toast as a missing
		// URL.
		if (!isInsideDir(dir, new File(dir, fileName))) {
			showToast("无法读取下载地址,请稍后再试");
			return;
		}
		final String absPath = path + "/" + fileName;
		final ProgressDialog pd = (ProgressDialog) dialoger
				.showProgressDialog(mContext, "", "新版本下载中", false);
		DownLoadManager dm = new DownLoadManager();
		// The class name is both the callback key here and the task key passed to download below,
		// which ties progress and end events to this dialog.
		dm.regeisterCallBack(getClass().getName(), new DownLoadManager.DownLoadCallBack() {

			@Override
			public void onStop(DownloadTask task) {
				pd.dismiss();
			}

			@Override
			public void onPersent(DownloadTask task, float persent) {
				// persent is multiplied by 100 and truncated, so 0.375 shows 37%.
				pd.setMessage("请稍候，正在下载  " + (int) (persent * 100) + "%");

			}

			@Override
			public void onEnd(DownloadTask task) {
				pd.dismiss();
				// Installs from absPath, the same path handed to download.
				PackageUtil.install(mContext, new File(absPath));
			}
		});
		dm.download(getClass().getName(), url, null, path + "/" + fileName);
	}

	private boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			// The trailing separator stops a sibling such as /sdcard/app2/x from passing as inside
			// /sdcard/app.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			e.printStackTrace();
			// A path that cannot be canonicalized counts as outside.
			return false;
		}
	}

	public void quit() {
		dialoger.showDialog(mContext, "提示", "确定退出花伴？", new DialogCallBack() {

			@Override
			public void onClick(int what) {
				// Only the positive button acts; any other choice does nothing.
				if (what == DialogInterface.BUTTON_POSITIVE) {
					// 退出时设置别名标签为空
					Set<String> ss = new HashSet<String>();
					// The tag set holds a single empty string rather than being empty, sent with a
					// null alias and null callback.
					ss.add("");
					JPushInterface.setAliasAndTags(getApplicationContext(),
							null, ss, null);
					JPushHuabanUtil.stopPush(getApplicationContext());
					Intent intent = new Intent();
					intent.setClass(mContext, ActLogin.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					Utils.clearUserInfo(accountPref, false);
					ActSet.this.finish();
					ActivityStack.getInstanse().exit(mContext);
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == check_sound.getId()) {
			accountPref.sound = isChecked;
		} else if (buttonView.getId() == check_vibrator.getId()) {
			accountPref.vibrator = isChecked;
		}
		// Both current flags are sent on every change, not only the one that toggled, and then
		// written to storage.
		JPushHuabanUtil.setNotifactionType(mContext, accountPref.sound,
				accountPref.vibrator);
		accountPref.commit();
	}
	
	public void copyQq(){
		dialoger.showDialog(mContext, "提示", "复制QQ号码?", new DialogCallBack() {
			
			@Override
			public void onClick(int what) {
				if(what==DialogInterface.BUTTON_POSITIVE){
					String tmp=getString(R.string.footer_qq);
					// Copies the trimmed text after the first QQ; if QQ is absent, indexOf returns
					// -1 and only the first character is dropped.
					String qq=tmp.substring(tmp.indexOf("QQ")+2).trim();
					ClipBoardUtil.copy(getContext(), qq);
					UIHelper.makeToast(mContext, "QQ号已经复制到剪贴板中");
				}
			}
		});
	}
}
