/*
 * Shows feedback after a real-time call, built from a call-time string under contentKey and a type
 * int under sourceKey in the launching intent's extras. Going back first finishes tracked video or
 * single-voice call screens, then returns to the previous activity.
 */
package com.norraVik.activity.realtimevoice;

import android.content.Intent;
import android.os.Bundle;

import com.norraVik.activity.BaseActivity;
import com.norraVik.view.realtimevoice.RTVFeedbackView;
import com.norraVik.widget.list.JsFunctionHandler;

public class RTVFeedbackActivity extends BaseActivity {
	private RTVFeedbackView feedbackView = null;
	/**
	 * Keys the caller must use when it puts the extras; the intent must carry extras, and a
	 * missing sourceKey reads as 0.
	 */
	public static String contentKey = "1/";
	public static String sourceKey = "2/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(RTVFeedbackActivity.class);
		super.onCreate(savedInstanceState);
		this.setReleaseOnSwitchOut(true);
		// 设置调用界面
		this.feedbackView = RTVFeedbackView.newInstance(this);
		Intent intent = getIntent();
		feedbackView.setCallTime(intent.getExtras().getString(contentKey));
		feedbackView.setType(intent.getExtras().getInt(sourceKey));
		this.setCurrentView(this.feedbackView);
	}
	
	@Override
	protected void initViews() {
	}

	@Override
	public void backAndRelease() {
		// The handler accepts tracked activities named VideoCallActivity or RTVSingleActivity, and
		// those are finished before switchToLastActivity picks where to go.
		this.getMainApp().getActivityTracker().finishByHandler(new JsFunctionHandler() { // 说话activity
			@Override
			public boolean handle(String target) {
				return (target.equals(VideoCallActivity.class.getName())) || (target.equals(RTVSingleActivity.class.getName()));
			}
		});
		this.switchToLastActivity();
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.feedbackView = null;
	}
}
