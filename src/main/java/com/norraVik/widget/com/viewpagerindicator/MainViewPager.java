/*
 * A ViewPager that catches IllegalArgumentException in both touch handlers and reports the event
 * as unhandled. It also treats any nested ViewPager child as scrollable, so horizontal drags go to
 * the inner pager first.
 */
package com.norraVik.widget.com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MainViewPager extends ViewPager
{
    public MainViewPager(Context context)
    {
        super(context);
    }

    public MainViewPager(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // A swallowed exception returns false, so this pager does not intercept and the event
        // keeps going to its children.
        try{
        	return super.onInterceptTouchEvent(ev);
        }catch( IllegalArgumentException ex ){
        	
        }
        return false;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y)
    {
        // Returning true for a child pager makes the base class leave the drag to that child
        // rather than paging itself.
        if ( v != this && v instanceof ViewPager ) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
    	// On the same exception, false tells the framework the event was not consumed.
    	try{
    		return super.onTouchEvent(event);
    	}catch( IllegalArgumentException ex ){
    		
    	}
    	return false;
    }
}
