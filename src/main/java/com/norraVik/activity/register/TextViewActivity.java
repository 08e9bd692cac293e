/*
 * Shows a titled block of text whose "title" and "content" come from the launching intent's
 * extras, and leaves through onSwitchBack(0) on back or finish.
 */
package com.norraVik.activity.register;

import android.content.Intent;
import android.os.Bundle;

import com.norraVik.activity.BaseActivity;
import com.norraVik.view.register.TextViewView;

public class TextViewActivity extends BaseActivity {
	TextViewView textView = null;

	private Intent intent;
	private Bundle extras;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isActivityOf(TextViewActivity.class);
		super.onCreate(savedInstanceState);
		setInitFlag(true);

		intent = getIntent();
		// getExtras() is used without a check, so the launching intent must carry extras; a
		// missing key gives null for title or content.
		extras = intent.getExtras();
		String content = extras.getString("content");
		String title = extras.getString("title");
		
		// 创建TextviewView
		textView = TextViewView.create(this);

		textView.setTitle(title);
		
		// 设置内容
		textView.setContent(content);
		
		setCurrentView(textView);
	}

	@Override
	protected void onStart() {
		super.handleStart();		
	}

	@Override
	protected void initEvents() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected boolean onBackKey() {
		finishActivity();
		return true;
	}

	@Override
	public void finishActivity() {
		// Finishing goes through the base switch-back with code 0 rather than a direct finish.
		onSwitchBack(0);
	}

	@Override
	protected void initViews() {}

	@Override
	protected void onRelease() {}
}
