/*
 * Shows details of an enterprise found by search. The SearchedEnterprise comes from the intent's
 * "item" extra and the request id from its "type" extra (-1 when absent). Both are handed to the
 * view before it is shown. backAndRelease switches to the previous activity and then also runs the
 * base class's back handling.
 */
package com.norraVik.activity.businessManagement;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.objects.other.SearchedEnterprise;
import com.norraVik.view.businessManagement.SearchEnterpriseDetailView;

public class SearchEnterpriseDetailActivity extends BaseActivityWithToolBar {
	private SearchEnterpriseDetailView searchDetailView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(SearchEnterpriseDetailActivity.class);
		super.onCreate(savedInstanceState);

		this.setReleaseOnSwitchOut(true);

		this.searchDetailView = SearchEnterpriseDetailView.create(this);

		// The cast expects the extra to have been put as a SearchedEnterprise. A missing extra
		// passes null to the view.
		searchDetailView.setEnterprise((SearchedEnterprise) this.getIntent().getSerializableExtra("item"));

		searchDetailView.setRequestId(this.getIntent().getIntExtra("type", -1));

		this.showContentView(this.searchDetailView);

		this.setTitle(R.string.enterprise_info);
	}

	@Override
	public boolean hasHeadMenu() {
		return true;
	}

	@Override
	protected void initViews() {

	}

	@Override
	public void setupHeadMenuButtons() {
		// Each item's text is set while it is visible, and the item is then hidden, so both slots
		// end configured but not shown.
		this.headMenu.setItemVisible(0, true);
		this.headMenu.setMenuItem(0, false, R.string.cancel_apply);
		this.headMenu.setItemVisible(0, false);

		this.headMenu.setItemVisible(1, true);
		this.headMenu.setMenuItem(1, false, R.string.again_apply);
		this.headMenu.setItemVisible(1, false);
	}

	@Override
	public void backAndRelease() {
		this.switchToLastActivity();

		super.backAndRelease();
	}
}
