/*
 * Voice screen driven by the app-wide RealTimeVoiceState. Each resume resets RealTimeVoiceView,
 * reloads the hk hash key, passes the state to the view and sends message 12 to the service. The
 * video mode monitor starts in states 0 and 2; it stops on pause only in state -1, and always on
 * stop.
 */
package com.norraVik.activity;

import android.media.AudioManager;
import android.os.Bundle;

import com.norraVik.misc.Logger2;
import com.norraVik.processPM.ProcessMessageFactory;
import com.norraVik.realTimeVoice.RealTimeVoiceState;
import com.norraVik.view.RealTimeVoiceView;

public class RealTimeVoiceActivity extends BaseActivity {
	private RealTimeVoiceState voiceState = null;
	private RealTimeVoiceView voiceView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.registerActivityClass(RealTimeVoiceActivity.class);

		super.onCreate(savedInstanceState);

		// The override of setDeleteOnExit below ignores its argument and passes true, so this call
		// still sets true.
		this.setDeleteOnExit(false);

		// The volume stream is picked once, from the state at creation; a later state change does
		// not switch it.
		voiceState = this.getMainApp().getRealTimeVoiceState();
		// 设置音量键调节的音频流
		if (voiceState.getState() == 1) {
			setVolumeControlStream(AudioManager.STREAM_RING);
		} else {
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		}

		voiceView = RealTimeVoiceView.newView(this);

		this.setCurrentView(this.voiceView);
	}

	// 这边进行一些获取和初始化
	@Override
	public void onResume() {
		Bundle bundle = this.getIntent().getExtras();
		// A missing bundle is only logged; the view is still reset and the state applied, just
		// without a hash key.
		if (bundle == null) {
			Logger2.error("RealTimeVoiceActivity start Intent Bundle NULL");
		}
		voiceView.resetView();

		if (bundle != null) {
			String hashKey = bundle.getString("hk");
			voiceView.setHashKey(hashKey);
		}

		// The value shown is read from the app's state object, while the -1 guard reads the
		// voiceState field taken in onCreate.
		int state = this.getMainApp().getRealTimeVoiceState().getState();

		// -1 表示状态未定义
		if (this.voiceState.getState() != -1) {
			voiceView.setState(state);
		} else {
			Logger2.error("rtv realTimeVoiceAct setState error : state undefined " + this.getMainApp().getRealTimeVoiceState());
		}

		sendMessageToService(ProcessMessageFactory.newMessage(12));

		if (voiceState.getState() == 0 || voiceState.getState() == 2) {
			getMainApp().getVideoModeMonitor().startMonitor();
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		Logger2.info("rtvAct onPause rtvFGState = " + voiceState.getState());

		if (voiceState.getState() == -1) {
			getMainApp().getVideoModeMonitor().stopMonitor();
		}
		Logger2.info("rtv activity onPause");

		super.onPause();
	}

	@Override
	protected boolean handleBackKey() {
		voiceView.handleBack();
		return true;
	}

	@Override
	protected boolean onHomeKeyDown() {
		return true;
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void onHideActivity() {

	}

	@Override
	public void onStop() {
		super.onStop();
		getMainApp().getVideoModeMonitor().stopMonitor();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		voiceView.release();
	}

	@Override
	public void setDeleteOnExit(boolean isDeleteSystem) {
		super.setDeleteOnExit(true);
	}
}
