package com.norraVik.widget.bar;

/**
 * Whether an emoticon preview (long press on a face in the emoticon grid) is on screen. Set by the
 * emoticon fragments when the preview opens and cleared when the finger lifts.
 */
public final class EmoticonPreviewState {
    private static volatile boolean showing = false;

    private EmoticonPreviewState() {
    }

    public static void setShowing(boolean isShowing) {
        showing = isShowing;
    }

    public static boolean isShowing() {
        return showing;
    }
}
