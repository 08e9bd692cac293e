/*
 * Lists contracts on top of HeaderFooterRecyclerAdapter, which calls bindItem, itemCount and
 * itemIdAt for the content rows. Each ContractViewHolder looks up its contract by position in the
 * Integer-keyed HashList. It writes the contract name, customer, follower, pending payback, update
 * time and amount into the item layout.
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
import com.norraVik.objects.crm.CRMContractData;
import com.norraVik.widget.crm.CRMLabelView;

public class CrmContractAdapter extends HeaderFooterRecyclerAdapter {
    private HashList<Integer, CRMContractData> contractList;                //合同列表

    public CrmContractAdapter(HashList<Integer, CRMContractData> contractList) {
        this.contractList = contractList;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on newViewHolder producing only ContractViewHolder instances.
        ContractViewHolder contractHolder = (ContractViewHolder) holder;
        contractHolder.bindItem(position);
    }

    @Override
    public long itemIdAt(int position) {
        // Ids are positions, so they follow the slot rather than the contract.
        return position;
    }

    @Override
    public int itemCount() {
        return contractList.size();
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contract, null);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
        return new ContractViewHolder(itemView);
    }

    /**
     * 合同viewHolder
     */
    class ContractViewHolder extends RecyclerView.ViewHolder {
        private TextView contractNameView, customNameView, followNameView, waitPaybackView, updateTimeView;
        private CRMLabelView amountView;

        ContractViewHolder(View itemView) {
            super(itemView);
            contractNameView = (TextView) itemView.findViewById(R.id.tvContractName);
            customNameView = (TextView) itemView.findViewById(R.id.tvCustomName);
            followNameView = (TextView) itemView.findViewById(R.id.tvFollowName);
            waitPaybackView = (TextView) itemView.findViewById(R.id.tvWaitPayback);
            updateTimeView = (TextView) itemView.findViewById(R.id.tvUpdateTime);
            amountView = (CRMLabelView) itemView.findViewById(R.id.lvContractAmount);

        }

        void bindItem(int position) {
            // The position is used as an index into the HashList, so it must be below
            // contractList.size().
            CRMContractData itemData = contractList.getAt(position);
            // When no contract is found at this position, no view is touched, and a reused row
            // keeps the texts of the item it last showed.
            if (itemData != null) {
                contractNameView.setText(itemData.getContractName());
                customNameView.setText(itemData.getCustomName());
                followNameView.setText(itemData.getFollowName());
                waitPaybackView.setText(itemData.getWaitPayback());
                // A zero update time shows an empty text, not a formatted zero timestamp. The text
                // is set explicitly because holders are reused and could still hold an earlier
                // contract's time.
                if (itemData.getUpdateTime() != 0) {
                    updateTimeView.setText(TimeUtil.formatTime(itemData.getUpdateTime(), "yyyy-MM-dd HH:mm"));
                } else {
                    updateTimeView.setText("");
                }
                // The amount goes into the label widget rather than a plain TextView.
                amountView.setText(itemData.getContractAmount());
            }

        }
    }
}
