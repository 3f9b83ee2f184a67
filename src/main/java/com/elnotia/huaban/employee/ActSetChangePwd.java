/*
 * Password change screen with three fields: old, new and repeated new. Each field has a clear
 * button that shows while it holds text and hides when focus leaves it. An OK button in the title
 * bar runs ok(), which validates the fields and MD5-hashes them as lowercase hex. It then posts
 * them with the access token to the update-password endpoint and reports the outcome in a toast.
 * The forgotten-password link opens the reset screen and closes this one.
 */
package com.elnotia.huaban.employee;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;
import com.dm.utils.UIHelper;
import com.dm.utils.crypt.Md5;

@SuppressLint({ "DefaultLocale", "InflateParams" })
public class ActSetChangePwd extends BaseActivity {
	@InjectView(id = R.id.old_pwd)
	EditText old_pwd;
	@InjectView(id = R.id.new_pwd)
	EditText new_pwd;
	@InjectView(id = R.id.new_pwd_agine)
	EditText new_pwd_agine;
	
	@InjectView(click = "clear", id = R.id.clear)
	View clear;
	@InjectView(click = "clear2", id = R.id.clear2)
	View clear2;
	@InjectView(click = "clear3", id = R.id.clear3)
	View clear3;
	
	@InjectView(click = "forgetPwd", id = R.id.forget_pwd)
	TextView forget_pwd;
	private View ok;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_set_update_pwd);
		this.setHeaderTitle("修改密码");
		
		// The OK view is inflated without a parent and placed in the title bar's right slot, so
		// its click listener is set by hand instead of through InjectView.
		ok=LayoutInflater.from(mContext).inflate(R.layout.common_ok, null);
		mTitleHeaderBar.setCustomizedRightView(ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ok();
			}
		});
		bind();
	}
	
	private void bind(){
		// Each text watcher shows its field's clear button while the field is non-empty and hides
		// it once the field is emptied.
		old_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(old_pwd.getText().length()>0){
					clear.setVisibility(View.VISIBLE);
				}else{
					clear.setVisibility(View.GONE);
				}

				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		old_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus shows the button only if the field has text; losing focus always
				// hides it, even when text remains, until typing shows it again.
				if(hasFocus){
					if(old_pwd.getText().length()>0){
						clear.setVisibility(View.VISIBLE);
					}

				}else{
					clear.setVisibility(View.GONE);
				}
			}
		});
		
		new_pwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(new_pwd.getText().length()>0){
					clear2.setVisibility(View.VISIBLE);
				}else{
					clear2.setVisibility(View.GONE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		new_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(new_pwd.getText().length()>0){
						clear2.setVisibility(View.VISIBLE);
					}

				}else{
					clear2.setVisibility(View.GONE);
				}
				
			}
		});
		
		
		new_pwd_agine.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(new_pwd_agine.getText().length()>0){
					clear3.setVisibility(View.VISIBLE);
				}else{
					clear3.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		new_pwd_agine.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(new_pwd_agine.getText().length()>0){
						clear3.setVisibility(View.VISIBLE);
					}
				}else{
					clear3.setVisibility(View.GONE);
				}
				
			}
		});
	}

	public void ok() {
		// Nothing is sent unless validate passes.
		if (validate()) {
			DhNet net = new DhNet(Config.updatepwd);
			NetTask task = new NetTask(this) {
				@Override
				public void onErray(Response response) {
					// Base error handling runs first, then a generic interface-error toast.
					super.onErray(response);
					UIHelper.makeToast(getContext(), getString(R.string.interface_error));
				}

				@Override
				public void doInUI(Response response, Integer transfer) {
					// Success is a substring match on status, so any status containing success
					// counts.
					if (response.status.contains("success")) {
						showToast("密码修改成功");
					} else {
						showToast("密码修改失败，请稍后再试");
					}
				}
			};
			String old = old_pwd.getText().toString();
			String newPwd = new_pwd.getText().toString();
			String pwdAgain=new_pwd_agine.getText().toString();
			// Passwords are sent as lowercase MD5 hex, not as typed text.
			old = Md5.getMd5ByString(old).toLowerCase();
			// newpwd and confirm both carry the hash of the repeat field; validate has already
			// required it to equal the new field.
			newPwd = Md5.getMd5ByString(pwdAgain).toLowerCase();
			pwdAgain=Md5.getMd5ByString(pwdAgain).toLowerCase();
			net.addParam("oldpwd", old);
			net.addParam("newpwd", newPwd);
			net.addParam("confirm", pwdAgain);
			net.addParam("access_token", MainContext.getAccessToken());
			net.doPostInDialog(task);
		}
	}

	public void forgetPwd() {
		gotoActivity(ActLoginForgetPwd.class, R.anim.slide_right_in,
				R.anim.slide_left_out);
		// This screen is finished after the reset screen starts, so going back from there skips
		// it.
		this.finish();
	}

	public void sendMms() {
		
	}

	// Checks run in the order old, new, repeat, match; the first failure shows its toast and
	// returns false, so only one message appears per attempt.
	private boolean validate() {
		boolean result = false;
		String old = old_pwd.getText().toString();
		String newPwd = new_pwd.getText().toString();
		String pwdAgain=new_pwd_agine.getText().toString();
		if (DataValidation.isEmpty(old)) {
			showToast("旧密码不能为空");
			return false;
		}
		if (DataValidation.isEmpty(newPwd)) {
			showToast("请输入新密码");
			return false;
		}
		
		if (DataValidation.isEmpty(pwdAgain)) {
			showToast("请再次输入新密码");
			return false;
		}
		if(!newPwd.equals(pwdAgain)){
			showToast("两次密码输入不一致");
			return false;
		}
		
		result = true;
		return result;
	}
	
	public void clear(){
		// Emptying the field also fires its text watcher, which hides the same button as the next
		// line.
		old_pwd.setText("");
		clear.setVisibility(View.GONE);
	}
	
	public void clear2(){
		new_pwd.setText("");
		clear2.setVisibility(View.GONE);
	}
	
	public void clear3(){
		new_pwd_agine.setText("");
		clear3.setVisibility(View.GONE);
	}
}
