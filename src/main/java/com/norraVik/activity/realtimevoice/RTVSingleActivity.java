/*
 * Shows the one-to-one real-time voice screen and adapts audio, sensor and window to the call
 * state read from the application. Creation picks the volume stream from that state. Each resume
 * refreshes the view, sends sub-command 10 (and also 4 when the state is -1), registers the
 * proximity sensor unless the state is 1, and lets the window wake over the lock screen. Back and
 * destroy are handed to the view's exitPage and release.
 */
package com.norraVik.activity.realtimevoice;

import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.norraVik.activity.BaseActivity;
import com.norraVik.annotation.NotPushToActivityStack;
import com.norraVik.misc.MiscConstants;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.realTimeVoice.RealTimeVoiceStateManager;
import com.norraVik.view.realtimevoice.RTVSingleView;

import java.util.Arrays;

/**
 * 实时语音主界面
 * 
 */
@NotPushToActivityStack
public class RTVSingleActivity extends BaseActivity {
	private RTVSingleView singleView = null;
	/**
	 * Cached once at creation and read again on each resume and pause.
	 */
	private RealTimeVoiceStateManager voiceState = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(RTVSingleActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);
		this.voiceState = this.getMainApp().getRealTimeVoice();

		// State 1 uses the ring stream, or the system stream for device models listed in
		// MiscConstants.excludedModels; every other state uses the voice-call stream.
		if ((this.voiceState.getRTVState() == 1)) {
			// Build.MODEL is the device model string that is matched against that list.
			String brand = Build.MODEL;
			if (Arrays.asList(MiscConstants.excludedModels).contains(brand)) {
				this.setVolumeControlStream(AudioManager.STREAM_SYSTEM);
			} else {
				this.setVolumeControlStream(AudioManager.STREAM_RING);
			}
		} else {
			this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		}

		// 设置调用界面
		this.singleView = RTVSingleView.newInstance(this);
		this.setCurrentView(this.singleView);
	}
	
	@Override
	protected void initViews() {
	}

	@Override
	public void onResume() {
		// The view is refreshed before the messages go out and before the base resume runs.
		this.singleView.refreshLayout();

		this.sendMessage(RealTimeVoicePM.createForSubCmd(10));
		if (this.voiceState.getRTVState() == -1) {
			this.sendMessage(RealTimeVoicePM.createForSubCmd(4));
		}

		if (this.voiceState.getRTVState() != 1) {
			this.getMainApp().getProximitySensor().registerSensor();
		}

		Window window = this.getWindow();
		window.addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD
				| LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON);

		super.onResume();
	}

	@Override
	public void onPause() {
		if (this.voiceState.getRTVState() == -1) {
			this.getMainApp().getProximitySensor().unregisterSensor();
		}
		super.onPause();
	}

	@Override
	protected boolean handleBackKey() {
		// Consumes the back key and leaves the exit to the view.
		this.singleView.exitPage();
		return true;
	}

	@Override
	protected boolean onMenuKey() {
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view is released after the base destroy has run.
		this.singleView.release();
	}

	@Override
	public void setReleaseOnSwitchOut(boolean autoFinish) {
		// Ignores the argument and passes true, so the false given in onCreate still turns release
		// on.
		super.setReleaseOnSwitchOut(true);
	}
}
