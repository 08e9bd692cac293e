/*
 * Runs voice-message playback for the chat screens. A tap locates the message in the current or
 * default chat data, marks it as played and reports that with a packet, queues the later unplayed
 * voice messages of the same group, and starts playback through AudioPlayer after saving the
 * system audio state and pausing other music. onCompletion plays the queue one message at a time.
 * resetPlayback undoes the routing, the music pause, the temporary file and the animation once the
 * queue is empty or a step fails. earpieceMode selects earpiece or speaker output; toggling it, or
 * a proximity event, pauses playback and replays currentPath from the same position on the new
 * route. Encrypted .dya files are decrypted to a temporary file that is deleted after use.
 */
package com.norraVik.misc.voice;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.ChatMsgCache;
import com.norraVik.chatMsg.GroupedMsgList;
import com.norraVik.core.MainApp;
import com.norraVik.misc.AudioEncryptUtil;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ProximitySensorUtil;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.view.ChatMsgRecordView;
import com.norraVik.view.ChatView;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.PriorityRanking;

import java.io.File;

public class VoicePlayManager implements
		MediaPlayer.OnCompletionListener {
	/**
	 * Ordered fingerprint-to-message queue whose entry at index 0 plays next; it is cleared before
	 * every new lookup.
	 */
	private HashList<String, ChatMsgViewData> messageQueue = new HashList<String, ChatMsgViewData>();
	private ProximitySensorUtil.ProximityCallback modeSwitchCallback;
	private ModeListener modeListener;

	private VoiceSpanController voiceSpanController = new VoiceSpanController(); // 维护播放动画--播放语音的Span
	private AudioPlayer audioPlayer = new AudioPlayer(); // 音频管理器
	private String playingFingerprint;
	private boolean earpieceMode; // 是否为听筒模式.true：听筒模式，false：扬声器模式
	private String currentPath; // 当前语音的路径，用于支持切换模式
	private String decryptedPath; // 加密语音转成amr格式的路径，完成后要删除。
	private HashList<String, String> voicePaths = new HashList<String, String>(); // fingerprint -> 语音文件名

	public VoicePlayManager() {
		initModeSwitchCallback();
	}

	/**
	 * Ignored unless the top screen is a ChatView or ChatMsgRecordView and the fingerprint is
	 * non-empty. Tapping the message that is playing stops it; tapping another one stops the
	 * current playback and starts the new message. If the message is not found, nothing plays, but
	 * the queue has already been cleared.
	 */
	public void clickPlayAudio(String fingerprint, String fileName, int messageType, VoiceSpanController.SpanCallback voiceCallback) {
		BaseActivity baseActivity = MainApp.getInstance().getActivityTracker().getTopActivity();
		if (baseActivity == null || (!(baseActivity.getCurrentView() instanceof ChatView) && !(baseActivity.getCurrentView() instanceof ChatMsgRecordView))
				|| TextUtils.isEmpty(fingerprint)) {
			Logger2.error("mirror_zh", "CCAudioPlayer:clickPlayAudio:72:fingerprint=" + fingerprint);
			return;
		}

		// A tap without a file name falls back to the path recorded by putVoiceInfo.
		if (TextUtils.isEmpty(fileName) && voicePaths.containsKey(fingerprint)) {
			fileName = voicePaths.get(fingerprint);
		}
		String mp3Path = resolveVoicePath(fileName);
		String hashkey = MainApp.getInstance().getChatMsgMgr().getSessionKey();

		boolean shouldClearQueue = resetForNewFingerprint(fingerprint);
		if (shouldClearQueue) {
			ChatMsgViewData chatMsgViewData = findMessageToPlay(baseActivity, hashkey, fingerprint, messageType);
			if (chatMsgViewData != null) {
				playingFingerprint = fingerprint; // 保存正在播放的语音fingerprint
				voiceSpanController.setCallback(voiceCallback);
				startPlayback(mp3Path, chatMsgViewData);
			}
		}
	}

	/**
	 * Keeps the voice file of a message, so a click that carries no file name still finds it.
	 */
	public void putVoiceInfo(String fingerprint, String path, int duration, String extra) {
		if (!TextUtils.isEmpty(fingerprint) && !TextUtils.isEmpty(path)) {
			voicePaths.put(fingerprint, path);
		}
	}

	/**
	 * The file name is appended directly, so the directory string from the path manager must end
	 * with a separator. The directory is created on first use.
	 */
	public static String resolveVoicePath(String fileName) {
		String voiceDir = MainApp.getInstance().getPathManager().getPath("U_AUD");
		File voiceFile = new File(voiceDir);
		if (!voiceFile.exists()) {
			voiceFile.mkdirs();
		}
		return voiceDir + fileName;
	}

	/**
	 * The name is built from the current time in milliseconds, inside the voice directory.
	 */
	public static String createAmrPath() {
		return resolveVoicePath("a" + System.currentTimeMillis() + "=.amr");
	}

	public static String createPcmPath() {
		return resolveVoicePath("a" + System.currentTimeMillis() + "=.pcm");
	}

	/**
	 * messageType 0 reads the current chat data, 2 reads the default chat data, and any other
	 * value keeps the current data. Groups are scanned in order. The scan stops at the first group
	 * whose type is not a valid key, and at that point the result is null, because any earlier
	 * match would already have been returned.
	 */
	private ChatMsgViewData findMessageToPlay(BaseActivity baseActivity, String hashkey, String fingerprint, int messageType) {
		GroupedMsgList messageList = MainApp.getInstance().getChatMsgMgr().getCurrentChatData();
		ChatMsgViewData chatMsgViewData = null;

		switch (messageType) {
			case 0:
				messageList = MainApp.getInstance().getChatMsgMgr().getCurrentChatData();
				break;

			case 2:
				messageList = MainApp.getInstance().getChatMsgMgr().getDefaultChatData();
				break;

			default:
				break;
		}

		// Clearing before the search means only the followers of this tapped message end up
		// queued.
		clearQueue();

		if (messageList != null) {
			for (int i = 0; i < messageList.getGroupCount(); i++) {
				PriorityRanking priorityRanking = messageList.getGroup(i);

				if (!GroupedMsgList.isValidGroupKey(priorityRanking.getType())) {
					// 非显示内容，停止查找
					return chatMsgViewData;
				}
				// 在列表中查找消息
				chatMsgViewData = priorityRanking.getItemByKey(fingerprint);

				if (chatMsgViewData != null) {
					// 找到点击的目标语音
					// 将查找到的消息设置成已播放的效果
					chatMsgViewData.setEnabled(true);
					// The played state is set just above, so queueFollowingVoices and later taps
					// skip this message.
					notifyPlayed(hashkey, baseActivity, chatMsgViewData);
					queueFollowingVoices(priorityRanking, chatMsgViewData);
					return chatMsgViewData;
				}
			}
		}

		return chatMsgViewData;
	}

	// 将目标语音之后的未播放的接收语音加入播放队列
	private void queueFollowingVoices(PriorityRanking priorityRanking, ChatMsgViewData chatMsgViewData) {
		ChatMsgViewData filterAudio;
		int start = priorityRanking.indexOfItem(chatMsgViewData) + 1;
		for (int l = start; l < priorityRanking.getCount(); ++l) {
			filterAudio = priorityRanking.getItemAt(l);
			if (filterAudio.isVoiceMsg() && !filterAudio.isHidden() && !filterAudio.isEnabledState()) {
				if (filterAudio.isUploading()) {
					return;
				}

				enqueue(filterAudio);
			}
		}
	}

	/**
	 * System state is saved before any routing change, so resetPlayback restores the settings from
	 * before playback. The proximity sensor is armed only if the file prepared; unregistering
	 * first keeps a single registration.
	 */
	private void startPlayback(String mp3Path, ChatMsgViewData chatMsgViewData) {
		audioPlayer.saveSystemState();
		audioPlayer.pauseExternalMusic();
		audioPlayer.setSpeakerRoute(earpieceMode);
		if (modeListener != null) {
			modeListener.onModeSet(earpieceMode);
		}
		// 播放语音动画显示
		voiceSpanController.playMessage(chatMsgViewData);
		if (playFile(mp3Path, 0)) {
			MainApp.getInstance().getProximitySensor().setSpeakerMode(!earpieceMode);
			MainApp.getInstance().getProximitySensor().unregisterSensor();
			MainApp.getInstance().getProximitySensor().registerSensor();
			MainApp.getInstance().getProximitySensor().setCallback(modeSwitchCallback);
		}
	}

	/**
	 * Reports one message as played. The group target is the message time formatted as
	 * year.month.day and passed through ChatMsgCache.parseDigits.
	 */
	private void notifyPlayed(String hashkey, BaseActivity baseActivity, ChatMsgViewData chatMsgViewData) {
		ProcessMsgPacket processMsgPacket = ProcessMsgPacket.ofHashkey13(hashkey);
		processMsgPacket.setGroupTarget(0,
				ChatMsgCache.parseDigits(TimeUtil.formatTime(chatMsgViewData.getTime(), "yyyy.MM.dd")));
		processMsgPacket.setGpMsgNum(1);
		processMsgPacket.copyFromChatViewData(0, chatMsgViewData);
		processMsgPacket.resetTargetNum();
		baseActivity.sendMessage(processMsgPacket);
	}

	// 若点击的正是正在播放的语音则停止播放并返回false，否则停止当前播放并返回true
	private boolean resetForNewFingerprint(String fingerprint) {
		// Returns true without touching anything when nothing is playing. Stopping the same
		// message goes through resetPlayback, so system state and external music are restored too.
		boolean shouldPlay = true;
		if (audioPlayer.isPlaying()) {
			ChatMsgViewData playingMessage = voiceSpanController.getCurrentMessage();
			if (playingMessage != null && fingerprint.equals(playingMessage.getMsgId())) {
				resetPlayback();
				shouldPlay = false;
			} else {
				MainApp.getInstance().getChatMsgMgr().refreshAdapter();
				voiceSpanController.stop();
				audioPlayer.stop();
			}
		}
		return shouldPlay;
	}

	/**
	 * Returns false after a full resetPlayback when decryption or preparation fails. On success,
	 * the prepared listener seeks to position when it is above 0 and then starts, and this class
	 * receives the completion callback.
	 */
	private boolean playFile(String mp3Path, final int position) {
		boolean result = true;

		// 解密，获取amr路径
		decryptedPath = getEncryptPath(mp3Path); // 解密文件，返回解密后的文件路径
		if (TextUtils.isEmpty(decryptedPath)) {
			result = false;
			Logger2.error("mirror_zh", "CCAudioPlayer:playAudio:317:mDecryptPath error path=" + mp3Path);
			resetPlayback();
		} else {
			currentPath = mp3Path; // 切换听筒/扬声器模式时重新播放用
			result = audioPlayer.prepare(decryptedPath, this,
					new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (position > 0) {
						audioPlayer.seekTo(position);
					}
					audioPlayer.start();
				}
			});
			if (!result) {
				resetPlayback();
			}
		}
		return result;
	}

	/**
	 * Only .dya paths are decrypted, into the app's external cache directory. Other extensions,
	 * and a failed decryption, give null, which playFile treats as failure.
	 */
	private String getEncryptPath(String path) {
		String wholePath = null;

		if (path.endsWith(".dya")) {
			File file = AudioEncryptUtil.decryptToAmrFile(path, MainApp
					.getInstance().getExternalCacheDir());

			if (file == null) {
				Logger2.error("mirror_zh", "CCAudioPlayer:getEncryptPath:344:Encrypt fail");
			} else
				wholePath = file.getAbsolutePath();
		}
		return wholePath;
	}

	/**
	 * 切换模式的时候保存物理听筒模式
	 */
	public void toggleMode() {
		earpieceMode = !earpieceMode;

		LoginSettingsMessage loginMsg = LoginSettingsMessage.create(0);
		int[] params = new int[1];
		params[0] = 1;
		loginMsg.setIntArray(params);
		loginMsg.setEarphoneMode(earpieceMode);
		BaseActivity activity = MainApp.getInstance().getActivityTracker().getTopActivity();
		if (activity != null && modeListener != null) {
			activity.sendMessage(loginMsg);
			modeListener.onModeToggled(earpieceMode);
		}
	}

	/**
	 * 根据听筒模式来调整系统设置和播放语音
	 */
	public void resumeWithModeSwitch() {
		audioPlayer.pause();
		int position = audioPlayer.getPosition();
		toggleMode();
		audioPlayer.setSpeakerRoute(earpieceMode);
		MainApp.getInstance().getProximitySensor().setSpeakerMode(!earpieceMode);
		playFile(currentPath, position);
	}

	/**
	 * The player stops before the temporary file is deleted, and system state is restored before
	 * other music is resumed, reversing the order of startPlayback.
	 */
	private void resetPlayback() {
		audioPlayer.stop();
		currentPath = "";
		MainApp.getInstance().getProximitySensor().unregisterSensor();
		deleteTempFile();
		audioPlayer.restoreSystemState();
		audioPlayer.resumeExternalMusic();
		voiceSpanController.stop();
		MainApp.getInstance().getChatMsgMgr().refreshAdapter();
	}

	/**
	 * Any non-null screen change ends current playback and drops the queue.
	 */
	public void onActivityChanged(BaseActivity newActivity) {
		if (newActivity != null) {
			if (isPlaying()) {
				resetPlayback();
			}
			clearQueue();
		}
	}

	private void enqueue(ChatMsgViewData message) {
		if (message != null) {
			messageQueue.append(message.getMsgId(), message);
		}
	}

	public void removeFromQueue(String fingerprint) {
		messageQueue.remove(fingerprint);
	}

	private void clearQueue() {
		if (messageQueue != null) {
			messageQueue.clear();
		}
	}

	private void deleteTempFile() {
		if (!TextUtils.isEmpty(decryptedPath)) {
			File file = new File(decryptedPath);
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	public void setModeListener(ModeListener listener) {
		modeListener = listener;
	}

	public void clearModeListener() {
		modeListener = null;
	}

	public void setEarpieceMode(boolean isEarpieceMode) {
		earpieceMode = isEarpieceMode;
	}

	public boolean isPlaying() {
		return audioPlayer.isPlaying();
	}

	public ChatMsgViewData getPlayingMessage() {
		return voiceSpanController.getCurrentMessage();
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// A completion that arrives while the player still reports playing is only logged.
		boolean isPlaying = audioPlayer.isPlaying();

		if (isPlaying) {
			Logger2.trace("mirror_zh", "CCAudioPlayer:onCompletion:257:" +
					"isPlaying");
		} else {
			MainApp.getInstance().getChatMsgMgr().refreshAdapter();
			// 删除临时播放路径解密出来的amr文件
			deleteTempFile();
			audioPlayer.stop();
			// The queue head is animated, reported as played and started before it is removed.
			// stopPlaying(false) keeps the span callback for this next message.
			if (messageQueue.size() > 0) {
				voiceSpanController.stopPlaying(false); // 清除动画显示
				// 加载下一条语音内容
				String fileName = messageQueue.getAt(0).getFileName();
				playingFingerprint = messageQueue.getAt(0).getMsgId();
				// 发送通知，让目标语音更新成已播放状态
				notifyPlayed(MainApp.getInstance().getChatMsgMgr().getSessionKey(), MainApp.getInstance().getActivityTracker().getTopActivity(), messageQueue.getAt(0));
				voiceSpanController.playMessage(messageQueue.getAt(0));
				// The path comes from the queued message's own file name, not from voicePaths.
				playFile(resolveVoicePath(fileName), 0);
				messageQueue.removeAt(0);
			} else {
				// historyFlag is always true here, so the mode is toggled back whenever the
				// proximity sensor left a speaker switch pending.
				resetPlayback();
				// 将物理感应听筒模式复位
				boolean historyFlag = true;
				if (MainApp.getInstance().getProximitySensor().isSpeakerPending() && historyFlag) {
					toggleMode();
					MainApp.getInstance().getProximitySensor().setSpeakerPending(false);
				}
			}
		}
	}

	/**
	 * The callback is created once in the constructor, so firstCall stays false across later
	 * plays. Only the route changes; earpieceMode is not touched. Example: with earpieceMode
	 * false, the first event routes to the earpiece, the second to the speaker, and the third to
	 * the earpiece again.
	 */
	private void initModeSwitchCallback() {
		modeSwitchCallback = new ProximitySensorUtil.ProximityCallback() {
			private boolean firstCall = true;
			private boolean tmpChangePhoneMode = false;

			@Override
			public void onProximityEvent() {
				// 首次触发时取当前模式的反向，之后每次触发再取反
				if (firstCall) {
					tmpChangePhoneMode = !earpieceMode;
					firstCall = false;
				} else {
					tmpChangePhoneMode = !tmpChangePhoneMode;
				}
				Logger2.wtf("realTimeVoice ", "CCAudioPlayer(changeModeAndPlay) : mIsTmpChangePhoneMode="
								+ tmpChangePhoneMode);
				audioPlayer.pause();
				int position = audioPlayer.getPosition();
				audioPlayer.setSpeakerRoute(tmpChangePhoneMode);
				playFile(currentPath, position);
			}
		};
	}
	/**
	 * onModeSet fires at each playback start with the current mode; onModeToggled fires after
	 * toggleMode when a top activity exists.
	 */
	public interface ModeListener {
		void onModeSet(boolean isEarpiecled);

		void onModeToggled(boolean nextHasEarpiece);
	}
}
