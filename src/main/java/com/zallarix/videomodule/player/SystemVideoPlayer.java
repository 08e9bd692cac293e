package com.zallarix.videomodule.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.videomodule.base.ShortVideoRecorder;
import com.zallarix.videomodule.camera.LogUtil;
import com.zallarix.videomodule.camera.RecordStateListener;

import java.io.IOException;

/**
 * 系统 MediaPlayer 播放视频。PlayVideoView and RecordVideoView call the ShortVideoRecorder members
 * in this meaning: requestFocus(position) plays from a position, setZoomLevel(position) plays again
 * after the end, startFocus plays the output path from the start, resumeRecord / pauseRecord resume
 * and pause, requestFocus() / abandonFocus() resume and pause with the page, releaseFocus stops,
 * switchCamera releases, isRecording tells whether it plays, getDuration is the current position,
 * getProgress the length, and setFrameRate shows or hides the video. RecordStateListener gets
 * onRecordStop once prepared, onRecordStart at the end, onRecordError when paused and
 * onSizeChanged(what, extra) on an error.
 */
public class SystemVideoPlayer extends ShortVideoRecorder implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private TextureView textureView = null;
    private Surface surface = null;
    private MediaPlayer mediaPlayer = null;

    /** 已准备好的视频路径, null 表示未准备 */
    private String preparedPath = null;
    /** 准备好后从此位置开始播放 */
    private int startPosition = 0;
    /** 页面暂停时正在播放, 恢复时继续 */
    private boolean pausedWithPage = false;

    public SystemVideoPlayer(Context context, ViewGroup container, RecordStateListener callback) {
        super(context, container, callback);
        textureView = new TextureView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        textureView.setLayoutParams(params);
        textureView.setSurfaceTextureListener(this);
        container.addView(textureView);
    }

    @Override
    protected void onLayoutReady() {
        fitVideoSize();
    }

    /** 按视频宽高比缩放显示区域 */
    private void fitVideoSize() {
        if (preparedPath == null || layoutWidth <= 0 || layoutHeight <= 0) {
            return;
        }
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        if ((long) videoWidth * layoutHeight > (long) videoHeight * layoutWidth) {
            params.width = layoutWidth;
            params.height = layoutWidth * videoHeight / videoWidth;
        } else {
            params.width = layoutHeight * videoWidth / videoHeight;
            params.height = layoutHeight;
        }
        textureView.setLayoutParams(params);
    }

    /** 从 position 开始播放 outputPath; 已准备好同一文件时直接跳转 */
    private void play(int position) {
        pausedWithPage = false;
        if (preparedPath != null && preparedPath.equals(outputPath)) {
            mediaPlayer.seekTo(position);
            mediaPlayer.start();
            return;
        }
        open(position);
    }

    private void open(int position) {
        releasePlayer();
        startPosition = position;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        try {
            mediaPlayer.setDataSource(outputPath);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LogUtil.logError("SHORT_VIDEO", "SystemVideoPlayer(open) : path=" + outputPath + ",ex=" + e.getMessage());
            releasePlayer();
            callback.onSizeChanged(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    private void releasePlayer() {
        preparedPath = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparedPath = outputPath;
        LogUtil.logInfo("SHORT_VIDEO", "SystemVideoPlayer(onPrepared) : duration=" + mp.getDuration() + ",start=" + startPosition);
        fitVideoSize();
        callback.onRecordStop();
        if (startPosition > 0) {
            mp.seekTo(startPosition);
        }
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        callback.onRecordStart();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.logError("SHORT_VIDEO", "SystemVideoPlayer(onError) : what=" + what + ",extra=" + extra);
        releasePlayer();
        callback.onSizeChanged(what, extra);
        return true;
    }

    @Override
    public void setZoomLevel(int position) {
        play(position);
    }

    @Override
    public void setFrameRate(int visibility) {
        textureView.setVisibility(visibility);
    }

    @Override
    public void switchCamera() {
        // 释放播放器
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        textureView.setSurfaceTextureListener(null);
    }

    @Override
    public void requestFocus(int position) {
        super.requestFocus(position);
        play(position);
    }

    @Override
    public void startFocus() {
        super.startFocus();
        // The recorder writes the same path again for each clip, so the file is always opened anew.
        open(0);
    }

    @Override
    public void requestFocus() {
        super.requestFocus();
        if (pausedWithPage && preparedPath != null) {
            mediaPlayer.start();
        }
        pausedWithPage = false;
    }

    @Override
    public void abandonFocus() {
        if (isRecording()) {
            mediaPlayer.pause();
            pausedWithPage = true;
        }
        super.abandonFocus();
    }

    @Override
    public void releaseFocus() {
        // 停止播放
        pausedWithPage = false;
        releasePlayer();
        super.releaseFocus();
    }

    @Override
    public void pauseRecord() {
        if (isRecording()) {
            mediaPlayer.pause();
            callback.onRecordError();
        }
    }

    @Override
    public void resumeRecord() {
        if (preparedPath != null) {
            mediaPlayer.start();
        } else {
            play(startPosition);
        }
    }

    @Override
    public boolean isRecording() {
        return preparedPath != null && mediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        return preparedPath != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getProgress() {
        return preparedPath != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
