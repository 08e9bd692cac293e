/*
 * Shows the device's local files, with the int extra "key_type" (default 1) telling LocalFileView
 * which storage to list. The same extra is applied again from onNewIntent. backAndRelease returns
 * to the chat when ChatActivity is second in the activity tracker and the chat manager has both a
 * hash key and a name; otherwise it goes to the previous activity.
 */
package com.norraVik.activity.webdisk;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.ChatActivity;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.webdisk.LocalFileView;

public class LocalFileActivity extends BaseActivityWithToolBar
{
	private LocalFileView localView = null;

	@Override
	public void onCreate(Bundle saveInstanceState){
		this.isActivityOf(LocalFileActivity.class);
		super.onCreate(saveInstanceState);
		this.setReleaseOnSwitchOut(false);

		this.localView = LocalFileView.create(this);
		this.localView.setStorageType(getIntent().getIntExtra("key_type", 1));
		// "key_isPDL" needs no handling here: the netdisk screen that passes it has already put
		// the upload target (personal or company folder) into the upload manager's path stack.
		this.showContentView(this.localView);
		this.setTitle(R.string.local_file);

	}

	@Override
	public boolean hasHeadMenu(){
		return false;
	}

	@Override
	public void setupHeadMenuButtons(){

	}

	@Override
	public void backAndRelease(){
		String currentStackActivityName;

		this.setReleaseOnSwitchOut(true);
		currentStackActivityName = getMainApp().getActivityTracker().getSecondName();

		if (currentStackActivityName != null && currentStackActivityName.equals(ChatActivity.class.getName())){
			String chatID = this.getMainApp().getChatMsgMgr().getChatHashKey();
			String chatType = this.getMainApp().getChatMsgMgr().getChatName();
			// Both values are passed to switchToChat, so a null in either one falls through to
			// switchToLastActivity instead.
			if (chatID != null && chatType != null)
			{
				ActivitySwitcher.switchToChat(this, chatID, chatType);
				onBackPressed();
				return;
			}
		}
		switchToLastActivity();
	}

	@Override
	protected void initViews(){

	}

	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Reads through getIntent(), so the value comes from whichever intent the activity
		// currently holds.
		if (this.localView != null)
			this.localView.setStorageType(getIntent().getIntExtra("key_type", 1));
	}
}
