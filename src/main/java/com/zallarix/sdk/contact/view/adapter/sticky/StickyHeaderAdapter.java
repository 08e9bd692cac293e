package com.zallarix.sdk.contact.view.adapter.sticky;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter whose rows fall into groups under a header. Adjacent rows with the same header id
 * share one header; StickyHeaderDecoration draws it.
 */
public interface StickyHeaderAdapter {

    /**
     * Id of the header above the row at position.
     */
    long getHeaderId(int position);

    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);
}
