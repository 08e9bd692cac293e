/*
 * Lists the filtered members that SelectMemberFG holds for one group type in a RecyclerView. Each
 * row shows the member's head image and name, plus either a single-select marker or a multi-select
 * check state, where disabled members show the fragment's "unable" text. scrollToName posts a key
 * to a main-looper handler, which finds the key's index in the filtered list and rebinds that row
 * in place if it is visible. The fragment supplies every count, position lookup and view data item
 * through the same groupType. release clears pending messages and resets all references.
 */
package com.norraVik.adapter.memberlist;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.ImageViewData;

public class SelectMemberAdapter extends ClickableRecyclerAdapter {

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private Handler scrollHandler = null;
    private SelectMemberFG memberFG = null;
    /**
     * Passed to every SelectMemberFG filtered-member call, so the count, index lookup and bound
     * data all come from the same filtered list.
     */
    private int groupType = 4;

    public SelectMemberAdapter(BaseActivity activity, SelectMemberFG fg) {
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        this.memberFG = fg;
        scrollHandler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String key = (String) msg.obj;
                if( !TextUtils.isEmpty(key) ){
                    // getOrCreateFilteredMembers(groupType) is the same list that getItemCount and
                    // getViewDataAt read, so the index it returns matches the adapter position.
                    int position = memberFG.getOrCreateFilteredMembers(groupType).indexOfKey(key);
                    if( position >= 0 && position < getItemCount() ){
                        refreshVisibleItem(position);
                    }
                }
            }
        };
    }

    @SuppressLint("InflateParams")
    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // The RecyclerView and its LinearLayoutManager are captured from the first parent seen.
        // refreshVisibleItem does nothing until then.
        if( recyclerView == null ){
            recyclerView = (RecyclerView) parent;
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
        return this.inflater.inflate(R.layout.disgroup_friend_in_sp_item, null);
    }

    @Override
    public int getItemCount() {
        return this.memberFG.getFilteredMembersCount(this.groupType);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, int viewType) {
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((MemberViewHolder) holder)
                .bind(this.memberFG.getViewDataAt(this.groupType, position));
    }

    // 刷新某个 key 对应的可见项目
    public void scrollToName(String value) {
        if( this.scrollHandler != null ){
            Message message = Message.obtain(null, 0, 0, 0, value);
            this.scrollHandler.sendMessage(message);
        }
    }

    // 刷新特定项目
    private void refreshVisibleItem(int index) {
        if( recyclerView != null ){
            // A negative offset means the row is scrolled above the screen. An offset past the
            // attached children makes getChildAt return null.
            int offsetIndex = index - layoutManager.findFirstVisibleItemPosition();
            if( offsetIndex >= 0 ){
                View child = recyclerView.getChildAt(offsetIndex);
                if( child != null ){
                    MemberViewHolder holder = (MemberViewHolder) recyclerView.getChildViewHolder(child);
                    ImageViewData data = memberFG.getViewDataAt(groupType, index);
                    if( holder != null ){
                        holder.bind(data);
                    }
                }
            }
        }
    }

    public void release() {
        if( this.scrollHandler != null ){
            this.scrollHandler.removeCallbacksAndMessages(null);
            this.scrollHandler = null;
        }

        this.activity = null;
        this.inflater = null;
        this.recyclerView = null;
        this.groupType = 0;
        this.memberFG = null;
        this.layoutManager = null;
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText = null;
        private ImageView checkIcon = null;
        private TextView addedText = null;
        private ImageView inGroupIcon = null;
        private ImageView headIcon = null;

        MemberViewHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(R.id.name);
            this.checkIcon = (ImageView) view.findViewById(R.id.checkbox_select_item);
            this.addedText = (TextView) view.findViewById(R.id.is_add);
            this.inGroupIcon = (ImageView) view.findViewById(R.id.is_in_iv);
            this.headIcon = (ImageView) view.findViewById(R.id.head);
        }

        void bind(ImageViewData imageData) {
            if( SelectMemberAdapter.this.activity == null || imageData == null ){
                return;
            }

            // The head image is loaded on every bind, so a recycled row does not keep the previous
            // member's head.
            imageData.loadInto(SelectMemberAdapter.this.activity, this.headIcon);
            // 名字
            this.nameText.setText(imageData.getTitle());
            String key = imageData.getKey();
            // In single-select mode, selection is shown by the in-group icon instead of the
            // checkbox.
            if( SelectMemberAdapter.this.memberFG.isSingleSelect() ){
                this.checkIcon.setVisibility(View.GONE);
                if( SelectMemberAdapter.this.memberFG.isSelected(key) ){
                    this.inGroupIcon.setVisibility(View.VISIBLE);
                    this.inGroupIcon.setImageResource(R.drawable.selected);
                }else{
                    this.inGroupIcon.setVisibility(View.GONE);
                }
            }else{
                // The added text is hidden first so a recycled row does not keep it, then shown
                // again only for disabled members. A disabled member is checked before a selected
                // one and takes precedence.
                this.addedText.setVisibility(View.GONE);
                if( SelectMemberAdapter.this.memberFG.isDisabled(key) ){
                    this.checkIcon.setImageResource(R.drawable.bg_unable_select);
                    this.addedText.setVisibility(View.VISIBLE);
                    this.addedText
                            .setText(SelectMemberAdapter.this.memberFG.getUnableSelectedStringRes());
                }else if( SelectMemberAdapter.this.memberFG.isSelected(key) ){
                    this.checkIcon.setImageResource(R.drawable.bg_selected);
                }else{
                    this.checkIcon.setImageResource(R.drawable.bg_unselect);
                }
            }

            // Loading is requested once per item until it finishes; the request here uses the
            // flagged variant with true.
            if( !imageData.isPaused() && !imageData.isLoading() ){
                imageData.startLoading();
                SelectMemberAdapter.this.activity.sendMessage(
                        ItemListMessage.createWithTextFlag(0, imageData.getKey(),
                                true));
            }
        }
    }
}
