/*
 * Animation that, for 200 ms, pushes a fixed vertical scroll step to a ScrollListener on each
 * frame, positive when the state is EXPAND and negative otherwise.
 */
package com.library.calendar.animation;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.library.calendar.listener.ScrollListener;
import com.library.calendar.state.CalendarState;

public class ExpandAnimation extends Animation {

    private ScrollListener listener;
    private CalendarState state;
    private float distance;

    public ExpandAnimation(CalendarState state, float distance, ScrollListener listener) {
        this.listener = listener;
        this.state = state;
        this.distance = distance;
        setDuration(200);
        setInterpolator(new DecelerateInterpolator(1.5f));
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // interpolatedTime is not used, so every frame sends the full distance and the total
        // movement grows with the number of frames.
        listener.onScroll(0, state == CalendarState.EXPAND ? distance : -distance);
    }
}
