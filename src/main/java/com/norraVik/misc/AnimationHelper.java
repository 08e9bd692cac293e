package com.norraVik.misc;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.norraVik.viewData.ContactViewData;

/**
 * Animations of the selected-members strip of the forwarding screens: a picked member flies into
 * the strip, a dropped one fades out of it, and the strip items shift by one slot to make or
 * close the gap.
 */
public class AnimationHelper {
	private static final long DURATION = 300L;

	public interface OnAnimationEndListener {
		void onAnimationEnd();
	}

	/**
	 * Moves every visible strip item from fromPosition on by one item width, to the left when
	 * closing a gap and to the right when making room. The listener runs when the last one ends,
	 * or at once when none is visible.
	 */
	public static void shiftItems(Context context, AdapterView<?> list, int fromPosition, boolean toLeft,
			final OnAnimationEndListener listener) {
		Animation last = null;
		int first = list.getFirstVisiblePosition();
		int count = list.getChildCount();
		for (int i = 0; i < count; i++) {
			if (first + i < fromPosition) {
				continue;
			}
			View child = list.getChildAt(i);
			int width = child.getWidth();
			TranslateAnimation anim = new TranslateAnimation(0, toLeft ? -width : width, 0, 0);
			anim.setDuration(DURATION);
			child.startAnimation(anim);
			last = anim;
		}
		notifyAtEnd(last, listener);
	}

	/**
	 * Shows the animate view over the list and shrinks it away towards the strip.
	 */
	public static void playSelectAnimation(Context context, final ImageView animateView, ContactViewData item,
			final OnAnimationEndListener listener) {
		if (animateView == null) {
			notifyAtEnd(null, listener);
			return;
		}
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1.0f, 0.3f));
		set.setDuration(DURATION);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animateView.setVisibility(View.GONE);
				if (listener != null) {
					listener.onAnimationEnd();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		animateView.setVisibility(View.VISIBLE);
		animateView.startAnimation(set);
	}

	/**
	 * Fades out the strip item at position. An item that is not on screen ends at once.
	 */
	public static void playRemoveAnimation(Context context, AdapterView<?> list, int position,
			OnAnimationEndListener listener) {
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		if (child == null) {
			notifyAtEnd(null, listener);
			return;
		}
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(DURATION);
		child.startAnimation(anim);
		notifyAtEnd(anim, listener);
	}

	private static void notifyAtEnd(Animation anim, final OnAnimationEndListener listener) {
		if (listener == null) {
			return;
		}
		if (anim == null) {
			listener.onAnimationEnd();
			return;
		}
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				listener.onAnimationEnd();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}
}
