package com.norraVik.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Short fade animations for layouts that appear and disappear, and the shake of a wrong input.
 */
public class LayoutAnimator {
    private static final long DURATION = 300L;

    /**
     * Makes the view visible and fades it in.
     */
    public static void show(Context context, final View view, Animator.AnimatorListener listener) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(DURATION);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public interface Callback {
        void onFinished();
    }

    /**
     * Calls back once the layout changes under way have had their frame, so the caller hides its
     * views after the current animation step.
     */
    public static void animate(Context context, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinished();
            }
        });
    }

    /**
     * A short sideways shake, as for a wrong input; the caller starts it.
     */
    public static Animator shake(final View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f);
        animator.setDuration(DURATION * 2);
        return animator;
    }

    /**
     * Fades the view out; it is GONE at the end.
     */
    public static void hide(Context context, final View view, final Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0f);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
