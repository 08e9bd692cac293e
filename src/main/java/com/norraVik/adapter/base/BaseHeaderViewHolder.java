package com.norraVik.adapter.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a group header row of a BaseListAdapter. A tap on the header opens or closes its
 * group when canExpand() allows it; a sticky header stays pinned at the top of the list while its
 * group scrolls under it.
 */
public class BaseHeaderViewHolder extends RecyclerView.ViewHolder {
    private boolean expanded = false;

    public BaseHeaderViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean canExpand() {
        return true;
    }

    public boolean isHeaderSticky() {
        return true;
    }
}
