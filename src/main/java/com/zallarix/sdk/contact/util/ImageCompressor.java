/*
 * Sizing helpers for downscaling images. The two sample-size methods read only outWidth and
 * outHeight from a bounds-only decode and return a decoder sample factor. compressBitmap then
 * scales a decoded bitmap toward a 1080 by 648 box, turning the box to match the bitmap's
 * orientation, and recycles the input when it makes a new bitmap.
 */
package com.zallarix.sdk.contact.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;

public class ImageCompressor {

    private static int maxLongSide = 1080;
    private static int maxShortSide = 648;

    /**
     * Lower thresholds: a bitmap that reaches either of these sides, but not both max sides, is
     * still scaled to the max box.
     */
    private static int thumbLongSide = 854;
    private static int thumbShortSide = 512;

    public static int computeSampleSize2048(BitmapFactory.Options options) {
        int w = options.outWidth;
        int h = options.outHeight;
        int size = 1;
        // A side of exactly 2048 keeps factor 1, while 2049 gives ceil(1.0005) = 2.
        if (w > 2048) {
            size = (int) Math.ceil(w / 2048d);
        }
        int sizeHeight = 1;
        if (h > 2048) {
            sizeHeight = (int) Math.ceil(h / 2048d);
        }
        return Math.max(size, sizeHeight);
    }

    public static int computeSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int w = options.outWidth;
        int h = options.outHeight;

        int inSimpleSize = 1;

        // Landscape and square images compare width with maxWidth. Portrait images swap the
        // limits, so the long side always meets the larger bound.
        if (w >= h) {
            //w>=h,且大于最大边界，那就是以w为最大值
            if (w > maxWidth
                    || h > maxHeight) {
                // 整数相除后取两边中较小的缩放倍数
                inSimpleSize = Math.round(h / maxHeight);
                // The integer division happens before Math.round, so each factor is the floor of
                // its ratio. For example, 1500x1000 gives min(1000/648, 1500/1080) = min(1, 1) =
                // 1.
                int inSimpleSizeTemp = Math.round(w / maxWidth);

                if (inSimpleSize > inSimpleSizeTemp) {
                    inSimpleSize = inSimpleSizeTemp;
                }

            }
        } else {
            if (w > maxHeight
                    || h > maxWidth) {
                // Portrait example: 1000x3000 gives min(3000/1080, 1000/648) = min(2, 1) = 1.
                inSimpleSize = Math.round(h / maxWidth);
                int inSimpleSizeTemp = Math.round(w / maxHeight);

                if (inSimpleSize > inSimpleSizeTemp) {
                    inSimpleSize = inSimpleSizeTemp;
                }
            }
        }

        SdkLog.logInfo("PicConvert", "size: " + w + "*" + h + ", inSampleSize:" + inSimpleSize);
        return inSimpleSize;
    }

    public static Bitmap compressBitmap(Bitmap bitmap) throws IOException {

        Bitmap destBMP;

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        float scale = 0.0f;

        SdkLog.logInfo("PicConvert", "compress(1) size: " + width + "*" + height);

        // The larger of the two ratios is kept, so the image fills the box on one side and may
        // overflow it on the other. Example: 2000x3000 gives max(648/2000 = 0.324, 1080/3000 =
        // 0.36) = 0.36, which yields 720x1080.
        if (height > width) {
            if (width >= maxShortSide
                    && height >= maxLongSide) {
                //取两边中较大的缩放比例
                scale = maxShortSide / width;
                float scaleTwo = maxLongSide / height;

                if (scale < scaleTwo) {
                    scale = scaleTwo;
                }

                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                destBMP = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);

            } else if (width >= thumbShortSide
                    || height >= thumbLongSide) {

                // This branch is reached when the image is under the box on a side but meets a
                // thumb bound. The ratios can exceed 1 here, so it enlarges: 600x900 gives
                // max(1.08, 1.2) = 1.2, which yields 720x1080.
                scale = maxShortSide / width;
                float scaleTwo = maxLongSide / height;

                if (scale < scaleTwo) {
                    scale = scaleTwo;
                }

                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                destBMP = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
            } else {
                // Under both thumb bounds the input is returned as is and is not recycled.
                return bitmap;
            }

        } else {
            if (width >= maxLongSide
                    && height >= maxShortSide) {
                //取两边中较大的缩放比例
                scale = maxLongSide / width;
                float scaleTwo = maxShortSide / height;

                if (scale < scaleTwo) {
                    scale = scaleTwo;
                }

                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                destBMP = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);

            } else if (width >= thumbLongSide
                    || height >= thumbShortSide) {

                scale = maxLongSide / width;
                float scaleTwo = maxShortSide / height;

                if (scale < scaleTwo) {
                    scale = scaleTwo;
                }

                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                destBMP = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
            } else {
                return bitmap;
            }

        }

        // The input is recycled only when createBitmap returned a separate copy.
        if (destBMP != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        SdkLog.logInfo("PicConvert", "compress(2) size: " + destBMP.getWidth() + "*" + destBMP.getHeight());

        return destBMP;
    }

}
