/*
 * Edits the current user's nickname. The field starts with the stored value, and a header OK
 * button checks the new value and sends it to the server. On success the value is written into
 * MainContext's current user and the screen closes, so ActUserInfo shows it on its next onResume.
 */
package com.elnotia.huaban.employee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;

public class ActUserInfoNick extends BaseActivity {
    @InjectView(id = R.id.txt)
    private EditText txt;
    @InjectView(id = R.id.clear, click = "clear")
    private View clear;
    private View ok;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_user_u_nick);
        setHeaderTitle("个人信息");
        String nickname = MainContext.getCurrentUser().E_username;
        txt.setText(nickname);
        // Puts the cursor after the prefilled text so typing appends instead of inserting at the
        // start.
        txt.setSelection(txt.getText().length());
        // The OK button is inflated separately and placed into the header bar's right slot, so its
        // click listener is wired by hand rather than through @InjectView.
        ok = LayoutInflater.from(mContext).inflate(R.layout.common_ok, null);
        mTitleHeaderBar.setCustomizedRightView(ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok();
            }
        });
    }

    private void ok() {
        String nicknameStr = MainContext.getCurrentUser().E_username;
        // Empty text only shows a prompt. Text equal to the stored nickname shows a toast and
        // sends no request. Any other value, including anything typed while the stored nickname is
        // null, is sent as a GET with the access token.
        if (DataValidation.isEmpty(txt.getText().toString())) {
            showToast("请输入昵称");
        } else if (nicknameStr != null && nicknameStr.equals(txt.getText().toString())) {
            showToast("昵称相同");
        } else {
            nicknameStr = txt.getText().toString();
            DhNet net = new DhNet(
                    Config.user_udate_nick);
            net.addParam("access_token", MainContext.getAccessToken());
            net.addParam("nick", nicknameStr);
            net.doGet(new NetTask(ActUserInfoNick.this) {
                @Override
                public void doInUI(Response response, Integer transfer) {
                    if ("success".equalsIgnoreCase(response.status)) {
                        showToast("昵称修改成功");
                        // The field is read again when the response arrives, and the shared user
                        // changes only on a success status; on failure the screen stays open for
                        // another try.
                        MainContext.getCurrentUser().E_username = txt.getText().toString();
                        ActUserInfoNick.this.finish();
                    } else {
                        showToast("昵称修改失败");
                    }
                }
            });
        }
    }

    public void clear() {
        txt.setText("");
    }
}
