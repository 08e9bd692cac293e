/*
 * Helpers for the android.hardware.Camera API. They check whether a camera is usable, pick
 * preview, picture and fps settings close to a request, compute display rotation, build focus
 * rectangles, and choose the first supported option from a list of candidates. Every method is
 * static and keeps no state; the size pickers and the usability check read the camera's current
 * parameters.
 */
package com.zallarix.record.utils;

import android.graphics.Rect;
import android.hardware.Camera;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CameraUtils {

    public static boolean isCameraUsable(final Camera camera) {
        boolean canUse = false;
        if (camera != null) {
            // A getParameters and setParameters round trip must succeed first; any exception
            // leaves the result false.
            try {
                Camera.Parameters params = camera.getParameters();
                camera.setParameters(params);
                canUse = true;
            } catch (final Exception e) {
                e.printStackTrace();
            }
            if (canUse) {
                try {
                    // Reads the private field mHasPermission by reflection; if the field is
                    // missing or unreadable, the earlier true stands.
                    final Field field = camera.getClass().getDeclaredField("mHasPermission");
                    field.setAccessible(true);
                    canUse = (Boolean) field.get(camera);
                } catch (final Exception e) {
                    // ignore
                }
            }
        }
        return canUse;
    }

    public static Camera.Size getClosestPreviewSize(Camera camera, final int width, final int height) {
        // Size is an inner class of Camera, so it needs a camera instance to construct.
        final Camera.Size requestSize = camera.new Size(width, height);
        final float requestRatio = (float) requestSize.width / requestSize.height;
        float minDiff;
        // A supported ratio wins only if it is within 100 of the request, and ties keep the
        // earlier size because only a strictly smaller difference replaces it.
        minDiff = 100;
        Camera.Size bestSize = null;

        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();

        Iterator<Camera.Size> itr = sizes.iterator();
        Camera.Size previewSize;
        while (itr.hasNext()) {
            previewSize = itr.next();
            // An exact width and height match stops the search; otherwise only the aspect ratio
            // counts, not the resolution. For a 1280x720 request, 1920x1080 and 640x360 both score
            // 0, and whichever the camera lists first is kept.
            if (previewSize.equals(requestSize)) {
                bestSize = previewSize;
                break;
            }

            float realRatio = (float) previewSize.width / previewSize.height;

            float diff = Math.abs(realRatio - requestRatio);


            if (diff < minDiff) {
                minDiff = diff;
                bestSize = previewSize;
            }
        }

        return bestSize;
    }

    public static Camera.Size getClosestPictureSize(Camera camera, final int width, final int height) {
        // Same selection as getClosestPreviewSize, applied to the supported picture sizes.
        final Camera.Size requestSize = camera.new Size(width, height);
        final float requestRatio = (float) requestSize.width / requestSize.height;
        float minDiff;
        minDiff = 100;
        Camera.Size bestSize = null;

        List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();

        Iterator<Camera.Size> itr = sizes.iterator();
        Camera.Size previewSize;
        while (itr.hasNext()) {
            previewSize = itr.next();
            if (previewSize.equals(requestSize)) {
                bestSize = previewSize;
                break;
            }

            float realRatio = (float) previewSize.width / previewSize.height;

            float diff = Math.abs(realRatio - requestRatio);


            if (diff < minDiff) {
                minDiff = diff;
                bestSize = previewSize;
            }
        }

        return bestSize;
    }

    /**
     * Ranges are in fps*1000. The closest range containing the target wins; the first entry is
     * returned only when no range contains the target. For fps 30, [15000,30000]
     * scores 15000 and [30000,30000] scores 0. An empty list throws.
     */
    public static int[] getClosestFpsRange(int fps, List<int[]> list) {
        int[] closestRange = list.get(0);
        int measure = Integer.MAX_VALUE;
        for (int[] range : list) {
            // Ties keep the earlier range because only a strictly smaller score replaces it.
            if (range[0] <= fps * 1000 && range[1] >= fps * 1000) {
                int curMeasure = Math.abs(range[0] - fps * 1000) + Math.abs(range[1] - fps * 1000);
                if (curMeasure < measure) {
                    closestRange = range;
                    measure = curMeasure;
                }
            }
        }
        return closestRange;
    }

    public static int getDisplayOrientation(final int cameraId, final int desiredOrientation) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotate;
        // For desiredOrientation 1, a front camera uses the inverse of the sensor orientation and
        // a back camera uses the orientation itself: a front sensor at 270 gives (360 - 270) % 360
        // = 90, and a back sensor at 90 gives 90.
        if (desiredOrientation == 1) {
            rotate = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ?
                    (360 - info.orientation % 360) % 360 : (info.orientation + 360) % 360;
        } else if (desiredOrientation == 2) {
            rotate = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ?
                    (360 - (info.orientation + 90) % 360) % 360 : (info.orientation + 270) % 360;
        } else {
            rotate = 0;
        }
        return rotate;
    }

    public static Rect getFocusArea(int x, int y, int focusSize) {

        // Builds a square with half-width focusSize around (x, y), clamped to the camera area
        // range of -1000 to 1000. At x = 950 with focusSize 100, the right edge becomes 1000, so
        // squares near an edge come out narrower.
        int left = x - focusSize;
        int top = y - focusSize;
        int right = x + focusSize;
        int bottom = y + focusSize;
        if (left < -1000) {
            left = -1000;
        }
        if (top < -1000) {
            top = -1000;
        }
        if (right > 1000) {
            right = 1000;
        }
        if (bottom > 1000) {
            bottom = 1000;
        }
        return new Rect(left, top, right, bottom);
    }

    public static String findFirstSupportedString(final Collection<String> supported,
                                                  final String... candidates) {
        // Candidates are tried in the given order, so earlier ones are preferred; a null
        // collection or no match returns null.
        if (supported != null) {
            for (final String s : candidates) {
                if (supported.contains(s))
                    return s;
            }
        }
        return null;
    }

    public static int findFirstSupportedInt(final Collection<Integer> supported,
                                            final int... candidates) {
        // Same order rule as findFirstSupportedString, but returns -1 when the collection is null
        // or nothing matches.
        if (supported != null) {
            for (final int i : candidates) {
                if (supported.contains(i))
                    return i;
            }
        }
        return -1;
    }
}
