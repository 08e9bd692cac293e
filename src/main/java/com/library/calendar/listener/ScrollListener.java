/*
 * Receives scroll deltas, fed by both ScrollGestureListener and ExpandAnimation.
 */
package com.library.calendar.listener;

public interface ScrollListener {

    void onScroll(float distanceX, float distanceY);

}
