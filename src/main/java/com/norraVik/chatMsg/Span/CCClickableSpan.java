/*
 * Base clickable span that holds the app and a listener; subclasses set the listener in their
 * constructor, and onClick forwards the click to it or does nothing when none is set.
 */
package com.norraVik.chatMsg.Span;

import android.text.style.ClickableSpan;
import android.view.View;

import com.norraVik.core.MainApp;

public class CCClickableSpan extends ClickableSpan {
	protected MainApp m_app = null;

	private CCSpanClickListener m_lser = null;

	public CCClickableSpan(MainApp _app) {
		m_app = _app;
	}

	protected void setCCSpanClickListener(CCSpanClickListener _lser) {
		m_lser = _lser;
	}

	@Override
	public void onClick(View _view) {
		if (m_lser != null) {
			m_lser.onCCSpanClick(_view);
		}
	}
}
