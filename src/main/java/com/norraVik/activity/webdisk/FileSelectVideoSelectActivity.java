/*
 * Lets the user pick videos, with the "type" extra (default 1) choosing both the page the view
 * builds and how the head menu's item 0 looks. The selection lives in the app's video select
 * manager. setupHeadMenuButtons reads that manager for its count, and backAndRelease clears it
 * before returning to the album screen.
 */
package com.norraVik.activity.webdisk;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.PhotoSelectActivity;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.webdisk.FileSelectVideoSelectView;

public class FileSelectVideoSelectActivity extends BaseActivityWithToolBar
{
	private FileSelectVideoSelectView selectView = null;
	private int selectType = 0;

	@Override
	public void onCreate(Bundle saveInstanceState)
	{
		this.isActivityOf(FileSelectVideoSelectActivity.class);
		super.onCreate(saveInstanceState);
		this.setReleaseOnSwitchOut(false);

		this.selectView = FileSelectVideoSelectView.create(this);

		this.selectType = getIntent().getIntExtra("type", 1);
		this.selectView.createPage(this.selectType);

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
		boolean needUpload;
		this.headMenu.setMenuItem(0, false, R.string.send);

		if (this.selectType == 1)
			this.headMenu.setItemVisible(0, false);
		else
		{
			this.headMenu.setItemVisible(0, true);

			// Types 3, 4 and 6 label the button with the upload string, and every other type uses
			// send.
			if(this.selectType == 3
			|| this.selectType == 4 || this.selectType == 6)
				needUpload = true;
			else
				needUpload = false;

			// With a selection the label gets the count appended and the button is enabled: type 3
			// with 2 videos selected shows the upload text followed by "(2)". With none selected
			// it shows the bare label and is disabled.
			if (this.getMainApp().getVideoSelectManager().getSelectedCount() > 0)
			{
				this.headMenu.setItemEnabled(0, true);
				this.headMenu.setTextItem(0, this.getStringRes(needUpload == true ? R.string.upload : R.string.send) + "(" + this.getMainApp().getVideoSelectManager().getSelectedCount() + ")");
			}
			else
			{
				this.headMenu.setTextItem(0, this.getStringRes(needUpload == true ? R.string.upload : R.string.send));
				this.headMenu.setItemEnabled(0, false);
			}
		}
	}





	@Override
	protected void initViews()
	{
	}

	@Override
	public void backAndRelease()
	{
		this.setReleaseOnSwitchOut(true);
		this.getMainApp().getVideoSelectManager().clearSelection();		//返回上一界面恢复选中清空状态
		ActivitySwitcher.openFileSelectVideoAlbum(this, this.selectView.getSelectMode());
		this.onBackPressed();
		this.getMainApp().getVideoSelectManager().getVideos().clear();
	}

	@Override
	protected void onBasePause()
	{
	}

	@Override
	protected void onBaseStop()
	{
	}
}
