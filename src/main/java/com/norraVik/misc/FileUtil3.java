/*
 * Static helpers for copying, reading, writing, listing and deleting files, and for turning image
 * files into smaller JPEG files or bitmaps. The image methods share one pipeline: decode only the
 * bounds with inJustDecodeBounds, choose an inSampleSize (through calculateSampleSize or a
 * long-side-over-standard ratio), decode the pixels, undo the EXIF rotation through
 * fixExifRotation and getExifRotation, optionally crop or scale, and finally hand the bitmap to
 * compressBitmapToFile, which lowers JPEG quality step by step and writes the bytes. The class has
 * no fields, so each call depends only on its arguments and the file system. Many methods report
 * failure as false or null, while a few declare IOException or throw RuntimeException when an
 * image cannot be decoded.
 */
package com.norraVik.misc;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.FileManager;
import com.norraVik.core.MainApp;
import com.norraVik.task.DownloadThumImageTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class FileUtil3 {

    /**
     * Copies the file byte for byte through a 1024-byte buffer, creating the target or truncating
     * it if it exists. Returns true only after every chunk is written and flushed; any exception,
     * such as a missing source file, is caught and turned into false.
     */
    public static boolean copyFile(String oldPathFile, String newPathFile) {

        int byteread = 0;

        InputStream inStream = null;

        OutputStream fs = null;

        boolean succeed = false;

        try {

            inStream = new FileInputStream(oldPathFile);

            fs = new FileOutputStream(newPathFile);

            byte[] buffer = new byte[1024];

            // read returns -1 at end of stream, so the > 0 test also ends the loop there.
            while ((byteread = inStream.read(buffer)) > 0) {

                fs.write(buffer, 0, byteread);

            }
            fs.flush();

            succeed = true;
        }
        catch (Exception e) {
            succeed = false;

        }
        finally {
            if (inStream != null) {
                try {
                    inStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    if (fs != null) {
                        try {
                            fs.close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
        return succeed;

    }

    /**
     * Counts newline bytes over the whole file, 1024 bytes at a time. An empty file gives 0 and a
     * non-empty file with no newline gives 1. A final line without a trailing newline adds
     * nothing, so the content "a\nb" gives 1 and "a\nb\n" also gives 1.
     */
    private static int countLines(String filePath) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(filePath));
        try {
            byte[] c = new byte[1024];
            int count = 0;
            int readChars = 0;
            boolean empty = true;
            while ((readChars = is.read(c)) != -1) {
                empty = false;
                for (int i = 0; i < readChars; ++i) {
                    if (c[i] == '\n') {
                        ++count;
                    }
                }
            }
            return (count == 0 && !empty) ? 1 : count;
        }
        finally {
            is.close();
        }
    }

    /**
     * Writes the last maxLines lines of the source into newFilePath, overwriting it. The line
     * count from countLines decides how many leading lines to skip, and the source is then read a
     * second time line by line. Returns false if the source is missing, is not a regular file, or
     * any I/O step fails.
     */
    public static boolean keepTailLines(String sourceFilePath, String newFilePath, int maxLines) {
        boolean keepTailSucceed = false;
        File sourceFile = new File(sourceFilePath);
        if (sourceFile.exists() && sourceFile.isFile()) {
            BufferedWriter destWriter = null;
            BufferedReader sourceReader = null;
            try {
                int lines = countLines(sourceFilePath);
                int lastNeedNum = 0;
                // A file with fewer lines than maxLines skips nothing. Example: 10 lines with
                // maxLines 4 gives lastNeedNum 6, so the lines with index 6 to 9 are written.
                if (lines >= maxLines) {
                    lastNeedNum = lines - maxLines;
                }
                sourceReader = new BufferedReader(new FileReader(sourceFile));

                destWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newFilePath)));
                String readLineStr = "";
                int lineIndex = 0;
                while ((readLineStr = sourceReader.readLine()) != null) {
                    // Each kept line is written after a line separator, so the output begins with
                    // an empty line and ends without a separator.
                    if (lineIndex++ >= lastNeedNum) {
                        destWriter.newLine();
                        destWriter.write(readLineStr);
                    }
                }
                destWriter.flush();
                // The finally block closes the writer again; BufferedWriter ignores a second
                // close, so no exception comes from it.
                destWriter.close();
                keepTailSucceed = true;

            }
            catch (IOException e) {
                keepTailSucceed = false;
            }
            finally {
                try {
                    if (sourceReader != null) {
                        sourceReader.close();
                    }
                    if (destWriter != null) {
                        destWriter.close();
                    }
                }
                catch (Exception e2) {
                    // closing errors are ignored
                }
            }
        }
        return keepTailSucceed;
    }

    /**
     * Copies the source from startPosition onward into newFilePath through file channels, in
     * chunks of at most 512000 bytes, and forces each chunk to disk. With isAppend true the bytes
     * go after the existing target content; otherwise the target is truncated first. After each
     * chunk progressListener receives the running position and the source length; a false answer
     * stops the copy and the method returns false. It returns true only when the input channel
     * reaches its end, and exceptions or OutOfMemoryError give false.
     */
    public static boolean copyFileWithProgress(String sourceFilePath, String newFilePath, long startPosition, boolean isAppend,
                                               LongPairPredicate progressListener) {

        File sourceFile = null;

        FileInputStream fin = null;

        FileOutputStream fout = null;

        FileChannel fcin = null;

        FileChannel fcout = null;

        long keepPosition = startPosition;

        try {
            sourceFile = new File(sourceFilePath);

            File toFile = new File(newFilePath);

            fin = new FileInputStream(sourceFile);

            fout = new FileOutputStream(toFile, isAppend);

            fcin = fin.getChannel();

            fcout = fout.getChannel();

            // Seeking the input channel skips the first startPosition bytes of the source; the
            // output side starts at the end of the target only when isAppend is true.
            fcin = fcin.position(startPosition);

            long totalBytes = sourceFile.length();

            boolean isEnd = true;

            int size = 512000;

            while (isEnd) {
                if (fcin.position() == fcin.size()) // copy over
                {
                    fin.close();
                    fout.close();
                    return true;
                }
                // The chunk shrinks to the remaining byte count for the last read. Example: a
                // 1,200,000-byte file copied from 0 is read as 512000, 512000 and then 176000
                // bytes.
                long needReadBytes = fcin.size() - fcin.position();

                if (needReadBytes < size) {
                    size = (int) needReadBytes;
                }
                else {
                    size = 512000;
                }
                // A fresh direct buffer is allocated per chunk; flip switches it from filling to
                // draining so write sends exactly the bytes just read.
                ByteBuffer buffer = ByteBuffer.allocateDirect(size);
                fcin.read(buffer);
                buffer.flip();
                fcout.write(buffer);
                fcout.force(false); // writing data to disk
                // keepPosition is the absolute source offset reported to the listener, so with
                // startPosition 1000 the first report after a full chunk is 513000.
                keepPosition += size;
                // Without a listener isEnd stays true, so the loop runs until the end-of-file
                // return.
                if (progressListener != null) {
                    isEnd = progressListener.test(keepPosition, totalBytes);
                }
            }

            // stopped by the progress listener
            return false;

        }
        catch (OutOfMemoryError e) {
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            try {
                if (fin != null) {
                    fin.close();
                }
                if (fout != null) {
                    fout.close();
                }
            }
            catch (Exception e) {

            }
        }
    }

    /**
     * Reads at most the first 2000 bytes of the file into a fixed buffer and decodes them with the
     * named charset. The loop ends when read returns -1 at end of file, or 0 once the buffer is
     * full and len has dropped to 0. An unknown charset name throws UnsupportedEncodingException,
     * which is an IOException.
     */
    public static String readFileText(String pathFile, String encoding) throws IOException {
        String fileContent = null;

        FileInputStream fin = null;

        try {
            fin = new FileInputStream(pathFile);
            int bufSize = 2000;
            byte[] buffer = new byte[bufSize];
            int offset = 0;
            int len = buffer.length;
            int withReadLen;
            while ((withReadLen = fin.read(buffer, offset, len)) > 0) {
                offset += withReadLen;
                len -= withReadLen;
            }
            fileContent = new String(buffer, 0, offset, encoding);
            // The decoded text is encoded again with the platform default charset and decoded once
            // more, so characters that charset cannot represent are replaced.
            fileContent = new String(fileContent.getBytes());
        }
        finally {

            if (fin != null) {
                fin.close();
            }

        }

        return fileContent;
    }

    /**
     * Loads the whole file into memory through a growing ByteArrayOutputStream, 1024 bytes per
     * read; errors opening or reading the file propagate as IOException.
     */
    public static byte[] readFileBytes(String pathFile) throws IOException {
        byte[] b = new byte[1024];

        File file = new File(pathFile);
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {

            in = new FileInputStream(file);

            out = new ByteArrayOutputStream();

            int n = -1;
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }

            return out.toByteArray();
        }
        finally {
            if (out != null) {
                out.close();
            }

            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Writes data to pathFile, replacing existing content. A null array or a null or empty path
     * returns false without touching the disk, while I/O failures are thrown rather than turned
     * into false.
     */
    public static boolean writeBytesToFile(byte[] data, String pathFile) throws IOException {
        boolean writeSuccess = false;
        if (data != null && !TextUtils.isEmpty(pathFile)) {
            OutputStream output = null;
            try {
                output = new FileOutputStream(new File(pathFile));

                output.write(data);
                output.flush();
            }
            finally {
                if (output != null) {
                    output.close();
                }
            }
            writeSuccess = true;
        }
        return writeSuccess;
    }

    /**
     * Builds "data:image/<imageType>;base64,<payload>" from the whole file, encoded without line
     * breaks. Any read failure gives null, and an empty file encodes to an empty string that is
     * returned without the prefix.
     */
    public static String toBase64DataUri(String imageType, String pathFile) {
        String base64Data = null;
        try {
            byte[] fileBytes = readFileBytes(pathFile);
            base64Data = Base64.encodeToString(fileBytes, Base64.NO_WRAP);
            if (!TextUtils.isEmpty(base64Data)) {
                base64Data = "data:image/" + imageType + ";base64," + base64Data;
            }
        }
        catch (Exception e) {
            return null;
        }

        return base64Data;
    }

    /**
     * Writes a JPEG thumbnail of src to destFile: samples toward a 300x300 box, corrects EXIF
     * rotation, crops the longer side to at most twice the shorter from the top-left corner, and
     * compresses with a 1 MB limit, which compressBitmapToFile halves. Throws RuntimeException
     * when the image cannot be decoded.
     */
    public static void compressImageToFile(ContentResolver contentResolver, String src, String destFile) {

        int maxSizeInMb = 1;

        long begTime = System.currentTimeMillis();

        BitmapFactory.Options newOpts = new BitmapFactory.Options();

        newOpts.inJustDecodeBounds = true;

        int maxWidth = 300;
        int maxHeight = 300;

        // This decode only fills outWidth and outHeight; no pixel memory is allocated.
        BitmapFactory.decodeFile(src, newOpts);

        int inSampleSize = calculateSampleSize(newOpts, maxWidth, maxHeight);

        newOpts.inSampleSize = inSampleSize;

        newOpts.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(src, newOpts);

        long endTime = System.currentTimeMillis();
        if (bitmap == null) {
            throw new RuntimeException("图片异常");
        }

        bitmap = fixExifRotation(src, bitmap);
        int height, width;

        height = bitmap.getHeight();
        width = bitmap.getWidth();

        // crop so that one side is at most twice the other
        float rateHeight = (float) height / (float) width;
        float rateWidth = (float) width / (float) height;
        // Example: a 200x600 bitmap has rateHeight 3, so height becomes 400 and the bottom 200
        // rows are dropped by the crop below.
        if (rateHeight > 2.0F) {
            height = bitmap.getWidth() * 2;
        }
        else if (rateWidth > 2.0F) {
            width = bitmap.getHeight() * 2;
        }

        // The crop always starts at (0, 0); with unchanged width and height createBitmap keeps the
        // full image.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        long maxSize = maxSizeInMb * 1024 * 1024L;
        compressBitmapToFile(bitmap, maxSize, destFile);
    }

    /**
     * Writes a small thumbnail to newFile and returns {width, height, thumbnail width, thumbnail
     * height}, where the first two are measured after sampling and rotation, not on the file. It
     * samples toward 120x120, rotates per EXIF, then crops and scales in one createBitmap call
     * using calculateScaleInfo. Throws RuntimeException when decoding fails.
     */
    public static int[] compressImageAndGetSize(String srcFile, String newFile) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(srcFile, newOpts);

        int maxWidth = 120;
        int maxHeight = 120;
        int inSampleSize = calculateSampleSize(newOpts, maxWidth, maxHeight);

        newOpts.inSampleSize = inSampleSize;

        newOpts.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(srcFile, newOpts);
        if (bitmap == null) {
            throw new RuntimeException("图片异常");
        }

        bitmap = fixExifRotation(srcFile, bitmap);

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        // scaled
        Matrix matrix = new Matrix();

        TransformState transformState = calculateScaleInfo(width, height);

        matrix.postScale(transformState.getScale(), transformState.getScale());
        // The crop keeps the top-left offsetX by offsetY region and the matrix scales it with
        // filtering, so the long side ends at 120 and the short side between 80 and 120.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) Math.floor(transformState.getOffsetX()),
                (int) Math.floor(transformState.getOffsetY()), matrix, true);

        long maxSize = 1024 * 1024L;

        compressBitmapToFile(bitmap, maxSize, newFile);

        int[] reSize = {width, height, bitmap.getWidth(), bitmap.getHeight()};

        return reSize;
    }

    /**
     * 根据图片大小计算缩放参数
     *
     * @param width
     * @param height
     * @return
     */
    private static TransformState calculateScaleInfo(int width, int height) {
        // The offsets start as the full size and shrink only when fitting the long side to 120
        // would leave the short side under 80. Example: 100x400 gives scale 0.3 and a width of 30,
        // so the scale becomes 0.8 and offsetY 150; cropping 100x150 and scaling by 0.8 yields
        // 80x120.
        TransformState transformState = new TransformState();
        transformState.setOffsetX(width);
        transformState.setOffsetY(height);
        double scaleRatio = 1.0;
        if (width < height) {
            // 选择倍率,使高度为120
            scaleRatio = 120.0 / height;
            // 此时若宽度小于80
            if (width * scaleRatio < 80) {
                scaleRatio = 80.0 / width;
                // 高度偏移
                transformState.setOffsetY(120.0 / scaleRatio);
            }

        }
        else if (width > height) {
            // 选择倍率,使宽度为120
            scaleRatio = 120.0 / width;
            // 此时若高度小于80
            if (height * scaleRatio < 80) {
                scaleRatio = 80.0 / height;
                // 宽度偏移
                transformState.setOffsetX(120.0 / scaleRatio);
            }
        }
        else {
            // 长宽相等
            if (height < 80) {
                // Squares are enlarged to 80 when smaller, shrunk to 120 when larger, and kept at
                // scale 1 between those bounds.
                scaleRatio = 80.0 / height;
            }
            else if (height > 120) {
                scaleRatio = 120.0 / height;
            }
        }
        transformState.setScale((float) scaleRatio);
        // The clamps keep the crop inside the bitmap, because createBitmap throws
        // IllegalArgumentException for a region past its edges.
        transformState.setOffsetX(Math.min(transformState.getOffsetX(), width));
        transformState.setOffsetY(Math.min(transformState.getOffsetY(), height));
        return transformState;
    }

    /**
     * Compresses the bitmap as JPEG, lowering the quality until the data is at most half of maxByteLen,
     * and writes it to filePath.
     *
     * @param bitmap
     * @param maxByteLen
     * @param filePath
     */
    public static void compressBitmapToFile(Bitmap bitmap, long maxByteLen, String filePath) {

        File file = new File(filePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        if (bitmap != null) {
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // Quality is tried as 100, 100, 90 and so on down to 0; if even quality 0 is still
            // over the limit the loop stops and that encoding is written. Example: maxByteLen
            // 1048576 gives a target of 524288 bytes.
            while (baos.toByteArray().length > maxByteLen / 2) {

                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 10;
                if (quality < 0) {
                    break;
                }
            }

            try {

                FileOutputStream fos = new FileOutputStream(file);
                try {
                    baos.writeTo(fos);
                }
                finally {
                    fos.close();
                }
                // The byte stream is closed only after its content has been written to the file;
                // for an in-memory stream flush and close have no further effect.
                baos.flush();
                baos.close();

            }
            catch (IOException e) {

                e.printStackTrace();
                // A failed write deletes the file so no partial JPEG remains at filePath.
                file.delete();
            }
            catch (NullPointerException e1) {
                file.delete();
            }
        }
        else {
            // With a null bitmap nothing is written and no file is created.
            Logger2.error("debugTest", "CCFileUtil,compressByQuality,bitmap is null ");
            return;
        }
    }

    /**
     * Writes a JPEG version of fileURI to newFilePath with a 102400-byte threshold and a 100-pixel
     * standard side. Files at or above the threshold are compressed by quality alone when tall or
     * when both sides are at most 100, otherwise sampled by the long side over 100 and rotated;
     * smaller files are decoded at full size, rotated and compressed under a 1 MB limit, or copied
     * unchanged when they cannot be decoded.
     */
    public static void compressImageFile(String fileURI, String newFilePath) {
        int maxSizeInMb = 1;

        int rate = 1;
        File file = new File(fileURI);
        if (file.length() >= (maxSizeInMb * 102400L)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(fileURI, options);

            options.inJustDecodeBounds = false;
            int w = options.outWidth;
            int h = options.outHeight;
            // Integer division: 300x700 gives 2 and counts as tall, while 400x700 gives 1. Tall
            // images are not EXIF-rotated in this branch.
            if (h / w >= 2) {
                Logger2.info("长微博 只压缩质量 不压缩分辨率");
                bitmap = BitmapFactory.decodeFile(fileURI, options);
                compressBitmapToFile(bitmap, (maxSizeInMb * 102400L), newFilePath);
            }
            else {
                float standardlen = 100.0F;
                if (w <= standardlen && h <= standardlen) {
                    bitmap = BitmapFactory.decodeFile(fileURI, options);
                    compressBitmapToFile(bitmap, (maxSizeInMb * 102400L), newFilePath);
                }
                else {

                    if (w > h && w > standardlen) {

                        // Example: 1000x600 gives rate 10; BitmapFactory rounds inSampleSize down
                        // to a power of two, so 8 is used and the bitmap decodes at 125x75.
                        rate = (int) (w / standardlen);
                    }
                    else if (w < h && h > standardlen) {

                        rate = (int) (h / standardlen);
                    }
                    // A square larger than 100 matches neither branch above, so its rate stays 1
                    // and it decodes at full size.
                    if (rate <= 0) {
                        rate = 1;
                    }
                    options.inSampleSize = rate;

                    bitmap = BitmapFactory.decodeFile(fileURI, options);
                    bitmap = fixExifRotation(fileURI, bitmap);

                    compressBitmapToFile(bitmap, (maxSizeInMb * 102400L), newFilePath);
                }
            }
        }
        else {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = false;
            int scale = 1;
            options.inSampleSize = scale;
            Bitmap bitmap = BitmapFactory.decodeFile(fileURI, options);

            bitmap = fixExifRotation(fileURI, bitmap);

            if (bitmap != null) {
                compressBitmapToFile(bitmap, 1024 * 1024L, newFilePath);
                System.gc();
                // The bitmap is recycled once written, so it must not be used afterwards; the gc
                // calls only request collection.
                bitmap.recycle();
                System.gc();
            }
            else {
                // An undecodable file is passed through unchanged by copying it.
                copyFile(fileURI, newFilePath);
            }
        }
    }

    /**
     * Writes a JPEG version of fileURI to newFilePath. Files of at least 1048576 bytes follow the
     * same three cases as compressImageFile with a 960-pixel standard side and a 1 MB limit;
     * smaller files are decoded at full size, rotated and recompressed under a 1 MB limit, or
     * copied unchanged when they cannot be decoded.
     */
    public static void compressImage(String fileURI, String newFilePath) {
        int maxSizeInMb = 1;

        int rate = 1;

        long beg = System.currentTimeMillis();

        File file = new File(fileURI);

        if (file.length() >= maxSizeInMb * 1048576) {
            float standardlen = 960.0F;

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(fileURI, options);

            long tmp = System.currentTimeMillis();

            options.inJustDecodeBounds = false;

            int w = options.outWidth;
            int h = options.outHeight;
            if (h / w >= 2) {
                // 长微博
                Logger2.info("debugTest", "长微博 只压缩质量 不压缩分辨率");
                Bitmap bitmap = BitmapFactory.decodeFile(fileURI, options);
                compressBitmapToFile(bitmap, (maxSizeInMb * 1048576), newFilePath);
            }
            else {
                // 不超过采样率的图片无需压缩分辨率,直接压缩质量

                if (w <= standardlen && h <= standardlen) {
                    Logger2.info("debugTest", "都小于960 直接压缩质量 否则需要做一定压缩");

                    Bitmap bitmap = BitmapFactory.decodeFile(fileURI, options);
                    compressBitmapToFile(bitmap, (maxSizeInMb * 1048576), newFilePath);

                }
                else {
                    // 需要压缩分辨率
                    if (w > h && w > standardlen) {

                        // Example: a 4000x3000 photo gives rate 4 (4000 / 960 is 4.17), so the
                        // bitmap decodes at 1000x750.
                        rate = (int) (w / standardlen);
                    }
                    else if (w < h && h > standardlen) {

                        rate = (int) (h / standardlen);
                    }

                    if (rate <= 0) {
                        rate = 1;
                    }

                    Logger2.info("debugTest", "对图片经行压缩  压缩比为:" + rate);

                    options.inSampleSize = rate;

                    Bitmap bitmap = BitmapFactory.decodeFile(fileURI, options);
                    bitmap = fixExifRotation(fileURI, bitmap);

                    compressBitmapToFile(bitmap, (maxSizeInMb * 1048576), newFilePath);
                    tmp = System.currentTimeMillis();

                }

            }

        }
        else {
            Logger2.info("debugTest", "小于1M的图直接复制用原图");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileURI, options);

            options.inJustDecodeBounds = false;

            // Sample size 1 decodes every pixel; the bounds pass above does not change that.
            options.inSampleSize = 1;

            Bitmap bitmap = BitmapFactory.decodeFile(fileURI, options);
            bitmap = fixExifRotation(fileURI, bitmap);
            if (bitmap != null) {
                compressBitmapToFile(bitmap, 1024 * 1024L, newFilePath);
                System.gc();
                bitmap.recycle();
                System.gc();
            }
            else {
                copyFile(fileURI, newFilePath);
            }
        }
    }

    public static String getHashedFileName(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        else {
            // The name is the file's MD5 followed by the file name from its last dot onward, if
            // any. Returns null when the file does not exist.
            String md5FileName = DigestUtil.md5File(file);
            String fileName = file.getName();
            // Example: "photo.tar.gz" keeps only ".gz"; a name with no dot gets the bare hash.
            int dotIndex = fileName.lastIndexOf(".");
            md5FileName = md5FileName + (dotIndex != -1 ? fileName.substring(dotIndex) : "");
            return md5FileName;
        }
    }

    /**
     * Returns 1 when the image already fits the box, otherwise the rounded ratio of the long side
     * to the matching box side; squares use the width. The long side is first capped at twice the
     * short side, matching the crop compressImageToFile applies later. Example: 3000x4000 in a
     * 300x300 box gives round(4000 / 300) = 13.
     */
    private static int calculateSampleSize(BitmapFactory.Options option, int keepWidth, int keepHeight) {
        final int height = option.outHeight;
        final int width = option.outWidth;
        int inSampleSize = 1;

        // 已经在需要的范围内了
        if (height <= keepHeight && width <= keepWidth) {
            return inSampleSize;
        }

        int sideLen = width;
        int keepSideLen = keepWidth;

        if (width < height) {
            sideLen = height;

            float rateHeight = (float) height / (float) width;
            if (rateHeight > 2.0F) {
                // A very narrow image can round to 0, which BitmapFactory treats as 1: 50x400 in a
                // 300 box gives sideLen 100 and round(0.33) = 0.
                sideLen = width * 2;
            }

            keepSideLen = keepHeight;
            inSampleSize = Math.round((float) sideLen / (float) keepSideLen);
        }
        else {
            float raterWidth = (float) width / (float) height;
            if (raterWidth > 2.0F) {
                sideLen = height * 2;
            }

            inSampleSize = Math.round((float) sideLen / (float) keepSideLen);
        }

        return inSampleSize;
    }

    /**
     * Returns a rotated copy when the file's EXIF orientation maps to 90, 180 or 270 degrees,
     * otherwise the same bitmap. A null path or bitmap, a read error or an OutOfMemoryError all
     * return the input unchanged. The input bitmap is not recycled here, so both stay in memory
     * until collected.
     */
    public static Bitmap fixExifRotation(String filePath, Bitmap bitmap) {
        if (filePath != null && bitmap != null) {
            try {
                int rotation = getExifRotation(filePath);
                if (rotation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    System.gc();
                }
                Logger2.info("considerExifRotationInfo, filePath=" + filePath + ", rotation=" + rotation);
            }
            catch (Exception e) {
                Logger2.error("considerExifRotationInfo, error, Exception=" + e.getMessage());
            }
            catch (OutOfMemoryError e) {
                Logger2.error("considerExifRotationInfo, error, outOfMemory");
            }
        }
        return bitmap;
    }

    /**
     * Maps the EXIF Orientation tag, read as 1 when absent, to a rotation angle. Mirrored values
     * keep only their rotation part, so FLIP_VERTICAL counts as 180, TRANSPOSE as 270 and
     * TRANSVERSE as 90 while the mirroring stays. Any failure to read the tags yields 0.
     */
    private static int getExifRotation(String filePath) {
        int rotation = 0;
        try {
            switch (new ExifInterface(filePath).getAttributeInt("Orientation", 1)) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    rotation = 90;
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Logger2.error("Image cannot read tag EXIF. + Exception=" + e.getMessage());
        }
        return rotation;
    }

    /**
     * Encodes the bitmap as JPEG, lowering quality by 10 until the data is at most 102400 bytes or
     * quality runs out, then decodes those bytes into a new bitmap. The result has the original
     * pixel size and differs only by compression artifacts; null input gives null.
     */
    private static Bitmap compressBitmapQuality(Bitmap bitmap) {
        // 100k
        long maxSize = 100 * 1024L;
        if (bitmap != null) {
            int quality = 100;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

            while (baos.toByteArray().length > maxSize) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 10;
                if (quality < 0) {
                    break;
                }
            }

            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            return BitmapFactory.decodeStream(isBm, null, null);
        }
        else {
            return null;
        }
    }

    /**
     * Decodes path at reduced size and degrades it to about 100 KB through compressBitmapQuality.
     * Landscape images wider than 480 and portrait images taller than 800 are sampled by the
     * whole-number ratio, while squares decode at full size. Example: 1920x1080 gives rate 4 and
     * decodes at 480x270. An empty path or undecodable file gives null.
     */
    public static Bitmap loadCompressedBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;

        float defaultWidth = 480.0F;
        float defaultHeight = 800.0F;
        int w = options.outWidth;
        int h = options.outHeight;

        int rateWithSize = 1;
        if (w > h && w > defaultWidth) {
            rateWithSize = (int) (options.outWidth / defaultWidth);
        }
        else if (w < h && h > defaultHeight) {
            rateWithSize = (int) (options.outHeight / defaultHeight);
        }

        if (rateWithSize <= 0) {
            rateWithSize = 1;
        }

        options.inSampleSize = rateWithSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        // compress the quality to about 100 KB
        bitmap = compressBitmapQuality(bitmap);

        return bitmap;
    }

    /**
     * Decodes the file at toPath through BitmapSaver and saves it in the U_IMG directory under the
     * name DownloadThumImageTask derives from fileName. Returns the saved path, an empty string
     * when saving fails, or null when decoding fails.
     */
    public static String saveGifFirstFrame(FileManager fileManager, String toPath, String fileName) {

        Bitmap bitmap = BitmapSaver.decodeSampledFile(toPath);
        if (bitmap == null) {
            return null;
        }

        String realPath = fileManager.getPath("U_IMG") + DownloadThumImageTask.getFirstFrameGifFileName(fileName);

        boolean flag = BitmapSaver.saveBitmap(bitmap, realPath);
        Logger2.debug("CCFileUtil, saveFirstFrameOfGif, realPath=" + realPath + " flag=" + flag);
        if (!flag) {
            realPath = "";
        }
        return realPath;
    }

    /**
     * Returns the size as bytes / 1048576; a missing path or a directory reports 0. Example:
     * 1572864 bytes gives 1.5.
     */
    public static double getFileSizeMb(String path) {
        File file = new File(path);
        long fileSize = 0;
        if (file.exists() && file.isFile()) {
            fileSize = file.length();
        }
        Logger2.debug("CCFileUtil, getFileSize, filePath=" + path + " size=" + fileSize / 1024.0 / 1024.0 + "MB");
        return fileSize / 1024.0 / 1024.0;
    }

    /**
     * Lists a directory's entries: regular files except names ending in ".ccTMP", and
     * subdirectories with a trailing "/". Returns null for a null or empty path, a missing path, a
     * regular file, or a failed listing; entries that are neither files nor directories are left
     * out.
     */
    public static String[] listFileNames(String directory) {
        if (directory == null || directory.equals("")) {
            return null;
        }

        File f = new File(directory);

        if (!f.exists()) {
            return null;
        }

        if (f.isFile()) {
            return null;
        }

        String[] fileList = f.list();
        if (fileList == null) {
            return null;
        }

        String[] usedList;
        {
            List<String> usedNamesList = new ArrayList<String>();
            for (int i = 0; i < fileList.length; i++) {
                File child = new File(directory, fileList[i]);
                // temporary files are skipped
                if (child.isFile() && !fileList[i].endsWith(".ccTMP")) {
                    usedNamesList.add(fileList[i]);
                }
                // directories are marked with a trailing slash
                if (child.isDirectory()) {
                    usedNamesList.add(fileList[i] + "/");
                    fileList[i] += "/";
                }
            }
            usedList = usedNamesList.toArray(new String[usedNamesList.size()]);
        }

        return usedList;
    }

    /**
     * Deletes a file, or a directory tree depth-first. For a file it returns whether delete
     * succeeded; for a directory it returns true once the recursive pass has run. A null, empty or
     * missing path gives false.
     */
    public static boolean deleteFile(String pathFile) {
        if (pathFile == null || pathFile.equals("")) {
            return false;
        }

        File f = new File(pathFile);
        boolean isDeleted = false;

        if (f.exists()) {
            if (f.isFile()) {
                if (f.delete()) {
                    isDeleted = true;

                    return true;
                }
                else {
                    isDeleted = false;
                    Logger2.debug("删除单个文件" + pathFile + "失败！");
                }
            }
            else if (f.isDirectory()) {
                File delFile[] = f.listFiles();
                int i = delFile.length;

                // Children go first because File.delete removes only an empty directory.
                for (int j = 0; j < i; j++) {
                    deleteFile(delFile[j].getAbsolutePath());
                }
                f.delete();

                return true;
            }
            else {
                Logger2.debug("删除文件夹  " + pathFile + " 失败!");
            }
        }

        return isDeleted;
    }

    /**
     * newName is used as a complete path, not a name within the original directory; the result is
     * whatever File.renameTo reports.
     */
    public static boolean renameFile(String path, String newName) {
        File file = new File(path);
        File newFile = new File(newName);
        if (file.exists()) {
            return file.renameTo(newFile);
        }
        return false;
    }

    public static boolean fileExists(String filePath) {
        File f = new File(filePath);
        return f.exists();
    }

    /**
     * 按照规定的大小size缩放图片
     *
     * @param bitmap
     * @param size
     * @return
     */
    public static Bitmap scaleBitmapToFit(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }

        Bitmap resultBitmap = null;
        int x = 0;
        int y = 0;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The long side is fitted to size and the short side divided by the same ratio, using
        // BigDecimal division to 3 decimals with rounding mode 2 (ROUND_CEILING). Example: 800x600
        // with size 200 gives ratio 4.000 and short side 150, so the result is 200x150. A size of
        // 0 makes the division throw ArithmeticException.
        int max = Math.max(width, height);
        int min = Math.min(width, height);
        BigDecimal big1 = new BigDecimal(max);
        BigDecimal big2 = new BigDecimal(size);
        BigDecimal bigDiv = big1.divide(big2, 3, 2);
        BigDecimal div = new BigDecimal(min).divide(bigDiv, 3, 2);

        if (height > width) {
            // If the scaled short side truncates to 0, the original short side is kept instead.
            x = div.intValue() > 0 ? div.intValue() : width;
            resultBitmap = scaleBitmapTo(bitmap, x, size);

        }
        else {
            // Landscape and square images take this branch, with the width set to size.
            y = div.intValue() > 0 ? div.intValue() : height;
            resultBitmap = scaleBitmapTo(bitmap, size, y);

        }
        return resultBitmap;
    }

    /**
     * Stretches the bitmap to exactly x by y with separate scale factors and filtering, so the
     * aspect ratio holds only if the caller's x and y keep it.
     */
    private static Bitmap scaleBitmapTo(Bitmap bitmap, int x, int y) {
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float scaleWidth = ((float) x) / w;
            float scaleHeight = ((float) y) / h;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Scales the bitmap to a square whose side is the shorter side, at most 500.
     *
     * @param bitmap
     * @return
     */
    public static Bitmap scaleBitmapToSize(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Both axes scale to the same target, so non-square input is squashed rather than cropped:
        // 1000x600 becomes 500x500.
        float size = Math.min(Math.min(width, height), 500);
        float scaleWidth = size / width;
        float scaleHeight = size / height;
        Logger2.info("debugTest", "CCFileUtil(scaleBitmapToSize) : " + width + " , " + height + " , " + scaleWidth + " , "
                + scaleHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Checks whether the file starts with the "GIF" signature.
     *
     * @param file
     * @return
     */
    public static boolean isGif(File file) {
        BufferedInputStream input = null;
        try {
            input = new BufferedInputStream(new FileInputStream(file));
            byte[] header = new byte[3];
            // A short file leaves untouched zero bytes in header, so files under 3 bytes fail the
            // check; a missing file throws FileNotFoundException, which returns false.
            input.read(header, 0, header.length);
            return header[0] == 'G' && header[1] == 'I' && header[2] == 'F';
        }
        catch (IOException e) {
            return false;
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the file's content with text in the platform default charset; returns false on any
     * I/O error.
     */
    public static boolean writeTextToFile(String filePath, String text) {
        return writeText(filePath, text, false);
    }

    /**
     * append true adds text after the existing content, false truncates the file first; the writer
     * is closed even when writing fails.
     */
    private static boolean writeText(String filePath, String text, boolean append) {
        boolean writeSuccess;
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(filePath, append));
            try {
                writer.write(text);
                writer.flush();
            }
            finally {
                writer.close();
            }
            writeSuccess = true;
        }
        catch (IOException e) {
            e.printStackTrace();
            writeSuccess = false;
        }
        return writeSuccess;
    }

    public static boolean moveFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        // Moves only an existing regular file onto a path that does not exist yet, so an existing
        // target is never overwritten; renameTo can still fail, for example across file systems,
        // and that returns false.
        if (oldFile.exists() && oldFile.isFile()) {
            if (!newFile.exists()) {
                return oldFile.renameTo(newFile);
            }
        }
        return false;
    }

    public static void scanMediaFile(String newFilePath) {
        // The media scanner broadcast, sent from the application context, asks the system to index
        // the file so it shows up in media queries.
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(Uri.fromFile(new File(newFilePath)));
        MainApp.getInstance().sendBroadcast(scannerIntent);

    }

    /**
     * 保存图片至手机专辑接口
     *
     * @param bitmap
     */
    public static boolean saveBitmapToAlbum(BaseActivity activity, Bitmap bitmap) {
        // Saves the bitmap as "p" + TimeUtil.getElapsedSeconds() + ".jpg" in the U_IMAGE
        // directory, then broadcasts a media scan and recycles the bitmap. Recycling happens only
        // on success, so callers must not use the bitmap after a true result.
        boolean flag = false;

        if (bitmap == null) {
            return flag;
        }

        String dir = activity.getMainApp().getPathManager().getPath("U_IMAGE");
        String name = "p" + TimeUtil.getElapsedSeconds() + ".jpg";
        String newFilePath = dir + name;
        flag = BitmapSaver.saveBitmap(bitmap, newFilePath);

        if (flag) {
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scannerIntent.setData(Uri.fromFile(new File(newFilePath)));
            activity.sendBroadcast(scannerIntent);
            bitmap.recycle();
        }

        return flag;
    }

}
