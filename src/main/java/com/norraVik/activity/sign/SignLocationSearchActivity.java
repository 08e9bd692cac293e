/*
 * Shows a work sign-in location search screen centred on the coordinates in the "latitude" and
 * "longitude" intent extras, and leaves through onSwitchBack(0) on back or finish.
 */
package com.norraVik.activity.sign;

import android.os.Bundle;

import com.norraVik.activity.BaseActivity;
import com.norraVik.view.sign.SignLocationSearchView;

/**
 * 工作签到的位置查询界面
 *
 */

public class SignLocationSearchActivity extends BaseActivity {

	public static String EXTRA_LATITUDE = "latitude";
	public static String EXTRA_LONGITUDE = "longitude";
	
	private SignLocationSearchView locationView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(SignEditActivity.class);
		super.onCreate(savedInstanceState);
		setInitFlag(false);
		
		locationView = SignLocationSearchView.create(this);
		
		double latitude = 0;
		double longitude = 0;
		// Each coordinate falls back to 0 when its extra is absent, so an intent with neither
		// places the view at latitude 0, longitude 0.
		latitude = getIntent().getDoubleExtra(EXTRA_LATITUDE, 0);
		longitude = getIntent().getDoubleExtra(EXTRA_LONGITUDE, 0);
		
		locationView.setLocation(latitude, longitude);
		
		setCurrentView(locationView);
	}
	
	@Override
	protected void initViews() {}
	
	@Override
	public void finishActivity() {
		onSwitchBack(0);
	}

	@Override
	protected boolean onBackKey() {
		finishActivity();
		return true;
	}

}
