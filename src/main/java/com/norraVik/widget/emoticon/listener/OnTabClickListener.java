package com.norraVik.widget.emoticon.listener;

import android.view.View;

/**
 * Click on a tab icon of the emoticon panel.
 */
public interface OnTabClickListener {
    void onTabClick(View view, int position);
}
