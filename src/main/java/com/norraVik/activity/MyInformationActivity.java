/*
 * Shows the user's own information. The intent may mark the page as opened from a chat, and in
 * that case it also carries that chat's key and name. On the back action, the target screen is
 * chosen from the class name of the second entry in the activity tracker.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.misc.Logger2;
import com.norraVik.view.MyInformationView;

public class MyInformationActivity extends BaseActivityWithToolBar
{
	private MyInformationView informationView = null; 
	
	// 是否从聊天界面打开个人信息
	private boolean isFromChat = false;
	
	private String chatHashkey = null;      // 所在聊天对话框的hashkey
	private String chatName = null;         // 所在聊天对话框的名字
	
	/**
	 * These are the extra keys read in onCreate; the two chat keys are read only when the
	 * is_from_chat flag is true.
	 */
	public static String chatNameExtra = "chat_name";
    public static String chatHashkeyExtra = "chat_hashkey";
    /**
     * 传递给myInformation，表示是否的从chatActivity中来，  
     * boolean 类型 默认false
     */
	public static String isFromChatExtra = "is_from_chat";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(MyInformationActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);
		
		informationView = MyInformationView.create(this);
		showContentView(informationView);
		setTitle(R.string.my_infomation);
		
		isFromChat = getIntent().getBooleanExtra(isFromChatExtra, false);
		
		// When the page is not from a chat, chatHashkey and chatName stay null.
		if(isFromChat)
		{
			chatHashkey = getIntent().getStringExtra(chatHashkeyExtra);
			chatName = getIntent().getStringExtra(chatNameExtra);
		}

	}

	@Override
	protected void initViews()
	{
		
	}

	@Override
	public void backAndRelease()
	{
		setReleaseOnSwitchOut(true);

		String lastClassName = getMainApp().getActivityTracker().getSecondName();
		Logger2.debug("MyInformationActivity, onBackActivity, lastClassName= " + lastClassName);
		
		// With a chat below and the flag set, the chat reopens using the saved key and name. With
		// a chat below but no flag, it returns to the previous activity. With the initialize
		// screen below, it opens main page 3. Otherwise it returns to the previous activity. Every
		// case ends with onBackPressed.
		if(ChatActivity.class.getName().equals(lastClassName))
		{
			if(isFromChat)
			{
				ActivitySwitcher.switchToChat(this, chatHashkey, chatName);
			}
			else
			{
				switchToLastActivity();
			}
		}
		else if(InitializeActivity.class.getName().equals(lastClassName))
		{
			ActivitySwitcher.openMainPage(this, 3);
		}
		else
		{
			switchToLastActivity();
		}
		
		onBackPressed();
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
	protected void onBaseStop()
	{
		
	}

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The view reference is dropped once the activity is destroyed.
        if(this.informationView != null)
        {
            this.informationView = null;
        }
    }
}
