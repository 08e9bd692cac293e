package com.norraVik.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.list.GroupMemberManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.StateItem;

/**
 * Search results among the members of one group, shown in the search list of the member screen.
 * The items are the manager's current search results, in reply order.
 */
public class GroupMemberSearchAdapter extends ClickableRecyclerAdapter {
    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private GroupMemberManager groupData = null;

    public GroupMemberSearchAdapter(BaseActivity activity, GroupMemberManager groupData) {
        this.activity = activity;
        this.groupData = groupData;
        this.inflater = activity.getLayoutInflater();
    }

    private HashList<String, StateItem> getResults() {
        return (this.groupData == null) ? null : this.groupData.getMemberViewMap();
    }

    /**
     * Redraws the row at this position of the search results.
     */
    public void refreshItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    /**
     * Empties the shown results, for example when the member screen is left.
     */
    public void clear() {
        HashList<String, StateItem> results = getResults();
        if (results != null) {
            results.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        HashList<String, StateItem> results = getResults();
        return (results == null) ? 0 : results.size();
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return this.inflater.inflate(R.layout.cogroup_member_item, parent, false);
    }

    @Override
    protected RecyclerView.ViewHolder newViewHolder(View view, int viewType) {
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        HashList<String, StateItem> results = getResults();
        if (results != null && position < results.size()) {
            ((MemberViewHolder) holder).bind(results.getAt(position));
        }
    }

    private class MemberViewHolder extends RecyclerView.ViewHolder {
        private ImageView headImage;
        private TextView nameText;
        private TextView typeText;
        private ImageView arrowImage;

        MemberViewHolder(View view) {
            super(view);
            headImage = (ImageView) view.findViewById(R.id.iv_head);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            typeText = (TextView) view.findViewById(R.id.tv_type);
            arrowImage = (ImageView) view.findViewById(R.id.ivArrow);
            typeText.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);
        }

        void bind(StateItem member) {
            if (member == null) {
                return;
            }
            member.loadInto(activity, headImage);

            // The remark in the group comes first, then the name in the group, then the own name.
            String name = member.getNickname();
            if (TextUtils.isEmpty(name)) {
                name = groupData.getMemberName(member.getIndex());
            }
            if (TextUtils.isEmpty(name)) {
                name = member.getDisplayName();
            }
            nameText.setText(name);

            if (!member.isPaused() && !member.isLoading()) {
                member.startLoading();
                activity.sendMessage(ItemListMessage.createWithTextFlag(0, member.getKey(), true));
            }
        }
    }
}
