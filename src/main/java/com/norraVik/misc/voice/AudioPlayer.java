/*
 * Wraps one reusable MediaPlayer for voice-message playback, together with the AudioManager
 * routing it changes along the way. A caller attaches its listeners in prepare, which loads a file
 * synchronously, and then starts playback, seeks or pauses the same player; stop returns the
 * player to the idle state for the next file. saveSystemState and restoreSystemState form a pair
 * around the speaker and earpiece changes made by setSpeakerRoute. pauseExternalMusic and
 * resumeExternalMusic form a second pair, linked by the pausedByBroadcast flag. The static helpers
 * read a duration from a file without touching the shared player.
 */
package com.norraVik.misc.voice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.norraVik.misc.AudioEncryptUtil;
import com.norraVik.misc.Logger2;

import java.io.File;
import java.io.IOException;

public class AudioPlayer {
	/**
	 * Holds MODE_NORMAL until saveSystemState records the real mode; restoreSystemState writes
	 * back whatever value is held here.
	 */
	private int m_sysMode = AudioManager.MODE_NORMAL;

	private MediaPlayer mediaPlayer = new MediaPlayer();
	private AudioManager audioManager = (AudioManager) MainApp.getInstance().getSystemService(Context.AUDIO_SERVICE);

	private boolean m_sysSpeakerphoneOn = false;
	private boolean isSystemModeSaved = false;

	/**
	 * Set only when pauseExternalMusic sent its pause while music was active, so
	 * resumeExternalMusic toggles playback back on only for music this class paused itself.
	 */
	private boolean pausedByBroadcast;

	/**
	 * Package-private, so instances come from this package, such as the one held by
	 * VoicePlayManager.
	 */
	AudioPlayer() {
	}

	public void stop() {
		// A player already stopped and reset refuses stop(); reset alone ends any other state.
		if (isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.reset();
	}

	/**
	 * Returns false instead of throwing when the player is in a state that rejects isPlaying, so
	 * callers can use it as a plain check.
	 */
	public boolean isPlaying() {
		boolean isPlaying = false;
		if (mediaPlayer != null) {
			try {
				isPlaying = mediaPlayer.isPlaying();
			} catch (IllegalStateException ILException) {
				Logger2.error("errorPoint", "CCAudioPlayer(isPlaying) : IllegalStateException");
			}
		}

		return isPlaying;
	}

	/**
	 * Returns false on any exception, such as a missing file or an unreadable format. Null
	 * listeners leave the previously set ones in place. The caller starts playback from inside the
	 * prepared listener.
	 */
	public boolean prepare(String filePath, MediaPlayer.OnCompletionListener onCompleteListener,
			MediaPlayer.OnPreparedListener onPrepareListener) {
		boolean result = true;
		try {
			// reset first, because setDataSource is only legal on an idle player and the previous
			// file may still be loaded.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(filePath);

			if (onCompleteListener != null) {
				mediaPlayer.setOnCompletionListener(onCompleteListener);
			}

			if (onPrepareListener != null) {
				mediaPlayer.setOnPreparedListener(onPrepareListener);
			}

			mediaPlayer.prepare();
		} catch (Exception exception) {
			Logger2.error("audioPlayer", exception);
			result = false;
		}

		return result;
	}

	public void seekTo(int position) {
		mediaPlayer.seekTo(position);
	}

	public void start() {
		mediaPlayer.start();
	}

	public void pause() {
		mediaPlayer.pause();
	}

	/**
	 * Milliseconds into the current file; callers read it after pause to replay from the same
	 * point after rerouting.
	 */
	public int getPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	/**
	 * The earpiece route turns the speakerphone off, enters communication mode and plays on the
	 * voice-call stream. The speaker route only turns the speakerphone on and leaves the audio
	 * mode as it is, so the mode set by an earlier earpiece call stays until restoreSystemState.
	 */
	public void setSpeakerRoute(boolean useEarpiece) {
		if (useEarpiece) {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

			// Makes the volume keys of the visible screen adjust the voice-call stream while the
			// earpiece route is active.
			BaseActivity baseActivity = MainApp.getInstance().getActivityTracker().getTopActivity();
			if (baseActivity != null) {
				baseActivity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			}
		} else {
			audioManager.setSpeakerphoneOn(true);
		}

		// A wired headset or Bluetooth A2DP output overrides either choice, so sound goes to the
		// headset rather than the loudspeaker.
		if (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn()) {
			audioManager.setSpeakerphoneOn(false);
		}
	}

	/**
	 * Only the first call after a restore records state; later calls only log. Example: the phone
	 * is in normal mode with the speaker off; setSpeakerRoute(true) turns the speaker on; a second
	 * save still holds "off", so the restore returns the original setting.
	 */
	public void saveSystemState() {
		if (!isSystemModeSaved) {
			isSystemModeSaved = true;
			m_sysSpeakerphoneOn = audioManager.isSpeakerphoneOn();
			m_sysMode = audioManager.getMode();
		}
		Logger2.wtf("realTimeVoice ",
				"CCAudioPlayer(saveSystemPlayMode) : m_sysSpeakerphoneOn=" + m_sysSpeakerphoneOn + ",m_sysMode=" + m_sysMode);
	}

	public void restoreSystemState() {
		audioManager.setSpeakerphoneOn(m_sysSpeakerphoneOn);
		audioManager.setMode(m_sysMode);
		Logger2.wtf("realTimeVoice ", "CCAudioPlayer(setSystemPlayMode) : m_sysMode=" + m_sysMode
				+ ",m_sysSpeakerphoneOn=" + m_sysSpeakerphoneOn);
		// Clearing the flag lets the next playback capture fresh system state.
		isSystemModeSaved = false;
	}

	public void resumeExternalMusic() {
		// Audio focus is abandoned on every call, whether or not the pause broadcast was sent.
		Logger2.debug("放弃音频流焦点成功 =" + MainApp.getInstance().getAudioFocusMgr().abandonFocus());
		if(pausedByBroadcast) {
			Intent intent = new Intent("com.android.music.musicservicecommand");
			// togglepause resumes the player that received the earlier pause command.
			intent.putExtra("command", "togglepause");
			MainApp.getInstance().sendBroadcast(intent);
			pausedByBroadcast = false;
		}
	}

	public void pauseExternalMusic() {
		Logger2.wtf("debug", "YGD CCAudioPlayer(pause) : 通过广播暂停播放");
		// Nothing is sent and no focus is requested when no music is active, which leaves
		// pausedByBroadcast false.
		if(audioManager.isMusicActive()) {
			Intent intent = new Intent("com.android.music.musicservicecommand");
			intent.putExtra("command", "pause");
			if (audioManager != null && audioManager.isMusicActive())
				pausedByBroadcast = true;
			MainApp.getInstance().sendBroadcast(intent);
			Logger2.debug("获取音频焦点成功" + MainApp.getInstance().getAudioFocusMgr().requestFocus());
		}
	}

	/**
	 * Returns the duration in milliseconds as stored in the file metadata. It returns 0 when the
	 * source cannot be opened or the duration is missing or not numeric, because parseInt throws
	 * and the exception is swallowed. A failure in release is also ignored.
	 */
	public static int getAudioDuration(Context context, String audioPath){
		Uri uri = Uri.parse(audioPath);
		int duration = 0;
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(context, uri);
			String s = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			duration = Integer.parseInt(s);
		} catch (Exception e) {
		} finally {
			try {
				mmr.release();
			} catch (Exception e) {
			}
		}
		return duration;
	}

	/**
	 * .amr files are measured by playing them and .dya files from their encrypted header; any
	 * other extension keeps playTime at 0. Example: 5 seconds gives "5''", and 0 gives an empty
	 * string.
	 */
	public static String getDurationText(String localAMRPath) {

		int playTime = 0; // 播放时长
		String text = "";

		File file = new File(localAMRPath);
		if (file.exists()) {
			if (localAMRPath.endsWith(".amr")) {
				playTime = AudioPlayer.getDurationSeconds(localAMRPath);
			} else if (localAMRPath.endsWith(".dya")) {
				playTime = AudioEncryptUtil.readEncryptedHeader(localAMRPath);
			}
			if (playTime == 0) {
				Logger2.error("mirror_zh", "TextAudioSpanData:setSpan:86:duration == 0");
			} else {
				Logger2.info("录音 setDuration " + playTime);
				text = playTime + "''";
			}
		}
		return text;
	}

	/**
	 * Returns whole seconds clamped to 1..60, or 0 when the file cannot be opened.
	 */
	public static int getDurationSeconds(String src) {

		final int maxDurationSeconds = 60;

		MediaPlayer mediaPlayer = null;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(src);
			mediaPlayer.prepare();
		} catch (java.io.IOException e) {
			e.printStackTrace();
			mediaPlayer.release();
			return 0;
		}

		// Integer division drops the fraction and one is added, so 4300 ms gives 5, exactly 3000
		// ms gives 4, and 60500 ms gives 61, which the check below lowers to 60.
		int ret = mediaPlayer.getDuration() / 1000 + 1;
		Logger2.info("录音 CCAudioRecorder 设置语音长度 " + ret);
		if (ret < 1) {
			ret = 1;
		}
		if (ret > maxDurationSeconds) {
			ret = maxDurationSeconds;
		}
		mediaPlayer.reset();
		mediaPlayer.release();
		return ret;
	}

}
