package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.DisGroupDetailView;

/**
 * Info screen of a discussion group: members, name, message setting, pin, leave. Its hash key
 * arrives in the "hashkey" extra.
 */
public class DisGroupDetailActivity extends BaseActivityWithToolBar
{
	private DisGroupDetailView detailView = null;
	private String hashKey = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		isActivityOf(DisGroupDetailActivity.class);
		super.onCreate(savedInstanceState);
		setReleaseOnSwitchOut(false);

		detailView = DisGroupDetailView.newInstance(this);
		readHashKey();
		showContentView(detailView);
		setTitle(R.string.disgroup_detail);
	}

	/**
	 * The rename screen opens this page again with the same key, so the key is read on each
	 * new intent too.
	 */
	@Override
	protected void onNewIntent(android.content.Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		readHashKey();
	}

	private void readHashKey()
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("hashkey") != null)
		{
			hashKey = extras.getString("hashkey");
			detailView.setHashKey(hashKey);
		}
	}

	public String getHashKey()
	{
		return hashKey;
	}

	public DisGroupDetailView getDetailView()
	{
		return detailView;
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
		detailView = null;
		super.onDestroy();
	}
}
