/*
 * Shows the kindergarten's menu for one day and lets the user move between days. dateStr holds the
 * day being shown. today, pre, next, both calendar popups and pull-to-refresh each set or keep it
 * and then call updateData. updateData fetches that day's menu and, on success, overwrites
 * dateStr, preStr and nextStr with the server's values and refills the list. The server therefore
 * decides which days pre and next jump to.
 */
package com.elnotia.huaban.employee;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnotia.huaban.employee.adapter.ActiAdapter;
import com.elnotia.huaban.employee.bean.FoodMenu;
import com.elnotia.huaban.employee.calendar.CalendarView;
import com.elnotia.huaban.employee.calendar.CustomDate;
import com.elnotia.huaban.employee.views.CalendarPop;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DateUtils;
import com.dm.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class ActFoodMenu extends BaseActivity implements View.OnClickListener {
    @InjectView(id = R.id.pre, click = "pre")
    View pre;
    @InjectView(id = R.id.next, click = "next")
    View next;
    @InjectView(id = R.id.txt, click = "changeDate")
    TextView txt;

    @InjectView(id = R.id.listview)
    ListView listView;
    /**
     * Sent as the date parameter; it is in yyyy-MM-dd when set locally and is replaced by the
     * response's date after each successful fetch.
     */
    String dateStr = "";
    @InjectView(id = R.id.ptr)
    PtrClassicFrameLayout mPtrFrame;
    @InjectView(id = R.id.today, click = "today")
    TextView today;

    protected ActiAdapter circleAdapter;
    BeanAdapter<FoodMenu> beanAdapter = null;
    /**
     * preStr and nextStr hold the "previous" and "next" fields of the last successful response; a
     * null or the text "null" means there is no such day.
     */
    private String preStr = "";
    private String nextStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_food_menu);
        setHeaderTitle("园方食谱");
        ImageView img = new ImageView(mContext);
        img.setImageResource(R.drawable.calendar);
        mTitleHeaderBar.setCustomizedRightView(img);
        // The header's right container uses this activity as its click listener, so a tap reaches
        // onClick and opens the month calendar.
        mTitleHeaderBar.getRightViewContainer().setOnClickListener(this);

        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                updateData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        beanAdapter = new BeanAdapter<FoodMenu>(getContext(), R.layout.item_food_menu) {
            @Override
            public void bindView(View itemV, int position, FoodMenu jo) {
                if (jo != null) {
                    BeanAdapter.ViewHolder holder = BeanAdapter.ViewHolder
                            .getHolder(itemV);
                    ViewUtil.bindView(holder.getView(R.id.type),
                            jo.meal_type);
                    ViewUtil.bindView(holder.getView(R.id.name),
                            jo.CB_name);
                }
            }
        };
        listView.setAdapter(beanAdapter);
        // The first day shown is the device's current date, written to txt before the first reply
        // arrives.
        dateStr = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        ViewUtil.bindView(txt, dateStr);
        updateData();
    }

    private void updateData() {
        // No request is made without a current kindergarten, because its K_id fills the kid
        // parameter.
        if (MainContext.getCurrKindergarten() != null) {
            DhNet net = new DhNet();
            net.setUrl(Config.food_menu);
            net.addParam("date", dateStr);
            net.addParam("kid", MainContext.getCurrKindergarten().K_id);
            net.addParam("access_token", MainContext.getAccessToken());
            net.doGetInDialog(new NetTask(this) {

                @Override
                public void doInUI(Response response, Integer transfer) {
                    // The three dates are read before the list; a JSONException stops at the
                    // failing field and leaves the remaining values unchanged, but the list is
                    // still parsed from response.data.
                    if ("success".equalsIgnoreCase(response.status)) {
                        try {
                            preStr = response.tojSONObj().getString("previous");
                            nextStr = response.tojSONObj().getString("next");
                            dateStr = response.tojSONObj().getString("date");
                            ViewUtil.bindView(txt, dateStr.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        List<FoodMenu> list = JSON.parseArray(response.data, FoodMenu.class);
                        // Clearing before addAll makes the list show only the fetched day; an
                        // empty result also shows a toast.
                        beanAdapter.clear();
                        beanAdapter.addAll(list);
                        listView.setAdapter(beanAdapter);
                        if (list == null || list.size() <= 0) {
                            showToast("无食谱数据");
                        }
                    }
                    // refreshComplete runs whatever the status, so a failed reply still ends the
                    // pull-to-refresh indicator.
                    mPtrFrame.refreshComplete();
                }
            });
        }
    }

    public void today() {
        dateStr = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        updateData();
        ViewUtil.bindView(txt, dateStr);
    }

    public void pre() {
        // Moving back happens only when the last response named a previous day; otherwise the tap
        // does nothing and no request is sent.
        if (preStr != null && !"null".equals(preStr)) {
            dateStr = preStr;
            updateData();
        }
    }

    public void next() {
        if (nextStr != null && !"null".equals(nextStr)) {
            dateStr = nextStr;
            updateData();
        }
    }

    CalendarPop cp;

    /**
     * Tapping the date text opens a calendar popup. A picked day becomes dateStr, is shown in txt
     * at once and is fetched, and then the popup closes. cp is a field so the callback can cancel
     * it and onClick can dismiss it.
     */
    public void changeDate() {
        cp = new CalendarPop(mContext, new CalendarView.OnDateSelected() {
            @Override
            public void dateSelected(CustomDate date) {
                showToast(date.toString());
                dateStr = date.toString();
                txt.setText(dateStr);
                updateData();
                cp.cancel();
            }
        }, false);
        cp.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Any open popup is dismissed first, so only one stays open. This popup is built with
            // true and Config.cook_month. Unlike changeDate, it does not set txt itself; the text
            // changes only when the fetch succeeds.
            case R.id.lib_base_header_bar_right:
                if (cp != null) {
                    cp.dismiss();
                }
                cp = new CalendarPop(mContext, new CalendarView.OnDateSelected() {
                    @Override
                    public void dateSelected(CustomDate date) {
                        showToast(date.toString());
                        dateStr = date.toString();
                        updateData();
                        cp.cancel();
                    }
                }, true, Config.cook_month);
                cp.show();
                break;

            default:
                break;
        }
    }
}
