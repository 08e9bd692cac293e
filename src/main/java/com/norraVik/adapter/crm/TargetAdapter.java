/*
 * Lists seller targets in a RecyclerView, each row showing a name, the formatted total target and
 * an image loaded through the activity. The activity is held through a SoftReference, so each bind
 * checks it; if it has been cleared, only the text is shown. Rows are taken by position from a
 * keyed list, and a position whose item is null leaves the row as it was.
 */
package com.norraVik.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.SellerTargetItem;

import java.lang.ref.SoftReference;

public class TargetAdapter extends ClickableRecyclerAdapter {
    private HashList<String, SellerTargetItem> targets;
    /**
     * Binding reads the activity through this reference each time and skips image work when it
     * returns null.
     */
    private SoftReference<BaseActivity> activityRef;

    public TargetAdapter(BaseActivity activity, HashList<String, SellerTargetItem>targets ){
        this.activityRef = new SoftReference<>(activity);
        this.targets = targets;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TargetViewHolder targetViewHolder = (TargetViewHolder) holder;
        targetViewHolder.bind(position);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout root's layout params are not applied.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_all_target, null);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
        return new TargetViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return targets.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class TargetViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;
        TextView contentText;
        private ImageView avatarView;
        private int boundPosition;

        TargetViewHolder(View itemView) {
            super(itemView);
            this.avatarView = itemView.findViewById(R.id.ivHead);
            this.nameText = itemView.findViewById(R.id.tvName);
            this.contentText = itemView.findViewById(R.id.tvContent);
        }

        void bind(int pos){
            this.boundPosition = pos;
            SellerTargetItem item = targets.getAt(pos);
            if (item != null){
                nameText.setText(item.getTitle());
                // The string resource is used as a format pattern with the item's total target as
                // its single argument.
                String content = String.format(itemView.getContext().getString(R.string.d_wan_yuan), item.getTotalTarget());
                contentText.setText(content);

                BaseActivity activity = null;
                if (activityRef != null) {
                    activity = activityRef.get();
                }
                if (activity != null) {
                    item.loadInto(activity, this.avatarView);
                    // No startLoading call is made here, so the request goes out on each bind
                    // while the item reports neither paused nor loading.
                    if (!item.isPaused() && !item.isLoading()) {
                        activity.sendMessage(ItemListMessage.createWithText(0, item.getKey()));
                    }
                }
            }
        }

    }
}
