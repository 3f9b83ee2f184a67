/*
 * Shows delivery statistics for a note in a grid, built from the detail and the read list that
 * ActNoteDetail.toSendStat passes in. The role and the note's N_C_id choose one of two layouts,
 * using the same test the sender used. initT shows one cell per child with a read marker, and
 * tapping a cell opens either that child's reader list or the child's profile. initM shows one
 * cell per class with its counts. Roles other than roleIdT and roleIdM, or a missing detail, leave
 * the grid without an adapter.
 */
package com.elnotia.huaban.employee;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elnotia.huaban.employee.bean.NoteDetail;
import com.elnotia.huaban.employee.bean.NoteDetailReadM;
import com.elnotia.huaban.employee.bean.NoteDetailReadT;
import com.elnotia.huaban.employee.bean.ValueFixer;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.InjectView;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;
import com.dm.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

// 送达统计
public class ActNoteDetailSendStat extends BaseActivity {

	@InjectView(id = R.id.gridview, itemClick = "onItemClick")
	GridView gridview;

	/**
	 * Used only to choose between initT and initM.
	 */
	private NoteDetail detail;
	private List<NoteDetailReadM> readsM;
	private List<NoteDetailReadT> readsT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_note_detail_send_sta);

		mTitleHeaderBar.setTitle("送达统计");

		detail = (NoteDetail) getIntent().getSerializableExtra("detail");

		if (detail != null) {
			if (MainContext.getRoleId() == MainContext.roleIdT) {
				initT();
			} else if (MainContext.getRoleId() == MainContext.roleIdM) {
				if (detail.N_C_id.equals("0")) {
					initM();
				} else {
					initT();
				}
			}
		}
	}

	BeanAdapter<NoteDetailReadT> beanAdapterReaded = null;
	BeanAdapter<NoteDetailReadM> beanAdapterClass = null;

	private void initT() {
		// Unchecked cast: the element type depends on the sender choosing readsT for this same
		// branch. A missing list becomes an empty one, so the grid shows no cells.
		readsT = (List<NoteDetailReadT>) getIntent()
				.getSerializableExtra("data");
		if (readsT == null) {
			readsT = new ArrayList<NoteDetailReadT>();
		}

		beanAdapterReaded = new BeanAdapter<NoteDetailReadT>(getContext(),
				 R.layout.item_note_detail_reader_s) {

					public void bindView(View itemV, int position,
							NoteDetailReadT jo) {
						ViewHolder holder = ViewHolder.getHolder(itemV);

						// A child without a photo gets a placeholder that ValueFixer picks from
						// S_sex.
						if (DataValidation.isEmpty(jo.S_photo)) {
							ViewUtil.bindView(
									holder.getView(R.id.img),
									ValueFixer
											.getManOrWomenImg(0, jo.S_sex),
									"round");
						} else {
							ViewUtil.bindView(holder.getView(R.id.img), jo.S_photo,
									"round");
						}

						TextView txtView = (TextView) holder
								.getView(R.id.txt);
						txtView.setText(jo.S_name);

						// Only "1" shows the marker; any other value, or none, hides it.
						if ("1".equals(jo.is_read)) {
							holder.getView(
									R.id.read_or_not).setVisibility(
									View.VISIBLE);
						} else {
							holder.getView(
									R.id.read_or_not).setVisibility(
									View.INVISIBLE);
						}
						
					}
				};

		beanAdapterReaded.addAll(readsT);
		gridview.setAdapter(beanAdapterReaded);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						NoteDetailReadT nrt = beanAdapterReaded.getItem(position);
						if (nrt != null) {
							Bundle bundle = new Bundle();
							// A read child opens ActNoteDetailPReaded with the whole entry, whose
							// readlist holds the readers; an unread child opens ActBabyInfo by
							// S_id.
							if ("1".equals(nrt.is_read)) {
								bundle.putSerializable("data",
										nrt);
								gotoActivityWithDefaultAnmi(
										ActNoteDetailPReaded.class,
										bundle);
							} else {
								bundle.putString("sid", nrt.S_id);
								gotoActivityWithDefaultAnmi(ActBabyInfo.class,
										bundle);
							}
						}
					}
				});
		
		
	}

	private void initM() {
		// Same unchecked cast and empty-list fallback as initT; no item click listener is set
		// here, so tapping a class cell does nothing.
		readsM = (List<NoteDetailReadM>) getIntent().getSerializableExtra(
				"data");
		if (readsM == null) {
			readsM = new ArrayList<NoteDetailReadM>();
		}
		beanAdapterClass = new BeanAdapter<NoteDetailReadM>(getContext(),
				R.layout.item_index_m_grid_item) {

			public void bindView(View itemV, int position, NoteDetailReadM jo) {
				ViewHolder holder = ViewHolder.getHolder(itemV);

				ViewUtil.bindView(holder.getView(R.id.name), jo.C_name);
				// Joins total and is_read around a fixed character, so total 30 and is_read 12
				// show as "30阅12".
				ViewUtil.bindView(holder.getView(R.id.num), jo.total + "阅" + jo.is_read);
			}
		};
		beanAdapterClass.addAll(readsM);
		gridview.setAdapter(beanAdapterClass);
	}
}
