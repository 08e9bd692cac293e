/*
 * Shows the member list of one group for the signed-in enterprise user under a search toolbar. On
 * back, it returns to the screen that fits that group. canFinishCreate builds the member view from
 * the intent's "hashKey" and "transfer_host" extras. backAndRelease later uses the same key, plus
 * the view's user role, to pick where to go.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.view.GroupMemberView;
import com.norraVik.viewData.UserViewData;

public class GroupMemberActivity extends BaseActivityWithSearchToolbar {
	private String groupKey = "";
	private GroupMemberView memberView = null;

	@Override
	protected boolean canCreate(Bundle savedInstanceState) {
		isActivityOf(GroupMemberActivity.class);
		return true;
	}

	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState) {
		// Creation goes ahead only when the app holds enterprise data. With none, this returns
		// false and no view is attached.
		boolean bShouldCreate = false;

		UserViewData enterprise = getMainApp().getEnterpriseData();
		if (enterprise != null) {
			setReleaseOnSwitchOut(false);

			memberView = GroupMemberView.create(this);
			// The page is built with the enterprise index before the keyword and refresh are
			// applied, so both calls act on a ready page.
			memberView.createPage(enterprise.getIndex());
			groupKey = getIntent().getStringExtra("hashKey");
			// The group key is also kept in groupKey, because backAndRelease needs it after
			// creation.
			memberView.setSearchKeyword(groupKey);
			memberView.refreshMembers(getIntent().getBooleanExtra("transfer_host", false));
			attachView(memberView);
			bShouldCreate = true;
		}

		return bShouldCreate;
	}

	@Override
	protected void initViews() {

	}

	@Override
	public void initContent() {
		getOptionsMenuHelper().setMenuItem(0, true, R.drawable.btn_search);
	}

	@Override
	public void backAndRelease() {
		setReleaseOnSwitchOut(true);
		// Hash type 3 opens the department group info. Otherwise a view role of 1 just switches
		// back, and any other case opens the normal group info. The view is null after onDestroy,
		// hence the null check.
		if (BaseChatObject.parseHashType(this.groupKey) == 3) {
			ActivitySwitcher.openDepartmentGroupInfo(this, groupKey);
		} else if (memberView != null && memberView.getUserRole() == 1) {
			switchToLastActivity();
		} else {
			ActivitySwitcher.openNorGroupInfo(this, groupKey);
		}
		onBackPressed();
	}

	@Override
	protected void onBasePause() {

	}

	@Override
	protected void onBaseStop() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		memberView = null;
	}

}
