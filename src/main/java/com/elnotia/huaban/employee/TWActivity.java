/*
 * Lets the user publish a new activity or edit an existing one (title, content, type, date and
 * pictures) and upload it as one multipart request. onCreate reads an optional "acti" extra, and
 * initData fills the form from it. The header's OK button runs comImage, which checks the fields,
 * compresses newly picked local images on a worker thread, then hands their paths to submit, which
 * builds the request and handles the upload callbacks. The uploadFiles list is shared with the
 * grid adapter and holds both kept remote pictures and new local ones, while deletes collects
 * removed remote pictures for submit to report. A successful save or delete notifies the static
 * refresh listener and closes the screen.
 */
package com.elnotia.huaban.employee;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elnotia.huaban.employee.adapter.GridAddImageAdapter;
import com.elnotia.huaban.employee.bean.Acti;
import com.elnotia.huaban.employee.listener.OnRefreshListener;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.thread.Task;
import com.dm.thread.ThreadWorker;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.DialogCallBack;
import com.dm.ui.dialog.IDialog;
import com.dm.utils.DataValidation;
import com.dm.utils.DateUtils;
import com.dm.utils.ImageUtil;
import com.dm.utils.StringUtils;
import com.imgloader.ActImageChooseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TWActivity extends BaseActivity {
    @Inject
    IDialog dialoger;

    /**
     * Null means a new activity; when set, it changes the header, pre-fills the form, can show the
     * delete button and sends the edit parameters.
     */
    private Acti acti;

    @InjectView(id = R.id.gridview)
    GridView gridview;
    private GridAddImageAdapter adapter;
    /**
     * Mixes remote URLs (http/https) of pictures already saved with local file paths picked by the
     * user; only the local ones are compressed and uploaded.
     */
    private ArrayList<String> uploadFiles = new ArrayList<String>();
    /**
     * Holds the remote URLs removed from the grid; submit maps them back to picture ids for the
     * server.
     */
    private ArrayList<String> deletes = new ArrayList<String>();

    @InjectView(id = R.id.title)
    EditText title;
    @InjectView(id = R.id.content)
    EditText content;

    @InjectView(click = "item_type", id = R.id.item_type)
    View item_type;
    @InjectView(click = "item_date", id = R.id.item_date)
    View item_date;
    @InjectView(id = R.id.type)
    TextView type;//活动类型
    /**
     * Starts at 1 and is replaced by initData or by the type picker's result.
     */
    private int currType = 1;//活动类型
    @InjectView(id = R.id.date)
    TextView date;//活动时间


    ProgressDialog pd;


    @InjectView(click = "history", id = R.id.history)
    View history;//查看历史

    @InjectView(click = "delete", id = R.id.delete)
    View delete;//删除

    private TextView ok;
    /**
     * Static, so a listener registered through setOnRefreshListener reaches whichever instance is
     * showing; it is called with true after a successful save or delete.
     */
    private static OnRefreshListener onRefreshListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.t_w_activity);

        acti = (Acti) getIntent().getSerializableExtra("acti");
        setHeaderTitle(acti == null ? "发布活动" : "编辑活动");
        ok = (TextView) LayoutInflater.from(mContext).inflate(R.layout.common_ok, null);
        ok.setText("发布");
        mTitleHeaderBar.setCustomizedRightView(ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comImage();
            }
        });
        // The adapter is given the same uploadFiles list, so changing that list and calling
        // notifyDataSetChanged is enough to redraw the grid.
        adapter = new GridAddImageAdapter(mContext, uploadFiles, 2);
        gridview.setNumColumns(3);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a position past the last picture opens the chooser, which is told how many
                // pictures are already present, for example 2.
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
                // Only saved remote pictures need a server-side delete; a removed local path is
                // just dropped.
                if (uploadFiles.get(position).contains("http://") || uploadFiles.get(position).contains("https://")) {
                    deletes.add(uploadFiles.get(position));
                }
                uploadFiles.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        // Runs after the adapter exists, because initData refreshes it.
        initData();
    }


    /**
     * Checks title, then content, then type, stopping at the first empty one with a toast; the
     * date is not required.
     */
    private void comImage() {
        if (DataValidation.isEmpty(title.getText().toString().trim())) {
            showToast("标题不能为空");
            return;
        } else if (DataValidation.isEmpty(content.getText().toString().trim())) {
            showToast("内容不能为空");
            return;
        } else if (DataValidation.isEmpty(type.getText().toString().trim())) {
            showToast("活动类型不能为空");
            return;
        } else {
            // The progress dialog is dismissed on image failure, at the end of the upload, or in
            // onErray.
            pd = (ProgressDialog) dialoger.showProgressDialog(mContext, "", "处理中,请稍候...", false);
            final List<String> newFiles = new ArrayList<String>();
            ThreadWorker.execuse(false, new Task(mContext) {
                @Override
                public void doInBackground() {
                    super.doInBackground();
                    try {
                        for (int i = 0; i < uploadFiles.size(); i++) {
                            if (!uploadFiles.get(i).contains("http://") && !uploadFiles.get(i).contains("https://")) {
                                // Compresses at quality 60, keeping the file's own name, and
                                // returns the path of the compressed copy.
                                String path = ImageUtil.compressImage(mContext,
                                        uploadFiles.get(i),
                                        new File(uploadFiles.get(i)).getName(),
                                        60);
                                newFiles.add(path);
                            }
                        }

                    } catch (FileNotFoundException e) {
                        pd.dismiss();
                        e.printStackTrace();
                        // Nothing is sent without the picture; the user is told instead.
                        transfer("", 101);
                        return;
                    }
                    // Code 100 tells doInUI that every local picture was compressed.
                    transfer("", 100);
                }

                @Override
                public void doInUI(Object transfer, Integer what) {
                    if (what == 100) {
                        int index = newFiles.size();
                        // Runs on the UI thread with only the compressed new pictures; kept remote
                        // pictures are not sent again.
                        submit(newFiles);
                    } else if (what == 101) {
                        showToast("图片读取失败，请重新选择");
                    }
                }
            });

        }
    }

    private void initData() {
        // Hidden by default; shown only when editing and the current user entered the activity or
        // has role M.
        delete.setVisibility(View.GONE);
        if (acti != null) {
            title.setText(acti.A_title);
            title.setSelection(title.getText().toString().length());
            content.setText(acti.A_content);

            //活动类型
            currType = Integer.valueOf((acti.A_AT_id == null ? "1" : acti.A_AT_id));
            String typeName = MainContext.getActTypeStr(currType);
            type.setText(typeName);

            //活动时间
            date.setText(acti.A_date);
            // The small-picture URLs shown here are the same strings submit later matches against
            // to find picture ids.
            uploadFiles.clear();
            for (int i = 0; i < acti.pic.size(); i++) {
                uploadFiles.add(acti.pic.get(i).AP_url_small);
            }
            adapter.notifyDataSetChanged();
            if (MainContext.getCurrentUser().E_id.equals(acti.A_inputer_id) || MainContext.getRoleId() == MainContext.roleIdM) {
                delete.setVisibility(View.VISIBLE);
            }
        }
    }

    private void submit(List<String> newFiles) {
        DhNet net = new DhNet(Config.act_save);
        // Stays empty for a new activity.
        String aid = "";
        //如果是修改
        if (acti != null) {
            aid = acti.A_id;
            //计算将要删除的图片id值
            String[] idArray = new String[deletes.size()];
            for (int i = 0; i < deletes.size(); i++) {
                for (int j = 0; j < acti.pic.size(); j++) {
                    String tmp = acti.pic.get(j).AP_id;
                    if (deletes.get(i).equals(acti.pic.get(j).AP_url_small)) {
                        idArray[i] = tmp;
                    }
                }
            }
            // Sends deletepics only when at least one picture was removed.
            if (idArray != null && idArray.length > 0) {
                String ids = StringUtils.stringArrayJoin(idArray, ",");
                net.addParam("deletepics", ids);
            }

            // A date picked in the dialog is sent; without one, editing sends the original
            // activity date back unchanged and a new activity gets the current time.
            net.addParam("date", pickedDate == null ? acti.A_date : pickedDate);
        } else {
            String dateStr = pickedDate == null ? DateUtils.getNowTime() : pickedDate;
            net.addParam("date", dateStr);
        }
        net.addParam("aid", aid);
        net.addParam("kid", MainContext.getCurrKindergarten().K_id);
        net.addParam("type", "" + currType);

        // Only the teacher role adds its class id and class name.
        if (MainContext.getRoleId() == MainContext.roleIdT) {
            net.addParam("cid", MainContext.getCls().C_id);
            net.addParam("class", MainContext.getCls().C_name);
        }
        net.addParam("title", title.getText().toString());
        net.addParam("content", content.getText().toString());
        net.addParam("access_token", MainContext.getAccessToken());
        // New pictures are sent as fields pic1 to picN, with pic_num giving N.
        net.addParam("pic_num", "" + newFiles.size());
        for (int i = 0; i < newFiles.size(); i++) {
            net.addFile("pic" + (i + 1), new File(newFiles.get(i)));
        }

        net.upload(new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                // The callback can fire several times: while "uploading" is true it carries
                // progress (length of total), and the final call has it false.
                if (response.isSuccess()) {
                    Boolean uploading = (Boolean) response
                            .getBundle("uploading");
                    if (!uploading) {
                        Log.e("BaseActivity", "uploading=" + uploading);
                        // 显示上传结果
                        if ("success".equalsIgnoreCase(response.status)) {
                            showToast(acti == null ? "活动发布成功!" : "编辑成功!");
                            if (onRefreshListener != null) {
                                onRefreshListener.refresh(true);
                            }
                        } else {
                            showToast(response.msg == null ? "保存失败，请稍后再试" : response.msg);
                        }
                        // After the final response the dialog closes and the screen finishes,
                        // whether the save succeeded or not.
                        pd.dismiss();
                        finish();
                    } else {
                        long length = (Long) response.getBundle("length");
                        long total = (Long) response.getBundle("total");
                    }
                }
            }

            @Override
            public void onErray(Response response) {
                super.onErray(response);
                System.out.println(response.getMsg());
                pd.dismiss();
            }
        });
    }

    /**
     * 选择活动类型
     */
    public void item_type() {
        Intent intent = new Intent();
        intent.setClass(mContext, CommonActivityType.class);
        startActivityForResult(intent, 9999);
    }

    /**
     * 选择时间
     */
    public void item_date() {
        // Android builds a managed dialog through onCreateDialog only the first time its id is
        // shown, so the calendar below is fixed then and reused later.
        showDialog(DATE_DIALOG);
    }

    private static final int DATE_DIALOG = 0;
    private Calendar c = null;
    private String pickedDate = null;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG:
                // 获取当前时间
                c = Calendar.getInstance();
                dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        // DatePicker months start at 0, so month index 2 is shown as 3.
                        date.setText(year + "." + (month + 1) + "." + dayOfMonth);
                        // Kept for submit, with the current time of day.
                        c.set(year, month, dayOfMonth);
                        pickedDate = DateUtils.formatDate(c.getTime(), "yyyy-MM-dd HH:mm:ss");
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
                        .get(Calendar.DAY_OF_MONTH));
                break;
        }
        return dialog;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9999 is the type picker; resultCode -1 is RESULT_OK, and a missing "item" extra falls
        // back to type 1.
        if (requestCode == 9999) {
            if (resultCode == -1 && data != null) {
                int typeInt = data.getIntExtra("item", 1);
                String typeStr = data.getStringExtra("itemStr");
                type.setText("" + typeStr);
                currType = typeInt;
            }
        } else if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> listImages = (ArrayList<String>) data.getSerializableExtra("selectedImgs");
            uploadFiles.addAll(listImages);
            adapter.notifyDataSetChanged();
        }
    }

    public static void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        TWActivity.onRefreshListener = onRefreshListener;
    }

    public void history() {
        gotoActivityWithDefaultAnmi(ActActivity.class);
    }

    public void delete() {
        // Only the positive button goes on to delete; any other choice does nothing.
        dialoger.showDialog(mContext, getString(R.string.str_title), getString(R.string.str_delete_msg), new DialogCallBack() {
            @Override
            public void onClick(int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        toDelete();
                        break;
                }
            }
        });
    }

    protected void toDelete() {
        // A new activity has nothing on the server to delete.
        if (acti != null) {
            DhNet net = new DhNet();
            net.setUrl(Config.act_del);
            net.addParam("aid", acti.A_id);
            net.addParam("access_token", MainContext.getAccessToken());
            net.doGetInDialog(new NetTask(mContext) {
                @Override
                public void doInUI(Response response, Integer transfer) {
                    // On success the list is refreshed and the screen closes; otherwise the server
                    // message is shown and the form stays open.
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

}
