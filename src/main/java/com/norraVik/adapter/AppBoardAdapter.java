/*
 * Feeds a ViewPager with board images, one page per entry in dataList, with the image URL taken
 * from each entry's second field. Item views are wrapped in BoardItemHolder objects that are
 * recycled: destroyItem pushes a removed view's holder onto recycledHolders, and instantiateItem
 * reuses one before inflating a new one. holderMap links each item view to its holder, so
 * destroyItem can find the holder from the page object alone. Holders built on large screens get a
 * taller icon and a different placeholder background.
 */
package com.norraVik.adapter;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.viewData.TextTriple;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.LinkedList;

@SuppressLint("HandlerLeak")
public class AppBoardAdapter extends PagerAdapter {

	public AppBoardAdapter(BaseActivity activity, ConcurrentObjectList<TextTriple> dataList, BitmapUtils bitmapLoader, BitmapDisplayConfig bitmapDisplayConfig) {
		this.activity = activity;
		this.dataList = dataList;

		this.bitmapLoader = bitmapLoader;
		this.bitmapDisplayConfig = bitmapDisplayConfig;
		inflater = this.activity.getLayoutInflater();

		// Read once here, so every holder uses the same choice for its size and placeholder.
		this.isBigBoard = ScreenInfo.isLargeScreen(this.activity);

		// Keyed by item view; the entry is not removed on destroy and is overwritten when the view
		// is reused.
		holderMap = new HashList<View, BoardItemHolder>();
		recycledHolders = new LinkedList<BoardItemHolder>();
	}

	private BaseActivity activity = null;
	private LinkedList<BoardItemHolder> recycledHolders = null;
	private LayoutInflater inflater = null;
	private HashList<View, BoardItemHolder> holderMap = null;
	private BitmapUtils bitmapLoader = null;
	private ConcurrentObjectList<TextTriple> dataList = null;
	private BitmapDisplayConfig bitmapDisplayConfig = null;

	private boolean isBigBoard = false;
	/**
	 * -1 until the first finishUpdate, which stores the pager's current item.
	 */
	private int currentPosition = -1;
	

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The page object is the item view itself, as returned by instantiateItem.
		return arg0.equals(arg1);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		Logger2.verbose("AppBoardAdapter, instantiateItem, availableSize=" + recycledHolders.size());

		BoardItemHolder holder = null;
		// A recycled holder keeps its old image until loadImage below replaces it.
		if (recycledHolders.size() > 0) {
			holder = recycledHolders.pop();
		} else {
			holder = new BoardItemHolder(container);
		}
		View itemView = holder.itemView;
		// Must be recorded before returning, because destroyItem looks the holder up by this view.
		holderMap.put(itemView, holder);

		holder.loadImage(dataList.get(position).getSecond());

		holder.setItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// Each new page is inserted at index 0 of the container.
		container.addView(itemView, 0);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		// The holder goes to the back of the pool while instantiateItem pops from the front.
		recycledHolders.addLast(holderMap.get(view));
	}

	@Override
	public void finishUpdate(View container) {
		// Assumes the container is a ViewPager, or the cast fails.
		int position = ((ViewPager) container).getCurrentItem();

		if (position != currentPosition) {
			currentPosition = position;
		}
	}

	@Override
	public Parcelable saveState() {
		// Returning null means no pager state is saved or restored.
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * view shown in each banner
	 */
	private class BoardItemHolder {
		View itemView = null;
		ImageView iconView = null;

		BoardItemHolder(ViewGroup container) {
			itemView = inflater.inflate(R.layout.app_board_item, container, false);

			iconView = (ImageView) itemView.findViewById(R.id.iv_app_board_item);

			if (isBigBoard) {
				int width = ScreenInfo.getScreenWidth();
				ViewGroup.LayoutParams params = iconView.getLayoutParams();
				// The icon's height is one fifth of the screen width; for a width of 1080 pixels
				// it becomes 216.
				params.height = width / 5;
				iconView.setLayoutParams(params);
				iconView.setBackgroundResource(R.drawable.defualt_board_big);
			} else {
				iconView.setBackgroundResource(R.drawable.default_board_small);
			}
		}

		void loadImage(String url) {
			// The image loader fetches the URL into the icon with the shared display config and no
			// callback.
			bitmapLoader.display(iconView, url, bitmapDisplayConfig, null);
		}

		void setItemClickListener(View.OnClickListener onClickListener) {
			iconView.setOnClickListener(onClickListener);
		}
	}
}
