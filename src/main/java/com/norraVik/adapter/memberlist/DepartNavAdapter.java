/*
 * Shows SelectMemberFG's current list of company members as a RecyclerView navigation row, with
 * the last item disabled and drawn without an arrow. Tapping a name passes the item's adapter
 * position to clickNavigationItem. scrollToName posts a key to a main-looper handler, which
 * resolves the key to a position and rebinds that item if it is on screen. Items request their
 * data through the activity the first time they are bound. release clears pending messages and
 * drops the references.
 */
package com.norraVik.adapter.memberlist;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class DepartNavAdapter extends ClickableRecyclerAdapter {

    private BaseActivity activity = null;
    private SelectMemberFG memberFG = null;
    private RecyclerView recyclerView = null;
    private Handler scrollHandler = null;

    public DepartNavAdapter(BaseActivity activity, SelectMemberFG fg) {
        this.activity = activity;
        this.memberFG = fg;
        // Empty keys are dropped, and positions outside the current item count are ignored, so a
        // stale key cannot bind past the end of the list.
        this.scrollHandler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String key = (String) msg.obj;
                if( TextUtils.isEmpty(key) ){
                    return;
                }
                int position = memberFG.getCompanyMemberPosition(key);
                if( position >= 0 && position < getItemCount() ){
                    bindItemAt(position, key);
                }
            }
        };
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // The RecyclerView is captured from the first parent it sees. bindItemAt needs it and does
        // nothing until an item view has been created.
        if( recyclerView == null ){
            recyclerView = (RecyclerView) parent;
        }
        return this.activity.getLayoutInflater()
                .inflate(R.layout.item_depart_nagivation, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, int viewType) {
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((NavViewHolder) holder).bind(this.memberFG.getCompanyMember(position), position);
    }

    @Override
    public int getItemCount() {
        return this.memberFG.getCurrentCompanyMemberCount();
    }

    // 刷新某个 key 对应的可见项目
    public void scrollToName(String value) {
        if( this.scrollHandler != null ){
            Message message = Message.obtain(null, 0, 0, 0, value);
            this.scrollHandler.sendMessage(message);
        }
    }

    // 绑定某个位置对应的项目
    private void bindItemAt(int position, String key) {
        if( recyclerView != null ){
            LinearLayoutManager layoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            // Assumes a LinearLayoutManager. A negative offset means the item is above the screen.
            // An offset past the last attached child makes getChildAt return null.
            int offsetIndex = position - layoutManager.findFirstVisibleItemPosition();
            if( offsetIndex >= 0 ){
                View child = recyclerView.getChildAt(offsetIndex);
                if( child != null ){
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    // The data bound here comes from onMemberDelete(key), not from
                    // getCompanyMember(position) as in onBindViewHolder.
                    ImageViewData data = memberFG.onMemberDelete(key);
                    if( holder instanceof NavViewHolder ){
                        ((NavViewHolder) holder).bind(data, position);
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
        this.memberFG = null;
        this.recyclerView = null;
    }

    private class NavViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText = null;
        private ImageView arrowIcon = null;

        NavViewHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(R.id.nameTv);
            this.arrowIcon = (ImageView) view.findViewById(R.id.arrowIv);
            // The position is read when the name is tapped rather than when the item is bound, so
            // it stays correct after items move.
            this.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    memberFG.clickNavigationItem(getAdapterPosition());
                }
            });
        }

        void bind(ImageViewData data, int position) {
            if( data == null || DepartNavAdapter.this.activity == null ){
                return;
            }
            // With 3 items, only position 2 counts as the last, so its name is disabled and its
            // arrow is hidden.
            this.nameText.setEnabled(position != getItemCount() - 1);
            this.nameText.setText(data.getTitle());
            this.arrowIcon.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            // Loading is requested once: startLoading is set before the message is sent, and
            // paused items are skipped.
            if( !data.isPaused() && !data.isLoading() ){
                data.startLoading();
                activity.sendMessage(ItemListMessage.createWithText(0, data.getKey
                        ()));
            }
        }
    }

}
