/*
 * Static helpers that save a Bitmap as a JPEG file, read an image file back into a Bitmap, decode
 * an image file shrunk by a power of two until neither side exceeds 256 pixels, and take the
 * Bitmap out of a BitmapDrawable. The file methods report failure by returning false or null and
 * print or swallow the exception instead of throwing it. No state is kept between calls.
 */
package com.norraVik.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**图片扩展类*/
public class CCBitmap {

	/**
	 * 保存Bitmap图片至指定路径
	 * @param _pic					Bitmap图片
	 * @param _filePath			保存路径
	 * @return boolean				是否保存成功
	 */
	public static boolean saveBitmap(Bitmap _pic, String _filePath)
	{
		boolean _ret = false;
		if(_pic == null || _filePath == null)
		{
			return _ret;
		}
		
		//创建文件
		File _file = new File(_filePath);
		try {
			// The boolean result is ignored, so a file that already exists is simply opened and
			// overwritten by the stream below.
			_file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return _ret;
		}
		
		FileOutputStream _out;
		try {
			_out = new FileOutputStream(_file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return _ret;
		}
		
		// JPEG has no alpha channel, so transparent pixels of the source lose their transparency;
		// quality 100 is the highest JPEG setting.
		_pic.compress(Bitmap.CompressFormat.JPEG, 100, _out);
		
		try {
			_out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// The stream is closed even when flushing fails, so the file handle does not stay open
			// before false is returned.
			try { _out.close(); } catch (IOException e2) { e2.printStackTrace(); }
			return _ret;
		}
		
		try {
			_out.close();
		}catch (IOException e) {
			e.printStackTrace();
			return _ret;
		}
		
		_ret = true;
		return _ret;
	}
	
	/**
	 * 读取文件
	 * @param _filePath			文件路径
	 * @return Bitmap			读取的图片，失败为null
	 */
	public static Bitmap readBitmap(String _filePath)
	{
		Bitmap _pic = null;
		
		if(_filePath == null)
		{
			return _pic;
		}
		
		try
		{
		    FileInputStream _in = new FileInputStream(_filePath);
		    // decodeStream returns null when the data cannot be decoded, and any exception is
		    // swallowed, so the caller only ever sees a Bitmap or null.
		    _pic = BitmapFactory.decodeStream(_in);
		    _in.close();
		}
		catch(Exception e)
		{
		}
		
		return _pic;
	}
	
	/**
	 * 读取GIF动画
	 * @param _filePath			文件路径
	 * @return Bitmap			缩放后的图片，失败为null
	 */
	public static Bitmap getBitmapFromGIF(String _filePath)
	{
		if(_filePath == null)
		{
			return null;
		}
		
		BitmapFactory.Options _options;
		BufferedInputStream _in;
		try {
			_in = new BufferedInputStream(new FileInputStream(new File(_filePath)));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}
		
		_options = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight without allocating pixels; it consumes
		// the stream, which is why the file is opened a second time for the real decode.
		_options.inJustDecodeBounds = true;
		
		BitmapFactory.decodeStream(_in, null, _options);
		try {
			_in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		
		// 宽或高超过256时按2的幂缩小
		int ratio = 0;
		// Each step halves both sides until both fit in 256. Example: 1000x600 needs 1000>>2 = 250
		// and 600>>2 = 150, so ratio is 2 and inSampleSize becomes 4.
		while ((_options.outWidth >> ratio > 256) || (_options.outHeight >> ratio > 256)) {
			ratio += 1;
		}
		
		try {
			_in = new BufferedInputStream(new FileInputStream(new File(_filePath)));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
			}
		_options.inSampleSize = (int)Math.pow(2, ratio);
		_options.inJustDecodeBounds = false;
		Bitmap _gifbitmap = BitmapFactory.decodeStream(_in, null, _options);
		try {
			_in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return _gifbitmap;
	}

	public static Bitmap fromDrawableToBitmap(Drawable _drawable)
	{
		// A Drawable that is not a BitmapDrawable makes the cast throw ClassCastException, and a
		// null argument throws NullPointerException on getBitmap.
		BitmapDrawable _bd = (BitmapDrawable) _drawable;
        return _bd.getBitmap();
	}
}
