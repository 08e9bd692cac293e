/*
 * Camera helpers for the android.hardware.Camera API: a permission probe, choice of a frame-rate
 * range, choice of preview and picture sizes by nearest aspect ratio within width bounds, and
 * rotation derived from CameraInfo facing and mounting orientation. The size pickers return newly
 * built Size objects, or null when no supported size passes the width filter.
 * determinePreviewSizeWithSwap only computes a ratio before delegating to determinePreviewSize.
 */
package com.zallarix.video.util;

import android.hardware.Camera;

import java.lang.reflect.Field;
import java.util.List;

public class CameraUtils {

    public static boolean hasPermission(Camera camera) {

        // A null camera, or parameters that cannot be read and applied back, leave this false;
        // once that round trip succeeds, a missing hidden field leaves it true.
        boolean hasPermission = false;
        if (null != camera) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                camera.setParameters(parameters);
                hasPermission = true;

                // Where the hidden field mHasPermission exists, its value is the result.
                Field field = camera.getClass().getDeclaredField("mHasPermission");
                field.setAccessible(true);
                hasPermission = (Boolean) field.get(camera);
            } catch (Exception ignored) {
            }
        }

        return hasPermission;
    }

    // Picks the range containing fps with the smallest total distance; falls back to the first range.
    public static int[] findNearestRange(int fps, List<int[]> ranges) {
        // An empty list throws here. The first containing range sets the bar, and only a strictly
        // smaller error replaces it, so ties keep the earlier range.
        int[] bestRange = ranges.get(0);
        // Supported ranges are in thousandths of a frame per second, so fps is scaled to match:
        // fps 30 against [15000,30000] and [30000,30000] gives errors 15000 and 0, picking the
        // second.
        int fps1000 = fps * 1000;
        int bestErr = Integer.MAX_VALUE;
        for (int[] posRange : ranges) {
            if (posRange[0] > fps1000 || posRange[1] < fps1000) {
                continue;
            }
            int err = Math.abs(posRange[0] - fps1000) + Math.abs(posRange[1] - fps1000);
            if (err < bestErr) {
                bestRange = posRange;
                bestErr = err;
            }
        }
        return bestRange;
    }

    public static Camera.Size determinePreviewSize(Camera mCamera, float cameraAspectRatio, int picWidth, int picHeight) {
        float minDiff = Float.MAX_VALUE;
        Camera.Size bestSize = null;
        float previewViewRatio;
        List<Camera.Size> previewSizes = mCamera.getParameters().getSupportedPreviewSizes();

        float watchAspectRatio = cameraAspectRatio;
        LogManager.info("CameraUtils", "determinePreviewSize rr:" + watchAspectRatio);

        for (Camera.Size size : previewSizes) {
            // Only sizes whose width lies between picHeight and picWidth inclusive are compared,
            // so these two arguments act as the maximum and minimum width.
            if (size.width > picWidth || size.width < picHeight) {
                continue;
            }
            previewViewRatio = (float) size.width / (float) size.height;

            LogManager.info("CameraUtils", "determinePreviewSize size> w:" + size.width + " h:" + size.height + " ratio:" + previewViewRatio);

            float diff = Math.abs(watchAspectRatio - previewViewRatio);
            if (diff < minDiff) {
                // A copy is built through the camera instance because Size is an inner class; a
                // 1280x720 size has ratio about 1.778 and sits very close to a 16/9 target.
                bestSize = mCamera.new Size(size.width, size.height);
                minDiff = diff;
            }
        }

        return bestSize;
    }

    public static Camera.Size determinePreviewSizeWithSwap(Camera mCamera,boolean swap,int height,int width ,int maxWidth ,int minWidth){
        float ratio;
        // With swap set the ratio is width over height, otherwise height over width; maxWidth and
        // minWidth become the width bounds of the search.
        if(swap) {
            ratio = (float) width / height;
        }else{
            ratio = (float) height / width;
        }
        return CameraUtils.determinePreviewSize( mCamera,ratio,maxWidth,minWidth);
    }

    public static Camera.Size determinePictureSize(Camera.Size previewSize, Camera mCamera, int maxWidth, int minWidth) {
        Camera.Size retSize = null;
        List<Camera.Size> pictureSizes = mCamera.getParameters().getSupportedPictureSizes();

        for (Camera.Size ps : pictureSizes) {
            // A picture size matching the preview size in both dimensions is taken at once, before
            // any ratio search.
            if (ps.equals(previewSize)) {
                retSize = mCamera.new Size(ps.width, ps.height);
                return retSize;
            }
        }

        float minDiff = Float.MAX_VALUE;
        float previewViewRatio;
        float watchAspectRatio = (float) previewSize.width / (float) previewSize.height;

        for (Camera.Size size : pictureSizes) {
            // Otherwise the size within the width bounds whose ratio is nearest the preview's
            // wins, and null comes back if none fits.
            if (size.width > maxWidth || size.width < minWidth) {
                continue;
            }
            previewViewRatio = (float) size.width / (float) size.height;

            float diff = Math.abs(watchAspectRatio - previewViewRatio);
            if (diff < minDiff) {
                retSize = mCamera.new Size(size.width, size.height);
                minDiff = diff;
            }
        }

        return retSize;
    }


    public static int getPreviewRotation(int cameraId, int orientation) {
        int rotate = 0;
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        // Portrait
        if (orientation == 1) {
            rotate = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (540 - info.orientation % 360) % 360
                    : (360 + info.orientation) % 360;
        }
        // Landscape
        else if (orientation == 2) {
            // A front camera at 270 gives (360-360%360)%360=0, and a back camera at 90 gives
            // (270+90)%360=0.
            rotate = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - (info.orientation + 90) % 360) % 360
                    : (270 + info.orientation) % 360;
        }
        return rotate;
    }

    public static int getPictureRotation(int cameraId, int orientation) {
        int rotate = 0;
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        // Portrait
        if (orientation == 1) {
            // Unlike the preview case, a portrait front camera at 270 yields (360-270)%360=90 here
            // instead of 270; the landscape formulas match the preview ones.
            rotate = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ?  (360 - info.orientation % 360) % 360 :
                    (360 + info.orientation) % 360;
        }
        // Landscape
        else if (orientation == 2) {
            rotate = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT? (360 - (info.orientation + 90) % 360) % 360:
                    (270 + info.orientation) % 360;
        }
        return rotate;
    }

    public static boolean isFrontFacing(int cameraId) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return true;
        } else {
            return false;
        }
    }
}
