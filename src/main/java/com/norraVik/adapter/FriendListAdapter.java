/*
 * Expandable list adapter over a FriendListController: groups are RecordListViewData taken by
 * position through peekView, children are SettingItem rows of each group. Group and child binding
 * both request missing data through the activity when an item is neither paused nor loading. A key
 * passed to sendMessage is handled on the main thread, where the controller's onMemberDelete
 * returns the affected positions and the adapter either redraws the whole list or rebinds one
 * visible child. For that single-row refresh, setExpandableListView must have supplied the list
 * view and the number of list rows that come before the groups.
 */
package com.norraVik.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.FriendListController;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.RecordListViewData;
import com.norraVik.viewData.SettingItem;

public class FriendListAdapter extends BaseExpandableListAdapter
{
    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private FriendListController memberManager = null;
    private ExpandableListView expandableListView = null;
    private int groupOffset = 0;
    
    private Handler handler = null;
    
    public FriendListAdapter(BaseActivity a, FriendListController m)
    {
        super();
        
        this.activity = a;
        this.inflater = a.getLayoutInflater();
        this.memberManager = m;
        
        // The handler runs on the main looper, so list updates happen on the UI thread regardless
        // of which thread calls sendMessage.
        this.handler = new Handler(this.activity.getMainLooper())
        {
            
            @Override
            public void handleMessage(Message msg)
            {
                String hashid = (String) msg.obj;
                if (hashid == null)
                {
                    return;
                }
                // The type is parsed from the key before onMemberDelete runs; types other than 100
                // and 0 update the controller but redraw nothing.
                int type = BaseChatObject.parseHashType(hashid);
                
                // The returned array holds group index, child index and flat list position in that
                // order, matching the refreshChild parameters; null means nothing changed.
                int[] idx = FriendListAdapter.this.memberManager.onMemberDelete(hashid);
                if (idx != null)
                {
                    // Type 100 is a group: its header is redrawn with the new title.
                    if (type == 100)
                    {
                        FriendListAdapter.this.notifyDataSetChanged();
                    }
                    else if (type == 0)
                    {
                        RecordListViewData g = FriendListAdapter.this.memberManager.peekView(idx[0]);
                        
                        // Relies on getGroupView keeping the view data's expanded flag in step
                        // with the list, since a collapsed group has no child view to rebind.
                        if (g.isExpanded())
                        {
                            FriendListAdapter.this.refreshChild(idx[0], idx[1], idx[2]);
                        }
                    }
                }
            }
        };
    }
    
    /**
     * groupOffset is added to child indexes in refreshChild, so it must equal the number of list
     * rows shown before the first group.
     */
    public void setExpandableListView(ExpandableListView view, int groupOffset)
    {
        this.expandableListView = view;
        this.groupOffset = groupOffset;
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return this.memberManager.peekView(groupPosition).getItemAt(childPosition);
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Child ids repeat across groups, which is consistent with hasStableIds returning false.
        return childPosition;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        FriendChildHolder holder = null;
        if (convertView == null)
        {
            convertView = this.inflater.inflate(R.layout.friend_item, null);
            holder = new FriendChildHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (FriendChildHolder) convertView.getTag();
        }
        holder.bind(this.memberManager.peekView(groupPosition).getItemAt(childPosition));
        return convertView;
    }
    
    @Override
    public int getChildrenCount(int groupPosition)
    {
        return this.memberManager.peekView(groupPosition).getItemCount();
    }
    
    @Override
    public Object getGroup(int groupPosition)
    {
        return this.memberManager.peekView(groupPosition);
    }
    
    @Override
    public int getGroupCount()
    {
        return this.memberManager.getViewCount();
    }
    
    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        FriendGroupHolder holder = null;
        if (convertView == null)
        {
            convertView = this.inflater.inflate(R.layout.sp, null);
            holder = new FriendGroupHolder(convertView);
        }
        else
        {
            holder = (FriendGroupHolder) convertView.getTag();
        }
        convertView.setTag(holder);
        
        RecordListViewData g = this.memberManager.peekView(groupPosition);
        if (g != null)
        {
            // When the group's selected index is -1992 it is expanded from code, and its view data
            // is marked expanded because no click will do it; otherwise the flag follows the
            // isExpanded value the list passes in.
            if (g.getSelectedIndex() == -1992)
            {
                // 第一组直接展开
                ((ExpandableListView) parent).expandGroup(groupPosition);
                g.setExpanded(true); // 第一组展开不用点击操作，所以需要手动设置ViewData的展开状态;
            }
            else
            {
                g.setExpanded(isExpanded);
            }
        }
        
        // bind receives the isExpanded argument, not the flag set just above, so the arrow
        // reflects the state the list reported for this call.
        holder.bind(isExpanded, g);
        return convertView;
    }
    
    @Override
    public boolean hasStableIds()
    {
        return false;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
    
    // =======================自定义内部类==================================
    public class FriendChildHolder
    {
        private ImageView headView = null;
        private TextView nameView = null;
        private TextView officialLogoView = null; // 显示官方服务号服务号标记
        private TextView signatureView = null;
        private View shapeView = null; // 额外显示一块形状
        
        FriendChildHolder(View view)
        {
            this.headView = (ImageView) view.findViewById(R.id.head);
            this.nameView = (TextView) view.findViewById(R.id.name);
            this.officialLogoView = (TextView) view.findViewById(R.id.tv_official_logo);
            this.signatureView = (TextView) view.findViewById(R.id.signature);
            this.shapeView = view.findViewById(R.id.shape_of_up_and_down);
        }
        
        void bind(SettingItem object)
        {
            object.loadInto(FriendListAdapter.this.activity, this.headView);
            
            int nameMaxWidth;
            String categoryName = object.getDisplayName();
            int screenWidth = ScreenInfo.getScreenWidth();
            // 获取用户名最大显示宽度（需要为官方服务号保留位置）
            if (object.isSystemAccount())
            {
                // Official accounts get a name width cap of three fifths of the screen to leave
                // room for the logo, e.g. 648 px on a 1080 px wide screen; other rows have no cap.
                nameMaxWidth = screenWidth * 3 / 5;
                this.nameView.setMaxWidth(nameMaxWidth);
                
                if (!TextUtils.isEmpty(categoryName))
                {
                    this.officialLogoView.setVisibility(View.VISIBLE);
                }
                else
                {
                    this.officialLogoView.setVisibility(View.GONE);
                }
            }
            else
            {
                this.nameView.setMaxWidth(Integer.MAX_VALUE);
                this.officialLogoView.setVisibility(View.GONE);
            }
            
            this.nameView.setText(categoryName);
            
            // Only items whose index is 5 show the short device signature and the extra shape; the
            // text is cleared otherwise so a recycled row shows no leftover.
            if (object.getIndex() == 5)
            {
                // 显示文字
                this.signatureView.setVisibility(View.VISIBLE);
                this.signatureView.setText(FriendListAdapter.this.activity.getString(R.string.device_signature_short));
                this.shapeView.setVisibility(View.VISIBLE);
            }
            else
            {
                this.signatureView.setVisibility(View.GONE);
                this.signatureView.setText("");
                this.shapeView.setVisibility(View.GONE);
            }
            
            // 数据未加载且未在请求中时，发起请求
            if (!object.isPaused() && !object.isLoading())
            {
                object.startLoading();
                FriendListAdapter.this.activity
                        .sendMessage(ItemListMessage.createWithText(0, object.getKey()));
            }
        }
    }
    
    /**
     * Group header views; groups whose index is -1992 hide both header layouts, so that group's
     * children appear without a visible header.
     */
    class FriendGroupHolder
    {
        private RelativeLayout sectionShowLayout;
        private RelativeLayout sectionDivLayout;
        
        ImageView arrowView = null;
        TextView nameView = null;
        TextView onlineNumView = null;
        
        FriendGroupHolder(View view)
        {
            this.sectionShowLayout = (RelativeLayout) view.findViewById(R.id.sp_show);
            this.sectionDivLayout = (RelativeLayout) view.findViewById(R.id.sp_div);
            
            this.arrowView = (ImageView) view.findViewById(R.id.arrow);
            this.nameView = (TextView) view.findViewById(R.id.name);
            this.onlineNumView = (TextView) view.findViewById(R.id.online_num);
        }
        
        void bind(boolean isExpanded, RecordListViewData object)
        {
            if (object == null)
            {
                return;
            }
            
            if (object.getIndex() == -1992)
            {
                // 第一组隐藏分组头
                this.sectionShowLayout.setVisibility(View.GONE);
                this.sectionDivLayout.setVisibility(View.GONE);
            }
            else
            {
                // 其余组显示普通分组头
                this.sectionShowLayout.setVisibility(View.VISIBLE);
                this.sectionDivLayout.setVisibility(View.VISIBLE);
            }
            
            // 设置指示箭头图标
            if (isExpanded)
            {
                this.arrowView.setImageResource(R.drawable.icon_down);
            }
            else
            {
                this.arrowView.setImageResource(R.drawable.icon_right);
            }
            
            // 设置分组名
            String categoryName = object.getTitle();
            // An empty title means the group data has not arrived yet, so the loading string is
            // shown until the next bind.
            if (categoryName.length() == 0)
            {
                categoryName = FriendListAdapter.this.activity.getStringRes(R.string.loading);
            }
            this.nameView.setText(categoryName);
            
            // 数据未加载且未在请求中时，发起请求
            if (!object.isPaused() && !object.isLoading())
            {
                object.startLoading();
                FriendListAdapter.this.activity
                        .sendMessage(ItemListMessage.createWithText(0, object.getKey()));
            }
        }
    }
    
    /**
     * Posts the key with what and args all 0; handleMessage reads only obj.
     */
    public void sendMessage(String hashid)
    {
        Message message = Message.obtain(null, 0, 0, 0, hashid);
        this.handler.sendMessage(message);
    }
    
    private void refreshChild(int groupPosition, int childPosition, int flatPosition)
    {
        if (this.expandableListView == null)
        {
            return;
        }
        
        // Converts the flat position to a child index, e.g. flat position 15 with first visible 12
        // and groupOffset 1 gives child 4.
        int headerIndex = this.expandableListView.getFirstVisiblePosition();
        int offset = flatPosition - headerIndex;
        if (offset < 0)
        {
            return;
        }
        View itemView = this.expandableListView.getChildAt(this.groupOffset + offset); // 按照接口获取指定的item
        if (itemView == null)
        {
            return;
        }
        try
        {
            // A slot that holds a group header has a FriendGroupHolder tag, so this cast throws
            // ClassCastException, which the catch below absorbs.
            FriendChildHolder hold = (FriendChildHolder) itemView.getTag(); // 获取ViewHolder
            SettingItem object = this.memberManager.peekView(groupPosition).getItemAt(childPosition);
            if (hold == null)
            {
                return;
            }
            
            if (object == null)
            {
                return;
            }
            
            hold.bind(object);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
