/*
 * Runs the login screen. It prefills the last saved mobile number, validates both fields, and
 * posts the number with a lower-cased MD5 of the password to the login endpoint. On a success
 * reply it stores the returned kobe credentials and commits them. A task then logs the shared
 * camera session in when both stored values are present, and afterwards calls toMain, so that call
 * finishes before the app navigates. The session reports back through SessionHandler, which
 * rebuilds a flat camera list by walking the node tree or shows error text. onDestroy detaches the
 * handler.
 */
package com.elnotia.huaban.employee;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ancda.sdk.AncdaCamera;
import com.ancda.sdk.AncdaNode;
import com.ancda.sdk.AncdaSession;
import com.elnotia.huaban.employee.bean.ResponseUser;
import com.elnotia.huaban.employee.bean.Version;
import com.elnotia.huaban.employee.db.AccountPref;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.thread.Task;
import com.dm.thread.ThreadWorker;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.DialogCallBack;
import com.dm.ui.dialog.IDialog;
import com.dm.utils.ClipBoardUtil;
import com.dm.utils.DataValidation;
import com.dm.utils.UIHelper;
import com.dm.utils.crypt.Md5;

import java.util.ArrayList;

/**
 * 登录
 */
@SuppressLint("DefaultLocale") public class ActLogin extends BaseActivity
{
    // 手机号码
    @com.dm.ioc.anno.InjectView(id = R.id.login_cellphone) EditText               login_cellphone;
    // 密码
    @com.dm.ioc.anno.InjectView(id = R.id.login_pwd) EditText                     login_pwd;
    // 登录
    @com.dm.ioc.anno.InjectView(id = R.id.login, click = "login") TextView        login;
    // 复制QQ号码
    @com.dm.ioc.anno.InjectView(id = R.id.footer_copy_qq, click = "copyQq") TextView    footer_copy_qq;
    // 清除
    @com.dm.ioc.anno.InjectView(id = R.id.clear, click = "clear") View            clear;
    /**
     * Clear button for the password field. The password watchers show and hide it the same way
     * clear is handled for the mobile field.
     */
    @com.dm.ioc.anno.InjectView(id = R.id.clear2, click = "clear2") View            clear2;
    // 忘记密码
    @com.dm.ioc.anno.InjectView(id = R.id.forget_pwd, click = "toForgetPwd") View          forget_pwd;
    // 账户缓存
    @com.dm.ioc.anno.Inject AccountPref            accountPref;
    
    /**
     * Filled only when a login reply succeeds, and toMain reads it. toMain must therefore run only
     * after that success path.
     */
    protected ResponseUser                        userResponse;
    /**
     * Injected dialog helper that copyQq uses for its confirmation prompt.
     */
    @com.dm.ioc.anno.Inject IDialog               dialoger;
        
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_login);
        setHeaderTitle(getString(R.string.app_name));
        mTitleHeaderBar.getLeftViewContainer().setVisibility(View.GONE);
        mTitleHeaderBar.getRightViewContainer().setVisibility(View.GONE);
        
        // Loads the stored account values, so the mobile number saved by the last toMain appears
        // in the field.
        accountPref.load();
        if (null != accountPref){
            login_cellphone.setText(accountPref.mobile);
        }
        
        // The clear button follows the content: it is visible while the field holds any text and
        // gone once it is emptied.
        login_cellphone.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
                if (login_cellphone.getText().length() > 0)
                {
                    clear.setVisibility(View.VISIBLE);
                }
                else
                {
                    clear.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){}
            
            @Override
            public void afterTextChanged(Editable arg0){}
        });
        
        // Gaining focus shows the button only if there is text, and losing focus always hides it.
        // As a result, at most the focused field shows its clear button.
        login_cellphone.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    if (login_cellphone.getText().length() > 0)
                    {
                        clear.setVisibility(View.VISIBLE);
                    }
                	
                }
                else
                {
                    clear.setVisibility(View.GONE);
                }
            }
        });
        
        // Same show and hide rules as the mobile field, applied to clear2.
        login_pwd.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
                if (login_pwd.getText().length() > 0)
                {
                    clear2.setVisibility(View.VISIBLE);
                }
                else
                {
                    clear2.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){}
            
            @Override
            public void afterTextChanged(Editable arg0){}
        });
        
        // Same focus rule as the mobile field: clear2 shows only while this field is focused and
        // non-empty.
        login_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    if (login_pwd.getText().length() > 0)
                    {
                        clear2.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    clear2.setVisibility(View.GONE);
                }
            }
        });
    }
    
    /**
     * Because && short-circuits, validatePwd runs only when the mobile number is valid, so at most
     * one validation toast appears per tap.
     */
    public void login(){
        if (validateMobile() && validatePwd()){
            UIHelper.hideSoftInputFromWindow(login_pwd);
            DhNet net = new DhNet(Config.login_in);
            NetTask task = new NetTask(this)
            {
                
                // Runs the base error handling first, then shows a generic interface error toast.
                @Override public void onErray(Response response)
                {
                    super.onErray(response);
                    UIHelper.makeToast(ActLogin.this.getContext(), ActLogin.this.getString(R.string.interface_error));
                }
                
                @Override public void doInUI(Response response, Integer transfer)
                {
                    // contains rather than equals, so any status text that includes "success"
                    // counts as a success.
                    if (response.status.contains("success"))
                    {
                        userResponse = response.modelFromData(ResponseUser.class);
                        // The version may parse to null. toMain handles that case by storing an
                        // empty version string.
                        final Version v = JSONObject.parseObject(response.version, Version.class);
                        // Only non-empty kobe values overwrite the stored camera credentials, so
                        // an empty field in the reply keeps the earlier stored value.
                        if (userResponse.kobe != null) {
                            if (!DataValidation.isEmpty(userResponse.kobe.PI_P_name)) {
                                accountPref.PI_P_name = userResponse.kobe.PI_P_name;
                            }
                            if (!DataValidation.isEmpty(userResponse.kobe.PI_P_pwd)) {
                                accountPref.PI_P_pwd = userResponse.kobe.PI_P_pwd;
                            }
                        }

                        // Committed before the task starts, because doInBackground reads these two
                        // values back from accountPref.
                        accountPref.commit();
                        
                        // doInBackground attempts the camera login only when both stored values
                        // are non-empty. It then always transfers 100, the only value for which
                        // doInUI calls toMain.
                        ThreadWorker.execuse(true, new Task(ActLogin.this.mContext) {
                            @Override
                            public void doInUI(Object obj, Integer what) {
                                if (what == 100) {
                                    toMain(v);
                                }
                            }

                            @Override
                            public void doInBackground() {
                                super.doInBackground();

                                if (!DataValidation.isEmpty(accountPref.PI_P_name) && !DataValidation.isEmpty(accountPref.PI_P_pwd)) {
                                    ActLogin.this.camLogin();
                                }

                                transfer("", 100);
                            }
                        });

                    } else if (response.msg != null && !response.msg.equals(""))
                    {
                        ActLogin.this.showToast(response.msg);
                    } else
                    {
                        ActLogin.this.showToast(R.string.login_fail);
                    }
                }
            };
            
            String username = login_cellphone.getText().toString();
            String password = login_pwd.getText().toString();
            // Lower-cased so it takes the same form as the digest that toMain stores.
            password = Md5.getMd5ByString(password).toLowerCase();
            net.addParam("username", username);
            net.addParam("password", password);
            net.doPostInDialog(task);
        }
    }

    /**
     * Publishes the user and token to MainContext, then saves the mobile number, version code,
     * E_R_id and token. Sound and vibrator defaults are filled only when unset, so earlier choices
     * survive a new login.
     */
    protected void toMain(Version v)
    {
        String tokenStr = userResponse.access_token;
        MainContext.setCurrentUserAndToken(userResponse.user, tokenStr);

        accountPref.mobile = login_cellphone.getText().toString();
        accountPref.version = (null == v) ? "" : v.V_code;
        accountPref.E_R_id = userResponse.user.E_R_id;
        accountPref.access_token = tokenStr; 
        // Unlike doInUI, this copies the kobe values even when they are empty.
        if (userResponse.kobe != null) {
            accountPref.PI_P_name = userResponse.kobe.PI_P_name;
            accountPref.PI_P_pwd = userResponse.kobe.PI_P_pwd;
        }

        // Only the digest that the login request sends is kept, never the typed password.
        accountPref.pwd = Md5.getMd5ByString(login_pwd.getText().toString()).toLowerCase();
        if (accountPref.sound == null) accountPref.sound = true;
        if (accountPref.vibrator == null) accountPref.vibrator = false;
        accountPref.commit();

        showToast(R.string.login_success);

        // when logined, goto main activity
        gotoActivityWithDefaultAnmi(ActMain.class);
        // Finishing removes the login screen, so Back from the main screen does not return here.
        finish();
    }
    
    public void toForgetPwd()
    {
        // goto forget pwd
        gotoActivity(ActLoginForgetPwd.class, R.anim.slide_right_in, R.anim.slide_left_out);
    }
    
    /**
     * On the positive button, takes the text after the first "QQ" in the footer string and trims
     * it. For example, "QQ 12345" gives "12345". If "QQ" is absent, indexOf returns -1 and the
     * substring starts at 1, dropping only the first character.
     */
    public void copyQq() {
        dialoger.showDialog(mContext, "提示", "复制QQ号码?", new DialogCallBack() {
            @Override public void onClick(int what) {
                if (what == DialogInterface.BUTTON_POSITIVE) {
                    String tmp = getString(R.string.footer_qq);
                    String qq = tmp.substring(tmp.indexOf("QQ") + 2).trim();
                    ClipBoardUtil.copy(getContext(), qq);
                    UIHelper.makeToast(mContext, "QQ号已经复制到剪贴板中");
                }
            }

        });
    }

    private boolean validateMobile()
    {
        String username = login_cellphone.getText().toString();
        if (!DataValidation.checkMobile(username))
        {
            UIHelper.makeToast(getContext(), getString(R.string.login_message_cellerror));
            return false;
        }
        
        return true;
    }
    
    /**
     * Only emptiness is checked, with no length or format rule.
     */
    private boolean validatePwd()
    {
        String password = login_pwd.getText().toString();
        if (DataValidation.isEmpty(password))
        {
            UIHelper.makeToast(getContext(), getString(R.string.login_hint_password));
            return false;
        }
        
        return true;
    }
    
    public void clear()
    {
        login_cellphone.setText("");
        clear.setVisibility(View.GONE);
    }
    public void clear2()
    {
        login_pwd.setText("");
        clear2.setVisibility(View.GONE);
    }
    
    /**
     * One session obtained from shareInstance. This screen adds and removes its handler on it, and
     * camLogin hands it to MainContext.
     */
    private AncdaSession               m_Session = AncdaSession.shareInstance();
    /**
     * Flat list of every camera reached from the root node. It is refilled on each tree-loaded
     * event and emptied by camLogout.
     */
    private ArrayList<AncdaCamera>     m_lstCamera = new ArrayList<AncdaCamera>();
    /**
     * Set true only after the camera list has been filled, and reset by camLogout.
     */
    private boolean                    m_bLogin = false;
    /**
     * Copies of the stored credentials that were used for the latest Login call.
     */
    private String                     pipname;
    private String                     pippwd;

    // The shared camera session stops calling this screen once it is gone.
    @Override protected void onDestroy()
    {
        super.onDestroy();
        m_Session.removeHandler(SessionHandler);
    }

    /**
     * Clears the local state and detaches the handler before Logout, so this screen stops
     * receiving events for the ended session.
     */
    private void camLogout()
    {
        m_bLogin = false;
        m_lstCamera.clear();
        if (m_Session != null)
        {
            m_Session.removeHandler(SessionHandler);
            m_Session.Logout();
        }
    }

    /**
     * camLogout runs first, so each Login starts with an empty camera list and a cleared flag, and
     * the handler is removed before it is added back.
     */
    private void camLogin()
    {
        camLogout();

        pipname = accountPref.PI_P_name;
        pippwd = accountPref.PI_P_pwd;
        if (m_Session != null) {
            m_Session.addHandler(SessionHandler);
            m_Session.Login("d3.ancda.net", (short) 8116, pipname, pippwd);
            MainContext.setM_Session(m_Session);
        }
    }

    /**
     * Reads the event, wparam and lparam ints from the message Bundle. Only two event codes are
     * acted on, and within the error event only one wparam value. That value's lparam is turned
     * into text by GetErrorDesc. Every other value is ignored.
     */
    private Handler SessionHandler = new Handler()
    {

        @Override public void handleMessage(Message msg)
        {

            switch (msg.getData().getInt("event"))
            {
                // 消息错误
                case 771:
                    switch (msg.getData().getInt("wparam"))
                    {
                        case 1026:
                            showToast(GetErrorDesc(msg.getData().getInt("lparam")));
                            break;
                    }
                    break;
                // 设备树已加载
                case 773:
                    loadAllCamera();
                    m_bLogin = true;
                    break;
            }
        }
    };
    
    /**
     * The walk starts from the empty key, which this code uses as the root.
     */
    void loadAllCamera()
    {
        m_lstCamera.clear();
        fillChildrenForNode("");
    }

    /**
     * Depth-first: adds this node's cameras, then recurses into each child by its Key, and skips
     * any null array. For example, a root holding camera A and node N, where N holds camera B,
     * yields [A, B].
     */
    void fillChildrenForNode(String key)
    {
        AncdaCamera[] lstCamera = m_Session.GetCamera(key);
        AncdaNode[] lstNode = m_Session.GetNode(key);
        if (lstCamera != null)
        {
            for (AncdaCamera cam : lstCamera)
            {
                m_lstCamera.add(cam);
            }
        }
        if (lstNode != null)
        {
            for (AncdaNode node : lstNode)
            {
                fillChildrenForNode(node.Key);
            }
        }
    }
    
    /**
     * Maps a code to a fixed message, and several codes share the busy-network text. Any other
     * code goes into the fallback format; for example, 5 gives the message ending in "(5)".
     */
    private String GetErrorDesc(int wparam){
        String s;
        switch (wparam)
        {
            case 3:
                s="用户已经在别处登录，请稍后再试！";
                break;
            case 7:
                s="用户名或者密码错误，请重新输入！";
                break;
            case 9:
            case 10:
                s="网络正忙，请稍后再试！";
                break;
            case 18:
                s="用户已经过期，请进行续费！";
                break;
            case 21:
                s="客户端版本错误，请重新下载安装！";
                break;
            case 23:
                s="用户已经达到同时登录上限，请稍后重试！";
                break;
            case 24:
                s="网络正忙，请稍后再试！";
                break;
            default:
                s=String.format("未预知的错误(%d)，请稍后重试！", wparam);
                break;
        }
        return s;
    }
}
