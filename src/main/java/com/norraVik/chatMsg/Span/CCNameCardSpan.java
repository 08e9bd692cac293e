/*
 * Makes a name-card span that opens the card's detail screen from the chat, but only for a user
 * whose enterprise data exists and is not a family account.
 */
package com.norraVik.chatMsg.Span;

import android.text.TextPaint;
import android.view.View;

import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.core.MainApp;
import com.norraVik.viewData.UserViewData;

public class CCNameCardSpan extends CCClickableSpan {

	private boolean m_isSend = false;

	public CCNameCardSpan(MainApp _app, boolean _isSend, int _uid) {
		super(_app);

		this.m_isSend = _isSend;
		// With a uid of 42 the key becomes "0&42".
		String _nameCardHashkey = "0&" + _uid;

		setCCSpanClickListener(new CCSpanClickListener() {

			@Override
			public void onCCSpanClick(View _view) {
				String hashKey = m_app.getChatMsgMgr().getSessionKey();
				String name = m_app.getChatMsgMgr().getCurrentName();

				UserViewData _userViewData = m_app.getEnterpriseData();
				// Missing user data counts as a family user, so the click then does nothing.
				boolean _isFamilyUser = true;
				if(_userViewData != null){
					_isFamilyUser = _userViewData.isFamily();
				}

				if(!_isFamilyUser){					
					ActivitySwitcher.switchToNameCardDetailActivityFromChat(_app, hashKey, name, _nameCardHashkey);
				}
			}
		});
	}

	/**
	 * The empty body keeps ClickableSpan's default link color and underline from being applied.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {

	}

	@Override
	public void onClick(View _view) {
		super.onClick(_view);
	}

}
