package com.norraVik.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the sticky-header grid (layouts refer to it by this name). The behaviour is
 * the tonicartos library grid.
 */
public class StickyGridHeadersGridView extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView {
    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
