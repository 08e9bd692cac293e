/*
 * Lists the current department of a SelectMemberFG in a RecyclerView through
 * HeaderFooterRecyclerAdapter's hooks. Indices for which the department's isCoGroupIndex is true
 * become department rows (type 100), and the rest become member rows (101). Each row reads its
 * data from getMemberAt on the current department. locateMember posts a member key to a
 * main-thread Handler. The Handler maps the key to a position with getMemberPosition and rebinds
 * that row if it is visible. The RecyclerView is captured when the first item view is created, and
 * refreshes do nothing before that.
 */
package com.norraVik.adapter.memberlist;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.HeaderFooterRecyclerAdapter;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.HierarchyViewData;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.SelectMemberViewData;

public class SelectMemberRecyclerAdapter extends HeaderFooterRecyclerAdapter
{
    private SelectMemberFG selectMember = null;
    private BaseActivity activity = null;
    /**
     * Delivers locateMember requests on the main thread; it is nulled by release.
     */
    private Handler uiHandler = null;

    // 首次创建条目视图时从父容器取得
    private RecyclerView recyclerView = null;

    public SelectMemberRecyclerAdapter(BaseActivity cc2Activity, SelectMemberFG fg)
    {
        super();
        this.activity = cc2Activity;
        this.selectMember = fg;

        uiHandler = new Handler(cc2Activity.getMainLooper()){
            @Override
            public void handleMessage(Message msg)
            {
                String key = (String)msg.obj;
                // A null or empty key is ignored.
                if(TextUtils.isEmpty(key)) return;
                int index = selectMember.getMemberPosition(key);
                // Only positions inside the current department's item count are rebound; anything
                // else is dropped.
                if(index >= 0 && index < itemCount()){
                    // 这里如果该条目显示在界面中, 就对其进行更新
                    refreshItemAt(index, key);
                }
            }
        };
    }

    @Override
    public int itemCount()
    {
        // The count follows whichever department is current, so it changes when the department
        // changes.
        return this.selectMember.getCurrentDepartMemberCount();
    }


    @Override
    public int contentItemType(int index)
    {
        SelectMemberFG.DepartData currentDepart = this.selectMember.getCurrentDepart();
        // Returns -1 with no current department, 100 for department entries and 101 for members.
        // The factory methods treat every type other than 100 as a member row.
        return currentDepart == null ? -1 : (currentDepart.isCoGroupIndex(index) ? 100 : 101);
    }

    @Override
    public long itemIdAt(int index)
    {
        return index;
    }

    @Override
    public View createItemView(ViewGroup container, int itemType)
    {
        if(this.recyclerView == null){
            // The container passed in is cast to RecyclerView and kept for refreshItemAt.
            this.recyclerView = (RecyclerView)container;
        }
        // Inflating against the container with attach false gives the row the parent's layout
        // params and leaves attaching to the RecyclerView.
        return activity.getLayoutInflater().inflate(itemType == 100 ? R.layout.item_select_depart : R.layout.disgroup_friend_in_sp_item, container, false);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int itemType)
    {
        // Must pair with createItemView: type 100 gets the department layout and holder, and every
        // other type gets the member ones.
        return itemType == 100 ? new RecyclerDepartViewHolder(itemView) : new RecyclerMemberViewHolder(itemView);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int itemIndex)
    {
        SelectMemberFG.DepartData currentDepart = this.selectMember.getCurrentDepart();
        // With no current department nothing is bound, and a recycled holder keeps its old
        // content.
        if(currentDepart == null) return;
        if(viewHolder instanceof RecyclerDepartViewHolder){
            RecyclerDepartViewHolder departHolder = (RecyclerDepartViewHolder)viewHolder;
            departHolder.bindDepartment(currentDepart.getMemberAt(itemIndex));
        }else if(viewHolder instanceof RecyclerMemberViewHolder){
            RecyclerMemberViewHolder memberHolder = (RecyclerMemberViewHolder)viewHolder;
            // The index is passed along so the member holder can check the type of the item before
            // it.
            memberHolder.bindMember(currentDepart.getMemberAt(itemIndex), itemIndex);
        }
    }

    /**
     * 在主线程刷新该成员所在的条目
     */
    public void locateMember(String memberKey)
    {
        if(uiHandler != null){
            Message msg = Message.obtain(null, 0, 0, 0, memberKey);
            uiHandler.sendMessage(msg);
        }
    }

    private class RecyclerMemberViewHolder extends RecyclerView.ViewHolder
    {
        private TextView nameText;
        private ImageView checkBox = null;
        private TextView addTag = null;
        private ImageView selectedIcon = null;
        private ImageView headIcon = null;
        // 分组空间
        private View headSpacer = null;

        RecyclerMemberViewHolder(View itemView)
        {
            super(itemView);
            this.nameText = (TextView)itemView.findViewById(R.id.name);
            this.checkBox = (ImageView)itemView.findViewById(R.id.checkbox_select_item);
            this.addTag = (TextView)itemView.findViewById(R.id.is_add);
            this.selectedIcon = (ImageView)itemView.findViewById(R.id.is_in_iv);
            this.headIcon = (ImageView)itemView.findViewById(R.id.head);
            this.headSpacer = itemView.findViewById(R.id.headSpV);
        }

        void bindMember(@Nullable ImageViewData memberData, int index)
        {
            // Only SelectMemberViewData is bound; null or other types leave the holder unchanged.
            if(memberData instanceof SelectMemberViewData && activity != null){
                // 部门列表, 前面要空出来一条间隔
                this.headSpacer.setVisibility((index > 0 && SelectMemberRecyclerAdapter.this.contentItemType(index - 1) == 100) ? View.VISIBLE : View.GONE);
                SelectMemberViewData hierarchyViewData = (SelectMemberViewData)memberData;
                // The shown name depends on the current company id, so the same member can read
                // differently per company.
                this.nameText.setText(hierarchyViewData.getDisplayName(selectMember.getCurrentCompanyId()));
                memberData.loadInto(activity, this.headIcon);
                String key = memberData.getKey();
                if(selectMember.getSelectConfig().isSingleSelect()){
                    this.checkBox.setVisibility(View.GONE);
                    this.addTag.setVisibility(View.GONE);
                    if(selectMember.isDisabled(key)){
                        this.selectedIcon.setVisibility(View.VISIBLE);
                        this.selectedIcon.setImageResource(R.drawable.selected);
                    }else{
                        this.selectedIcon.setVisibility(View.GONE);
                    }
                }else{
                    if(selectMember.isDisabled(key)){
                        this.checkBox.setImageResource(R.drawable.bg_unable_select);
                        this.addTag.setVisibility(View.VISIBLE);
                        this.addTag.setText(selectMember.getSelectConfig().getUnableSelectedStringRes());
                    }else{
                        this.addTag.setVisibility(View.GONE);
                        if(selectMember.isSelected(key)){
                            this.checkBox.setImageResource(R.drawable.bg_selected);
                        }else{
                            this.checkBox.setImageResource(R.drawable.bg_unselect);
                        }
                    }
                }
                // The request is sent once per idle item: startLoading, then a type 0 message with
                // the key and flag true.
                if(!memberData.isPaused() && !memberData.isLoading()){
                    memberData.startLoading();
                    activity.sendMessage(ItemListMessage.createWithTextFlag(0, key, true));
                }
            }
        }

    }

    private class RecyclerDepartViewHolder extends RecyclerView.ViewHolder
    {
        TextView nameText;

        RecyclerDepartViewHolder(View contentView)
        {
            super(contentView);
            this.nameText = (TextView)contentView.findViewById(R.id.nameTv);
        }

        void bindDepartment(@Nullable ImageViewData imageViewData)
        {
            // Only HierarchyViewData is shown as a department row.
            if(activity == null || !(imageViewData instanceof HierarchyViewData)) return;

            HierarchyViewData hierarchyViewData = (HierarchyViewData)imageViewData;
            this.nameText.setText(imageViewData.getTitle());
            // Departments use createWithText with no flag, unlike member rows.
            if(!hierarchyViewData.isPaused() && !hierarchyViewData.isLoading()){
                hierarchyViewData.startLoading();
                activity.sendMessage(ItemListMessage.createWithText(0, imageViewData.getKey()));
            }
        }
    }

    private void refreshItemAt(int itemIndex, String key)
    {
        if(this.recyclerView == null) return;

        // Requires a LinearLayoutManager. For example, itemIndex 7 with first visible position 4
        // and one header gives offset 3 + 1 = child 4.
        int index = itemIndex - ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        index += headerCount();
        // A negative index lies above the viewport and is skipped.
        if(index >= 0){
            // 获取当前位置的ItemView
            View itemView = recyclerView.getChildAt(index);
            if(itemView != null){
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(itemView);
                // The data rebound is what selectMember.onMemberDelete returns for the key; both
                // holders ignore a null or mismatched value through their instanceof checks.
                ImageViewData viewData = selectMember.onMemberDelete(key);
                if(viewHolder instanceof RecyclerDepartViewHolder){
                    ((RecyclerDepartViewHolder)viewHolder).bindDepartment(viewData);
                }else if(viewHolder instanceof RecyclerMemberViewHolder){
                    ((RecyclerMemberViewHolder)viewHolder).bindMember(viewData, itemIndex);
                }
            }
        }
    }

    /**
     * Clears queued messages first so no refresh runs on the nulled fields, then drops the
     * references.
     */
    public void release()
    {
        if(uiHandler != null){
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        this.activity = null;
        this.selectMember = null;
        this.recyclerView = null;
    }

}
