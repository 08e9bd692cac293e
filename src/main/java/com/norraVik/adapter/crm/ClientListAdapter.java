/*
 * Lists clients from a SparseArray in RecyclerView rows, showing only each client's name.
 * Positions map to array keys through keyAt.
 */
package com.norraVik.adapter.crm;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.objects.crm.CRMCustomViewData;

/**
 * 选择公司Adapter
 */
public class ClientListAdapter extends ClickableRecyclerAdapter {
    private BaseActivity activity;
    /**
     * Must not be null, because getItemCount calls size() on it directly.
     */
    private SparseArray<CRMCustomViewData> dataSource;

    public ClientListAdapter(BaseActivity activity, SparseArray<CRMCustomViewData> dataSource) {
        this.activity = activity;
        this.dataSource = dataSource;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ClientViewHolder clientViewHolder = (ClientViewHolder) holder;
        // SparseArray keeps keys in ascending order, so position 1 of keys {5, 9} reads key 9 and
        // then looks up its value.
        int key = dataSource.keyAt(position);
        clientViewHolder.bind(dataSource.get(key));
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false keeps the RecyclerView's layout
        // parameters without adding the view twice.
        return activity.getLayoutInflater().inflate(R.layout.crm_select_client_list_item,
                    parent, false);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
        return new ClientViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    class ClientViewHolder extends RecyclerView.ViewHolder {
        private TextView clientNameView;

        ClientViewHolder(View itemView) {
            super(itemView);
            this.clientNameView = (TextView) itemView.findViewById(R.id.clientNameTv);
        }

        void bind(CRMCustomViewData client) {
            this.clientNameView.setText(client.getCustomName());
        }
    }
}
