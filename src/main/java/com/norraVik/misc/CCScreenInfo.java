/*
 * Caches screen dimensions and display-derived sizes in static fields, which are filled once by
 * init from the first activity passed in. Until then the getters and the MAX_ fields return their
 * defaults. Image sizing reads the scale factor and the MAX_ limits.
 */
package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

import com.norraVik.activity.BaseActivity;

public class CCScreenInfo {
	// 图片压缩比例
	public static final float s_factor = 0.25f;

	// 当前屏幕下,图片区域能容纳的最大尺寸信息
	// 该信息可用于图片宽高的等比例压缩
	public static int MAX_SCREEN_WIDTH_PIX = 0;
	public static int MAX_SCREEN_HEIGHT_PIX = 0;

	private static boolean s_isinit = false;
	private static int s_screen_width;
	private static int s_screen_height;
	private static float s_picture_scale = 1;

	@SuppressWarnings("deprecation")
	public static void init(BaseActivity _act) {
		// Later calls are ignored, so every value reflects the display of the first activity
		// passed in.
		if (s_isinit == false) {
			Display dis = _act.getWindowManager().getDefaultDisplay();
			s_screen_width = dis.getWidth();
			s_screen_height = dis.getHeight();
			CCLog.i("屏幕大小X: " + s_screen_width + " Y: " + s_screen_height);

			s_isinit = true;

			/** 计算需要放大的倍数 **/
			float _scaleTmpWidth = dipToPixelF(s_screen_width, _act) / s_screen_width;
			float _scaleTmpHeight = dipToPixelF(s_screen_height, _act) / s_screen_height;

			if (_scaleTmpWidth < _scaleTmpHeight) {
				s_picture_scale = _scaleTmpWidth;
			} else {
				s_picture_scale = _scaleTmpHeight;
			}

			CCLog.e("放大倍数为:" + s_picture_scale);

			// 获取当前dpi信息
			DisplayMetrics dm = new DisplayMetrics();
			_act.getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density = dm.density;
			CCLog.e("density:" + density);

			// 尺寸信息
			MAX_SCREEN_WIDTH_PIX = (int) (s_screen_width * s_factor + 0.5f);
			MAX_SCREEN_HEIGHT_PIX = (int) (s_screen_height * s_factor + 0.5f);
			MAX_SCREEN_WIDTH_PIX = dipToPixel(MAX_SCREEN_WIDTH_PIX, _act);
			MAX_SCREEN_HEIGHT_PIX = dipToPixel(MAX_SCREEN_HEIGHT_PIX, _act);
		}
	}

	public static int getScreenWidth() {
		return s_screen_width;
	}

	public static int getScreenHeight() {
		return s_screen_height;
	}

	public static float getImageScale() {
		return s_picture_scale;
	}

	private static float dipToPixelF(float _dp, Context _act) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _dp, _act.getResources().getDisplayMetrics());
	}

	// dpi转像素pixel
	public static int dipToPixel(float _dp, Context _act) {
		float _ret = dipToPixelF(_dp, _act);
		// Adding 0.5 before truncating rounds non-negative values to the nearest integer.
		return (int) (_ret + 0.5f);
	}

	// 像素转dpi
	public static int PixelTodip(float _pixels, Context _act) {
		// Divides by the number of pixels in one dp and rounds. 300 pixels at density 2 gives 150.
		float _tmp = dipToPixelF(1, _act);
		return (int) ((_pixels / _tmp) + 0.5f);
	}
}
