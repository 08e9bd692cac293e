package com.zallarix.sdk.contact.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.List;

/**
 * ICamera over android.hardware.Camera. open() shows the preview on a SurfaceHolder, reports the
 * chosen sizes and the picture rotation through onPreviewSizeChosen, and starts the preview.
 * takePicture() delivers the JPEG through onPictureTaken with the preview stopped. Failures go to
 * onError.
 */
public class CameraController implements ICamera {
    private final Activity activity;
    private CameraCallback cameraCallback;
    private Camera camera;
    private int cameraType = BACK;
    private int flashMode = FLASH_MODE_AUTO;
    private boolean previewing = false;

    public CameraController(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setCameraCallback(CameraCallback cameraCallback) {
        this.cameraCallback = cameraCallback;
    }

    /**
     * Any type other than FRONT opens the back camera. An already open camera is reused.
     */
    @Override
    public void open(Object surface, int cameraType) {
        setCameraType(cameraType);
        try {
            if (camera == null) {
                camera = Camera.open(getCameraId());
            }
            Camera.Parameters params = camera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            Camera.Size previewSize = largest(params.getSupportedPreviewSizes());
            Camera.Size pictureSize = largest(params.getSupportedPictureSizes());
            params.setPreviewSize(previewSize.width, previewSize.height);
            params.setPictureSize(pictureSize.width, pictureSize.height);
            camera.setParameters(params);
            int rotation = getDisplayRotation();
            camera.setDisplayOrientation(cameraType == FRONT ? (360 - rotation) % 360 : rotation);
            setFlashMode(flashMode);
            if (surface instanceof SurfaceHolder) {
                camera.setPreviewDisplay((SurfaceHolder) surface);
            }
            if (cameraCallback != null) {
                cameraCallback.onPreviewSizeChosen(previewSize.width, previewSize.height,
                        pictureSize.width, pictureSize.height, rotation);
            }
            startPreview();
        } catch (Exception e) {
            if (cameraCallback != null) {
                cameraCallback.onError(e);
            }
        }
    }

    @Override
    public void setCameraType(int camera) {
        this.cameraType = camera == FRONT ? FRONT : BACK;
    }

    @Override
    public void close() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    @Override
    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    @Override
    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Focuses first when the camera can, then shoots whether or not focusing succeeded.
     */
    @Override
    public void takePicture() {
        if (camera == null || !previewing) {
            return;
        }
        final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                previewing = false;
                if (cameraCallback != null) {
                    cameraCallback.onPictureTaken(data);
                }
            }
        };
        try {
            String focusMode = camera.getParameters().getFocusMode();
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
                    || Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusMode)) {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera cam) {
                        cam.takePicture(null, null, pictureCallback);
                    }
                });
            } else {
                camera.takePicture(null, null, pictureCallback);
            }
        } catch (RuntimeException e) {
            if (cameraCallback != null) {
                cameraCallback.onError(e);
            }
        }
    }

    /**
     * Kept while the camera is closed and applied when it opens. A mode the camera does not
     * support is left out.
     */
    @Override
    public void setFlashMode(int mode) {
        flashMode = mode;
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            String value = mode == FLASH_MODE_ON ? Camera.Parameters.FLASH_MODE_ON
                    : mode == FLASH_MODE_OFF ? Camera.Parameters.FLASH_MODE_OFF
                    : Camera.Parameters.FLASH_MODE_AUTO;
            List<String> supported = params.getSupportedFlashModes();
            if (supported != null && supported.contains(value)) {
                params.setFlashMode(value);
                camera.setParameters(params);
            }
        }
    }

    private int getCameraId() {
        int facing = cameraType == FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Degrees the picture must turn to stand as the screen shows it.
     */
    private int getDisplayRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(getCameraId(), info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private static Camera.Size largest(List<Camera.Size> sizes) {
        Camera.Size best = sizes.get(0);
        for (Camera.Size s : sizes) {
            if ((long) s.width * s.height > (long) best.width * best.height) {
                best = s;
            }
        }
        return best;
    }
}
