/*
 * Clickable text whose click, through the top activity, either shows a check-network toast or
 * sends a ContactSortPM carrying option; with no top activity it does nothing.
 */
package com.norraVik.chatMsg.span;

import android.text.TextPaint;
import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.norraVik.processPM.ContactSortPM;

public class NetErrorClickableSpan extends BaseClickSpan
{
	public NetErrorClickableSpan(MainApp app, final int option, final String name, final String account)
	{
		super(app);
		setListener(new OnSpanClickListener()
		{
			@Override
			public void onSpanClick(View view)
			{
				// The top activity is read at click time, not when the span is built.
				BaseActivity _act = app.getActivityTracker().getTopActivity();
				if (_act == null)
				{
					return;
				}

				// Net type 0 gets the check-network toast. Otherwise a ContactSortPM (type 1, sub 13),
				// carrying this span's option, is posted through the current activity.
				if (app.getNetworkState().getState() == 0)
				{
					_act.showToast(_act.getStringRes(R.string.net_error_please_check));
				}
				else
				{
					ContactSortPM sortPm = ContactSortPM.createType1(13);
					sortPm.setOption(option);
					_act.sendMessage(sortPm);
				}
			}
		});
	}

	/**
	 * Leaves the paint unchanged, so no link color or underline is set here.
	 */
	@Override
	public void updateDrawState(TextPaint ds)
	{
	}

	@Override
	public void onClick(View view)
	{
		super.onClick(view);
	}
}
