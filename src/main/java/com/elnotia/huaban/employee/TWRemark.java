/*
 * Lets the user write, edit or delete a remark about one student. The "student" extra must be
 * present, and an optional TRemark "data" extra switches the screen to edit mode. Saving sends
 * remark_save, adding rid only when editing. Deleting sends remark_del after a confirm dialog. The
 * static onRefreshListener is told to refresh after an edit or a delete, but not after a new
 * remark.
 */
package com.elnotia.huaban.employee;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.elnotia.huaban.employee.bean.Student;
import com.elnotia.huaban.employee.bean.TRemark;
import com.elnotia.huaban.employee.listener.OnRefreshListener;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.DialogCallBack;
import com.dm.ui.dialog.IDialog;
import com.dm.utils.DataValidation;
import com.dm.utils.UIHelper;

public class TWRemark extends BaseActivity {
	@InjectView(id = R.id.baby)
	TextView baby;
	@InjectView(id = R.id.remark)
	EditText remark;
	@InjectView(click = "delete", id = R.id.delete)
	View delete;
	@InjectView(click = "history", id = R.id.history)
	View history;
	private Student student;
	private TRemark tr;
	@Inject
	IDialog dialoger;
	private View ok;
	/**
	 * Static, so it is shared by every instance and stays set after this activity finishes, until
	 * it is replaced.
	 */
	private static OnRefreshListener onRefreshListener;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.t_w_remark);
		setHeaderTitle("写评语");
		student = (Student) getIntent().getSerializableExtra("student");
		tr = (TRemark) getIntent().getSerializableExtra("data");
		ok = LayoutInflater.from(mContext)
				.inflate(R.layout.common_ok, null);
		mTitleHeaderBar.setCustomizedRightView(ok);
		// student is dereferenced here, so a missing extra fails before submit's null check can
		// run.
		baby.setText(student.S_name);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
		delete.setVisibility(View.GONE);
		// In edit mode the text is prefilled with the cursor at its end and history is hidden.
		// Delete appears only for the remark's operator or a user whose role is roleIdM.
		if (tr != null) {
			remark.setText(tr.R_content);
			UIHelper.setEditTextSursor(remark, remark.getText().length());
			history.setVisibility(View.GONE);
			 if(MainContext.getCurrentUser().E_id.equals(tr.R_operator_id) || MainContext.getRoleId() == MainContext.roleIdM){
				 delete.setVisibility(View.VISIBLE);
			 }
		}
	}

	private void submit() {
		if (student == null) {
			showToast("未能获取宝宝信息");
			return;
		}
		// baby was filled from student.S_name, so a blank name blocks saving.
		if (DataValidation.isEmpty(baby.getText().toString().trim())) {
			showToast("宝宝信息为空，无法操作");
			return;
		}
		if (DataValidation.isEmpty(remark.getText().toString().trim())) {
			showToast("评语不能为空");
			return;
		}
		DhNet net = new DhNet();
		net.setUrl(Config.remark_save);
		if (tr != null) {
			net.addParam("rid", tr.R_id);
		}
		net.addParam("sid", student.S_id);
		net.addParam("content", remark.getText().toString());
		net.addParam("access_token", MainContext.getAccessToken());
		net.doGetInDialog(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					// A new remark only shows a toast. An edit also asks the listener to reload.
					if (DataValidation.isEmpty(tr)) {
						showToast("评语发布成功");
					} else {
						showToast("评语修改成功");
						if (onRefreshListener != null) {
							onRefreshListener.refresh(true);
						}
					}
					finish();
				} else {
					showToast(response.msg);
				}
			}
		});
	}

	public void delete() {
		dialoger.showDialog(mContext, getString(R.string.str_title),
				getString(R.string.str_delete_confirm), new DialogCallBack() {
					@Override
					public void onClick(int what) {
						// Only the positive button continues; any other choice closes the dialog
						// and does nothing.
						if (what == DialogInterface.BUTTON_POSITIVE) {
							toDelete();
						}
					}
				});
	}

	protected void toDelete() {
		// Does nothing without a loaded remark, which is also the only case where delete is shown.
		if (tr != null) {
			DhNet net = new DhNet();
			net.setUrl(Config.remark_del);
			net.addParam("rid", tr.R_id);
			net.addParam("access_token", MainContext.getAccessToken());
			net.doGetInDialog(new NetTask(mContext) {
						@Override
						public void doInUI(Response response, Integer transfer) {
							if ("success".equalsIgnoreCase(response.status)) {
								showToast("删除成功");
								if (onRefreshListener != null) {
									onRefreshListener.refresh(true);
								}
								finish();
							} else {
								showToast(response.msg);
							}
						}
					});
		}

	}

	public static void setOnRefreshListener(
			OnRefreshListener onRefreshListener) {
		TWRemark.onRefreshListener = onRefreshListener;
	}

	/**
	 * Opens the remark list for the same student.
	 */
	public void history() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("student", student);
		gotoActivityWithDefaultAnmi(TRemarks.class, bundle);
	}
}
