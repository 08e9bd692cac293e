package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.DepartmentGroupInfoView;

/**
 * Info screen of a department group. Its hash key arrives in KEY_HASH_KEY.
 */
public class DepartmentGroupInfoActivity extends BaseActivityWithToolBar
{
	public static final String KEY_HASH_KEY = "hash_key";

	private DepartmentGroupInfoView infoView = null;
	private String hashKey = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(DepartmentGroupInfoActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);

		infoView = DepartmentGroupInfoView.create(this);
		String hk = getIntent().getStringExtra(KEY_HASH_KEY);
		if (hk != null)
		{
			hashKey = hk;
			infoView.setHashKey(hashKey);
		}
		showContentView(infoView);
		setTitle(R.string.depart_info);
	}

	@Override
	protected void initViews()
	{

	}

	@Override
	public boolean hasHeadMenu()
	{
		return false;
	}

	@Override
	public void setupHeadMenuButtons()
	{

	}

	@Override
	public void backAndRelease()
	{
		setReleaseOnSwitchOut(true);

		// Coming from the group chat, back reopens that chat.
		String lastClassName = getMainApp().getActivityTracker().getSecondName();
		if (ChatActivity.class.getName().equals(lastClassName))
		{
			ActivitySwitcher.switchToChat(this, this.hashKey, "");
			onBackPressed();
		}
		else
		{
			switchToLastActivity();
		}
	}

	@Override
	public void onDestroy()
	{
		infoView = null;
		super.onDestroy();
	}
}
