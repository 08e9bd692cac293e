/*
 * Decodes bitmaps from files, raw resources, assets and streams, scales them with a transform
 * matrix, and converts between Bitmap and Drawable. Decoding goes through BitmapFactory with
 * OutOfMemoryError caught, so callers get null instead of a crash. The resource and asset helpers
 * close the streams they open themselves. Scaling retries after forcing garbage collection when
 * memory runs out.
 */
package com.norraVik.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/** 图片库 */
public class BitmapUtils {

	/**
	 * 按指定比例缩放，如果错误不进行缩放返回传入的Bitmap
	 */
	public static Bitmap scaleBitmap(Bitmap bm, float scale) {
		Bitmap scaledBm = null;
		final Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Caps the retries after the first OutOfMemoryError at three; if all of them fail, the
		// original bitmap is returned untouched.
		int maxScaleTime = 3;
		// Work is skipped only when the bitmap is immutable and the scale is exactly 1, which
		// makes the matrix the identity; e.g. scale 0.5 always builds a new half-size bitmap.
		if (bm.isMutable() || !matrix.isIdentity()) {
			try {
				 Logger2.info("bm.getwidth="+bm.getWidth()+"  _bm.getHeight():"+bm.getHeight());
				scaledBm = Bitmap.createBitmap(bm, 0, 0,
						bm.getWidth(), bm.getHeight(), matrix, true);

			} catch (OutOfMemoryError e) {
				while (scaledBm == null && maxScaleTime > 0) {
					// Asks for a collection and for pending finalizers to run, so bitmap memory
					// may be freed before the next attempt.
					System.gc();
					System.runFinalization();
					try {
						scaledBm = Bitmap.createBitmap(bm, 0, 0,
								bm.getWidth(), bm.getHeight(), matrix, true);
					} catch (OutOfMemoryError e1) {
						Logger2.error("sample_dev", "ImageProcess:scaleBitmap:35: sMaxScaleTime=" + maxScaleTime);
						e1.printStackTrace();
					}
					maxScaleTime--;
				}
			}

			// On success the source is recycled whenever a distinct bitmap was produced, so
			// callers must use only the returned bitmap and drop the original.
			if (scaledBm != null) {
				if (bm != scaledBm && (!bm.isRecycled())) {
					bm.recycle();
				}
				bm = scaledBm;
			}
		}

		return bm;
	}

	// 图片等比率缩放，内存不足时反复重试
	public static Bitmap scaleBitmapSafe(Bitmap bm, float scale) {

		// Unlike scaleBitmap, this passes null straight back and leaves the source bitmap
		// unrecycled.
		if (bm != null) {
			final Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			if (bm.isMutable() || !matrix.isIdentity()) {
				Bitmap scaledBm = null;
				try {
					scaledBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
							bm.getHeight(), matrix, true);
				} catch (OutOfMemoryError e) {
					Logger2.error("WEX ImageProcess scaleBitmap OutOfMemoryError");
					// Retries with no cap; an OutOfMemoryError thrown by a retry is not caught
					// here and reaches the caller.
					while (scaledBm == null) {
						System.gc();
						System.runFinalization();
						scaledBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
								bm.getHeight(), matrix, true);
					}
				}

				bm = scaledBm;
			}
		}

		return bm;
	}

	public static Bitmap decodeFile(String pathName) {
		Bitmap bitmap = null;

		try {
			// Null comes back both when the file can't be decoded and when decoding runs out of
			// memory.
			bitmap = BitmapFactory.decodeFile(pathName);
		} catch (OutOfMemoryError e) {
			Logger2.error("decodeFile out of memory " + pathName);
		}

		if (bitmap == null) {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * 解析bitmap
	 */
	private static Bitmap decodeStream(InputStream inputStream) {
		Bitmap bitmap = null;

		try {
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (OutOfMemoryError e) {
			Logger2.error("decodeBitmapInputStream out of memory ");
		}

		if (bitmap == null) {
			bitmap = null;
		}
		return bitmap;
	}

	private static void closeQuietly(InputStream inputStream) {
		try {
			inputStream.close();
		} catch (IOException e) {
			Logger2.error("close stream failed");
		}
	}

	public static Bitmap decodeResource(Context context, int drawableID) {
		// The stream is closed after decoding whether or not a bitmap was produced.
		InputStream inputS = context.getResources().openRawResource(drawableID);
		Bitmap bitmap = decodeStream(inputS);
		closeQuietly(inputS);
		return bitmap;
	}

	public static Bitmap decodeAsset(Context context, String fileName) {
		Bitmap bitmap = null;
		InputStream inputS;
		try {
			// A missing or unreadable asset yields null without logging.
			inputS = context.getAssets().open(fileName);
		} catch(IOException e) {
			return bitmap;
		}
		bitmap = decodeStream(inputS);
		closeQuietly(inputS);

		return bitmap;
	}

	/** bitmap to drawable */
	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		// Passing the resources lets the drawable size the bitmap for the screen density.
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	// 将Drawable转化为Bitmap
	static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Any drawable that is not fully opaque gets ARGB_4444 so its transparency survives,
		// otherwise the smaller RGB_565 is used; the intrinsic size must be positive, because
		// createBitmap rejects zero or negative dimensions.
		Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	// 将输入流转化为Drawable
	public static Drawable streamToDrawable(Context context, InputStream input) {
		// The stream is not closed here; the caller still owns it.
		Bitmap bitmap = decodeStream(input);
		return toDrawable(context, bitmap);
	}
}
