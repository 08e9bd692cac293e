/*
 * Plays fade-out and fade-in animations on a view from two animation resources, each fixed at 500
 * ms. Both public methods make the view visible when the animation starts. At the end, fade-out
 * leaves the view GONE while fade-in leaves it VISIBLE, and each then calls the optional callback.
 */
package com.zallarix.videomodule.camera;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.zallarix.videomodule.R;

public class AnimationHelper {

	private static Animation createFadeOutAnimation(Context context, AnimationListener listener) {
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.visible_move_to_invisible);
		animation.setDuration(500);
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		return animation;
	}

	private static Animation createFadeInAnimation(Context context, AnimationListener listener) {
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.invisible_move_to_visible);
		animation.setDuration(500);
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		return animation;
	}

	/** 淡出 */
	public static void fadeOut(Context context, final View view, final AnimationCallback callback) {
		// A null context or view returns silently, so in that case the callback is never called.
		if (context == null || view == null) {
			return;
		}

		Animation a = createFadeOutAnimation(context, new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE rather than INVISIBLE, so the view stops taking layout space once it has
				// faded out.
				view.setVisibility(View.GONE);
				if (callback != null) {
					callback.onFinish();
				}
			}
		});

		// startAnimation only schedules the animation; the listener's visibility changes and the
		// callback run later, when the animation starts and ends.
		view.startAnimation(a);
	}

	/** 淡入 */
	public static void fadeIn(Context context, final View view, final AnimationCallback callback) {
		if (context == null || view == null) {
			return;
		}
		Animation a = createFadeInAnimation(context, new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.VISIBLE);
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
		view.startAnimation(a);
	}

	public interface AnimationCallback {
		void onFinish();
	}
}
