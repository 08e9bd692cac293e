package com.norraVik.widget.divider;

import android.graphics.Rect;

/**
 * Implementations fill both side rects in place and return five ints; callers read indexes 0 to 4
 * without checking the length.
 */
interface DividerBoundsProvider {
    /*
     * compute the divider color, fill the two rects beside the divider and compute the bounds of the inner drawable
     * @return
     * index 0 is the color of the two rects
     * index 1 is left of the inner drawable
     * index 2 is top of the inner drawable
     * index 3 is right of the inner drawable
     * index 4 is bottom of the inner drawable
     * */
    public int[] computeDividerBounds(Rect leftDividerRect, Rect rightDividerRect, int dirtyLeft, int dirtyTop, int dirtyRight, int dirtyBottom);
}
