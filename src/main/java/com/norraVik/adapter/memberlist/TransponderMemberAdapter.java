/*
 * Shows the normal group map of a SelectMemberFG as a grouped list for forwarding. Each
 * ItemListData is a group header with a title, and each ListItemData inside it is a member row
 * with a name and a checkbox. The same map is handed to BaseListAdapter and kept as dataSource, so
 * rows and headers are looked up by the group index the base class passes in. Member rows ask for
 * their data with type 5 messages. Headers ask with type 0 messages only while their title is
 * empty.
 */
package com.norraVik.adapter.memberlist;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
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
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.ItemListData;
import com.norraVik.viewData.ListItemData;

/**
 * 转发
 */
public class TransponderMemberAdapter extends BaseListAdapter
{
    /**
     * Read with the groupIndex given to the bind callbacks; release leaves it in place.
     */
    private HashList<Integer, ItemListData> dataSource = null;
    private SelectMemberFG selectMember = null;
    private BaseActivity activity = null;

    public TransponderMemberAdapter(BaseActivity cc2Activity, SelectMemberFG fg)
    {
        // The base adapter gets the same map, so its structure and dataSource describe one set of
        // groups.
        super(fg.getNormalGroupMap());
        this.selectMember = fg;
        this.activity = cc2Activity;
        dataSource = fg.getNormalGroupMap();
    }

    @Override
    public View createItemView(ViewGroup container, int itemType)
    {
        return activity.getLayoutInflater().inflate(R.layout.transponder_member_item, container, false);
    }

    @Override
    public BaseViewHolder createChildViewHolder(View groupView, int itemType)
    {
        return new TransponderMemberViewHolder(groupView);
    }

    @Override
    public void bindChildViewHolder(@NonNull BaseViewHolder holder, int groupIndex, int position, @NonNull Object dataObject)
    {
        // The base binding runs first; the member row then reads its item from dataSource, not
        // from dataObject.
        super.bindChildViewHolder(holder, groupIndex, position, dataObject);
        ListItemData listItemData = dataSource.getAt(groupIndex).getItemAt(position);
        // A missing item leaves the recycled row showing its previous content.
        if(listItemData != null){
            ((TransponderMemberViewHolder)holder).bindMember(listItemData);
        }
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public BaseHeaderViewHolder createGroupViewHolder(@NonNull ViewGroup container, int itemType)
    {
        // The header is inflated with no parent, hence the lint suppression.
        return new TransponderGroupViewHolder(activity.getLayoutInflater().inflate(R.layout.item_select_norgroup_sp, null));
    }

    @Override
    public void bindGroupViewHolder(@NonNull BaseHeaderViewHolder holder, int groupIndex, @NonNull TreeParent treeObject)
    {
        ((TransponderGroupViewHolder)holder).bindGroup(dataSource.getAt(groupIndex), groupIndex);
    }

    /**
     * After release, bindMember and bindGroup return early because activity is null.
     */
    public void release()
    {
        activity = null;
        selectMember = null;
    }

    private class TransponderMemberViewHolder extends BaseViewHolder
    {
        ImageView checkBox = null;
        ImageView headIcon;
        TextView nameText;

        TransponderMemberViewHolder(@NonNull View itemView)
        {
            super(itemView);
            this.headIcon = (ImageView)itemView.findViewById(R.id.head);
            this.nameText = (TextView)itemView.findViewById(R.id.name);
            this.checkBox = (ImageView)itemView.findViewById(R.id.check);
        }

        void bindMember(ListItemData listItemData)
        {
            if(listItemData == null || activity == null) return;

            // Avatars are always hidden in this list.
            this.headIcon.setVisibility(View.GONE);
            // The checkbox is hidden in single-select mode, but its image is still set from
            // isSelected.
            this.checkBox.setVisibility(selectMember.isSingleSelect() ? View.GONE : View.VISIBLE);
            this.checkBox.setImageResource(selectMember.isSelected(listItemData.getKey()) ? R.drawable.bg_selected : R.drawable.bg_unselect);
            nameText.setText(listItemData.getTitle());
            // Data is requested once per idle item with a type 5 message carrying the key.
            if(!listItemData.isPaused() && !listItemData.isLoading()){
                listItemData.startLoading();
                activity.sendMessage(ItemListMessage.createWithText(5, listItemData.getKey()));
            }
        }
    }

    private class TransponderGroupViewHolder extends BaseHeaderViewHolder
    {
        TextView nameText;
        View divider;

        TransponderGroupViewHolder(@NonNull View itemView)
        {
            super(itemView);
            this.nameText = (TextView)itemView.findViewById(R.id.nameTv);
            this.divider = itemView.findViewById(R.id.headSpV);
        }

        void bindGroup(ItemListData itemListData, int index)
        {
            if(itemListData == null || activity == null) return;

            // Every header except the first gets a divider, so index 0 has none.
            this.divider.setVisibility(index > 0 ? View.VISIBLE : View.GONE);
            String companyName = itemListData.getTitle();
            this.nameText.setText(companyName);
            // A header asks for its data only while its title is empty and it is not already
            // loading; unlike rows, isPaused is not checked.
            if(!itemListData.isLoading() && TextUtils.isEmpty(itemListData.getTitle())){
                itemListData.startLoading();
                activity.sendMessage(ItemListMessage.createWithText(0, itemListData.getKey()));
            }
        }

        @Override
        public boolean isHeaderSticky()
        {
            // Headers scroll with the content instead of sticking at the top.
            return false;
        }
    }
}
