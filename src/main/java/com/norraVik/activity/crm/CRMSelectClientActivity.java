/*
 * Client picker in a search toolbar activity titled with the custom list string, with search item
 * 0 made visible. The list view is held in a field. backAndRelease marks the activity for release,
 * switches to the last activity and then runs onBackPressed.
 */
package com.norraVik.activity.crm;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.view.crm.CRMSelectClientListView;

/**
 * The type Crm select client activity.
 */
public class CRMSelectClientActivity extends BaseActivityWithSearchToolbar {
	private CRMSelectClientListView clientListView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clientListView = CRMSelectClientListView.create(this);

		this.attachView(clientListView);
		// Here the keep-alive flag is set after the view is attached; backAndRelease later sets it
		// to true.
		this.setReleaseOnSwitchOut(false);
		this.setTitle(R.string.custom_list);
	}

	@Override
	public void initContent() {
		optionsMenuHelper.setMenuItem(0, true, R.drawable.btn_search);
		optionsMenuHelper.setItemVisible(0, true);
	}

	@Override
	protected void initViews() {

	}

	@Override
	public void backAndRelease() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
		this.onBackPressed();
	}
}
