/*
 * Shows AddNorGroupVertifyView for the group named in the starting intent, under a tool bar
 * labelled send and done. Leaving goes through backToPrevious(2) followed by onBackPressed.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.AddNorGroupVertifyView;

public class AddNorGroupVertifyActivity extends BaseActivityWithToolBar {

	AddNorGroupVertifyView vertifyView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.registerActivityClass(AddNorGroupVertifyActivity.class);
		
		super.onCreate(savedInstanceState);
		
		this.setReleaseOnSwitchOut(true);
		
		// The intent must carry extras, or getExtras returns null and the next line throws. A
		// missing group_id reads as 0 and missing names read as null.
		Bundle bundle = getIntent().getExtras();
		int groupId = bundle.getInt("group_id");
		String groupName = bundle.getString("group_name");
		String hostName = bundle.getString("host_name");

		vertifyView = AddNorGroupVertifyView.newView(this);
		// The group info reaches the view before the view becomes the main view.
		vertifyView.setGroupInfo(groupId, groupName, hostName);

		this.setMainViewWithToolBar(this.vertifyView);

		this.setTitle(R.string.apply_norgroup);
	}

	@Override
	public boolean hasToolBarItems() {
		return true;
	}

	@Override
	public void initToolBarItems() {
		toolBar.setTextItem(1, false, R.string.send);

		toolBar.setTextItem(0, false, R.string.done);
		toolBar.setImageItem(0, false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected boolean handleBackKey() {
		this.onClose();
		return true;
	}

	@Override
	protected void onPrepare() {

	}
	
	@Override
	public void onClose() {
		setReleaseOnSwitchOut(true);
		backToPrevious(2);
		this.onBackPressed();
	}

	@Override
	protected void onShowActivity() {

	}

	@Override
	protected void onHideActivity() {

	}
}
