/*
 * Shows one student's attendance records for one date in a pull-to-refresh grid, where each record
 * is either a picture thumbnail or one or two lines of text. updateData fetches the records for
 * the current dateStr and student, replaces the adapter contents and keeps the response in resp.
 * The previous and next dates in resp drive the pre and next buttons. The date can also change
 * through today and through a calendar popup opened from the header. Tapping a picture record
 * opens ActActivityImgViewer on all picture records of the day.
 */
package com.elnotia.huaban.employee;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotia.huaban.employee.bean.AttendanceRecord;
import com.elnotia.huaban.employee.bean.ResponseAttendanceRecord;
import com.elnotia.huaban.employee.bean.Student;
import com.elnotia.huaban.employee.calendar.CalendarView;
import com.elnotia.huaban.employee.calendar.CustomDate;
import com.elnotia.huaban.employee.views.CalendarPop;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;
import com.dm.utils.DateUtils;
import com.dm.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActAttendanceDate extends BaseActivity implements View.OnClickListener {
    @InjectView(id = R.id.txt)
    TextView txt;
    @InjectView(id = R.id.ptr)
    PtrClassicFrameLayout mPtrFrame;
    @InjectView(id = R.id.gridview, itemClick = "onItemClick")
    GridView gridview;

    @InjectView(id = R.id.pre, click = "pre")
    View pre;
    @InjectView(id = R.id.next, click = "next")
    View next;
    @InjectView(id = R.id.today, click = "today")
    TextView today;
    private Student student;

    /**
     * Date sent as the date parameter, in the yyyy-MM-dd form that today() produces; the label
     * shows it through changeDateStr.
     */
    private String dateStr = "";

    BeanAdapter<AttendanceRecord> beanAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_attendance_date);
        setHeaderTitle("接送实况");
        ImageView img = new ImageView(mContext);
        img.setImageResource(R.drawable.calendar);
        mTitleHeaderBar.setCustomizedRightView(img);
        mTitleHeaderBar.getRightViewContainer().setOnClickListener(this);
        // A missing or empty date in the intent falls back to the current date.
        dateStr = getIntent().getStringExtra("date");
        student = (Student) getIntent().getSerializableExtra("student");
        if (DataValidation.isEmpty(dateStr))
            dateStr = DateUtils.getNowDate();
        txt.setText(changeDateStr(dateStr));
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // Pulling down refetches the same date, and checkCanDoRefresh allows the pull only when
        // the grid is scrolled to its top.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                updateData();
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridview, header);
            }
        });
        beanAdapter = new BeanAdapter<AttendanceRecord>(getContext(), R.layout.item_attendance_date) {
            @Override
            public void bindView(View itemV, int position, AttendanceRecord jo) {
                ViewHolder holder = ViewHolder.getHolder(itemV);

                TextView txtNopicIn = (TextView) holder.getView(R.id.nopic);
                TextView time = (TextView) holder.getView(R.id.time);

                ImageView pic = (ImageView) holder.getView(R.id.pic);

                ViewUtil.bindView(time, jo.time, "time");

                // Tag "0" marks a record without a picture: its text array is shown as one line or
                // as two stacked lines, and other lengths set no text. Any other tag shows the
                // small image from url_small.
                if ("0".equals(jo.tag)) {
                    pic.setVisibility(View.GONE);
                    txtNopicIn.setVisibility(View.VISIBLE);
                    if (jo.text != null) {
                        if (jo.text.length == 1)
                            txtNopicIn.setText(jo.text[0]);
                        else if (jo.text.length == 2)
                            txtNopicIn.setText(jo.text[0] + "\n" + jo.text[1]);
                    }

                } else {
                    pic.setVisibility(View.VISIBLE);
                    txtNopicIn.setVisibility(View.GONE);
                    ViewUtil.bindView(pic, jo.url_small, "defalut");
                }

            }
        };
        beanAdapter.clear();
        gridview.setAdapter(beanAdapter);
    }

    private String changeDateStr(String dateStr) {
        // Replaces every dash with a dot for display, so yyyy-MM-dd becomes yyyy.MM.dd; null or
        // text without a dash gives an empty label.
        String txt = "";
        if (dateStr != null && dateStr.contains("-")) {
            txt = dateStr.replaceAll("-", ".");
        }
        return txt;
    }

    private void updateData() {
        // Requests the records for dateStr and the student's S_id, with the access token. On a
        // success status the response replaces resp, list and the adapter contents; otherwise the
        // previous records stay on screen. refreshComplete sits outside the status check, so a
        // non-success response still ends the pull refresh.
        DhNet net = new DhNet();
        net.setUrl(Config.attendance_date);
        net.addParam("date", dateStr);
        net.addParam("sid", student.S_id);
        net.addParam("access_token", MainContext.getAccessToken());
        net.doGet(new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if ("success".equalsIgnoreCase(response.status)) {
                    resp = response.modelFromData(ResponseAttendanceRecord.class);
                    list = resp.attendance;
                    beanAdapter.clear();
                    beanAdapter.addAll(list);
                    beanAdapter.notifyDataSetChanged();
                }
                mPtrFrame.refreshComplete();
            }
        });
    }

    /**
     * The last successful response and its record list; pre and next read their dates from resp.
     */
    List<AttendanceRecord> list;
    ResponseAttendanceRecord resp;

    public void today() {
        // The label changes straight away, while the grid changes only when doInUI runs for the
        // new request.
        dateStr = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        updateData();
        txt.setText(changeDateStr(dateStr));
    }

    /**
     * Previous and next dates come from the last successful response, so these buttons do nothing
     * before the first load. An empty value changes nothing.
     */
    public void pre() {
        if (resp != null) {
            if (!DataValidation.isEmpty(resp.previous)) {
                dateStr = resp.previous;
                updateData();
                txt.setText(changeDateStr(dateStr));
            }
        }
    }

    public void next() {
        if (resp != null) {
            if (!DataValidation.isEmpty(resp.next)) {
                dateStr = resp.next;
                updateData();
                txt.setText(changeDateStr(dateStr));
            }
        }
    }

    @Override
    protected void onResume() {
        // Every return to the screen refetches the current date, including the first showing after
        // onCreate.
        super.onResume();
        this.updateData();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds the URL list from records tagged "1" whose url is neither null nor the text
        // "null", in grid order, and turns the tapped grid position into an index in that list.
        // For example, tags 1, 0, 1 with urls a, null, c and a tap on the third cell give urls [a,
        // c] and position 1.
        AttendanceRecord attendanceRecord = beanAdapter.getTItem(position);
        if (attendanceRecord.url != null && !"null".equalsIgnoreCase(attendanceRecord.url)) {
            List<AttendanceRecord> list = beanAdapter.getValues();
            if (list == null || list.size() <= 0)
                return;
            String urls[] = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).tag.equals("1"))
                    urls[i] = list.get(i).url;
            }
            List<String> tmp = new ArrayList<String>();
            for (int i = 0; i < urls.length; i++) {
                if (urls[i] != null && !"null".equalsIgnoreCase(urls[i]))
                    tmp.add(urls[i]);
            }
            urls = tmp.toArray(new String[]{});

            for (int i = 0; i < urls.length; i++) {
                // Matching ignores case and the last match wins, so a duplicated URL opens at its
                // last occurrence.
                if (attendanceRecord.url.equalsIgnoreCase(urls[i]))
                    position = i;
            }
            // Only picture records open the viewer; the bundle keys equal
            // ActActivityImgViewer.EXTRA_IMAGE_INDEX and EXTRA_IMAGE_URLS.
            if (attendanceRecord.tag.equals("1")) {
                Bundle bundle = new Bundle();
                bundle.putInt("image_index", position);
                bundle.putStringArray("image_urls", urls);
                gotoActivityWithDefaultAnmi(ActActivityImgViewer.class, bundle);
            }
        }

    }

    /**
     * The calendar popup currently open, if any; a new one replaces it each time the header button
     * is pressed.
     */
    CalendarPop cp = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lib_base_header_bar_right:
            case R.id.txt:
                // Any open popup is dismissed first, so only one exists at a time.
                if (cp != null) {
                    cp.dismiss();
                    cp = null;
                }
                // Without a student, no popup is built.
                if (student != null) {
                    MainContext.setmStudent(student);
                    cp = new CalendarPop(mContext, new CalendarView.OnDateSelected() {
                        @Override
                        public void dateSelected(CustomDate date) {
                            showToast(date.toString());
                            DateUtils.getNowDate();

                            // The chosen date becomes dateStr through CustomDate.toString() and is
                            // loaded at once, and then the popup cancels itself.
                            dateStr = date.toString();
                            if (list != null) {
                                list.clear();
                            }
                            updateData();
                            txt.setText(changeDateStr(dateStr));
                            cp.cancel();
                        }
                    }, true, Config.attendance_month);
                    cp.show();
                }
                break;
        }
    }
}
