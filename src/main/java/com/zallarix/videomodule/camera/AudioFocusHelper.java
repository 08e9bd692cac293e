/*
 * Wraps the system AudioManager to take and release transient music-stream audio focus. A hasFocus
 * flag turns repeated requests or repeated abandons into no-ops. It also reports whether a wired
 * headset is connected and logs focus loss and gain.
 */
package com.zallarix.videomodule.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.FROYO)
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	private AudioManager audioManager;

	private boolean hasFocus = false;

	public AudioFocusHelper(Context context) {
		super();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/** 音频焦点请求 */
	public boolean requestFocus() {
		boolean succ = false;
		LogUtil.logMessage("CCAudioFocusHelper requestFocus=" + hasFocus);
		if (!hasFocus) {
			int requestResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == requestResult) {
				succ = true;
			}
			// Set even when the request is denied, so later calls to requestFocus will not retry
			// until abandonFocus clears the flag; the return value is the only sign of denial.
			hasFocus = true;
		}
		return succ;
	}

	/** 音频焦点放弃 */
	public boolean abandonFocus() {
		boolean succ = false;
		LogUtil.logMessage("CCAudioFocusHelper abandonFocus=" + hasFocus);
		if (hasFocus) {
			int requestResult = audioManager.abandonAudioFocus(this);
			if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == requestResult) {
				succ = true;
			}
			hasFocus = false;
		}
		return succ;
	}

	public boolean isHeadsetConnected() {
		return audioManager.isWiredHeadsetOn();
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS:
				LogUtil.logMessage("已经放弃了音乐流的音频焦点");
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				LogUtil.logMessage("已经获取了音乐流的音频焦点");
				break;
		}
	}
}
