/*
 * Shows search hits in a RecyclerView, each with an image and a summary, taking rows by position
 * from an ordered keyed list. The base adapter creates views through createItemView and
 * newViewHolder, and onBindViewHolder hands the item at that position to its holder. Binding shows
 * what the item holds now and asks the activity to load the item by key.
 */
package com.norraVik.adapter.cogroup;

import android.annotation.SuppressLint;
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
import com.norraVik.viewData.MultiValueViewData;

public class SearchResultAdapter extends ClickableRecyclerAdapter {
    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private HashList<Integer, MultiValueViewData> items = null;

    public SearchResultAdapter(BaseActivity activity, HashList<Integer, MultiValueViewData> items) {
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        this.items = items;
    }

    @Override
    @SuppressLint("InflateParams")
    public View createItemView(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout root's layout params are not applied; the lint
        // warning for this is suppressed above.
        return this.inflater.inflate(R.layout.search_result_item, null);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
        return new SearchResultViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SearchResultViewHolder searchResultViewHolder = (SearchResultViewHolder) holder;
        searchResultViewHolder.bind(this.items.getAt(position));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class SearchResultViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView = null;
        TextView nameText = null;

        SearchResultViewHolder(View parent) {
            super(parent);
            this.avatarView = (ImageView) parent.findViewById(R.id.iv_head);
            this.nameText = (TextView) parent.findViewById(R.id.tv_name);
        }

        /**
         * The image and summary come from the item's current state. startLoading marks the item,
         * so binding the row again while isLoading holds sends no second request. Unlike the
         * contact list, there is no switch that skips the request.
         */
        void bind(MultiValueViewData item) {
            item.loadInto(activity, this.avatarView);
            nameText.setText(item.getSummaryOrDefault());

            if (!item.isPaused() && !item.isLoading()) {
                item.startLoading();
                activity.sendMessage(ItemListMessage.createWithText(0, item.getKey()));
            }
        }
    }
}
