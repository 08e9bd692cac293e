/*
 * Drives the legacy android.hardware.Camera API. It opens a camera and sets the preview size,
 * frame rate, NV21 format, focus, flash, scene and picture options. It then binds a SurfaceTexture
 * or SurfaceHolder and starts a buffered preview whose frames go to a CameraStateListener. Calls
 * that change the camera take the shared lock, so configuring, focusing, zooming and releasing do
 * not interleave. setPreviewSize and setStateListener should come before setPreviewTexture,
 * because configureAndStart reads the requested size and reports to whatever listener is set at
 * that moment. A single preview buffer is recycled, and it goes back to the camera only when the
 * listener is absent or returns true.
 */
package com.zallarix.record.camera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;

import com.zallarix.record.api.CameraController;
import com.zallarix.record.camera.video.VideoEncoder;
import com.zallarix.record.utils.CameraUtils;
import com.zallarix.record.utils.RecordLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机采集.
 */
public class CameraCapture implements PreviewCallback, CameraController {

    /**
     * Receives open success or failure, camera characteristics, zoom changes and every preview
     * frame; while null, each frame's buffer is handed straight back to the camera.
     */
    private CameraStateListener stateListener;// 监听器

    /**
     * Only one of the two targets is used at a time: setPreviewTexture clears the holder, and
     * bindPreviewTarget prefers the texture.
     */
    private SurfaceTexture surfaceTexture;// 纹理对象
    private SurfaceHolder surfaceHolder;// Surface容器

    private Camera camera;
    /**
     * Set true only after camera.startPreview succeeds and cleared by stopPreview and
     * releaseCamera; startPreview skips configuration while it is true, so it must be cleared
     * before any restart.
     */
    private volatile boolean previewing;// 预览状态标记
    /**
     * -1 means no camera chosen yet, which makes openCamera pick one; switchCamera advances it and
     * restartCamera opens the new id.
     */
    private int cameraId = -1;// 相机 ID
    /**
     * Hold the caller's requested size until configureAndStart replaces them with the closest
     * supported size; the replaced values size the buffer and are reported with each frame.
     */
    private int previewWidth, previewHeight;// 预览宽高

    /**
     * Sized for one NV21 frame and reused for every frame; only this array is ever queued with
     * addCallbackBuffer.
     */
    private byte[] previewBuffer;
    /**
     * Stays 90 until configureAndStart computes the real orientation for the chosen camera.
     */
    private int displayOrientation = 90;// 屏幕方向
    private boolean frontFacing;// 是否是前置
    /**
     * Integer code translated by FlashModes.toFlashModeName; kept here so a restarted or reopened
     * camera gets the same flash mode again.
     */
    private int flashMode = 0;// 闪光灯模式

    /**
     * Guards camera, previewing and the preview targets across the public calls that open,
     * configure, focus, zoom or release the camera.
     */
    private Object lock = new Object();

    @Override
    public void setPreviewSize(int width, int height) {
        // Changes nothing on a running preview; the values are read the next time
        // configureAndStart runs.
        previewWidth = width;
        previewHeight = height;
    }

    @Override
    public void setFlashMode(int mode) {
        // Stored before the null check, so when no camera is open the mode is still applied by the
        // next configureAndStart.
        flashMode = mode;
        synchronized (lock) {
            if (camera != null) {
                Parameters params = camera.getParameters();
                params = initFlashMode(params, mode);
                camera.setParameters(params);
            }
        }
    }

    @Override
    public void setStateListener(CameraStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * True if either kind of preview target has been supplied.
     */
    private boolean hasPreviewTarget() {
        return surfaceTexture != null ||
                surfaceHolder != null;
    }

    /**
     * Also returns true when there is nothing to bind (no target or no camera), so only a failed
     * bind stops configureAndStart.
     */
    private boolean bindPreviewTarget() {
        if (hasPreviewTarget() && camera != null) {
            try {
                // A texture wins over a holder when both are set. An IOException returns false, so
                // preview does not start without a bound target.
                if (surfaceTexture != null) {
                    camera.setPreviewTexture(surfaceTexture);
                } else if (surfaceHolder != null) {
                    camera.setPreviewDisplay(surfaceHolder);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private void unbindPreviewTarget() {
        if (camera != null) {
            try {
                // Both targets are cleared because either one may have been bound.
                camera.setPreviewTexture(null);
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void startPreview() {
        synchronized (lock) {
            // Opening the camera without a target would give frames nowhere to display, so the
            // call logs and returns.
            if (!hasPreviewTarget()) {
                RecordLog.logWarn("CameraCapture", "No init preview View!");
                return;
            }
            RecordLog.logInfo("CameraCapture", "[startPreview] " + previewing);
            // An already running preview is left alone; the boolean result of configureAndStart is
            // not used here.
            if (!previewing) {
                configureAndStart();
            }
        }
    }

    /**
     * 设置参数并开启相机.
     */
    private boolean configureAndStart() {
        // 1. 打开相机
        Camera.Parameters params = null;
        // Returns false when no camera could be opened or the preview target could not be bound.
        // Getting and setting the current parameters checks that the camera still responds; on a
        // RuntimeException it is released and opened once more.
        if (camera == null) {
            // First start or after releaseCamera: open a fresh instance, which also chooses
            // cameraId when it is still -1.
            camera = openCamera();
            if (camera == null) {
                return false;
            }

            try {
                // params stays null if getParameters throws, and then it is fetched again after
                // the reopen.
                params = camera.getParameters();
                camera.setParameters(params);
            } catch (RuntimeException e) {
                releaseCamera();
                camera = openCamera();
                if (camera != null) {
                    RecordLog.logWarnWithThrowable("CameraCapture", "Camera exception, reopen! ", e);
                } else {
                    RecordLog.logWarnWithThrowable("CameraCapture", "Open camera failure!", e);
                    return false;
                }
            }
        } else {
            // Camera kept open after stopPreview: it is reused, but it is probed the same way
            // before being configured.
            try {
                params = camera.getParameters();
                camera.setParameters(params);
            } catch (RuntimeException e) {
                releaseCamera();
                camera = openCamera();
                if (camera != null) {
                    RecordLog.logWarnWithThrowable("CameraCapture", "Camera exception, reopen! ", e);
                } else {
                    RecordLog.logWarnWithThrowable("CameraCapture", "Open camera failure!", e);
                    return false;
                }
            }
        }

        // 2. 获取相机参数
        CameraInfo info = new CameraInfo();
        // cameraId is valid here because openCamera has run and set it.
        Camera.getCameraInfo(cameraId, info);
        frontFacing = info.facing == CameraInfo.CAMERA_FACING_FRONT;
        // The facing and orientation are recomputed on every start so that a switched camera
        // reports its own values.
        displayOrientation = CameraUtils.getDisplayOrientation(cameraId, 1);
        RecordLog.logInfo("CameraCapture", "setPreviewOrientation " + displayOrientation);

        // 3. 加载默认参数
        Size previewSize = CameraUtils.getClosestPreviewSize(camera, previewWidth, previewHeight);
        if (previewSize != null) {
            this.previewWidth = previewSize.width;
            this.previewHeight = previewSize.height;
        }

        // NV21 uses 12 bits per pixel. For example, 1280x720 gives 1280*720*3/2 = 1,382,400 bytes.
        int bufferSize = this.previewWidth * this.previewHeight * 3 / 2;
        // The array is reallocated only when the size changes, so restarting at the same size
        // reuses it.
        if (previewBuffer == null || previewBuffer.length != bufferSize) {
            previewBuffer = new byte[bufferSize];
        }

        if (params == null) {
            params = camera.getParameters();
        }

        params.setPreviewSize(previewWidth, previewHeight);
        Size pictureSize = CameraUtils.getClosestPictureSize(camera, previewWidth, previewHeight);
        // The picture size is chosen to be closest to the final preview size, not to any separate
        // picture request.
        params.setPictureSize(pictureSize.width, pictureSize.height);
        params.setPreviewSize(previewWidth, previewHeight);
        RecordLog.logInfo("CameraCapture", "previewWidth:" + previewWidth + " previewHeight:"
                + previewHeight);
        RecordLog.logInfo("CameraCapture", "pictureWidth:" + pictureSize.width + " pictureHeight:"
                + pictureSize.height);
        // Picks the supported range closest to the encoder frame rate; range[0] and range[1] are
        // the minimum and maximum passed to setPreviewFpsRange.
        int[] range = CameraUtils.getClosestFpsRange(VideoEncoder.vFramerate,
                params.getSupportedPreviewFpsRange());
        params.setPreviewFpsRange(range[0], range[1]);
        params.setPreviewFormat(ImageFormat.NV21);
        // Flash is first forced off and then overwritten below by initFlashMode with the stored
        // mode, so off remains only when the device lists no flash modes.
        params.setFlashMode(Parameters.FLASH_MODE_OFF);
        params.setWhiteBalance(Parameters.WHITE_BALANCE_AUTO);
        initFocusMode(params);
        initFlashMode(params, flashMode);
        initSceneMode(params);
        initPictureFormat(params);
        RecordLog.logInfo("CameraCapture", params.flatten());

        // 4. 开启相机
        camera.addCallbackBuffer(previewBuffer);
        camera.setParameters(params);
        camera.setDisplayOrientation(displayOrientation);
        camera.setPreviewCallbackWithBuffer(this);
        // On a bind failure the camera stays open with previewing false, so a later startPreview
        // goes through the reuse branch.
        if (!bindPreviewTarget()) {
            return false;
        }
        camera.startPreview();
        previewing = true;

        // 5. 回调
        if (stateListener != null) {
            // The first argument is !frontFacing, and the zoom values come from the parameters
            // just applied.
            stateListener.onCameraCharacteristicAcquired(!frontFacing,
                    params.isZoomSupported(),
                    params.getMaxZoom(), params.getZoom());
        }

        return true;
    }

    /**
     * 利用 camera param 对象设置闪光灯.
     * 
     * @param params
     *            相机参数
     * @param mode
     *            闪光灯模式
     */
    private Parameters initFlashMode(Parameters params, int mode) {
        // A null list means the device reports no flash support; the parameters are returned
        // unchanged.
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes == null) {
            RecordLog.logWarn("CameraCapture", "[initFlashMode] No has flashModes!");
            return params;
        }

        // If the requested name is unsupported, the first supported mode is used instead. For
        // example, mode 3 (torch) on a device listing only off and on sets off.
        String flashModeName = CameraUtils.findFirstSupportedString(flashModes,
                new String[]{FlashModes.toFlashModeName(mode)});
        if (flashModeName != null) {
            params.setFlashMode(flashModeName);
        } else if (!flashModes.isEmpty()) {
            flashModeName = flashModes.get(0);
            params.setFlashMode(flashModeName);
        }

        RecordLog.logInfo("CameraCapture", "[initFlashMode] mode:" + mode + " - "
                + flashModeName);
        return params;
    }

    /**
     * 配置相机 ID，以支持不同相机使用.
     */
    private Camera openCamera() {
        RecordLog.logInfo("CameraCapture", "[_openCamera] 1 " + (camera != null));
        // Returns the open instance, so a second call neither opens the hardware twice nor
        // notifies the listener.
        if (camera != null) {
            return camera;
        }

        // 设置前置或者后置摄像头
        if (cameraId < 0) {
            CameraInfo info = new CameraInfo();
            int frontCamera = -1, backCamera = -1;
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    frontCamera = i;
                } else if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                    backCamera = i;
                    break;
                }
            }

            // 优先使用后置，再找前置，再找不到直接赋 0
            if (backCamera != -1) {
                cameraId = backCamera;
            } else if (frontCamera != -1) {
                cameraId = frontCamera;
            } else {
                // With no camera reporting either facing, id 0 is tried and the open below fails
                // if it does not exist.
                cameraId = 0;
            }
        }

        // 打开相机
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // mirror is true for a back camera and is passed unchanged to both listener callbacks.
        boolean mirror = info.facing == CameraInfo.CAMERA_FACING_BACK;
        try {
            // Camera.open throws when the camera is in use or unavailable; camera then stays null
            // and the usability check below reports failure.
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            RecordLog.logWarnWithThrowable("CameraCapture", "Open camera failed " + cameraId, e);
            releaseCamera();
        }

        // A non-null camera can still be rejected by CameraUtils.isCameraUsable, in which case it
        // is released and dropped.
        if (!CameraUtils.isCameraUsable(camera)) {
            RecordLog.logWarn("CameraCapture", "Open camera failed " + cameraId);
            if (camera != null) {
                try {
                    camera.release();
                } catch (RuntimeException e) {
                    RecordLog.logWarnWithThrowable("CameraCapture", "Permission denied!", e);
                }
            }
            camera = null;
        }

        // Each real open attempt produces exactly one success or failure callback.
        if (stateListener != null) {
            if (camera != null) {
                stateListener.onCameraOpenSuccess(mirror);
            } else {
                stateListener.onCameraOpenFailed(mirror);
            }
        }

        RecordLog.logInfo("CameraCapture", "[_openCamera] 2 " + (camera != null));
        return camera;
    }

    /**
     * 重启相机.
     */
    private void restartCamera() {
        // Releasing first makes configureAndStart open a new instance, which is how a changed
        // cameraId takes effect.
        synchronized (lock) {
            if (!hasPreviewTarget()) {
                RecordLog.logWarn("CameraCapture", "No init preview View!");
                return;
            }

            RecordLog.logInfo("CameraCapture", "resetCamera");
            releaseCamera();
            configureAndStart();
        }
    }

    private void releaseCamera() {
        RecordLog.logInfo("CameraCapture", "[_stopCamera] " + (camera != null));
        if (camera != null) {
            // previewing is cleared before teardown so that a later startPreview reconfigures
            // instead of skipping.
            previewing = false;
            camera.cancelAutoFocus();
            camera.stopPreview();
            // Callbacks are removed before release so that no further frame reaches onPreviewFrame
            // for this instance.
            camera.setPreviewCallback(null);
            camera.setPreviewCallbackWithBuffer(null);
            unbindPreviewTarget();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        // The holder is dropped so the texture is the only target. Passing null leaves no target,
        // and startPreview only logs.
        surfaceHolder = null;
        this.surfaceTexture = surfaceTexture;
        startPreview();
    }

    @Override
    public void stopPreview() {
        synchronized (lock) {
            RecordLog.logInfo("CameraCapture", "[stopPreview] " + previewing);
            // The camera stays open and keeps its parameters, so the next start reuses it rather
            // than reopening.
            if (camera != null && previewing) {
                previewing = false;
                camera.cancelAutoFocus();
                camera.stopPreview();
                unbindPreviewTarget();
            }
        }
    }

    @Override
    public void release() {
        RecordLog.logInfo("CameraCapture", "[release]");
        synchronized (lock) {
            // Clearing the targets means a new setPreviewTexture is required before preview can
            // run again.
            surfaceTexture = null;
            surfaceHolder = null;
            releaseCamera();
        }
    }

    /**
     * 关闭相机.
     */
    @Override
    public void stopCamera() {
        RecordLog.logInfo("CameraCapture", "[stopCamera]");
        synchronized (lock) {
            // Same effect as release: targets cleared and the camera fully closed.
            surfaceTexture = null;
            surfaceHolder = null;
            releaseCamera();
        }
    }

    @Override
    public int switchCamera() {
        // Cycles through the ids, e.g. with two cameras 0 becomes 1 and 1 becomes 0; a still-unset
        // -1 becomes 0. The return value is always 1.
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        restartCamera();
        return 1;
    }

    /**
     * 配置相机对焦模式.
     * 
     * @param params
     */
    private void initFocusMode(Parameters params) {
        // Preference order: auto, then macro or EDOF, then the first mode the device lists.
        List<String> modes = params.getSupportedFocusModes();
        if (modes != null) {
            String selectedMode = CameraUtils.findFirstSupportedString(modes,
                    new String[]{Parameters.FOCUS_MODE_AUTO});
            if (selectedMode == null) {
                selectedMode = CameraUtils.findFirstSupportedString(modes,
                        new String[]{Parameters.FOCUS_MODE_MACRO, Parameters.FOCUS_MODE_EDOF});
            }

            if (selectedMode == null) {
                selectedMode = modes.get(0);
            }

            if (selectedMode != null) {
                params.setFocusMode(selectedMode);
            }

            RecordLog.logInfo("CameraCapture", "[initFocusMode]" + selectedMode);
        }
    }

    /**
     * 配置场景模式.
     * 
     * @param params
     */
    private void initSceneMode(Parameters params) {
        // Preference order: auto, then action, then the first listed mode; an empty or null list
        // leaves the scene mode untouched.
        List<String> modes = params.getSupportedSceneModes();
        if (modes != null && !modes.isEmpty()) {
            String selectedMode = CameraUtils.findFirstSupportedString(modes,
                    new String[]{Parameters.SCENE_MODE_AUTO});
            if (selectedMode == null) {
                selectedMode = CameraUtils.findFirstSupportedString(modes,
                        new String[]{Parameters.SCENE_MODE_ACTION});
            }
            if (selectedMode == null) {
                selectedMode = modes.get(0);
            }

            if (selectedMode != null) {
                params.setSceneMode(selectedMode);
            }

            RecordLog.logInfo("CameraCapture", "[initSceneMode]" + selectedMode);
        } else {
            RecordLog.logWarn("CameraCapture", "SupportedSceneModes is Empty!");
        }
    }

    /**
     * 配置图片格式.
     * 
     * [JPEG]
     * 
     * @param params
     */
    private void initPictureFormat(Parameters params) {
        // Only JPEG is requested; a -1 result means it is not supported, and the current format is
        // kept.
        List<Integer> formats = params.getSupportedPictureFormats();
        if (formats != null) {
            int selectedFormat = CameraUtils.findFirstSupportedInt(formats, new int[]{ImageFormat.JPEG});
            if (selectedFormat != -1) {
                params.setPictureFormat(selectedFormat);
            }

            RecordLog.logInfo("CameraCapture", "[initPictureFormat]" + selectedFormat);
        }
    }

    /**
     * 点击聚焦.
     * 
     * @param x
     *            x.
     * @param y
     *            y.
     * @return True : 聚焦成功
     */
    private boolean focusOnPoint(int x, int y, AutoFocusCallback callback) {
        // Returns false when there is no camera, the parameters cannot be read or written, or
        // autoFocus throws; the callback is only armed on true.
        if (camera != null) {
            Parameters cameraParameters;
            try {
                cameraParameters = camera.getParameters();
            } catch (Exception e) {
                RecordLog.logWarnWithThrowable("CameraCapture", "getParameters failed!", e);
                return false;
            }

            RecordLog.logInfo("CameraCapture", "onCameraFocus:" + x + "," + y);
            // The same value is passed to CameraUtils.getFocusArea and used as the Area weight,
            // which Camera.Area accepts in the range 1 to 1000.
            final int WEIGHT = 300;

            // set parameters
            List<Area> focusAreas = new ArrayList<Area>();
            Rect targetFocusRect = CameraUtils.getFocusArea(x, y, WEIGHT);
            List<Area> meteringAreas = new ArrayList<Area>();
            Rect targetMeteringRect = CameraUtils.getFocusArea(x, y, WEIGHT);
            // Areas are set only when the device supports at least one, since setting unsupported
            // areas can make setParameters fail.
            if (cameraParameters.getMaxNumMeteringAreas() > 0) {
                meteringAreas.add(new Camera.Area(targetMeteringRect, WEIGHT));
                cameraParameters.setMeteringAreas(meteringAreas);
            }

            if (cameraParameters.getMaxNumFocusAreas() > 0) {
                focusAreas.add(new Camera.Area(targetFocusRect, WEIGHT));
                cameraParameters.setFocusAreas(focusAreas);
            }

            try {
                camera.setParameters(cameraParameters);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // The result only says focusing started; the outcome arrives later through the
            // callback.
            return startAutoFocus(callback);
        }

        return false;
    }

    /**
     * 自动对焦.
     * 
     * @param callback
     *            回调
     * @return
     */
    private boolean startAutoFocus(AutoFocusCallback callback) {
        try {
            RecordLog.logInfo("CameraCapture", "focus running!");
            // Camera.autoFocus throws a RuntimeException when preview is not running, which is
            // reported as false.
            camera.autoFocus(callback);
        } catch (Exception e) {
            RecordLog.logWarnWithThrowable("CameraCapture", "focus failed!", e);
            return false;
        }

        return true;
    }

    @Override
    public boolean focusAt(int x, int y, AutoFocusCallback callback) {
        // Holding the lock keeps release from closing the camera between reading and writing its
        // parameters.
        synchronized (lock) {
            return focusOnPoint(x, y, callback);
        }
    }

    @Override
    public void setZoom(int change) {
        // These early checks run without the lock; camera is checked again inside it because a
        // release may run in between.
        if (camera == null) {
            RecordLog.logWarn("CameraCapture", "onZoom failed! no camera.");
            return;
        }

        if (change == 0) {
            RecordLog.logWarn("CameraCapture", "onZoom failed! no change.");
            return;
        }

        RecordLog.logInfo("CameraCapture", "[onZoom] " + change);
        synchronized (lock) {
            if (camera == null) {
                RecordLog.logWarn("CameraCapture", "onZoom failed! no camera.");
                return;
            }
            Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                int maxZoom = parameters.getMaxZoom(), old = parameters.getZoom();
                // Zoom is clamped to 0..maxZoom. For example, with max 30 and old 28, +5 becomes
                // +2 and gives 30; with old 3, -5 becomes -3 and gives 0.
                if (old >= maxZoom && change > 0) {
                    return;
                }

                if (old <= 0 && change < 0) {
                    return;
                }

                if (change > 0 && old + change > maxZoom) {
                    change = maxZoom - old;
                }

                if (change < 0 && old + change < 0) {
                    change = -old;
                }

                int result = old + change;
                parameters.setZoom(result);
                RecordLog.logInfo("CameraCapture", "[onZoom] result:" + result);
                camera.setParameters(parameters);
                // Reports the value read back from the parameters object after setZoom.
                if (stateListener != null) {
                    stateListener.onZoomChanged(parameters.getZoom());
                }
            } else {
                RecordLog.logWarn("CameraCapture", "zoom not supported");
            }
        }
    }

    /**
     * When the listener returns false, the buffer is held back and no further frames arrive until
     * configureAndStart queues it again.
     */
    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        // 没有监听器或监听器处理完毕时归还缓冲区
        if (stateListener == null ||
                stateListener.onPreviewFrame(data, previewWidth, previewHeight, displayOrientation,
                        frontFacing)) {
            // Uses the field rather than the argument, so after releaseCamera has nulled it the
            // buffer is not re-queued.
            if (this.camera != null) {
                this.camera.addCallbackBuffer(previewBuffer);
            }
        }
    }

}
