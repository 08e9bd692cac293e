/*
 * Feeds an ExpandableListView of name-card members grouped into sections, both read from the
 * CrmContactManager's section map. Group rows and child rows are inflated from two layouts and
 * recycled through holders stored in each view's tag. When a row's title is still empty, binding
 * shows the loading string. A row that is neither paused nor already loading is marked as loading
 * and sends the activity a message asking for its data. setActivity must be called before the list
 * asks for any view, because inflation and binding use the inflater and activity it sets.
 */
package com.norraVik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.list.CrmContactManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.UserItem;
import com.norraVik.viewData.UserSection;

public class NameCardExpandableAdapter extends BaseExpandableListAdapter {

    // ********************** 成员变量 ************************

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    /**
     * Sections in display order; a group position indexes into this with getAt, and a child
     * position indexes into that section's items.
     */
    private HashList<String, UserSection> groups = null;
    private CrmContactManager manager = null;


    // ********************** 构造函数 ************************

    public NameCardExpandableAdapter(CrmContactManager mgr) {
        manager = mgr;
        groups = mgr.getSpMap();
    }


    // ********************** 公有函数 ************************

    public void setActivity(BaseActivity targetActivity) {
        activity = targetActivity;
        // Until this runs, inflater is null, so the first getGroupView or getChildView call would
        // fail.
        inflater = activity.getLayoutInflater();
    }


    // ********************** 覆写函数 ************************

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        UserSection section = groups.getAt(groupPosition);
        return section.getItemAt(childPosition);
    }

    /**
     * Ids are plain positions, which fits hasStableIds returning false: the same id can name a
     * different member after a section changes.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        // A new row stores its holder as the view tag, so a recycled row can skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.get_name_card_member_item, null);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        UserItem item = groups.getAt(groupPosition).getItemAt(childPosition);
        holder.bind(item);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        UserSection section = groups.getAt(groupPosition);
        return section.getItemCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.getAt(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.get_name_card_group_item, null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        UserSection section = groups.getAt(groupPosition);
        // The expansion state is copied into the section before binding because GroupHolder.bind
        // reads isSelected to choose the arrow; for example, an expanded group shows icon_down and
        // a collapsed one shows icon_right.
        section.setSelected(isExpanded);
        holder.bind(section);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    // ********************** 内部类 ************************

    class ChildHolder {
        private ImageView checkView = null;
        private ImageView headView = null;
        private TextView nameView = null;

        ChildHolder(View convertView) {
            checkView = (ImageView) convertView.findViewById(R.id.check);
            headView = (ImageView) convertView.findViewById(R.id.head);
            nameView = (TextView) convertView.findViewById(R.id.name);
        }

        void bind(UserItem item) {
            // The check mark uses the selected drawable when manager.onMemberDelete returns true
            // for this member's key, and the unselected one otherwise.
            checkView.setImageResource(manager.onMemberDelete(item.getKey()) ?
                    R.drawable.photo_item_selected : R.drawable.photo_item_unselected);

            item.loadInto(activity, headView);

            String title = item.getTitle();
            // A null or empty title means the member's data has not arrived, so the loading string
            // stands in for the name.
            if (title == null || title.length() == 0) {
                title = activity.getStringRes(R.string.loading);
                nameView.setText(title);
            } else {
                nameView.setText(title);
            }

            // startLoading is set before the request is sent, so later binds of the same row send
            // nothing more while isLoading stays true.
            if (!item.isPaused() && !item.isLoading()) {
                item.startLoading();
                activity.sendMessage(ItemListMessage.createWithText(5, item.getKey()));
            }
        }
    }

    class GroupHolder {
        private ImageView expandView = null;
        private TextView nameView = null;

        GroupHolder(View convertView) {
            expandView = (ImageView) convertView.findViewById(R.id.expand);
            nameView = (TextView) convertView.findViewById(R.id.name);
        }

        void bind(UserSection section) {
            expandView.setImageResource(section.isSelected() ? R.drawable.icon_down : R.drawable.icon_right);

            String title = section.getTitle();
            if (title == null || title.length() == 0) {
                title = activity.getStringRes(R.string.loading);
                nameView.setText(title);
            } else {
                nameView.setText(title);
            }

            // This is the same one-time lazy request as for members, but it uses the section's key
            // and message type 0 instead of 5.
            if (!section.isPaused() && !section.isLoading()) {
                section.startLoading();
                activity.sendMessage(ItemListMessage.createWithText(0, section.getKey()));
            }
        }
    }

}
