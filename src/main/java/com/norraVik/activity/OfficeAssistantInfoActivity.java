/*
 * Shows details for the hash key passed as detail_hashkey, with no tool bar items. On close it
 * either returns to the chat it was opened from or goes back with backToPrevious(0). Intent extras
 * are read on each resume rather than at creation, through showContentView's view.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.OfficeAssistantInfoView;

public class OfficeAssistantInfoActivity extends BaseActivityWithToolBar
{
	/**
	 * Intent extra keys
	 */
	public static String detailHashKeyExtra = "detail_hashkey";
	public static String chatNameExtra = "chat_name";
	public static String chatHashKeyExtra = "chat_hashkey";
	public static String isFromChatExtra = "is_from_chat";

	OfficeAssistantInfoView infoView = null;

	private boolean isFromChat = false;
	private String chatHashKey = null;
	private String chatName = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.registerActivityClass(OfficeAssistantInfoActivity.class);

		super.onCreate(savedInstanceState);

		this.setReleaseOnSwitchOut(false);

		infoView = OfficeAssistantInfoView.newView(this);

		this.showContentView(infoView);

		this.setTitle(R.string.disgroup_detail);
	}
	
	/**
	 * isFromChat is reset on each call, but chatHashKey and chatName are overwritten only when it
	 * is true. onClose reads them only in that case.
	 */
	private void loadIntentExtras()
	{
		infoView.setHashKey(getIntent().getStringExtra(detailHashKeyExtra));
		
		isFromChat = getIntent().getBooleanExtra(isFromChatExtra, false);
		if (isFromChat)
		{
			chatHashKey = getIntent().getStringExtra(chatHashKeyExtra);
			chatName = getIntent().getStringExtra(chatNameExtra);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		// Runs before super.onResume so the view already has its hash key by then.
		loadIntentExtras();
		super.onResume();
	}

	@Override
	protected boolean handleBackKey()
	{
		this.setReleaseOnSwitchOut(true);
		this.onClose();
		return true;
	}

	@Override
	protected void onPrepare()
	{

	}

	@Override
	public boolean hasToolBarItems()
	{
		return false;
	}

	@Override
	public void initToolBarItems()
	{

	}

	@Override
	public void onClose()
	{
		setReleaseOnSwitchOut(true);
		// From a chat: flag chat messages for refresh, open that chat with the saved key and name,
		// then call onBackPressed.
		if (isFromChat)
		{
			this.getMainApp().getChatMsgMgr().setNeedRefresh(true);
			ActivityNavigator.toChatActivity(this, chatHashKey, chatName);

			this.onBackPressed();
		}
		else
			this.backToPrevious(0);
	}

	@Override
	protected void onShowActivity()
	{

	}

	@Override
	protected void onHideActivity()
	{

	}
}
