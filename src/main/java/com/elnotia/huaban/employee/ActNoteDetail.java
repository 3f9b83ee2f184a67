/*
 * Shows one note fetched from the server by its id (title, school, grade and class, date, text,
 * pictures and comments) and lets the user add or delete comments, edit the note, open pictures
 * full size and open the delivery statistics. onCreate wires the adapters and listeners, then
 * updateData sends the request. Its success callback fills the views and stores detail, pics and
 * the read lists that toSendStat later passes on. Sending or deleting a comment starts another
 * request, and an ENote event from EventBus either reloads the note or closes the screen. The
 * header's statistics button stays hidden until a load succeeds.
 */
package com.elnotia.huaban.employee;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnotia.huaban.employee.bean.Note;
import com.elnotia.huaban.employee.bean.NoteDetail;
import com.elnotia.huaban.employee.bean.NoteDetailCom;
import com.elnotia.huaban.employee.bean.NoteDetailImgs;
import com.elnotia.huaban.employee.bean.NoteDetailReadM;
import com.elnotia.huaban.employee.bean.NoteDetailReadT;
import com.elnotia.huaban.employee.event.ENote;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.widget.BigGridView;
import com.dm.ui.widget.BigListView;
import com.dm.utils.UIHelper;
import com.dm.utils.ViewUtil;
import com.r0adkll.slidr.Slidr;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ActNoteDetail extends BaseActivity {

	@InjectView(id = R.id.note_detail_title)
	TextView note_detail_title;
	@InjectView(id = R.id.note_detail_school)
	TextView note_detail_school;
	@InjectView(id = R.id.note_detail_grade)
	TextView note_detail_grade;
	@InjectView(id = R.id.note_detail_date)
	TextView note_detail_date;

	@InjectView(id = R.id.single_pic)
	ImageView single_pic;
	@InjectView(id = R.id.pic_grid)
	BigGridView pic_grid;

	@InjectView(id = R.id.view_com)
	View view_com;

	@InjectView(id = R.id.count_comment_title)
	TextView count_comment_title;
	@InjectView(id = R.id.count_comment)
	TextView count_comment;

	@InjectView(id = R.id.comment_list)
	BigListView listView;

	@InjectView(id = R.id.note_comment_layout)
	View note_comment_layout;

	@InjectView(id = R.id.note_detail_comment)
	EditText note_detail_comment;
	@InjectView(id = R.id.note_detail_comment_send, click = "sendComment")
	Button note_detail_comment_send;

	@InjectView(id = R.id.edit, click = "edit")
	View edit;

	@InjectView(id = R.id.note_web)
	TextView note_web;

	@InjectView(id = R.id.scrollview)
	ScrollView scrollview;

	/**
	 * Reused by updateData and sendComment, each of which replaces it with a new request;
	 * cancelComment uses its own local one instead.
	 */
	DhNet net;
	/**
	 * Null until the first successful load, which is what toSendStat checks before it opens the
	 * statistics screen.
	 */
	NoteDetail detail;
	/**
	 * Comment rows for listView; it is refilled from the server on every reload and shrunk in
	 * place when a comment is deleted.
	 */
	BeanAdapter<NoteDetailCom> beanAdapter = null;
	/**
	 * Thumbnail adapter for pic_grid, filled only when a note has two or more pictures.
	 */
	BeanAdapter<NoteDetailImgs> picAdapter = null;

	/**
	 * Right-side header view holding the statistics button; updateData sets its visibility after
	 * each successful load.
	 */
	private View mSendStatView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_note_detail);
		Slidr.attach(this);
		

		// Inflated with no parent and handed to the header bar. It starts hidden so the button
		// cannot be tapped before detail and the read lists exist.
		mSendStatView = LayoutInflater.from(mContext).inflate(
				R.layout.common_ok, null);
		mSendStatView.setVisibility(View.GONE);
		TextView mSendStat = (TextView) mSendStatView
				.findViewById(R.id.ok);
		mSendStat.setText("送达统计");
		
		mTitleHeaderBar.setCustomizedRightView(mSendStatView);
		
		mSendStat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toSendStat();
			}
		});

		// The note must arrive under "note": its id drives every request and its inputer id
		// decides edit rights. POSITION_KEY defaults to -1, and only a value above zero makes a
		// successful load scroll toward the comments.
		note = (Note) getIntent().getSerializableExtra("note");
		position = getIntent().getIntExtra(POSITION_KEY, -1);
		
		// A long press records which comment was pressed, for the context menu callbacks, and
		// registers the list for a context menu. Returning false leaves the press unconsumed so
		// the menu can open.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				currComPosition = position;
				registerForContextMenu(parent);
				return false;
			}
		});

		beanAdapter = new BeanAdapter<NoteDetailCom>(getContext(),
				R.layout.item_note_comment) {

					public void bindView(View itemV, int position,
							NoteDetailCom jo) {
						ViewHolder holder = ViewHolder.getHolder(itemV);
						ViewUtil.bindView(holder.getView(R.id.item_note_com_name),
								jo.getNC_P_name());
						ViewUtil.bindView(holder.getView(R.id.item_note_com_time),
								jo.getNC_pub_time());
						ViewUtil.bindView(holder.getView(R.id.item_note_com_content),
								jo.getNC_content());
						ViewUtil.bindView(holder.getView(R.id.item_note_com_avatar),
								jo.getNC_P_avatar(), "round");
					}
				};

		picAdapter = new BeanAdapter<NoteDetailImgs>(getContext(),
				R.layout.item_pic_single) {
			public void bindView(View itemV, int position, NoteDetailImgs jo) {
				ViewHolder holder = ViewHolder.getHolder(itemV);
				ViewUtil.bindView(holder.getView(R.id.pic), jo.NP_url_small, "defalut");
			}
		};

		pic_grid.setAdapter(picAdapter);
		pic_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				viewImage(position);
			}
		});
		// A lone picture is shown in single_pic, so tapping it opens the viewer at index 0.
		single_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewImage(0);
			}
		});

		listView.setAdapter(beanAdapter);
		edit.setVisibility(View.GONE);
		// The edit control appears only for the note's author or a user whose role id equals
		// roleIdM; edit() repeats the same test when it is clicked.
		if (MainContext.getCurrentUser().E_id.equals(note.getN_inputer_id())
				|| MainContext.getRoleId() == MainContext.roleIdM) {
			edit.setVisibility(View.VISIBLE);
		}
		updateData();
		// From here until onDestroy unregisters, EventBus delivers ENote objects to onEvent.
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Passes the list that matches how updateData filled it: readsT for roleIdT, readsM for
	 * roleIdM when N_C_id is "0", otherwise readsT. Any other role sends no list, and the
	 * statistics screen then uses an empty one. Does nothing before the first successful load.
	 */
	protected void toSendStat() {
		if(detail != null) {
			Bundle bundle = new Bundle();
			if(MainContext.getRoleId() == MainContext.roleIdT) {
				bundle.putSerializable("data", (ArrayList<NoteDetailReadT>)readsT);
			}else if(MainContext.getRoleId() == MainContext.roleIdM) {
				if(detail.N_C_id.equals("0")) {
					bundle.putSerializable("data", (ArrayList<NoteDetailReadM>)readsM);
				}else {
					bundle.putSerializable("data", (ArrayList<NoteDetailReadT>)readsT);
				}
			}
			bundle.putSerializable("detail", detail);
			gotoActivityWithDefaultAnmi(ActNoteDetailSendStat.class, bundle);
		}
	}

	/**
	 * 打开大图。
	 * 
	 * @param position
	 */
	private void viewImage(int position) {
		// The viewer gets the full-size NP_url values while the page shows NP_url_small. With two
		// pictures and a tap on the second, urls holds two entries and image_index is 1. Nothing
		// opens while pics is null or empty.
		if (pics != null && pics.size() > 0) {
			String[] urls = new String[pics.size()];
			for (int i = 0; i < pics.size(); i++) {
				urls[i] = pics.get(i).NP_url;
			}
			Bundle bundle = new Bundle();
			bundle.putStringArray("image_urls", urls);
			bundle.putInt("image_index", position);
			gotoActivityWithDefaultAnmi(ActActivityImgViewer.class, bundle);
		}
	}

	private void toCommentPosition() {
		// Delayed by 300 ms so the scroll runs after the freshly loaded content has had time to
		// lay out.
		scrollview.postDelayed(new Runnable() {
			@Override
			public void run() {
				UIHelper.scroll(scrollview, 1);
			}
		}, 300);
	}

	/**
	 * 更新数据
	 */
	private void updateData() {
		// Without a note no request is made and the screen stays empty.
		if (note != null) {

			net = new DhNet();
			net.setUrl(Config.note_detail);
			net.addParam("nid", note.N_id);
			net.addParam("access_token", MainContext.getAccessToken());
			net.doGet(new NetTask(this) {

				@Override
				public void doInUI(Response response, Integer transfer) {
					// Any other status leaves the previous content and the visibility of every
					// view unchanged.
					if ("success".equalsIgnoreCase(response.status)) {

						detail = response.modelFrom(NoteDetail.class, "data");
						ViewUtil.bindView(note_detail_title, detail.getN_title());

						ViewUtil.bindView(note_detail_school, detail.N_kindergarten);
						// The empty string forces string concatenation, so grade "3" and class "2"
						// show as "32" with no separator.
						ViewUtil.bindView(note_detail_grade, detail.getN_grade() + ""
								+ detail.N_class);
						ViewUtil.bindView(note_detail_date, detail.getCreated_at());

						ViewUtil.bindView(note_web, detail.getN_content());

						// Clearing first keeps reloads, such as after a new comment or an edit
						// event, from appending duplicate rows.
						beanAdapter.clear();
						beanAdapter.addAll(detail.getN_comment());
						beanAdapter.notifyDataSetChanged();

						// Both picture views are hidden first so a reload with fewer pictures
						// cannot leave a stale one showing. Null or zero pictures show neither
						// view, one picture shows single_pic, and two or more fill the grid.
						pic_grid.setVisibility(View.GONE);
						single_pic.setVisibility(View.GONE);
						pics = detail.N_pic;
						if (pics != null) {
							if (pics.size() == 1) {
								single_pic.setVisibility(View.VISIBLE);
								ViewUtil.bindView(single_pic, pics.get(0).NP_url_small,
										"defalut");
							} else if (pics.size() > 1) {
								pic_grid.setVisibility(View.VISIBLE);
								picAdapter.clear();
								picAdapter.addAll(pics);
								picAdapter.notifyDataSetChanged();
							}
						}

						// 评论
						toggleCount();

						// Posted so the height is computed after the adapter change has been
						// handled. listView sits inside scrollview, and its height is set from its
						// rows so every comment is shown.
						listView.post(new Runnable() {
							@Override
							public void run() {
								UIHelper.setListViewHeightBasedOnChildren(
										listView);
							}
						});

						// The data.read list is parsed with the same role and N_C_id test that
						// toSendStat and the statistics screen use, so the stored type matches
						// what they cast it to.
						if (MainContext.getRoleId() == MainContext.roleIdT) {
							readsT = response
									.listFrom(NoteDetailReadT.class, "data.read");
						} else if (MainContext.getRoleId() == MainContext.roleIdM) {
							if (detail.N_C_id.equals("0")) {
								readsM = response
										.listFrom(NoteDetailReadM.class,
												"data.read");
							} else {
								readsT = response
										.listFrom(NoteDetailReadT.class,
												"data.read");
							}
						}
						UIHelper.hideSoftInputFromWindow(ActNoteDetail.this);
						// Only a positive position scrolls; the default -1 and the value 0 leave
						// the page at the top.
						if (position > 0) {
							toCommentPosition();
						}
						
						// 角色为3或N_to为"1"时不显示送达统计
						if(MainContext.getRoleId() == MainContext.roleIdD || "1".equals(detail.N_to)) {
							mSendStatView.setVisibility(View.GONE);
						}else {
							mSendStatView.setVisibility(View.VISIBLE);
						}
						
					}
				}
			});
		}
	}

	/**
	 * Shows the comment count, "(0)" once the last comment is gone.
	 */
	private void toggleCount() {
		// Reads the adapter's size, so it must run after the adapter is filled or an item is
		// removed, as updateData and cancelComment do.
		count_comment.setText("(" + beanAdapter.getCount() + ")");
	}

	public void sendComment() {
		// Only an exactly empty field is refused; text made only of spaces is sent as it is.
		if (note_detail_comment.getText().toString().equals("")) {
			showToast("请输入评论内容");
		} else {
			net = new DhNet(Config.note_pub_comment);
			net.addParam("nid", note.N_id);
			net.addParam("pid", MainContext.getCurrentUser().E_id);
			net.addParam("content", note_detail_comment.getText().toString());
			net.addParam("access_token", MainContext.getAccessToken());
			// Sent while a dialog is shown. On success the whole note is reloaded so the new
			// comment appears with the server's fields, such as its time, and the input is
			// cleared.
			net.doGetInDialog(new NetTask(this) {

				@Override
				public void doInUI(Response response, Integer transfer) {
					if ("success".equalsIgnoreCase(response.status)) {
						updateData();
						showToast("发表评论成功");
						UIHelper.setListViewHeightBasedOnChildren(listView);
						scrollview.post(new Runnable() {
							@Override
							public void run() {
								scrollview.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
						note_detail_comment.setText("");
					}
				}
			});
		}
	}

	/**
	 * Menu item id for deleting a comment, matched in onContextItemSelected.
	 */
	private static final int ITEM1 = 1;
	public static final String POSITION_KEY = "POSITION_KEY";
	private Note note;
	/**
	 * Adapter index of the comment last long-pressed; onCreateContextMenu reads it, and
	 * cancelComment reads it again after the delete request returns.
	 */
	private int currComPosition;
	List<NoteDetailImgs> pics;
	private List<NoteDetailReadM> readsM;
	private List<NoteDetailReadT> readsT;
	private int position = -1;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The delete entry is added only for the comment's author or a user whose role R_id is
		// "1"; otherwise the menu gets no items.
		NoteDetailCom com = beanAdapter.getItem(currComPosition);
		if (MainContext.getCurrentUser().E_id.equals(com.NC_P_id)
				|| MainContext.getCurrentUser().role.R_id.equals("1")) {
			menu.add(0, ITEM1, 0, "删除此评论");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM1:
			cancelComment();
			break;
		default:
			break;
		}
		// Reports every item as handled, including unknown ids.
		return true;
	}

	/**
	 * Asks the server to delete the comment at currComPosition. On success the row is removed
	 * locally and the count refreshed, without reloading the note.
	 */
	private void cancelComment() {
		NoteDetailCom com = beanAdapter.getItem(currComPosition);
		if (com != null) {
			DhNet net = new DhNet();
			net.setUrl(Config.note_comment_cancel);
			net.addParam("ncid", com.NC_id);
			net.addParam("access_token", MainContext.getAccessToken());
			net.doGet(new NetTask(this) {

				@Override
				public void doInUI(Response response, Integer transfer) {
					if ("success".equalsIgnoreCase(response.status)) {
						beanAdapter.remove(currComPosition);
						toggleCount();
						showToast("评论已删除");
					} else {
						showToast("删除评论失败");
					}
				}
			});
		}
	}

	/**
	 * Bound to the edit view's click. It opens TWNotice with the current note for roleIdM users or
	 * the note's author, and shows a refusal toast to anyone else.
	 */
	public void edit() {
		if (note != null) {
			if (MainContext.getRoleId() == MainContext.roleIdM
					|| MainContext.getCurrentUser().E_id.equals(note
							.N_inputer_id)) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("note", note);
				gotoActivityWithDefaultAnmi(TWNotice.class, bundle);
			} else {
				showToast("您无权编辑此信息。");
			}
		}
	}

	/**
	 * 接收修改通知后通知。
	 * 
	 * @param en
	 */
	public void onEvent(ENote en) {
		// Code 2 reloads the note in place; code 3 posts an ENote with code 4 and then closes this
		// screen; other codes are ignored.
		if (en != null) {
			if (en.operationCode == 2) {
				updateData();
			} else if (en.operationCode == 3) {
				ENote enOther = new ENote(4);
				EventBus.getDefault().post(enOther);
				finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so EventBus stops holding this activity after
		// it is destroyed.
		EventBus.getDefault().unregister(this);
	}

}
