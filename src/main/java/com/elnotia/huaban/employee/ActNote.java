/*
 * Shows a paged list of notices for the current kindergarten, with pull-to-refresh and load-more
 * on scroll. pager holds the next page to request; updateData fetches it, appends the notes and
 * advances pager while pages remain up to the server's last_page. onResume decides whether to
 * reload from page 1: on the first resume after creation, when the current kindergarten changed,
 * or when more than Config.REFRESH_INTERVAL minutes passed since the time saved in onPause. Ids of
 * opened notices are kept in NoticePref and shown in a muted colour. An ENote event with
 * operationCode 4 triggers a pull-to-refresh.
 */
package com.elnotia.huaban.employee;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnotia.huaban.employee.bean.Kindergarten;
import com.elnotia.huaban.employee.bean.Note;
import com.elnotia.huaban.employee.bean.NoteResponse;
import com.elnotia.huaban.employee.db.ConfigRefresh;
import com.elnotia.huaban.employee.db.NoticePref;
import com.elnotia.huaban.employee.event.ENote;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.logger.Logger;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.widget.pagerlistview.PagingListViewSwip;
import com.dm.utils.DateUtils;
import com.dm.utils.ViewUtil;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class ActNote extends BaseActivity{

	@Inject ConfigRefresh configRefresh;
	@Inject NoticePref noticePref ;
	/**
	 * Assigned in onResume rather than onCreate; while null, updateData shows a toast and requests
	 * nothing.
	 */
	Kindergarten kindergarten ;
	@InjectView(itemClick = "onItemClick",id=R.id.listview)
	PagingListViewSwip listView;
	BeanAdapter<Note> beanAdapter = null;
	/**
	 * Next page to fetch; reset to 1 before every reload, together with clearing the adapter so
	 * results are not appended twice.
	 */
	private int pager = 1;
	/**
	 * Last page number as reported by the server; only compared with pager to decide whether more
	 * pages exist.
	 */
	int total = 1;
	@InjectView(id=R.id.ptr)
	PtrClassicFrameLayout mPtrFrame;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_note);
		hideLeft();
		setHeaderTitle("通知");
		configRefresh.load();
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.disableWhenHorizontalMove(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resetting pager and clearing first makes the refreshed page 1 replace the list
				// rather than append to it.
				pager = 1;
				beanAdapter.clear();
				updateData();
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
											 View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
						header);
			}
		});
		beanAdapter = new BeanAdapter<Note>(getContext(), R.layout.item_note) {
			@SuppressWarnings("deprecation")
			@Override
			public void bindView(View itemV, int position, Note jo) {
				ViewHolder holder = ViewHolder.getHolder(itemV);

				ViewUtil.bindView(holder.getView(R.id.note_title),
						(jo.getN_title()));
				ViewUtil.bindView(holder.getView(R.id.note_sub_title),
						(jo.getN_content()));

				ViewUtil.bindView(holder.getView(R.id.note_date),
						(jo.getCreated_at()));
				ViewUtil.bindView(holder.getView(R.id.note_comment_num),
						(jo.getComment_total()));
				
				// n_from values "0", "1" and "2" each pick an icon; any other value leaves dw null
				// for the icon binding.
				Drawable dw = null;
				String pubFor = jo.getN_from();
				if ("0".equals(pubFor)) {
					dw = getResources().getDrawable(R.drawable.yuan);
				} else if ("1".equals(pubFor)) {
					dw = getResources().getDrawable(R.drawable.ban);
					
				} else if ("2".equals(pubFor)) {
					dw = getResources().getDrawable(R.drawable.hua);
					
				}
				ViewUtil.bindView(holder.getView(R.id.note_comment_num),
						(jo.getComment_total()));
				ViewUtil.bindView(
						holder.getView(R.id.item_note_icon),
						dw, "round");     

				// Colours are reset on every bind because rows are reused; without this a row that
				// once showed a read notice would stay muted for an unread one.
				TextView txtView = holder.getView(R.id.note_title);
				txtView.setTextColor(getResources().getColor(R.color.black));

				TextView txtViewSb = holder.getView(R.id.note_sub_title);
				txtViewSb.setTextColor(getResources().getColor(R.color.txt_color_4a4a4a));

				Set<String> ids = noticePref.idsRead;
				String noteId = jo.N_id;
				if (ids.contains(noteId)) {
					txtView.setTextColor(getResources().getColor(R.color.notice_readed));
					txtViewSb.setTextColor(getResources().getColor(R.color.notice_readed));
				}
			}
		};
		// Tapping the comment count opens the detail with POSITION_KEY set to 1, while a plain row
		// tap opens it without that key.
		beanAdapter.setOnInViewClickListener(R.id.note_comment_num,
				new BeanAdapter.InViewClickListener() {
					@Override
					public void OnClickListener(View parentV, View v,
												Integer position, Object values) { 
						Note note = beanAdapter.getItem(position);
						Bundle bundle = new Bundle();
						bundle.putSerializable("note", note);
		    			bundle.putInt(ActNoteDetail.POSITION_KEY, 1);
						gotoActivityWithDefaultAnmi(ActNoteDetail.class, bundle) ;
					}
				});
		listView.setPagingableListener(new PagingListViewSwip.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				// pager is still 1 until a first page has arrived with more pages behind it, and
				// page 1 is only requested by the refresh and onResume paths, so load-more does
				// not fetch it again.
				if (!(pager == 1))
					updateData();
			}
		});
		beanAdapter.clear();
		listView.setAdapter(beanAdapter);
		// Set here so the first onResume always loads; onResume then clears it.
		isInit=true;
		EventBus.getDefault().register(this);
	}

	private void updateData() {

		if (kindergarten == null) {
			showToast("未能获取幼儿园信息");
			// Completing the refresh here stops the pull-to-refresh header from staying in its
			// loading state.
			mPtrFrame.refreshComplete();
			return;
		}
		DhNet net = new DhNet();
		net.setUrl(Config.note_list);
		net.addParam("kid", kindergarten.K_id);
		net.addParam("access_token", MainContext.getAccessToken());
		net.addParam("page", pager);

		net.doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if ("success".equalsIgnoreCase(response.status)) {
					if (response.isNull(response.data)) {
						listView.onFinishLoading(false);
						beanAdapter.notifyDataSetChanged();
						mPtrFrame.refreshComplete();
						return;
					}
					NoteResponse res = response
							.modelFromData(NoteResponse.class);
					// Integer.valueOf throws if last_page is not an integer string.
					total = Integer.valueOf(res.last_page);
					List<Note> notes = res.listNote();
					if (notes == null || notes.size() == 0) {
						listView.onFinishLoading(false);
					} else {

						beanAdapter.addAll(notes);
						// Example: total 3 and pager 1 gives pager 2 with more to load; after page
						// 3 is added, 4 > 3, so loading stops and pager stays 3.
						if (pager + 1 <= total) {
							pager++;
							listView.onFinishLoading(true);
						} else {
							listView.onFinishLoading(false);
						}
					}
					beanAdapter.notifyDataSetChanged();
				}
				// Reached for any status other than an empty success response, so the
				// pull-to-refresh header is always released.
				mPtrFrame.refreshComplete();
			}
		});
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Note note = this.beanAdapter.getTItem(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("note", note);
		gotoActivityWithDefaultAnmi(ActNoteDetail.class, bundle) ;
		
		// Recording the id and notifying the adapter makes this row show in the read colour on
		// return.
		noticePref.idsRead.add(note.N_id);
		noticePref.commit();
		beanAdapter.notifyDataSetChanged();
	}

	private boolean isInit = false;
	@Override
	protected void onResume() {
		super.onResume();
		Logger.i("ActNote", "onResume()");
		// The decision to reload ends up in this flag; a load happens only where it becomes true.
		boolean isRefresh = false;
		
		if (isInit) {
			kindergarten = MainContext.getCurrKindergarten();
			isInit = false;
			isRefresh = true;
		} else {
			Kindergarten k_tmp = MainContext.getCurrKindergarten();
			if (kindergarten != null && kindergarten.K_id.equals(k_tmp.K_id)) {
				long old = configRefresh.noteInterval;
				// A saved time of 0 means none was recorded, so the list is kept as it is.
				if (old == 0) {
					isRefresh = false;
				} else {
					long curr = new Date().getTime();
					Date oldDate = new Date(old);
					Date currentDate = new Date(curr);
					long diffInSeconds = DateUtils.intervalSeconds(
							currentDate, oldDate);
					// Example: last pause 750 seconds ago gives 12 minutes, so a reload happens
					// only if 12 exceeds Config.REFRESH_INTERVAL.
					long diffMins = diffInSeconds / 60;
					if (diffMins > Config.REFRESH_INTERVAL) {
						isRefresh = true;
					} else {
						isRefresh = false;
					}
				}
			} else {
				isRefresh = true;
				kindergarten = k_tmp;
			}
		}
		if (isRefresh) {
			pager = 1;
			beanAdapter.clear();
			updateData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i("ActNote", "onPause()");
		// This pause time is what the next onResume measures the refresh interval from.
		configRefresh.noteInterval = new Date().getTime();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so no events arrive after the activity is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}
	/**
	 * EventBus delivers events to this method by its name and ENote parameter type; autoRefresh
	 * goes through the PtrHandler above and reloads from page 1.
	 */
	public void onEvent(ENote e) {
		if(e != null && e.operationCode == 4) {
			mPtrFrame.autoRefresh();
		}
	}
}
