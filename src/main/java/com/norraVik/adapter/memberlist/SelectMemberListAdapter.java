/*
 * Shows one group type's filtered members from a SelectMemberFG as a flat ListView. Rows are bound
 * like the expandable adapter's children, but avatars appear only when groupType is 1. The
 * activity is held weakly, and binding stops once it is gone. locateMember posts a member key to a
 * main-thread Handler. The Handler finds the key's index with indexOfMember and rebinds only that
 * visible row in place. The ListView is taken from getView's parent, so refreshes do nothing until
 * the first row has been built.
 */
package com.norraVik.adapter.memberlist;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.ImageViewData;

import java.lang.ref.WeakReference;

public class SelectMemberListAdapter extends BaseAdapter
{
    private SelectMemberFG selectMember = null;
    /**
     * Chooses which of selectMember's member lists this adapter shows, and whether avatars are
     * drawn (value 1).
     */
    private final int groupType;
    /**
     * A weak reference does not keep the activity alive; bindMember returns early once it has been
     * cleared.
     */
    private WeakReference<BaseActivity> activityRef = null;
    // 主线程消息处理者
    private Handler uiHandler = null;
    private  ListView listView;

    public SelectMemberListAdapter(BaseActivity cc2Activity, int groupType, SelectMemberFG fg)
    {
        super();
        this.activityRef = new WeakReference<>(cc2Activity);
        this.groupType = groupType;
        this.selectMember = fg;
        // Bound to the activity's main looper, so refreshes run on the UI thread whatever thread
        // calls locateMember.
        this.uiHandler = new Handler(cc2Activity.getMainLooper()){
            @Override
            public void handleMessage(Message msg)
            {
                // obj carries the key that locateMember placed in the message.
                String key = (String)msg.obj;
                // refresh this key!
                int index = selectMember.indexOfMember(SelectMemberListAdapter.this.groupType, key);
                // A negative index means the key is not in this group type's list, so no row is
                // touched.
                if(index >= 0){
                    SelectMemberListAdapter.this.refreshItemAt(index);
                }
            }
        };
    }


    /**
     * 在主线程刷新该成员所在的条目
     */
    public void locateMember(String memberKey)
    {
        Handler handler = this.uiHandler;
        // After release the handler is null and requests are dropped.
        if(handler == null) return;
        // A pooled message with what, arg1 and arg2 set to 0 and the key as obj; sendMessage sets
        // the target.
        Message msg = Message.obtain(null, 0, 0, 0, memberKey);
        handler.sendMessage(msg);
    }


    @Override
    public int getCount()
    {
        // The count and getItem both use the filtered view for this group type, so positions agree
        // between them.
        return selectMember.getFilteredMembersCount(this.groupType);
    }

    @Override
    public Object getItem(int position)
    {
        return selectMember.getViewDataAt(this.groupType, position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    private void refreshItemAt(int itemIndex)
    {
        if(listView == null) return;

        // This turns an adapter position into a child index of the ListView. For example,
        // itemIndex 12 with first visible position 10 and one header view gives getChildAt(3).
        int index = itemIndex - listView.getFirstVisiblePosition();
        View itemView = this.listView.getChildAt(index + listView.getHeaderViewsCount());
        // The child is null when the row is off screen; it is bound normally when it scrolls back
        // in.
        if(itemView != null){
            ImageViewData viewData = selectMember.getViewDataAt(this.groupType, itemIndex);
            ListMemberViewHolder holder = (ListMemberViewHolder)itemView.getTag();
            if(viewData == null || holder == null){
                return;
            }
            holder.bindMember(viewData);
        }
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int index, View convertView, ViewGroup parentGroup)
    {
        // Remembers the hosting ListView so refreshItemAt can find rows; a different parent
        // replaces the stored one.
        if(parentGroup instanceof ListView && parentGroup != this.listView){
            listView = (ListView)parentGroup;
        }
        ListMemberViewHolder holder = null;
        if(convertView == null){
            convertView = this.activityRef.get().getLayoutInflater().inflate(R.layout.disgroup_friend_in_sp_item, null);
            holder = new ListMemberViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ListMemberViewHolder)convertView.getTag();
        }
        holder.bindMember((ImageViewData)getItem(index));
        return convertView;
    }


    class ListMemberViewHolder
    {
        private TextView nameText = null;
        private ImageView checkBox = null;
        private TextView addTag = null;
        private ImageView selectedIcon = null;
        private ImageView headIcon = null;

        ListMemberViewHolder(View convertView)
        {
            this.nameText = (TextView)convertView.findViewById(R.id.name);
            this.checkBox = (ImageView)convertView.findViewById(R.id.checkbox_select_item);
            this.addTag = (TextView)convertView.findViewById(R.id.is_add);
            this.selectedIcon = (ImageView)convertView.findViewById(R.id.is_in_iv);
            this.headIcon = (ImageView)convertView.findViewById(R.id.head);
        }

        void bindMember(ImageViewData memberDefaultViewData)
        {
            if(memberDefaultViewData == null) return;

            BaseActivity activity = activityRef.get();
            if(activity == null) return;

            // Only group type 1 draws avatars; other types hide the head icon.
            if(groupType == 1){
                memberDefaultViewData.loadInto(activity, this.headIcon);
                this.headIcon.setVisibility(View.VISIBLE);
            }else{
                this.headIcon.setVisibility(View.GONE);
            }
            this.nameText.setText(memberDefaultViewData.getTitle());
            String key = memberDefaultViewData.getKey();
            // Same rule as elsewhere: single-select hides the checkbox and marks only disabled
            // members, while multi-select shows the unable state first and the selection
            // otherwise.
            if(SelectMemberListAdapter.this.selectMember.getSelectConfig().isSingleSelect()){
                this.checkBox.setVisibility(View.GONE);
                this.addTag.setVisibility(View.GONE);
                if(SelectMemberListAdapter.this.selectMember.isDisabled(key)){
                    this.selectedIcon.setVisibility(View.VISIBLE);
                    this.selectedIcon.setImageResource(R.drawable.selected);
                }else{
                    this.selectedIcon.setVisibility(View.GONE);
                }
            }else{
                if(SelectMemberListAdapter.this.selectMember.isDisabled(key)){
                    this.checkBox.setImageResource(R.drawable.bg_unable_select);
                    this.addTag.setVisibility(View.VISIBLE);
                    this.addTag.setText(SelectMemberListAdapter.this.selectMember.getSelectConfig().getUnableSelectedStringRes());
                }else{
                    this.addTag.setVisibility(View.GONE);
                    if(SelectMemberListAdapter.this.selectMember.isSelected(key)){
                        this.checkBox.setImageResource(R.drawable.bg_selected);
                    }else{
                        this.checkBox.setImageResource(R.drawable.bg_unselect);
                    }
                }
            }
            // A load is requested only for items neither paused nor loading; the message is type 0
            // with the key and flag true.
            if(!memberDefaultViewData.isPaused() && !memberDefaultViewData.isLoading()){
                memberDefaultViewData.startLoading();
                activity.sendMessage(ItemListMessage.createWithTextFlag(0, key, true));
            }
        }
    }

    /**
     * Removing pending messages stops queued refreshes from running after release; activityRef
     * stays as it is.
     */
    public void release()
    {
        if(uiHandler != null){
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        this.selectMember = null;
    }
}
