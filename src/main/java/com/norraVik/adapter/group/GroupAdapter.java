/*
 * Shows a two-level list through BaseListAdapter. Each ItemListData in groupData is a header, and
 * the entries it returns from getItemAt2 are the child rows under it. Header rows show the list
 * title and request loading when that title is still empty. Child rows show a group head image, a
 * title and a ban icon, and request loading for items that are not paused or loading. The same
 * HashList is given to the base class and kept here, so the positions the base class reports index
 * directly into groupData.
 */
package com.norraVik.adapter.group;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.base.BaseHeaderViewHolder;
import com.norraVik.adapter.base.BaseListAdapter;
import com.norraVik.adapter.base.BaseViewHolder;
import com.norraVik.adapter.tree.TreeParent;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.ItemListData;
import com.norraVik.viewData.ListItemData;

public class GroupAdapter extends BaseListAdapter {
    private BaseActivity activity;
    private LayoutInflater inflater;
    private HashList<Integer, ItemListData> groupData;

    public GroupAdapter(BaseActivity activity, @NonNull HashList<Integer, ItemListData> groupData) {
        // The base class receives the same list kept in groupData, so group positions stay aligned
        // between the two.
        super(groupData);
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        this.groupData = groupData;
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.group_item, parent, false);
    }

    @Override
    public BaseViewHolder createChildViewHolder(View view, int viewType) {
        return new GroupItemViewHolder(view);
    }

    @Override
    public void bindChildViewHolder(@NonNull BaseViewHolder holder, int groupPosition, int childPosition, @NonNull Object childObj) {
        // The base binding runs first. A null child at this position leaves the row as it was last
        // bound.
        super.bindChildViewHolder(holder, groupPosition, childPosition, childObj);
        ItemListData subGroupData = groupData.getAt(groupPosition);
        ListItemData childData = subGroupData.getItemAt2(childPosition);
        if (childData != null) {
            GroupItemViewHolder itemViewHolder = (GroupItemViewHolder)holder;
            itemViewHolder.bindMember(childData);
        }
    }

    @NonNull
    @Override
    public BaseHeaderViewHolder createGroupViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The header view is inflated without a parent view.
        View headerView = inflater.inflate(R.layout.norgroup_sp_item,null);
        return new GroupHeaderViewHolder(headerView);
    }

    @Override
    public void bindGroupViewHolder(@NonNull BaseHeaderViewHolder holder, int groupPosition, @NonNull TreeParent treeParent) {
        GroupHeaderViewHolder itemViewHolder = (GroupHeaderViewHolder)holder;
        // The header is bound from the ItemListData at the group position, not from the TreeParent
        // argument.
        ItemListData subGroupData = groupData.getAt(groupPosition);
        itemViewHolder.bindName(subGroupData);
    }

    private class GroupItemViewHolder extends BaseViewHolder {

        ImageView  headImage;
        ImageView  banChatIcon;
        TextView nameText;

        GroupItemViewHolder(@NonNull View view) {
            super(view);
            headImage = (ImageView) view.findViewById(R.id.head);
            nameText = (TextView) view.findViewById(R.id.name);
            banChatIcon = (ImageView) view.findViewById(R.id.banChatIv);
        }

        void bindMember(ListItemData memberData) {
            // The head image is chosen by the item type through the app's image engine.
            activity.getMainApp().getImageEngine().showGroupHead(memberData.getType(), headImage);
            nameText.setText(memberData.getTitle());
            // The ban icon shows when the item is not selected and hides when it is.
            banChatIcon.setVisibility(memberData.isSelected() ? View.GONE : View.VISIBLE);
            // A child load request uses code 5 with the item key. startLoading keeps the item from
            // being queued twice.
            if (!memberData.isPaused() && !memberData.isLoading()) {
                memberData.startLoading();  // 标记该数据已经处于等待加载队列中，不需要再次添加加载任务
                ItemListMessage message = ItemListMessage.createWithText(5, memberData.getKey());
                activity.sendMessage(message);
            }
        }
    }

    private class GroupHeaderViewHolder extends BaseHeaderViewHolder {
        TextView nameText;
        GroupHeaderViewHolder(@NonNull View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_name);
        }

        void bindName(ItemListData groupData) {
            String name = groupData.getTitle();
            nameText.setText(name);
            // A header requests loading with code 0 only while its title is empty and it is not
            // already loading. There is no paused check here.
            if (!groupData.isLoading() && TextUtils.isEmpty(groupData.getTitle())) {
                groupData.startLoading();  // 标记该数据已经处于等待加载队列中，不需要再次添加加载任务
                ItemListMessage message = ItemListMessage.createWithText(0, groupData.getKey());
                activity.sendMessage(message);
            }
        }

        @Override
        public boolean canExpand() {
            return false;
        }
    }
}
