/*
 * Turns bursts of clicks into single clicks. A click counts only when more than interval ms have
 * passed since the last counted click; every other click goes to onRapidClick.
 */
package com.norraVik.widget;

import android.view.View;

/**
 * 以消除抖动的单击事件监听器
 * <p/>
 * 本类将间隔时间内的多次点击转换为单次点击
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private final long interval;
    private long lastClickTime;

    /**
     * 构造函数
     * 取默认响应单次点击的间隔 1000ms
     */
    public DebouncedClickListener()
    {
        this(1000L);
    }

    /**
     * 构造函数
     *
     * 定制响应单次点击的间隔 interval ms
     */
    public DebouncedClickListener(long interval)
    {
        this.interval = interval;
    }

    @Override
    public final void onClick(View v)
    {
        final long now = System.currentTimeMillis();

        // lastClickTime starts at 0, so the first click always passes, and it moves only on
        // accepted clicks. With 1000 ms, clicks at t, t+600 and t+1001 give accepted, rapid,
        // accepted; a click at exactly t+1000 is rapid.
        if ((now - this.lastClickTime) > this.interval) {

            this.onDebouncedClick();
            this.lastClickTime = now;
        }
        else {

            this.onRapidClick();
        }
    }

    /**
     * 消除点击抖动后的单击事件
     */
    public abstract void onDebouncedClick();

    /**
     * 间隔时间内重复点击时的回调
     */
    public void onRapidClick() {

        // 对于快速点击事件不做任何处理
    }
}
