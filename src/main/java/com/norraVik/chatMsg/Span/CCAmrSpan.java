/*
 * Makes a voice-message span that, on click, marks the matching message as read, tells the top
 * activity about it and plays the audio file. The message is found by the fingerprint set through
 * setFingerPrint, which must be called before a click, and the file path comes from the name given
 * to the constructor. After the first play starts, later unread received voice messages in the
 * same day section are queued on the app to play in turn.
 */
package com.norraVik.chatMsg.Span;

import android.view.View;

import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.ChatMsgList;
import com.norraVik.chatMsg.MsgCollection;
import com.norraVik.core.MainApp;
import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.processPM.ChatMsgPM;
import com.norraVik.view.ChatView;
import com.norraVik.viewData.CCMsgSpViewData;
import com.norraVik.viewData.CCMsgViewData;

public class CCAmrSpan extends CCClickableSpan {
	private String m_fn = null;
	private String m_fingerprint = null;
	private CCMsgViewData m_msgViewData = null;

	public CCAmrSpan(MainApp _app, String _fn) {
		super(_app);

		m_fn = _fn;

		setCCSpanClickListener(new CCSpanClickListener() {
			@Override
			public void onCCSpanClick(View _view) {
				String hashKey = m_app.getChatMsgMgr().getSessionKey();
				MsgCollection msgColl = m_app.getChatMsgMgrFG().getCurrentMsgCollection();
				BaseActivity m_act = m_app.getActivityTracker().getTopLiveActivity();
				CCMsgSpViewData spdata;

				
				//把message添加进已读列表
				for (int i = 0; i < msgColl.getFullSize(); i++) {
					spdata = msgColl.getCCMsgSpViewDataByPos(i);
					if (spdata.getDateKey() == 99999999) {
						break;
					}
					m_msgViewData = spdata.getCCMsgViewData(m_fingerprint);
					if (m_msgViewData != null) {
						m_msgViewData.setIsAudioRead(true);

						ChatMsgPM _pm = ChatMsgPM.genAudioRead(hashKey);
						// The group key is derived from the message's date formatted as
						// yyyy.MM.dd, so all messages of one day share it.
						String _dateStr = CCClock.getTime(m_msgViewData.getMsgTime(), "yyyy.MM.dd");
						int _groupKey = ChatMsgList.dateStr2Key(_dateStr);

						_pm.startSetGroup(0, _groupKey);
						_pm.setCurrentGroupMsgNum(1);
						_pm.setCCMsgViewData(0, m_msgViewData);
						_pm.endGroup();

						// Without a live activity the click ends here, before the audio is played.
						if (m_act == null) { return; }
						m_act.sendMessage(_pm);

						ChatView _chatView = (ChatView) m_act.getCurrentView();
						boolean _doubleClick = false;

						if (m_msgViewData != null) {
							_doubleClick = _chatView.startAudioAnimation(m_msgViewData);
						}
						else {
							CCLog.i("CCAmrSpan msgViewData is null");
						}

						// 如果是连点两次，则不需要连续播放了
						if (!_doubleClick) {
							// Only unread received audio messages that come after this one in its
							// section are queued.
							for (int j = spdata.indexOfMsgViewData(m_msgViewData) + 1; j < spdata.getCCMsgViewDataSize(); j++) {
								CCMsgViewData _viewData = spdata.getCCMsgViewDataByPos(j);
								if (_viewData.isAudio() && !_viewData.isSend() && !_viewData.isAudioRead()) {
									m_app.addAudioMsgToList(_viewData);
								}
							}
						}
					}
				}
				
				
				String audioPath = m_app.getAmrFilePath(m_fn);
				m_app.getAudioPlayer().playAudio(audioPath);
			}
		});
	}

	// 没有filename的音频消息不响应点击
	@Override
	public void onClick(View _view) {
		if (m_fn != null) {
			super.onClick(_view);
		}
	}

	public void setFingerPrint(String _fingerprint) {
		this.m_fingerprint = _fingerprint;
	}
}
