/*
 * Shows a video call with the peer whose key comes in the "hashKey" extra. For its lifetime it
 * switches volume keys to the voice-call stream, and it restores the replaced stream when the user
 * backs out. On resume it lets the window wake and show over the lock screen.
 */
package com.norraVik.activity.realtimevoice;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.norraVik.activity.BaseActivity;
import com.norraVik.view.realtimevoice.VideoCallView;

public class VideoCallActivity extends BaseActivity {
	private VideoCallView videoCallView;
	/**
	 * The volume stream in effect before onCreate changed it; backAndRelease puts it back.
	 */
	private int previousVolumeStream;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(VideoCallActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(true);
		// 设置调用界面
		videoCallView = VideoCallView.newInstance(this);
		Intent intent = getIntent();
		videoCallView.setPeerId(intent.getStringExtra("hashKey"));

		previousVolumeStream = this.getVolumeControlStream();
		this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

		this.setCurrentView(videoCallView);
	}
	
	@Override
	protected void initViews() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flags are added after the base resume has run.
		Window window = this.getWindow();
		window.addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD
				| LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	@Override
	public void backAndRelease() {
		this.setVolumeControlStream(previousVolumeStream);
		// Restores the stream saved in onCreate before switching back with true.
		this.switchBack(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.videoCallView = null;
	}
}
