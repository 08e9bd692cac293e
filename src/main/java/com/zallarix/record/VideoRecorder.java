/*
 * Wraps a camera helper and a media muxer behind one recording API. startPreview, startRecord,
 * stopRecord, takePictures, switchCamera and release hand their work to the shared TaskExecutor as
 * Runnables, so they return at once and the work runs later on the executor. The remaining methods
 * call the helper or muxer directly on the caller's thread. The executor instance is obtained and
 * started in the constructor, before any of these methods can queue work.
 */
package com.zallarix.record;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.zallarix.record.listener.RecordListener;
import com.zallarix.record.camera.CameraHelper;
import com.zallarix.record.utils.RecordLog;

public class VideoRecorder {
    private static final String TAG = "VideoRecorder";

    private TaskExecutor executor;
    private CameraHelper cameraController;
    private MediaMuxer muxer;

    public VideoRecorder(Context context, String productName) {
        this(context, productName, null);
    }

    /**
     * Both constructors end up here; optionCode may be null, as passed by the two-argument
     * constructor.
     */
    public VideoRecorder(Context context, String productName, String optionCode) {
        RecordLog.initLog("0.1.29", productName, optionCode);

        executor = TaskExecutor.getInstance();
        executor.start();

        muxer = new MediaMuxer();
        cameraController = new CameraHelper(context);
    }


    public void startPreview(final SurfaceTexture surfaceTexture) {
        // The texture is captured as a final parameter and applied later, so the preview may not
        // be attached yet when this method returns.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RecordLog.logInfo(TAG, "[startPreview surfaceTexture]" + Thread.currentThread().getId());
                cameraController.setPreviewTexture(surfaceTexture);
            }
        });
    }

    /**
     * Unlike the queued calls, this releases the capture immediately on the calling thread.
     */
    public void stopPreview() {
        RecordLog.logInfo(TAG, "[stopPreview]");
        cameraController.releaseCapture();
    }

    public void startRecord(final String videoPath, final String thumbnailsPath, final int deviceOrientation) {
        // Runs on the executor: the muxer is started before the camera begins recording, and both
        // steps happen inside one task. The caller gets no result or exception back from either
        // step.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RecordLog.logInfo(TAG, "[startRecord] videoPath:" + videoPath + " thumbnailsPath:" + thumbnailsPath + " orientation:" + deviceOrientation + " thread id:" + Thread.currentThread().getId());
                muxer.start();
                cameraController.startRecording(videoPath, thumbnailsPath, deviceOrientation);
            }
        });
    }

    public void stopRecord() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Follows the same order as startRecord: the muxer is stopped first, then the
                // camera.
                RecordLog.logInfo(TAG, "[stopRecord]" + Thread.currentThread().getId());
                muxer.stop();
                cameraController.stopRecording();
            }
        });
    }

    public void takePictures(final String picPath, final int deviceOrientation) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RecordLog.logInfo(TAG, "[takePictures] path:" + picPath + " orientation:" + deviceOrientation + " thread id:" + Thread.currentThread().getId());
                cameraController.takePicture(picPath, deviceOrientation);
            }
        });
    }

    /**
     * Applied synchronously; config must not be null, because its toString is called for the log.
     */
    public void configure(RecordConfig config) {
        RecordLog.logInfo(TAG, "[configure] " + config.toString());
        cameraController.applyConfig(config);
    }

    public void setZoom(int mode) {
        cameraController.setFlashMode(mode);
    }

    public void switchCamera() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RecordLog.logInfo(TAG, "[switchCamera] " + Thread.currentThread().getId());
                cameraController.switchCamera();
            }
        });
    }

    public void setPreviewSize(int width, int height) {
        cameraController.focusAt(width, height, false);
    }

    public void setFlash(boolean fromCamera) {
        cameraController.setZoom(fromCamera ? 1 : -1);
    }

    public void pause() {
        cameraController.pauseCapture();
        muxer.pause();
    }

    public void resume() {
        cameraController.stopCapture();
        muxer.resume();
    }

    public void release() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                cameraController.startCapture();
                muxer.release();
            }
        });
    }

    public void setListener(RecordListener l){
        cameraController.setCallback(l);
    }

    /**
     * Default settings are a 1920x1080 preview, 544x960 output, a 216x384 thumbnail, 30 frames per
     * second and flashMode 0. Callers change the fields directly before passing the object to
     * configure.
     */
    public static class RecordConfig {
        public int previewWidth = 1920;
        public int previewHeight = 1080;
        public int outputWidth = 544;
        public int outputHeight = 960;
        public int thumbnailWidth = 216;
        public int thumbnailHeight = 384;

        public int bitrate = 1200;
        public int framerate = 30;
        public int keyFrameInterval = 500;
        public boolean autoFocus = true;
        public int flashMode = 0;

        @Override
        public String toString() {
            // Reports autoFocus under the label isAutoFocus.
            return "previewWidth:" + previewWidth + " previewHeight:" + previewHeight + " outputWidth:" + outputWidth + " outputHeight:" + outputHeight + " thumbnailWidth:" + thumbnailWidth + " thumbnailHeight:" + thumbnailHeight + " bitrate:" + bitrate + " framerate:" + framerate + " isAutoFocus:" + autoFocus + " flashMode:" + flashMode;
        }
    }
}
