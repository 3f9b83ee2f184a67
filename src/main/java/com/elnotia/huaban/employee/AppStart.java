/*
 * Launch screen that decides where the app goes at startup. With no saved mobile or password it
 * waits two seconds and opens ActLogin; with no network it shows a toast and closes after three
 * seconds; otherwise it posts the saved credentials to the login endpoint. After a successful
 * login it may sign in to the camera session with credentials saved on an earlier run. toMain then
 * stores the user, token and settings in AccountPref and MainContext and opens ActMain. Session
 * events reach SessionHandler, which caches every camera found in the session's node tree.
 */
package com.elnotia.huaban.employee;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.ancda.sdk.AncdaCamera;
import com.ancda.sdk.AncdaNode;
import com.ancda.sdk.AncdaSession;
import com.elnotia.huaban.employee.bean.ResponseUser;
import com.elnotia.huaban.employee.bean.Version;
import com.elnotia.huaban.employee.db.AccountPref;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.thread.Task;
import com.dm.thread.ThreadWorker;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.IDialog;
import com.dm.utils.DataValidation;

import java.util.ArrayList;

public class AppStart extends BaseActivity {
    @Inject
    AccountPref accountPref;
    @InjectView(id = R.id.pic)
    ImageView pic;
    @Inject
    IDialog dialoger;
    /**
     * Parsed login reply, set in login's success callback and read by toMain, so toMain has to run
     * after that callback.
     */
    protected ResponseUser userResponse;
    // 管理类 由外部对此类的所有操作都由此类提供
    private AncdaSession m_Session = AncdaSession.shareInstance();
    // 摄像头的缓存
    private ArrayList<AncdaCamera> m_lstCamera = new ArrayList<AncdaCamera>();
    /**
     * Set only by SessionHandler once the camera tree is loaded, and cleared by camLogout.
     */
    private boolean m_bLogin = false;
    private String pipname;
    private String pippwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_start);
        accountPref.load();
        if (accountPref == null || DataValidation.isEmpty(accountPref.mobile)
                || DataValidation.isEmpty(accountPref.pwd)) {
            toLoginIn();
            return;
        }
        if (!hasInternetConnected()) {
            showToast("无网络连接");
            finishInSeconds();
            return;
        }
        login();
    }

    /**
     * The background part sleeps three seconds and then posts 100; only that value makes the UI
     * part call finish. An interrupted sleep still posts 100.
     */
    private void finishInSeconds() {
        ThreadWorker.execuse(false, new Task(mContext) {
            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    finish();
                }
            }

            @Override
            public void doInBackground() {
                super.doInBackground();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                transfer("", 100);
            }
        });
    }

    // 去登录
    private void toLoginIn() {
        ThreadWorker.execuse(false, new Task(mContext) {
            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 99) {
                    gotoActivityWithDefaultAnmi(ActLogin.class);
                    finish();
                }
            }

            // Unlike finishInSeconds, 99 is posted inside the try block, so an interrupted sleep
            // never reaches ActLogin.
            @Override
            public void doInBackground() {
                super.doInBackground();
                try {
                    Thread.sleep(2000);
                    transfer("", 99);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //  登录
    public void login() {
        DhNet net = new DhNet(Config.login_in);
        NetTask task = new NetTask(this) {
            @Override
            public void onErray(Response rspn) {
                super.onErray(rspn);
                finishInSeconds();
            }

            @Override
            public void doInUI(Response response, Integer transfer) {
                // Any status containing "success" is accepted. The user data and the version JSON
                // are parsed here, before the background step, so toMain receives both.
                if (response.status.contains("success")) {

                    userResponse = response.modelFromData(ResponseUser.class);
                    Version version = JSONObject.parseObject(response.version,Version.class);

                    ThreadWorker.execuse(true,new Task(mContext){
                        @Override
                        public void doInUI(Object obj, Integer what) {
                            if(what==100){
                                toMain(version);
                            }
                        }
                        @Override
                        public void doInBackground() {
                            super.doInBackground();
                            // These are the camera credentials AccountPref saved on an earlier
                            // run. On a first login both are empty, so the camera login is
                            // skipped, and toMain stores the pair from the reply for the next
                            // launch. Either way 100 is posted afterwards, so toMain runs once
                            // this step ends.
                            if(!DataValidation.isEmpty(accountPref.PI_P_name)&&!DataValidation.isEmpty(accountPref.PI_P_pwd)){
                                camLogin();
                            }
                            transfer("",100);
                        }
                    });
                } else {
                    // A reply without a success status sends the user back to the login form and
                    // closes the splash.
                    showToast(R.string.login_fail);
                    gotoActivityWithDefaultAnmi(ActLogin.class);
                    finish();
                }
            }
        };
        String username = accountPref.mobile;
        // ActLogin stores the password already digested as the request wants it.
        String password = accountPref.pwd;
        net.addParam("username", username);
        net.addParam("password", password);

        net.doPost(task);
    }

    protected void toMain(Version version) {
        // Runs on the UI thread after the background step and needs userResponse from login.
        String tokenStr = userResponse.access_token;
        // 保存相关属性
        MainContext.setCurrentUserAndToken(userResponse.user, tokenStr);
        // 保存账户信息
        accountPref.version = version==null?"":version.V_code;
        accountPref.version = version==null?"":version.V_code;
        accountPref.E_R_id = userResponse.user.E_R_id;
        accountPref.access_token = tokenStr;
        // Camera credentials are overwritten only with non-empty values, so a reply that leaves
        // them out keeps the pair saved earlier.
        if (userResponse.kobe != null) {
            if (!DataValidation.isEmpty(userResponse.kobe.PI_P_name)) {
                accountPref.PI_P_name = userResponse.kobe.PI_P_name;
            }
            if (!DataValidation.isEmpty(userResponse.kobe.PI_P_pwd)) {
                accountPref.PI_P_pwd = userResponse.kobe.PI_P_pwd;
            }
        }
        // Sound and vibration keep any value already set; only unset ones get the defaults, true
        // for sound and false for vibration.
        if (accountPref.sound ==null) {
            accountPref.sound = true;
        }
        if (accountPref.vibrator ==null) {
            accountPref.vibrator = false;
        }
        // 进入
        accountPref.commit();
        gotoActivity(ActMain.class, R.anim.slide_right_in, R.anim.slide_left_out);
        finish();
    }

    @Override
    protected void onResume() {
        JPushInterface.onResume(this); // 极光推送
        super.onResume();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this); // 极光推送
        super.onPause();
    }

    /**
     * 系统回调
     */
    private Handler SessionHandler = new Handler() {
        // 此方法在ui线程运行
        @Override
        public void handleMessage(Message msg) {
            // Events arrive as message bundles with the keys event, wparam and lparam. The
            // login-result event only acts on failure, turning lparam into text through
            // GetErrorDesc.
            switch (msg.getData().getInt("event")) {
                case 771:// 登录结果
                    switch (msg.getData().getInt("wparam")) {
                        case 1026:// 登录失败
                            showToast(GetErrorDesc(msg.getData().getInt("lparam")));
                            break;
                        default:
                            break;
                    }
                    break;
                case 773:
                    // The other handled event reloads the whole camera tree and marks the camera
                    // session as logged in.
                    loadAllCamera();
                    m_bLogin = true;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 共享的监控会话不再回调已关闭的页面
        m_Session.removeHandler(SessionHandler);
    }

    /**
     * 监控登出
     */
    private void camLogout() {
        // Resets the local state before the session is told to log out. The handler removal here
        // pairs with the addHandler that camLogin calls next.
        m_bLogin = false;
        m_lstCamera.clear();
        if (m_Session != null) {
            m_Session.removeHandler(SessionHandler);
            m_Session.Logout();
        }
    }

    /**
     *  监控登录
     */
    private void camLogin() {
        // Always logs out first, so a repeated call starts the session over. The session is then
        // stored in MainContext.
        camLogout();
        pipname = accountPref.PI_P_name;
        pippwd = accountPref.PI_P_pwd;
        if (m_Session != null) {
            m_Session.addHandler(SessionHandler);
            m_Session.Login("d3.ancda.net", (short) 8116, pipname, pippwd);
            MainContext.setM_Session(m_Session);
        }
    }

    void loadAllCamera() {
        // Clearing first means a repeated event rebuilds the list instead of appending duplicates.
        m_lstCamera.clear();
        // 从根目录开始，递归的获取所有摄像头并缓存在内存中
        fillChildrenForNode("");
    }

    /**
     * Depth-first walk from the given key: cameras at this level are cached, then each child
     * node's Key is visited the same way. Null arrays are skipped, so a node without children ends
     * the recursion. For example, a root holding two cameras and one node with three cameras
     * caches five.
     */
    void fillChildrenForNode(String key) {
        AncdaCamera[] lstCamera = m_Session.GetCamera(key);
        AncdaNode[] lstNode = m_Session.GetNode(key);
        if (lstCamera != null) {
            for (AncdaCamera cam : lstCamera) {
                m_lstCamera.add(cam);
            }
        }
        if (lstNode != null) {
            // 递归解析所有节点
            for (AncdaNode node : lstNode) {
                fillChildrenForNode(node.Key);
            }
        }
    }

    /**
     * Turns a login-failure code into a toast message. Several codes share the busy-network text,
     * and any unlisted code is formatted into the fallback; for example 42 gives a message
     * containing "(42)".
     */
    private String GetErrorDesc(int wparam) {
        String error;
        switch (wparam) {
            case 21:
                error = "客户端版本错误，请重新下载安装！";
                break;
            case 7:
                error = "用户名或者密码错误，请重新输入！";
                break;
            case 18:
                error = "用户已经过期，请进行续费！";
                break;
            case 23:
                error = "用户已经达到同时登录上限，请稍后重试！";
                break;
            case 3:
                error = "用户已经在别处登录，请稍后再试！";
                break;
            case 9:
            case 10:
            case 24:
                error = "网络正忙，请稍后再试！";
                break;
            default:
                error = String.format("未预知的错误(%d)，请稍后重试！", wparam);
                break;
        }
        return error;
    }
}
