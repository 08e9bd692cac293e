package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.DownloadedFileView;

/**
 * The files downloaded to the "U_DOWNLOAD" folder (opened from the side menu and from the
 * download-finished notification). Menu item 0 toggles the select mode for deleting; the view
 * relabels it as the selection changes.
 */
public class DownloadedFileActivity extends BaseActivityWithToolBar {
	private DownloadedFileView fileView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setReleaseOnSwitchOut(false);
		super.onCreate(savedInstanceState);

		this.fileView = DownloadedFileView.newInstance(this);
		this.showContentView(this.fileView);
		this.setTitle(R.string.downloaded_file);
	}

	@Override
	protected void initViews() {
	}

	@Override
	public boolean hasHeadMenu() {
		return true;
	}

	@Override
	public void setupHeadMenuButtons() {
		this.headMenu.setMenuItem(0, false, R.string.choose);
	}

	@Override
	public void backAndRelease() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
		this.onBackPressed();
	}
}
