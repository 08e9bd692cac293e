/*
 * Shows one clickable row per delivery in dataList, with its name, date and time, customer,
 * follower and up to three of its products. Each row is filled by position after the base class
 * has handled the holder, and a missing entry is logged while the row keeps its old content.
 */
package com.norraVik.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.crm.DeliveryData;
import com.norraVik.objects.crm.ProductData;

import java.util.ArrayList;

public class CRMPurchaseAdapter extends ClickableRecyclerAdapter {
    /**
     * Owned by the caller; getItemCount reads its size each time, so changes show once the list is
     * refreshed.
     */
    private HashList<Integer, DeliveryData> dataList;

    public CRMPurchaseAdapter(HashList<Integer, DeliveryData> dataList) {
        this.dataList = dataList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        ((PurchaseViewHolder) holder).bindData(position);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // list.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase, null);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View convertView, int viewType) {
        return new PurchaseViewHolder(convertView);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    class PurchaseViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView[] itemViews;
        TextView customerView;
        TextView followView;

        PurchaseViewHolder(View convertView) {
            super(convertView);
            titleView = convertView.findViewById(R.id.tvPurchaseTitle);
            timeView = convertView.findViewById(R.id.tvTime);
            itemViews = new TextView[3];
            itemViews[0] = convertView.findViewById(R.id.tvItemFirst);
            itemViews[1] = convertView.findViewById(R.id.tvItemSecond);
            itemViews[2] = convertView.findViewById(R.id.tvItemThird);
            customerView = convertView.findViewById(R.id.tvCustomer);
            followView = convertView.findViewById(R.id.tvFollowPerson);
        }

        void bindData(int position) {
            DeliveryData purchaseData = dataList.getAt(position);
            if (purchaseData == null) {
                Logger2.error("crm~", "PurchaseHolder,setData, purchase data null");
            } else {
                titleView.setText(purchaseData.getDeliveryName());

                // The time here includes hours and minutes, unlike the date-only text of the
                // delivery rows in CRMDeliveryManagementAdapter.
                timeView.setText(TimeUtil.formatTime(purchaseData.getDate(), "yyyy-MM-dd HH:mm"));

                customerView.setText(purchaseData.getCustomer());
                followView.setText(purchaseData.getFollowPerson());

                ArrayList<ProductData> productList = purchaseData.getProductDataList();
                // At most three products are shown, each as its name cut by StringUtils.ellipsize
                // at 20 plus " x " and the count. Slots past the end of the list are hidden so a
                // reused row drops old items. Example: 2 products show slots 0 and 1 and hide slot
                // 2.
                int count = Math.min(3, productList.size());
                for(int i = 0; i < count; i++) {
                    itemViews[i].setVisibility(View.VISIBLE);
                    ProductData data = productList.get(i);
                    itemViews[i].setText(StringUtils.ellipsize(data.getName(), 20) + " x " + data.getCount());
                }
                for(int i = count; i < 3; i++) {
                    itemViews[i].setVisibility(View.GONE);
                }
            }
        }
    }
}
