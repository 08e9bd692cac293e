/*
 * Text whose click listener, when connected, opens the shared contact info for userId in the top
 * activity and requests an access token there.
 */
package com.norraVik.chatMsg.span;

import android.text.TextPaint;
import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.toast.CustomToast;

public class NameCardSpan extends BaseClickSpan
{

	public NameCardSpan(MainApp app, boolean isNameNoClick, final String userId)
	{
		super(app);
		setListener(new OnSpanClickListener()
		{
			@Override
			public void onSpanClick(View view)
			{
				// A network state of 0 only shows the connect-failure toast.
				if (app.getNetworkState().getState() == 0)
				{
					CustomToast.showMessageById(app, R.string.fail_to_connect_net);
					return;
				}

				final BaseActivity _act = app.getActivityTracker().getTopActivity();

				if (_act != null)
				{
					// userId must parse as a long; otherwise Long.valueOf throws
					// NumberFormatException.
					app.getContactSdk().showSharedContactInfo(_act,Long.valueOf(userId));
					app.getMemberMgr().requestAccessToken(_act);
				}
				else
				{
					Logger2.error("Zw CRMNameCardSpanOnClick setCCSpanClickListener error _act = null");
				}
			}
		});
	}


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
