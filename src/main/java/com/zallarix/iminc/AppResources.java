package com.zallarix.iminc;

/**
 * Attribute arrays read by the app's views.
 */
public final class AppResources {

    public static final class styleable {
        public static final int[] CurveHeadView = R.styleable.CurveHeadView;
    }
}
