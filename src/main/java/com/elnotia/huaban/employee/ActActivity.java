/*
 * Shows a paged, pull-to-refresh list of class activities fetched from Config.act_list, filtered
 * by class id (chosen by role), kindergarten and an optional date picked in a calendar popup. Each
 * reload path sets pager back to 1, clears the shared list, notifies the adapter and calls
 * updateData, which appends each page it receives. Adapter callbacks for like, comment, comment
 * deletion, edit and picture viewing address an item through its list position, held in currIndex;
 * most network replies set currIndex back to -1. onResume decides whether to reload, using isInit
 * (set at the end of onCreate) and the time stamp that onPause stores in configRefresh.
 */
package com.elnotia.huaban.employee;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elnotia.huaban.employee.adapter.ActiAdapter;
import com.elnotia.huaban.employee.bean.Acti;
import com.elnotia.huaban.employee.bean.ActiComment;
import com.elnotia.huaban.employee.bean.ActiImg;
import com.elnotia.huaban.employee.bean.ActiListResponse;
import com.elnotia.huaban.employee.bean.MClass;
import com.elnotia.huaban.employee.bean.User;
import com.elnotia.huaban.employee.calendar.CalendarView;
import com.elnotia.huaban.employee.calendar.CustomDate;
import com.elnotia.huaban.employee.db.ConfigRefresh;
import com.elnotia.huaban.employee.listener.OnClickedItemListener;
import com.elnotia.huaban.employee.listener.OnRefreshListener;
import com.elnotia.huaban.employee.views.CalendarPop;
import com.elnotia.huaban.employee.views.PopChooseCls;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.logger.Logger;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.dialog.IDialog;
import com.dm.ui.widget.pagerlistview.PagingListView;
import com.dm.utils.DataValidation;
import com.dm.utils.DateUtils;
import com.dm.utils.UIHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 班级活动
 */
public class ActActivity extends BaseActivity implements ActiAdapter.CircleOnClickListener, View.OnClickListener 
{
	@InjectView(id = R.id.listview)
	PagingListView listView;
	@InjectView(id = R.id.ptr)
	PtrClassicFrameLayout ptr;
	@InjectView(id=R.id.title_name)
	TextView title_name;
	@InjectView(click="to_choose_cls",id=R.id.to_choose_cls)
	View to_choose_cls;
	/**
	 * Same list instance the adapter was built on, so it is always changed in place and followed
	 * by notifyDataSetChanged.
	 */
	List<Acti> list = new ArrayList<Acti>();
	protected ActiAdapter mAdapter;
	CalendarPop cp = null;
	/**
	 * Sent as the date parameter on every list request; it comes from the intent extra, or from
	 * the calendar, where picking today's date sets it back to empty.
	 */
	private String dateStr = "";
	/**
	 * Number of the next page to request; it moves forward only after a page arrives and the
	 * server reports more pages.
	 */
	private int pager = 1;
	/**
	 * Last page number reported by the server in last_page, compared against pager after each
	 * load.
	 */
	int total = 1;
	
	@Inject
	ConfigRefresh configRefresh;
	@Inject
	IDialog dialoger;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come after super.onCreate but before setContentView, because Android rejects window
		// features requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_acti);
		configRefresh.load();
		setHeaderTitle("班级活动");
		ImageView img = new ImageView(mContext);
		img.setImageResource(R.drawable.calendar);
		mTitleHeaderBar.setCustomizedRightView(img);
		// Clicks on the header's right calendar icon are handled by onClick in this activity.
		mTitleHeaderBar.getRightViewContainer().setOnClickListener(this);
		
		ptr.setLastUpdateTimeRelateObject(this);
        ptr.setPtrHandler(new PtrHandler()
        {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame)
            {
            	// A pull starts over from page 1 and empties the list first, so the fresh page is
            	// not appended after stale items.
            	pager = 1;
            	list.clear();
            	mAdapter.notifyDataSetChanged();
            	updateData(false);
            }
            
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
            {
                // A pull is allowed only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        // An activity started without the extra gets null here, which is replaced with an empty
        // date.
        dateStr = this.getIntent().getStringExtra("date");
        if(dateStr == null)
        {
        	dateStr = "";
        }
        listView.setPagingableListener(new PagingListView.Pagingable() 
        {
			@Override
			public void onLoadMoreItems() 
			{
				// pager is still 1 until a first page has arrived and reported more pages, so
				// load-more is skipped then and page 1 is not requested a second time while a
				// reload is running.
				if(pager != 1)
				{
					updateData(false);
				}
			}
		});
        // The adapter is created after the refresh handler is installed, and that handler uses
        // mAdapter only when a pull actually starts.
        mAdapter = new ActiAdapter(listView, list, mContext);
        mAdapter.setOnClickLitener(this);
        listView.setAdapter(mAdapter);
        // Read and cleared by the first onResume, which forces the initial load.
        isInit = true;
	}

	
	/**
	 * Requests page `pager` and appends the result; isScrollTop asks for a jump back to the first
	 * row after a reload caused by picking a date, class or edit.
	 */
	private void updateData(final boolean isScrollTop)
	{
		DhNet net = new DhNet();
		net.setUrl(Config.act_list);
		
		// Role 2 always sends its own class id, role 1 sends the class picked in the chooser, and
		// any other role sends no cid.
		int rid = MainContext.getRoleId();
		if (rid == 2)
        {
			User.Cls cls = MainContext.getCls();
        	String cid = cls.C_id;
        	net.addParam("cid", cid);
        	
        }
        else if(rid == 1 && this.mClass != null)
        {
        	// mClass is set in onResume only for role 1 and stays null when no class is available;
        	// then no cid is sent.
        	String cid = this.mClass.C_id;
        	net.addParam("cid", cid);
        }
		
		net.addParam("kid", MainContext.getCurrKindergarten().K_id);
		net.addParam("date", dateStr);
		net.addParam("access_token", MainContext.getAccessToken());
		net.addParam("page", pager);
		
		net.doGet(new NetTask(this)
		{
			@Override
			public void doInUI(Response response, Integer transfer) 
			{
				if("success".equalsIgnoreCase(response.status))
				{
					ActiListResponse res = response.modelFromData(ActiListResponse.class);
					total = Integer.valueOf(res.last_page);
					List<Acti> as = res.listActis();
					// An empty or missing page ends paging without changing pager.
					if(as == null || as.size() == 0)
					{
						listView.onFinishLoading(false);
					}
					else
					{
						list.addAll(as);
						// Example: with total 3 and page 1 just loaded, 2 <= 3 so pager becomes 2
						// and paging stays on; after page 3 loads, 4 > 3 and paging stops.
						if(pager + 1 <= total)
						{
							pager ++;
							listView.onFinishLoading(true);
						}
						else
						{
							listView.onFinishLoading(false);
						}
					}
		            mAdapter.notifyDataSetChanged();
		            if(isScrollTop)
		            {
		            	// Posted so the selection runs after the list has laid out the new rows;
		            	// with no rows there is nothing to select.
		            	listView.post(new Runnable()
		    			{
		    				@Override
		    				public void run() 
		    				{
		    					if(mAdapter.getCount() > 0)
		    					{
		    						listView.setSelection(0);
		    					}
		    				}
		    			});
		            }
				}
				// Reached on every status, so the pull-to-refresh header never stays up.
				ptr.refreshComplete();
			}
		});
	}
	
	private void like(Acti acti)
    {
        DhNet net = new DhNet();
        net.setUrl(Config.act_like);
        
        // The liked item is passed in by onLaunClick, which has already set currIndex to its
        // position.
        net.addParam("aid", acti.getA_id());
        net.addParam("pid", MainContext.getCurrentUser().E_id);
        net.addParam("access_token", MainContext.getAccessToken());
        
        net.doGet(new NetTask(this)
        {
            @Override
            public void doInUI(Response response, Integer transfer) 
            {
                if ("success".equalsIgnoreCase(response.status))
                {
                	// The reply's data holds a comment JSON string that is parsed a second time to
                	// reach like_list.
                	String comm1 = JSONObject.parseObject(response.data).getString("comment");
                	String likeList = JSONObject.parseObject(comm1).getString("like_list");
                	// Mode 2 passes the new like list for the row at currIndex; comment replies
                	// use mode 1 and deletions mode 3.
                	mAdapter.updateView(likeList,null,currIndex,2,0);
                }
                // Cleared on every status, so a failed like leaves no item selected.
                currIndex =-1;
            }
        });
        
    }
	
	private void comment(Acti acti, String comment)
	{
		// The reply goes to the item asked for, even if a long press has moved currIndex since.
		final int index = currIndex;
		DhNet net = new DhNet();
        net.setUrl(Config.act_pubcomment);
        
        net.addParam("aid", acti.getA_id());
        net.addParam("content", comment);
        net.addParam("pid", MainContext.getCurrentUser().E_id);
        net.addParam("access_token", MainContext.getAccessToken());
		
        net.doGet(new NetTask(this)
        {
            @Override
            public void doInUI(Response response, Integer transfer) 
            {
                if ("success".equalsIgnoreCase(response.status))
                {
                	showToast("评论成功");
                	// The full comment list for the item is read from data.comment.comment_list
                	// and handed to the adapter.
                	List<ActiComment> comments = response.listFrom(ActiComment.class, "data.comment.comment_list");
                	mAdapter.updateView(null,comments,index,1,0);
                }
                // Hides the input view and keyboard whatever the status, so a failed send still
                // closes the input.
                send_v.setVisibility(View.GONE);
                UIHelper.hideSoftInputFromWindow(send_v);
                currIndex =-1;
            }
        });
	}
	
    @Override
    public void onPicClick(int position, int picpostion) 
    {
        // Collects every picture URL of the item, so the viewer opens on picpostion but can page
        // through all of them.
        ArrayList<ActiImg> pics = list.get(position).pic;
        if(pics != null && pics.size() > 0)
        {
            String[] imgs = new String[pics.size()];
            for(int i=0;i<imgs.length;i++)
            {
                imgs[i] = pics.get(i).AP_url; 
            }
            
            Bundle bundle = new Bundle();
            bundle.putStringArray("image_urls", imgs);
            bundle.putInt("image_index", picpostion);
            bundle.putString("title", list.get(position).A_title);
            gotoActivityWithDefaultAnmi(ActActivityImgViewer.class,bundle);
        }
    }
    
    @Override
    public void onCommentClick(int position) 
    {
        // A new input popup is built only for a different item, so text typed earlier for the same
        // item stays in the field.
        if(currIndex != position)
        {
            currIndex = position;
            pop = new Pop();
        }
        if(pop != null)
        {
            pop.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
            // Called on each show because the popup's field loses focus when the popup is
            // dismissed.
            pop.showKeyboard();
        }
    }
    
    @Override
    public void onLaunClick(int position) 
    {
        this.currIndex = position;
        Acti acti = list.get(position);
        like(acti);
    }

    @Override
    public void onClick(View v) 
    {
        switch (v.getId()) 
        {
            case R.id.send:
                // Empty input shows a hint and sends nothing.
                if(DataValidation.isEmpty(etCom.getText().toString()))
                {
                    showToast("请输入评论内容");
                    break;
                }
                // currIndex was set by onCommentClick when the input popup was opened for this
                // item.
                Acti acti = list.get(currIndex);
                comment(acti,etCom.getText().toString());
                break;
                case R.id.lib_base_header_bar_right:
            	{
            		// Any earlier calendar popup is dismissed first, so only one is shown at a
            		// time.
            		if(cp != null)
            		{
            			cp.dismiss();
            		}
            		cp = new CalendarPop(mContext, new CalendarView.OnDateSelected()
            		{
						@Override
						public void dateSelected(CustomDate date) 
						{
							showToast(date.toString());
							String now = DateUtils.getNowDate();
							// Today's date is compared in standard form; choosing today clears the
							// date filter instead of sending today's date.
							if(now.equalsIgnoreCase(date.toStandardString()))
							{
								dateStr = "";
							}
							else
							{
								dateStr = date.toString();
							}
							pager = 1;
			            	list.clear();
			            	mAdapter.notifyDataSetChanged();
							updateData(true);
							// The popup is closed only after the reload has been started.
							cp.cancel();
						}
            		},true);
            		cp.show();
            	}
            	break;
            default:
                break;
        }
		
    }

    /**
     * Filled in onResume for role 1 only, which is also the only role that sees the class chooser.
     */
    List<MClass> classs = null;
    PopChooseCls chooseK;
    protected MClass mClass;
	public void to_choose_cls()
	{
		if (classs.size() <= 0)
		{
			showToast("无可选择班级");
			return;
		}
		// The current class id is passed so the chooser can mark the selected entry.
		chooseK = new PopChooseCls(this, mContext, classs,mClass.C_id);
		chooseK.showAsDropDown(to_choose_cls);
		chooseK.setListener(new OnClickedItemListener() 
		{
			@Override
			public void itemClicked(int position) 
			{
				title_name.setText(classs.get(position).C_name);
				mClass = classs.get(position);
				// The choice is stored in MainContext, so onResume keeps it instead of falling
				// back to the first class.
				MainContext.setCurrentMClass(mClass);
				if(chooseK != null)
				{
					chooseK.dismiss();
				}
				
				pager = 1;
            	list.clear();
            	mAdapter.notifyDataSetChanged();
            	if(mClass != null)
            	{
            		updateData(true);
            	}
			}
		});
	}
    
    @Override
    public void onEdit(int position) 
    {
        Acti acti = list.get(position);
        if(acti != null)
        {
            Bundle bundle = new Bundle();
            bundle.putSerializable("acti", acti);
            gotoActivityWithDefaultAnmi(TWActivity.class,bundle);
            
            // The listener is set on TWActivity after navigation starts, and a refresh(true) from
            // the editor reloads the list from page 1.
            TWActivity.setOnRefreshListener(new OnRefreshListener() 
            {
                @Override
                public void refresh(boolean isRefresh) 
                {
                	if(isRefresh)
                	{
                		pager = 1;
    	            	list.clear();
    	            	mAdapter.notifyDataSetChanged();
    	            	updateData(true);
                	}
                }
            });
        }
    }
    

    @Override
    public void onCommentLongClick(ListView view,int position,final int compPostion)
    {
        // Both positions are stored before registering the context menu, because
        // onCreateContextMenu and cancelComment read them instead of receiving them.
        this.currIndex = position;
        this.currComPosition = compPostion;
        registerForContextMenu(view);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,ContextMenu.ContextMenuInfo menuInfo) 
    {
        Acti acti = list.get(currIndex);
        List<ActiComment> coms= acti.comment.comment_list;
        ActiComment com1 = coms.get(currComPosition);
        // only the comment's author or a user with role 1 may delete it
        if(MainContext.getCurrentUser().E_id.equals(com1.AC_P_id) || MainContext.getCurrentUser().role.R_id.equals("1"))
        {
            menu.add(0, ITEM1, 0, "删除此评论");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
            case ITEM1:
                this.cancelComment();
                break;
                
            default:
                break;
        }
        return true;
    }
    
    /**
     * Menu item id for deleting a comment, checked in onContextItemSelected.
     */
    private static final int ITEM1= 1;
    
    private void cancelComment()
    {
        // Uses the positions saved by the last long press, and the reply handler also reads
        // currIndex and currComPosition.
        Acti acti = list.get(currIndex);
        List<ActiComment> coms= acti.comment.comment_list;
        ActiComment com1 = coms.get(currComPosition);
        if(com1 != null)
        {
            DhNet net = new DhNet();
            net.setUrl(Config.act_comment_cancel);
            net.addParam("acid", com1.AC_id);
            net.addParam("access_token",MainContext.getAccessToken());
            net.doGet(new NetTask(this)
            {
                @Override
                public void doInUI(Response response, Integer transfer) 
                {
                    if("success".equalsIgnoreCase(response.status))
                    {
                        // Mode 3 passes the comment position to the adapter for the row at
                        // currIndex.
                        mAdapter.updateView(null,null,currIndex,3,currComPosition);
                        showToast("评论已删除");
                    }
                    else
                    {
                        showToast("删除评论失败");
                    }
                    currIndex = -1;
                }
            });
        }
    }

    @Override
    protected void onResume()
    {
		super.onResume();
		int rid = MainContext.getRoleId();
        // The class chooser is shown only for role 1.
        if(rid == 1)
        {
        	to_choose_cls.setVisibility(View.VISIBLE);
        }
        else
        {
        	to_choose_cls.setVisibility(View.GONE);
        }
        if (rid == 1)
        {
        	classs = MainContext.getMAllClass();
			mClass = MainContext.getCurrentMClass();
			// Without a class saved in MainContext, the first available class is used and written
			// back.
			if(mClass == null && classs.size() > 0)
			{
				mClass = classs.get(0);
			}
			if(mClass !=null)
			{
				title_name.setText(mClass.C_name);
				MainContext.setCurrentMClass(mClass);
			}
        }
        // reload on first show, or when more than five minutes passed since the last pause
        boolean isRefresh = false;
        if(isInit)
		{
			isRefresh = true;
			isInit = false;
		}
		else
		{
			// Time in milliseconds stored by onPause; 0 means no pause has been recorded, and then
			// no reload happens.
			long old = configRefresh.actInterval;
			if(old == 0)
			{
				isRefresh = false;
			}
			else
			{
				int seconds = DateUtils.intervalSeconds(new Date(),new Date(old));
				Logger.i("BaseActivity", "间隔--" + seconds);
				// Integer division gives whole minutes: 359 seconds count as 5, so the list
				// reloads only when that count is greater than Config.REFRESH_INTERVAL.
				if(seconds / 60 > Config.REFRESH_INTERVAL)
				{
					isRefresh = true;
				}
				else
				{
					isRefresh = false;
				}
			}
		}
		if(isRefresh)
		{
			pager = 1;
        	list.clear();
        	mAdapter.notifyDataSetChanged();
        	updateData(false);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		Logger.i("BaseActivity", "onPause()");
		// Recorded on every pause, so onResume measures the time since the most recent pause.
		configRefresh.actInterval = new Date().getTime();
	}
    
    Pop pop = null;
    
    /**
     * Bottom popup with the comment input field and send button, reused while the same item stays
     * selected.
     */
    class Pop extends PopupWindow
    {
        public Pop()
        {
            // A background is set so that outside touches can dismiss the popup; older Android
            // versions ignore outside touches on a popup that has none.
            setBackgroundDrawable(new ColorDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.WRAP_CONTENT);

            // Resize mode lets the window shrink when the keyboard opens, which keeps the bottom
            // popup above it.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            
            // The constructor assigns the activity's send_v, etCom and send fields, which onClick
            // and comment use later.
            send_v = LayoutInflater.from(mContext).inflate(R.layout.send_v, null);
            setContentView(send_v);
            
            etCom = (EditText)send_v.findViewById(R.id.edittext);
            send = send_v.findViewById(R.id.send);
            send.setOnClickListener(ActActivity.this);
        }
        
        public void showKeyboard()
        {
            // Posted so focus and the keyboard request run after the popup has been attached and
            // shown.
            etCom.post(new Runnable() 
            {
                @Override
                public void run() 
                {
                    UIHelper.requestFocus(etCom);
                    UIHelper.showInputMethodFromView(mContext, etCom);
                }
            });
        }
    }
    
    EditText etCom = null;
    View send_v;
    View send = null;
    /**
     * -1 means no item is selected; onCommentClick, onLaunClick and onCommentLongClick set it
     * before a request.
     */
    private int currIndex = -1;
    private int currComPosition;
    private boolean isInit = false;
}
