/*
 * Shows a CropPhotoView under the edit title, with the right toolbar button hidden and the window
 * prepared before the view is attached. Confirm calls goBack(2) and then the base onConfirm, and
 * creation marks the activity for release on switch-out.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.CropPhotoView;

public class CropPhotoActivity extends BaseActivityWithToolBar{
	private CropPhotoView cropView = null;
	
	@Override
	protected void onPrepare() {		
	}

	@Override
	protected void onForeground() {
		
	}

	@Override
	protected void onBackground() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(CropPhotoActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(true);
		prepareWindow();
		
		cropView = CropPhotoView.newInstance(this);
		attachView(cropView);
		setTitle(R.string.edittitle);
	}
	
	@Override
	public boolean isRightButtonVisible() {
		return false;
	}

	@Override
	public void onRightButtonClicked() {
	}

	@Override
	public void onConfirm(){
		// goBack(2) runs before the inherited confirm handling.
		goBack(2);
		super.onConfirm();
	}
}
