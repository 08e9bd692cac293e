/*
 * Pages a list of ImageViews in a ViewPager, which starts empty. Each position is mapped onto the
 * list with a modulo, so positions past its end wrap around.
 */
package com.norraVik.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.norraVik.misc.Logger2;

import java.util.ArrayList;
import java.util.List;

public class PropagandaBoxAdapter extends PagerAdapter {

	private List<ImageView> images = new ArrayList<ImageView>();

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView(images.get(position % images.size()));
	}

	@Override
	public Object instantiateItem(View view, int position) {
		// addView throws if the view already has a parent; the exception is logged and the same
		// view is still returned.
		try {
			((ViewPager) view).addView(images.get(position % images.size()));
		} catch (Exception e) {
			Logger2.info("propagandaBox", "PropagandaBoxAdapter, 加载view异常.");
		}

		return images.get(position % images.size());
	}
}
