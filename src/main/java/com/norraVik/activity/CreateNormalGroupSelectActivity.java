/*
 * Shows the view for choosing members of a normal group. The back key goes to backAndRelease,
 * which switches selection to index 0 instead of finishing. onResume and finish only delegate to
 * the base class.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.view.group.CreateNormalGroupSelectView;

public class CreateNormalGroupSelectActivity extends BaseActivity
{

	private CreateNormalGroupSelectView selectView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.isActivityOf(CreateNormalGroupSelectActivity.class);
		super.onCreate(savedInstanceState);
		this.setBackFlag(false);

		this.selectView = CreateNormalGroupSelectView.create(this);
		this.setCurrentView(this.selectView);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void backAndRelease()
	{
		// Index 0 is the fixed destination for leaving this page.
		this.onSelectionChanged(0);
	}

	@Override
	public void finish()
	{
		super.finish();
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
}
