/*
 * Shows the guide page view as the whole screen and allows it to be released as soon as the app
 * switches away.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.view.GuidePageView;

public class GuidePageActivity extends BaseActivity {
	private GuidePageView guideView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(GuidePageActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(true);

		this.guideView = GuidePageView.create(this);
		this.setCurrentView(this.guideView);
	} // end onCreate

	@Override
	protected void initViews() {

	}
}
