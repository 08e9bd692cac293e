/*
 * Fills RecyclerView rows from a CustomBusinessCache, reading the count and each item by position
 * straight from the cache. ClickableRecyclerAdapter calls createItemView and newViewHolder to
 * build rows. onBindViewHolder hands the position to BusinessViewHolder.bind. bind writes the
 * business name, predicted sale amount, follower, client, update time and state label.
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
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.objmgr.crm.CustomBusinessCache;
import com.norraVik.widget.crm.CRMLabelView;

public class BusinessListAdapter extends ClickableRecyclerAdapter {

    /**
     * Shared with its owner; this adapter keeps no copy, so any change to the cache appears after
     * the next refresh.
     */
    private CustomBusinessCache dataSource;

    public BusinessListAdapter(CustomBusinessCache dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        BusinessViewHolder viewHolder = (BusinessViewHolder) holder;
        viewHolder.bind(position);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's root layout parameters are not applied.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_business, null);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
        return new BusinessViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return dataSource.getBusinessCount();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the cache changes order.
        return position;
    }

    class BusinessViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        CRMLabelView stateView;
        TextView followNameText;
        TextView saleAmountText;
        TextView businessNameText;
        TextView companyNameText;

        BusinessViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            stateView = (CRMLabelView) itemView.findViewById(R.id.tvBusinessState);
            followNameText = (TextView) itemView.findViewById(R.id.tvFollowName);
            saleAmountText = (TextView) itemView.findViewById(R.id.tvSaleAmount);
            businessNameText = (TextView) itemView.findViewById(R.id.tvBusinessName);
            companyNameText = (TextView) itemView.findViewById(R.id.tvCompanyName);
        }

        void bind(int position) {
            CRMBusinessItemData item = dataSource.getBusinessItem(position);
            // A null item skips the whole bind, leaving the row with whatever text it showed
            // before.
            if (item != null) {
                businessNameText.setText(item.getBusinessName());
                saleAmountText.setText(String.valueOf(item.getPredictSaleNum()));
                followNameText.setText(item.getFollowPersonName());
                companyNameText.setText(item.getClientName());

                // 设置时间格式
                String timePattern = TimeUtil.isSameYear(item.getUpdateTime()) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
                timeText.setText(TimeUtil.formatTime(item.getUpdateTime(), timePattern));
                // The label view turns the numeric state into its own display.
                stateView.setCRMState(item.getState());
            }
        }
    }
}
