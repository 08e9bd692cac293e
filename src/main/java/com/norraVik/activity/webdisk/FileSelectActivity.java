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
		this.setSwitchingOut(false);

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
		// Back state 2 drops to 1 and redraws the list without changing folder.
		if (this.selectView.getBackState() == 2)
		{
			this.selectView.setBackState(1);
			this.selectView.refreshList();
			this.selectView.refreshHeadMenu();
		}
		else if (!this.selectView.goBackInFolder())
		{
			// Only when there is no parent folder left does the screen close.
			this.backAndRelease();
		}
		// Always consumes the key, so the default back handling never runs.
		return true;
	}

	@Override
	public void backAndRelease()
	{
		this.setSwitchingOut(true);
		String currentStackActivity;

		currentStackActivity = getMainApp().getActivityTracker().getSecondName();
		// With chat at the base of the stack, return to it with the current chat ID and type.
		if(currentStackActivity!=null && currentStackActivity.equals(ChatActivity.class.getName()))
		{
			ActivitySwitcher.switchToChat(this, getMainApp().getChatMsgMgr().getChatId(), getMainApp().getChatMsgMgr().getChatType());
			onBackPressed();
			return;
		}

		this.switchToLastActivity();
	}

	private void registerMessageHandlers()
	{
		// Missing extras give back state 1 and folder type 3; the path strings may be null.
		this.selectView.setBackState(getIntent().getIntExtra("type", 1));
		this.selectView.setFolderType(getIntent().getIntExtra("folderType", 3));
		this.selectView.setFilePath(getIntent().getStringExtra("filePath"));
		this.selectView.setFilePathName(getIntent().getStringExtra("filePathName"));
		this.selectView.setCurrentFilePath(getIntent().getStringExtra("currentFilePath"));
	}

	@Override
	protected void initViews()
	{

	}

}
