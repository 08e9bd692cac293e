/*
 * Lets the user pick a forwarding target. Each resume reloads hashkey, fingerPrint, the
 * single-image flag and the image path from the intent into the view before super.onResume. On
 * back, the chat for hashkey is reopened when ChatActivity is the tracker's second entry;
 * otherwise selection switches to index 0.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.view.transponder.TransponderSelectView;

public class TransponderSelectActivity extends BaseActivity
{

	private TransponderSelectView transponderView = null;
	private String hashkey = null;
	private String fingerPrint = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.isActivityOf(TransponderSelectActivity.class);
		super.onCreate(savedInstanceState);
		this.setBackFlag(true);

		this.transponderView = TransponderSelectView.create(this);
		this.setCurrentView(this.transponderView);
	}

	@Override
	public void onResume()
	{
		// Reloading on every resume makes the view follow the current intent rather than only the
		// one seen at creation.
		this.loadIntentData();
		super.onResume();
	}

	@Override
	protected boolean handleBackKey()
	{
		this.backAndRelease();
		return true;
	}

	@Override
	protected void initViews()
	{
	}

	@Override
	public void backAndRelease()
	{
		String topActivity = this.getMainApp().getActivityTracker().getSecondName();
		if (topActivity != null && topActivity.equals(ChatActivity.class.getName()))
		{
			PageNavigator.openChat(this, this.hashkey, "");
		} else
		{
			this.onSelectionChanged(0);
		}
		// Unlike the similar pages, onBackPressed runs in both branches, so this activity is
		// popped whichever destination was chosen.
		this.onBackPressed();		
	}

	private void loadIntentData()
	{
		// Missing string extras come back as null and are passed to the view unchanged.
		this.hashkey = this.getIntent().getStringExtra("hashkey");
		this.fingerPrint = this.getIntent().getStringExtra("fingerPrint");
		boolean isTranspondOneImage = this.getIntent().getBooleanExtra("isTranspondOneImage", false);
		String imageFilePath = this.getIntent().getStringExtra("imageFilePath");
		this.transponderView.setSessionKey(this.hashkey);
		// The fingerPrint extra is what the view receives as its file name.
		this.transponderView.setFileName(this.fingerPrint);
		this.transponderView.setFlagAndImage(isTranspondOneImage, imageFilePath);
		
	}

	@Override
	protected void onForeground()
	{
	}

	@Override
	protected void onBackground()
	{
	}

}
