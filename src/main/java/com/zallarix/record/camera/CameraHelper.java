/*
 * Connects a CameraCapture, an Mp4Recorder and a ShakeDetector to one RecordListener. Preview
 * frames arrive in previewListener. A pending picture request turns that frame into a bitmap on a
 * new thread and stops the preview. While recording, each frame is wrapped in a YuvFrame and
 * queued to the recorder, and the first one after startRecording also becomes a thumbnail. Tap and
 * shake focus requests run on the TaskExecutor, and points that arrive during a focus wait in
 * FocusState until the autofocus callback plus a delay. applyConfig must be called before
 * setPreviewTexture, pauseCapture and startRecording because they read cameraConfig.
 */
package com.zallarix.record.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.view.WindowManager;

import com.zallarix.record.TaskExecutor;
import com.zallarix.record.api.CameraController;
import com.zallarix.record.api.RecordListener;
import com.zallarix.record.RecordConfig;
import com.zallarix.record.utils.BitmapUtils;
import com.zallarix.record.utils.RecordLog;
import com.zallarix.record.utils.YuvFrame;

import java.io.IOException;

/**
 * Helper 类.
 *
 */

public class CameraHelper {

    /**
     * Read on the camera's frame callback; while true, every frame that is not a picture is queued
     * to recordSession.
     */
    private boolean recording;// 是否录制
    private Mp4Recorder recordSession;// 录制输出
    private RecordConfig cameraConfig;// 输出设置
    private CameraCapture cameraCapture;// 相机采集对象

    private RecordListener callback;// 监听器
    private ShakeDetector orientationSensor;// 感应器

    /**
     * Set on the executor when a focus starts and cleared after the delayed autofocus follow-up;
     * while true, new points go to focusState instead of the camera.
     */
    private volatile boolean focusing = false;// 是否正在对焦
    private FocusState focusState;// 焦点状态对象
    /**
     * The point currently being focused; a request for the same point is rejected until it is
     * cleared.
     */
    private Point focusPoint;// 焦点

    /**
     * Both flags are one-shot and are cleared by the first preview frame that acts on them.
     */
    private boolean takePictureRequested;// 拍照计划
    private boolean thumbnailRequested;// 缩略图计划
    /**
     * Set by startRecording and takePicture, and added to the frame rotation when building the
     * thumbnail and the picture orientation.
     */
    private int orientation;// 屏幕旋转角度
    private String pictureFileName;// 拍照文件名
    private String fileName;// 录像文件名

    private int screenWidth, screenHeight;// 屏幕宽高
    private TaskExecutor executor = TaskExecutor.getInstance();// 线程调度

    /**
     * 构造函数.
     * 
     * @param context
     *            上下文.
     */
    public CameraHelper(Context context) {
        // A detected shake triggers a focus at the screen centre through focusListener.
        orientationSensor = new ShakeDetector(context);
        orientationSensor.setListener(focusListener);
        cameraCapture = new CameraCapture();
        cameraCapture.setStateListener(previewListener);
        recordSession = new Mp4Recorder();
        recordSession.setCallback(recordListener);
        focusState = new FocusState();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The screen size is read once here and only used to find the centre for shake focus.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    /**
     * Passes recorder events to callback unchanged; callback must be set before recording starts.
     */
    private Mp4Recorder.Callback2 recordListener = new Mp4Recorder.Callback2() {
        @Override
        public void onMessage(String msg) {
            callback.onMessage(msg);
        }

        @Override
        public void onRecordStarted() {
            callback.onRecordStarted();
        }

        @Override
        public void onRecordStopped() {
            callback.onRecordStopped();
        }

        @Override
        public void onRecordFinished(String filePath, int videoWidth, int videoHeight, int videoDuration) {
            callback.onRecordFinished(filePath, videoWidth, videoHeight, videoDuration);
        }

        @Override
        public void onError(int cause) {
            callback.onError(cause);
        }
    };

    private CameraController.CameraStateListener previewListener =
            new CameraController.CameraStateListener() {

                @Override
                public void onCameraOpenSuccess(boolean mirror) {
                    // A newly opened camera starts with no focus in progress.
                    resetFocusStatus();

                    if (callback != null) {
                        callback.onCameraOpened(mirror);
                    }
                }

                @Override
                public void onCameraOpenFailed(boolean mirror) {

                    if (callback != null) {
                        // Error code chosen by the mirror flag: 0x200 when true, 0x201 when false.
                        callback.onError(mirror ? 0x200 : 0x201);
                    }
                }

                @Override
                public boolean onPreviewFrame(byte[] data, int previewWidth, int previewHeight,
                        int displayOrientation, boolean frontFacing) {
                    // A picture request takes this frame in place of recording it.
                    if (takePictureRequested) {// 拍照
                        RecordLog.logInfo("CameraHelper", "onPreviewFrame take picture");
                        takePictureRequested = false;
                        saveTakenPicture(data, previewWidth, previewHeight, displayOrientation,
                                frontFacing);

                        // 关闭预览
                        cameraCapture.stopPreview();
                        resetFocusStatus();
                        return false;
                    } else {// 录像
                        if (recording) {
                            YuvFrame frame = YuvFrame.obtain();
                            frame.setData(data, previewWidth, previewHeight, displayOrientation,
                                    frontFacing);
                            recordSession.queueFrame(frame);
                        }

                        if (thumbnailRequested) {
                            RecordLog.logInfo("CameraHelper", "onPreviewFrame mThumbnailsFlag");
                            thumbnailRequested = false;
                            // 生成缩略图
                            YuvFrame frame = YuvFrame.obtain();
                            frame.setData(data, previewWidth, previewHeight, displayOrientation,
                                    frontFacing);
                            generateThumbnail(frame);
                        }
                    }

                    // true lets CameraCapture hand the buffer back for the next frame.
                    return true;
                }

                @Override
                public void onCameraCharacteristicAcquired(boolean zoomSupported, boolean isZoomSupported,
                        int maxZoom, int exposureLevel) {
                    if (callback != null) {
                        callback.onCameraCharacteristicAcquired(zoomSupported, isZoomSupported, maxZoom,
                                exposureLevel);
                    }
                }

                @Override
                public void onZoomChanged(int zoom) {
                    if (callback != null) {
                        callback.onZoomChanged(zoom);
                    }
                }
            };

    private ShakeDetector.Listener focusListener =
            new ShakeDetector.Listener() {
                @Override
                public void onShakeDetected() {
                    // Shifting right by one halves the size, e.g. a 1080-pixel width gives x =
                    // 540.
                    int x = screenWidth >> 1;
                    int y = screenHeight >> 1;
                    RecordLog.logInfo("CameraHelper", "CameraFocusListener x:" + x + " y:" + y);
                    focusAt(x, y, true);
                }
            };

    /**
     * 重置焦点.
     */
    private void resetFocusStatus() {
        RecordLog.logInfo("CameraHelper", "reset focus status:" + focusing);
        // Only clears when a focus is marked as running; focusState is not reset otherwise.
        if (focusing) {
            focusing = false;
            focusPoint = null;
            focusState.reset();
        }
    }

    /**
     * 生成缩略图.
     * 
     * @param frame
     *            yuv.
     */
    private void generateThumbnail(final YuvFrame frame) {
        // Conversion and saving run on a new thread so that the camera callback is not blocked.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 生成截屏
                Bitmap bitmap = null;
                try {
                    bitmap =
                            BitmapUtils.yuvToBitmap(frame.data, ImageFormat.NV21, frame.width,
                                    frame.height);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The frame is recycled on failure as well as after saving.
                    frame.recycle();
                    return;
                }

                // Example: orientation 90 plus frame rotation 270 gives 360 % 360 = 0.
                int newOrientation = (orientation + frame.rotation) % 360;
                int width = cameraConfig.thumbnailWidth;
                int height = cameraConfig.thumbnailHeight;
                RecordLog.logWarn("CameraHelper", "onGenerateImage result:"
                        + BitmapUtils.saveTransformedBitmap(bitmap, width, height,
                                newOrientation, frame.mirrored, fileName)
                        + " rawOrientation:" + orientation + " newOrientation:" + newOrientation
                        + " thumbnailWidth:" + width
                        + " thumbnailHeight:" + height);

                frame.recycle();
                // The callback is sent after the save attempt whatever its result, whose boolean
                // only goes to the log.
                if (callback != null) {
                    callback.onThumbnailGenerated(fileName);
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    System.gc();
                }
            }
        }).start();
    }

    private void saveTakenPicture(final byte[] data, final int previewWidth,
            final int previewHeight, final int displayOrientation, final boolean frontFacing) {
        RecordLog.logInfo("CameraHelper", "onTakePicture 1");
        new Thread(new Runnable() {

            @Override
            public void run() {
                RecordLog.logInfo("CameraHelper", "onTakePicture 2");
                Bitmap bitmap = null;
                // Same sum as the thumbnail, e.g. 270 + 90 gives 0.
                int newOrientation = (orientation + displayOrientation) % 360;
                try {
                    bitmap =
                            BitmapUtils.yuvToBitmap(data, ImageFormat.NV21,
                                    previewWidth,
                                    previewHeight);
                } catch (IOException e) {
                    // On failure bitmap stays null, and the callback below still receives that
                    // null.
                    e.printStackTrace();
                }

                if (callback != null) {
                    RecordLog.logInfo("CameraHelper", "TakePictureFinished " + pictureFileName
                            + " " + frontFacing
                            + " " + newOrientation);
                    callback.onPictureTaken(bitmap, frontFacing, newOrientation, pictureFileName);
                }
            }
        }).start();
    }

    /**
     * 释放相机与录制.
     */
    public void startCapture() {
        // Fully releases both the camera and the recorder.
        cameraCapture.release();
        recordSession.release();
    }

    /**
     * 恢复采集.
     */
    public void pauseCapture() {
        // Resumes the recorder and restarts shake detection only when autoFocus is configured.
        recordSession.resume();
        if (cameraConfig.autoFocus) {
            orientationSensor.start();
        }
    }

    /**
     * 停止采集.
     */
    public void stopCapture() {
        // stopCamera also drops the preview target, so preview returns only after another
        // setPreviewTexture.
        cameraCapture.stopCamera();
        recordSession.pause();
        orientationSensor.stop();
    }

    /**
     * 设置闪光灯.
     * 
     * @param mode
     *            模式
     */
    public void setFlashMode(int mode) {
        cameraCapture.setFlashMode(mode);
    }

    /**
     * 配置预览参数.
     * 
     * @param cameraConfig
     *            预览参数
     */
    public void applyConfig(RecordConfig cameraConfig) {
        this.cameraConfig = cameraConfig;
        // The flash applies at once if a camera is open. The size is used at the next camera
        // start.
        cameraCapture.setFlashMode(cameraConfig.flashMode);
        cameraCapture.setPreviewSize(cameraConfig.previewWidth, cameraConfig.previewHeight);
        // The configured bitrate and framerate are passed to the recorder.
        recordSession.setVideoSize(cameraConfig.bitrate, cameraConfig.framerate);
    }

    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        cameraCapture.setPreviewTexture(surfaceTexture);
        // Shake detection starts only when autoFocus is configured; releaseCapture and stopCapture
        // stop it.
        if (cameraConfig.autoFocus) {
            orientationSensor.start();
        }
    }

    /**
     * 停止预览.
     */
    public void releaseCapture() {
        // Stops the preview but keeps the camera open, then stops the shake sensor and clears
        // focus state.
        cameraCapture.stopPreview();
        orientationSensor.stop();
        resetFocusStatus();
    }

    /**
     * 开始录像.
     * 
     * @param filePath
     *            保存路径
     * @param fileName
     *            文件名
     * @param orientation
     *            旋转角
     * @return 1
     */
    public int startRecording(String filePath, String fileName, int orientation) {
        this.orientation = orientation;
        this.fileName = fileName;
        recordSession.startRecording(filePath, fileName, orientation,
                cameraConfig.outputWidth, cameraConfig.outputHeight);
        // From the next frame on, frames are queued to the recorder, and that frame is also used
        // for the thumbnail.
        recording = true;
        thumbnailRequested = true;
        return 1;
    }

    /**
     * 停止录像.
     */
    public void stopRecording() {
        // Stops queueing frames at once and cancels an unused thumbnail request, then tells the
        // recorder to stop audio.
        recording = false;
        thumbnailRequested = false;
        recordSession.stopAudio();
    }

    public void switchCamera() {
        RecordLog.logInfo("CameraHelper", "[switchCamera]");
        cameraCapture.switchCamera();
    }

    public void takePicture(String filename, int orientation) {
        // Takes effect on the next preview frame, so nothing happens while preview is stopped.
        takePictureRequested = true;
        pictureFileName = filename;
        this.orientation = orientation;
    }

    public void setCallback(RecordListener callback) {
        this.callback = callback;
    }

    /**
     * 点击对焦.
     * 
     * @param x
     *            x
     * @param y
     *            y
     * @param isAutoFocus
     *            自动对焦
     */
    public void focusAt(final int x, final int y, final boolean isAutoFocus) {
        // Focus work runs on the shared executor, off the caller's thread.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                focusOnPoint(new Point(x, y), isAutoFocus);
            }
        });
    }

    /**
     * 对焦逻辑.
     * 
     * @param point
     *            点击焦点
     * @param isAutoFocus
     *            自动对焦
     */
    private void focusOnPoint(Point point, boolean isAutoFocus) {
        RecordLog.logInfo("CameraHelper", "onCameraFocus point:" + point.toString()
                + " isAutoFocus:" + isAutoFocus);
        // A repeat of the point being focused is dropped without being recorded.
        if (focusPoint != null && focusPoint.equals(point)) {
            RecordLog.logWarn("CameraHelper", "Focus failed! point:" + point.x + "," + point.y);
        } else if (!focusing) {
            // The focusing state changes only when CameraCapture reports that autofocus actually
            // started.
            if (cameraCapture.focusAt(point.x, point.y, autoFocusCallback)) {
                focusing = true;
                focusPoint = point;
                if (callback != null) {
                    callback.onFocusStarted(point.x, point.y);
                }
            }
        } else {
            RecordLog.logInfo("CameraHelper", "onCameraFocus record point!");
            // While a focus runs, the new point is saved in focusState to be replayed later.
            focusState.record(isAutoFocus, point);
        }
    }

    private final AutoFocusCallback autoFocusCallback =
            new AutoFocusCallback() {

                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    RecordLog.logInfo("CameraHelper", "[onAutoFocus] " + success);
                    if (callback != null) {
                        callback.onFocusResult(success);
                    }
                    // 不管成功或者失败，延时后处理记录的对焦点
                    executor.executeDelayed(new Runnable() {

                        @Override
                        public void run() {
                            focusPoint = null;
                            focusing = false;
                            if (focusState.isPending()) {
                                focusOnPoint(focusState.consumePoint(), false);
                            }
                        }
                    }, cameraConfig.keyFrameInterval);
                }
            };

    /**
     * 调整焦距.
     * 
     * @param delta
     *            变化
     */
    public void setZoom(int delta) {
        cameraCapture.setZoom(delta);
    }

    /**
     * Holds at most one deferred focus point. state records whether the pending point came from a
     * shake or a tap, so a tap is not replaced by a later shake.
     */
    private class FocusState {
        private boolean pending;
        private Point point;

        private final int stateIdle = 0x00;
        private final int stateFocused = 0x01;
        private final int stateFailed = 0x02;

        private int state = stateIdle;

        /**
         * 保存焦点.
         * 
         * @param isAutoFocus
         *            是否自动对焦
         * @param focusPoint
         *            聚焦点
         */
        public void record(boolean isAutoFocus, Point focusPoint) {
            // Taps (isAutoFocus false) are always saved and set stateFailed; shake points are
            // saved only while state is not stateFailed. So tap then shake keeps the tap, while
            // shake then tap keeps the tap.
            if (!isAutoFocus || (state != stateFailed)) {
                pending = true;
                point = focusPoint;
                state = isAutoFocus ? stateFocused : stateFailed;
            }
        }

        /**
         * Returns the saved point and returns to idle so that the next request is recorded fresh.
         */
        public Point consumePoint() {
            pending = false;
            state = stateIdle;
            return point;
        }

        /** 是否焦点记录点 */
        public boolean isPending() {
            return pending;
        }

        /** 重置焦点 */
        public void reset() {
            point = null;
            pending = false;
            state = stateIdle;
        }
    }

}
