package com.norraVik.widget;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Runs the ripple of a WaveView: start() turns the phase round once every two seconds until
 * release().
 */
public class WaveViewController {
    private static final long PERIOD = 2000;

    private WaveView waveView = null;
    private ValueAnimator animator = null;

    public WaveViewController(WaveView waveView) {
        this.waveView = waveView;
    }

    public void start() {
        if (this.waveView == null || this.animator != null) {
            return;
        }
        this.animator = ValueAnimator.ofFloat(0f, 1f);
        this.animator.setDuration(PERIOD);
        this.animator.setRepeatCount(ValueAnimator.INFINITE);
        this.animator.setInterpolator(new LinearInterpolator());
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (waveView != null) {
                    waveView.setPhase((Float) animation.getAnimatedValue());
                }
            }
        });
        this.animator.start();
    }

    public void release() {
        if (this.animator != null) {
            this.animator.cancel();
            this.animator = null;
        }
        this.waveView = null;
    }
}
