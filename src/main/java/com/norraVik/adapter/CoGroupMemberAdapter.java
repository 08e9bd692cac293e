/*
 * Feeds an ExpandableListView with member sections from GroupMemberManager. Each group row is a
 * section title with an optional head count, and each child row is a member with avatar, display
 * name, role badge and arrow. attachActivity must run before setListView and before any row is
 * built, because it creates both the inflater and the image updater that setListView hands the
 * list to. Rows keep their view holders in the view tag, and the updater rebinds one visible
 * member row from its key. Binding a member also sends an info request while that member is
 * neither paused nor loading.
 */
package com.norraVik.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ExpandableListItemUpdater;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.GroupMemberManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.GroupListItem;
import com.norraVik.viewData.ListItemData;
import com.norraVik.viewData.StateItem;

public class CoGroupMemberAdapter extends BaseExpandableListAdapter {

    private GroupMemberManager groupData = null;
    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private ExpandableListView listView = null;
    /**
     * Created in attachActivity; it refreshes a single child row in place, addressed by member key
     * strings.
     */
    private ExpandableListItemUpdater<String> imageBinder = null;

    public CoGroupMemberAdapter(GroupMemberManager groupData) {
        this.groupData = groupData;
    }

    // attach the activity and create the item updater
    public void attachActivity(BaseActivity activity) {
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();

        imageBinder = new ExpandableListItemUpdater<String>(activity.getApplicationContext()) {
            @Override
            protected int[] parseMessage(String posKey) {
                // Turns a member key into the position array the updater uses to find the row; the
                // lookup itself belongs to the manager.
                return groupData.findMemberPosition(posKey);
            }

            @Override
            protected void onGroupUpdate(View view, int groupPosition) {
            }

            @Override
            protected void onChildUpdate(View view, int groupPosition, int childPosition) {
                // Rebinding only when the tag is a member holder keeps a section-header view,
                // whose tag is the other holder type, from being cast wrongly.
                if (view.getTag() instanceof CoGroupChildViewHolder) {
                    ((CoGroupChildViewHolder) view.getTag()).bind(groupData.peekView(groupPosition).getItemAt(childPosition));
                }
            }
        };
    }

    public void setListView(ExpandableListView listView) {
        this.listView = listView;

        imageBinder.setListView(listView);
    }

    // expand all groups
    public void expandAllGroups() {
        // The list view is unset before setListView, and the manager is unset after release.
        if (listView == null || groupData == null) {
            return;
        }

        for (int i = 0; i < groupData.getViewCount(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public Object getChild(int groupID, int childID) {
        return groupData.peekView(groupID).getItemAt(childID);
    }

    @Override
    public long getChildId(int groupID, int childID) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return childID;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupID, int childID, boolean isLastChild, View convertView, ViewGroup parent) {
        View inflateView = convertView;
        CoGroupChildViewHolder holder;
        // A new view is inflated only when the list offers no recycled one; the holder rides in
        // the tag, so view lookups by id happen once per view.
        if (inflateView == null) {
            inflateView = inflater.inflate(R.layout.cogroup_member_item, null);
            holder = new CoGroupChildViewHolder(inflateView);
            inflateView.setTag(holder);
        } else {
            holder = (CoGroupChildViewHolder) inflateView.getTag();
        }

        holder.bind(groupData.peekView(groupID).getItemAt(childID));


        return inflateView;
    }

    @Override
    public int getChildrenCount(int groupID) {
        GroupListItem group = groupData.peekView(groupID);
        // A missing section counts as empty.
        return group == null ? 0 : group.getItemCount();
    }

    @Override
    public Object getGroup(int groupID) {
        return groupData.peekView(groupID);
    }

    @Override
    public int getGroupCount() {
        // Reports no groups after release has cleared the manager.
        return groupData == null ? 0 : groupData.getViewCount();
    }

    @Override
    public long getGroupId(int groupID) {
        return groupID;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupID, boolean isExpanded, View convertView, ViewGroup parent) {
        View inflateView = convertView;
        CoGroupGroupViewHolder holder;
        if (inflateView == null) {
            inflateView = inflater.inflate(R.layout.cogroup_member_group_item, null);
            holder = new CoGroupGroupViewHolder(inflateView);
            inflateView.setTag(holder);
        } else {
            holder = (CoGroupGroupViewHolder) inflateView.getTag();
        }

        holder.bind(groupData.peekView(groupID));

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

    /**
     * Drops every reference so the activity and manager can be collected; after this, only calls
     * that check for null, such as getGroupCount, stay usable.
     */
    public void release() {
        this.activity = null;
        this.groupData = null;
        this.inflater = null;
        this.listView = null;
        this.imageBinder = null;
    }

    private class CoGroupGroupViewHolder {

        private TextView nameText;
        private TextView numberText;

        CoGroupGroupViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.tv_name);
            numberText = (TextView) view.findViewById(R.id.tv_number);
        }

        private void bind(GroupListItem group) {
            String groupName = group.getTitle();
            int groupID = group.getIndex();
            // In group type 3 the head count is hidden, and the section with index 2 is
            // relabelled; for example, type 3 with index 2 shows the charge_man string instead of
            // its title. Other types show getSectionSize formatted into the n_person string.
            if (groupData.getGroupType() == 3) {
                numberText.setVisibility(View.GONE);
                if (groupID == 2) {
                    groupName = activity.getStringRes(R.string.charge_man);
                }
            } else {
                numberText.setVisibility(View.VISIBLE);
                numberText.setText(String.format(activity.getStringRes(R.string.n_person), groupData.getSectionSize(groupID)));
            }

            nameText.setText(groupName);

        }
    }

    private class CoGroupChildViewHolder {

        private ImageView headImage;
        private TextView nameText;
        private TextView typeText;
        private ImageView arrowImage;

        private String memberKey;

        CoGroupChildViewHolder(View view) {
            headImage = (ImageView) view.findViewById(R.id.iv_head);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            typeText = (TextView) view.findViewById(R.id.tv_type);
            arrowImage = (ImageView) view.findViewById(R.id.ivArrow);
        }

        private void bind(StateItem member) {
            memberKey = member.getKey();

            member.loadInto(activity, headImage);
            int type = groupData.getGroupType();
            String name;
            // Name resolution: type 1 tries the nickname, then the manager's name for the member
            // index. Other types try the nickname, then the title of the member's day item for
            // this group's hash id. In every type the member's own title is the last fallback.
            if(type == 1) {
                name = member.getNickname();
                if (TextUtils.isEmpty(name)) {
                    name = groupData.getMemberName(member.getIndex());
                }
            } else {
                String remark = member.getNickname();
                name = remark;
                if (TextUtils.isEmpty(name)) {
                    AttendanceDayItem dayItem = member.getDayItem(BaseChatObject.parseHashId(groupData.getGroupId()));
                    if (dayItem != null) {
                        name = dayItem.getTitle();
                        if (TextUtils.isEmpty(name)) {
                            name = remark;
                        }
                    }
                }
            }

            if( TextUtils.isEmpty(name) ) {
                name = member.getTitle();
            }
            // When no name was found, the paused flag is cleared so the loading check at the end
            // of bind can request the member's info.
            if( TextUtils.isEmpty(name) ) {
                member.setPaused(false);
            }
            nameText.setText(name);



            // The host test comes first, so a host whose state is 2 still shows the yellow host
            // badge rather than the blue one.
            if (member.getIndex() == groupData.getHostId()) {
                typeText.setVisibility(View.VISIBLE);
                typeText.setText(activity.getStringRes(R.string.group_host));
                typeText.setBackgroundResource(R.drawable.cc_member_identify_yellow);
            } else if (member.getState() == 2) {
                typeText.setVisibility(View.VISIBLE);
                typeText.setBackgroundResource(R.drawable.cc_member_identify_blue);
                if (type == 3) {
                    typeText.setText(activity.getStringRes(R.string.charge_man));
                } else {
                    typeText.setText(activity.getStringRes(R.string.admin));
                }
            } else {
                typeText.setVisibility(View.GONE);
            }

            // The arrow shows for admins, or when this group's entry in the normal group manager
            // is selected.
            ListItemData curItem = activity.getMainApp().getNormalGroupManager().findGroupItem(BaseChatObject.parseHashId(groupData.getGroupId()));
            boolean isSelected = (curItem != null && curItem.isSelected());
            arrowImage.setVisibility(((groupData.isAdminRole() || isSelected) ? View.VISIBLE : View.GONE));

            // startLoading marks the member before the request is sent, so rebinding the same
            // member while a reply is pending sends no second request.
            if ( member.isPaused() == false && member.isLoading() == false) {
                member.startLoading();
                String memberKey = member.getKey();
                ItemListMessage reqPM = ItemListMessage.createWithTextFlag(0, memberKey, true);
                activity.sendMessage(reqPM);
            }
        }
    }

}
