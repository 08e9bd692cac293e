/*
 * Abstract recorder on top of the layout-aware base that adds an output path and a state listener
 * for subclasses. Its focus methods all forward to the shared audio focus helper: requestFocus,
 * requestFocus(int) and startFocus request focus, while abandonFocus and releaseFocus abandon it,
 * so the variants differ only in name.
 */
package com.zallarix.videomodule.base;

import android.content.Context;
import android.view.ViewGroup;

import com.zallarix.videomodule.camera.RecordStateListener;

/** 录制视频的基类 */
public abstract class ShortVideoRecorder extends ShortVideoRecordBase {

	protected String outputPath = null;
	protected RecordStateListener callback = null;

	protected ShortVideoRecorder(Context context, ViewGroup container, RecordStateListener callback) {
		super(context, container);
		this.callback = callback;
	}

	/** 设置变焦级别 */
	public abstract void setZoomLevel(int zoomLevel);

	/** 设置视频帧频 */
	public abstract void setFrameRate(int frameRate);

	/** 切换摄像头 */
	public abstract void switchCamera();

	/** 请求焦点 下次录制使用 */
	public void requestFocus() {
		// Repeated calls are harmless because the helper skips the system request while its flag
		// says focus is already held.
		audioFocus.requestFocus();
	}

	/** 放弃焦点 结束录制使用 */
	public void abandonFocus() {
		audioFocus.abandonFocus();
	}

	/** 请求焦点 进入页面时使用 */
	public void requestFocus(int stateCode) {
		// The state code is ignored, so this behaves exactly like requestFocus().
		audioFocus.requestFocus();
	}

	/** 请求焦点 进入页面时使用 */
	public void startFocus() {
		audioFocus.requestFocus();
	}

	/** 放弃焦点 退出页面时使用 */
	public void releaseFocus() {
		audioFocus.abandonFocus();
	}

	/** 暂停录制 */
	public abstract void pauseRecord();

	/** 恢复录制 */
	public abstract void resumeRecord();

	/** 是否正在录制 */
	public abstract boolean isRecording();

	/** 录制超过最大限制时长 */
	public abstract int getDuration();

	/** 视频录制时长 */
	public abstract int getProgress();

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

}
