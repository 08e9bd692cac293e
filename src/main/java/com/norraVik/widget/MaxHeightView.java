/*
 * A FrameLayout whose measured height is capped from XML. Index 1 gives a pixel maximum, index 0 a
 * fraction of the screen height, and index 2 a flag that decides whether the larger or smaller of
 * the two wins. The cap is computed once in the constructor, and onMeasure shrinks the parent's
 * height spec when it asks for more.
 */
package com.norraVik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zallarix.iminc.AppAttrs;

/**
 * FrameLayout的子容器，用于在xml中预设限制最大高度
 *
 */
public class MaxHeightView extends FrameLayout{
	private int maxHeight = 0;
	
	/**
	 * Reads no attributes, so maxHeight stays 0 and no cap is applied.
	 */
	public MaxHeightView(Context context) {
		super(context, null);
	}
	
    public MaxHeightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        TypedArray attributes = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.MaxHeightView);
        
    	maxHeight = attributes.getDimensionPixelSize(1, 0);
    	
    	float percent = attributes.getFloat(0, 0);
    	boolean important = attributes.getBoolean(2, true);
    	
		int screenHeight = this.getScreenHeight(getContext());
    	// The pixel maximum never exceeds the screen height.
    	if(maxHeight > screenHeight) {
    		maxHeight = screenHeight;
    	}

    	int maxForPercent = 0;
    	// On a 2000 px screen, 0.5 gives 1000 and 1 gives 2000; any value outside (0, 1] gives 0.
    	if(0 < percent && percent < 1) {
    		maxForPercent = (int) (screenHeight * percent);
    	} else
    	if(percent == 1) {
			maxForPercent = screenHeight;
    	}
    	
    	// With important (the default), the larger value wins, e.g. 600 px vs 1000 gives 1000.
    	// Otherwise the smaller wins and gives 600; an unset fraction of 0 then makes maxHeight 0,
    	// which turns the cap off.
    	if(important) {
        	if(maxHeight < maxForPercent) {
        		maxHeight = maxForPercent;
        	}
    	} else {
        	if(maxHeight > maxForPercent) {
        		maxHeight = maxForPercent;
        	}
    	}
    	attributes.recycle();
    }
    
    public MaxHeightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(maxHeight > 0) {
			int maxHeightMode = android.view.View.MeasureSpec.getMode(heightMeasureSpec);
			// All three modes are handled the same way: the mode is kept and only the size is cut
			// down to maxHeight.
			switch (maxHeightMode) {
			case android.view.View.MeasureSpec.UNSPECIFIED:
			case android.view.View.MeasureSpec.EXACTLY:
			case android.view.View.MeasureSpec.AT_MOST:
				if (android.view.View.MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
					heightMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(maxHeight, maxHeightMode);
				}
				break;
			}
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
    
    /**
     * Height in pixels of the default display, as reported by the WindowManager's display metrics.
     */
    private int getScreenHeight(Context context) {
    	DisplayMetrics dm = new DisplayMetrics();
    	WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
