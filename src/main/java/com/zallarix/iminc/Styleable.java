package com.zallarix.iminc;

/**
 * Attribute arrays read by the app's views.
 */
public final class Styleable {
    public static final int[] LayoutItemWithContentText = R.styleable.LayoutItemWithContentText;
    public static final int[] TextHintView = R.styleable.TextHintView;
}
