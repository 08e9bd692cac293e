/*
 * Edits a group announcement. onCreate passes the group hashkey and the current text from the
 * intent extras into the view. On back, the group's chat type decides the destination: type 3
 * opens the co-group info page, any other type opens the group info page. This activity is then
 * popped.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.objects.ChatTypeHelper;
import com.norraVik.view.ModifyCoGroupAnnouncementView;

public class ModifyCoGroupAnnouncementActivity extends BaseActivity
{
	private ModifyCoGroupAnnouncementView announcementView = null;
	private String hashkey = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.isActivityOf(ModifyCoGroupAnnouncementActivity.class);
		this.setBackFlag(true);
		super.onCreate(savedInstanceState);

		this.announcementView = ModifyCoGroupAnnouncementView.newInstance(this);
		// getExtras returns null when the intent carries no extras, so the launcher must always
		// supply them.
		Bundle extras = this.getIntent().getExtras();
		this.hashkey = extras.getString("hashkey");
		// The view receives the group hashkey via setAnnouncement, while the announcement text
		// itself goes through setInitialText.
		this.announcementView.setAnnouncement(this.hashkey);
		this.announcementView.setInitialText(extras.getString("announcement"));
		this.setCurrentView(this.announcementView);
	}

	@Override
	protected void initViews()
	{
	}

	@Override
	protected boolean handleBackKey()
	{
		int type = ChatTypeHelper.getChatType(this.hashkey);

		// Example: a hashkey with chat type 3 goes to openCoGroupInfo, and type 1 or 2 goes to
		// openGroupInfo.
		if (type == 3)
		{
			PageNavigator.openCoGroupInfo(this, this.hashkey, 0);
		} else
		{
			PageNavigator.openGroupInfo(this, this.hashkey, 0);
		}

		this.onBackPressed();

		return true;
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
