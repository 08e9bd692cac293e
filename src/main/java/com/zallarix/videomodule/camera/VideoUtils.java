/*
 * Static helpers for the camera module: mapping accelerometer readings to device rotation, muting
 * audio streams, writing bitmaps as JPEG, making video thumbnails, rotating bitmaps, formatting
 * times and durations, and deleting, checking and decoding files. generateThumbnail chains
 * createVideoThumbnail and saveBitmap, decodeImage checks isFileExists before decoding, and
 * deleteFile delegates to deleteRecursively. formatDate shares one SimpleDateFormat, whose pattern
 * it changes on each call, and is synchronized because that class is not thread-safe.
 */
package com.zallarix.videomodule.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoUtils {

    /**
     * Shared by every formatDate call; its pattern is replaced each time, so it is only used
     * inside the synchronized formatDate.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat();

    /**
     * The axis with the larger magnitude wins, and it must pass 7 m/s² or the result is 0; for
     * example (9, 1) gives 270, (-8, 2) gives 90, and (5, 3) gives 0. Equal magnitudes go to the y
     * branch.
     */
    public static int getOrientationFromSensor(float x, float y) {
        int orientation = 0;
        if (Math.abs(x) > Math.abs(y)) {//横屏
            if (x > 7) orientation = 270;
            else if (x < -7) orientation = 90;
        } else {//竖屏
            if (y > 7) orientation = 0;
            else if (y < -7) orientation = 180;
        }
        return orientation;
    }

    public static void setMuted(Context context, boolean muted) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // From API 23 the volume is adjusted with -100 to mute and 100 to unmute; older versions
        // call setStreamMute. Both the system and music streams are changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int volume = muted ? -100 : 100;
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, volume, 0);
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } else {
            mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, muted);
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
        }


    }

    /**
     * Writes the bitmap as a quality-100 JPEG, replacing any file at path; it returns true only
     * when compress succeeds and flush and close do not throw.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush();
                fos.close();
                return true;
            }
        } catch (FileNotFoundException e) {
            LogUtil.logError("SHORT_VIDEO", e.toString());
        } catch (IOException e) {
            LogUtil.logError("SHORT_VIDEO", e.toString());
        } finally {
            try {
                if (null != fos) fos.close();
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Fills the metrics of the default display of the window manager.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public static Bitmap createVideoThumbnail(String filePath) {

        Bitmap bitmap;
        // Returns null when no frame can be taken, which generateThumbnail checks.
        bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
        return bitmap;
    }

    public static int millisToSeconds(int millis) {
        // Any value below one second, including 0 and negatives, gives 1; otherwise it truncates,
        // so 2999 gives 2.
        return millis < 1000 ? 1 : millis / 1000;
    }

    /**
     * 生成缩略图
     */
    public static boolean generateThumbnail(String videoPath, String thumbPath) {
        // Returns false when no frame can be taken or the JPEG cannot be written.
        Bitmap bitmap = createVideoThumbnail(videoPath);
        LogUtil.logInfo("SHORT_VIDEO", "ShortVideoMediaRecorder(generateThumbnail) : bitmap=" + bitmap);
        if (null == bitmap) return false;
        return saveBitmap(bitmap, thumbPath);
    }

    /**
     * Mirrors the bitmap horizontally if requested, then rotates it; returns the original on out-of-memory.
     */
    public static Bitmap rotateBitmap(Bitmap bmImage, boolean bmFlip, int degree) {
        Matrix matrix = new Matrix();
        // The mirror is applied before the rotation; an OutOfMemoryError leaves the input bitmap
        // as the result.
        matrix.preScale(bmFlip ? -1 : 1, 1);

        matrix.postRotate(degree);
        try {
            bmImage = Bitmap.createBitmap(bmImage, 0, 0, bmImage.getWidth(), bmImage.getHeight(), matrix, true);
        } catch (OutOfMemoryError ex) {

        }

        return bmImage;
    }

    /**
     * 格式化时间
     */
    synchronized public static String formatDate(int times, String patten) {
        Date date = new Date();
        // times is in seconds; casting to long before multiplying avoids int overflow, for example
        // 2,000,000,000 * 1000.
        date.setTime((long) times * 1000);
        dateFormat.applyPattern(patten);
        return dateFormat.format(date);
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String path) {
        // A null or empty path returns true without touching the disk.
        return TextUtils.isEmpty(path) || deleteRecursively(new File(path));
    }

    /**
     * Each file or directory is renamed with a "_" prefix in the same parent and the renamed path
     * is deleted; only the top-level result is returned, and a missing path or a failed rename
     * gives false.
     */
    private static boolean deleteRecursively(File fileOrDirectory) {
        boolean isSuccess = false;
        if (fileOrDirectory.isFile()) {
            File to = new File(fileOrDirectory.getParent() + File.separator + "_" + fileOrDirectory.getName());
            fileOrDirectory.renameTo(to);
            isSuccess = to.delete();
        } else if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (null != files) {
                // Results for children are ignored; a child left behind makes the parent delete
                // fail.
                for (File child : files) deleteRecursively(child);
            }
            File to = new File(fileOrDirectory.getParent() + File.separator + "_" + fileOrDirectory.getName());
            fileOrDirectory.renameTo(to);
            isSuccess = to.delete();
        }
        return isSuccess;
    }

    /**
     * 检查文件是否存在
     */
    public static boolean isFileExists(String strFile) {

        boolean bExist = false;

        // True only for an existing regular file, so directories and null or empty paths give
        // false.
        if (!TextUtils.isEmpty(strFile)) {
            File file = new File(strFile);
            if (file.exists() && file.isFile()) {
                bExist = true;
            }
        }

        return bExist;
    }


    /**
     * 获取Bitmap
     */
    public static Bitmap decodeImage(String path) {

        Bitmap res = null;

        // Returns null for a null path, a missing file, a file BitmapFactory cannot decode, or an
        // out-of-memory error while decoding.
        if (null != path) {

            if (isFileExists(path)) {

                try {

                    res = BitmapFactory.decodeFile(path);

                } catch (OutOfMemoryError ex) {
                    LogUtil.logError("decodeFile out of memory ", path);
                }

            } else {
                LogUtil.logError("SHORT_VIDEO", "MainApp, getImage file not exist");
            }
        }

        return res;
    }

    public static String formatDuration(long duration) {
        // duration is in milliseconds; for example 3,725,000 gives 3725 seconds and "01:02:05",
        // while 65,000 gives "01:05". Hours are not wrapped.
        int totalSeconds = (int) (duration / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) :
                String.format("%02d:%02d", minutes, seconds);
    }
}
