package com.norraVik.widget.nineGrid;

/**
 * Click on one cell of a NineGridView.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
