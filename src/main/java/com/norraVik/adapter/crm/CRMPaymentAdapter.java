/*
 * Fills payment rows in a header-footer list from dataList by position: payment name, customer,
 * follower, payback amount, date and a billed or not-billed label. Row ids are plain positions.
 */
package com.norraVik.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.adapter.HeaderFooterRecyclerAdapter;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.crm.CRMPaymentData;
import com.norraVik.widget.crm.CRMLabelView;

public class CRMPaymentAdapter extends HeaderFooterRecyclerAdapter {
    /**
     * Owned by the caller and read on each count and bind, so changes show once rows are bound
     * again.
     */
    private HashList<Integer, CRMPaymentData> dataList;

    public CRMPaymentAdapter(HashList<Integer, CRMPaymentData> dataList) {
        this.dataList = dataList;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder recyclerViewHolder, int position) {
        ((PaymentViewHolder) recyclerViewHolder).bindData(position);
    }

    @Override
    public long itemIdAt(int position) {
        return position;
    }

    @Override
    public int itemCount() {
        return dataList.size();
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // list.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment, null);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View convertView, int viewType) {
        return new PaymentViewHolder(convertView);
    }


    class PaymentViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView customNameView;
        private TextView followNameView;
        private TextView paybackView;
        private TextView timeView;
        private CRMLabelView labelView;

        PaymentViewHolder(View convertView) {
            super(convertView);

            nameView =  convertView.findViewById(R.id.tvPaymentName);
            customNameView =  convertView.findViewById(R.id.tvCustomName);
            followNameView =  convertView.findViewById(R.id.tvFollowName);
            paybackView =  convertView.findViewById(R.id.tvPaybackMoney);
            timeView =  convertView.findViewById(R.id.tvUpdateTime);
            labelView =  convertView.findViewById(R.id.lvIsBill);
        }

        void bindData(int position) {
            CRMPaymentData paymentData = dataList.getAt(position);
            // A position with no data leaves every view showing what the reused row held before.
            if (paymentData != null) {
                nameView.setText(paymentData.getPaybackName());
                customNameView.setText(paymentData.getCustomName());
                followNameView.setText(paymentData.getFollowName());
                paybackView.setText(paymentData.getPaybackAmount());

                int time = paymentData.getDate();
                // A zero date counts as unset. The time text is then cleared, so a reused row
                // does not keep its previous text.
                if (time != 0) {
                    timeView.setText(TimeUtil.formatTime(time, "yyyy-MM-dd"));
                } else {
                    timeView.setText("");
                }

                // Both branches set colour and text, so a reused row never keeps the other state's
                // label.
                if (paymentData.isBill()) {
                    labelView.setLabelRes(R.color.is_bill_color, R.string.billed);
                } else {
                    labelView.setLabelRes(R.color.not_bill_color, R.string.not_bill);
                }
            }
        }
    }
}
