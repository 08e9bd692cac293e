/*
 * Decodes images from files, streams, raw resources and assets, and converts between Bitmap and
 * Drawable, with scaling. Each decode path goes through decodeBitmapFile or
 * decodeBitmapInputStream, which catch OutOfMemoryError and return null. The Drawable decoders
 * wrap those results with bitmapToDrawable, and scaleDrawable chains drawableToBitmap, scaleBitmap
 * and bitmapToDrawable.
 */
package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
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

public class ImageProcess {
	/**
	 * Scales both axes by the same factor with filtering; when a new bitmap is produced the input
	 * is recycled, so callers must not use _bm afterwards.
	 */
	public static Bitmap scaleBitmap(Bitmap _bm, float _scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(_scale, _scale);
		CCLog.i("bm.getwidth=" + _bm.getWidth() + "  _bm.getHeight():" + _bm.getHeight());
		Bitmap resizeBmp = Bitmap.createBitmap(_bm, 0, 0, _bm.getWidth(), _bm.getHeight(), matrix, true);
		if (resizeBmp != _bm) {
			_bm.recycle();
		}

		return resizeBmp;
	}

	public static int[] decodeBitmapFileWH(String _path) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// Only bounds are decoded, so no pixel memory is allocated and the returned array holds
		// width then height.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(_path, op); // 获取尺寸信息
		return new int[] { op.outWidth, op.outHeight };

	}

	/**
	 * Returns null when decoding fails or runs out of memory; the OutOfMemoryError is logged, not
	 * rethrown.
	 */
	public static Bitmap decodeBitmapFile(String _path) {
		Bitmap _bm = null;
		try {
			_bm = BitmapFactory.decodeFile(_path);
		} catch (OutOfMemoryError e) {
			CCLog.e("decodeFile out of memory " + _path);
		}
		return (_bm == null) ? null : _bm;
	}

	public static Bitmap decodeBitmapInputStream(InputStream _is) {
		Bitmap _bm = null;

		try {
			_bm = BitmapFactory.decodeStream(_is);
		} catch (OutOfMemoryError e) {
			CCLog.e("decodeBitmapInputStream out of memory ");
		}

		return (_bm == null) ? null : _bm;
	}

	public static Bitmap decodeBitmapResource(Context _con, int _resID) {
		return decodeBitmapAndClose(_con.getResources().openRawResource(_resID));
	}

	/**
	 * If the asset cannot be opened the error is printed and null is returned without decoding.
	 */
	public static Bitmap decodeBitmapAssert(Context _con, String _path) {
		InputStream _is = null;
		try {
			_is = _con.getAssets().open(_path);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return decodeBitmapAndClose(_is);
	}

	/**
	 * Decodes the stream like decodeBitmapInputStream, then closes it.
	 */
	private static Bitmap decodeBitmapAndClose(InputStream _is) {
		// The finally block closes the stream even when decoding throws, and a failed close is
		// only printed.
		try {
			return (ImageProcess.decodeBitmapInputStream(_is));
		} finally {
			try {
				_is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static Drawable bitmapToDrawable(Context _con, Bitmap _bitmap) {
		return new BitmapDrawable(_con.getResources(), _bitmap);
	}

	/**
	 * Renders the drawable at its intrinsic size; opaque drawables get RGB_565, which has no alpha
	 * channel, and all others get ARGB_4444 so transparency is kept.
	 */
	static Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_4444
				: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * The intermediate bitmap from drawableToBitmap is recycled inside scaleBitmap when scaling
	 * yields a new bitmap.
	 */
	static Drawable scaleDrawable(Context _con, Drawable _dr, float _scale) {
		Bitmap _bm = drawableToBitmap(_dr);
		_bm = scaleBitmap(_bm, _scale);
		return bitmapToDrawable(_con, _bm);
	}

	public static Drawable decodeDrawableFile(Context _con, String _path) {
		return bitmapToDrawable(_con, decodeBitmapFile(_path));
	}

	public static Drawable decodeDrawableInputStream(Context _con, InputStream _is) {
		return bitmapToDrawable(_con, decodeBitmapInputStream(_is));
	}

	public static Drawable decodeDrawableResource(Context _con, int _resID) {
		return bitmapToDrawable(_con, decodeBitmapResource(_con, _resID));
	}

	public static Drawable decodeDrawableAssert(Context _con, String _path) {
		return bitmapToDrawable(_con, decodeBitmapAssert(_con, _path));
	}

}
