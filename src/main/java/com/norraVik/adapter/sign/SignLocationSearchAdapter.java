/*
 * Backs a RecyclerView of POI search results from the pending list of a PoiSearchState. The count
 * comes from getPendingCount, and each row is bound from getPendingPoi at its position.
 * createItemView inflates an item view, newViewHolder wraps it in a SearchViewHolder, and binding
 * calls the ClickableRecyclerAdapter base before filling the address text and the formatted
 * address.
 */
package com.norraVik.adapter.sign;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.viewData.PoiSearchState;

public class SignLocationSearchAdapter extends ClickableRecyclerAdapter {

    private LayoutInflater inflater = null;
    private PoiSearchState locations = null;

    public SignLocationSearchAdapter(BaseActivity activity, PoiSearchState locations) {
        this.inflater = activity.getLayoutInflater();
        this.locations = locations;
    }

    public void release() {
        this.inflater = null;
        this.locations = null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return this.inflater.inflate(R.layout.list_item_sign_location_search, null);
    }

    @Override
    public int getItemCount() {
        // The state must be set whenever the RecyclerView asks for a count, so release should come
        // only after the list stops using this adapter.
        return this.locations.getPendingCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, int position) {
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemViewHolder, int position) {
        // The base binding runs first so it can do its per-position work, such as any click
        // handling, before the text is filled; the cast needs a holder made by newViewHolder.
        super.onBindViewHolder(itemViewHolder, position);
        ((SearchViewHolder) itemViewHolder).bind(this.locations.getPendingPoi(position));
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {

        TextView addressText = null;
        TextView descText = null;

        SearchViewHolder(View itemView) {
            super(itemView);
            this.addressText = (TextView) itemView.findViewById(R.id.txt_address);
            this.descText = (TextView) itemView.findViewById(R.id.txt_add_des);
        }

        void bind(PoiItem item) {
            this.addressText.setText(item.toString());
            // Text for the row comes from the POI's toString, and the second line comes from the
            // shared PoiSearchState formatter, the same one the modify list uses.
            this.descText.setText(PoiSearchState.formatAddress(item));
        }
    }
}
