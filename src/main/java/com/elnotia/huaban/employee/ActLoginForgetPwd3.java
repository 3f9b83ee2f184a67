/*
 * Lets a user set a new password once a reset flow has supplied a mobile number and verification
 * code through the launching Intent. Each password field's clear button is shown only while that
 * field has text, and is hidden when the field loses focus. On submit, local checks run first. The
 * password and confirmation are then MD5-hashed and posted with the code and mobile number to the
 * update endpoint. A "success" status shows a toast and closes the screen; any other status shows
 * the server's message.
 */
package com.elnotia.huaban.employee;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;
import com.dm.utils.crypt.Md5;

@SuppressLint("DefaultLocale") 
public class ActLoginForgetPwd3 extends BaseActivity  {

	@InjectView(click="clear", id = R.id.clear)
	View clear;
	@InjectView(click="clear2", id = R.id.clear2)
	View clear2;
	@InjectView(id=R.id.pwd)
	EditText pwd;
	@InjectView(id=R.id.pwd_confirm)
	EditText pwd_confirm;

	@InjectView(click="submit",id=R.id.submit)
	View submit;
	/**
	 * Both defaults are replaced in onCreate by the Intent extras; getStringExtra returns null
	 * when an extra is absent.
	 */
	String mobile="";
	String code="";

	DhNet net ;

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.act_login_forget_pwd_3);
		 setHeaderTitle("重置密码");
		 mTitleHeaderBar.getRightViewContainer().setVisibility(View.GONE);
		 mobile=getIntent().getStringExtra("mobile");
		 code=getIntent().getStringExtra("code");
		 // Runs on every edit, including setText from clear(), so the button also hides when the
		 // field is emptied programmatically.
		 pwd.addTextChangedListener(new TextWatcher() {
			 @Override
			 public void onTextChanged(CharSequence s, int start, int before,
									   int count) {
				 if(pwd.getText().length() > 0){
					 clear.setVisibility(View.VISIBLE);
				 }else{
					 clear.setVisibility(View.GONE);
				 }
			 }
			 @Override
			 public void beforeTextChanged(CharSequence s, int start,
										   int count, int after) {
			 }
			 @Override
			 public void afterTextChanged(Editable s) {
			 }
		 });
		 // Showing the button only on focus means at most the focused field shows its clear
		 // button; losing focus always hides it, even if text remains.
		 pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			 @Override
			 public void onFocusChange(View v, boolean hasFocus) {
				 if (hasFocus) {
					 if(pwd.getText().length() > 0){
						 clear.setVisibility(View.VISIBLE);
					 }
				 } else {
					 clear.setVisibility(View.GONE);
				 }
			 }
		 });
		 pwd_confirm.addTextChangedListener(new TextWatcher() {
			 @Override
			 public void onTextChanged(CharSequence s, int start, int before,
									   int count) {
				 if(pwd_confirm.getText().length() > 0){
					 clear2.setVisibility(View.VISIBLE);
				 }else{
					 clear2.setVisibility(View.GONE);
				 }
			 }
			 @Override
			 public void beforeTextChanged(CharSequence s, int start,
										   int count, int after) {
			 }
			 @Override
			 public void afterTextChanged(Editable s) {
			 }
		 });
		 pwd_confirm.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			 @Override
			 public void onFocusChange(View v, boolean hasFocus) {
				 if (hasFocus) {
					 if(pwd_confirm.getText().length() > 0){
						 clear2.setVisibility(View.VISIBLE);
					 }
				 } else {
					 clear2.setVisibility(View.GONE);
				 }
			 }
		 });
	 }

	public void submit() {
		if(validate()){
			net = new DhNet(Config.auth_update_pwd);
			// The task is only defined here; nothing is sent until doPostInDialog at the end,
			// after the parameters are added.
			NetTask task = new NetTask(ActLoginForgetPwd3.this){
				@Override
				public void onErray(Response response) {
					super.onErray(response);
					showToast(R.string.interface_error);
				}
				@Override
				public void doInUI(Response response, Integer transfer) {
					if (response.status.equals("success")) {
						showToast("修改成功");
						finish();
					}else {
						showToast(response.msg);
					}
				}
			};
			String pwd_ = pwd.getText().toString();
			// validate has already required identical raw strings, so the two lowercase hex
			// digests sent below are always equal.
			pwd_ = Md5.getMd5ByString(pwd_).toLowerCase();
			String pwdConfirm_ = pwd_confirm.getText().toString();
			pwdConfirm_ = Md5.getMd5ByString(pwdConfirm_).toLowerCase();
			net.addParam("pwd", pwd_);
			net.addParam("confirm", pwdConfirm_);
			net.addParam("code", code);
			net.addParam("mobile", mobile);
			net.doPostInDialog(task);
		}
	}

	public void clear(){
		pwd.setText("");
	}

	public void clear2(){
		pwd_confirm.setText("");
	}

	/**
	 * Checks run in order and stop at the first failure with a toast, so only one problem is
	 * reported per tap.
	 */
	private boolean validate() {
		if (!DataValidation.checkMobile(mobile)) {
			showToast(R.string.login_message_cellerror);
			return false;
		}
		if (DataValidation.isEmpty(code)) {
			showToast("验证码不能为空");
			return false;
		}
		if (!DataValidation.checkLength(pwd.getText().toString(), 6, 16)) {
			showToast("密码长度不符合");
			return false;
		}
		// Compared as raw text before hashing; the length rule above applies only to the first
		// field, but equality makes it hold for both.
		if (!pwd.getText().toString().equals(pwd_confirm.getText().toString())) {
			showToast("两次密码输入不一致");
			return false;
		}
		return true;
	}

}
