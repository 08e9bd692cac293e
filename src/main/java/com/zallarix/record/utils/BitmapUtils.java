/*
 * Converts camera frames to bitmaps, scales, mirrors and rotates bitmaps, and writes them as JPEG
 * files. saveTransformedBitmap passes the result of transformBitmap to saveBitmap. saveBitmap
 * prepares the target path through FileUtils and recycles the bitmap it is given on every path,
 * including success, so callers must not use that bitmap afterwards.
 */
package com.zallarix.record.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static Bitmap transformBitmap(final Bitmap origin, final int bitmapWidth, final int bitmapHeight,
                                  final int outputWidth, final int outputHeight, final boolean mirror, final int rotationDegrees) {
        // Scale factors map the source size onto the output size; for a 640x480 source and a
        // 320x240 output both are 0.5.
        final float scaleX = (float)outputWidth / (float)bitmapWidth;
        final float scaleY = (float)outputHeight / (float)bitmapHeight;
        final Matrix matrix = new Matrix();
        // A negative x scale mirrors the image horizontally.
        final float scaleX2 = mirror ? (-1.0f * scaleX) : scaleX;
        // Scaling and rotation both pivot on the source centre, and preScale followed by
        // postRotate means scaling is applied before rotation.
        matrix.preScale(scaleX2, scaleY, bitmapWidth / 2, bitmapHeight / 2);
        matrix.postRotate((float)rotationDegrees, bitmapWidth / 2, bitmapHeight / 2);
        // createBitmap applies the matrix to the whole source with filtering, and the result takes
        // the size of the transformed bounds, so a 90-degree rotation swaps the output width and
        // height.
        return Bitmap.createBitmap(origin, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
    }

    public static Bitmap yuvToBitmap(final byte[] data, final int format, final int width, final int height) throws IOException {
        Bitmap bitmap = null;
        // Only format 17 is converted, with the bytes read as NV21; any other format returns null.
        if (format == 17) {
            final YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // YuvImage has no direct bitmap output, so the frame goes through an in-memory JPEG at
            // quality 100 and is decoded back.
            image.compressToJpeg(new Rect(0, 0, width, height), 100, stream);
            bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            stream.close();
        }
        return bitmap;
    }

    public static boolean saveTransformedBitmap(final Bitmap src, final int outWidth, final int outHeight,
                                         final int rotationDegrees, final boolean flipHorizontal, final String saveFilePath) {
        final Bitmap transformedBitmap = transformBitmap(src, src.getWidth(), src.getHeight(), outWidth, outHeight, flipHorizontal, rotationDegrees);
        return saveBitmap(transformedBitmap, saveFilePath);
    }

    public static boolean saveBitmap(final Bitmap src, final String saveFilePath) {
        boolean res = false;
        // prepareFile deletes any existing file and creates missing parent directories; if it
        // fails, the bitmap is still recycled and false is returned.
        if (!FileUtils.prepareFile(saveFilePath)) {
            recycleBitmap(src);
            Log.w("BitmapUtils", "CreatePath failed!");
        } else {
            FileOutputStream bos = null;
            try {
                File myCaptureFile = new File(saveFilePath);
                bos = new FileOutputStream(myCaptureFile);
                // If compress returns false, control falls through to the recycle below and false
                // is returned.
                if (src.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                    bos.flush();
                    bos.close();
                    res = true;
                    recycleBitmap(src);
                    return res;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit, including after the close above, so the stream is also
                // closed on the exception paths.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            recycleBitmap(src);
        } return res;
    }

    /**
     * Null and already-recycled bitmaps are ignored, so repeated calls do nothing further.
     */
    public static void recycleBitmap(final Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
