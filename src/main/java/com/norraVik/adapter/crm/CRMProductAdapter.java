/*
 * Lists product names by position from dataList in a clickable RecyclerView, with each row's id
 * equal to its position.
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
import com.norraVik.objects.crm.ProductData;

public class CRMProductAdapter extends ClickableRecyclerAdapter {
    private HashList<Integer, ProductData> dataList;

    public CRMProductAdapter(HashList<Integer, ProductData> dataList) {
        this.dataList = dataList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class handles the holder first, then the name is set; a position with no data
        // keeps the reused row's previous name.
        super.onBindViewHolder(holder, position);
        ((ProductViewHolder) holder).bindData(position);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // list.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_product_for_list, null);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View convertView, int viewType) {
        return new ProductViewHolder(convertView);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    private class ProductViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ProductViewHolder(View convertView) {
            super(convertView);

            nameView = convertView.findViewById(R.id.tvName);
        }

        private void bindData(int position) {
            ProductData data = dataList.getAt(position);
            if (data != null) {
                nameView.setText(data.getName());
            }
        }
    }
}
