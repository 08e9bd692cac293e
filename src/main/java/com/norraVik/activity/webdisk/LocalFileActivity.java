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
		this.setSwitchingOut(false);

		this.localView = LocalFileView.create(this);
		this.localView.setFileType(getIntent().getIntExtra("key_type", 1));
		// The flag goes to the shared file fragment manager, not the view; a missing extra gives
		// false.
		this.getMainApp().getLocalFileManager().getFileFragmentManager().setIsPDL(getIntent().getBooleanExtra("key_isPDL", false));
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

		this.setSwitchingOut(true);
		currentStackActivityName = getMainApp().getActivityTracker().getSecondName();

		if (currentStackActivityName != null && currentStackActivityName.equals(ChatActivity.class.getName())){
			String chatID = this.getMainApp().getChatMsgMgr().getChatId();
			String chatType = this.getMainApp().getChatMsgMgr().getChatType();
			// Chat is reopened only when both ID and type are known; otherwise falls through to
			// the last activity.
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
		// Refreshes the file type, defaulting to 1, when this running screen is reused.
		if (this.localView != null)
			this.localView.setFileType(getIntent().getIntExtra("key_type", 1));
	}
}
