/*
 * Profile tab: it shows the current user's name, username, mobile and round portrait from
 * MainContext, and links to settings, the personal info screen and a points dialog. onCreate fills
 * the views from the cached user. Each onResume asks the server for the user, copies only username
 * and photo back into the shared current user, and redraws through initData. initData redraws the
 * portrait and the kindergarten or class section only when the photo differs from the one last
 * drawn.
 */
package com.elnotia.huaban.employee;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotia.huaban.employee.bean.Kindergarten;
import com.elnotia.huaban.employee.bean.User;
import com.elnotia.huaban.employee.bean.ValueFixer;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.DialogCallBack;
import com.dm.ui.dialog.IDialog;
import com.dm.ui.widget.linearlistview.LinearListView;
import com.dm.utils.DataValidation;
import com.dm.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ActUser extends BaseActivity {

	@InjectView(id = R.id.portrait)
	private ImageView portrait;

	@InjectView(id = R.id.name)
	private TextView name;

	@InjectView(id = R.id.nickname)
	private TextView nickname;

	@InjectView(id = R.id.mobile)
	private TextView mobile;

	@InjectView(click = "setting", id = R.id.setting)
	private View setting;

	@InjectView(click = "myInfo", id = R.id.item_me)
	private View item_me;
	
	@InjectView(click = "jifen", id = R.id.jifen)
	private View jifen;

	@InjectView(id = R.id.c_container)
	private View c_container;
	@InjectView(id = R.id.txt)
	private TextView txt;

	@InjectView(id = R.id.k_container)
	private View k_container;
	@InjectView(id = R.id.k_listview)
	private LinearListView k_listview;
	BeanAdapter<Kindergarten> beanAdapterK = null;
	
	@Inject
	IDialog dialoger;
	
	private String photo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user);
		setHeaderTitle("我");
		hideLeft();
		// Fills each item_txt row's txt view with the kindergarten name; the list stays hidden
		// until initData makes k_container visible.
		beanAdapterK = new BeanAdapter<Kindergarten>(getContext(),
				R.layout.item_txt) {

			@Override
			public void bindView(View itemV, int position,
					Kindergarten kindergarten) {
				ViewHolder holder = ViewHolder.getHolder(itemV);
				ViewUtil.bindView(holder.getView(R.id.txt), kindergarten.K_name);
			}
		};
		k_listview.setAdapter(beanAdapterK);
		
		
		name.setText(MainContext.getCurrentUser().E_name);
		nickname.setText(MainContext.getCurrentUser().E_username);
		mobile.setText(MainContext.getCurrentUser().E_mobile);
		// Without a photo, the portrait falls back to an image that ValueFixer chooses from the
		// user's sex.
		if(DataValidation.isEmpty(MainContext.getCurrentUser().E_photo)){
			ViewUtil.bindView(portrait, ValueFixer.getManOrWomenImg(1,MainContext.getCurrentUser().E_sex),"round");
		}else{
			ViewUtil.bindView(   portrait,  MainContext.getCurrentUser().E_photo       ,"round"  );
		}

	}
	
	private void initData(){
		name.setText(MainContext.getCurrentUser().E_name);
		nickname.setText(MainContext.getCurrentUser().E_username);
		mobile.setText(MainContext.getCurrentUser().E_mobile);
		// photo starts null, so the first refresh with a non-null E_photo always passes; later
		// refreshes skip the portrait and role section unless the photo changed, while the three
		// text fields are always rewritten.
		if(!MainContext.getCurrentUser().E_photo.equals(photo)){
			this.photo=MainContext.getCurrentUser().E_photo;
			if(DataValidation.isEmpty(MainContext.getCurrentUser().E_photo)){
				ViewUtil.bindView(portrait, ValueFixer.getManOrWomenImg(1,MainContext.getCurrentUser().E_sex),"round");
			}else{
				ViewUtil.bindView(   portrait,  MainContext.getCurrentUser().E_photo       ,"round"  );
			}
			User user = MainContext.getCurrentUser();
			int roleId = MainContext.getRoleId();
			// 按角色显示所属幼儿园或班级
			switch (roleId) {
			// Role M lists every kindergarten from MainContext, role T shows its class name, role
			// D lists only the current kindergarten, and other roles show neither section.
			case MainContext.roleIdM:
				List<Kindergarten> ks = MainContext.getKindergartens();
				if (ks != null && ks.size() > 0) {
					k_container.setVisibility(View.VISIBLE);
					beanAdapterK.clear();
					beanAdapterK.addAll(ks);
					beanAdapterK.notifyDataSetChanged();
				}
				break;
			case MainContext.roleIdT:
				if(user.cls!=null){
					c_container.setVisibility(View.VISIBLE);
					txt.setText(user.cls.C_name);
				}
				break;
			case MainContext.roleIdD:
				// The current kindergarten is wrapped in a one-item list so it goes through the
				// same adapter calls as role M.
				List<Kindergarten> kk = new ArrayList<Kindergarten>();
				kk.add(MainContext.getCurrKindergarten());
				if (kk != null && kk.size() > 0) {
					k_container.setVisibility(View.VISIBLE);
					beanAdapterK.clear();
					beanAdapterK.addAll(kk);
					beanAdapterK.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}

	private void updateData() {
		DhNet net = new DhNet();
		net.setUrl(Config.act_user_show);
		net.addParam("access_token", MainContext.getAccessToken());
		net.doGet((new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					User user = response.modelFrom(User.class, "data.user");
					// Only username and photo are copied into the shared user; name and mobile
					// keep their cached values.
					MainContext.getCurrentUser().E_username=user.E_username;
					MainContext.getCurrentUser().E_photo=user.E_photo;
					initData();
				}
			}
		}));
	}

	public void setting() {
		gotoActivity(ActSet.class, R.anim.slide_right_in, R.anim.slide_left_out);
	}

	public void myInfo() {
		gotoActivity(ActUserInfo.class, R.anim.slide_right_in,
				R.anim.slide_left_out);
	}
	
	public void jifen(){
		String msg="通过发布班级活动、发布通知、写宝宝评语或者录入食谱和健康数据可以获取积分。\n积分越高，获取的奖励越多，加油。\n积分系统上线前发布的内容也有积分哦！";
		// Purely informational: the negative label is empty and the callback ignores every button.
		dialoger.showDialog(mContext, "精彩活动即将上线", msg, "确定", "", new DialogCallBack(){

			@Override
			public void onClick(int what) {
				
			}
			
		});	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The server is asked again on every resume, including the first one after onCreate.
		updateData();
	}
}
