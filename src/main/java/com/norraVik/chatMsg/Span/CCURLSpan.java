package com.norraVik.chatMsg.Span;

import android.text.TextPaint;
import android.view.View;

import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.zallarix.pushservice.sdk.misc.CCLog;

public class CCURLSpan extends CCClickableSpan {
	private static final int URL_COLOR_SEND = 0xFF0078ff;
	private static final int URL_COLOR_REC = 0xFF0078ff;

	private String m_url = null;
	private boolean m_isSend = false;

	public CCURLSpan(MainApp _app, String _url, boolean _isSend) {
		super(_app);

		m_url = _url;
		m_isSend = _isSend;
		setCCSpanClickListener(new CCSpanClickListener() {

			@Override
			public void onCCSpanClick(View _view) {
				CCLog.d("url " + m_url + " click!!!");
				String url = m_url;
				if (!url.startsWith("http") && !url.startsWith("HTTP")) {
					url = "http://" + m_url;
				}
				// With no live activity the browser is started from the app; otherwise it is
				// started from that activity.
				BaseActivity _act = m_app.getActivityTracker().getTopLiveActivity();
				if (_act == null) {
					ActivitySwitcher.switchToWebBrowserActivity(m_app, url);
				}
				else {
					ActivitySwitcher.switchToWebBroswerActivity(_act, url, "", true);
				}
			}
		});
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		if (m_isSend) {
			ds.setColor(URL_COLOR_SEND);
		}
		else {
			ds.setColor(URL_COLOR_REC);
		}
		ds.setUnderlineText(true);
	}

	@Override
	public void onClick(View _view) {
		if (m_url != null) {
			super.onClick(_view);
		}
	}
}
