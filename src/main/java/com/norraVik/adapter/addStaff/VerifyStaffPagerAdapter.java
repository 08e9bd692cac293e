/*
 * Feeds a ViewPager with SubVerifyStaffView pages, one for each entry of the positions list, and
 * tells pages when they become visible. instantiateItem builds and caches a page for each position
 * value, and destroyItem removes it. finishUpdate compares the pager's current item with the last
 * one seen, calls onShow and refresh on the new page, and calls onHide on the old one.
 */
package com.norraVik.adapter.addStaff;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norraVik.activity.BaseActivity;
import com.norraVik.view.BaseView;
import com.norraVik.view.addStaff.SubVerifyStaffView;

import java.util.Hashtable;
import java.util.List;

/**
 * 分页适配器，适配SubVerifyStaffView
 */
public class VerifyStaffPagerAdapter extends PagerAdapter
{
	/**
	 * -1 means no page has been shown yet, so finishUpdate skips hiding a previous page.
	 */
	private int currentPosition = -1;
	private BaseActivity activity;
	private List<Integer> positions;
	
	/**
	 * Keyed by the value stored in positions, not by the pager index.
	 */
	private Hashtable<Integer, BaseView> viewCache;
	
	
	public VerifyStaffPagerAdapter(BaseActivity activity, List<Integer> positions)
	{
		this.activity = activity;
		this.positions = positions;
		
		this.viewCache = new Hashtable<Integer, BaseView>();
	}
	
	@Override
	public int getCount() 
	{
		return positions == null ? 0 : positions.size();
	}

	@Override
	public void finishUpdate(View container) 
	{
		int currPosition = ((ViewPager) container).getCurrentItem();
		if(this.currentPosition != currPosition)
		{
			// Example: moving from index 0 to 1 shows and refreshes the view for positions.get(1),
			// hides the one for positions.get(0), then stores 1.
			BaseView currView = this.viewCache.get( this.positions.get( currPosition ) );
			if(currView != null)
			{
				currView.onShow();
				currView.refresh();
			}
			
			if(currentPosition != -1)
			{
				BaseView lastView = this.viewCache.get( this.positions.get(currentPosition) );
				if(lastView != null)
				{
					lastView.onHide();
				}
			}
			
			currentPosition = currPosition;
		}		
	}

	@Override
	public Object instantiateItem(View container, int index) 
	{
		BaseView view = null;
		int position = positions.get(index);
		// A cached view is already in the container, so it is returned without being added again.
		if( this.viewCache.containsKey(position) )
		{
			view = this.viewCache.get(position);
		}
		else
		{
			view = SubVerifyStaffView.newInstance( this.activity, position );
			this.viewCache.put(position, view);
			
			((ViewPager)container).addView( view.getView(), 0 );
		}
		
		return view.getView();
	}

	@Override
	public void destroyItem(View container, int index, Object object) 
	{
		// The view is dropped from the cache as well, so instantiateItem creates and adds it again.
		((ViewPager)container).removeView( (View) object );
		this.viewCache.remove( positions.get(index) );
	}

	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) 
	{
		
	}

	@Override
	public Parcelable saveState() 
	{
		return null;
	}

	@Override
	public void startUpdate(View container) 
	{
		
	}

}
