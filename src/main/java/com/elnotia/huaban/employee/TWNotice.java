/*
 * Lets the user write a new notice or edit an existing one: a title, content, an audience choice
 * and a grid of attached images. When a Note extra is passed, updateData fetches its detail and
 * fills the form. Otherwise the form starts empty. Publishing validates the text, compresses only
 * the local images on a worker thread, and then sends one multipart upload. uploadFiles is the
 * single image list shared by the grid adapter, the picker result, the removal callback and the
 * upload. deletes gathers removed server images so submit can send their ids. An editor who is the
 * author or holds roleIdM can delete the notice after confirming, which posts an ENote event.
 */
package com.elnotia.huaban.employee;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.elnotia.huaban.employee.adapter.GridAddImageAdapter;
import com.elnotia.huaban.employee.bean.Note;
import com.elnotia.huaban.employee.bean.NoteDetail;
import com.elnotia.huaban.employee.event.ENote;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.thread.Task;
import com.dm.thread.ThreadWorker;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.IDialog;
import com.dm.utils.DataValidation;
import com.dm.utils.ImageUtil;
import com.dm.utils.StringUtils;
import com.dm.utils.ViewUtil;
import com.imgloader.ActImageChooseActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class TWNotice extends BaseActivity {

	@InjectView(id = R.id.content)
	EditText content;
	@InjectView(id = R.id.radiogroup0)
	RadioGroup radiogroup0;
	@InjectView(id = R.id.radio00)
	RadioButton radio00;
	@InjectView(id = R.id.radio01)
	RadioButton radio01;
	@InjectView(id = R.id.radio02)
	RadioButton radio02;
	@InjectView(id = R.id.radiogroup1)
	RadioGroup radiogroup1;
	@InjectView(id = R.id.radio10)
	RadioButton radio10;
	@InjectView(id = R.id.gridview)
	GridView gridview;
	@InjectView(id = R.id.title)
	EditText title;
	@InjectView(click = "delete", id = R.id.delete)
	View delete;
	@InjectView(click = "history", id = R.id.history)
	View history;

	/**
	 * Holds both local file paths from the picker and server URLs from the loaded detail. The
	 * adapter gets this same instance, so notifyDataSetChanged is enough to redraw after any
	 * change.
	 */
	private ArrayList<String> uploadFiles = new ArrayList<String>();
	/**
	 * Server image URLs the user removed while editing. submit maps them to picture ids.
	 */
	private ArrayList<String> deletes = new ArrayList<String>();
	private GridAddImageAdapter adapter;
	@Inject
	IDialog dialoger;
	/**
	 * Audience index 0, 1 or 2, matching radio00, radio01 and radio02. It is sent as the "to"
	 * parameter.
	 */
	private int currTo;
	private int currTime;
	ProgressDialog pd;
	private TextView ok;
	private Note note;
	/**
	 * Set only when the detail request succeeds. submit reads its N_pic to turn removed URLs into
	 * ids.
	 */
	NoteDetail detail;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.t_w_notice);

		ok = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.common_ok, null);
		ok.setText("发布");
		mTitleHeaderBar.setCustomizedRightView(ok);
		// A null note means a new notice. It also decides the header text and whether delete is
		// shown.
		note = (Note) getIntent().getSerializableExtra("note");
		setHeaderTitle(note == null ? "发布通知" : "编辑通知");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				comImage();
			}
		});
		// A user whose E_R_id is "2" sees only the first audience option, already checked.
		// Everyone else starts on radio02. currTo is set by hand because the change listener is
		// attached afterwards.
		if ("2".equals(MainContext.getCurrentUser().E_R_id)) {
			currTo = 0;
			radiogroup0.check(radio00.getId());
			radio01.setVisibility(View.GONE);
			radio02.setVisibility(View.GONE);
		} else {
			currTo = 2;
			radiogroup0.check(radio02.getId());
		}
		radiogroup0
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio00:
							currTo = 0;
							break;
						case R.id.radio01:
							currTo = 1;
							break;
						case R.id.radio02:
							currTo = 2;
							break;
						}
					}
				});
		radiogroup1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio10:
							currTime = 0;
							break;
						}
					}
				});

		adapter = new GridAddImageAdapter(mContext, uploadFiles, 1);

		gridview.setNumColumns(3);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap at or past the last image opens the picker, passing the current image
				// count as "data".
				if (position >= uploadFiles.size()) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("data", uploadFiles.size());
					intent.putExtras(bundle);
					intent.setClass(mContext, ActImageChooseActivity.class);
					startActivityForResult(intent, 10000);
				}
			}
		});
		adapter.setOnOPerationListener(new GridAddImageAdapter.OnOPerationListener() {

			@Override
			public void clear(int position) {

				// Only server images are recorded for deletion. Local picks were never uploaded,
				// so dropping them from the list is enough.
				if (uploadFiles.get(position).contains("http://")
						|| uploadFiles.get(position).contains("https://")) {
					deletes.add(uploadFiles.get(position));
				}
				uploadFiles.remove(position);
				adapter.notifyDataSetChanged();
			}

		});
		updateData();

		delete.setVisibility(View.GONE);
		// Delete is offered only when editing, and only to the note's inputer or to a user whose
		// role is roleIdM.
		if (note != null
				&& (MainContext.getCurrentUser().E_id.equals(note
						.getN_inputer_id()) || MainContext.getRoleId() == MainContext.roleIdM)) {
			delete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs asynchronously, so the form may be filled after the user has started typing. On success
	 * it overwrites the title and content. It maps N_to to a radio button: 0 and 1 pick their own
	 * buttons and any other number picks radio02. Checking a button fires the listener, so currTo
	 * follows. A non-success status leaves the form unchanged.
	 */
	private void updateData() {
		if (note != null) {
			// 获取详情
			DhNet net = new DhNet();
			net.setUrl(Config.note_detail);
			net.addParam("nid", note.N_id);
			net.addParam("access_token", MainContext.getAccessToken());
			net.doGet(new NetTask(this) {

				@Override
				public void doInUI(Response response, Integer transfer) {
					if ("success".equalsIgnoreCase(response.status)) {
						detail = response.modelFrom(NoteDetail.class, "data");
						ViewUtil.bindView(title, detail.getN_title());
						ViewUtil.bindView(content, detail.N_content);
						if (detail.N_to != null) {
							int to = Integer.valueOf(detail.N_to);
							if (to == 0) {
								radiogroup0.check(radio00.getId());
							} else if (to == 1) {
								radiogroup0.check(radio01.getId());
							} else {
								radiogroup0.check(radio02.getId());
							}
						}
						// Clearing first keeps a repeated load from duplicating images. Only the
						// small URLs are listed, and submit matches removals against these same
						// URLs.
						uploadFiles.clear();
						for (int i = 0; i < detail.N_pic.size(); i++) {
							uploadFiles.add(detail.N_pic.get(i).NP_url_small);
						}
						adapter.notifyDataSetChanged();
						title.setSelection(title.getText().length());
					}
				}
			});
		}

	}

	/**
	 * Both fields must be non-empty before the progress dialog opens. Compression runs off the UI
	 * thread and the network call is made from doInUI.
	 */
	private void comImage() {
		if (DataValidation.isEmpty(title.getText().toString())) {
			showToast("标题不能为空");
			return;
		}
		if (DataValidation.isEmpty(content.getText().toString())) {
			showToast("内容不能为空");
			return;
		}

		pd = (ProgressDialog) dialoger.showProgressDialog(mContext, "",
				"处理中,请稍候...", false);
		final List<String> newFiles = new ArrayList<String>();
		ThreadWorker.execuse(false, new Task(mContext) {

			@Override
			public void doInBackground() {
				super.doInBackground();
				try {
					for (int i = 0; i < uploadFiles.size(); i++) {
						// 网络图片维持不变
						if (uploadFiles.get(i).contains("http://")
								|| uploadFiles.get(i).contains("https://")) {
							continue;
						}
						// 压缩后再上传
						String path = ImageUtil.compressImage(mContext,
								uploadFiles.get(i), new File(uploadFiles.get(i))
										.getName(), 60);
						newFiles.add(path);
					}
				} catch (FileNotFoundException e) {
					// A missing local file stops the loop and dismisses the dialog; nothing is
					// sent and the user is told instead.
					pd.dismiss();
					e.printStackTrace();
					transfer("", 101);
					return;
				}

				// Code 100 tells doInUI to submit. Code 101 marks a failed file read.
				transfer("", 100);
			}

			@Override
			public void doInUI(Object obj, Integer what) {
				if (what == 100) {
					int x = newFiles.size();
					submit(newFiles);
				} else if (what == 101) {
					showToast("图片读取失败，请重新选择");
				}
			}

		});

	}

	/**
	 * For each URL in deletes, the nested loop scans detail.N_pic for the same NP_url_small and
	 * takes its NP_id. For example, deletes [u2] with pictures {5,u1} and {7,u2} sends deletepics
	 * "7". This assumes detail was loaded whenever note is non-null.
	 */
	private void submit(List<String> newFiles) {
		DhNet net = new DhNet(Config.note_save);
		// A new notice sends an empty nid.
		String nid = "";
		if (note != null) {
			nid = note.N_id;
			String[] idArray = new String[deletes.size()];
			if (idArray != null && idArray.length > 0) {
				for (int i = 0; i < deletes.size(); i++) {
					for (int j = 0; j < detail.N_pic.size(); j++) {
						String tmp = detail.N_pic.get(j).NP_id;
						if (deletes.get(i).equals(detail.N_pic.get(j).NP_url_small)) {
							idArray[i] = tmp;
						}
					}
				}
				if (idArray != null && idArray.length > 0) {
					String ids = StringUtils.stringArrayJoin(idArray, ",");
					net.addParam("deletepics", ids);
				}
			}
		}
		net.addParam("nid", nid);
		net.addParam("title", title.getText().toString());
		net.addParam("content", content.getText().toString());
		net.addParam("to", currTo);
		// The user's class id is sent, or 0 when the user has no class.
		if (MainContext.getCurrentUser().cls != null) {
			net.addParam("cid", MainContext.getCurrentUser().cls.C_id);
		} else {
			net.addParam("cid", 0);
		}

		String resource = MainContext.getResource();
		net.addParam("from", resource);
		net.addParam("kid", MainContext.getCurrKindergarten().K_id);
		net.addParam("time", "0");
		net.addParam("pic_num", newFiles.size() + "");
		// Files are named pic1 to picN in newFiles order, and pic_num gives N.
		for (int i = 0; i < newFiles.size(); i++) {
			net.addFile("pic" + (i + 1), new File(newFiles.get(i)));
		}
		net.addParam("access_token", MainContext.getAccessToken());
		// The callback can fire several times. While "uploading" is true it carries length and
		// total. The final call checks status, posts ENote(2) after a successful edit, and then
		// dismisses and finishes whether or not the save succeeded.
		net.upload(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (response.isSuccess()) {
					Boolean uploading = response.getBundle("uploading");
					if (!uploading) {// 上传文件完成！
						if ("success".equalsIgnoreCase(response.status)) {
							showToast(note == null ? "通知发布成功" : "编辑成功!");
							if (note != null) {
								ENote en = new ENote(2);
								EventBus.getDefault().post(en);
							}
						} else {
							showToast(response.msg == null ? "保存失败，请稍后再试"
									: response.msg);
						}
						pd.dismiss();
						finish();
					} else {// 上传过程中...
						long length = response.getBundle("length");
						long total = response.getBundle("total");
					}
				}
			}

			// On a network error only the dialog closes, so the form stays open for another try.
			@Override
			public void onErray(Response response) {
				super.onErray(response);
				pd.dismiss();
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10000 is the request code used when opening the picker, and -1 is Activity.RESULT_OK.
		// New picks are appended after the existing images.
		if (requestCode == 10000 && resultCode == -1) {
			@SuppressWarnings("unchecked")
			ArrayList<String> listImages = (ArrayList<String>) data
					.getSerializableExtra("selectedImgs");
			uploadFiles.addAll(listImages);
			adapter.notifyDataSetChanged();
		}
	}

	public void history() {
		gotoActivityWithDefaultAnmi(ActNote.class);
	}

	/**
	 * Repeats the visibility rule as a permission check before asking for confirmation. A
	 * successful delete posts ENote(3) before finishing.
	 */
	public void delete() {
		if (MainContext.getRoleId() != MainContext.roleIdM
				&& !MainContext.getCurrentUser().E_id
						.equals(note.N_inputer_id)) {
			showToast("您无权限删除。");
			return;
		}

		new AlertDialog.Builder(mContext)
				.setTitle("请确认")
				.setMessage("确定删除吗？")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DhNet net = new DhNet();
								net.setUrl(Config.note_del_comment);
								net.addParam("nid", note.N_id);
								net.addParam("access_token",
										MainContext.getAccessToken());
								net.doGetInDialog(new NetTask(mContext) {
									@Override
									public void doInUI(Response response,
											Integer transfer) {
										if ("success".equalsIgnoreCase(response.status)) {
											showToast("删除成功");
											ENote en = new ENote(3);
											EventBus.getDefault().post(en);
											finish();
										} else {
											showToast(response.msg);
										}
									}
								});
							}
						}).setNegativeButton("否", null).show();
	}

	@Override
	protected void onResume() {
		// The push SDK hooks are paired with the activity's resume and pause.
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

}
