/*
 * Feeds an ExpandableListView from GroupsMsgSettingObjMgr, whose sections are PlaceholderItem
 * objects holding ListItemData2 children. Section rows show only the section title. Child rows
 * show either a group entry with a head image and name, or, for an entry whose index is -1, a
 * blank row with a message. The manager's getGroupId value of 1, 2 or 3 chooses both the head
 * drawable and the blank message, so every child in one adapter shares them.
 */
package com.norraVik.adapter;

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
import com.norraVik.misc.imageEngine.HeadImageEngine;
import com.norraVik.objmgr.list.GroupsMsgSettingObjMgr;
import com.norraVik.viewData.ListItemData2;
import com.norraVik.viewData.PlaceholderItem;

public class GroupsMsgSettingAdapter extends BaseExpandableListAdapter {

    private BaseActivity activity = null;
    /**
     * Every section returned by peekView is cast to PlaceholderItem, so the manager is expected to
     * hold only that type.
     */
    private GroupsMsgSettingObjMgr groupData = null;
    private LayoutInflater inflater = null;
    private ExpandableListView listView = null;

    public GroupsMsgSettingAdapter(BaseActivity activity, GroupsMsgSettingObjMgr groupData) {
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
        this.groupData = groupData;
    }

    public void setListView(ExpandableListView listView) {
        // Used only by expandAllGroups; rows are bound without it.
        this.listView = listView;
    }

    public void expandAllGroups() {
        // Returns quietly until setListView has been called.
        if (listView == null || groupData == null) {
            return;
        }

        for (int i = 0; i < groupData.getViewCount(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public Object getChild(int groupID, int childID) {
        return ((PlaceholderItem) groupData.peekView(groupID)).getItemAt(childID);
    }

    @Override
    public long getChildId(int groupID, int childID) {
        // Ids are plain positions, matching hasStableIds returning false.
        return childID;
    }

    @Override
    public View getChildView(int groupID, int childID, boolean isLastChild,
            View convertView, ViewGroup parent) {

        View inflateView = convertView;
        GroupsMsgItemViewHolder holder;
        // Inflates only when no recycled view is offered; the holder kept in the tag avoids
        // repeated findViewById calls.
        if (inflateView == null) {
            inflateView = inflater.inflate(
                    R.layout.groups_msg_setting_item, null);
            holder = new GroupsMsgItemViewHolder(inflateView);
            inflateView.setTag(holder);
        } else {
            holder = (GroupsMsgItemViewHolder) inflateView.getTag();
        }

        PlaceholderItem grp = (PlaceholderItem)groupData.peekView(groupID);
        holder.bind(grp.getItemAt(childID));

        return inflateView;
    }

    @Override
    public int getChildrenCount(int groupID) {
        PlaceholderItem grp = (PlaceholderItem) groupData.peekView(groupID);
        // A null section counts as having no children.
        return grp == null ? 0 : grp.getItemCount();
    }

    @Override
    public Object getGroup(int groupID) {
        return groupData.peekView(groupID);
    }

    @Override
    public int getGroupCount() {
        return groupData.getViewCount();
    }

    @Override
    public long getGroupId(int groupID) {
        return groupID;
    }

    @Override
    public View getGroupView(int groupID, boolean isExpanded, View convertView,
            ViewGroup parent) {

        View inflateView = convertView;
        GroupsMsgSpItemViewHolder holder;
        if (inflateView == null) {
            inflateView = inflater.inflate(
                    R.layout.groups_msg_setting_sp_item, null);
            holder = new GroupsMsgSpItemViewHolder(inflateView);
            inflateView.setTag(holder);
        } else {
            holder = (GroupsMsgSpItemViewHolder) inflateView.getTag();
        }

        holder.bind((PlaceholderItem)groupData.peekView(groupID));

        return inflateView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupID, int childID) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private class GroupsMsgSpItemViewHolder {

        private TextView textView = null;

        GroupsMsgSpItemViewHolder(View parent) {
            textView = (TextView)parent.findViewById(R.id.tv_groups_msg_setting_sp_item);
        }

        private void bind(PlaceholderItem item) {
            textView.setText(item.getTitle());
        }
    }

    private class GroupsMsgItemViewHolder {

        private RelativeLayout rootLayout = null;
        private ImageView headImage = null;
        private TextView nameText = null;
        private RelativeLayout lineLayout = null;
        private RelativeLayout blankLayout = null;
        private TextView blankNameText = null;

        /**
         * Each child view holds both the entry row and the blank row. bind shows one and hides the
         * other, which matters for a recycled view that may last have shown the other kind.
         */
        GroupsMsgItemViewHolder(View parent) {
            rootLayout = (RelativeLayout)parent.findViewById(R.id.rl_groups_msg_setting_item);
            headImage = (ImageView)parent.findViewById(R.id.iv_group_head);
            nameText = (TextView)parent.findViewById(R.id.tv_group_name);
            lineLayout = (RelativeLayout)parent.findViewById(R.id.rl_line1);

            blankLayout = (RelativeLayout)parent.findViewById(R.id.rl_groups_msg_setting_blank_item);
            blankNameText = (TextView)parent.findViewById(R.id.tv_group_blank_name);
        }

        private void bind(ListItemData2 item) {
            // A null child leaves the recycled view exactly as it was last bound.
            if (item != null) {
                String name = item.getTitle();
                if( TextUtils.isEmpty(name) ) {
                    item.setPaused(false);
                }

                // Index -1 marks the placeholder child shown when a section has no configured
                // groups.
                if (item.getIndex() != -1) {

                    rootLayout.setVisibility(View.VISIBLE);
                    blankLayout.setVisibility(View.GONE);

                    // set head image
                    if (groupData != null) {
                        HeadImageEngine engine = activity.getMainApp().getImageEngine();
                        // Every entry under a given id gets the same rounded drawable; for ids
                        // other than 1, 2 and 3, no image is set.
                        if (groupData.getGroupId() == 1) {
                            engine.setRoundedDrawable(activity, activity.getResources().getDrawable(R.drawable.head_norgroup), headImage, -1);
                        } else if (groupData.getGroupId() == 2) {
                            engine.setRoundedDrawable(activity, activity.getResources().getDrawable(R.drawable.head_disgroup), headImage, -1);
                        } else if (groupData.getGroupId() == 3) {
                            engine.setRoundedDrawable(activity, activity.getResources().getDrawable(R.drawable.head_cogroup), headImage, -1);
                        }
                    }

                    // set name text
                    nameText.setText(name);

                } else {

                    rootLayout.setVisibility(View.GONE);
                    blankLayout.setVisibility(View.VISIBLE);

                    // Ids 1 to 3 each map to a fixed string resource; any other id matches no
                    // case, so name keeps the item's own title.
                    switch (groupData.getGroupId()) {
                    case 1:
                        name = activity.getStringRes(R.string.no_setting_normal_group);
                        break;
                    case 2:
                        name = activity.getStringRes(R.string.no_setting_disgroup);
                        break;
                    case 3:
                        name = activity.getStringRes(R.string.no_setting_department);
                        break;
                    }
                    blankNameText.setText(name);
                }

            }
        }
    }
}
