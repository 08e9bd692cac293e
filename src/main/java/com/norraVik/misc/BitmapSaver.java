/*
 * Static bitmap helpers: saving a bitmap as a JPEG file, decoding a file downsampled by a power of
 * two to at most 256 pixels per side, drawing a view into a new bitmap, stamping a cached GIF
 * badge into the bottom-right corner, and building a repeating diagonal text watermark. For the
 * watermark, createWatermarkDrawable reads the screen width and text size and passes them to
 * createTextWatermarkDrawable. That method trims and measures each line with trimTextToWidth and
 * measureTextWidth, then sizes the bitmap and draws. The only state kept between calls is the
 * lazily built badge bitmap.
 */
package com.norraVik.misc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.zallarix.iminc.R;
import com.norraVik.core.MainApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {
	/**
	 * Built on the first addGifMark call from the ic_gif_mark drawable scaled by 0.8, then reused
	 * by every later call, so a later density change does not resize it.
	 */
	private static Bitmap gifMarkBitmap = null;
	
	/**
	 * Returns true only when the file could be created or already existed, was opened, and the
	 * stream was flushed and closed after compressing; a null bitmap or path returns false without
	 * touching the disk.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		boolean ok = false;
		if (bitmap != null && path != null) {
			File file = new File(path);
			FileOutputStream fos = null;
			
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return ok;
			}
			
			try {
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return ok;
			}
			
			// Quality 100 is the JPEG maximum; the return value of compress is not checked, so
			// success rests only on the stream closing.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			try {
				fos.flush();
				fos.close();
				ok = true;
			} catch (IOException e) {
				e.printStackTrace();
				return ok;
			}
			
		}
		return ok;
	}
	
	/**
	 * Decodes in two passes over the file: the first reads only the dimensions into options, the
	 * second decodes pixels with the sample size chosen from them. A null path or missing file
	 * gives null.
	 */
	public static Bitmap decodeSampledFile(String path) {
		BufferedInputStream bis = null;
		Bitmap bmp = null;
		
		if (path != null) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			
			try {
				bis = new BufferedInputStream(new FileInputStream(new File(path)));
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(bis, null, options);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			final int imageWidth = options.outWidth;
			final int imageHeight = options.outHeight;
			
			int maxWidth = 256;
			int maxHeight = 256;
			
			// 找到使宽高都不超过256的最小2的幂次缩放
			int scale = 0;
			// Example: for a 1000 by 600 image, shift 0 leaves 1000 above 256, shift 1 leaves 500,
			// and shift 2 gives 250 and 150. So scale ends at 2 and inSampleSize at 4.
			while (imageWidth >> scale > maxWidth || imageHeight >> scale > maxHeight) {
				scale++;
			}
			
			
			try {
				// Reopened because the bounds pass has already read and closed the first stream.
				bis = new BufferedInputStream(new FileInputStream(new File(path)));
				int inSampleSize = (int) Math.pow(2, (double)scale);
				options.inSampleSize = inSampleSize;
				options.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeStream(bis, null, options);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return bmp;
		}
		return null;
	}
	
	public static Bitmap getBitmapFromDrawable(Drawable drawable) {
		// Precondition: the drawable must be a BitmapDrawable, since the cast is unchecked.
		BitmapDrawable bmpDraw = (BitmapDrawable) drawable;
		return bmpDraw.getBitmap();
	}
	
	/**
	 * The view must already be laid out, because a zero width or height makes createBitmap throw.
	 * The background drawable, or plain white when there is none, is painted first, and the view
	 * draws on top of it.
	 */
	public static Bitmap captureView(View view) {
		int w = view.getWidth();
		int h = view.getHeight();
		
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		
		Drawable bgDraw = view.getBackground();
		if (bgDraw != null) {
			bgDraw.draw(c);
		} else {
			c.drawColor(Color.WHITE);
		}
		
		view.draw(c);
		
		return bmp;
	}
	
	
	public static Bitmap addGifMark(Context context, Bitmap bitmap) {
		Bitmap newBitmap = null;
		
		// Either argument being null gives null.
		if (bitmap != null && context != null) {
			float scale = context.getResources().getDisplayMetrics().density;
			
			if (gifMarkBitmap == null){
				gifMarkBitmap = BitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.ic_gif_mark));
				gifMarkBitmap = BitmapUtils.scaleBitmap(gifMarkBitmap, 0.8f);
			}
			
			// Reserves 35 by 25 dp at the bottom-right for the badge; at density 2 that is 70 by
			// 50 px.
			int deltaWidth = (int)(35.0f * scale);
			int deltaHeight = (int)(25.0f * scale);
			
			// The result is only enlarged where the source is smaller than badge plus reserve. For
			// example, a 60 px wide badge at density 2 needs 130 px, so a 100 px wide bitmap
			// yields a 130 px wide result.
			int width = bitmap.getWidth() > gifMarkBitmap.getWidth() + deltaWidth ? bitmap.getWidth() : gifMarkBitmap.getWidth() + deltaWidth;
			int height = bitmap.getHeight()> gifMarkBitmap.getHeight() + deltaHeight ? bitmap.getHeight(): gifMarkBitmap.getHeight() + deltaHeight;

			// When no growth is needed the badge is drawn straight into the caller's bitmap, which
			// must then be mutable and is changed in place.
			if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
				newBitmap = bitmap;
			} else {
				newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}

			if (newBitmap != null) {
				Canvas canvas = new Canvas(newBitmap);
				canvas.drawBitmap(bitmap, 0, 0, null);
				// The badge's top-left corner sits deltaWidth in from the right edge and
				// deltaHeight up from the bottom.
				canvas.drawBitmap(gifMarkBitmap, width - deltaWidth, height - deltaHeight, null);
				canvas.save();
				canvas.restore();
			} else {
				newBitmap = bitmap;
			}
		}
		
		return newBitmap;
	}
	
	
	// 创建文字水印Drawable
    private static BitmapDrawable createTextWatermarkDrawable(Context context, String srcMessage, int screenWidth, int textSizeDp, boolean lightTheme) {
        String[] message = srcMessage.split("&");  // 水印按"&"分段，每段画成一行
        // A string made only of '&' characters splits into an empty array, and no drawable is
        // made.
        if (message.length == 0) {
            return null;
        }

        // 设置画笔
        Paint paint = new Paint();
        if (lightTheme) {
            paint.setColor(0x00E6E6D6);
            paint.setAlpha(4);  // 浅色背景画笔透明度
        } else {
            paint.setColor(0x0F000000);
        }
        paint.setAntiAlias(true);     // 抗锯齿
        paint.setTextSize(textSizeDp);
        paint.setTextAlign(Paint.Align.LEFT);  // 对齐方式

        float sqrt2 = (float) Math.sqrt(2.0);  // 45度对角线与边长之比
        float lineSpacing = textSizeDp * sqrt2;  // 相邻两行在边上的间隔

        int margin = dpToPx(context, 20);    // 给出一点空白

        int maxWidth = 0; // 所有文字段所需的最大边长
        for (int i = 0; i < message.length; i++) {
            message[i] = trimTextToWidth(paint, message[i], (int) (screenWidth * sqrt2 - margin * 2)); // 单行上的文字先修剪，防止超出对角线长度
            // Turns the needed diagonal length (text plus two margins) into a square side by
            // dividing by √2. For example, 283 px of text with 20 px margins needs a 323 px
            // diagonal, which gives a 228 px side.
            int width = (int) (((int) measureTextWidth(paint, message[i]) + margin * 2) / sqrt2);
            if (width > maxWidth) {
                maxWidth = width;
            }
        }

        // 得到bitmap
        Bitmap bitmap = Bitmap.createBitmap(maxWidth, (int) (maxWidth + message.length * lineSpacing), Bitmap.Config.ARGB_8888);  // 得到水印位图
        if (bitmap == null) {
            Logger2.error("watermark", "CCBitmap:createTextWaterMarkDrawable:233: " + "bitmap == null");
            return null;
        }

        // 画到水印
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);  // bitmap填充全透明

        // 每行沿45度对角线画出
        Path path = new Path();
        for (int i = 0; i < message.length; i++) {
            path.reset();
            // Line i runs from the left edge at y = maxWidth + i·lineSpacing up to the top edge at
            // the same x, a 45-degree path moved down one spacing per line. The margin serves as
            // both the offset along the path and the offset away from it.
            path.moveTo(0, maxWidth + i * lineSpacing);
            path.lineTo(maxWidth + i * lineSpacing, 0);
            canvas.drawTextOnPath(message[i], path, margin, margin, paint);
        }
        canvas.save();
        canvas.restore();

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);  // 设置铺满
        drawable.setDither(true);

        return drawable;
    }


    /**
     * 创建水印Drawable
     * @param srcStr 水印文本
     * @param lightTheme 使用亮色背景
     * @return BitmapDrawable对象
     */
    public static BitmapDrawable createWatermarkDrawable(String srcStr, boolean lightTheme) {
        // Uses the application instance rather than a caller's context, and one third of the
        // screen width. For example, a 1080 px screen gives 360, so a line may span about 509 px
        // minus both margins.
        Context mainApp = MainApp.getInstance();

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mainApp.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        int textSize = dpToPx(mainApp, 14);

        return createTextWatermarkDrawable(mainApp, srcStr, screenWidth/3, textSize, lightTheme);
    }




    // 字符串截断，使其最大为maxWidth
    private static String trimTextToWidth(Paint paint, String srcStr, int maxWidth) {
        // Drops one trailing character per recursion and remeasures until the text fits; a
        // maxWidth of 0 turns trimming off.
        if (maxWidth != 0 && measureTextWidth(paint, srcStr) > maxWidth) {
            String newStr = srcStr.substring(0, srcStr.length() - 1);
            return trimTextToWidth(paint, newStr, maxWidth);
        }

        return srcStr;
    }

    // 测量字符串宽度
    private static float measureTextWidth(Paint paint, String str) {
        return paint.measureText(str);
    }

    // 根据设备分辨率，把Dp转换为Px
    private static int dpToPx(Context context, int dpValue) {
        Resources r = context.getResources();
        // The result is truncated to an int; for example, 14 dp at density 3 gives 42 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, r.getDisplayMetrics());
    }
}
