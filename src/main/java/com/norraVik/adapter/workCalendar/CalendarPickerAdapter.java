/*
 * Supplies a ViewPager with exactly three pages, each backed by a PickerPageHolder that is set to
 * a time from the TimeProvider. The middle page gets the current time, the left page gets it minus
 * 604800 and the right page gets it plus 604800. instantiateItem reuses a holder from a recycle
 * stack or builds a new one, records it under its position and stamps its time. destroyItem clears
 * the slot and pushes the holder back onto the stack. updatePages re-stamps whichever holders are
 * attached, so it must be called after the provider's time changes.
 */
package com.norraVik.adapter.workCalendar;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ObjectMap;
import com.norraVik.objmgr.manager.calendar.TimeProvider;
import com.norraVik.widget.WeekdayClickListener;

import java.util.LinkedList;

public class CalendarPickerAdapter extends PagerAdapter
{
	private static final int PAGE_LEFT = 0;
	private static final int PAGE_MID = 1;
	private static final int PAGE_RIGHT = 2;

	/**
	 * Used as a stack through push and pop; holders sit here only between destroyItem and the next
	 * instantiateItem.
	 */
	private LinkedList<PickerPageHolder> recycledPages = null;
	/**
	 * Maps a page position (0, 1 or 2) to the holder currently shown there; destroyItem sets a
	 * slot to null rather than removing it.
	 */
	private ObjectMap<Integer, PickerPageHolder> pagesByPosition = null;
	private TimeProvider timeSource = null;
	LayoutInflater inflater;
	BaseActivity activity;
	
	public CalendarPickerAdapter(BaseActivity activity, TimeProvider p)
	{
		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();
		this.timeSource = p;
		this.pagesByPosition = new ObjectMap<Integer, PickerPageHolder>();
		this.recycledPages = new LinkedList<PickerPageHolder>();
	}
	
	/**
	 * 更新左，中，右三个页面为固定数位。
	 * @return 返回当前数位的页面是否已经加载进来
	 */
	public boolean updatePages()
	{
		// Example: with now = 1000000, the middle page is set to 1000000, the left to 395200 and
		// the right to 1604800. The result is false unless all three slots hold a holder, for
		// example while the pager has attached only two pages.
		boolean b = true;
		int now = this.timeSource.getCurrentTime();
		int count = 0;
		
		PickerPageHolder php = this.pagesByPosition.getByKey(PAGE_MID);
		if(php != null)
		{
			count++;
			php.setTime(now);
		}
		
		php = this.pagesByPosition.getByKey(PAGE_LEFT);
		if(php != null)
		{
			count++;
			php.setTime(now - 604800);
		}
		
		php = this.pagesByPosition.getByKey(PAGE_RIGHT);
		if(php != null)
		{
			count++;
			php.setTime(now + 604800);
		}
		
		if(count != 3)
		{	b = false;}
		
		return b;
	}
	
	WeekdayClickListener listener = null;
	public void setListener(WeekdayClickListener listener)
	{ this.listener = listener;	}
	
	@Override
	public int getCount()
	{ return 3;	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position)
	{
		PickerPageHolder holder = null;
		// A recycled holder keeps its old view and time, so setTime below must always run before
		// the view is shown.
		if(this.recycledPages.size() > 0)
		{
			holder = this.recycledPages.pop();
		}
		else
		{
			holder = new PickerPageHolder(this, collection);
		}
		
		View v = holder.view;
		// Registered before the time is set, so updatePages can find this holder from now on.
		this.pagesByPosition.putByKey(position, holder);
		
		int t = this.timeSource.getCurrentTime();
		if(position == PAGE_LEFT)
		{
			t -= 604800;
		}
		else if(position == PAGE_RIGHT)
		{
			t += 604800;
		}
		holder.setTime(t);
		
		final ViewPager vp = ((ViewPager) collection);
		// The returned object is the view itself, which is why isViewFromObject can compare with
		// equals.
		vp.addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view)
	{
		((ViewPager) collection).removeView((View) view);
		PickerPageHolder holder = this.pagesByPosition.getByKey(position);
		// Recycles only when the slot still holds the holder that owns this view; otherwise a
		// holder created later for the same position could be pushed back twice.
		if(holder != null && holder.view == view)
		{
			this.pagesByPosition.putByKey(position, null);
			this.recycledPages.push(holder);
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{ return arg0.equals(arg1);	}
}
