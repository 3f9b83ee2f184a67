/*
 * Shows the current kindergarten's classes with attendance, a list of student health records and a
 * ranked list read from one server request. onCreate builds the title bar, the pull-to-refresh and
 * the three list adapters, but only when a network connection exists. updateData fetches
 * Config.act_m_index for the current kindergarten and fills a summary line and all three adapters.
 * It then checks the returned version, which either offers an APK download or starts JPush.
 * onResume reloads on the first showing after setup, or when the time since the last onPause
 * exceeds Config.REFRESH_INTERVAL minutes; onPause records that time.
 */
package com.elnotia.huaban.employee;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnotia.huaban.employee.bean.Kindergarten;
import com.elnotia.huaban.employee.bean.MClass;
import com.elnotia.huaban.employee.bean.MGrade;
import com.elnotia.huaban.employee.bean.MRank;
import com.elnotia.huaban.employee.bean.StudentHealth;
import com.elnotia.huaban.employee.bean.ValueFixer;
import com.elnotia.huaban.employee.bean.Version;
import com.elnotia.huaban.employee.db.AccountPref;
import com.elnotia.huaban.employee.db.ConfigRefresh;
import com.elnotia.huaban.employee.jpush.JPushHuabanUtil;
import com.elnotia.huaban.employee.listener.OnClickedItemListener;
import com.elnotia.huaban.employee.views.PopChooseK;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.logger.Logger;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.network.download.DownLoadManager;
import com.dm.network.download.DownloadTask;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.DialogCallBack;
import com.dm.ui.dialog.IDialog;
import com.dm.ui.widget.BigGridView;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 园长首页
 */
public class MIndex extends BaseActivity {
	public static final String TAG = "MIndex";
	@InjectView(id = R.id.gridview, itemClick = "onItemClick")BigGridView gridview;
	BeanAdapter<MClass> beanAdapterClass = null;
	@InjectView(id = R.id.listview_hel,itemClick = "onHelItemClick")BigListView listViewHel;
	@InjectView(id = R.id.empty_heal)TextView empty_heal;
	@InjectView(id = R.id.empty_rank)TextView empty_rank;
	private BeanAdapter<StudentHealth> beanAdapterHealth = null;
	@InjectView(id = R.id.listview_rank,itemClick="onRankItemClick")BigListView listViewRank;
	private BeanAdapter<MRank> beanAdapterRank = null;
	@InjectView(id = R.id.contanier)ScrollView contanier;//内容
	@InjectView(id = R.id.total_str)TextView total_str;
	@InjectView(id = R.id.ptr)PtrClassicFrameLayout mPtrFrame;
	@Inject
	IDialog dialoger;
	
	@Inject
	AccountPref accountPref;
	@Inject
	ConfigRefresh configRefresh;
	
	Version version;
	/**
	 * Stops the update dialog from opening again while an APK download runs; downloadApk sets it
	 * and the download callbacks clear it on stop or end.
	 */
	private boolean isdownloading = false;
	ImageView group = null;
	ImageView cam = null;
			
	/**
	 * Set when the user picks a different kindergarten; the next successful updateData consumes it
	 * to make the first class of the new list the current class.
	 */
	private boolean flag_change_k = false;//是否切换过幼儿园
	/**
	 * True only after the online setup in onCreate finishes; onResume uses it once to force the
	 * first load, then clears it.
	 */
	private boolean  isInit = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.m_index);
		accountPref.load();
		configRefresh.load();
		// Offline, no views are set up and beanAdapterClass stays null, which onResume checks
		// before reloading.
		if (!hasInternetConnected()) {
			showToast("无网络连接");
		}else{
			//1.标题栏
			if ( MainContext.getCurrentUser() != null) {
				// The initial title joins the user's province, city and area with the kindergarten
				// name, while a later switch at the group icon sets only the kindergarten name.
				String title = ValueFixer.formatStr(MainContext.getCurrentUser().E_province)+
									ValueFixer.formatStr(MainContext.getCurrentUser().E_city)+
									ValueFixer.formatStr(MainContext.getCurrentUser().E_area)+
									MainContext.getCurrKindergarten().K_name;
				setHeaderTitle(title);
			}
			group = new ImageView(mContext);
			group.setImageResource(R.drawable.group);
			mTitleHeaderBar.setCustomizedLeftView(group);
			group.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The dropdown receives the full kindergarten list and the id of the entry at
					// the current index so it can mark the selection.
					final PopChooseK chooseK = new PopChooseK(getParent(),mContext,
							MainContext.getKindergartens(),MainContext.getKindergartens().get( MainContext.getCurrentKidIndex()).K_id);
					chooseK.showAsDropDown(group);
					chooseK.setListener(new OnClickedItemListener() {
						@Override
						public void itemClicked(int position) {
							// Tapping the already selected kindergarten does nothing and leaves
							// the popup open.
							if (MainContext.getCurrentKidIndex() != position) {
								// The flag and the new index are set before updateData so the
								// request uses the new kid and the first class gets selected.
								flag_change_k = true;
								showToast("选择了："+MainContext.getKindergartens().get(position).K_name);
								//选择其他幼儿园
								MainContext.setCurrentKidIndex(position);
								setHeaderTitle(MainContext.getKindergartens().get(position).K_name);
								updateData();
								chooseK.dismiss();
							}
						}
					});
				}
			});
			
			cam = new ImageView(mContext);
			cam.setImageResource(R.drawable.icon_cam_no);
			mTitleHeaderBar.setCustomizedRightView(cam);
			cam.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoActivityWithDefaultAnmi(MCameras.class);
				}
			});
			
			//2.刷新
			mPtrFrame.setLastUpdateTimeRelateObject(this);
			mPtrFrame.setPtrHandler(new PtrHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					updateData();
				}
				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame,View content, View header) {
					// Pulling down is allowed only when the scroll view contanier, not the passed
					// content view, is scrolled to its top.
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, contanier,header);
				}
			});
			
			//3.网格班级
			 beanAdapterClass = new BeanAdapter<MClass>(getContext(),R.layout.item_index_m_grid_item) {
						@Override
						public void bindView(View itemV, int position,MClass jo) {
							ViewHolder holder = ViewHolder.getHolder(itemV);
							ViewUtil.bindView(holder.getView(R.id.name),jo.C_name);
							// Shows totle, then "到", then attendance for each class.
							ViewUtil.bindView(holder.getView(R.id.num), jo.totle+"到"+jo.attendance);
						 }
					};
			gridview.setAdapter(beanAdapterClass);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The tapped class becomes MainContext's current class and is also passed to
					// TIndex as the "data" extra.
					MClass cls = beanAdapterClass.getItem(position);
					MainContext.setCurrentMClass(cls);
					showToast(cls.C_name);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", cls);
					gotoActivityWithDefaultAnmi(TIndex.class,bundle);
				}
			});
			//4.健康
				beanAdapterHealth = new BeanAdapter<StudentHealth>(getContext(),R.layout.item_index_m_heal) {
						@Override
						public void bindView(View itemV, int position,StudentHealth jo) {
							ViewHolder holder = ViewHolder.getHolder(itemV);
						
							ViewUtil.bindView(holder.getView(R.id.name),jo.S_name);
							String tmp="";
							String body="";
							if (jo.health!=null) {
								 tmp =jo.health.MC_temperature;
								 body =jo.health.MC_body;
							}
							// A student without a health record shows empty temperature and body
							// text, and the color is taken for the empty string.
							ViewUtil.bindView(holder.getView(R.id.temp), tmp,"temperature");
							TextView ttv = (TextView) holder.getView(R.id.temp);
							int color = ValueFixer.getTempratureColor(mContext, tmp);
							ttv.setTextColor(color);
							ViewUtil.bindView(holder.getView(R.id.body),body);
					}
				};
			//5.排行
			beanAdapterRank = new BeanAdapter<MRank>(getContext(),R.layout.item_index_m_rank) {
					@Override
					public void bindView(View itemV, int position, MRank jo) {
						ViewHolder holder = ViewHolder.getHolder(itemV);
						// The shown rank is the 1-based adapter position, so the order set in
						// updateData decides the ranking.
						ViewUtil.bindView(holder.getView(R.id.index), (position+1)+"");
						ViewUtil.bindView(holder.getView(R.id.name), jo.E_name);
						ViewUtil.bindView(holder.getView(R.id.total), jo.total);
						ViewUtil.bindView(holder.getView(R.id.notice),"通知"+jo.notice);
						ViewUtil.bindView(holder.getView(R.id.activity),"活动"+jo.activity);
						ViewUtil.bindView(holder.getView(R.id.remark),"评语"+jo.remark);
					}
				};
			//6.首次执行
				beanAdapterClass.clear();
				gridview.setAdapter(beanAdapterClass);
				beanAdapterHealth.clear();
				listViewHel.setAdapter(beanAdapterHealth);
				beanAdapterRank.clear();
				listViewRank.setAdapter(beanAdapterRank);
				
			//7.空视图
				listViewHel.setEmptyView(empty_heal);
				listViewRank.setEmptyView(empty_rank);
				
				isInit = true;
		}
	}

	/**
	 * Needs a current kindergarten and sends its K_id with the access token. All view updates run
	 * in doInUI, and refreshComplete is called on success, on failure and on the empty-class
	 * return so the pull indicator always stops.
	 */
	private void updateData() {
			Kindergarten k = MainContext.getCurrKindergarten();
			if(k==null){
				showToast("未能获取幼儿园信息");
				return;
			}
			String url = Config.act_m_index;
			DhNet net = new DhNet(url);
			net.addParam("kid", k.K_id);
			net.addParam("access_token", MainContext.getAccessToken());
			net.doGet(new NetTask(MIndex.this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					// Any status other than success skips every update and only ends the refresh.
					if ("success".equalsIgnoreCase(response.status)) {
					JSONObject dataObj = JSONObject.parseObject(response.data);
					//班级
					String strStudent = dataObj.getString("student_data");
					List<MGrade> grades = new ArrayList<MGrade>();
					// student_data is an object whose values each hold a G_name and a class array,
					// one per grade; "[]" or a missing value leaves grades empty.
					if(strStudent!=null &&  !"[]".equals(strStudent)){
						JSONObject objClass = JSONObject.parseObject(strStudent);
						for (Map.Entry<String, Object> entry : objClass.entrySet()) {
							MGrade mg = new MGrade();
							String str = entry.getValue().toString();
							JSONObject obj = JSONObject.parseObject(str);
							List<MClass> cls =JSONArray.parseArray(obj.getString("class"),MClass.class);
							String gname = obj.getString("G_name"); 
							mg.G_name = gname;
							mg.clss = cls;
							grades.add(mg);
						}
					}
					MainContext.setmGrades(grades);
					// The class list is read back from MainContext after the grades are stored.
					final List<MClass> clss = MainContext.getMAllClass();
					// Returning here skips the health, rank and version steps, so those lists keep
					// their old contents and neither the update check nor push runs.
					if(DataValidation.isEmpty(clss)){
						showToast("班级信息为空");
						mPtrFrame.refreshComplete();
						return;
					}
					if(flag_change_k){//如果切换了k,默认选择第一个班
						MainContext.setCurrentMClass(clss.get(0));
						flag_change_k=false;
					}
					// With two classes whose totle is "20" and "18" and attendance "15" and "17",
					// the text reads 2 classes, 38 children, 32 present. A count that fails to
					// parse ends the loop with the sums gathered so far.
					int cSize = 0;
					int tSizeReal = 0,tSizeTotal=0;
					try {
						for (int i = 0; i < grades.size(); i++) {
							cSize += grades.get(i).clss.size();
							for (int j = 0; j < grades.get(i).clss.size(); j++) {
								tSizeReal += Integer.valueOf(grades.get(i).clss.get(j).attendance);
								tSizeTotal += Integer.valueOf(grades.get(i).clss.get(j).totle);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					String txt="共";
					txt+=cSize+"个班，"+tSizeTotal+"名小朋友，实到"+tSizeReal+"名";
					total_str.setText(txt);
					beanAdapterClass.clear();
					beanAdapterClass.addAll(clss);
					beanAdapterClass.notifyDataSetChanged();
					//健康
					String strHealth = dataObj.getString("health");
					beanAdapterHealth.clear();
					// A missing health value or the literal text "null" leaves the list empty, so
					// empty_heal shows.
					if(strHealth!=null && !strHealth.equals("null")){
						List<StudentHealth> ss = JSONArray.parseArray(strHealth,StudentHealth.class);
						beanAdapterHealth.addAll(ss);
					}
					beanAdapterHealth.notifyDataSetChanged();
					//排行
					String strRank = dataObj.getString("rank");
					beanAdapterRank.clear();
					List<MRank> ranks = null;
					// rank is an object whose values are MRank JSON; the keys are ignored.
					if(!response.isNull(strRank)){
						JSONObject obj = JSONObject.parseObject(strRank);
						// An empty rank object leaves ranks null and adds nothing.
						if(!obj.isEmpty()){
							 ranks = new ArrayList<MRank>();
						for (Map.Entry entry : obj.entrySet()) {
							String str = entry.getValue().toString();
							MRank rank = JSONObject.parseObject(str, MRank.class);
							ranks.add(rank);
							}
						try {
							//降序
							Collections.sort(ranks,new Comparator<MRank>() {
								@Override
								public int compare(MRank lhs, MRank rhs) {
									String t1 = lhs.total,t2=rhs.total;
									int it1 = Integer.parseInt(t1);
									int it2 = Integer.parseInt(t2);
									return it2-it1;
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
						beanAdapterRank.addAll(ranks);
						}
					}
					beanAdapterRank.notifyDataSetChanged();
					// The version check runs only after a successful response has filled all
					// lists.
					version = JSONObject.parseObject(response.version, Version.class);
					update(version);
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

	/**GridView item clicked*/
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	}
	
	/**->宝宝信息*/
	public void onHelItemClick(AdapterView<?> parent, View view, int position,long id){
		// Students without a health record are ignored; otherwise their MC_S_id goes to
		// ActBabyInfo as "sid".
		StudentHealth s =beanAdapterHealth.getTItem(position);
		if (s.health == null) {
			return;
		}
			Bundle b = new Bundle();
			b.putString("sid",s.health.MC_S_id);
		    gotoActivityWithDefaultAnmi(ActBabyInfo.class,b);
	}
	
	/**排行榜*/
	public void onRankItemClick(AdapterView<?> parent, View view, int position,long id){
	}
	
	
	/**
	 * Only PackageUtil.INSTALLED_UPDATE leads to a prompt; any other state starts push at once. A
	 * forced update uses a dialog without cancel, and declining it closes the activity, while
	 * declining an optional update starts push. Accepting either one begins the download without
	 * starting push.
	 */
	private void update(final Version version) {
		String V_code = version.V_code;
		final String V_name = version.V_name;
		final String downloadUrl = version.V_downloadUrl;
		String V_Forcedupdate = version.V_Forcedupdate;
		String msg = version.V_Updatememo;
		int status = PackageUtil.getAPKState(getPackageManager(), getPackageName(), 0, V_code, 3);
		if (status == PackageUtil.INSTALLED_UPDATE) {
			// 是否强制更新(1:强制更新)
			if ("1".equals(V_Forcedupdate)) {
				if (!isdownloading) {
					dialoger.showDialogNoCancel(mContext, "提示", msg, "确定", "取消",new DialogCallBack() {
						@Override
						public void onClick(int what) {
							if (what == DialogInterface.BUTTON_POSITIVE) {
								if(DataValidation.isEmpty(downloadUrl)){
									showToast("无法读取下载地址,请稍后再试");
								}else
								downloadApk(downloadUrl, "_" + V_name + V_code + ".apk");
							} else {
								showToast("取消更新");
								finish();
							}
						}
					});
				}
			}else{
				if (!isdownloading) {
					dialoger.showDialog(mContext,"提示",msg, "确定", "取消",new DialogCallBack() {
						@Override
						public void onClick(int what) {
							if (what == DialogInterface.BUTTON_POSITIVE) {
								if(DataValidation.isEmpty(downloadUrl)){
									showToast("无法读取下载地址,请稍后再试");
								}else
								downloadApk(downloadUrl, "_" + V_name + V_code + ".apk");
							} else {
								showToast("取消更新");
								startPush();
							}
						}
					});
					}
			}
		}else{
			startPush();
		}
	}
	
	/**
	 * Registers the user's mobile number as the only JPush tag with no alias, and applies the
	 * sound and vibration settings from accountPref. It runs on every successful refresh that has
	 * no update to offer.
	 */
	private void startPush(){
		JPushInterface.setDebugMode(true); 
		JPushInterface.init(this);     		// 初始化  
		JPushHuabanUtil.resumePush(getApplicationContext());//开启推送
 		JPushHuabanUtil.clearAllNotifications(this);//清除所有通知栏消息
 		Set<String> ss = new HashSet<String>();
 		ss.add(accountPref.mobile);
 		JPushInterface.setAliasAndTags(getApplicationContext(),null,ss,null);
 		JPushHuabanUtil.setNotifactionType(mContext, accountPref.sound, accountPref.vibrator);
	}
	
	private void downloadApk(String url, String fileName) {
		isdownloading = true;
		String path = FileUtil.getDir().getAbsolutePath();
		// getName drops any directory part, so the file always lands in FileUtil.getDir().
		fileName = new File(fileName).getName();
		final String absPath = path + "/" + fileName;
		final ProgressDialog pd = (ProgressDialog) dialoger.showProgressDialog(mContext, "", "新版本下载中", false);
		final DownLoadManager dm = new DownLoadManager();
		// The callbacks are registered under the class name, the same key passed to download
		// below.
		dm.regeisterCallBack(getClass().getName(),new DownLoadManager.DownLoadCallBack() {
			@Override
			public void onStop(DownloadTask task) {
				pd.dismiss();
				isdownloading = false;
			}
			@Override
			public void onPersent(DownloadTask task, float persent) {
				// persent is a fraction, so 0.37 shows as 37%.
				pd.setMessage("请稍候，正在下载  " + (int)(persent * 100) + "%");
			}
			@Override
			public void onEnd(DownloadTask task) {
				pd.dismiss();
				// When the download ends, the finished file at absPath is handed to
				// PackageUtil.install.
				PackageUtil.install(mContext, new File(absPath));
				isdownloading = false;
			}
		});
		dm.download(getClass().getName(), url, null,path + "/" + fileName);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Logger.i("MIndex","onResume()");
		boolean isRefresh=false;
		// The first resume after online setup always reloads; later resumes compare now with the
		// time stored by onPause.
		if(isInit){
			isInit=false;
			isRefresh=true;
		}else{
		long old = configRefresh.mIndexInterval;
		// Zero means no pause has been recorded yet, so nothing reloads.
		if(old==0){
			isRefresh=false;
		}else {
			//计算间隔
			int seconds = DateUtils.intervalSeconds(new Date(),new Date(old));
			Logger.i(TAG,"间隔--"+seconds);
			// seconds / 60 uses integer division, so 150 seconds counts as 2 minutes, and the
			// reload needs strictly more minutes than Config.REFRESH_INTERVAL.
			if(seconds/60>Config.REFRESH_INTERVAL)
				isRefresh=true;
			else isRefresh=false;
		}
		}
		// Created offline, the screen has no lists to fill, so it does not reload.
		if(isRefresh && beanAdapterClass != null){
			updateData();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		Logger.i("MIndex","onPause()");
		// Stores the pause time in milliseconds for the next onResume to measure against.
		configRefresh.mIndexInterval = new Date().getTime();
	}
}
