/*
 * Link text whose click either runs a numbered in-app action, for URLs made of
 * WebBroswerActivity/// and a number, or opens the URL, in the in-app browser when an activity is
 * in front and externally otherwise.
 */
package com.norraVik.chatMsg.span;

import android.text.TextPaint;
import android.view.View;

import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;

public class SpecialUrlSpan extends BaseClickSpan
{
	private int color = 0;
	private String url = "";

	public SpecialUrlSpan(MainApp app, String url, int color)
	{
		super(app);
		this.color = color;
		this.url = url;

		setListener(new OnSpanClickListener()
		{
			@Override
			public void onSpanClick(View view)
			{
				String url = SpecialUrlSpan.this.url;
				BaseActivity _act = SpecialUrlSpan.this.app.getActivityTracker().getTopActivity();

				if (url.startsWith("WebBroswerActivity///"))
				{
					String str = url.substring("WebBroswerActivity///".length());
					Logger2.verbose("messageLogin, CCSpecialURLSpan, str= " + str + ", length= " + str.length());
					// The rest must be an integer, or Integer.valueOf throws
					// NumberFormatException; only 4 and 8 do anything, e.g. WebBroswerActivity///4
					// opens browser style 6.
					int type = Integer.valueOf(str);

					switch (type)
					{
						case 4:
							onSpecialAction(_act, 4);
							break;
						case 8:
							onSpecialAction(_act, 8);
							break;
						default:
							break;
					}
				}
				else
				{
					Logger2.verbose("messageLogin, CCSpecialURLSpan, url= " + url + ", act= " + (_act == null ? "null" : "not null"));

					if (!(url.startsWith("http") || url.startsWith("HTTP")))
					{
						url = "http://" + url;
					}
					if (_act != null)
					{
						ActivitySwitcher.openWebBrowser(_act, url, "", 0, true, true);
					}
					else
					{
						ActivitySwitcher.openUrlExternal(SpecialUrlSpan.this.app, url);
					}
				}
			}
		});
	}

	private void onSpecialAction(BaseActivity _act, int type)
	{
		// Without an activity the action cannot open, so it is only logged.
		if (_act != null)
		{
			switch (type)
			{
				case 4:
					ActivitySwitcher.openWebBrowserStyle(_act, 6, true);
					break;
				case 8:
					Logger2.verbose("messageLogin, CCSpecialURLSpan, switch to modify password view.");
					ActivitySwitcher.openWebBrowserStyle(_act, 8, true);
					break;
				default:
					break;
			}
		}
		else
		{
			Logger2.error("CCSpecialURLSpan, act is null, type= " + type);
		}
	}


	@Override
	public void updateDrawState(TextPaint ds)
	{
		// Only the color is set; the base updateDrawState is not called.
		ds.setColor(color);
	}

	@Override
	public void onClick(View view)
	{
		super.onClick(view);
	}

}
