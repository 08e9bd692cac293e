/*
 * Draws a vertical timeline of dynamic records from a CustomDynamicCache, one row per record with
 * content and update time. Each row hides its upper or lower connector line at the ends of the
 * list, so the line starts at the first record and stops at the last.
 */
package com.norraVik.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.crm.CRMCustomDynamicData;
import com.norraVik.objmgr.crm.CustomDynamicCache;

public class DynamicListAdapter extends ClickableRecyclerAdapter {

    /**
     * Shared cache, read by position on every bind.
     */
    private CustomDynamicCache dataSource;

    public DynamicListAdapter(CustomDynamicCache dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        DynamicViewHolder viewHolder = (DynamicViewHolder) holder;
        viewHolder.bind(position);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // Inflated with the parent and attachToRoot false so the row gets the RecyclerView's
        // layout parameters.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_custom_sub_view_dynamic, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
        return new DynamicViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return dataSource.getDynamicCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class DynamicViewHolder extends RecyclerView.ViewHolder {
        private View lineStartView;
        private View lineEndView;
        private TextView timeText;
        private TextView contentText;

        DynamicViewHolder(View itemView) {
            super(itemView);
            lineStartView = itemView.findViewById(R.id.vLineStart);
            lineEndView = itemView.findViewById(R.id.vLineEnd);
            // 初始化
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            contentText = (TextView) itemView.findViewById(R.id.tvContent);
        }

        void bind(int position) {
            lineStartView.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            // With 3 items, row 0 hides the start line, row 2 hides the end line, and row 1 shows
            // both. A single item hides both lines.
            lineEndView.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);

            CRMCustomDynamicData value = dataSource.getDynamicItem(position);
            // A null record leaves the row's previous text in place; only the lines are updated.
            if (value != null) {
                // The content needs a Context, so the item view's context is passed in.
                contentText.setText(value.getShowContent(itemView.getContext()));
                timeText.setText(TimeUtil.formatTime(value.getUpdateTime(), "yyyy-MM-dd HH:mm"));
            }
        }
    }
}
