/*
 * Shows the user's own information. onCreate records whether the page was opened from a chat, and
 * only then reads that chat's hashkey and name. On back, the chat is reopened only when the
 * tracker's second entry is ChatActivity and the page came from a chat. Every other case switches
 * selection to index 0 without popping.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.view.MyInfomationView;

public class MyInfomationActivity extends BaseActivity
{
	/**
	 * Public keys under which launching code must put extras for onCreate to read them.
	 */
	public static String chatNameKey = "chat_name";
	public static String chatHashkeyKey = "chat_hashkey";
	public static String isFromChatKey = "is_from_chat";
	MyInfomationView infoView = null;

	/**
	 * Defaults hold when the intent lacks is_from_chat; chatHashkey and chatName then stay null.
	 */
	private boolean isFromChat = false;
	private String chatHashkey = null;
	private String chatName = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.isActivityOf(MyInfomationActivity.class);
		super.onCreate(savedInstanceState);
		this.setBackFlag(false);

		this.infoView = MyInfomationView.newInstance(this);
		this.setCurrentView(this.infoView);

		this.isFromChat = this.getIntent().getBooleanExtra(MyInfomationActivity.isFromChatKey, false);
		if (this.isFromChat)
		{
			this.chatHashkey = this.getIntent().getStringExtra(MyInfomationActivity.chatHashkeyKey);
			this.chatName = this.getIntent().getStringExtra(MyInfomationActivity.chatNameKey);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected boolean handleBackKey()
	{
		this.backAndRelease();
		return true;
	}

	@Override
	protected void initViews()
	{
	}

	@Override
	public void backAndRelease()
	{
		this.setBackFlag(true);
		String topActivity = this.getMainApp().getActivityTracker().getSecondName();
		// The null check guards equals when the tracker has no second entry.
		if (topActivity != null && topActivity.equals(ChatActivity.class.getName()))
		{
			if (this.isFromChat)
			{
				PageNavigator.openChat(this, this.chatHashkey, this.chatName);
				this.onBackPressed();
			} else
			{
				// A chat beneath this page that did not launch it is not reopened; the flow
				// switches to index 0 instead.
				this.onSelectionChanged(0);
			}

		} else
		{
			this.onSelectionChanged(0);
		}
		
	}

	@Override
	protected void onForeground()
	{
	}

	@Override
	protected void onBackground()
	{
	}

}
