/*
 * Gives subclasses the first say on the back key through handleBackKey(); only a back ACTION_DOWN
 * that it declines by returning false reaches the superclass.
 */
package com.norraVik.activity.base;

import android.view.KeyEvent;

/**
 * 响应Back事件的Activity的抽象类
 *
 * <p>
 * 该界面用于处理Back事件 如果需要响应Back事件, 该Activity需要继承本Activity
 */
public abstract class BaseActivityWithBackEventAndToolbar extends BaseActivityWithToolBar {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defaults to true so other back actions are reported as consumed.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!handleBackKey()) {
                    result = super.onKeyDown(keyCode, event);
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

}
