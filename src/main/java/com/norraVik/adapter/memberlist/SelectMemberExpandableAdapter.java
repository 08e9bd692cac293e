/*
 * Feeds the grouped members of a SelectMemberFG to an ExpandableListView. Group rows show an
 * expand arrow, a name and a member count. Child rows show an avatar, a title and a selection
 * mark. The adapter keeps no copy of the data: every count, entry and selection state is read from
 * selectMember when the list asks for it. Binding a member whose data is neither paused nor
 * loading marks it as loading and sends a request through the activity. release() drops all three
 * references, and after it getGroupCount reports zero groups.
 */
package com.norraVik.adapter.memberlist;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.SelectMemberViewData;

public class SelectMemberExpandableAdapter extends BaseExpandableListAdapter
{
    /**
     * Supplies the inflater, the string resources for the member-count text and the message
     * channel for load requests; the holders skip binding once this is null.
     */
    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    /**
     * Source of groups, members and the single-select, disabled and selected state that every bind
     * reads.
     */
    private SelectMemberFG selectMember = null;

    public SelectMemberExpandableAdapter(BaseActivity cc2Activity, SelectMemberFG fg)
    {
        super();
        this.activity = cc2Activity;
        this.inflater = this.activity.getLayoutInflater();
        this.selectMember = fg;
    }

    @Override
    public int getGroupCount()
    {
        // A released adapter (selectMember null) reports no groups.
        return this.selectMember == null ? 0 : this.selectMember.getGroupList().size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        SelectMemberFG.GroupEntry groupEntry = this.selectMember.getGroupEntry(groupPosition);
        // A group position with no entry is counted as an empty group rather than failing.
        return groupEntry == null ? 0 : groupEntry.getMemberCount();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return this.selectMember.getGroupEntry(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return this.selectMember.getGroupMember(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Positions double as ids; hasStableIds returns false, so the list does not treat them as
        // stable across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        ExpandableGroupViewHolder holder = null;
        // The holder is created once per inflated view and kept in its tag, so recycled views skip
        // the findViewById lookups.
        if(convertView == null){
            convertView = this.inflater.inflate(R.layout.create_disgroup_from_friendsp_item_sp, null);
            holder = new ExpandableGroupViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ExpandableGroupViewHolder)convertView.getTag();
        }
        // Rebinding happens on every call, because a recycled view may still show another group's
        // data.
        holder.bindGroup(this.selectMember.getGroupEntry(groupPosition), isExpanded);
        return convertView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent)
    {
        ExpandableChildViewHolder childViewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.disgroup_friend_in_sp_item, null);
            childViewHolder = new ExpandableChildViewHolder(convertView);
            convertView.setTag(childViewHolder);
        }else{
            childViewHolder = (ExpandableChildViewHolder)convertView.getTag();
        }
        SelectMemberViewData memberData = this.selectMember.getGroupMember(groupPosition, childPosition);
        childViewHolder.bindMember(memberData);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    class ExpandableGroupViewHolder
    {
        private ImageView expandIcon = null;
        private TextView nameText = null;
        private TextView memberCount = null;

        ExpandableGroupViewHolder(View view)
        {
            this.expandIcon = (ImageView)view.findViewById(R.id.expand);
            this.nameText = (TextView)view.findViewById(R.id.name);
            this.memberCount = (TextView)view.findViewById(R.id.tv_membersize);
        }

        void bindGroup(SelectMemberFG.GroupEntry groupEntry, boolean expand)
        {
            if(groupEntry == null || activity == null){
                return;
            }
            // A down arrow shows an expanded group and a right arrow a collapsed one.
            this.expandIcon.setImageResource(expand ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right);
            this.nameText.setText(groupEntry.getName());
            // The member count is formatted into the n_person string resource, so a group of 5
            // shows that string with 5 filled in.
            this.memberCount.setText(String.format(activity.getStringRes(R.string.n_person), groupEntry
                    .getMemberCount()));
        }
    }

    class ExpandableChildViewHolder
    {
        private TextView nameText = null;
        private ImageView checkBox = null;
        private TextView addTag = null;
        private ImageView selectedIcon = null;
        private ImageView headIcon = null;

        ExpandableChildViewHolder(View view)
        {
            this.nameText = (TextView)view.findViewById(R.id.name);
            this.checkBox = (ImageView)view.findViewById(R.id.checkbox_select_item);
            this.addTag = (TextView)view.findViewById(R.id.is_add);
            this.selectedIcon = (ImageView)view.findViewById(R.id.is_in_iv);
            this.headIcon = (ImageView)view.findViewById(R.id.head);
        }

        void bindMember(SelectMemberViewData member)
        {
            // On an early return a recycled view keeps whatever it showed before.
            if(member == null || activity == null){
                return;
            }
            // set icon
            this.headIcon.setVisibility(View.VISIBLE);
            member.loadInto(activity, this.headIcon);
            this.nameText.setText(member.getTitle());
            String key = member.getKey();
            // In single-select mode the checkbox and tag are hidden, and only disabled members get
            // the "selected" mark. In multi-select mode a disabled member shows the unable icon
            // plus a tag, and only enabled members reflect isSelected, so disabled wins over
            // selected.
            if(selectMember.isSingleSelect()){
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
                    this.addTag.setText(selectMember.getUnableSelectedStringRes());
                }else{
                    this.addTag.setVisibility(View.GONE);
                    if(selectMember.isSelected(key)){
                        this.checkBox.setImageResource(R.drawable.bg_selected);
                    }else{
                        this.checkBox.setImageResource(R.drawable.bg_unselect);
                    }
                }
            }
            // Data is requested only for members that are neither paused nor already loading.
            // startLoading runs before the message (type 0, the member key, flag true) is sent to
            // the activity.
            if(!member.isPaused() && !member.isLoading()){
                member.startLoading();
                activity.sendMessage(ItemListMessage.createWithTextFlag(0, key, true));
            }
        }
    }

    /**
     * Clears the references the adapter holds; getGroupCount then returns 0.
     */
    public void release()
    {
        this.activity = null;
        this.inflater = null;
        this.selectMember = null;
    }
}
