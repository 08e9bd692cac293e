package com.norraVik.widget.stickygridheaders;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

/**
 * Adapter of a {@link StickyGridHeadersGridView}: items with the same getHeaderId() share one
 * header, drawn by getHeaderView().
 */
public interface StickyHeaderAdapter extends StickyGridHeadersSimpleAdapter {
}
