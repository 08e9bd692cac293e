package com.zallarix.res;

import com.zallarix.iminc.R;

/**
 * Attribute arrays read by the bar and dialog widgets.
 */
public final class Styleable {
    public static final int[] PageHeadBar = R.styleable.PageHeadBar;
    public static final int[] dialogButton = R.styleable.dialogButton;
}
