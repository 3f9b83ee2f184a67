/*
 * Binds a list of Acti posts to rows of a ListView. Each row shows a title, time, text, a picture
 * grid, a like row and a comment list, and taps on those parts go to one CircleOnClickListener
 * together with the row position. getView inflates a row or reuses one, keeps its child views in a
 * ViewHolder stored as the view's tag, and builds new grid and comment adapters on every bind.
 * updateView changes one visible row in place after a like, a new comment or a deleted comment. It
 * writes the change into the Acti's comment data and then runs toggleDispaly, so both paths use
 * the same visibility rules.
 */
package com.elnotia.huaban.employee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotia.huaban.employee.MainContext;
import com.elnotia.huaban.employee.R;
import com.elnotia.huaban.employee.bean.Acti;
import com.elnotia.huaban.employee.bean.ActiComment;
import com.elnotia.huaban.employee.bean.ActivityComment;
import com.elnotia.huaban.employee.bean.ValueFixer;
import com.dm.ui.widget.BigGridView;
import com.dm.utils.DataValidation;
import com.dm.utils.UIHelper;
import com.dm.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ActiAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    /**
     * The list is held as passed, not copied, and updateView writes like and comment changes
     * straight into the Acti objects in it.
     */
    private List<Acti> list;
    private Context context;
    /**
     * Null until setOnClickLitener is called; every click handler checks for null and does nothing
     * while it is unset.
     */
    private CircleOnClickListener listener;

    /**
     * The ListView this adapter feeds; updateView uses it to find the on-screen row for a data
     * position.
     */
    private ListView listview;
    /**
     * Loaded once from R.anim.zan and shared by every row's like button.
     */
    private Animation animation;

    public ActiAdapter(ListView listview, List<Acti> datas, Context context)
    {
        this.listview = listview;
        list = datas;
        inflater = LayoutInflater.from(context);
        this.context = context;
        animation = AnimationUtils.loadAnimation(context, R.anim.zan);
    }

    /**
     * Each callback receives the adapter position of the post. onPicClick also gets the grid cell
     * index, and onCommentLongClick gets the row's comment ListView and the comment's index in it.
     * onLaunClick fires from the like button.
     */
    public interface CircleOnClickListener
    {
        void onCommentClick(int position);

        void onPicClick(int position, int index);

        void onLaunClick(int position);

        void onCommentLongClick(ListView commentList, int position, int commentpostion);

        void onEdit(int position);
    }

    public void setOnClickLitener(CircleOnClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Caches a row's child views plus its two adapters, so getView and updateView reach them
     * without calling findViewById again.
     */
    public static class ViewHolder
    {
        public ImageView userhead;
        public TextView title;
        public TextView content;
        public TextView time;
        public TextView like_names;
        public ImageView com;
        public ImageView like;
        public ImageView edit;
        public BigGridView bingGridView;
        public ListView commentListView;
        public View likeView;
        public View xian;
        public View likeAndComView;
        public CommentsAdapter commentsAdapter;
        public GridAdapter gridAdapter;
    }

    /**
     * Patches one row without redrawing the list, where position is the data index. Type 3 removes
     * the comment at deletecommentPosition, type 1 replaces the comments with commentList, and any
     * other type sets the like names to likeStr. Rows above the first visible one return early.
     * For a row below the visible range, getChildAt yields null, and the exception this causes is
     * caught and printed before any data is touched.
     */
    public void updateView(String likeStr, List<ActiComment> commentList, int position, int type,
            int deletecommentPosition)
    {

        try
        {

            // ListView children are indexed from the first visible row. For example, position 7
            // with row 5 first on screen is child 2.
            int visiblePosition = listview.getFirstVisiblePosition();
            int offset = position - visiblePosition;
            if (offset < 0)
                return;// 不可访问的位置 即屏幕不可见时
            View view = listview.getChildAt(offset);// offset:
                                                    // position对应的View对象.
            ViewHolder holder = (ViewHolder) view.getTag();
            Acti activity = list.get(position);
            if (type == 3)
            {
                // The removal happens in the model list. The row's CommentsAdapter is then
                // notified and the list height helper rerun, because the comment count changed.
                activity.comment.comment_list.remove(deletecommentPosition);
                if (null != holder.commentsAdapter)
                {
                    holder.commentsAdapter.notifyDataSetChanged();
                    UIHelper.setListViewHeightBasedOnChildren(holder.commentListView);
                }
            }
            else if (type == 1)
            {
                if (commentList != null)
                {
                    // A post without a comment list gets one, with a row adapter over it.
                    if (activity.comment.comment_list == null)
                    {
                        activity.comment.comment_list = new ArrayList<ActiComment>();
                        holder.commentsAdapter = new CommentsAdapter(activity.comment.comment_list, context);
                        holder.commentListView.setAdapter(holder.commentsAdapter);
                    }
                    // The list is cleared and refilled rather than replaced, so an adapter that
                    // was given this list object sees the new comments.
                    activity.comment.comment_list.clear();
                    activity.comment.comment_list.addAll(commentList);
                    if (null != holder.commentsAdapter)
                    {
                        holder.commentsAdapter.notifyDataSetChanged();
                        UIHelper.setListViewHeightBasedOnChildren(holder.commentListView);
                    }
                }
            }
            else
            {
                // An empty likeStr resets the icon to zan and blanks the names. Otherwise the icon
                // becomes zan_p when the names contain the current user's E_name. The resulting
                // string is stored in like_list so that toggleDispaly and later binds see it.
                String like_list = "";
                if (DataValidation.isEmpty(likeStr))
                {
                    holder.like.setImageResource(R.drawable.zan);
                    holder.like_names.setText(like_list);
                }
                else
                {
                    if (likeStr.contains(MainContext.getCurrentUser().E_name))
                        holder.like.setImageResource(R.drawable.zan_p);
                    else
                        holder.like.setImageResource(R.drawable.zan);
                    like_list = likeStr;
                    holder.like_names.setText(like_list);
                }
                activity.comment.like_list = like_list;
            }
            toggleDispaly(holder, position);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Every section is shown first, because a reused row may still carry GONE from an earlier
     * post; then the empty parts are hidden. With neither likes nor comments, the whole
     * like-and-comment block and xian go. With only one of them, the other's view and xian go, so
     * xian stays visible only when both exist.
     */
    private void toggleDispaly(ViewHolder holder, int position)
    {
        holder.likeAndComView.setVisibility(View.VISIBLE);
        holder.likeView.setVisibility(View.VISIBLE);
        holder.commentListView.setVisibility(View.VISIBLE);
        holder.xian.setVisibility(View.VISIBLE);
        Acti activity = list.get(position);
        if ((activity.comment.comment_list != null && activity.comment.comment_list.size() > 0)
                || (activity.comment.like_list != null && !activity.comment.like_list.equals("")))
        {
            if (activity.comment.like_list == null || activity.comment.like_list.equals(""))
            {
                holder.likeView.setVisibility(View.GONE);
                holder.xian.setVisibility(View.GONE);
            }
            if (activity.comment.comment_list == null || activity.comment.comment_list.size() <= 0)
            {
                holder.commentListView.setVisibility(View.GONE);
                holder.xian.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.likeAndComView.setVisibility(View.GONE);
            holder.xian.setVisibility(View.GONE);
        }
    }

    int[] location = new int[2];

    /**
     * Builds or reuses a row for the post at position. A new row is inflated from item_acti and
     * its holder is stored as the tag, while a reused row gets its holder back from the tag.
     * Texts, visibilities and listeners are then all set again, since the reused row may have
     * shown another post.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        final int adapterPostion = position;
        final ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_acti, parent, false);
            holder.userhead = (ImageView) convertView.findViewById(R.id.userhead);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.bingGridView = (BigGridView) convertView.findViewById(R.id.pic_grid);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.commentListView = (ListView) convertView.findViewById(R.id.comment_list);
            holder.com = (ImageView) convertView.findViewById(R.id.comment);
            holder.like = (ImageView) convertView.findViewById(R.id.like);
            holder.edit = (ImageView) convertView.findViewById(R.id.edit);
            holder.like_names = (TextView) convertView.findViewById(R.id.like_names);
            holder.likeView = convertView.findViewById(R.id.like_view);
            holder.likeAndComView = convertView.findViewById(R.id.like_and_com);
            holder.xian = convertView.findViewById(R.id.xian);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Focusable children in a ListView row can keep the row from taking item clicks, so the
        // grid, comment list and text are made unfocusable. Their own taps go through the
        // listeners set below.
        holder.bingGridView.setFocusable(false);
        holder.bingGridView.setFocusableInTouchMode(false);

        holder.commentListView.setFocusable(false);
        holder.commentListView.setFocusableInTouchMode(false);

        holder.content.setFocusable(false);
        holder.content.setFocusableInTouchMode(false);

        Acti index = list.get(position);
        holder.title.setText(index.getA_title());
        ViewUtil.bindView(holder.time, index.getUpdated_at());
        // Concatenating with "" turns the content into a String, and a null content becomes
        // "null". The next line hides the view when DataValidation.isEmpty reports the content
        // empty.
        holder.content.setText("" + list.get(position).getA_content());
        holder.content.setVisibility(DataValidation.isEmpty(list.get(position).getA_content()) ? View.GONE
                : View.VISIBLE);
        holder.gridAdapter = new GridAdapter(index.getPic(), context);
        // One picture gets a single column and any other count gets three. For example, four
        // pictures lay out as 3 + 1.
        holder.bingGridView.setNumColumns(index.getPic().size() == 1 ? 1 : 3);
        holder.bingGridView.setAdapter(holder.gridAdapter);
        holder.bingGridView.setVisibility(DataValidation.isEmpty(index.pic) ? View.GONE : View.VISIBLE);
        ActivityComment comment = list.get(position).getComment();
        // The icon is reset to zan first because the row may be reused. It becomes zan_p only when
        // the current user's E_name appears in the like names. The names label carries the zan_p
        // drawable in both branches.
        holder.like.setImageResource(R.drawable.zan);
        if (comment.getLike_list() != null && !comment.getLike_list().equals(""))
        {
            holder.like_names.setText(comment.getLike_list());
            holder.like_names.setCompoundDrawablesWithIntrinsicBounds(
                    context.getResources().getDrawable(R.drawable.zan_p), null, null, null);
            if (comment.getLike_list().contains(MainContext.getCurrentUser().E_name))
            {
                holder.like.setImageResource(R.drawable.zan_p);
            }
        }
        else
        {
            holder.like_names.setText("");
            holder.like_names.setCompoundDrawablesWithIntrinsicBounds(
                    context.getResources().getDrawable(R.drawable.zan_p), null, null, null);
        }
        // A new CommentsAdapter is set only when the post has a comment list. toggleDispaly then
        // sets the visibility of each section from the post's data.
        if (comment.getComment_list() != null)
        {
            holder.commentsAdapter = new CommentsAdapter(comment.getComment_list(), context);
            holder.commentListView.setAdapter(holder.commentsAdapter);
            UIHelper.setListViewHeightBasedOnChildren(holder.commentListView);
        }
        toggleDispaly(holder, position);
        // The avatar is an icon chosen by activity type. An empty A_AT_id passes 0, and any other
        // value is parsed with Integer.valueOf before going to ValueFixer.getActivityTypeImg.
        holder.userhead
                .setImageResource(ValueFixer
                        .getActivityTypeImg(DataValidation.isEmpty(index.A_AT_id) ? 0
                                : Integer.valueOf(index.A_AT_id).intValue()));
        // the author of the activity and role 1 may edit it
        if (MainContext.getCurrentUser().E_id.equals(index.A_inputer_id)
                || MainContext.getRoleId() == MainContext.roleIdM)
        {
            holder.edit.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.edit.setVisibility(View.GONE);
        }
        // Listeners are replaced on every bind and capture adapterPostion, so a reused row reports
        // the post it currently shows.
        holder.com.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onCommentClick(adapterPostion);
                }
            }
        });
        final ViewHolder holder1 = holder;
        holder.like.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The animation plays on every tap, even when no listener is set.
                holder1.like.startAnimation(animation);
                if (listener != null)
                {
                    listener.onLaunClick(adapterPostion);
                }
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onEdit(adapterPostion);
                }
            }
        });
        holder.bingGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (listener != null)
                {
                    // Here position is the grid cell index, passed on as the picture index next to
                    // the post's adapterPostion.
                    listener.onPicClick(adapterPostion, position);
                }
            }
        });

        holder.commentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {

                if (listener != null)
                {
                    listener.onCommentLongClick(holder1.commentListView, adapterPostion, position);
                }

                // Returning false reports the long click as not consumed.
                return false;
            }
        });
        return convertView;
    }

}
