/*
 * Shows a file in one of two modes chosen by the int extra "fileType": 1 for a web-disk file given
 * by "webfileKeyID", 2 for an attachment given by "fileID" and "webData". The mode is passed to
 * FileView.create and to the WebAttachManager the view returns from getState, which then receives
 * the file references. backAndRelease uses the same mode, plus the "attach_type" read only in mode
 * 2, to decide where back leads.
 */
package com.norraVik.activity.webdisk;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.ChatActivity;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.objects.other.WebDataHolder;
import com.norraVik.objmgr.list.WebAttachManager;
import com.norraVik.view.webdisk.FileView;

public class FileActivity extends BaseActivityWithToolBar
{

	private FileView fileView = null;
	private int fileType;
	private int attachType = 0;

	@Override
	public void onCreate(Bundle saveInstanceState)
	{
		this.isActivityOf(FileActivity.class);
		super.onCreate(saveInstanceState);
		this.setReleaseOnSwitchOut(false);

		this.fileType = getIntent().getIntExtra("fileType", -1);
		this.fileView = FileView.create(this, this.fileType);

		this.registerMessageHandlers();

		this.showContentView(this.fileView);
		this.setTitle(R.string.web_file_view);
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

	/**
	 * Empty body, so the base class's stop handling does not run for this screen.
	 */
	@Override
	protected void onBaseStop()
	{
	}


	@Override
	protected void initViews()
	{

	}

	@Override
	public void backAndRelease()
	{
		String currentStackActivity;
		switch (this.fileType)
		{
			case 1:
				// When the second entry in the activity tracker is ChatActivity, forward mode is
				// switched on and the chat is reopened with an empty name; otherwise back goes to
				// the previous activity.
				currentStackActivity = getMainApp().getActivityTracker().getSecondName();
				if(currentStackActivity!=null && currentStackActivity.equals(ChatActivity.class.getName()))
				{
					this.getMainApp().getChatMsgMgr().setForwardMode(true);
					ActivitySwitcher.switchToChat(this, getMainApp().getChatMsgMgr().getChatHashKey(),"");
					onBackPressed();
				}
				else
					this.switchToLastActivity();
				break;
			case 2:
			{
				switch ((this.attachType))
				{
					case 1:
						ActivitySwitcher.openWebBroswerEmpty(this);
						break;
					case 2:
						ActivitySwitcher.openWorkTaskEmpty(this);
						break;
					default:
						this.switchToLastActivity();
						break;
				}

				this.onBackPressed();
			}
				break;
			default:
				this.switchToLastActivity();
				break;
		}

	}

	private void registerMessageHandlers()
	{
		WebAttachManager attachManager = this.fileView.getState();
		attachManager.setMode(this.fileType);
		switch (this.fileType)
		{
			case 1:
			{
				// A missing extra gives -1 as the file id.
				int fileID = this.getIntent().getIntExtra("webfileKeyID", -1);
				attachManager.setFileId(fileID);
			}
			break;
			case 2:
			{
				this.attachType = getIntent().getIntExtra("attach_type", 0);
				String fileID = this.getIntent().getStringExtra("fileID");
				WebDataHolder webData = (WebDataHolder) this.getIntent().getSerializableExtra("webData");

				attachManager.onMemberDelete(fileID);
				attachManager.setDataHolder(webData);
				break;
			}
			default:
				break;
		}
	}

}
