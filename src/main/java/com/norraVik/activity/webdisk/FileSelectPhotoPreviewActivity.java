/*
 * Shows an image preview in the file-select flow. The start index, preview option and type all
 * come from the launch Intent's extras. Back navigation stops GIF playback and returns to the
 * photo selection screen with the same type.
 */
package com.norraVik.activity.webdisk;

import android.content.Intent;
import android.os.Bundle;

import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.PhotoPreviewActivity;
import com.norraVik.adapter.ImagePagerAdapter;
import com.norraVik.view.webdisk.FileSelectPhotoPreviewView;

public class FileSelectPhotoPreviewActivity extends BaseActivity {
	public static final String KEY_TYPE = "type";
	public static final String IMAGE_POSITION = "image_index";
	public static final String IMAGE_PREVIEW_OPT = "preview_opt";
	private FileSelectPhotoPreviewView m_previewView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		preCreate(PhotoPreviewActivity.class);
		this.setReleaseOnSwitchOut(false);
		super.onCreate(savedInstanceState);

		Intent _intent = this.getIntent();
		// getExtras returns null when the Intent has no extras, so this screen must be launched
		// with a Bundle; missing keys read as 0.
		Bundle _bundle = _intent.getExtras();
		int _index = _bundle.getInt(IMAGE_POSITION);
		int _opt = _bundle.getInt(IMAGE_PREVIEW_OPT);
		m_previewView = FileSelectPhotoPreviewView.newFileSelectPhotoPreviewView(this, _index, _opt);
		m_previewView.setType(_bundle.getInt(KEY_TYPE));
		this.setContentView(m_previewView);
	}
	
	@Override
	protected boolean handleBackKey() {
		backAndRelease();
		return true;
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void onBasePause() {}

	@Override
	protected void onBaseStop() {}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void backAndRelease() {
		// Ends the pager adapter's GIF run first. It then flips release-on-switch-out to true, the
		// opposite of the false set in onCreate, before switching away.
		ImagePagerAdapter.endGifRun();
		this.setReleaseOnSwitchOut(true);
		ActivitySwitcher.switchToFileSelectPhotoSelectActivity(this, m_previewView.getType());
	}
}
