/*
 * Builds the staff home screen for a kindergarten from one GET request: a grid of classes with
 * attendance counts, a summary line and a list of student health readings. The request runs when
 * the user pulls down to refresh. It also runs from onResume, on the first resume after a
 * successful online onCreate or once more than Config.REFRESH_INTERVAL whole minutes have passed
 * since the last pause, timed through configRefresh.dIndexInterval. A successful response also
 * carries version info that drives an update prompt, and push setup runs when no update is
 * reported or an optional one is declined. Three shortcut views open the morning check, body check
 * and food menu screens.
 */
package com.elnotia.huaban.employee;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnotia.huaban.employee.bean.Kindergarten;
import com.elnotia.huaban.employee.bean.MClass;
import com.elnotia.huaban.employee.bean.MGrade;
import com.elnotia.huaban.employee.bean.StudentHealth;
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
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 首页
 *
 */
public class DIndex extends BaseActivity implements View.OnClickListener {

    /**
     * Summary line, rewritten after each successful load with the class count, child count and
     * attendance total.
     */
    @InjectView(id = R.id.total_str)
    TextView total_str;

    /**
     * Shows the update prompts and the download progress dialog.
     */
    @Inject
    IDialog dialoger;
    /**
     * Supplies the mobile number used as the push tag and the sound and vibration settings for
     * notifications.
     */
    @Inject
    AccountPref accountPref;
    /**
     * Holds the time of the last pause, which onResume uses to decide whether to reload.
     */
    @Inject
    ConfigRefresh configRefresh;
    /**
     * Version parsed from the most recent successful response; update() works from its argument,
     * so this field only keeps the latest copy.
     */
    Version version;
    @InjectView(click = "body", id = R.id.body)
    View body;

    /**
     * Feeds listView with one row per student health record; it stays null when onCreate ran
     * without a connection, and onResume checks that before reloading.
     */
    BeanAdapter<StudentHealth> beanAdapter = null;
    /**
     * Feeds the class grid; it is refilled from MainContext's class list after each successful
     * load.
     */
    BeanAdapter<MClass> beanAdapterClass = null;
    @InjectView(id = R.id.gridview, itemClick = "onItemClick")
    BigGridView gridview;
    @InjectView(id = R.id.empty)
    TextView empty;
    /**
     * True from the start of an APK download until it ends or stops; every successful refresh
     * calls update(), and this flag keeps a second prompt from appearing meanwhile.
     */
    private boolean isdownloading = false;
    @InjectView(id = R.id.listview, itemClick = "onItemClick")
    BigListView listView;
    /**
     * Pull-to-refresh container whose handler calls updateData(); both the success path and the
     * error path call refreshComplete() to end the spinner.
     */
    @InjectView(id = R.id.ptr)
    PtrClassicFrameLayout mPtrFrame;
    @InjectView(click = "moning", id = R.id.moning)
    View moning;
    @InjectView(click = "food_menu", id = R.id.food_menu)
    View food_menu;
    @InjectView(id = R.id.contanier)
    ScrollView contanier;
    /**
     * Optional popup of the three shortcuts; onClick dismisses it before navigating if it exists.
     */
    Pop pop = null;

    /**
     * Set only at the end of a successful online onCreate so that the next onResume loads data at
     * once; onResume clears it after that one use.
     */
    private boolean isInit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_index);
        // Preferences are loaded before anything reads them: startPush uses accountPref, and
        // onResume and onPause use configRefresh.
        accountPref.load();
        configRefresh.load();
        // Without a connection the screen is left unconfigured: no adapters, no refresh handler,
        // and isInit stays false.
        if (!hasInternetConnected()) {
            showToast("无网络连接");
        } else {
            hideLeft();
            // MainContext must already hold the current kindergarten, whose name becomes the
            // header title.
            Kindergarten k = MainContext.getCurrKindergarten();
            setHeaderTitle(k.K_name);
            mPtrFrame.setLastUpdateTimeRelateObject(this);
            mPtrFrame.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    updateData();
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Pulling is allowed only when the outer scroll view is at its top, so
                    // scrolling back up through the content does not start a refresh.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, contanier, header);
                }
            });
            beanAdapterClass = new BeanAdapter<MClass>(getContext(),
                    R.layout.item_index_m_grid_item) {

                @Override
                public void bindView(View itemV, int position,
                                     MClass jo) {
                    ViewHolder holder = ViewHolder.getHolder(itemV);
                    // A cell shows the class name and totle + "到" + attendance; for example, totle
                    // "20" and attendance "19" show "20到19".
                    ViewUtil.bindView(holder.getView(R.id.name), jo.C_name);

                    ViewUtil.bindView(holder.getView(R.id.num), jo.totle + "到" + jo.attendance);
                }

            };
            gridview.setAdapter(beanAdapterClass);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                }
            });


            beanAdapter = new BeanAdapter<StudentHealth>(getContext(),
                    R.layout.item_index_m_heal) {

                @Override
                public void bindView(View itemV, int position,
                                     StudentHealth jo) {
                    ViewHolder holder = ViewHolder.getHolder(itemV);
                    ViewUtil.bindView(holder.getView(R.id.name), jo.S_name);
                    // Students without a health record show empty temperature and body text; the
                    // temperature colour comes from ValueFixer for whatever string is shown,
                    // including the empty one.
                    String tmp = "";
                    String body = "";
                    if (jo.health != null) {
                        tmp = jo.health.MC_temperature;
                        body = jo.health.MC_body;
                    }
                    ViewUtil.bindView(holder.getView(R.id.temp), tmp, "temperature");

                    TextView ttv = (TextView) holder.getView(R.id.temp);
                    int color = ValueFixer.getTempratureColor(mContext, tmp);
                    ttv.setTextColor(color);

                    ViewUtil.bindView(holder.getView(R.id.body), body);

                }

            };

            listView.setAdapter(beanAdapter);
            listView.setEmptyView(empty);

            // The grid starts empty and is filled only after the first successful response.
            beanAdapterClass.clear();

            gridview.setAdapter(beanAdapterClass);
            isInit = true;
        }
    }

    private void updateData() {
        // Requests Config.act_d_index with the access token; the callback runs on the UI thread.
        DhNet net = new DhNet();
        net.setUrl(Config.act_d_index);
        net.addParam("access_token", MainContext.getAccessToken());
        net.doGet(new NetTask(this) {

            @Override
            public void doInUI(Response response, Integer transfer) {
                // Any status other than "success" leaves the screen as it was and only ends the
                // pull spinner.
                if ("success".equalsIgnoreCase(response.status)) {

                    // Health rows come from data.list and replace the previous rows entirely.
                    List<StudentHealth> ss = response.listFrom(StudentHealth.class, "data.list");
                    beanAdapter.clear();
                    beanAdapter.addAll(ss);
                    beanAdapter.notifyDataSetChanged();

                    JSONObject dataObj = JSONObject.parseObject(response.data);

                    // student_data is an object whose values are grade objects, each with G_name
                    // and a "class" array of MClass; a missing key or "[]" is taken as no grades,
                    // and then all three totals come out as zero.
                    String strStudent = dataObj.getString("student_data");
                    List<MGrade> grades = new ArrayList<MGrade>();
                    if (strStudent != null && !"[]".equals(strStudent)) {

                        Set<Map.Entry<String, Object>> sets = JSONObject.parseObject(strStudent).entrySet();
                        for (Map.Entry<String, Object> entry : sets) {
                            MGrade mg = new MGrade();
                            String str = entry.getValue().toString();
                            JSONObject obj = JSONObject.parseObject(str);
                            List<MClass> cls = JSONArray.parseArray(obj.getString("class"),
                                    MClass.class);
                            String gname = obj.getString("G_name");
                            mg.G_name = gname;
                            mg.clss = cls;
                            grades.add(mg);
                        }
                    }
                    // Grades are stored in MainContext first, and the grid is then filled from
                    // MainContext.getMAllClass(), so these two calls must stay in this order.
                    MainContext.setmGrades(grades);
                    List<MClass> clss = MainContext.getMAllClass();
                    int cSize = 0;
                    int tSizeReal = 0;
                    int tSizeTotal = 0;
                    // Attendance and totle are strings parsed as ints. For example, two classes
                    // with totle "20" and "18" and attendance "19" and "17" give
                    // "共2个班，38名小朋友，实到36名". A value that fails to parse aborts the loop, and the
                    // partial sums reached so far are shown, with that grade's classes already
                    // counted in cSize.
                    try {
                        for (int i = 0; i < grades.size(); i++) {
                            cSize += grades.get(i).clss.size();
                            for (int j = 0; j < grades.get(i).clss.size(); j++) {
                                tSizeReal = tSizeReal
                                        + Integer.valueOf(grades.get(i).clss.get(j).attendance);
                                tSizeTotal = tSizeTotal + Integer.valueOf(grades.get(i).clss.get(j).totle);
                            }

                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    String txt = "共";
                    txt = txt
                            + cSize
                            + "个班，" + tSizeTotal + "名小朋友，实到" + tSizeReal
                            + "名";
                    total_str.setText(txt);
                    beanAdapterClass.clear();
                    beanAdapterClass.addAll(clss);
                    beanAdapterClass.notifyDataSetChanged();
                    // The version check runs only on success, so a failed load neither prompts for
                    // an update nor starts push.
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

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes the health rows in beanAdapter, and that student's S_id is passed
        // to ActBabyInfo under "sid".
        StudentHealth sh = beanAdapter.getTItem(position);
        Bundle bundle = new Bundle();
        bundle.putString("sid", sh.S_id);
        gotoActivityWithDefaultAnmi(ActBabyInfo.class, bundle);
    }

    @Override
    public void onClick(View v) {
        if (pop != null) {
            pop.dismiss();
        }
        switch (v.getId()) {
            case R.id.food_menu:
                food_menu();
                break;
            case R.id.body:
                body();
                break;
            case R.id.moning:
                moning();
                break;
            default:
                break;
        }
    }

    public void moning() {
        gotoActivityWithDefaultAnmi(DHealthWMorning.class);
    }

    public void body() {
        gotoActivityWithDefaultAnmi(DHealthWBody.class);
    }

    public void food_menu() {
        gotoActivityWithDefaultAnmi(DHealthWFoodMenu.class);
    }

    /**
     * When PackageUtil reports INSTALLED_UPDATE and V_Forcedupdate is "1", a non-cancellable
     * dialog offers the download, and declining finishes the activity. With any other flag value a
     * cancellable dialog offers it, and declining starts push. When no update is reported, push
     * starts at once. Accepting with an empty download URL only shows a toast, and accepting a
     * download does not start push here.
     */
    private void update(final Version version) {
        final String V_code = version.V_code;
        final String V_name = version.V_name;
        final String downloadUrl = version.V_downloadUrl;
        String V_Forcedupdate = version.V_Forcedupdate;
        String msg = version.V_Updatememo;
        // Local file name; for example, V_name "1.2" and V_code "5" give "_1.25.apk".
        final String apkInfo = "_" + V_name + V_code + ".apk";
        int status = PackageUtil.getAPKState(getPackageManager(),
                getPackageName(), 0, V_code, 3);
        if (status == PackageUtil.INSTALLED_UPDATE) {
            if ("1".equals(V_Forcedupdate)) {
                // While a download runs, repeated refreshes show no second dialog.
                if (!isdownloading) {
                    dialoger.showDialogNoCancel(mContext, "提示", msg, "确定", "取消",
                            new DialogCallBack() {
                                @Override
                                public void onClick(int which) {
                                    // -1 is the positive-button value used by Android dialogs, so
                                    // it stands for "确定"; any other value is treated as cancel.
                                    if (which == -1) {
                                        if (DataValidation.isEmpty(downloadUrl)) {
                                            showToast("无法读取下载地址,请稍后再试");
                                        } else {
                                            downloadApk(downloadUrl, apkInfo);
                                        }
                                    } else {
                                        showToast("取消更新");
                                        DIndex.this.finish();
                                    }
                                }
                            });
                }
            } else {
                if (!isdownloading) {
                    dialoger.showDialog(mContext, "提示", msg, "确定", "取消",
                            new DialogCallBack() {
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
        // JPush is initialised and resumed before the tags call so that the registration reaches a
        // running push service.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        //确保推送处于可接收状态
        JPushHuabanUtil.resumePush(getApplicationContext());
        //清除所有通知栏信息
        JPushHuabanUtil.clearAllNotifications(this);

        // The user's mobile number is registered as the only tag; the alias argument is null.
        Set<String> ss = new HashSet<String>();
        ss.add(accountPref.mobile);
        JPushInterface.setAliasAndTags(getApplicationContext(), null, ss, null);
        JPushHuabanUtil.setNotifactionType(mContext, accountPref.sound, accountPref.vibrator);
    }

    private void downloadApk(String url, String fileName) {
        // Set before the download starts and cleared in onStop or onEnd, which keeps update() from
        // prompting again in the meantime.
        isdownloading = true;
        String path = FileUtil.getDir().getAbsolutePath();
        final String absPath = path + "/" + fileName;
        // Non-cancellable progress dialog whose message onPersent rewrites with the percentage.
        final ProgressDialog pd = (ProgressDialog) dialoger.showProgressDialog(mContext, "",
                "新版本下载中", false);
        DownLoadManager dm = new DownLoadManager();
        // The callback is registered under the class name, the same key that is passed to
        // download() below, which ties the progress events to this dialog.
        dm.regeisterCallBack(getClass().getName(), new DownLoadManager.DownLoadCallBack() {

            @Override
            public void onStop(DownloadTask task) {
                pd.dismiss();
                isdownloading = false;
            }

            @Override
            public void onPersent(DownloadTask task, float per) {
                // per is a fraction; for example, 0.427 shows as 42% after truncation to int.
                pd.setMessage("请稍候，正在下载  " + (int) (per * 100) + "%");

            }

            @Override
            public void onEnd(DownloadTask task) {
                pd.dismiss();
                // absPath is the same target path given to download(), so the finished file goes
                // straight to the installer.
                PackageUtil.install(mContext, new File(absPath));
                isdownloading = false;
            }
        });
        dm.download(getClass().getName(), url, null, path + "/" + fileName);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Logger.i("BaseActivity", "onResume()");
        boolean isRefresh = false;
        // The first resume after onCreate always reloads and uses up the flag.
        if (isInit) {
            isRefresh = true;
            isInit = false;
        } else {
            long old = configRefresh.dIndexInterval;
            // 0 means no pause has been recorded yet, so nothing reloads.
            if (old == 0) {
                isRefresh = false;
            } else {
                int seconds = DateUtils.intervalSeconds(new Date(), new Date(old));
                Logger.i("BaseActivity", "间隔--" + seconds);
                // Elapsed seconds become whole minutes by integer division, so 179 seconds counts
                // as 2, and the result must be strictly greater than Config.REFRESH_INTERVAL.
                if (seconds / 60 > Config.REFRESH_INTERVAL) {
                    isRefresh = true;
                } else {
                    isRefresh = false;
                }
            }
        }
        // Created offline, the screen has no lists to fill, so it does not reload.
        if (isRefresh && beanAdapter != null) {
            updateData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i("BaseActivity", "onPause()");
        // Records the pause time in milliseconds, which onResume measures against.
        configRefresh.dIndexInterval = (new Date()).getTime();
    }

    /**
     * Full-width popup listing the three shortcuts. While it is shown it dims the activity window
     * to 0.3 alpha, and dismiss() restores full opacity. Its item views route clicks to
     * DIndex.onClick, which dismisses it and then navigates.
     */
    class Pop extends PopupWindow {

        public Pop() {
            //设置mPopupWindow属性
            setBackgroundDrawable(new ColorDrawable());
            //允许焦点
            setFocusable(true);
            //touch事件处理
            setOutsideTouchable(true);
            //大小设置
            setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
            setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
            //设置动画形式
            setAnimationStyle(R.style.popupAnimation_push_bottom);
            //设置背景的透明度
            backgroundAlpha(0.3f);
            //设置要显示的布局
            View popView = LayoutInflater.from(mContext).inflate(R.layout.pop_d_index_choose, null);
            setContentView(popView);
            View moningView = popView.findViewById(R.id.moning);
            View bodyView = popView.findViewById(R.id.body);
            View foodMenuView = popView.findViewById(R.id.food_menu);
            moningView.setOnClickListener(DIndex.this);
            bodyView.setOnClickListener(DIndex.this);
            foodMenuView.setOnClickListener(DIndex.this);
        }

        @Override
        public void dismiss() {
            super.dismiss();
            backgroundAlpha(1f);
        }

        /**
         * 设置添加屏幕的背景透明度
         *
         * @param bgAlpha 需要设置的透明度
         */
        public void backgroundAlpha(float bgAlpha) {
            // Changes the alpha of the whole activity window, not of the popup itself.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = bgAlpha;
            getWindow().setAttributes(lp);
        }

    }

}
