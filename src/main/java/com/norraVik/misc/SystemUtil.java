/*
 * Android device helpers: a free-memory lookup, a check of an image's size against the GL texture
 * limit, integer radix formatting, memory-saving bitmap decoding and random digit strings.
 * isBitmapTooLarge and decodeSampledBitmap both read only the image header first, so the size is
 * known without allocating pixels; decodeSampledBitmap then turns that size into a sample factor
 * through calculateInSampleSize before the real decode.
 */
package com.norraVik.misc;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.support.annotation.IntRange;
import android.text.format.Formatter;

import java.io.File;
import java.util.Random;

public class SystemUtil
{
	public static long getAvailableMemory(Context applicationContext)
	{
		// Stays 0 and is returned if the service lookup or the memory query throws.
		long availMem = 0L;
		try
		{
			ActivityManager am = (ActivityManager)applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(outInfo);
			Logger2.debug("CCUtility", "CCUtility,available memory:" + Formatter.formatFileSize(applicationContext, outInfo.availMem) + 
                    " threshold:" + Formatter.formatFileSize(applicationContext, outInfo.threshold) + " lowMemory:" + outInfo.lowMemory);
			return outInfo.availMem;

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return availMem;
	}

	public static boolean isBitmapTooLarge(String filePath)
	{
		boolean isTooLarge = false;

		if(new File(filePath).exists())
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
			int width = opts.outWidth;
			int height = opts.outHeight;
			// Android sets outWidth and outHeight to -1 when the header cannot be decoded, so an
			// unreadable file counts as not too large.
			if(width != -1 && height != -1 && (width > getMaxTextureSize() || height > getMaxTextureSize()))
			{
				isTooLarge = true;
			}
		}

		return isTooLarge;
	}

	private static int getMaxTextureSize()
	{
		int[] maxTextureSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		// A first query can leave 0, so it is retried once; 2048 is used if the value is still not
		// positive.
		if(maxTextureSize[0] == 0)
		{
			GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		}
		return maxTextureSize[0] > 0 ? maxTextureSize[0] : 2048;
    }

    /**
     * Converts l to base r by repeated division; count is incremented before each store, so
     * remainders fill m from index 1 up and are read back from the highest index down. For 10 in
     * base 2 it stores 0,1,0,1 and yields "1010".
     */
    public static String toRadixString(final long l, final long r) {
        long St = l;
        int count = 0;
        if(St == 0) {
            return "0";
        }

        //数字进制转换
        long[] m = new long[100];
        while(St != 0) {

            long np = St % r;
            St = St / r;
            if(++count == 99) {
                break;
            }
            m[count] = np;
        } // -- while -- end --
        //拼接结果数据
        String result = new String();
        while(count >= 1) {

            if(m[count] >= 10) {
                // Digits of ten or more become letters by adding a fixed character offset, so
                // bases above 10 print letter digits.
                result += (char)(m[count] + 55);
            }  else {
                result += (m[count]);
            }
            count--;
        }
        return result;
    }

    /**
     * 加载bitmap
     * @param path
     * 图片路径
     * @param reqWidth
     *      0表示不需要压缩
     * @param reqHeight
     *      0表示不需要压缩
     * @return 位图
     */

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight)
    {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;//高
        final int width = options.outWidth;//宽
        int inSampleSize = 1;

        // Example: a 4000x3000 image with a 1000x1000 request gives ratios 4 and 3, and the
        // larger, 4, is kept. A zero request dimension leaves its ratio at 0, and with both zero
        // the result normalises to 1, meaning no scaling.
        if (height > reqHeight || width > reqWidth)
        {

            int wSampleSize = 0;//原图宽除以想要图宽的结果
            if(width > reqWidth && reqWidth != 0){
                wSampleSize = (int) Math.floor((double) width / (double) reqWidth);
            }
            int hSampleSize = 0;//原图高除以想要图高的结果>>>向下取最近整数
            if(height > reqHeight && reqHeight != 0){
                hSampleSize = (int) Math.floor((double) height / (double) reqHeight);
            }
            inSampleSize = Math.max(wSampleSize, hSampleSize);//最终结果>>>最大的压缩比>在最大的压缩比基础上进行压缩

        }

        /*不超过8时取不小于它的2的次幂，否则取8的倍数*/
        if (inSampleSize <= 8)
        {
            // Ratios up to 8 round up to a power of two (3 becomes 4, 5 becomes 8); larger ones
            // round up to a multiple of 8 (10 becomes 16).
            int normalizedSize = 1;
            while (normalizedSize < inSampleSize)
            {
                normalizedSize <<= 1;
            }
            inSampleSize = normalizedSize;
        }
        else
        {
            inSampleSize = (inSampleSize + 7) / 8 * 8;
        }

        return inSampleSize;
    }

    public static String generateRandomDigits(@IntRange(to=15) final int digitsCount)
    {
        // Digits are drawn independently, so leading zeros occur and the result must stay a
        // string; the IntRange bound is only a lint hint and is not checked here.
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<digitsCount; ++i)
        {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

}
