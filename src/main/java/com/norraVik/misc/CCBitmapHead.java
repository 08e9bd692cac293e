/*
 * Produces avatar Drawables from app assets, resources or image files, optionally converted to
 * gray, downsampled toward a small (48 px) or large (96 px) edge and redrawn through a mask. Two
 * caches keyed by strings hold the results: m_staticIconArr is filled once in the constructor, and
 * m_iconArr grows as heads are requested or saved and is cut back to MAX_ICON_NUM by removing the
 * entry at position 0. Keys are the name or path plus "_gray" for gray and "_large" for non-small
 * requests, except in getAlreadyLoad and saveDrawable, which never add "_large". Decoding goes
 * through DecodeBitmapStream or DecodeBitmapFile, which call ToGray and toRoundCorner.
 */
package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zallarix.iminc.R;
import com.norraVik.core.FileManager;

import java.io.IOException;
import java.io.InputStream;

public class CCBitmapHead
{
	private static final int CORNER = 8;
	/**
	 * Target edge lengths used to derive inSampleSize; the decoded image can stay larger because
	 * the divisor is an integer quotient.
	 */
	private static final int MAX_LARGE_HEAD_SIZE = 96;
	private static final int MAX_SMALL_HEAD_SIZE = 48;
	/**
	 * Key suffixes; the order is always name, then GRAY, then LARGE, so "gm" gray and large would
	 * be "gm_gray_large".
	 */
	private static final String GRAY = "_gray";
	private static final String LARGE = "_large";
	private static final String ASSERT_USERHEAD_PATH = "Head/userHead/";
	private static final String ASSERT_GROUPHEAD_PATH = "Head/groupHead/";

	/**
	 * Holds heads loaded on demand; every append is followed by a size check so it never keeps
	 * more than MAX_ICON_NUM entries.
	 */
	private HashList<String, Drawable> m_iconArr = null;
	private HashList<String, Drawable> m_staticIconArr = null;
	private AssetManager m_amgr = null;

	private final static int MAX_ICON_NUM = 96;

	public static final String DISGROUP_HEAD = "disgroup";
	public static final String COGROUP_HEAD = "cogroup";
	public static final String DEFAULE_HEAD = "default";
	public static final String SYSTEM_HEAD = "speaker";
	public static final String ZHLLY_HEAD = "zhlly";
	public static final String GM_HEAD = "gm";
	public static final String SBUSCRIBE_HEAD = "subscribe";
	public static final String HIREASSISTANT_HEAD = "hireAssistant";
	public static final String TASK_MSG_HEAD = "taskMsg";

	/**
	 * Each asset is opened twice because DecodeBitmapStream closes the stream it is given. All
	 * asset entries are decoded as small and not masked, and their keys carry no LARGE suffix, so
	 * requests for large heads never match them. An IOException skips every entry after the
	 * failing one.
	 */
	public CCBitmapHead(Context _context)
	{
		this.m_amgr = _context.getAssets();
		this.m_staticIconArr = new HashList<String, Drawable>();
		this.m_iconArr = new HashList<String, Drawable>();

		try
		{
			// 系统头像
			this.m_staticIconArr.append("default_gray", _context.getResources().getDrawable(R.drawable.head_default_gray));
			this.m_staticIconArr.append("default", _context.getResources().getDrawable(R.drawable.head_default));

			Drawable _bm = null;
			_bm = DecodeBitmapStream(this.m_amgr.open(ASSERT_USERHEAD_PATH+"gm.JPG"), true, true, false);
			this.m_staticIconArr.append(GM_HEAD+GRAY, _bm);
			_bm = DecodeBitmapStream(this.m_amgr.open(ASSERT_USERHEAD_PATH+"gm.JPG"), false, true, false);
			this.m_staticIconArr.append(GM_HEAD, _bm);
			
			_bm = DecodeBitmapStream(this.m_amgr.open(ASSERT_USERHEAD_PATH+"zhlly.jpg"), true, true, false);
			this.m_staticIconArr.append(ZHLLY_HEAD+GRAY, _bm);
			_bm = DecodeBitmapStream(this.m_amgr.open(ASSERT_USERHEAD_PATH+"zhlly.jpg"), false, true, false);
			this.m_staticIconArr.append(ZHLLY_HEAD, _bm);
			
			_bm = DecodeBitmapStream(this.m_amgr.open(ASSERT_USERHEAD_PATH+"speaker.jpg"), false, true, false);
			this.m_staticIconArr.append(SYSTEM_HEAD, _bm);
			
			_bm = DecodeBitmapStream(this.m_amgr.open(ASSERT_USERHEAD_PATH+"subscribe.jpg"), true, true, false);
			this.m_staticIconArr.append(SBUSCRIBE_HEAD+GRAY, _bm);
			_bm = DecodeBitmapStream(this.m_amgr.open(ASSERT_USERHEAD_PATH+"subscribe.jpg"), false, true, false);
			this.m_staticIconArr.append(SBUSCRIBE_HEAD, _bm);
			
			_bm = DecodeBitmapStream(this.m_amgr.open(ASSERT_USERHEAD_PATH+"hireAssistant.jpg"), false, true, false);
			this.m_staticIconArr.append(HIREASSISTANT_HEAD+GRAY, _bm);
			_bm = DecodeBitmapStream(this.m_amgr.open(ASSERT_USERHEAD_PATH+"hireAssistant.jpg"), false, true, false);
			this.m_staticIconArr.append(HIREASSISTANT_HEAD, _bm);
			
			_bm = DecodeBitmapStream(this.m_amgr.open(ASSERT_GROUPHEAD_PATH+"tmp_group40X40.png"), false, true, false);
			this.m_staticIconArr.append(DISGROUP_HEAD, _bm);
			this.m_staticIconArr.append(COGROUP_HEAD, _context.getResources().getDrawable(R.drawable.cogroup));
			
			this.m_staticIconArr.append(TASK_MSG_HEAD, _context.getResources().getDrawable(R.drawable.task_msg));

		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Checks the static cache before the dynamic one and never loads anything; because LARGE is
	 * not appended, it only finds small-keyed entries such as the constructor's and those from
	 * saveDrawable.
	 */
	public Drawable getAlreadyLoad(String _name, boolean _isGray) {
		String key = _name;
		if (_isGray) {
			key += GRAY;
		}

		return this.m_staticIconArr.containsKey(key) ? this.m_staticIconArr.get(key)
				: this.m_iconArr.containsKey(key) ? this.m_iconArr.get(key) : null;
	}

	/**
	 * 获取头像，系统公用头像
	 * 
	 * @param _name
	 *            文件名
	 * @param _isGray
	 *            是否灰色头像
	 * @param _isSmall
	 *            是否小头像
	 * @return 获取的drawable
	 */
	public Drawable GetHeadDefault(String _name, boolean _isGray, boolean _isSmall)
	{
		Drawable _drawable = null;
		String _key = _name;
		if (_isGray)
		{
			_key += GRAY;
		}
		if (!_isSmall)
		{
			_key += LARGE;
		}

		// Example: ("gm", true, true) gives key "gm_gray" and hits the static cache; ("gm", false,
		// false) gives "gm_large", misses both caches and opens the asset "Head/userHead/gm" with
		// the name used unchanged as a file name.
		if (this.m_staticIconArr.containsKey(_key))
		{
			_drawable = this.m_staticIconArr.get(_key);
		} else if (this.m_iconArr.containsKey(_key))
		{
			_drawable = this.m_iconArr.get(_key);
		} else
		{
			// 图片缓存池里没有找到，直接从assert池中获取
			try
			{
				String fn = ASSERT_USERHEAD_PATH + _name;
				InputStream _is = this.m_amgr.open(fn);

				// DecodeBitmapStream closes _is itself; a null result is not cached, so the asset
				// is opened again on the next request.
				Drawable _map = DecodeBitmapStream(_is, _isGray, _isSmall, true);
				if (_map == null)
				{
					_drawable = null;
				} else
				{
					_drawable = _map;
					this.m_iconArr.append(_key, _drawable);
					if (this.m_iconArr.size() > MAX_ICON_NUM)
					{
						this.m_iconArr.removeAt(0);
					}
				}

			} catch (IOException e)
			{
				e.printStackTrace();
				_drawable = null;
			}
		}

		return _drawable;
	}

	/**
	 * 获取绝对路径头像文件，适用本地头像
	 * 
	 * @param _fullPath
	 *            文件路径
	 * @param _isGray
	 *            是否灰色头像
	 * @param _isSmall
	 *            是否小头像
	 * @return 获取的drawable
	 */
	public Drawable GetHeadFromFileFullPath(String _fullPath, boolean _isGray, boolean _isSmall)
	{
		Drawable _drawable = null;

		String _path = _fullPath;
		String _key = _path;
		if (_isGray)
		{
			_key += GRAY;
		}
		if (!_isSmall)
		{
			_key += LARGE;
		}

		// Only the dynamic cache is checked, since static entries are keyed by short names rather
		// than paths.
		if (this.m_iconArr.containsKey(_key))
		{
			_drawable = this.m_iconArr.get(_key);
		} else if (!FileManager.isFileNonEmpty(_path))
		{
			return null;
		} else
		{
			Drawable _map = DecodeBitmapFile(_path, _isGray, _isSmall, true);
			if (_map == null)
			{
				// A file that exists but cannot be decoded is deleted, including when decoding
				// failed from OutOfMemoryError in DecodeBitmapFile.
				FileManager.deleteFile(_path);
				_drawable = null;
			} else
			{
				_drawable = _map;
				this.m_iconArr.append(_key, _drawable);
				if (this.m_iconArr.size() > MAX_ICON_NUM)
				{
					this.m_iconArr.removeAt(0);
				}
			}
		}
		return _drawable;
	}

	/**
	 * 获取存在流中的图标
	 * 
	 * @param _is
	 *            数据流
	 * @param _isGray
	 *            是否灰色头像
	 * @param _isSmall
	 *            是否小头像
	 * @return 获取的图标
	 */
	private Drawable DecodeBitmapStream(InputStream _is, boolean _isGray, boolean _isSmall, boolean _isRound)
	{
		BitmapFactory.Options op = new BitmapFactory.Options();

		// 动态获取头像大小
		int smsize = 1;
		op.inJustDecodeBounds = true;
		// The bounds pass consumes the stream, so it is marked and reset before the real decode;
		// this relies on the stream supporting mark and reset, and a failed reset is only printed.
		_is.mark(Integer.MAX_VALUE);
		BitmapFactory.decodeStream(_is, null, op);
		try
		{
			_is.reset();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		int _maxHeadSize = _isSmall ? MAX_SMALL_HEAD_SIZE : MAX_LARGE_HEAD_SIZE;
		if (op.outWidth > _maxHeadSize)
		{
			smsize = op.outWidth / _maxHeadSize;

		}
		// When both sides exceed the target, the height quotient replaces the width one. Example:
		// 200x150 for a small head gives 200/48 = 4, then 150/48 = 3, so inSampleSize is 3.
		if (op.outHeight > _maxHeadSize)
		{
			smsize = op.outHeight / _maxHeadSize;
		}

		op.inSampleSize = smsize;
		op.inJustDecodeBounds = false;
		// RGB_565 drops alpha, unlike the ARGB_4444 used for files in DecodeBitmapFile.
		op.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap _bm = null;

		_bm = BitmapFactory.decodeStream(_is, null, op);
		try
		{
			_is.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		if (_bm == null)
		{
			CCLog.d("CCBitmapHead decodeBitmapStream is null; inputStream is null?" + (_is == null));
			return null;
		}

		if (_isGray)
		{
			Bitmap _tbm = ToGray(_bm);
			// ToGray draws into a new bitmap, so the source can be recycled and replaced.
			_bm.recycle();
			_bm = _tbm;
		}
		Drawable _drawable = null;
		if (_isRound)
		{
			_drawable = toRoundCorner(_bm, CORNER);
			// toRoundCorner copies the pixels into its own bitmap, so the source is recycled; the
			// unmasked branch wraps _bm itself and leaves it alive.
			_bm.recycle();
		} else
		{
			_drawable = new BitmapDrawable(_bm);
		}

		return _drawable;
	}

	/**
	 * 获取本地头像文件内容
	 * 
	 * @param _path
	 *            文件路径
	 * @param _isGray
	 *            是否灰色头像
	 * @param _isSmall
	 *            是否小头像
	 * @return 头像图标
	 */

	private Drawable DecodeBitmapFile(String _path, boolean _isGray, boolean _isSmall, boolean _isRound)
	{
		BitmapFactory.Options op = new BitmapFactory.Options();
		Drawable _drawable = null;
		// 动态获取头像大小
		int smsize = 1;
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(_path, op);

		int _maxHeadSize = _isSmall ? MAX_SMALL_HEAD_SIZE : MAX_LARGE_HEAD_SIZE;
		if (op.outWidth > _maxHeadSize)
		{
			smsize = op.outWidth / _maxHeadSize;

		}
		if (op.outHeight > _maxHeadSize)
		{
			smsize = op.outHeight / _maxHeadSize;
		}

		op.inSampleSize = smsize;
		op.inJustDecodeBounds = false;
		op.inPreferredConfig = Bitmap.Config.ARGB_4444;
		Bitmap _bm = null;
		try
		{
			_bm = BitmapFactory.decodeFile(_path, op);

		} catch(OutOfMemoryError e)
		{
			CCLog.e("decodeFile out of memory " + _path);
		}
		if (_bm == null)
		{
			_drawable = null;
		} else
		{
			if (_isGray)
			{
				Bitmap _tbm = ToGray(_bm);
				_bm.recycle();
				_bm = _tbm;
			}

			if (_isRound)
			{
				_drawable = toRoundCorner(_bm, CORNER);
			} else
			{
				_drawable = new BitmapDrawable(_bm);
			}
			_bm.recycle();
		}

		return _drawable;
	}

	
	private Drawable toRoundCorner(Bitmap bitmap, int pixels)
	{
		// The source is drawn into a separate ARGB_4444 bitmap, so the returned Drawable does not
		// depend on the caller's Bitmap.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(output);

		final int color = 0xffd9d9d9;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final Rect rectDst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		// With radius 0 the mask drawn below is a plain rectangle over the whole image.
		final float roundPx = 0;

		paint.setAntiAlias(true);
		
		// 透明背景
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the mask was painted, so the mask colour itself
		// never shows in the result.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rectDst, paint);

		return new BitmapDrawable(output);
	}

	/**
	 * 转化为灰色头像
	 * 
	 * @param _bm
	 *            目标图标
	 * @return 处理后的灰色图标
	 */
	private Bitmap ToGray(Bitmap _bm)
	{
		int w = _bm.getWidth();
		int h = _bm.getHeight();
		Bitmap _ret = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(_ret);
		Paint p = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps every pixel to its luminance; the source bitmap is left untouched and
		// the caller decides whether to recycle it.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		p.setColorFilter(f);
		c.drawBitmap(_bm, 0, 0, p);
		return _ret;
	}

	/**
	 * 存储从图片选择控件里选择的图片
	 * 
	 * @param _url
	 *            图片url
	 * @param _isGray
	 *            是否灰色
	 * @param _bitmap
	 *            bitmap格式的图片
	 * @return Drawable格式的图片
	 */
	public Drawable saveDrawable(String _url, boolean _isGray, Bitmap _bitmap)
	{
		Drawable _ret = null;
		if (_url == null || _url.equals("") || _bitmap == null)
		{
			return _ret;
		}
		// The key never gets LARGE, so the stored head is found by getAlreadyLoad but not by a
		// non-small GetHeadFromFileFullPath lookup.
		String _key = _url;

		if (_isGray)
		{
			_key += GRAY;
		}
		// 如果有 这种头话 缓存 则不存储
		if (this.m_iconArr.containsKey(_key))
		{
			// An existing entry wins and the passed bitmap is ignored, not replaced.
			_ret = this.m_iconArr.get(_key);
		} else
		{

			if (_isGray)
			{
				// 如果是灰色 头像 则使用 ToGray函数 转化为灰度 保存
				_bitmap = ToGray(_bitmap);
				if (_bitmap == null)
				{
					return _ret;
				}
			}
			// The caller's Bitmap is not recycled here; only the masked copy is cached and
			// returned.
			_ret = toRoundCorner(_bitmap, CORNER);
			m_iconArr.append(_key, _ret);
			if (m_iconArr.size() > MAX_ICON_NUM)
			{
				m_iconArr.removeAt(0);
			}

		}
		return _ret;
	}
}
