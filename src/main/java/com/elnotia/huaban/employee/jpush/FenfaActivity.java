/*
 * Entry point for a tapped push notification. It reads the JPush alert and the extra JSON payload
 * from the intent, parses the payload into an ExtraBean, and routes by login state, role and
 * module. Without an access token the payload goes to the start screen. For the teacher role, an
 * attendance-notice goes to the open TIndex screen, which is brought forward when needed. The
 * activity shows nothing itself and finishes after routing or on an error.
 */
package com.elnotia.huaban.employee.jpush;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.elnotia.huaban.employee.AppStart;
import com.elnotia.huaban.employee.MainContext;
import com.elnotia.huaban.employee.TIndex;
import com.elnotia.huaban.employee.bean.ExtraBean;
import com.dm.ui.activity.ActivityStack;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;

public class FenfaActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//判断极光Push过来的数据的格式
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = getIntent().getExtras();
            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String content = bundle.getString(JPushInterface.EXTRA_ALERT);
            //通知栏为所有通知都会走的，自定义的是extra对应的后面接的
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            String message = bundle.getString("message"); 	
        }
        /**根据模块来判断如何跳转**/
        if (intent != null) {
            // Any exception while routing is only printed, so a bad payload never crashes this
            // activity; it still closes.
            try {
            	module(intent.getExtras());
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
	}
	private void module(Bundle bundle){
		if(bundle != null){
	        String content = bundle.getString(JPushInterface.EXTRA_ALERT);
	        //通知栏为所有通知都会走的，自定义的是extra对应的后面接的
	        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
	        // A null or malformed extra payload yields a null bean, and the switch on its module
	        // then throws, which onCreate catches (and finishes there).
	        ExtraBean jpushData = JSONObject.parseObject(extras, ExtraBean.class);
	        
        	// Both the parsed payload and the alert text travel to whichever screen is opened,
        	// under the keys jpush_data and jpush_alert.
        	Bundle b = new Bundle();
        	b.putSerializable("jpush_data", jpushData);
        	b.putString("jpush_alert", content);
		    if(DataValidation.isEmpty(MainContext.getAccessToken())){
				//如果未登录
		    	gotoActivityWithDefaultAnmi(AppStart.class,b);
		    }else{
		    	if(MainContext.getRoleId() == MainContext.roleIdT){
		    		//老师
					switch(jpushData.module){
					case "attendance-notice":
						TIndex mTIndex = (TIndex)ActivityStack.getInstanse().getActivityByClass(TIndex.class);
						// No TIndex on the activity stack means the main screen is not running, so
						// the app starts from AppStart with the payload instead.
						if(mTIndex == null){
					    	gotoActivityWithDefaultAnmi(AppStart.class,b);
							break;
						}else{
							if(!ActivityStack.isForeground(mContext,TIndex.class.getName())){
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								intent.setClass(mContext, TIndex.class);
								// REORDER_TO_FRONT brings the existing TIndex to the top of its
								// task instead of creating a second one.
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								mContext.startActivity(intent);
								
								
							}
							// Called whether or not TIndex had to be brought forward, passing the
							// payload time and the alert text.
							mTIndex.attendanceNotice(jpushData.time, content);
						}
					}			    		
		    	}else{
		    		MainContext.getRoleId();
		    	}
		    }
		    // Reached after every route, including roles and modules that trigger no action.
		    finish();
		}
	}
	
}
