package com.zallarix.videomodule.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.videomodule.base.VideoRecorderBase;
import com.zallarix.videomodule.camera.CameraRecordUtil;
import com.zallarix.videomodule.camera.LogUtil;
import com.zallarix.videomodule.camera.VideoEventListener;
import com.zallarix.videomodule.camera.VideoUtils;

import java.io.IOException;

/**
 * 系统 Camera 预览 + MediaRecorder 录制 MP4 (RecordVideoView 的 MEDIA_RECORDER 模式)。
 * RecordVideoView calls the VideoRecorderBase members in this meaning: stopPreview opens the
 * camera and starts the preview, switchCameraMode and startEncode close the camera, startPreview
 * releases everything, stopEncode switches the camera, focusCamera takes a photo, setVideoSize
 * focuses at a touch point, setMuted zooms in (true) or out (false), setZoom sets the flash mode
 * and setCameraFacing shows or hides the preview. VideoEventListener gets the results: onBitmapReady
 * the photo, onError the finished video and its length, onCountChanged a failure code, and
 * onRangeChanged / onFlashChanged the focus point and result.
 */
public class SystemMediaRecorder extends VideoRecorderBase implements TextureView.SurfaceTextureListener {

    /** 码率等级 */
    private static final int[] VIDEO_BIT_RATES = {800 * 1000, 1200 * 1000, 2000 * 1000};

    /** 录制失败 */
    private static final int CODE_RECORD_FAIL = 256;
    /** 打开摄像头失败 */
    private static final int CODE_CAMERA_FAIL = 512;
    /** 录制中出错 */
    private static final int CODE_RECORDER_ERROR = 769;

    private CameraRecordUtil cameraUtil = null;
    private TextureView textureView = null;
    private SurfaceTexture surfaceTexture = null;

    private MediaRecorder mediaRecorder = null;
    private Camera recordCamera = null;
    private long recordStartTime = 0;

    /** 预览是否已被请求; 在 TextureView 可用前请求时, 可用后再打开 */
    private boolean previewRequested = false;
    private int videoBitRate = VIDEO_BIT_RATES[1];

    public SystemMediaRecorder(Context context, ViewGroup container, VideoEventListener config) {
        super(context, container, config);
        cameraUtil = CameraRecordUtil.getInstance();
        cameraUtil.registerSensor(context);

        textureView = new TextureView(context);
        textureView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        textureView.setSurfaceTextureListener(this);
        container.addView(textureView);
    }

    @Override
    protected void onLayoutReady() {
        LogUtil.logInfo("SHORT_VIDEO", "SystemMediaRecorder(onLayoutReady) : w=" + layoutWidth + ",h=" + layoutHeight);
        openPreview();
    }

    /** 打开摄像头并开始预览; TextureView 还不可用时等待 onSurfaceTextureAvailable */
    private void openPreview() {
        if (!previewRequested || surfaceTexture == null || cameraUtil.isPreviewing()) {
            return;
        }
        cameraUtil.openCamera(new CameraRecordUtil.OpenCallback() {
            @Override
            public void onOpened() {
                cameraUtil.startPreview(surfaceTexture, getScreenProportion());
            }
        });
        if (!cameraUtil.isPreviewing()) {
            LogUtil.logError("SHORT_VIDEO", "SystemMediaRecorder(openPreview) : camera not available");
            config.onCountChanged(CODE_CAMERA_FAIL);
        }
    }

    /** 预览区域的高宽比, 用于选择预览尺寸 (尺寸以横向给出) */
    private float getScreenProportion() {
        if (layoutWidth > 0 && layoutHeight > 0) {
            return (float) layoutHeight / layoutWidth;
        }
        int width = VideoUtils.getDisplayMetrics(context).widthPixels;
        int height = VideoUtils.getDisplayMetrics(context).heightPixels;
        return (float) Math.max(width, height) / Math.min(width, height);
    }

    @Override
    public void setVideoSize(int x, int y) {
        // 触摸点对焦: the focus mark is shown at once and the result follows.
        int[] location = new int[2];
        textureView.getLocationOnScreen(location);
        config.onRangeChanged(x, y);
        cameraUtil.focusAt(x - location[0], y - location[1], textureView.getWidth(), textureView.getHeight(),
                new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        config.onFlashChanged(success);
                    }
                });
    }

    @Override
    public void setBitRate(int modelIndex) {
        videoBitRate = VIDEO_BIT_RATES[Math.max(0, Math.min(VIDEO_BIT_RATES.length - 1, modelIndex))];
    }

    @Override
    public void setMuted(boolean zoomIn) {
        cameraUtil.zoom(zoomIn);
    }

    @Override
    public void setCameraFacing(int visibility) {
        textureView.setVisibility(visibility);
    }

    @Override
    public void setZoom(int flashMode) {
        String mode;
        switch (flashMode) {
            case 1:
                mode = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            case 3:
                mode = Camera.Parameters.FLASH_MODE_ON;
                break;
            case 0:
            default:
                mode = Camera.Parameters.FLASH_MODE_OFF;
                break;
        }
        cameraUtil.setFlashMode(mode);
    }

    @Override
    public void reset() {
        // 回到页面时, 预览被关掉了就重新打开
        openPreview();
    }

    @Override
    public void startPreview() {
        // 释放录制器, 摄像头和传感器
        previewRequested = false;
        releaseRecorder();
        cameraUtil.release();
        textureView.setSurfaceTextureListener(null);
    }

    @Override
    public void stopPreview() {
        previewRequested = true;
        openPreview();
    }

    @Override
    public void switchCameraMode() {
        // 拍照或录制完成后关闭摄像头
        previewRequested = false;
        cameraUtil.stopCamera();
    }

    @Override
    public void focusCamera() {
        // 拍照
        cameraUtil.takePicture(new CameraRecordUtil.PictureCallback() {
            @Override
            public void onPhotoReady(Bitmap bitmap) {
                config.onBitmapReady(bitmap);
            }
        });
    }

    @Override
    public void startEncode() {
        // 关闭录制器和摄像头, 随后的 stopPreview 重新打开
        previewRequested = false;
        releaseRecorder();
        cameraUtil.stopCamera();
    }

    @Override
    public void stopEncode() {
        // 切换前后摄像头
        try {
            cameraUtil.switchCamera();
        } catch (RuntimeException e) {
            LogUtil.logError("SHORT_VIDEO", "SystemMediaRecorder(switchCamera) : " + e.getMessage());
            config.onCountChanged(CODE_CAMERA_FAIL);
        }
    }

    @Override
    public void startRecord() {
        super.startRecord();
        cameraUtil.startRecord(new CameraRecordUtil.RecordReadyListener() {
            @Override
            public void onRecordReady(Camera camera, int degree, Camera.Size size, Surface surface) {
                recordCamera = camera;
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        LogUtil.logError("SHORT_VIDEO", "SystemMediaRecorder(onError) : what=" + what + ",extra=" + extra);
                        config.onCountChanged(CODE_RECORDER_ERROR);
                    }
                });
                try {
                    mediaRecorder.setCamera(camera);
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                    mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    mediaRecorder.setVideoSize(size.width, size.height);
                    mediaRecorder.setVideoEncodingBitRate(videoBitRate);
                    mediaRecorder.setAudioSamplingRate(audioSampleRate);
                    mediaRecorder.setAudioEncodingBitRate(audioBitRate);
                    mediaRecorder.setOrientationHint(degree);
                    mediaRecorder.setPreviewDisplay(surface);
                    mediaRecorder.setOutputFile(videoPath);
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                } catch (IOException | RuntimeException e) {
                    LogUtil.logError("SHORT_VIDEO", "SystemMediaRecorder(startRecord) : " + e.getMessage());
                    releaseRecorder();
                    config.onCountChanged(CODE_RECORD_FAIL);
                    return;
                }
                recordStartTime = SystemClock.elapsedRealtime();
                // The size is given as shown: a turned recording swaps width and height.
                rotation = degree;
                boolean turned = degree == 90 || degree == 270;
                videoWidth = turned ? size.height : size.width;
                videoHeight = turned ? size.width : size.height;
                LogUtil.logInfo("SHORT_VIDEO", "SystemMediaRecorder(startRecord) : path=" + videoPath + ",w=" + videoWidth
                        + ",h=" + videoHeight + ",degree=" + degree);
            }
        });
    }

    @Override
    public void finishRecord() {
        if (mediaRecorder == null) {
            super.finishRecord();
            return;
        }
        int duration = (int) (SystemClock.elapsedRealtime() - recordStartTime);
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录制时间太短, 没有数据
            LogUtil.logError("SHORT_VIDEO", "SystemMediaRecorder(finishRecord) : " + e.getMessage());
            duration = 0;
        }
        releaseRecorder();
        super.finishRecord();
        LogUtil.logInfo("SHORT_VIDEO", "SystemMediaRecorder(finishRecord) : duration=" + duration);
        config.onError(videoPath, duration);
    }

    /** 释放 MediaRecorder, 把摄像头锁回给预览 */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (recordCamera != null) {
            try {
                recordCamera.lock();
            } catch (RuntimeException e) {
                LogUtil.logError("SHORT_VIDEO", "SystemMediaRecorder(releaseRecorder) : " + e.getMessage());
            }
            recordCamera = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        openPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceTexture = null;
        cameraUtil.stopCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
