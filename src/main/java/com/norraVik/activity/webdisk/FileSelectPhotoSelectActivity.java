/*
 * Hosts the photo selection view of the file-select flow, with its type read from the "type" extra
 * (default 1). Back navigation clears the shared selection state and returns to the album screen
 * with the same type.
 */
package com.norraVik.activity.webdisk;

import android.os.Bundle;

import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.PhotoSelectActivity;
import com.norraVik.view.webdisk.FileSelectPhotoSelectView;

public class FileSelectPhotoSelectActivity extends BaseActivity {
	public static final String KEY_TYPE = "type";
	private FileSelectPhotoSelectView m_selectPhotoView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		preCreate(PhotoSelectActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(false);
		
		m_selectPhotoView = FileSelectPhotoSelectView.newFileSelectPhotoSelectView(this);
		m_selectPhotoView.setType(this.getIntent().getIntExtra(KEY_TYPE, 1));
		this.setContentView(m_selectPhotoView);
	}

	@Override
	public void onResume(){
		super.onResume();	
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
		// Selections are cleared before the switch and the shared bitmap cache only after it. Both
		// live in the app-wide photo select list, so leaving this screen discards them.
		this.setReleaseOnSwitchOut(true);
		this.getMainApp().getPhotoSelectListFG().clearAllSelectedMapAndList();
		ActivitySwitcher.switchToFileSelectAlbumActivity(this, m_selectPhotoView.getType());
		this.getMainApp().getPhotoSelectListFG().getBitmapCache().clear();
	}
}
