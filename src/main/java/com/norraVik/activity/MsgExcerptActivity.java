/*
 * Shows the text of a message excerpt taken from the "msg_content" extra. It also keeps
 * "msg_resource", which decides where the back action leads. The view is set as the current view
 * directly, without a toolbar host.
 */
package com.norraVik.activity;

import com.norraVik.processPM.ProcessMsgPacket;

import android.content.Intent;
import android.os.Bundle;

import com.norraVik.view.MsgExcerptView;

public class MsgExcerptActivity extends BaseActivity
{
	private MsgExcerptView excerptView = null;
	/**
	 * Read once in readIntentExtras and checked only in backAndRelease.
	 */
	private int msgResource;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	isActivityOf(MsgExcerptActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        
        excerptView = MsgExcerptView.create(this);
        readIntentExtras();
        setCurrentView(excerptView);
    }

	/**
	 * A missing "msg_resource" reads as 0.
	 */
	private void readIntentExtras()
	{
		Intent intent = getIntent();
		String msgContent = intent.getStringExtra("msg_content");
		msgResource = intent.getIntExtra("msg_resource", 0);
		excerptView.setExcerptText(msgContent);
	}

	@Override
	protected void initViews()
	{
		
	}
	
	@Override
	public void backAndRelease()
	{
		// Source 2 returns to the previous activity. Any other value, including a missing extra,
		// sends a packet with subcommand 26 and opens the chat whose key the chat manager
		// currently holds.
		if(msgResource == 2)
		{
			switchToLastActivity();
		}
		else
		{
			sendMessage(ProcessMsgPacket.ofSubCmd(26));
			ActivitySwitcher.switchToChat(this, getMainApp().getChatMsgMgr().getChatHashKey(), "");
		}
		onBackPressed();
	}
	
}
