/*
 * Shows a pager of images, chosen by intent extras, on a black screen with the toolbar hidden.
 * readExtras fills the index, chat flag, file IDs and source type before the view is built from
 * them. On back, chat images return to the chat image screen for the current session; other images
 * return to the last activity.
 */
package com.norraVik.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.adapter.ImagePagerFromAllImgAdapter;
import com.norraVik.view.ImagePreviewView;

import java.util.ArrayList;

public class ImagePreviewActivity extends BaseActivityWithToolBar {
	private ImagePreviewView imageView = null;
	/**
	 * The defaults of fromType and isChatImg are overwritten by readExtras before the view is
	 * created.
	 */
	private int imageIndex, fromType = 4;
	private ArrayList<String> attachFileIds;
	private boolean isChatImg = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(ImagePreviewActivity.class);
		// Release is switched off even before super.onCreate; backAndRelease switches it on again.
		this.setReleaseOnSwitchOut(false);
		super.onCreate(savedInstanceState);
		readExtras();

		this.imageView = ImagePreviewView.create(this, imageIndex, isChatImg, attachFileIds, fromType);
		this.checkScreenOrientation();
		this.showContentView(imageView);
		this.setStatusBarColor(R.color.black);
		this.setTitle(R.string.album);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	private void readExtras() {
		Bundle extras = this.getIntent().getExtras();
		// Missing keys read as 0, false or null under Bundle's defaults.
		this.imageIndex = extras.getInt("image_index");
		this.isChatImg = extras.getBoolean("is_chat_img");
		this.attachFileIds = extras.getStringArrayList("attach_fileIDs");
		this.fromType = extras.getInt("from_type");
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected boolean handleBackKey() {
		// GIF playback stops before leaving. Returning true marks the back key as handled.
		ImagePagerFromAllImgAdapter.stopGifAnimation();
		backAndRelease();
		return true;
	}

	@Override
	public void backAndRelease() {
		this.setReleaseOnSwitchOut(true);
		if (isChatImg) {
			ActivitySwitcher.openChatImage(this, getMainApp().getChatImageListManager().getSessionId());
		} else {
			this.switchToLastActivity();
		}
		this.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// The view is released before the base class tears down.
		if (imageView != null) {
			imageView.release();
		}
		super.onDestroy();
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
