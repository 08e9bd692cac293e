/*
 * Plays the short message sound, vibrates, rings for incoming calls and plays real-time voice
 * tones, using the Android AudioManager, a Vibrator, a SoundPool and MediaPlayers. The constructor
 * loads the message sound into both a MediaPlayer and a SoundPool; playMsgSound plays it through
 * the SoundPool at most once per second. startRing and startRealTimeVoice create the shared static
 * ringTonePlayer only when none exists, and stopRing or stopRealTimeVoice release it, so a start
 * must be followed by a stop before another tone can begin. startRing also takes a wake lock that
 * stopRing releases.
 */
package com.norraVik.objmgr;

import android.app.Service;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 声音播放，手机震动的管理类
 */
public class VoiceVibrateManager {
	private final int msgSoundResId = R.raw.msg_sound;// 消息音
	private final int vibrateDuration = 200;// 手机震动时长为200ms
	
	// 成员变量 *****************************************************************************************************************************************************

	private CoService service = null; // 服务类实例
	private Vibrator vibrator = null;// 震动器
	private MediaPlayer msgPlayer = null;// 声音播放器
	/**
	 * Used with repeat index 0: wait 500 ms, vibrate 500 ms, then repeat from the start until
	 * cancel() is called.
	 */
	private final long[] vibratePattern = { 500L, 500L };
	/**
	 * Set only after msgPlayer is prepared. While false, playMsgSound returns at once and
	 * stopVibrate skips the player.
	 */
	private boolean soundReady = false;
	private AssetFileDescriptor rawSoundFd = null;
	/**
	 * Static, so it is shared by every instance. It holds either the call ringtone or the
	 * real-time tone, one at a time.
	 */
	private static MediaPlayer ringTonePlayer = null;
	private static AudioManager audioManager = null;
	private PowerManager.WakeLock wakeLock = null;// 唤醒手机屏幕并使之不暗

	/**
	 * The audio mode recorded by startRealTimeVoice and restored by playTestTone; it is 0 until
	 * startRealTimeVoice runs.
	 */
	private int savedAudioMode = 0;
	private static PowerManager powerManager = null;

	private SoundPool soundPool = null;
	private int soundId = 0;

	// 构造函数 *****************************************************************************************************************************************************

	public VoiceVibrateManager(CoService service) {
		this.service = service;
		this.vibrator = null;
		this.msgPlayer = null;
		this.soundReady = false;
		this.rawSoundFd = null;
		this.wakeLock = null;
		this.savedAudioMode = 0;

		msgPlayer = new MediaPlayer();
		audioManager = (AudioManager) this.service
				.getSystemService(Context.AUDIO_SERVICE);
		// Up to 4 simultaneous streams on the ring stream, with source quality 0.
		soundPool = new SoundPool(4, AudioManager.STREAM_RING, 0);
		initVoice();// 声音初始化
	}

	private void initVoice() {
		Logger2.info("VoiceVibrateManager,voice vibrate mgr init");

		// An exception anywhere in this block is only printed. If it happens before prepare,
		// soundReady stays false; if the pool load is not reached, soundId stays 0.
		try {
			// 获取系统的震动服务
			vibrator = (Vibrator) service.getSystemService(Service.VIBRATOR_SERVICE);
			Logger2.info("VoiceVibrateManager,vibrate device init end");
			rawSoundFd = service.getApplicationContext().getResources()
					.openRawResourceFd(msgSoundResId);
			// 为声音播放器设置声音文件
			msgPlayer.setDataSource(rawSoundFd.getFileDescriptor(),
					rawSoundFd.getStartOffset(), rawSoundFd.getLength());
			// 音频流类型
			msgPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			// 释放rawSoundFd
			rawSoundFd.close();
			msgPlayer.prepare();// 准备声音播放
			soundReady = true;

			soundId = soundPool
					.load(service, R.raw.msg_sound, 1/* priority */);
			Logger2.info("VoiceVibrateManager,voice device init end");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 手机震动
	 */
	public void vibrate() {
		vibrator.cancel();// 停止之前的震动
		vibrator.vibrate(vibrateDuration);// 开始震动
		Logger2.debug("VoiceVibrateManager device vibrate");
	}

	/**
	 * Throttle flag where true means a sound may play. It is cleared when a sound starts and reset
	 * by a Handler one second later, so a burst of calls within that second plays only the first
	 * sound. new Handler() binds to the calling thread's Looper, so callers need one.
	 */
	private boolean isPlayingMsgVoice = true;

	/**
	 * 播放声音
	 */
	public void playMsgSound() {
		if (!soundReady) {
			return;
		}

		// Pauses the MediaPlayer copy if it is playing. The audible sound comes from the
		// SoundPool.
		if (msgPlayer.isPlaying()) {
			msgPlayer.pause();
		}

		try {
			if (isPlayingMsgVoice) {
				isPlayingMsgVoice = false;
				Logger2.debug("VoiceVibrateManager before isPlayMsgVoice ="
						+ isPlayingMsgVoice);
				playSoundPool(soundId);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						isPlayingMsgVoice = true;
						Logger2.debug("VoiceVibrateManager after isPlayMsgVoice ="
								+ isPlayingMsgVoice);
					}
				}, 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger2.info("VoiceVibrateManager device play no sound");
	}

	/**
	 * A zero delay still defers play until the Handler's looper reaches the message. The arguments
	 * are full left and right volume, priority 0, no loop and rate 1. A stream id of 0 means the
	 * sound did not start.
	 */
	private void playSoundPool(final int soundId) {
		Handler sHandler = new Handler();
		sHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (soundPool != null) {
					int streamId = soundPool.play(soundId, 1, 1, 0, 0, 1);

					if (streamId == 0) {
						Logger2.debug("soundPool Failed to start sound");
					}
				}
			}
		}, 0);
	}

	/*
	 * 停止震动和声音
	 */
	public void stopVibrate() {

		// Vibration stops even when the sound never became ready.
		vibrator.cancel();// 停止震动
		if (!soundReady) { // 判断声音文件是否准备好
			return;
		}
		if (msgPlayer.isPlaying()) {
			msgPlayer.pause();// 停止声音播放
		}
	}

	/**
	 * 手机开始响铃
	 */
	public void startRing() {
		// Read first and used later to scale the ringtone. For example, volume 5 of a maximum 7
		// gives 5/7, about 0.71, for both channels.
		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		this.vibrator.cancel();

		if (powerManager == null) {
			powerManager = (PowerManager) this.service.getSystemService(Service.POWER_SERVICE);
		}
		// Releases a lock left by an earlier startRing that had no stopRing, so at most one lock
		// from this object is held.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.FULL_WAKE_LOCK, "inc_cc");

		// Silent and vibrate modes only vibrate, and only if msgVibrate is set. Normal mode plays
		// the ringtone if msgVoice is set and vibrates if msgVibrate is set. Any other mode does
		// neither, but the wake lock is still acquired below.
		switch (audioManager.getRingerMode()) {

		case AudioManager.RINGER_MODE_SILENT: // 静音模式
			Logger2.debug("RingTone 静音模式");
			if (service.getBackgroundDataMgr().getDataMgr().msgVibrate) {
				this.vibrator.vibrate(this.vibratePattern, 0);
			}
			break;
		case AudioManager.RINGER_MODE_VIBRATE:// 震动模式 震动
			Logger2.debug("RingTone 震动模式");
			if (service.getBackgroundDataMgr().getDataMgr().msgVibrate) {
				this.vibrator.vibrate(this.vibratePattern, 0);
			}
			break;
		case AudioManager.RINGER_MODE_NORMAL:// 常规模式
			Logger2.debug("RingTone 常规模式");

			try {
				if (service.getBackgroundDataMgr().getDataMgr().msgVoice) {
					// If a player already exists, for example the real-time tone, no ringtone is
					// started.
					if (ringTonePlayer == null) {
						ringTonePlayer = new MediaPlayer();// 声音播放器
						try {
							ringTonePlayer.setDataSource(service,Uri.parse("android.resource://"+ service.getPackageName()+ "/"+ R.raw.ringtone));

							Logger2.debug("ringTone volume = " + curVolume);
							float ringVolume = curVolume / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
							ringTonePlayer.setVolume(ringVolume, ringVolume);
							ringTonePlayer.setLooping(true);
							// 设置音频流类型
							ringTonePlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
							// AudioManager 设置为响铃模式
							audioManager.setMode(AudioManager.MODE_RINGTONE);

							ringTonePlayer.prepare();
							ringTonePlayer.start();
						} catch (Exception e) {
							e.printStackTrace();
							// A failed setup releases and clears the player so the next startRing
							// tries again.
							ringTonePlayer.release();
							ringTonePlayer = null;
						}
					}

				} else {
					Logger2.debug("RingTone not need ring");
				}
				// 开启震动
				if (service.getBackgroundDataMgr().getDataMgr().msgVibrate) {
					this.vibrator.vibrate(this.vibratePattern, 0);
					Logger2.debug("RingTone need vibrate");
				} else {
					Logger2.debug("RingTone not need vibrate");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		// Acquired without a timeout, so it is held until stopRing or the next startRing releases
		// it.
		wakeLock.acquire();
	}

	/*
	 * 切换到通话切换到听筒模式
	 */
	public void switchToCallMode() {
		// Acts only while a tone is active: it moves the tone to the voice-call stream and
		// switches to in-call mode.
		if (ringTonePlayer != null) {
			int stream_voice = audioManager
					.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			ringTonePlayer.setVolume(stream_voice, stream_voice);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			ringTonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

			Logger2.trace("mirror_zh", "VoiceVibrateManager:setCallMode:227:");
		}
	}

	public void setSpeakerphone(boolean isSpeakerphone) {
		if (audioManager != null) {
			audioManager.setSpeakerphoneOn(isSpeakerphone);
		}
	}

	public void restoreNormalMode() {
		// Fetches the AudioManager again if the static field is null.
		if (audioManager == null) {
			audioManager = (AudioManager) this.service
					.getSystemService(Context.AUDIO_SERVICE);
		}
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	/**
	 * 停止响铃
	 */
	public void stopRing() {

		if (ringTonePlayer != null) {
			ringTonePlayer.stop();
			ringTonePlayer.reset();
			ringTonePlayer.release();
			ringTonePlayer = null;
		}

		vibrator.cancel();

		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
		Logger2.debug("RingTone 停止播放铃声");
	}

	public void startRealTimeVoice(int playMode) {
		if (audioManager == null) {
			audioManager = (AudioManager) service
					.getSystemService(Context.AUDIO_SERVICE);
		}
		// Does nothing while another tone holds the shared player.
		if (ringTonePlayer == null) {
			ringTonePlayer = new MediaPlayer();
			int modeBefore = audioManager.getMode();
			boolean started = false;
			try {
				ringTonePlayer.setDataSource(service, Uri
						.parse("android.resource://" + service.getPackageName()
								+ "/" + R.raw.ringtone_realtime));
				int stream_voice = audioManager
						.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
				ringTonePlayer.setVolume(stream_voice, stream_voice);

				savedAudioMode = this.audioManager.getMode();

				// playMode 0 loops the tone; any other value plays it once.
				if (playMode == 0) {
					ringTonePlayer.setLooping(true);
				} else {
					ringTonePlayer.setLooping(false);
				}

				ringTonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(false);
				Logger2.wtf("realTimeVoice ", "测试 VoiceVibrateManager(setCallMode) 1: setSpeakerphoneOn false");
				ringTonePlayer.prepare();
				ringTonePlayer.start();
				started = true;

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The finally block also runs for exceptions not caught above. Unless start
				// succeeded, it releases the player and restores the mode read on entry.
				if (!started) {
					ringTonePlayer.release();
					ringTonePlayer = null;
					audioManager.setMode(modeBefore);
				}
			}

		}
	}

	/**
	 * Restores the mode saved by startRealTimeVoice, turns the speakerphone on and plays the boot
	 * tone. A Timer thread releases the player after 4000 ms whatever the tone's length.
	 */
	public void playTestTone() {
		MediaPlayer bootingPlayer = MediaPlayer.create(
				service,
				Uri.parse("android.resource://" + service.getPackageName() + "/"
						+ R.raw.ringtone_boot));
		if (audioManager == null) {
			audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		}
		
		int stream_voice = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		audioManager.setMode(savedAudioMode);
		audioManager.setSpeakerphoneOn(true);
		Logger2.wtf("realTimeVoice ", "测试 VoiceVibrateManager(setCallMode) 3: setSpeakerphoneOn false");
		bootingPlayer.setVolume(stream_voice, stream_voice);
		bootingPlayer.start();

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				bootingPlayer.release();
			}
		}, 4000);
	}

	/**
	 * Stops and releases the real-time tone and turns the speakerphone back on. The audio mode is
	 * left as it is; playTestTone is what restores it.
	 */
	public void stopRealTimeVoice() {
		if (ringTonePlayer != null) {
			ringTonePlayer.stop();
			ringTonePlayer.reset();
			ringTonePlayer.release();
			audioManager.setSpeakerphoneOn(true);
			Logger2.wtf("realTimeVoice ", "测试 VoiceVibrateManager(setCallMode) 4: setSpeakerphoneOn false");
			ringTonePlayer = null;
		}

	}

}
