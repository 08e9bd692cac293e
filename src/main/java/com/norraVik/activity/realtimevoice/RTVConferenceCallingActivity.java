/*
 * Shows the multi-party voice call screen and ties the device to it while the call runs. Creation
 * routes volume keys to the voice-call stream when the application's real-time voice state is 1 or
 * 0. Each resume registers the proximity sensor in those same states, sends sub-command 10, and
 * lets the window wake and show over the lock screen. Pause releases the sensor only when the
 * state is -1. Leaving goes through backAndRelease, which adds a navigation rule and returns to
 * the last intent or the main screen.
 */
package com.norraVik.activity.realtimevoice;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.AtActivity;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SelectMemberActivity;
import com.norraVik.annotation.NotPushToActivityStack;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.view.realtimevoice.RTVConferenceCallingView;
import com.norraVik.widget.list.JsFunctionHandler;

/**
 * 多人语音拨打显示
 * 
 */
@NotPushToActivityStack
public class RTVConferenceCallingActivity extends BaseActivity {
	/**
	 * Created once in onCreate and installed as the current view; nothing else here reads it.
	 */
	private RTVConferenceCallingView callingView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(RTVConferenceCallingActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(true);

		// The state is read from the application's real-time voice object, so the stream choice
		// reflects the state at creation only.
		if ((this.getMainApp().getRealTimeVoice().getRTVState() == 1)
				|| (this.getMainApp().getRealTimeVoice().getRTVState() == 0)) {
			this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		}

		// 设置调用界面
		this.callingView = RTVConferenceCallingView.newInstance(this);
		this.setCurrentView(this.callingView);
	}
	
	@Override
	protected void initViews() {
	}

	@Override
	public void onResume() {

		if ((this.getMainApp().getRealTimeVoice().getRTVState() == 1)
				|| (this.getMainApp().getRealTimeVoice().getRTVState() == 0)) {
			this.getMainApp().getProximitySensor().registerSensor();
		}

		// Sent on every resume, before the base class resume runs.
		this.sendMessage(RealTimeVoicePM.createForSubCmd(10));

		Window window = this.getWindow();
		window.addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD
				| LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON);

		super.onResume();
	}

	@Override
	public void onPause() {
		// In any state other than -1, the sensor stays registered while the activity is paused.
		if (this.getMainApp().getRealTimeVoice().getRTVState() == -1) {
			this.getMainApp().getProximitySensor().unregisterSensor();
		}
		super.onPause();
	}

	@Override
	protected boolean onMenuKey() {
		return true;
	}

	@Override
	public void backAndRelease() {
		// The handler matches the member picker and the @ picker by class name and carries code 2.
		this.addNavigationItem(new JsFunctionHandler() {
			@Override
			public boolean handle(String target) {
				return SelectMemberActivity.class.getName().equals(target) || AtActivity.class.getName().equals(target);
			}

			@Override
			public int getCode() {
				return 2;
			}
		});

		Intent i = this.getLastIntent();

		// With no previous intent there is nothing to return to, so the main screen opens instead.
		if (i == null) {
			ActivitySwitcher.openMainDefault(RTVConferenceCallingActivity.this);
		} else {
			this.switchToActivity(i);
		}

		this.onBackPressed();
	}
}
