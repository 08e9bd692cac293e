package com.zallarix.iminc.res;

import com.zallarix.iminc.R;

/**
 * Attribute arrays read by the form items.
 */
public final class StyleableAttrs {
    public static final int[] layoutItem = R.styleable.layoutItem;
}
