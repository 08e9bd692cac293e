/*
 * Caches the display size and derived widths in static fields. init fills them once, and the
 * getters call init with the application context first, so reads work before any explicit init. If
 * the window manager or display is missing, init returns without setting initialized, the size
 * stays 1 by 1, and the next call tries again. The class also converts between dp, sp and pixels
 * and tests the screen size bucket.
 */
package com.norraVik.misc;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.norraVik.core.MainApp;

public class ScreenInfo
{
	/**
	 * Public fields that are read directly stay 0 until init has succeeded.
	 */
	public static int quarterWidth = 0;
	private static int quarterHeight = 0;
	public static int thirdWidth = 0;
	private static boolean initialized = false;
	private static int screenWidth = 1;
	private static int screenHeight = 1;
	private static float picScale = 1;
	
	public static void init(Context context)
	{
		if (!initialized)
		{
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			if (windowManager == null)
			{
				Logger2.error("debugTest", "CCScreenInfo,init, manager null");
				return ;
			}
			Display display = windowManager.getDefaultDisplay();
			if (display == null)
			{
				Logger2.error("debugTest", "CCScreenInfo,init, display null");
				return ;
			}
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
            screenWidth = outMetrics.widthPixels;
            screenHeight = outMetrics.heightPixels;
            
			float nPicWidth = toPixels(screenWidth, context);
			float nPicHeight = toPixels(screenHeight, context);
			// Converting the pixel size as dp multiplies it by the context's display density, so
			// each ratio equals that density; e.g. density 3 gives picScale 3.
			picScale = Math.min(nPicWidth / screenWidth, nPicHeight / screenHeight);
			
			float density   = outMetrics.density;
			
			// E.g. 1080 times 0.33 plus 0.5 is 356.9, which truncates to 356.
			thirdWidth = (int)((float)screenWidth * 0.33f + 0.5f);
			// A quarter of the raw pixel size, rounded. For example,
			// 1080 gives 270.
			quarterWidth =  (int)((float)screenWidth * 0.25f + 0.5f);
			quarterHeight = (int)((float)screenHeight * 0.25f + 0.5f);
			
			initialized = true;
			Logger2.error("debugTest", "CCScreenInfo, init, screen size:X " + screenWidth + ",Y " + screenHeight + ",picScale:" + picScale + ", density:" + density + " , " + quarterWidth + " , " + quarterHeight + " , " + Logger2.callerStackTrace());
		}
	}

	public static int getScreenWidth()
	{
        init(MainApp.getInstance());
		
		return screenWidth;
	}
	
	public static int getScreenHeight()
	{
        init(MainApp.getInstance());
		
		return screenHeight;
	}
	
	public static float getPicScale()
	{
        init(MainApp.getInstance());
		
		return picScale;
	}
	
	// dip转换成像素(不取整)
	private static float toPixels(float unit, Context context) {
    	return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, unit, context.getResources().getDisplayMetrics());
    }
	
	// dip转换成像素
	public static int dipToPx(float dip, Context context)
	{
		// Adding 0.5 before truncating rounds positive values to the nearest integer; e.g. 10 dp
		// at density 2.75 gives 27.5 plus 0.5, so 28.
		return (int) (toPixels(dip, context) + 0.5f);
	}
	
	// 像素转换成dip
	public static int pxToDip(float px, Context context)
	{
		// Divides by the pixel size of 1 dp, i.e. the density; e.g. 100 px at density 3 gives 33.
		return (int) (px / toPixels(1, context) + 0.5f);
	}
	
	// sp转换成像素
	public static float spToPx(float dip, Context context)
	{
		// The result is not rounded and is scaled by the user's font size setting as well as the
		// density.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dip, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * 判断是否为大屏幕
	 * @return boolean 满足条件返回true，否则为false
	 */
	public static boolean isLargeScreen(Context context) 
	{
	    // True for the large and extra-large size buckets.
	    return (context.getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)
	        >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
