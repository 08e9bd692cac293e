/*
 * Shows the video albums to pick from, with the "type" extra (default 1) passed to the view as the
 * selected position. Each onCreate decodes the small video icon into a static bitmap, which the
 * static registerMessageHandlers method returns. Other code can read that bitmap once this
 * activity has been created at least once; before that it returns null.
 */
package com.norraVik.activity.webdisk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.ChatActivity;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.webdisk.FileSelectVideoAlbumView;

public class FileSelectVideoAlbumActivity extends BaseActivityWithToolBar
{
	private static Bitmap thumbnail = null;
	private FileSelectVideoAlbumView albumView = null;



	@Override
	public void onCreate(Bundle saveInstanceState){
		thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.icon_small_video);
		this.setReleaseOnSwitchOut(false);
		super.onCreate(saveInstanceState);

		this.albumView = FileSelectVideoAlbumView.create(this);

		//获得参数
		int type = this.getIntent().getIntExtra("type", 1);
		this.albumView.setSelectedPosition(type);


		//设置显示界面，等同于setContentView
		this.showContentView(this.albumView);
		this.setTitle(R.string.video);
	}

	@Override
	protected boolean shouldRefreshMisc()
	{
		return false;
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
	public void backAndRelease()
	{
		String currentStackActivityName = getMainApp().getActivityTracker().getSecondName();
		if (currentStackActivityName != null && currentStackActivityName.equals(ChatActivity.class.getName()))
		{
			ActivitySwitcher.switchToChat(this, getMainApp().getChatMsgMgr().getChatHashKey(), getMainApp().getChatMsgMgr().getChatName());
			onBackPressed();
			return;
		}

		this.switchToLastActivity();
	}




	/**
	 * The empty pause and stop overrides skip the base class's handling of those events for this
	 * screen.
	 */
	@Override
	protected void onBasePause()
	{
	}

	@Override
	protected void onBaseStop()
	{
	}

	@Override
	protected void initViews()
	{
	}

	/**
	 * Static accessor that returns the bitmap stored by the latest onCreate.
	 */
	public static Bitmap registerMessageHandlers(){
		return thumbnail;
	}
}
