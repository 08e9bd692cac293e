package com.norraVik.chatMsg.span;

import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ServerUrls;

public class WebUrlSpan extends BaseClickSpan
{
	private String url = null;
	private boolean m_isSend = false;

	public WebUrlSpan(MainApp app, String url, final boolean isSend)
	{
		super(app);
		this.url = url;
		this.m_isSend = isSend;

		setListener(new OnSpanClickListener()
		{
			@Override
			public void onSpanClick(View view)
			{
				String url = WebUrlSpan.this.url;
				if (!(url.startsWith("http") || url.startsWith("HTTP")))
				{
					url = "http://" + url;
				}

				BaseActivity _act = WebUrlSpan.this.app.getActivityTracker().getTopActivity();
				// tag only labels the log line with the branch that follows.
				String tag = (_act == null ? "act is null" : (ServerUrls.matchHostPrefix(url) == null ? "url not match webDisk"
						: "url match webDisk"));

				Logger2.verbose("CCURLSpan, url= " + WebUrlSpan.this.url + ", m_isSend= " + WebUrlSpan.this.m_isSend + ", act= " + tag);

				if (_act == null)
				{
					ActivitySwitcher.openUrlExternal(WebUrlSpan.this.app, url);
				}
				else if (ServerUrls.matchHostPrefix(url) != null)
				{
					// For net-disk hosts, the in-app browser (style 2) opens only when
					// the user has an enterprise (checkHasEnterprise toasts otherwise).
					if (!WebUrlSpan.this.app.checkHasEnterprise())
					{
						ActivitySwitcher.openWebBrowser(_act, url, "", 2, true, true);
					}
				}
				else
				{
					ActivitySwitcher.openWebBrowser(_act, url, "", 0, true, true);
				}
			}
		});
	}

	@Override
	public void updateDrawState(TextPaint ds)
	{
		// Underline is forced on and any text shadow is cleared from the paint.
		ds.setColor(this.m_isSend ? 0xff0078ff : 0xff0078ff);
		ds.setUnderlineText(true);
		ds.clearShadowLayer();
	}

	@Override
	public void onClick(View view)
	{
		// A null url returns before the base click handling and the highlight change.
		if (url == null)
		{
			return;
		}

		super.onClick(view);
		if (view instanceof TextView)
		{
			// 高亮底色
			((TextView) view).setHighlightColor(0x306394d6);
		}
	}
	
	public String getUrl(){
		return url;
	}
}
