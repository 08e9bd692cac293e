/*
 * RecyclerView adapter that lists mention candidates held by an AtFunctionFG and binds each row's
 * avatar, name, role badge and optional check mark. Rows whose data is not yet present ask for it
 * through the activity. Later, sendMessage(hashid) posts the key to a main-thread handler, which
 * finds the row and rebinds it in place through refreshItem. The RecyclerView and its
 * LinearLayoutManager are captured in createItemView, so in-place refresh does nothing until the
 * first row view exists. After release every reference is null, so the adapter must not be bound
 * or counted again.
 */
package com.norraVik.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.AtActivity;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.list.AtFunctionFG;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.MentionViewData;

public class AtListAdapter extends ClickableRecyclerAdapter
{
    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private AtFunctionFG memberManager = null;
    
    private Handler handler = null;
    
    public AtListAdapter(AtActivity activity, AtFunctionFG memberMgr)
    {
        super();
        
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        this.memberManager = memberMgr;
        
        // Built on the activity's main looper, so handleMessage runs on the UI thread even when
        // sendMessage is called elsewhere; empty keys and keys the manager no longer lists (index
        // below 0) are ignored.
        this.handler = new Handler(this.activity.getMainLooper())
        {
            
            @Override
            public void handleMessage(Message msg)
            {
                String hashid = (String) msg.obj;
                if (TextUtils.isEmpty(hashid))
                {
                    return;
                }
                int idx = AtListAdapter.this.memberManager.indexOfFriendKey(hashid);
                if (idx >= 0)
                {
                    AtListAdapter.this.refreshItem(idx);
                }
            }
        };
    }
    
    /**
     * Removes pending refresh messages first, so a queued message cannot reach a handler whose
     * adapter fields are already null, then drops every reference the adapter holds.
     */
    public void release()
    {
        if (this.handler != null)
        {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        
        this.activity = null;
        this.inflater = null;
        this.recyclerView = null;
        this.layoutManager = null;
        this.memberManager = null;
    }
    
    /**
     * Inflated without a parent, so layout params from the item root are not applied; the cast to
     * LinearLayoutManager means the list must use that layout manager or this throws.
     */
    @SuppressLint("InflateParams")
    @Override
    public View createItemView(ViewGroup parent, int viewType)
    {
        if (this.recyclerView == null)
        {
            this.recyclerView = (RecyclerView) parent;
            this.layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        }
        
        return this.inflater.inflate(R.layout.item_at, null);
    }
    
    /**
     * Holds the views of one row; bind may be called again on an attached row by refreshItem, so
     * every branch sets visibility explicitly instead of relying on the inflated defaults.
     */
    class AtMemberHolder extends RecyclerView.ViewHolder
    {
        private TextView adminView = null; // 显示管理
        private TextView nameView = null; // 显示名字
        
        private ImageView checkView = null;
        private ImageView headView = null;
        
        AtMemberHolder(View view)
        {
            super(view);
            
            this.nameView = (TextView) view.findViewById(R.id.tv_name);
            this.adminView = (TextView) view.findViewById(R.id.tv_admin);
            this.checkView = (ImageView) view.findViewById(R.id.checkbox_select_item);
            this.headView = (ImageView) view.findViewById(R.id.iv_head);
        }
        
        void bind(MentionViewData object)
        {
            if (object == null)
            {
                return;
            }
            
            // The avatar is loaded by the view data itself into headView, with the activity as
            // context.
            object.loadInto(AtListAdapter.this.activity, this.headView);
            
            // 显示名字
            this.nameView.setText(AtListAdapter.this.memberManager.getDisplayName(object));
            
            // 显示管理标志
            if (object.getIndex() == AtListAdapter.this.memberManager.getVersion())
            {
                this.adminView.setVisibility(View.VISIBLE);
                this.adminView.setText(AtListAdapter.this.activity.getStringRes(R.string.group_host));
                this.adminView.setBackgroundResource(R.drawable.cc_member_identify_yellow);
            }
            else if (object.isHighlighted())
            {
                this.adminView.setVisibility(View.VISIBLE);
                this.adminView.setBackgroundResource(R.drawable.cc_member_identify_blue);
                // Only hash types 1 and 3 get a label; any other type hides the badge even though
                // the item is highlighted.
                switch (AtListAdapter.this.memberManager.getHashType())
                {
                    case 1:
                        this.adminView.setText(AtListAdapter.this.activity.getStringRes(R.string.admin));
                        break;
                    case 3:
                        this.adminView.setText(AtListAdapter.this.activity.getStringRes(R.string.charge_man));
                        break;
                    default:
                        this.adminView.setVisibility(View.GONE);
                        break;
                }
            }
            else
            {
                this.adminView.setVisibility(View.GONE);
            }
            
            // 显示选择框
            if (!AtListAdapter.this.memberManager.isExpanded())
            {
                this.checkView.setVisibility(View.GONE);
            }
            else
            {
                this.checkView.setVisibility(View.VISIBLE);
                if (object.isAll())
                {
                    this.checkView.setImageResource(R.drawable.photo_item_selected);
                }
                else
                {
                    this.checkView.setImageResource(R.drawable.photo_item_unselected);
                }
            }
            
            // 数据未加载且未在请求中时，发起请求
            if (!object.isPaused() && !object.isLoading())
            {
                // startLoading runs before the request goes out; ItemListMessage carries the item
                // key, and the answer is expected to come back through sendMessage(hashid).
                object.startLoading();
                AtListAdapter.this.activity
                        .sendMessage(ItemListMessage.createWithTextFlag(0, object.getKey(), true));
            }
        }
    }
    
    @Override
    public int getItemCount()
    {
        return this.memberManager.getFriendCount();
    }
    
    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so they move with the data and do not identify a member.
        return position;
    }
    
    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType)
    {
        return new AtMemberHolder(itemView);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);
        
        ((AtMemberHolder) holder).bind(this.memberManager.getFriendAt(position));
    }
    
    public void sendMessage(String hashid)
    {
        // The message carries only the key in obj; the what and arg fields are all 0 and unused by
        // handleMessage. If release already ran, the message is simply not sent.
        Message message = Message.obtain(null, 0, 0, 0, hashid);
        if (this.handler != null)
        {
            this.handler.sendMessage(message);
        }
    }
    
    private void refreshItem(int itemPosition)
    {
        if (this.recyclerView == null)
        {
            return;
        }
        
        // Maps the adapter position to an index among the attached children, e.g. item 12 with
        // first visible 10 gives child 2; items above the screen give a negative offset and are
        // skipped.
        int headerIndex = this.layoutManager.findFirstVisibleItemPosition(); // 获取列表中可视的第一个view
        int offset = itemPosition - headerIndex;
        if (offset < 0)
        {
            return;
        }
        
        View itemView = this.recyclerView.getChildAt(offset); // 按照接口获取指定的item
        // A position past the last attached child yields null and leaves the row to be bound
        // normally when it scrolls in.
        if (itemView == null)
        {
            return;
        }
        
        AtMemberHolder holder = (AtMemberHolder) this.recyclerView.getChildViewHolder(itemView); // 获取ViewHolder
        MentionViewData object = this.memberManager.getFriendAt(itemPosition);
        if (holder == null)
        {
            return;
        }
        
        if (object == null)
        {
            return;
        }
        
        holder.bind(object);
    }
}
