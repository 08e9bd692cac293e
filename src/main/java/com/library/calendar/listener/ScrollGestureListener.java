/*
 * Forwards gesture scroll distances unchanged to a ScrollListener and consumes every scroll.
 */
package com.library.calendar.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

    private ScrollListener listener;

    public ScrollGestureListener(ScrollListener listener) {
        this.listener = listener;
    }

    /**
     * Returning true claims the down event, so the detector's caller keeps receiving the moves
     * that produce onScroll.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        listener.onScroll(distanceX, distanceY);
        return true;
    }
}
