package com.norraVik.misc;

/**
 * Receives a click on the title bar of a toolbar activity.
 */
public interface TitleClickListener {
    void onTitleClick();
}
