/*
 * Lets the user browse and pick files, with FileSelectView configured from the intent extras
 * "type", "folderType", "filePath", "filePathName" and "currentFilePath". The back key is handled
 * in layers: a view in mode 2 is rebuilt as page 1, otherwise the view tries to move up a folder.
 * Only when that fails does backAndRelease leave the screen, returning to the chat if ChatActivity
 * is second in the activity tracker.
 */
package com.norraVik.activity.webdisk;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.ChatActivity;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.webdisk.FileSelectView;
import com.norraVik.widget.HeadMenuHelper;

public class FileSelectActivity extends BaseActivityWithToolBar
{

	private FileSelectView selectView = null;

	@Override
	public void onCreate(Bundle saveInstanceState)
	{
		this.isActivityOf(FileSelectActivity.class);
		super.onCreate(saveInstanceState);
		this.setReleaseOnSwitchOut(false);

		this.selectView = FileSelectView.create(this);
		this.registerMessageHandlers();

		this.showContentView(this.selectView);
	}

	@Override
	public boolean hasHeadMenu()
	{
		return true;
	}

	@Override
	public void setupHeadMenuButtons()
	{
		// Item 0 is labelled choose and item 1 cancel; handleBackKey calls this again after
		// rebuilding page 1.
		this.headMenu.setMenuItem(0, false, R.string.choose);
		this.headMenu.setMenuItem(1, false, R.string.cancel);
	}

	@Override
	public HeadMenuHelper getHeadMenu() { return this.headMenu; }

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected boolean handleBackKey()
	{
		if (this.selectView.getMode() == 2)
		{
			this.selectView.createPage(1);
			this.selectView.refreshView();
			this.setupHeadMenuButtons();
		}
		else if (!this.selectView.navigateUp())
		{
			this.backAndRelease();
		}
		// Returns true on every path, including after backAndRelease.
		return true;
	}

	@Override
	public void backAndRelease()
	{
		this.setReleaseOnSwitchOut(true);
		String currentStackActivity;

		currentStackActivity = getMainApp().getActivityTracker().getSecondName();
		if(currentStackActivity!=null && currentStackActivity.equals(ChatActivity.class.getName()))
		{
			ActivitySwitcher.switchToChat(this, getMainApp().getChatMsgMgr().getChatHashKey(), getMainApp().getChatMsgMgr().getChatName());
			onBackPressed();
			return;
		}

		this.switchToLastActivity();
	}

	private void registerMessageHandlers()
	{
		// Page type 1 and folder type 3 are used when those extras are absent.
		this.selectView.createPage(getIntent().getIntExtra("type", 1));
		this.selectView.setPageType(getIntent().getIntExtra("folderType", 3));
		this.selectView.setRootPath(getIntent().getStringExtra("filePath"));
		this.selectView.setRootName(getIntent().getStringExtra("filePathName"));
		this.selectView.setCurrentPath(getIntent().getStringExtra("currentFilePath"));
	}

	@Override
	protected void initViews()
	{

	}

}
