/*
 * Shows a RecyclerView list of names keyed by integer value and marks the row whose key equals the
 * selected value. The base adapter builds views through createItemView and newViewHolder, and
 * onBindViewHolder passes the position to the holder, which reads both the name and the key.
 * setSelectedValue only stores the value, so the adapter must be refreshed before the mark moves.
 * clear drops the inflater and the list and resets the selection to 0.
 */
package com.norraVik.adapter.cogroup;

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
import com.norraVik.misc.HashList;

public class JobSelectAdapter extends ClickableRecyclerAdapter {
    private LayoutInflater inflater = null;
    private HashList<Integer, String> items = null;
    /**
     * This is the key of the selected row, 0 at start and after clear, so a row keyed 0 shows as
     * selected until another value is set.
     */
    private int selectedValue = 0;

    public JobSelectAdapter(BaseActivity activity, HashList<Integer, String> items) {
        this.inflater = activity.getLayoutInflater();
        this.items = items;
    }

    public void clear() {
        this.inflater = null;
        this.items = null;
        this.selectedValue = 0;
    }

    public void setSelectedValue(int value) {
        this.selectedValue = value;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        JobViewHolder jobViewHolder = (JobViewHolder) holder;
        jobViewHolder.bind(position);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return this.inflater.inflate(R.layout.item_job, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
        return new JobViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class JobViewHolder extends RecyclerView.ViewHolder {
        TextView contentText = null;
        ImageView selectedIcon = null;

        JobViewHolder(View itemView) {
            super(itemView);
            this.contentText = itemView.findViewById(R.id.tv_content);
            this.selectedIcon = (ImageView) itemView.findViewById(R.id.iv_is_selected);
        }

        /**
         * A null or empty name is shown as blank text, which also wipes text left in a recycled
         * view. The icon uses INVISIBLE rather than GONE, so rows keep the same layout; with keys
         * 3, 5, 7 and selectedValue 5, only row 1 shows it.
         */
        void bind(int position) {
            String curName = items.getAt(position);
            if (!TextUtils.isEmpty(curName)) {
                this.contentText.setText(curName);
            } else {
                this.contentText.setText("");
            }
            int curValue = items.keyAt(position);
            this.selectedIcon.setVisibility(curValue == selectedValue ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
