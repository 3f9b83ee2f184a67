/*
 * Hosts the main tab shell: five activity tabs in a TabHost, switched by a row of radio buttons
 * instead of the TabHost's own indicators. The user's role id, read from the current user or else
 * from stored account preferences, decides which activity the first tab shows and which popup the
 * add button opens. onCheckedChanged maps a checked button to a tab tag, and setTab lets callers
 * select by index through the same path. Back needs two presses within two seconds to leave.
 * backgroundAlpha dims the window through a static Window reference captured in onCreate.
 */
package com.elnotia.huaban.employee;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.elnotia.huaban.employee.bean.User;
import com.elnotia.huaban.employee.db.AccountPref;
import com.elnotia.huaban.employee.listener.OnClickedItemListener;
import com.dm.ioc.IocContainer;

public class ActMain extends TabActivity implements CompoundButton.OnCheckedChangeListener  {

	/**
	 * Static so backgroundAlpha can be called without an instance; it is only assigned at the end
	 * of onCreate, so that method needs this activity to have been created first.
	 */
	private static Window window;
	private boolean isExit = false;
	private TabHost mTabHost;
	private Intent mOwnerIntent,mTIntent,mDocIntent,mDIntent,mBIntent,mCIntent,mEIntent;

	private Context mContext;
	private RadioButton main_huaban,main_msg,main_add,main_explore,main_user;
	private View add;
	/**
	 * Stays 0 when neither the user nor the preferences carry an id; then no role branch matches,
	 * the first tab keeps TIndex and the add button does nothing.
	 */
	private int roleId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_main);

		main_huaban = (RadioButton)findViewById(R.id.main_huaban);
		main_msg = (RadioButton)findViewById(R.id.main_msg);
		main_add = (RadioButton)findViewById(R.id.main_add);
		main_explore = (RadioButton)findViewById(R.id.main_explore);
		main_user = (RadioButton)findViewById(R.id.main_user);
		add = findViewById(R.id.add);
		
		mOwnerIntent = new Intent(this, MIndex.class);
		mTIntent = new Intent(this, TIndex.class);
		mDocIntent = new Intent(this, DIndex.class);
		mBIntent = new Intent(this, ActNote.class);
		mCIntent = new Intent(this, ActNote.class);
		mDIntent = new Intent(this, ActExplore.class);
		mEIntent = new Intent(this, ActUser.class);
		
		((RadioButton)findViewById(R.id.main_huaban)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.main_msg)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.main_add)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.main_explore)).setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.main_user)).setOnCheckedChangeListener(this);
		
		// load() must run before accountPref.E_R_id is read as the fallback role below.
		AccountPref accountPref = IocContainer.getIocContainer().get(AccountPref.class);
		accountPref.load();
		
		mTabHost = this.getTabHost();
    	TabHost localTabHost = this.mTabHost;
    	
    	User user = MainContext.getCurrentUser();
    	Intent intent = mTIntent;
    	// Integer.valueOf throws NumberFormatException if the stored id is not a plain integer
    	// string.
    	if(user != null && user.E_R_id != null)    		
    		roleId = Integer.valueOf(user.E_R_id);
    	else if(accountPref.E_R_id != null)
    		roleId = Integer.valueOf(accountPref.E_R_id);
		// These role constants double as case labels in the click handler below, so they must be
		// compile-time int constants.
		if(roleId == MainContext.roleIdM)
			intent = mOwnerIntent;
		else if(roleId == MainContext.roleIdT)
			intent = mTIntent;
		else if(roleId == MainContext.roleIdD)
			intent = mDocIntent;
		
    	add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// M and T roles share one two-item popup (index 0 and 1); the D role gets a
				// three-item popup (index 0 to 2).
				switch (roleId) {
				case MainContext.roleIdM:
				case MainContext.roleIdT:
					final TMainDialogAdd dialog = new TMainDialogAdd(mContext, roleId, add);
					dialog.show();
					dialog.setListener(new OnClickedItemListener() {
						
						@Override
						public void itemClicked(int index) {
							Intent intent = new Intent();
							if(index == 0)
								intent.setClass(mContext, TWActivity.class);
							else if(index == 1)
								intent.setClass(mContext, TWNotice.class);
							
							startActivity(intent);
							dialog.dismiss();
						}
					});
					
					
					break;
				case MainContext.roleIdD:
					final DMainDialogAdd dialog2 = new DMainDialogAdd(mContext, add);
					dialog2.show();
					dialog2.setListener(new OnClickedItemListener() {
						
						@Override
						public void itemClicked(int index) {
							Intent intent = new Intent();
							if(index == 0)
								intent.setClass(mContext, DHealthWMorning.class);
							else if(index == 1)
								intent.setClass(mContext, DHealthWBody.class);
							else if(index == 2)
								intent.setClass(mContext, DHealthWFoodMenu.class);							
							startActivity(intent);
							dialog2.dismiss();
						}
					});
					break;

				default:
					break;
				}
				
			}
		});
    	
    	// Tab order fixes the indices used by setTab: A=0, B=1, C=2, D=3, E=4; the tags must match
    	// those in onCheckedChanged.
    	localTabHost.addTab(buildTabSpec("A_TAB", R.string.main, R.drawable.home , intent));
		localTabHost.addTab(buildTabSpec("B_TAB", R.string.main_msg, R.drawable.msg , mBIntent));
		localTabHost.addTab(buildTabSpec("C_TAB", R.string.main_msg, R.drawable.msg , mCIntent));
		localTabHost.addTab(buildTabSpec("D_TAB", R.string.main_find, R.drawable.explore , mDIntent));
		localTabHost.addTab(buildTabSpec("E_TAB", R.string.main_me, R.drawable.user , mEIntent));
		
		mTabHost.setCurrentTab(0);
		((RadioButton)findViewById(R.id.main_huaban)).setChecked(true);
		window = getWindow();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
		
		// Only the button becoming checked switches tabs; the matching uncheck event of another
		// button is ignored.
		if(isChecked){
			switch (buttonView.getId()) {
			case R.id.main_huaban:
				mTabHost.setCurrentTabByTag("A_TAB");
				break;
			case R.id.main_msg:
				mTabHost.setCurrentTabByTag("B_TAB");
				break;
			case R.id.main_explore:
				mTabHost.setCurrentTabByTag("D_TAB");
				break;
			case R.id.main_user:
				mTabHost.setCurrentTabByTag("E_TAB");
				break;
			default:
				break;
			}

		}
	}
	

	/**
	 * The content Intent is started as the tab's own activity; label and icon come from resources.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, Intent content) {
		   return this.mTabHost.newTabSpec(tag)
			        .setIndicator(getString(resLabel),
			          getResources().getDrawable(resIcon))
			        .setContent(content);
			    }
	
	
	/**
	 * Selection goes through the radio button so that onCheckedChanged switches the tab and the
	 * button row stays in sync; index 2 has no case and changes nothing.
	 */
	public void setTab(int index){
		switch (index) {
		case 0:
			main_huaban.setChecked(true);
			break;
		case 1:			
			main_msg.setChecked(true);
			break;
		case 3:
			main_explore.setChecked(true);
			break;
		case 4:
			
			main_user.setChecked(true);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN of back is intercepted; the first press arms isExit for 2000 ms and
		// returns false so the event is not passed on and the activity stays. A second press
		// inside that window reaches the default handling.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(getApplicationContext(), "再次点击退出程序",
						Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						isExit = false;
					}
				}, 2000);
				return false;
			} else {
				return super.dispatchKeyEvent(event);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	public static void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = window.getAttributes();
		// The change only takes effect once the modified attributes are written back with
		// setAttributes.
		lp.alpha = bgAlpha; // 0.0-1.0
		window.setAttributes(lp);
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}

}
