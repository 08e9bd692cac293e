// Stand-in for SuperToasts (com.github.johnpersano.supertoasts), which no repository serves in a
// form usable here: a toast bar at the bottom of an activity with text and one icon button.
package com.github.johnpersano.supertoasts.util;

import com.github.johnpersano.supertoasts.SuperToast;

public class OnClickWrapper {
    private final String tag;
    private final SuperToast.OnClickListener listener;

    public OnClickWrapper(String tag, SuperToast.OnClickListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    public String getTag() {
        return tag;
    }

    public SuperToast.OnClickListener getOnClickListener() {
        return listener;
    }
}
