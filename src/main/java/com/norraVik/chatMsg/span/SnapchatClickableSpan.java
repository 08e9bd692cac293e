package com.norraVik.chatMsg.span;

import android.text.TextPaint;
import android.view.View;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.norraVik.widget.newDialog.CommonDialog;
import android.view.Gravity;
import com.zallarix.iminc.R;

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
				final BaseActivity _act = app.getActivityTracker().getTopActivity();
				if (_act == null) {
					Logger2.error("snapChat", "CCSnapchatClickableSpan act null");
					return;
				}
				/** 判断该账号是否需要显示SnapChat弹窗 */
				boolean needTip = app.getAccountMgr().isNeedShowGuide(_act, "snap_chat_dialog");
				// While the tip is still due for this account, the click first shows a notice; its
				// confirm button opens the message. The tip is then recorded, so later clicks open
				// the message directly.
				if (needTip)
				{
					new CommonDialog.CommonDialogBuilder(_act).setGravity(Gravity.CENTER_HORIZONTAL)
							.setTitleRes(R.string.snapchat)
							.setMessageRes(R.string.snap_chat_msg_please_read_online)
							.setConfirmButton(new CommonDialog.OnButtonClickListener() {
								@Override
								public boolean onButtonClick(CommonDialog dialog) {
									app.getChatMsgMgr().notifyBGSnapChat(snapId);
									return true;
								}
							}).setCancelButton(R.string.cancel, null).show();
					/** 得记下这个用户显示过SnapChat弹窗了 */
					app.getAccountMgr().setGuideShown(_act, "snap_chat_dialog");
				}
				else
				{
					// 展开Snap: the service opens (reads) the snap message.
					app.getChatMsgMgr().notifyBGSnapChat(snapId);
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
