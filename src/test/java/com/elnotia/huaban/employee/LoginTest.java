package com.elnotia.huaban.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends Screens {

	private ActLogin typed(String mobile, String pwd) {
		ActLogin a = start(ActLogin.class);
		((EditText) a.findViewById(R.id.login_cellphone)).setText(mobile);
		((EditText) a.findViewById(R.id.login_pwd)).setText(pwd);
		a.findViewById(R.id.login).performClick();
		return a;
	}

	@Test
	public void logInOpensMain() {
		ActLogin a = typed(TEACHER, TEACHER_PWD);
		Intent main = nextStarted(a);
		assertEquals(ActMain.class.getName(), main.getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", MainContext.getCurrentUser().E_R_id);
	}
}
