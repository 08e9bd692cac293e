/*
 * Wraps the legacy android.hardware.Camera in one lazily created shared instance that opens a
 * camera, sizes and starts a preview on a SurfaceTexture, and then handles flash, zoom,
 * tap-to-focus, photo capture and handing the camera to a recorder. The expected order is
 * openCamera, then startPreview, then takePicture or startRecord, with stopCamera or release at
 * the end. Most methods read and change the shared fields camera, parameters and previewState.
 * Once registerSensor is called, an accelerometer listener keeps orientation updated, and the back
 * camera's photo and recording rotation is derived from it.
 */
package com.zallarix.videomodule.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Surface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * @description: 相机录制
 */
public class CameraRecordUtil {
    /**
     * Built on the first getInstance call; getInstance is synchronized, so concurrent first
     * callers still get one object.
     */
    private static CameraRecordUtil instance = null;
    /**
     * Filled by initCameraIds and left at -1 when the device has no camera facing that way.
     */
    private static int backCameraId = -1;
    private static int frontCameraId = -1;

    private Camera camera;
    private Camera.Parameters parameters;
    private SensorManager sensorManager = null;

    /**
     * Starts as the back camera in the constructor and is flipped by switchCamera.
     */
    private int cameraId = -1;
    /**
     * -1 means no preview is running, 1 is set once startPreview succeeds, and 0 is set by
     * startRecord after the camera is handed to the recorder.
     */
    private int previewState = -1;
    /**
     * Device rotation in degrees (0, 90, 180 or 270) written by sensorListener; it returns to 0
     * whenever neither accelerometer axis passes the threshold in getOrientationFromSensor.
     */
    private int orientation = 0;

    /**
     * surfaceTexture and screenProportion are kept so switchCamera can restart the preview without
     * the caller passing them again.
     */
    private SurfaceTexture surfaceTexture = null;
    private float screenProportion = -1f;

    private CameraRecordUtil() {
        initCameraIds();
        cameraId = backCameraId;
    }

    public synchronized static CameraRecordUtil getInstance() {
        if (null == instance) {
            instance = new CameraRecordUtil();
        }
        return instance;
    }

    /**
     * If several cameras share a facing, the later index overwrites the earlier one, so the
     * highest index of each facing is kept.
     */
    private void initCameraIds() {

        Camera.CameraInfo info = new Camera.CameraInfo();
        int numOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            switch (info.facing) {
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    frontCameraId = i;
                    break;
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    backCameraId = i;
                    break;
            }
        }
    }

    /**
     * 切换前后摄像头
     */
    public synchronized void switchCamera() {
        // Any camera that is not the back one switches to the back one; otherwise it switches to
        // the front one.
        if (cameraId == backCameraId) {
            cameraId = frontCameraId;
        } else {
            cameraId = backCameraId;
        }
        // stopCamera releases the old camera and resets previewState to -1, so the startPreview
        // below does a full setup instead of the restart path.
        stopCamera();
        camera = Camera.open(cameraId);
        // Reuses the first stored screen proportion, not a newly measured one.
        startPreview(surfaceTexture, screenProportion);
    }

    /**
     * 开关闪光灯
     */
    public void toggleFlashLight() {
        try {
            // Any mode other than "off", including a null mode, is switched off; if parameters is
            // still null the exception is caught and logged.
            if ("off".equals(parameters.getFlashMode())) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            camera.setParameters(parameters);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError("SHORT_VIDEO", "CameraRecordUtil(openFlashLight) : ex =" + e.getMessage());
        }
    }

    /**
     * 设置闪光灯模式; 相机不支持的模式不设置
     */
    public void setFlashMode(String flashMode) {
        if (camera == null || parameters == null) {
            return;
        }
        // A null supported list means the camera reports no flash, so nothing is changed.
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        }
    }

    /**
     * 变焦一级: zoomIn 为 true 时放大, 否则缩小; 在 0 到最大变焦之间
     */
    public void zoom(boolean zoomIn) {
        if (camera == null || parameters == null || !parameters.isZoomSupported()) {
            return;
        }
        // Moves one zoom step; for example, at zoom 0 a zoom-out gives -1 and is ignored, and at
        // getMaxZoom a zoom-in is ignored too.
        int zoom = parameters.getZoom() + (zoomIn ? 1 : -1);
        if (zoom >= 0 && zoom <= parameters.getMaxZoom()) {
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
        }
    }

    /**
     * 在预览中的 (x, y) 处对焦; width/height 为预览View的大小, 结果由 callback 返回
     */
    public void focusAt(int x, int y, int width, int height, final Camera.AutoFocusCallback callback) {
        if (camera == null || parameters == null || previewState != 1 || width <= 0 || height <= 0) {
            return;
        }
        // Only cameras that accept at least one focus area get the area; autofocus still runs
        // otherwise.
        if (parameters.getMaxNumFocusAreas() > 0) {
            // The preview is shown turned by 90 degrees, so the view's y runs along the sensor's
            // x axis and the view's x against the sensor's y. Focus areas span -1000..1000.
            int centerX = y * 2000 / height - 1000;
            int centerY = 1000 - x * 2000 / width;
            // Clamping left and top first keeps the square 200 wide at the -1000 edge, while near
            // +1000 the right or bottom clamp shrinks it, down to 100 at the edge.
            int left = Math.max(-1000, centerX - 100);
            int top = Math.max(-1000, centerY - 100);
            Rect area = new Rect(left, top, Math.min(1000, left + 200), Math.min(1000, top + 200));
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        }
        // Autofocus runs in FOCUS_MODE_AUTO, so that mode is set when the camera supports it.
        if (CameraParamUtil.getInstance().isSupportedFocusMode(parameters.getSupportedFocusModes(),
                Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        try {
            // Any focus run in progress is cancelled before the new area is applied and a new run
            // starts.
            camera.cancelAutoFocus();
            camera.setParameters(parameters);
            camera.autoFocus(callback);
        } catch (RuntimeException e) {
            LogUtil.logError("SHORT_VIDEO", "CameraRecordUtil(focusAt) : ex =" + e.getMessage());
            // On failure the callback still gets a false result, so callers waiting on it are
            // answered.
            callback.onAutoFocus(false, camera);
        }
    }

    @SuppressLint("NewApi")
    public void startPreview(SurfaceTexture surface, float screenProp) {
        // Only the first proportion passed in is stored, while the sizes below always use the
        // current screenProp.
        if (this.screenProportion < 0) {
            this.screenProportion = screenProp;
        }
        // A null surface returns early and leaves the stored surface unchanged.
        if (null == surface) {
            return;
        }
        this.surfaceTexture = surface;
        // A repeat call while previewing stops the preview and starts it again on the given surface.
        if (previewState == 1) {
            camera.stopPreview();
            previewState = -1;
            // previewState is already -1 here, so this nested call takes the setup path once and
            // does not recurse further.
            startPreview(surface, screenProp);
            return;
        }
        if (camera != null) {
            try {
                parameters = camera.getParameters();
                // Preview and picture sizes are chosen by CameraParamUtil from the supported
                // lists, using the screen proportion.
                Camera.Size p1 = CameraParamUtil.getInstance().getPreviewSize(parameters.getSupportedPreviewSizes(), 1000, screenProp);
                Camera.Size p2 = CameraParamUtil.getInstance().getPictureSize(parameters.getSupportedPictureSizes(), 1200, screenProp);
                parameters.setPreviewSize(p1.width, p1.height);
                LogUtil.logInfo("SHORT_VIDEO", "CameraRecordUtil(doStartPreview) :w1=" + p1.width + ",h1=" + p1.height + ",w2=" + p2.width + ",h2=" + p2.height + ",screenProp=" + screenProp);
                parameters.setPictureSize(p2.width, p2.height);

                if (CameraParamUtil.getInstance().isSupportedFocusMode(parameters.getSupportedFocusModes(),
                        Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                if (CameraParamUtil.getInstance().isSupportedPictureFormat(parameters.getSupportedPictureFormats(),
                        ImageFormat.JPEG)) {
                    parameters.setPictureFormat(ImageFormat.JPEG);
                    parameters.setJpegQuality(100);
                }
                camera.setParameters(parameters);
                // Parameters are read back so the cached copy holds the values the camera
                // accepted, which the flash, zoom and focus methods edit later.
                parameters = camera.getParameters();
                // The texture buffer is sized to the preview so frames fill it without scaling.
                surface.setDefaultBufferSize(p1.width, p1.height);
                camera.setPreviewTexture(surface);
                camera.setDisplayOrientation(90);
                camera.startPreview();
                previewState = 1;
            } catch (IOException e) {
                LogUtil.logError("SHORT_VIDEO", e.toString());
            }
        }
        LogUtil.logInfo("SHORT_VIDEO", "CameraListener(doStartPreview) : === Start Preview ===");
    }

    public interface OpenCallback {
        void onOpened();
    }

    /**
     * A camera is opened only when none is held, so repeated calls reuse the open one.
     */
    public void openCamera(OpenCallback callback) {
        if (null == camera) {
            try {
                camera = Camera.open(cameraId);
                // Shutter sound is turned off from API 18 up.
                if (Build.VERSION.SDK_INT > 17) {
                    camera.enableShutterSound(false);
                }
            } catch (RuntimeException ex) {
                LogUtil.logError("SHORT_VIDEO", "CameraRecordUtil(doOpenCamera) :error  e= " + ex.getMessage());
            }
        }
        LogUtil.logInfo("SHORT_VIDEO", "CameraRecordUtil(doOpenCamera) : ");
        // The callback runs even if opening failed, so camera may still be null when onOpened
        // fires.
        callback.onOpened();
    }

    /**
     * 关闭相机
     */
    public void stopCamera() {
        LogUtil.logInfo("SHORT_VIDEO", "CameraRecordUtil(doStopCamera) : mCamera=" + camera);
        if (null != camera) {
            // previewState is reset before release so isPreviewing and focusAt stop using the
            // camera.
            previewState = -1;
            camera.stopPreview();
            camera.release();
            camera = null;
            LogUtil.logInfo("SHORT_VIDEO", "CameraListener(doStopCamera) : === Stop Camera ===");
        }
    }

    public interface PictureCallback {
        void onPhotoReady(Bitmap bitmap);
    }

    /**
     * 拍照并获取bitmap
     */
    public void takePicture(final PictureCallback callback) {

        // Taken when takePicture is called, not when the picture arrives; for example, orientation
        // 270 gives (270 + 90) % 360 = 0.
        final int rotation = (orientation + 90) % 360;

        if (camera == null) {
            LogUtil.logError("SHORT_VIDEO", "CameraRecordUtil(takePicture) : mCamera = null !");
        } else {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    LogUtil.logInfo("SHORT_VIDEO", "CameraRecordUtil(onPictureTaken) : w=" + bitmap.getWidth() + ",h=" + bitmap.getHeight());
                    Matrix matrix = new Matrix();

                    // The back camera rotates by the device-based angle, while the front camera is
                    // turned by a fixed 270 and then mirrored horizontally; an id matching neither
                    // leaves the image unrotated.
                    if (cameraId == backCameraId) {

                        matrix.setRotate(rotation);
                    } else if (cameraId == frontCameraId) {

                        matrix.setRotate(270);
                        matrix.postScale(-1, 1);
                    }
                    // The rotated copy replaces the decoded bitmap, and with no callback the
                    // result is dropped.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (callback != null) {
                        callback.onPhotoReady(bitmap);
                    }
                }
            });
        }
    }

    public interface RecordReadyListener {
        void onRecordReady(Camera camera, int degree, Camera.Size size, Surface surface);
    }

    /**
     * 开始录制
     */
    public void startRecord(@NonNull RecordReadyListener listener) {
        if (null == camera) {
            return;
        }
        // State 0 means recording was already started, so a second call does nothing.
        if (previewState == 0) {
            return;
        }

        // The front camera always uses 270; the back camera follows the device, for example
        // orientation 90 gives 180.
        final int degree = cameraId == frontCameraId ? 270 : (orientation + 90) % 360;
        if (parameters == null) {
            parameters = camera.getParameters();
        }
        // The recording uses the preview size set in startPreview.
        final Camera.Size videoSize = parameters.getPreviewSize();
        if (parameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            camera.setParameters(parameters);
        }

        try {
            // Unlocking lets a MediaRecorder take over the camera; failures are only logged, and
            // the listener is still called.
            camera.unlock();
        } catch (Exception e) {
            LogUtil.logError("SHORT_VIDEO", "CameraRecordUtil(startRecord)ERROR0 : " + e.getMessage());
        }

        if (null != listener) {
            // A new Surface wrapping the stored preview texture is created on every call.
            listener.onRecordReady(camera, degree, videoSize, new Surface(surfaceTexture));
        }
        // From here isPreviewing returns false and focusAt does nothing until the preview is
        // started again.
        previewState = 0;
    }

    /**
     * 释放摄像头，sensor
     */
    public void release() {
        // The manager is dropped after unregistering, so a later registerSensor fetches it again.
        stopCamera();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        sensorManager = null;
    }

    public void registerSensor(Context context) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        // The listener is registered on every call; release is the only place it is unregistered.
        sensorManager.registerListener(sensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
                float[] values = event.values;
                // values[0] and values[1] are the x and y acceleration, mapped to 0, 90, 180 or
                // 270 degrees.
                orientation = VideoUtils.getOrientationFromSensor(values[0], values[1]);
            }
        }
    };

    public boolean isPreviewing() {
        return previewState == 1;
    }
}
