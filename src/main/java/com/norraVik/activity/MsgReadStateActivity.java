/*
 * Shows read states for one message. The conversation key ("hk") and message fp ("fp") are read
 * from the intent and the request is made both on create and on each new intent. There is no head
 * menu, and the back action returns to the previous activity.
 */
package com.norraVik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.BaseView;
import com.norraVik.view.MsgReadStateView;

public class MsgReadStateActivity extends BaseActivityWithToolBar
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(MsgReadStateActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);
		
		MsgReadStateView msgReadStateView = MsgReadStateView.create(this);
		showContentView(msgReadStateView);
		
		registerMessageHandlers();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		registerMessageHandlers();
	}

	/**
	 * 从Intent中取出会话hashkey和消息fp，交给已读状态界面
	 */
	private void registerMessageHandlers()
	{
		BaseView view = getCurrentView();
		
		// Nothing happens unless the current view is the read-state view.
		if(view != null && view instanceof MsgReadStateView)
		{
			MsgReadStateView msgReadStateView = (MsgReadStateView)view;
		
			String hashKey = this.getIntent().getStringExtra("hk");
			String msgfp = this.getIntent().getStringExtra("fp");
			
			// The request is sent only when both values are present; if either is null or empty,
			// no request goes out.
			if(TextUtils.isEmpty(hashKey) == false && TextUtils.isEmpty(msgfp) == false)
			{
				msgReadStateView.requestStates(hashKey, msgfp);
			}
		}
	}

	@Override
	public boolean hasHeadMenu()
	{
		return false;
	}

	@Override
	public void setupHeadMenuButtons()
	{
		
	}
	
	@Override
	protected void initViews()
	{
		
	}
	
	@Override
	public void backAndRelease()
	{
		// Release is switched on only when leaving through the back action.
		setReleaseOnSwitchOut(true);
		switchToLastActivity();
		onBackPressed();
	}
}
