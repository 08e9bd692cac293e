/*
 * Passes the back key to the superclass only outside search mode; while searching, and for any
 * back action other than ACTION_DOWN, the press is reported as consumed, while other keys pass
 * straight through.
 */
package com.norraVik.activity.base;

import android.view.KeyEvent;

public abstract class BaseActivityWithBackEventAndSearchToolbar extends BaseActivityWithSearchToolbar {
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!isSearchMode()) {
                    result = super.onKeyDown(keyCode, event);
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
