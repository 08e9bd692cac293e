/*
 * LinearLayoutManager that turns off predictive item animations and catches
 * IndexOutOfBoundsException from the base class during layout and vertical scrolling, so such an
 * error skips that pass instead of crashing.
 */
package com.norraVik.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class NpaLinearLayoutManager extends LinearLayoutManager
{
	public NpaLinearLayoutManager(Context context)
	{
		super(context);
	}

	@Override
	public boolean supportsPredictiveItemAnimations()
	{
		return false;
	}
	
	@Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state){
        try{
            super.onLayoutChildren(recycler, state);
        }catch(IndexOutOfBoundsException e){}
    }
	
	@Override
    public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state){
        // Stays 0 if the base call throws, reporting that nothing scrolled.
        int r=0;
        try{
            r= super.scrollVerticallyBy(dx, recycler, state);
        }catch(IndexOutOfBoundsException e){}
        return r;
    }
}
