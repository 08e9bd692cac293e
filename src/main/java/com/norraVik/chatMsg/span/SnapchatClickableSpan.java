package com.norraVik.chatMsg.span;

import android.text.TextPaint;
import android.view.View;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.norraVik.widget.SnapchatDialog;

public class SnapchatClickableSpan extends BaseClickSpan
{
	private String snapId;

	public SnapchatClickableSpan(MainApp app, String id)
	{
		super(app);
		this.snapId = id;

		setListener(new OnSpanClickListener()
		{
			@Override
			public void onSpanClick(View view)
			{
				BaseActivity _act = app.getActivityTracker().getTopActivity();
				if (_act == null) Logger2.error("snapChat", "CCSnapchatClickableSpan act null");
				/** 判断该账号是否需要显示SnapChat弹窗 */
				boolean hasShownSnapChat = app.getAccountMgr().needShowTip(_act, "snap_chat_dialog");
				// While the tip is still due for this account, the click shows the dialog instead
				// of expanding. The tip is then recorded, so later clicks expand directly.
				if (hasShownSnapChat)
				{
					SnapchatDialog.show(app.getActivityTracker().getTopActivity(), snapId);
					/** 得记下这个用户显示过SnapChat弹窗了 */
					app.getAccountMgr().setTipShown(_act, "snap_chat_dialog");
				}
				else
				{
					// 展开Snap
					app.getChatMsgMgr().expandSnapchat(snapId);
				}
			}
		});
	}


	/**
	 * Replaces the link styling: only the underline is turned off, so the text keeps its current
	 * colour.
	 */
	@Override
	public void updateDrawState(TextPaint ds)
	{
		ds.setUnderlineText(false);
	}
}
