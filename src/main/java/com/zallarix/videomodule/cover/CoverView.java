/*
 * Adds a full-size black ImageView to the given parent at construction, then lets callers put a
 * bitmap in it, toggle its visibility or reset its background. release only drops the reference
 * and leaves the view in the parent, after which setVisibility and clearBackground do nothing.
 */
package com.zallarix.videomodule.cover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/** 黑色背景 */
public class CoverView {
	private ImageView imageView;

	public CoverView(Context context, ViewGroup parent) {
		imageView = new ImageView(context);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(imageParams);
		imageView.setBackgroundColor(Color.BLACK);
		parent.addView(imageView);
	}

	public void setBitmap(Bitmap bm) {
		imageView.setImageBitmap(bm);
	}

	public void clearBackground() {
		final ImageView view = imageView;
		if (view != null) {
			// Posts to the main looper so callers on other threads can use this. The view is
			// captured first so that a later release cannot clear it before the post runs.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					view.setBackgroundColor(Color.BLACK);
				}
			});
		}
	}

	public void setVisibility(int visibility) {
		if (imageView != null) {
			imageView.setVisibility(visibility);
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void release() {
		imageView = null;
	}
}
