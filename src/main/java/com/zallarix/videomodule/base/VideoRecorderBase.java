/*
 * Abstract recorder base that fixes audio settings by API level, picks a default 960x540 or
 * 540x960 video size from the screen orientation, and stores the output file paths. Subclasses
 * implement preview, encoding and camera control. startRecord and finishRecord bracket a recording
 * with audio focus, and focus is requested only when no wired headset is connected.
 */
package com.zallarix.videomodule.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.ViewGroup;

import com.zallarix.videomodule.camera.LogUtil;
import com.zallarix.videomodule.camera.VideoEventListener;

/**
 * 视频录制需要回调配置信息的基类
 */
public abstract class VideoRecorderBase extends ShortVideoRecordBase {

	/**
	 * True on API 10 and every later level.
	 */
	protected static final boolean isApi10OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;

	/**
	 * Evaluates to 44100 Hz on API 10 or later and to 8000 Hz before that; audioBitRate below
	 * picks 96000 or 12200 in the same way.
	 */
	protected static final int audioSampleRate = isApi10OrLater ? 44100 : 8000;

	protected static final int audioBitRate = isApi10OrLater ? 96000 : 12200;

	protected int videoWidth = 0;

	protected int videoHeight = 0;

	protected int rotation = 0;

	protected boolean landscape = false;

	protected String videoPath;

	protected String audioPath;

	protected String thumbPath;

	protected String tempPath;

	protected VideoEventListener config = null;

	protected VideoRecorderBase(Context context, ViewGroup container, VideoEventListener config) {
		super(context, container);
		this.config = config;
		// Read once at construction, so rotating the device later does not change landscape or the
		// default size set here.
		landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (landscape) {
			videoWidth = 960;
			videoHeight = 540;
		} else {
			videoWidth = 540;
			videoHeight = 960;
		}
	}

	/** 得到视频宽度 */
	public int getVideoWidth() {
		return videoWidth;
	}

	/** 得到视频高度 */
	public int getVideoHeight() {
		return videoHeight;
	}

	/** 得到旋转 */
	public int getRotation() {
		return rotation;
	}

	/**
	 * 设置视频大小 开始录制前/录制后主动调用
	 * 
	 * @param videoWidth
	 * @param videoHeight
	 */
	public abstract void setVideoSize(int videoWidth, int videoHeight);

	/** 设置码率 */
	public abstract void setBitRate(int modelIndex);

	/** 禁用声音 */
	public abstract void setMuted(boolean isMuted);

	/** 设置摄像头 */
	public abstract void setCameraFacing(int facing);

	public void reset() {
	}

	/** 放弃音频焦点 */
	public void abandonFocus() {
		audioFocus.abandonFocus();
	}

	/** 开始预览 */
	public abstract void startPreview();

	/** 停止预览 */
	public abstract void stopPreview();

	/** 切换前后camera */
	public abstract void switchCameraMode();

	/** 重新聚焦camera */
	public abstract void focusCamera();

	/** 设置闪光灯模式 (CaptureLayout 的 0 关闭, 1 自动, 3 打开) */
	public abstract void setZoom(int flashMode);

	/** 调整camera参数 并开始编码 */
	public abstract void startEncode();

	/** 结束编码 */
	public abstract void stopEncode();

	/**
	 * Only stores the four paths; the getters below return them unchanged, and nothing here checks
	 * or creates the files.
	 */
	public void setPaths(String videoPath, String audioPath, String thumbPath, String tempPath) {
		this.videoPath = videoPath;
		this.audioPath = audioPath;
		this.thumbPath = thumbPath;
		this.tempPath = tempPath;
	}

	public void startRecord() {
		LogUtil.logInfo("SHORT_VIDEO", "测试 VideoRecorderBase(startRecord) : isWiredHeadsetOn=" + audioFocus.isHeadsetConnected());
		// With a wired headset plugged in no focus is requested, and finishRecord's abandon then
		// does nothing unless another call on the same helper took focus.
		if (!audioFocus.isHeadsetConnected()) {
			// 耳机没有插入 请求音频焦点
			audioFocus.requestFocus();
		}
	}

	/** 录制完毕 放弃音频焦点 */
	public void finishRecord() {
		// 放弃焦点
		audioFocus.abandonFocus();
	}

	public String getVideoPath() {
		return videoPath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public String getAudioPath() {
		return audioPath;
	}

}
