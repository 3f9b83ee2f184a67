/*
 * Handles the first step of password recovery. next locks the entered number, reveals the code
 * area and calls send. send stores the number, starts a 180-second lock on the send button and
 * asks the send_mms endpoint for a code. submit sends the typed code with the stored number to
 * checkcode. On success it opens ActLoginForgetPwd3 with both values and closes this screen.
 * submit checks the stored phone value, which only send sets, so send must have run with a valid
 * number first.
 */
package com.elnotia.huaban.employee;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;
import com.dm.utils.StringUtils;
import com.dm.utils.UIHelper;

/**
 * 忘记密码界面
 */
public class ActLoginForgetPwd extends BaseActivity
{
    // 手机号码
    @com.dm.ioc.anno.InjectView(id = R.id.mobile) EditText mobile;
    // 验证码
    @com.dm.ioc.anno.InjectView(id = R.id.code) EditText   code;
    // 下一步
    @com.dm.ioc.anno.InjectView(id = R.id.next, click = "next") TextView next;
    // 下一步容器
    @com.dm.ioc.anno.InjectView(id = R.id.container_next) View     container_next;
    // 提交
    @com.dm.ioc.anno.InjectView(id = R.id.submit, click = "submit") View     submit;
    // 发送
    @com.dm.ioc.anno.InjectView(id = R.id.send, click = "send") TextView send;
    // 清除
    @com.dm.ioc.anno.InjectView(id = R.id.clear, click = "clear") View     clear;
    
    /**
     * Replaced by a new DhNet for each request.
     */
    DhNet                                                                                           net;
    // 手机号码
    String                                                                                          phone    = "";
    // 验证码
    String                                                                                          authCode = "";
    
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_login_forget_pwd);
        setHeaderTitle("忘记密码");
        mTitleHeaderBar.getRightViewContainer().setVisibility(View.GONE);
        // Keeps the clear button visible only while the field holds text.
        mobile.addTextChangedListener(new TextWatcher()
        {
            
            @Override public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
                if (mobile.getText().length() > 0)
                {
                    clear.setVisibility(View.VISIBLE);
                }
                else
                {
                    clear.setVisibility(View.GONE);
                }
            }
            
            @Override public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){}
            
            @Override public void afterTextChanged(Editable arg0){}
        });
        
        // Gaining focus shows the button only when there is text, and losing focus always hides
        // it.
        mobile.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            
            @Override public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    if (mobile.getText().length() > 0)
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
        // The code area stays hidden until next accepts the number.
        container_next.setVisibility(View.GONE);
    }
    
    /**
     * 下一步
     */
    public void next()
    {
        // 验证手机格式
        if (validateMobile())
        {
            next.setVisibility(View.GONE);
            container_next.setVisibility(View.VISIBLE);
            // Locking the field keeps the number fixed between send and submit. The clear button
            // is hidden because the field can no longer be edited.
            mobile.setEnabled(false);
            clear.setVisibility(View.GONE);
            // 发送请求
            send();
        }
    }
    
    /**
     * 验证手机格式
     */
    private boolean validateMobile()
    {
        String username = mobile.getText().toString();
        if (!DataValidation.checkMobile(username))
        {
            UIHelper.makeToast(getContext(), getString(R.string.login_message_cellerror));
            return false;
        }
        
        return true;
    }
    
    /**
     * 清除手机
     */
    public void clear()
    {
        // The button is not hidden here; the text watcher hides it once the field becomes empty.
        mobile.setText("");
    }
    
    /**
     * 提交
     */
    public void submit()
    {
        // Checks the phone stored by send, not the field. While it is still "" this branch shows
        // the number error.
        if (!DataValidation.checkMobile(phone))
        {
            showToast(R.string.login_message_cellerror);
        }
        else
        {
            // The locally read code is the value sent to the server and later put into the Bundle.
            String authCode = code.getText().toString();
            if (DataValidation.isEmpty(authCode))
            {
                showToast("验证码不能为空");
            }
            else
            {
                // checkcode
                net = new DhNet(Config.checkcode);
                net.addParam("code", authCode);
                net.addParam("mobile", phone);
                net.doGet(new NetTask(this)
                {
                    
                    @Override public void doInUI(Response response, Integer transfer)
                    {
                        // Requires the status to equal "success", ignoring case.
                        if ("success".equalsIgnoreCase(response.status))
                        {
                            submit.setVisibility(View.VISIBLE);
                            ActLoginForgetPwd.this.showToast("验证成功");
                            
                            Bundle bundle = new Bundle();
                            bundle.putString("code", authCode);
                            bundle.putString("mobile", phone);
                            // Passes the verified code and number under the keys "code" and
                            // "mobile".
                            ActLoginForgetPwd.this.gotoActivity(ActLoginForgetPwd3.class, bundle, R.anim.slide_right_in, R.anim.slide_left_out);
                            // Finishing removes this screen, so Back from the next step skips it.
                            ActLoginForgetPwd.this.finish();
                            
                        }
                        else
                        {
                            ActLoginForgetPwd.this.showToast(response.msg);
                        }
                    }
                });
            }
            
        }
    }
    
    /**
     * 发送请求
     */
    public void send()
    {
        phone = mobile.getText().toString();
        if (!DataValidation.checkMobile(phone))
        {
            showToast(R.string.login_message_cellerror);
        }
        else
        {
            // 调用计数类
            time = new TimeCount(180000, 1000);
            time.start();
            // sendcode
            net = new DhNet(Config.send_mms);
            net.addParam("mobile", phone);
            net.doGet(new NetTask(this)
            {
                
                @Override public void doInUI(Response response, Integer transfer)
                {
                    if ("success".equalsIgnoreCase(response.status))
                    {
                        // submit is shown only once a send has succeeded.
                        submit.setVisibility(View.VISIBLE);
                        authCode = StringUtils.RandomString(4);
                        ActLoginForgetPwd.this.showToast("验证码已发送");
                    }
                    else
                    {
                        ActLoginForgetPwd.this.showToast(response.msg);
                    }
                }
            });
        }
    }

    /**
     * Holds the latest countdown so onDestroy can cancel it.
     */
    private TimeCount time;
    
    // A countdown still running when the screen goes stops with it.
    @Override protected void onDestroy()
    {
        super.onDestroy();
        if (time != null)
        {
            time.cancel();
        }
    }
    
    /**
     * An inner class so it can reach the send button. Each tick locks the button and shows the
     * whole seconds left, and finishing unlocks it with a resend label.
     */
    class TimeCount extends CountDownTimer
    {
        
        public TimeCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
            // 参数依次为总时长,和计时的时间间隔
        }
        
        @Override public void onFinish()
        {
            // 计时完毕时触发
            send.setClickable(true);
            send.setEnabled(true);
            send.setText("重新发送");
        }
        
        @Override public void onTick(long millisUntilFinished)
        {
            // 计时过程显示
            send.setClickable(false);
            send.setEnabled(false);
            // Integer division drops the remainder; for example, 59999 ms left shows "59秒".
            send.setText(millisUntilFinished / 1000 + "秒");
        }
    }
    
}
