/*
 * Displays CRM business entries in a RecyclerView, one row per entry of an Integer-keyed HashList
 * that is read by position. The clickable base adapter builds each row through createItemView and
 * newViewHolder. onBindViewHolder passes the entry at each position to BusinessViewHolder.bind,
 * which fills the row's texts. The entry's state decides which amount and hint the row shows.
 */
package com.norraVik.adapter.crm;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.widget.crm.CRMLabelView;

public class CrmBusinessAdapter extends ClickableRecyclerAdapter {
    /**
     * Kept by reference, not copied, so changes the owner makes to this list show up once the
     * adapter is notified; a null list gives zero rows through getItemCount.
     */
    private HashList<Integer, CRMBusinessItemData> businessList;

    public CrmBusinessAdapter(BaseActivity activity, HashList<Integer, CRMBusinessItemData> businessList) {
        this.businessList = businessList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The cast holds because newViewHolder only ever creates BusinessViewHolder instances.
        BusinessViewHolder businessViewHolder = (BusinessViewHolder) holder;
        businessViewHolder.bind(businessList.getAt(position));
    }

    @Override
    public int getItemCount() {
        return businessList == null ? 0 : businessList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id belongs to a slot, not an entry: inserting one entry at
        // the top moves every later entry's id up by one.
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_business_list_item, null);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
        return new BusinessViewHolder(itemView);
    }

    class BusinessViewHolder extends RecyclerView.ViewHolder {
        TextView timeView, followNameView, saleAmountView, saleAmountHintView, businessNameView, companyNameView;
        CRMLabelView stateView;

        BusinessViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.timeTv);
            stateView = (CRMLabelView) itemView.findViewById(R.id.businessStateTv);
            followNameView = (TextView) itemView.findViewById(R.id.followNameTv);
            saleAmountView = (TextView) itemView.findViewById(R.id.saleAmountTv);
            saleAmountHintView = (TextView) itemView.findViewById(R.id.saleAmountHintTv);
            businessNameView = (TextView) itemView.findViewById(R.id.businessNameTv);
            companyNameView = (TextView) itemView.findViewById(R.id.companyNameTv);
        }

        void bind(CRMBusinessItemData itemData) {
            businessNameView.setText(itemData.getBusinessName());
            // A state of 1 shows the predicted sale number under the predict-sale hint; any other
            // state shows the contract amount under the contract-amount hint.
            if (itemData.getState() == 1) {
                saleAmountView.setText(String.valueOf(itemData.getPredictSaleNum()));
                saleAmountHintView.setText(R.string.predict_sale_amount);
            } else {
                saleAmountView.setText(String.valueOf(itemData.getContractAmount()));
                saleAmountHintView.setText(R.string.contract_amount_hint);
            }
            followNameView.setText(itemData.getFollowPersonName());
            companyNameView.setText(itemData.getClientName());
            // When TimeUtil.isSameYear is true the year is left out and the time reads like 03-05
            // 14:30; otherwise the full pattern adds the four-digit year in front.
            String timeFormat = TimeUtil.isSameYear(itemData.getUpdateTime()) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
            timeView.setText(TimeUtil.formatTime(itemData.getUpdateTime(), timeFormat));
            // The label widget gets the same state value that chose the amount and hint above.
            stateView.setCRMState(itemData.getState());
        }
    }
}
