/*
 * Lets the user pick one child of the current kindergarten and hands that choice back to the
 * caller. updateData fetches the classes with their students once on create and gives them to an
 * accordion, with one section per class. A section's grid receives its student adapter only when
 * the section is expanded. Tapping a child's picture highlights it, puts the Student and its
 * ClassAndStudent on the activity's intent, sets RESULT_OK and finishes.
 */
package com.elnotia.huaban.employee;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.elnotia.huaban.employee.bean.ClassAndStudent;
import com.elnotia.huaban.employee.bean.Kindergarten;
import com.elnotia.huaban.employee.bean.Student;
import com.elnotia.huaban.employee.bean.ValueFixer;
import com.elnotia.huaban.employee.views.AccodingHeader;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.widget.BigGridView;
import com.dm.ui.widget.accordion.DAccordion;
import com.dm.ui.widget.accordion.DAccordionAdapter;
import com.dm.utils.DataValidation;
import com.dm.utils.ViewUtil;

import java.util.List;

public class ActChooseBaby extends BaseActivity {
	@InjectView(id = R.id.maccordion)
	private DAccordion mAccordion;
	/**
	 * The class of the most recently expanded section; it is returned together with the chosen
	 * child.
	 */
	private ClassAndStudent currentCas;
	private Student choosedStudent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_choose_baby);
		setHeaderTitle("选择宝宝");
		updateData();
	}

	/**
	 * Without a current kindergarten nothing is requested and the accordion stays empty.
	 */
	private void updateData() {
		Kindergarten k = MainContext.getCurrKindergarten();
		if (k == null) {
			showToast("未能获取幼儿园信息");
			return;
		}
		DhNet net = new DhNet();

		net.setUrl(Config.choose_baby);
		net.addParam("kid", k.K_id);
		net.addParam("access_token", MainContext.getAccessToken());
		// Only page 1 is requested; no later page is fetched.
		net.addParam("page", 1); // 添加一个page

		net.doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {

				// On any other status no adapter is set, so no classes appear.
				if ("success".equalsIgnoreCase(response.status)) {
					List<ClassAndStudent> cas = response
							.listFromData(ClassAndStudent.class);

					mAccordion.setAdapter(new AccordionAdapter(
							ActChooseBaby.this.getContext(), cas), -1);
				}
			}
		});
	}

	class AccordionAdapter extends DAccordionAdapter<ClassAndStudent> {
		public AccordionAdapter(Context context, List<ClassAndStudent> list) {
			super(context, list);
		}

		/**
		 * Builds a new header on every call, labelled with the class name.
		 */
		@Override
		public View getHeaderView(int position, ViewGroup parent) {
			AccodingHeader header = new AccodingHeader(ActChooseBaby.this.mContext);
			ClassAndStudent preson = getItem(position);
			header.setData(preson.C_name);
			return header;
		}

		/**
		 * Builds only the grid shell, with 3 columns and an empty-view text; the students are
		 * bound later in onExpanded.
		 */
		@Override
		public View getContentView(int position, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View contentView = inflater.inflate(R.layout.common_grid, null);
			TextView txtEmpty = (TextView) contentView
					.findViewById(R.id.txt_empty);
			txtEmpty.setText("该班级暂无宝宝信息");
			final GridView gridview = (GridView) contentView
					.findViewById(R.id.gridview);
			gridview.setEmptyView(txtEmpty);
			gridview.setNumColumns(3);
			return contentView;
		}

		/**
		 * Builds a new adapter from the class's student list on every expansion. The content
		 * view's grid is cast to BigGridView here, while getContentView handles it as a plain
		 * GridView.
		 */
		@Override
		public void onExpanded(int position, final View headerView) {
			super.onExpanded(position, headerView);
			((AccodingHeader) headerView).setExpand(true);
			currentCas = list.get(position);
			View contentV = mAccordion.getContentView(position);
			final BigGridView gridview = (BigGridView) contentV
					.findViewById(R.id.gridview);
			final List<Student> ss = currentCas.student;

			BeanAdapter<Student> beanAdapter = new BeanAdapter<Student>(
					ActChooseBaby.this.getContext(), R.layout.item_pic_with_txt_choose) {
				@Override
				public void bindView(View itemV, int position, Student jo) {
					ViewHolder holder = ViewHolder.getHolder(itemV);
					ViewUtil.bindView(holder.getView(R.id.txt), jo.S_name);
					// A child without a photo gets the gender picture from getManOrWomenImg with 0
					// as the first argument.
					if (DataValidation.isEmpty(jo.S_photo)) {
						ViewUtil.bindView(holder.getView(R.id.pic),
								ValueFixer.getManOrWomenImg(0, jo.S_sex),
								"round");
					} else {
						ViewUtil.bindView(holder.getView(R.id.pic),
								jo.S_photo, "round");
					}
					// The choose mark and ring are reset on every bind, so no item starts out
					// marked.
					itemV.findViewById(R.id.choose).setVisibility(View.GONE);
					itemV.findViewById(R.id.pic).setBackgroundResource(
							R.color.full_transparent);
				}
			};
			beanAdapter.clear();
			beanAdapter.addAll(ss);
			gridview.setAdapter(beanAdapter);

			// Picking a child marks it, returns it with its class and closes the screen
			beanAdapter.setOnInViewClickListener(R.id.pic,
					new BeanAdapter.InViewClickListener() {
						@Override
						public void OnClickListener(View parentV, View v,
								Integer position, Object values) {
							// getChildCount counts only the item views currently attached, so this
							// clears the marks on the visible items before the tapped one is
							// marked.
							for (int i = 0; i < gridview.getChildCount(); i++) {
								View view = gridview.getChildAt(i);
								view.findViewById(R.id.choose).setVisibility(
										View.INVISIBLE);
								view.findViewById(R.id.pic)
										.setBackgroundResource(
												R.color.full_transparent);
							}

							parentV.findViewById(R.id.choose).setVisibility(
									View.VISIBLE);
							v.setBackgroundResource(R.drawable.shape_ring_009fe8);
							// The position indexes ss, the same list the adapter was filled from.
							choosedStudent = ss.get(position);
							// The activity's own launch intent is reused as the result, so any
							// extras it arrived with are returned as well.
							Intent intent = getIntent();
							intent.putExtra("student", choosedStudent);
							intent.putExtra("classAndStudent", currentCas);
							setResult(RESULT_OK, intent);
							finish();
						}
					});

		}

		@Override
		public void onCollapsed(int position, View headerView) {
			super.onCollapsed(position, headerView);
			((AccodingHeader) headerView).setExpand(false);
		}

		public void clearSelected() {
		}
	}
}
