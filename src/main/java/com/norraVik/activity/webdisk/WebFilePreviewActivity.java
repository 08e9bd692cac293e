/*
 * Previews a file chosen by the "type" extra: either a local one given by the "filepath" extra or
 * a web-disk one given by the int "webfileKeyID" extra. Playback in the view is switched on before
 * the base resume and off before the base pause. Back returns to the chat when ChatActivity is
 * second in the activity tracker, otherwise to the previous activity.
 */
package com.norraVik.activity.webdisk;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.ChatActivity;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.webdisk.WebFilePreviewView;

public class WebFilePreviewActivity extends BaseActivityWithToolBar
{

	private WebFilePreviewView previewView = null;

	@Override
	public void onCreate(Bundle saveInstanceState)
	{
		this.isActivityOf(WebFilePreviewActivity.class);
		super.onCreate(saveInstanceState);
		this.setReleaseOnSwitchOut(true);

		this.previewView = WebFilePreviewView.newInstance(this);
		this.registerMessageHandlers();

		this.showContentView(this.previewView);
		this.setTitle(R.string.web_file_view);
	}

	@Override
	public boolean hasHeadMenu()
	{
		return true;
	}

	@Override
	public void setupHeadMenuButtons()
	{
		this.headMenu.setMenuItem(0, true, R.drawable.bar_btn_more);

	}


	@Override
	public void onResume(){
		this.previewView.setPlaying(true);
		super.onResume();
	}

	@Override
	protected void onBasePause(){
		this.previewView.setPlaying(false);
		super.onBasePause();
	}


	@Override
	protected void initViews()
	{

	}

	@Override
	public void backAndRelease()
	{
		String currentStackActivityName = getMainApp().getActivityTracker().getSecondName();
		if (currentStackActivityName != null && currentStackActivityName.equals(ChatActivity.class.getName()))
		{

				ActivitySwitcher.switchToChat(this, getMainApp().getChatMsgMgr().getChatHashKey(),"");
				onBackPressed();
				return;
		}
		this.switchToLastActivity();
	}

	private void registerMessageHandlers()
	{
		int type = getIntent().getIntExtra("type", -1);
		this.previewView.setPreviewType(type);

		// Type 0 means a local path and type 1 a web-disk id (default -1). A missing type gives
		// -1, so the view gets a preview type but neither a path nor an id.
		if (type == 0)
		{
			String filepath = this.getIntent().getStringExtra("filepath");
			this.previewView.setFilePath(filepath);
		}
		else if (type == 1)
		{
			int keyID = this.getIntent().getIntExtra("webfileKeyID", -1);
			this.previewView.setFileId(keyID);
		}
	}

}
