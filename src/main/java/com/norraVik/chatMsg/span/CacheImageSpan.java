/*
 * Shows a chat image inline: getDrawable first asks the chat message manager's cache by path and,
 * on a miss, loadBitmap decodes the file under the U_IMG folder through loadScaledBitmap. That
 * decode reads the image size first, subsamples, then rescales the rest so the width lands on the
 * requested fraction, capped at ScreenInfo.quarterWidth. Only real images are cached; a failed
 * load shows the default loading image and is tried again on the next call.
 */
package com.norraVik.chatMsg.span;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;

import com.zallarix.iminc.R;
import com.norraVik.core.FileManager;
import com.norraVik.core.MainApp;
import com.norraVik.misc.BitmapSaver;
import com.norraVik.misc.BitmapUtils;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScreenInfo;

public class CacheImageSpan extends DynamicDrawableSpan
{
	private MainApp app = null;

	/**
	 * fileName is checked only for a .gif ending; path is both the cache key and the file path
	 * relative to the U_IMG folder.
	 */
	private String fileName = "";
	private String path = "";

	public CacheImageSpan(@NonNull MainApp app, String fileName, String path, int verticalAlignment)
	{
		super(verticalAlignment);
		this.app = app;

		this.fileName = fileName;
		this.path = path;
	}

	public static Bitmap loadScaledBitmap(MainApp app, String path, float _scale)
	{
		String imgFolderPath = app.getPathManager().getPath("U_IMG");
		if (imgFolderPath == null)
		{
			return null;
		}
		String absolutePath = imgFolderPath + path;

		if (FileManager.isFileNonEmpty(absolutePath) == false)
		{
			return null;
		}

		Bitmap img = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth and outHeight without allocating pixels; the flag is
		// then cleared so the second decodeFile returns a bitmap.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(absolutePath, opts);
		opts.inJustDecodeBounds = false;

		int originalWidth = opts.outWidth;
		int originalHeight = opts.outHeight;

		float scaledWidth = originalWidth * _scale;
		int scale = 1;
		// If quarterWidth were 270, a 1200 px image at _scale 0.33 (396 px) takes this branch:
		// _scale becomes 0.225 and scale 1200 / 270 = 4, so the decode gives 300 px and the final
		// rescale by 270 / 300 = 0.9 ends at 270 px. A 600 px image (198 px) takes the else branch
		// with scale (int)(1 / 0.33) = 3.
		if (scaledWidth > ScreenInfo.quarterWidth)
		{
			_scale = ScreenInfo.quarterWidth * 1.0f / originalWidth;
			scale = originalWidth / ScreenInfo.quarterWidth;
		}
		else
		{
			scale = (int) (1.0f / _scale);
		}

		// A target under 1 px in either dimension resets _scale to 1, which also skips the final
		// rescale.
		if (originalWidth * _scale < 1 || originalHeight * _scale < 1)
		{
			_scale = 1.0f;
		}

		scale = Math.max(scale, 1);
		opts.inSampleSize = scale;

		try
		{
			// An OutOfMemoryError leaves img null, so the method returns null.
			img = BitmapFactory.decodeFile(absolutePath, opts);
		}
		catch (OutOfMemoryError e)
		{
			Logger2.info("debugTest", "CacheImageSpan,getImage, OutOfMemoryError");
		}

		Logger2.info("debugTest", "CacheImageSpan.getImage " + originalWidth + " , " + scaledWidth + " , " + scale + " , " + _scale
				+ " , path:" + absolutePath);
		if (_scale != 1.0f && originalWidth * _scale > 1 && originalHeight * _scale > 1)
		{
			if (img != null)
			{
				// the decode already shrank it by inSampleSize: the rest of the way to originalWidth * _scale
				img = BitmapUtils.scaleBitmap(img, originalWidth * _scale / img.getWidth());
			}
		}

		return img;
	}

	private Bitmap loadBitmap()
	{
		if (TextUtils.isEmpty(path)) return null;

		float scale = 0.33f;
		float ratio = ScreenInfo.getPicScale();
		if (ratio != 1.0f)
		{
			scale = scale * ratio;
		}

		Bitmap img = loadScaledBitmap(this.app, path, scale);

		// Only the file name's ending decides the gif mark; path is still what gets loaded.
		if (fileName.toLowerCase().endsWith(".gif"))
		{
			img = BitmapSaver.addGifMark(this.app, img);
		}

		// use bitmap class to decode directly
		if(img == null)
		{
			// A null result gets one more decode at the plain picture scale, tried only if the
			// file exists and is non-empty.
			String imgFolderPath = app.getPathManager().getPath("U_IMG");
			String absolutePath = imgFolderPath + path;
			boolean fileExist = FileManager.isFileNonEmpty(absolutePath);
			Logger2.info("CacheImageSpan不存在图片 " + path + " file exist:" + fileExist);
			if(fileExist)
			{
				img = loadScaledBitmap(this.app, path, ScreenInfo.getPicScale());
			}
		}

		return img;
	}

	@Override
	public Drawable getDrawable()
	{
		Drawable d = app.getChatMsgMgr().getDrawableFromCache(path);
		if (d == null)
		{
			boolean hasDrawable = false;

			Bitmap clips = loadBitmap();
			if (clips != null)
			{
				hasDrawable = true;
			}
			else
			{
				Logger2.info("CacheImageSpan(getDrawable) no drawable,set default " + path);
				clips = BitmapUtils.decodeResource(app, R.drawable.image_white_default_loading);
			}

			d = new BitmapDrawable(this.app.getResources(), clips);
			int intrinsicWidth = d.getIntrinsicWidth();
			int intrinsicHeight = d.getIntrinsicHeight();

			if (intrinsicWidth <= 0)
			{
				intrinsicWidth = 0;
			}
			if (intrinsicHeight <= 0)
			{
				intrinsicHeight = 0;
			}

			// 重新设定bound
			d.setBounds(0, 0, intrinsicWidth, intrinsicHeight);

			if (hasDrawable)
			{
				app.getChatMsgMgr().addDrawableToCache(path, d);
			}
		}

		return d;
	}

	/**
	 * Same factor loadBitmap uses: 0.33, times the picture scale when that is not 1; e.g. a
	 * picture scale of 1.5 gives 0.495.
	 */
	public static float getScale()
	{
		float scale = 0.33f;
		float ratio = ScreenInfo.getPicScale();
		if (ratio != 1.0f)
		{
			scale = scale * ratio;
		}
		return scale;
	}

	/**
	 * Returns null for a null bitmap; otherwise a drawable bounded to its intrinsic size, as in
	 * getDrawable.
	 */
	public static Drawable toDrawable(MainApp app, Bitmap clips)
	{
		Drawable d;
		if (clips == null)
		{
			d = null;
		}
		else
		{
			d = new BitmapDrawable(app.getResources(), clips);
			int intrinsicWidth = d.getIntrinsicWidth();
			int intrinsicHeight = d.getIntrinsicHeight();

			if (intrinsicWidth <= 0)
			{
				intrinsicWidth = 0;
			}
			if (intrinsicHeight <= 0)
			{
				intrinsicHeight = 0;
			}

			// 重新设定bound
			d.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
		}
		return d;
	}
}
