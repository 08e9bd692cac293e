/*
 * Turns picture files or camera bytes into JPEG files, shrinking them by decoder sampling,
 * scaling, lower JPEG quality or smaller dimensions. compressPicture reads bounds, samples through
 * ImageCompressor, rescales and hands the bitmap to saveBitmapUnderSize, which lowers quality
 * until the data fits. compressImageFile instead keeps quality 85 and shrinks dimensions. Both
 * name their output by the current millisecond under FileUtils.getCardDir(). The camera methods
 * decode, crop and rotate, then pass the result to saveBitmapAsJpeg, which recycles the bitmap
 * once the path check passes, so callers must not use it afterwards.
 */
package com.zallarix.sdk.contact.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
	
	/**
	 * 尝试把bitmap保存为jpg文件,成功返回写入路径，失败返回null
	 * 
	 * @param bitmap
	 * @param filePath Jpg文件的写入路径
	 * @return
	 */
	public static String saveBitmapAsJpeg(Bitmap bitmap, String filePath) {
		// A null or empty path returns here, before the try block, so in that case the bitmap is
		// not recycled and stays usable by the caller.
		if (filePath == null || filePath.equals(""))
			return null;
		File objFile;
		try {
			objFile = new File(filePath);
			if (!objFile.exists()) {
				// createNewFile runs only for a missing file; an existing file is truncated by the
				// stream opened next, not appended to.
				objFile.createNewFile();
			}
			FileOutputStream outputStream = new FileOutputStream(objFile);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				outputStream.flush();
			} finally {
				outputStream.close();
			}
			return filePath;
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// This finally block runs after a successful write, after a caught IOException and
			// after any other exception alike, so the caller's bitmap ends up recycled in each
			// case.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return null;
	}
	
	/**
	 * 图片按质量压缩后保存
	 * @param bitmap
	 * @param maxK 压缩后图片的最大空间 
	 * @param filePath 写入路径
	 * @return 成功返回写入路径，失败返回null
	 */
	public static String saveBitmapUnderSize(Bitmap bitmap, int maxK, String filePath) {
		
		if (filePath == null || filePath.equals(""))
			return null;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		
		SdkLog.logInfo("PicConvert", "compress(1) size: " + baos.toByteArray().length);
		
		// Quality starts at 95 because the quality-100 pass has already been measured. Each pass
		// encodes at the current value and then subtracts 5, so the qualities tried are 95, 90,
		// ..., 5, 0. After the pass at 0 the value is -5 and the loop stops, even if the data is
		// still over the limit.
		int options = 100 - 5; 
		// maxK is in kilobytes, so maxK 200 gives a limit of 204800 bytes.
		int maxLength = maxK * 1024;
        while (baos.toByteArray().length > maxLength) { // 循环判断如果压缩后图片是否大于maxK,大于继续压缩
            baos.reset();//重置baos即让下一次的写入覆盖之前的内容
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 5; //每次减5%
            if(options < 0)  //质量已降到0以下，停止压缩
            	break;
        }
        SdkLog.logInfo("PicConvert", "compress(2) size:" + baos.toByteArray().length);
        byte[] buf = baos.toByteArray();
        if (buf == null) {
        	return null;
        }
		// This method does not recycle the bitmap, so the caller still owns it.
		try {
			File objFile = new File(filePath);
			if (!objFile.exists()) {
				objFile.createNewFile();
			}
			FileOutputStream outputStream = new FileOutputStream(objFile);
			try {
				outputStream.write(buf);
				outputStream.flush();
			} finally {
				outputStream.close();
			}
			return filePath;
		}catch (Exception e) {
			e.printStackTrace();
		}

        return null;
	}
	
	/**
	 * Reads bounds, decodes with a sample factor for 1080x648, rescales, saves at most 200 KB in
	 * the card directory, then deletes the original. The original is deleted only after the new
	 * file is written. A failed save returns null. An undecodable
	 * file ends in the catch and gives null.
	 */
	public static String compressPicture(String picturePath, boolean deleteOriginal) {
		
		String convertPath = null;
		
		if (picturePath != null) {
			try {
				
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The bounds-only decode fills just outWidth and outHeight for computeSampleSize.
				// The same options object is reused for the real decode, so inJustDecodeBounds
				// must be set back to false first.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picturePath, opts);
				// Example: a 4000x3000 file gives min(3000/648, 4000/1080) in integer division,
				// which is min(4, 3) = 3.
				int inSimpleSize = ImageCompressor.computeSampleSize(opts, 1080, 648);
				opts.inSampleSize = inSimpleSize;
				opts.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(picturePath, opts);
				
				// compressBitmap recycles the decoded bitmap when it makes a scaled copy, so only
				// the returned bitmap may be used from here on.
				bitmap = ImageCompressor.compressBitmap(bitmap);
				
				String savePath = FileUtils.getCardDir() + File.separator + System.currentTimeMillis()
						+ ".jpg";
				
				if (BitmapUtils.saveBitmapUnderSize(bitmap, 200, savePath) == null) {
					return null;
				}
				
				if (deleteOriginal) {
					// deleteFile returns false for a missing path or a directory, and that result
					// is not checked.
					FileUtils.deleteFile(picturePath);
				}

                SdkLog.logDebug("PicConvert", "compress save path: " + savePath);
				convertPath = savePath;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertPath;
	}
	
	/**
	 * The quality-100 output is kept when it fits in 280 KB. Otherwise quality drops to 85 and
	 * each pass shrinks both sides to 90%, about 81% of the pixels, until it fits. The source is
	 * deleted in the finally block only if writing succeeds; a failed write returns null.
	 */
	public static String compressImageFile(String srcPath, boolean deleteSrcFile) {
		if (TextUtils.isEmpty(srcPath)) {
			return null;
		}
		
		String distPath = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Decodes at full resolution with no sample size, so large files are held whole in memory.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
		if (bitmap == null) {
			return null;
		}
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		
		DebugLog.logDebug("PicConvert", "compressImage2(): original size: " + baos.toByteArray().length);

		// The threshold is 280 * 1024 = 286720 bytes, and the check uses the length of the
		// quality-100 encoding.
		if (baos.toByteArray().length > 280 * 1024) {
			baos.reset();
			quality = 85;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			Matrix matrix = new Matrix();
			int max_length = 280 * 1024;
			
			DebugLog.logDebug("PicConvert", "compressImage2(): size: " + baos.toByteArray().length);

			while (baos.toByteArray().length > max_length) {
				// setScale resets the matrix on each pass. The shrink compounds through the bitmap
				// itself, so 2000x1500 becomes 1800x1350, then 1620x1215.
				matrix.setScale(0.9f, 0.9f);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				
				DebugLog.logDebug("PicConvert", "compressImage2(): compressing size: "
						+ baos.toByteArray().length + ", width=" + bitmap.getWidth() + ", height=" + bitmap.getHeight());

			}
		}
		
		String savePath = FileUtils.getCardDir() + File.separator + System.currentTimeMillis() + ".jpg";
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(savePath);
			fileOutputStream.write(baos.toByteArray());
			fileOutputStream.flush();
			distPath = savePath;
		} catch (IOException e) {
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
				}
			}
			try {
				baos.close();
			} catch (IOException e) {
			}
			// Recycles the last bitmap, which is the latest scaled copy when the loop ran.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			if (deleteSrcFile && distPath != null) {
				File srcFile = new File(srcPath);
				if (srcFile.exists()) {
					srcFile.delete();
				}
			}
		}
		return distPath;
	}
	
	/**
	 * cropRect.right and cropRect.bottom are passed as width and height, not as edge coordinates.
	 * Rotation is applied after cropping, so the rectangle is in unrotated pixels. A failed save
	 * returns null.
	 */
	public static String saveRotatedCrop(byte[] data, String savePath, int rotation, Rect cropRect) {
		
		Bitmap destBitmap;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		destBitmap = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.right, cropRect.bottom, matrix, true);
		// createBitmap may return the source object itself. In that case the source is not
		// recycled here, and saveBitmapAsJpeg recycles it instead.
		if (destBitmap != bitmap && bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		
		return BitmapUtils.saveBitmapAsJpeg(destBitmap, savePath);
	}
	
	/**
	 * Decodes camera bytes with a sample size that keeps each side at or under 2048. It then
	 * scales the crop region from full-resolution pixels down to the decoded size, crops, rotates
	 * and saves through saveBitmapAsJpeg. cropRect.right and cropRect.bottom are read as width and
	 * height.
	 */
	public static String saveCameraPicture(byte[] data, String savePath,
                                           int rotation, Rect cropRect) {
		/* 缩放最长边在2048以内 */
		Bitmap destBitmap = null;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
        
        /* 设置为true,只会解析图的边框大小 */
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int originWidth = opts.outWidth;
        SdkLog.logDebug("PicConvert", "saveCameraPicture2(1): " + opts.outWidth + "*" + opts.outHeight);
        // Example: 4160x3120 gives ceil(4160/2048) = 3 and ceil(3120/2048) = 2, so the sample size
        // is 3.
        int inSimpleSize = ImageCompressor.computeSampleSize2048(opts);
        opts.inSampleSize = inSimpleSize;
        opts.inJustDecodeBounds = false;
        try {
            //直接decode有可能成功
	        destBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (OutOfMemoryError e) {
			SdkLog.logError("PicConvert", "failed to allocate memory for bitmap");
            if (destBitmap != null && !destBitmap.isRecycled()) {
                destBitmap.recycle();
            }
			//OOM了,再加一点点缩放比例再decode
			opts.inSampleSize += 1;
			destBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		}
        if (destBitmap == null) {
        	return null;
        }
        
        SdkLog.logDebug("PicConvert", "saveCameraPicture2(2): " + destBitmap.getWidth() + "*" + destBitmap.getHeight());

        int x = cropRect.left;
		int y = cropRect.top;
		int width = cropRect.right;
		int height = cropRect.bottom;
		
		SdkLog.logDebug("PicConvert", "(1) x=" + x + ", y=" + y + ", width=" + width + ", height=" + height);
		
		// Sampling is detected by width alone, and the width ratio is applied to both axes.
		if (originWidth != destBitmap.getWidth()) {
			//当前图片已经缩小，所以剪切区域应该按同样的比例缩小
			float scale = (float)originWidth / (float)destBitmap.getWidth();
			// Compound division on an int converts the float quotient back to int by truncation.
			x /= scale;
			y /= scale;
			width /= scale;
			height /= scale;
		}
		
		// Trims width and height so the region ends at the bitmap edge, because createBitmap
		// rejects a region that runs past it. x and y are not changed.
		if ((x + width) > destBitmap.getWidth()) {
			width = destBitmap.getWidth() - x;
		}
		if ((y + height) > destBitmap.getHeight()) {
			height = destBitmap.getHeight() - y;
		}
		SdkLog.logDebug("PicConvert", "(2) x=" + x + ", y=" + y + ", width=" + width + ", height=" + height);
		
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		Bitmap cropBitmap = Bitmap.createBitmap(destBitmap, x, y, width, height, matrix, true);
		// Recycles the decoded bitmap only when a separate cropped copy was made.
		if (cropBitmap != destBitmap) {
			if (!destBitmap.isRecycled()) {
				destBitmap.recycle();
			}
		}
		return BitmapUtils.saveBitmapAsJpeg(cropBitmap, savePath);
	}
	
    /** 
     * 根据文件路径解码一个按需缩小的图片，内存不足时将目标尺寸减半重试
     * @param path 图片文件路径
     * @param reqWidth 目标宽度
     * @param reqHeight 目标高度
     * @return Bitmap 缩小后的Bitmap
     */  
    public static Bitmap decodeSampledBitmap(String path, int reqWidth,  
            int reqHeight) {  
        Bitmap bitmap;  
  
        try {
        	BitmapFactory.Options options = new BitmapFactory.Options();
           
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
          
            options.inSampleSize = ImageCompressor.computeSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
  
            bitmap = BitmapFactory.decodeFile(path, options);  
        } catch (OutOfMemoryError e) {  
        	// Halving the targets makes computeSampleSize choose a larger factor. For example,
        	// 1080x648 becomes 540x324 on the first retry.
        	bitmap = decodeSampledBitmap(path, reqWidth / 2, reqHeight / 2);  
        }  
  
        return bitmap;  
    }  

}
