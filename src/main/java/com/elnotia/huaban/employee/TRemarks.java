/*
 * Shows a student's growth remarks as a paged, pull-to-refresh list in which each remark row holds
 * its own nested list of comments, and lets the user reply to, copy and delete them. updateData
 * fetches remarks from Config.remark_show and appends them to beanAdapter, whose bindView builds a
 * fresh comment adapter for each row. currIndex (the outer row) and currComPosition (the comment
 * inside it) are shared state: taps, long presses and menus set them, and the copy, send and
 * delete handlers read them later. Replies are typed into a bottom Pop window; sending or deleting
 * a comment patches the in-memory remark and redraws only that row's comment list through
 * updateCommentView.
 */
package com.elnotia.huaban.employee;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnotia.huaban.employee.bean.Student;
import com.elnotia.huaban.employee.bean.TRemark;
import com.elnotia.huaban.employee.bean.TRemarkComment;
import com.elnotia.huaban.employee.listener.OnRefreshListener;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.DialogCallBack;
import com.dm.ui.dialog.IDialog;
import com.dm.ui.widget.BigListView;
import com.dm.ui.widget.pagerlistview.PagingListView;
import com.dm.ui.widget.pagerlistview.PagingListView.Pagingable;
import com.dm.utils.ClipBoardUtil;
import com.dm.utils.DataValidation;
import com.dm.utils.UIHelper;
import com.dm.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述：成长轨迹评语列表
 */
public class TRemarks extends BaseActivity implements OnClickListener {
    /**
     * Item id of the single entry added to the remark context menu; onContextItemSelected matches
     * on it to copy the remark text.
     */
    private static final int ITEM0 = Menu.FIRST;
    /**
     * Student whose remarks are shown; read from the launching intent and sent as sid with every
     * list request.
     */
    private Student student;
    @InjectView(id = R.id.title)
    TextView title;
    BeanAdapter<TRemark> beanAdapter = null;
    @InjectView(id = R.id.listview, itemClick = "onItemClick")
    PagingListView listView;
    /**
     * Next page number to request. It is reset to 1 before every full reload, which lets the
     * paging listener tell the first load from later ones.
     */
    private int pager = 1;
    /**
     * Page count that updateData compares pager against; nothing in this class changes it from 1.
     */
    int total = 1;
    /**
     * Overwritten by every row bind and by updateCommentView, so it only holds the adapter made
     * last.
     */
    private BeanAdapter<TRemarkComment> adapterComent;
    @InjectView(id = R.id.ptr)
    PtrClassicFrameLayout mPtrFrame;
    @Inject
    IDialog dialoger;
    /**
     * Set by each Pop constructor, so it refers to the content view of the most recently created
     * popup.
     */
    View send_v;
    /**
     * 当前点击的条目的索引
     */
    private int currIndex = -1;
    /**
     * 当前长按的评论的索引
     */
    private int currComPosition = -1;
    /**
     * Input field and send button of the latest Pop; onClick reads the reply text from etCom.
     */
    EditText etCom = null;
    View send = null;
    /**
     * Reply popup, reused while the same row is tapped again so typed text survives, and replaced
     * when a different row is tapped.
     */
    Pop pop = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.t_remark);
        setHeaderTitle("宝宝评语");
        // The launching intent must carry a Student under "student": the next line reads its name
        // without a null check.
        student = (Student) getIntent().getSerializableExtra("student");
        String tt = student.S_name + "在幼儿园的成长点滴";
        ViewUtil.bindView(title, tt);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A pull restarts from page 1 with an empty adapter, so the append in updateData rebuilds
        // the list instead of duplicating rows.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pager = 1;
                beanAdapter.clear();
                updateData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The pull may start only when listView cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        beanAdapter = new BeanAdapter<TRemark>(getContext(), R.layout.item_t_remark) {
            public void bindView(View itemV, final int position, final TRemark jo) {
                ViewHolder holder = ViewHolder.getHolder(itemV);
                ViewUtil.bindView(holder.getView(R.id.content), jo.R_content);
                ViewUtil.bindView(holder.getView(R.id.date_time), jo.remark_time);
                ViewUtil.bindView(holder.getView(R.id.tname), jo.teacher);
                ViewUtil.bindView(holder.getView(R.id.cname), jo.R_C_name);
                ImageView imgEdit = (ImageView) holder.getView(R.id.edit);
                // The edit icon is shown only to the remark's author (E_id equal to R_operator_id)
                // or to a user whose role id equals roleIdM; toEdit repeats the same check.
                if (MainContext.getCurrentUser().E_id.equals(jo.R_operator_id) || MainContext.getRoleId() == MainContext.roleIdM) {
                    imgEdit.setVisibility(View.VISIBLE);
                    imgEdit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toEdit(jo);
                        }
                    });
                } else {
                    imgEdit.setVisibility(View.GONE);
                }
                BigListView listV = (BigListView) itemV.findViewById(R.id.comment_list);
                final List<TRemarkComment> comments = jo.comment;
                if (comments != null && comments.size() > 0) {
                    listV.setVisibility(View.VISIBLE);
                    // A new comment adapter is built on every bind, because a recycled row may now
                    // show a different remark with a different comment list.
                    adapterComent = new BeanAdapter<TRemarkComment>(mContext, R.layout.item_acti_comment) {
                        public void bindView(View itemV, int position, TRemarkComment jo) {
                            ViewHolder holder = ViewHolder.getHolder(itemV);
                            ViewUtil.bindView(holder.getView(R.id.content), jo.RC_content);
                            ViewUtil.bindView(holder.getView(R.id.name), jo.RC_P_name + "：");
                        }
                    };
                    adapterComent.clear();
                    adapterComent.addAll(comments);
                    listV.setAdapter(adapterComent);
                    beanAdapter.notifyDataSetChanged();
                    // position is the outer remark row and comPosition the comment inside it; both
                    // are stored so popupMenu, copy and cancelComment can find the comment later.
                    // Returning true consumes the long press.
                    listV.setOnItemLongClickListener(new OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int comPosition, long id) {
                            currIndex = position;
                            currComPosition = comPosition;
                            TRemarks.this.popupMenu(view);
                            return true;
                        }
                    });
                } else {
                    listV.setVisibility(View.GONE);
                }
            }
        };
        beanAdapter.clear();
        listView.setAdapter(beanAdapter);
        // onCreate already loads page 1, so the paging callback fetches only once pager has moved
        // past 1; otherwise the first page would be requested twice.
        listView.setPagingableListener(new Pagingable() {
            @Override
            public void onLoadMoreItems() {
                if (pager != 1) {
                    updateData();
                }
            }
        });
        // Records which remark was pressed for copyRemarkContent; returning false leaves the long
        // press unhandled so the context menu registered below opens.
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                currIndex = position;
                return false;
            }
        });
        registerForContextMenu(listView);
        updateData();
    }

    /**
     * 显示弹出菜单
     *
     * @param view 表示弹出菜单的触发view, 通常为被点击的view
     */
    private void popupMenu(View view) {
        PopupMenu pop = new PopupMenu(mContext, view);
        pop.getMenuInflater().inflate(R.menu.copy_delete, pop.getMenu());
        // The comment is found through both stored indexes: currIndex picks the remark row,
        // currComPosition the comment inside it.
        TRemark acti = beanAdapter.getItem(currIndex);
        List<TRemarkComment> coms = acti.comment;
        if (currComPosition >= 0) {
            TRemarkComment com = coms.get(currComPosition);
            // && binds tighter than ||, so the second menu item shows when the user's name equals
            // the comment's author name, or when the role is roleIdM and RC_role is not "0". E.g.
            // a roleIdM user viewing someone else's comment with RC_role "0" gets it hidden.
            if (MainContext.getCurrentUser().E_name.equals(com.RC_P_name) || MainContext.getRoleId() == MainContext.roleIdM && !"0".equals(com.RC_role)) {
                pop.getMenu().getItem(1).setVisible(true);
            } else {
                pop.getMenu().getItem(1).setVisible(false);
            }
        }
        pop.show();
        pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() { // 控件点击监听
            public boolean onMenuItemClick(MenuItem item) {
                // copy and toCancelComment both read the currIndex and currComPosition stored by
                // the long press that opened this menu.
                switch (item.getItemId()) {
                    case R.id.copy:
                        copy();
                        break;
                    case R.id.delete:
                        toCancelComment();
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        // Any items already in the menu are removed so only the copy entry below appears.
        if (menu != null && menu.size() > 0) {
            menu.clear();
        }
        // Only the remark list gets the copy item; it acts on the currIndex recorded by the
        // long-press listener in onCreate.
        if (v.getId() == listView.getId()) {
            menu.add(0, ITEM0, 0, getString(R.string.str_copy));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case ITEM0:
                copyRemarkContent();
                break;
            default:
                break;
        }
        return true;
    }

    private void updateData() {
        // With no student nothing is requested and no callback runs.
        if (student != null) {
            DhNet net = new DhNet();
            net.setUrl(Config.remark_show);
            net.addParam("sid", student.S_id);
            net.addParam("rid", "");
            net.addParam("scroll", "0");
            net.addParam("access_token", MainContext.getAccessToken());
            net.doGet(true, new NetTask(this) {
                @Override
                public void doInUI(Response response, Integer transfer) {
                    if ("success".equalsIgnoreCase(response.status)) {
                        // The data field is parsed as a JSON array of TRemark; an empty or missing
                        // array tells the paging list that no more items exist.
                        List<TRemark> trs = JSON.parseArray(response.data, TRemark.class);
                        if (trs == null || trs.size() == 0) {
                            listView.onFinishLoading(false);
                        } else {
                            // Results are appended, so any full reload must first clear the
                            // adapter and reset pager, as the refresh handlers do.
                            beanAdapter.addAll(trs);
                            // pager advances only while another page lies within total: with pager
                            // 1 and total 1, 2 <= 1 fails and loading is marked finished.
                            if (pager + 1 <= total) {
                                pager++;
                                listView.onFinishLoading(true);
                            } else {
                                listView.onFinishLoading(false);
                            }
                        }
                        beanAdapter.notifyDataSetChanged();
                    }
                    // refreshComplete runs on every status, so the pull-to-refresh header never
                    // stays in its refreshing state.
                    mPtrFrame.refreshComplete();
                }
            });
        }
    }

    private void toEdit(TRemark t) {
        // Same author-or-roleIdM check as the edit icon, so the editor opens only for those users.
        if (MainContext.getCurrentUser().E_id.equals(t.R_operator_id) || MainContext.getRoleId() == MainContext.roleIdM) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("student", student);
            bundle.putSerializable("data", t);
            // The editor receives the student and the remark; its outcome comes back through the
            // static listener registered next, not through an activity result.
            gotoActivityWithDefaultAnmi(TWRemark.class, bundle);
            TWRemark.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void refresh(boolean isRefresh) {
                    // Only a true flag from the editor triggers a full reload from page 1.
                    if (isRefresh) {
                        pager = 1;
                        pager = 1;
                        beanAdapter.clear();
                        updateData();
                    }
                }
            });
        }
    }

    // 监听条目,弹出评论框
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a different row builds a fresh Pop so the reply box starts empty; tapping the
        // same row reuses the existing Pop and its text. comment() sets currIndex to -1, so after
        // a send even the same row gets a new Pop.
        if (currIndex != position) {
            currIndex = position;
            pop = new Pop();
        }
        if (pop == null) {
            pop = new Pop();
        }
        // The popup is anchored to the bottom of the root view, and showKeyboard is called once it
        // is showing so the posted focus request targets a visible EditText.
        pop.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
        pop.showKeyboard();
    }

    class Pop extends PopupWindow {
        public Pop() {
            // A background drawable is set together with focusable and outside-touchable, which
            // PopupWindow needs for a touch outside it to dismiss it.
            setBackgroundDrawable(new ColorDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            // 设置弹窗的宽高
            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.WRAP_CONTENT);
            // ADJUST_RESIZE resizes the popup around the soft keyboard so the input stays visible.
            setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Inflating here writes the activity's send_v, etCom and send fields, and the send
            // button reports to TRemarks.onClick, which reads etCom from those fields.
            send_v = LayoutInflater.from(mContext).inflate(R.layout.send_v, null);
            setContentView(send_v);
            etCom = (EditText) send_v.findViewById(R.id.edittext);
            send = send_v.findViewById(R.id.send);
            send.setOnClickListener(TRemarks.this);
        }

        public void dismiss() {
            // The keyboard is hidden before the window closes, while etCom is still attached.
            UIHelper.hideSoftInputFromWindow(etCom);
            super.dismiss();
        }

        /**
         * 显示键盘
         */
        public void showKeyboard() {
            // Posting delays the focus and input-method requests until etCom's message queue runs
            // them, after the popup has been shown.
            etCom.post(new Runnable() {
                public void run() {
                    UIHelper.requestFocus(etCom);
                    UIHelper.showInputMethodFromView(getApplicationContext(), etCom);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                // Blank input only shows a hint toast; otherwise the reply goes to the remark at
                // currIndex, the row last tapped.
                if (DataValidation.isEmpty(etCom.getText().toString())) {
                    showToast("请输入评论内容");
                } else {
                    TRemark tr = beanAdapter.getItem(currIndex);
                    comment(tr, etCom.getText().toString());
                }
                break;
        }
    }

    private void comment(TRemark tr, String content) {
        // Nothing is sent without a remark or a logged-in user.
        if (tr == null || MainContext.getCurrentUser() == null) {
            return;
        }
        // The reply goes to the remark asked for, even if a long press has moved currIndex since.
        final int index = currIndex;
        DhNet net = new DhNet();
        net.setUrl(Config.act_t_remark_pubcomment);
        net.addParam("rid", tr.R_id);
        net.addParam("sid", tr.R_S_id);
        net.addParam("content", content);
        net.addParam("access_token", MainContext.getAccessToken());
        net.doGet(true, new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if ("success".equalsIgnoreCase(response.status)) {
                    // The server returns the remark's full comment list under data.comment, so the
                    // local list is replaced rather than appended to.
                    List<TRemarkComment> comments = response.listFrom(TRemarkComment.class, "data.comment");
                    TRemark acti = beanAdapter.getItem(index);
                    if (acti.comment == null) {
                        acti.comment = new ArrayList<TRemarkComment>();
                    }
                    List<TRemarkComment> coms = acti.comment;
                    coms.clear();
                    coms.addAll(comments);
                    updateCommentView(comments, index);
                    showToast("评论成功");
                }
                // Runs on any status: the input view is hidden, the keyboard closed, and currIndex
                // cleared so the next tap builds a new Pop.
                send_v.setVisibility(View.GONE);
                UIHelper.hideSoftInputFromWindow(send_v);
                currIndex = -1;
            }
        });
    }

    private void updateCommentView(List<TRemarkComment> comments, int itemIndex) {
        // Converts the adapter position to a child index among the visible rows: item 7 with first
        // visible position 5 is child 2. Rows above the screen give a negative value and rows
        // below give a null child; both are skipped, and those rows pick up the new comments from
        // acti.comment when they are bound again.
        int visiblePosition = listView.getFirstVisiblePosition();
        if (itemIndex - visiblePosition >= 0) {
            View view = listView.getChildAt(itemIndex - visiblePosition);
            if (view != null) {
                BigListView listV = (BigListView) view.findViewById(R.id.comment_list);
                // Only this row's comment list gets a new adapter, so the outer list is not
                // rebound.
                adapterComent = new BeanAdapter<TRemarkComment>(mContext, R.layout.item_acti_comment) {
                    public void bindView(View itemV, int position, TRemarkComment jo) {
                        ViewHolder holder = ViewHolder.getHolder(itemV);
                        ViewUtil.bindView(holder.getView(R.id.content), jo.RC_content);
                        ViewUtil.bindView(holder.getView(R.id.name), jo.RC_P_name + "：");
                    }
                };
                adapterComent.addAll(comments);
                adapterComent.notifyDataSetChanged();
                listV.setAdapter(adapterComent);
                // An emptied list, as after deleting the last comment, hides the comment area.
                if (comments.size() > 0) {
                    listV.setVisibility(View.VISIBLE);
                } else {
                    listV.setVisibility(View.GONE);
                }
            }
        }
    }

    private void copyRemarkContent() {
        // The bounds check covers currIndex being -1 after a send or delete.
        if (currIndex >= 0 && currIndex < beanAdapter.getCount()) {
            TRemark acti = beanAdapter.getItem(currIndex);
            String txt = acti.R_content;
            ClipBoardUtil.copy(getContext(), txt);
            UIHelper.makeToast(mContext, getString(R.string.str_copy_done));
        }
    }

    private void copy() {
        TRemark acti = beanAdapter.getItem(currIndex);
        List<TRemarkComment> coms = acti.comment;
        // Copies only when the stored comment index falls within the remark's comment list.
        if (currComPosition >= 0 && currComPosition < coms.size()) {
            TRemarkComment com = coms.get(currComPosition);
            if (com != null) {
                String txt = com.RC_content;
                ClipBoardUtil.copy(getContext(), txt);
                UIHelper.makeToast(mContext, getString(R.string.str_copy_done));
            }
        }
    }

    private void toCancelComment() {
        // Deletion waits for the confirm dialog; only the positive button goes on to
        // cancelComment.
        dialoger.showDialog(mContext, getString(R.string.str_title), getString(R.string.str_delete_confirm),
                new DialogCallBack() {
            @Override
            public void onClick(int which) {
                if (which == Dialog.BUTTON_POSITIVE) {
                    cancelComment();
                }
            }
        });
    }

    private void cancelComment() {
        TRemark acti = beanAdapter.getItem(currIndex);
        final List<TRemarkComment> coms = acti.comment;
        if (currComPosition >= 0 && currComPosition < coms.size()) {
            TRemarkComment com1 = coms.get(currComPosition);
            if (com1 != null) {
                DhNet net = new DhNet();
                net.setUrl(Config.act_t_remark_comment_delete);
                // The comment is deleted on the server by its RC_id.
                net.addParam("rcid", com1.RC_id);
                net.addParam("access_token", MainContext.getAccessToken());
                net.doGet(true, new NetTask(this) {
                    @Override
                    public void doInUI(Response response, Integer transfer) {
                        if ("success".equalsIgnoreCase(response.status)) {
                            // On success the comment is dropped from the in-memory list and only
                            // its row's comment view is redrawn.
                            coms.remove(currComPosition);
                            updateCommentView(coms, currIndex);
                        }
                        // The toast and the currIndex reset run whatever the status.
                        showToast("评论已删除");
                        currIndex = -1;
                    }
                });
            }
        }
    }
}
