/*
 * Shows the staff directory of the current kindergarten with pull-to-refresh. updateData fetches
 * the contacts and replaces the adapter's rows; both the first load in onCreate and each pull call
 * it, and the pull header is closed when the request ends. Each row shows name, grade and class,
 * role, mobile, photo and a status dot. A tap on the mobile asks for confirmation and then calls
 * the number; a tap on the photo opens it in ActCommonSingleImg.
 */
package com.elnotia.huaban.employee;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.elnotia.huaban.employee.adapter.ActiAdapter;
import com.elnotia.huaban.employee.bean.Contact;
import com.elnotia.huaban.employee.bean.Kindergarten;
import com.elnotia.huaban.employee.bean.ResponseCams;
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
import com.dm.utils.DataValidation;
import com.dm.utils.ViewUtil;
import com.imgloader.ActCommonSingleImg;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class ActContact extends BaseActivity {
	@InjectView(id = R.id.listview, itemClick = "onItemClick")
	ListView listview;
	@InjectView(id = R.id.ptr)
	PtrClassicFrameLayout mPtrFrame;
	BeanAdapter<Contact> beanAdapter = null;
	protected ActiAdapter circleAdapter;
	ResponseCams responseCams;
	/**
	 * Injected dialog helper used for the call confirmation.
	 */
	@Inject
	IDialog dialoger;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_contact);
		setHeaderTitle("员工通讯录");
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				updateData();
			}

			// A pull starts a refresh only when PtrDefaultHandler finds the list content can be
			// pulled down, that is, scrolled to its top.
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		beanAdapter = new BeanAdapter<Contact>(getContext(),
				R.layout.item_contact) {
			@Override
			public void bindView(View itemV, int position, Contact jo) {
				ViewHolder holder = ViewHolder.getHolder(itemV);
				ViewUtil.bindView(holder.getView(R.id.name), jo.E_name);
				// grade and cls each pass through formatStr before being joined; an empty result
				// hides the class line.
				String cls = ValueFixer.formatStr(jo.grade)
						+ ValueFixer.formatStr(jo.cls);
				String title = jo.role;
				String mobile = jo.E_mobile;

				// Each of the class, role and mobile lines is hidden when empty and made visible
				// otherwise, so a row with missing fields leaves no blank line.
				holder.getView(R.id.cls).setVisibility(
						DataValidation.isEmpty(cls) ? View.GONE : View.VISIBLE);
				holder.getView(R.id.title).setVisibility(
						DataValidation.isEmpty(title) ? View.GONE
								: View.VISIBLE);
				holder.getView(R.id.mobile).setVisibility(
						DataValidation.isEmpty(mobile) ? View.GONE
								: View.VISIBLE);
				ViewUtil.bindView(holder.getView(R.id.cls), cls);
				ViewUtil.bindView(holder.getView(R.id.title), jo.role);
				ViewUtil.bindView(holder.getView(R.id.mobile), jo.E_mobile);
				// With no photo URL, a default picture from getManOrWomenImg is used with 1 as the
				// first argument, where ActChooseBaby passes 0.
				if (DataValidation.isEmpty(jo.E_photo)) {
					ViewUtil.bindView(holder.getView(R.id.pic),
							ValueFixer.getManOrWomenImg(1, jo.E_sex), "round");
				} else {
					ViewUtil.bindView(holder.getView(R.id.pic), jo.E_photo,
							"round");
				}
				// Only "1" shows the green dot; any other value, or none, shows the grey one.
				if ("1".equals(jo.EK_status)) {
					holder.getView(R.id.status).setBackgroundResource(
							R.drawable.shape_dot_green);
				} else {
					holder.getView(R.id.status).setBackgroundResource(
							R.drawable.shape_dot_disable);
				}
			}
		};
		beanAdapter.setOnInViewClickListener(R.id.mobile,
				new BeanAdapter.InViewClickListener() {
					@Override
					public void OnClickListener(View parentV, View v,
							final Integer position, Object values) {
						dialoger.showDialog(mContext, "提示",
								getString(R.string.str_call),
								new DialogCallBack() {

									@Override
									public void onClick(int what) {
										// Any button other than the positive one does nothing.
										switch (what) {
										case DialogInterface.BUTTON_POSITIVE:
											// The row is looked up by position only when the
											// button is pressed; an empty number places no call.
											Contact parent = beanAdapter
													.getItem(position);
											String number = parent.E_mobile;
											if (!DataValidation.isEmpty(number)) {
												// ACTION_CALL places the call directly rather than
												// opening the dialer, and it requires the CALL_PHONE
												// permission.
												Intent intent = new Intent(
														Intent.ACTION_CALL,
														Uri.parse("tel:"
																+ number));
												startActivity(intent);
											}
											break;
										default:
											break;
										}
									}
								});

					}
				});
		beanAdapter.setOnInViewClickListener(R.id.pic,
				new BeanAdapter.InViewClickListener() {
					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						// A null row or an empty photo URL opens nothing.
						Contact ct = beanAdapter.getItem(position);
						if (ct != null) {
							String url = ct.E_photo;
							if (!DataValidation.isEmpty(url)) {
								portraitClick(url);
							}
						}
					}
				});

		// The list starts empty and is filled by the first updateData response.
		beanAdapter.clear();
		listview.setAdapter(beanAdapter);
		updateData();
	}

	private void portraitClick(String url) {
		if (!DataValidation.isEmpty(url)) {
			Bundle bundle = new Bundle();
			// The viewer receives the URL under the "image_url" key.
			bundle.putString("image_url", url);
			super.gotoActivity(ActCommonSingleImg.class, bundle);
		}
	}

	private void updateData() {
		Kindergarten k = MainContext.getCurrKindergarten();
		// With no current kindergarten the method returns before any request is made.
		if (k == null) {
			showToast("未能获取幼儿园信息");
			return;
		}
		DhNet net = new DhNet();
		net.setUrl(Config.contact);
		net.addParam("kid", k.K_id);
		net.addParam("access_token", MainContext.getAccessToken());
		net.doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// refreshComplete is reached on every status, and onErray ends a failed request,
				// so the pull header never stays showing.
				if ("success".equalsIgnoreCase(response.status)) {
					// Contacts are read from "data.contact" in the response; clearing before
					// addAll makes a refresh replace the rows rather than append to them.
					List<Contact> contacts = response.listFrom(Contact.class,
							"data.contact");

					beanAdapter.clear();
					beanAdapter.addAll(contacts);
					beanAdapter.notifyDataSetChanged();
				}
				mPtrFrame.refreshComplete();
			}

			@Override
			public void onErray(Response response) {
				super.onErray(response);
				mPtrFrame.refreshComplete();
			}
		});
	}
}
