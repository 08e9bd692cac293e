package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.WebImagePreviewView;

/**
 * Full-screen pager over web image urls (opened from a web page). The extras are "image_index"
 * and "images" (String[]).
 */
public class WebImagePreviewActivity extends BaseActivityWithToolBar {
	private WebImagePreviewView imageView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setReleaseOnSwitchOut(false);
		super.onCreate(savedInstanceState);

		int index = this.getIntent().getIntExtra("image_index", 0);
		String[] images = this.getIntent().getStringArrayExtra("images");
		this.imageView = WebImagePreviewView.newInstance(this, index, images);
		this.showContentView(this.imageView);
		this.setStatusBarColor(R.color.black);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected boolean handleBackKey() {
		backAndRelease();
		return true;
	}

	@Override
	public void backAndRelease() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
		this.onBackPressed();
	}

	@Override
	public boolean hasHeadMenu() {
		return true;
	}

	@Override
	public void setupHeadMenuButtons() {
		setToolbarVisible(false);
	}
}
