/*
 * Lists the parents who read a note for one child, taken from the NoteDetailReadT that the
 * statistics screen passes under "data". The title shows the child's name, and each row shows a
 * reader's name, relationship and read time. Without that extra the title and the list stay empty.
 */
package com.elnotia.huaban.employee;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotia.huaban.employee.bean.NoteDetailReadT;
import com.elnotia.huaban.employee.bean.NoteDetailReader;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.InjectView;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.ViewUtil;

public class ActNoteDetailPReaded extends BaseActivity {

	BeanAdapter<NoteDetailReader> beanAdapter = null;

	@InjectView(id = R.id.title)
	private TextView title;

	@InjectView(id = R.id.listview)
	private ListView listview;

	private NoteDetailReadT mNoteDetailRead;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_note_detail_p_readed);

		setHeaderTitle("已读家长");
		mNoteDetailRead = (NoteDetailReadT) getIntent().getSerializableExtra(
				"data");
		if (mNoteDetailRead != null) {
			title.setText("当前宝宝：" + mNoteDetailRead.S_name);
			initData();
		}
	}

	/*
	 * 填充数据
	 */
	private void initData() {
		beanAdapter = new BeanAdapter<NoteDetailReader>(getContext(),
				R.layout.item_note_readed) {

			public void bindView(View itemV, int position, NoteDetailReader jo) {
				ViewHolder holder = ViewHolder.getHolder(itemV);

				ViewUtil.bindView(holder.getView(R.id.txt_name), jo.P_name);
				// The fixed prefix is joined directly to PS_relationship with no separator.
				ViewUtil.bindView(holder.getView(R.id.txt_title), "宝宝的"
						+ jo.PS_relationship);
				ViewUtil.bindView(holder.getView(R.id.txt_date), jo.time);
			}
		};

		beanAdapter.clear();
		// A null readlist leaves the adapter empty instead of failing.
		if (mNoteDetailRead.readlist != null)
			beanAdapter.addAll(mNoteDetailRead.readlist);
		listview.setAdapter(beanAdapter);
	}

}
