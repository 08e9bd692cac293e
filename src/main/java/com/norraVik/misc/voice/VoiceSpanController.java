/*
 * Shows which voice message is playing. When a SpanCallback is set, it records the message and
 * lets the callback redraw. Without a callback, it attaches an animated GifSpan to the message's
 * display text and asks the current view to refresh. currentMessage is the shared state read by
 * VoicePlayManager. A final stop drops the callback, and a non-final stop keeps it for the next
 * queued message.
 */
package com.norraVik.misc.voice;

import android.text.Spannable;

import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.span.GifSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.ChatMsgViewData;

import java.io.File;

public class VoiceSpanController {
	private GifSpan[] spans = null;
	private SpanCallback callback = null;
	private ChatMsgViewData currentMessage = null;

	// spans[0]: 发送方动画，spans[1]: 接收方动画
	private void loadSpanDrawables() {
		// length is 1, so the send span sits at index 0 and the receive span at index 1.
		int length = 1;
		if (spans == null || spans.length <= 0) {
			spans = new GifSpan[2];

			File sendFile = null; 
			File receiveFile = null;

			// Scale picks the GIF size: up to 1.0 uses the base files, up to 2.0 uses the 720
			// files (for example at 1.5), and larger scales use the 1080 files.
			if (ScreenInfo.getPicScale() <= 1.0f) {
				sendFile = new File("image" + File.separator + "voice_send.gif");
				receiveFile = new File("image" + File.separator + "voice_receive.gif");
			} else if (ScreenInfo.getPicScale() <= 2.0f) {
				sendFile = new File("image" + File.separator + "voice_send720.gif");
				receiveFile = new File("image" + File.separator + "voice_receive720.gif");
			} else {
				sendFile = new File("image" + File.separator + "voice_send1080.gif");
				receiveFile = new File("image" + File.separator + "voice_receive1080.gif");
			}

			spans[length - 1] = new GifSpan(MainApp.getInstance().getSessionObjectMgr()
					.getGif(sendFile.getPath()));
			spans[length] = new GifSpan(MainApp.getInstance().getSessionObjectMgr().getGif(receiveFile.getPath()));
		}
	}

	public void setCallback(SpanCallback callback) {
		this.callback = callback;
	}

	/**
	 * With isFinal, the callback is dropped, so the next playMessage uses the span path unless
	 * setCallback is called again. Without a callback, the span is removed instead.
	 */
	public void stopPlaying(boolean isFinal) {
		if (callback != null) {
			currentMessage = null;
			callback.onStopped();
			if (isFinal) {
				callback = null;
			}
		} else {
			clearSpan();
		}
	}

	public void stop() {
		stopPlaying(true);
	}

	/** 清除当前设置的Span **/

	private void clearSpan() {
		// Loads the spans first so removeSpan gets a non-null object even if no span was ever set;
		// the index matches the one playMessage used.
		loadSpanDrawables();
		if (currentMessage != null) {
			if (currentMessage.isHidden()) {
				currentMessage.getDisplayText().removeSpan(spans[0]);
			} else {
				currentMessage.getDisplayText().removeSpan(spans[1]);
			}
		}
		currentMessage = null;
		refreshView();
	}

	public ChatMsgViewData getCurrentMessage() {
		return currentMessage;
	}

	/**
	 * The span path runs only when the length text contains an apostrophe, as in the "5''" made by
	 * getDurationText. Otherwise nothing changes and the previous currentMessage stays.
	 */
	public void playMessage(ChatMsgViewData message) {
		if (callback != null) {
			currentMessage = message;
			callback.onMessageChanged();
		} else if (!message.getAudioLengthText().equals("") && message.getAudioLengthText().contains("\'")) {
			loadSpanDrawables();
			currentMessage = message;
			int spanIndex = message.isHidden() ? 0 : 1;

			// The span covers the whole display text and does not grow when text is inserted at
			// either end.
			message.getDisplayText().setSpan(spans[spanIndex], 0, message.getDisplayText().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			refreshView();
		}
	}

	/**
	 * Only a current view that implements SpanRefreshListener is told to redraw.
	 */
	private void refreshView() {
		BaseActivity activity = MainApp.getInstance().getActivityTracker().getTopActivity();
		if (activity != null) {
			BaseView view = activity.getCurrentView();
			if (view instanceof SpanRefreshListener) {
				((SpanRefreshListener) view).onRefresh();
			}
		}
	}

	public interface SpanCallback {
		void onMessageChanged();

		void onStopped();
	}

	public interface SpanRefreshListener {
		void onRefresh();
	}
}
