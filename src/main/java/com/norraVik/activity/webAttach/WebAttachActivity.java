/*
 * Displays a web attachment whose id and data arrive as the "fileID" and "webData" extras, and on
 * back returns to a destination picked by the "attach_type" extra. registerMessageHandlers reads
 * all three extras and has to run after the view is created, since it hands the file data to that
 * view.
 */
package com.norraVik.activity.webAttach;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.objects.other.WebDataHolder;
import com.norraVik.view.webAttach.WebAttachView;

public class WebAttachActivity extends BaseActivityWithToolBar
{
	private WebAttachView attachView = null;
	private int attachType = 0;

	@Override
	public void onCreate(Bundle saveInstanceState)
	{
		this.isActivityOf(WebAttachActivity.class);
		super.onCreate(saveInstanceState);
		this.setReleaseOnSwitchOut(true);

		WebAttachView attachViewOld = this.attachView;

		this.attachView = WebAttachView.newInstance(this);
		this.registerMessageHandlers();

		this.showContentView(this.attachView);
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

	@Override
	protected void initViews()
	{

	}

	@Override
	public void backAndRelease()
	{
		// attach_type 1, 2 and 3 open an empty web browser, work task or common attachment screen,
		// and a missing extra reads as 0 and takes the default branch. onBackPressed then runs in
		// every case.
		switch (this.attachType)
		{
			case 1:
				ActivitySwitcher.openWebBroswerEmpty(this);
				break;
			case 2:
				ActivitySwitcher.openWorkTaskEmpty(this);
				break;
			case 3:
				ActivitySwitcher.openCommonAttachEmpty(this);
				break;
			default:
				this.switchToLastActivity();
				break;
		}

		this.onBackPressed();
	}

	private void registerMessageHandlers()
	{
		this.attachType = getIntent().getIntExtra("attach_type", 0);
		String fileID = this.getIntent().getStringExtra("fileID");
		WebDataHolder webData = (WebDataHolder) this.getIntent().getSerializableExtra("webData");
		// The view receives file data only when both the id is non-empty and webData is present;
		// otherwise it is shown without any.
		if ((!TextUtils.isEmpty(fileID)) && (webData != null))
		{
			this.attachView.setFileData(fileID, webData);
		}
	}

}
