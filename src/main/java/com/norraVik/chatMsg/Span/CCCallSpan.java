/*
 * Makes a call-record span that, when clicked with a valid call type, sends a real-time voice
 * process message carrying the current session key to the chat screen.
 */
package com.norraVik.chatMsg.Span;

import android.text.TextPaint;
import android.view.View;

import com.norraVik.activity.ChatActivity;
import com.norraVik.core.MainApp;
import com.norraVik.processPM.RealTimeVoicePM;

public class CCCallSpan extends CCClickableSpan {

	private static final int FONT_COLOR_SEND = 0xFF0078ff;
	private static final int FONT_COLOR_REC = 0xFF0078ff;

	private int m_callType = -1;

	public CCCallSpan(MainApp _app, int _callType) {
		super(_app);

		m_callType = _callType;

		setCCSpanClickListener(new CCSpanClickListener() {

			@Override
			public void onCCSpanClick(View _view) {
				// Together with the check in onClick, only types 0 to 5 get past this point.
				if (m_callType < -1 || m_callType >= 6) { return; }

				RealTimeVoicePM _pm = RealTimeVoicePM.genProcessMsg(0);
				// Compares the exact class, so only a ChatActivity on top receives the message,
				// not a subclass.
				if (m_app.getActivityTracker().getTopActivity().getClass() == ChatActivity.class) {
					ChatActivity _act = (ChatActivity) m_app.getActivityTracker().getTopActivity();
					String _hashKey = m_app.getChatMsgMgr().getSessionKey();
					_pm.setHashKey(_hashKey);
					_act.sendMessage(_pm);
				}
			}
		});
	}

	// 无效的通话类型不响应点击
	@Override
	public void onClick(View _view) {
		if (this.m_callType > -1) {
			super.onClick(_view);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Every call type is drawn in FONT_COLOR_SEND, without underline.
		if (m_callType == 3 || m_callType == 4 || m_callType == 7 || m_callType == 5) {
			ds.setColor(FONT_COLOR_SEND);
		}
		else {
			ds.setColor(FONT_COLOR_SEND);
		}

		ds.setUnderlineText(false);
	}
}
