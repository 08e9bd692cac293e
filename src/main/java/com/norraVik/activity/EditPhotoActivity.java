package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.EditPhotoView;

/**
 * Hosts the photo editor (brush, mosaic, crop, text) for one image. Extras: "file_path" and
 * "photo_edit_type" (0 shows a send button, 1 a forward button). Back asks the view first, so
 * unsaved edits can be confirmed before leaving.
 */
public class EditPhotoActivity extends BaseActivityWithToolBar {
	private EditPhotoView editView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setReleaseOnSwitchOut(false);
		super.onCreate(savedInstanceState);

		String filePath = this.getIntent().getStringExtra("file_path");
		int mode = this.getIntent().getIntExtra("photo_edit_type", 0);
		this.editView = EditPhotoView.newInstance(this, filePath, mode);
		this.showContentView(this.editView);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected boolean handleBackKey() {
		if (this.editView != null) {
			this.editView.onExit();
		} else {
			this.backAndRelease();
		}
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
		return false;
	}

	@Override
	public void setupHeadMenuButtons() {
	}
}
