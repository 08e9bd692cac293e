/*
 * Hosts the owned-enterprises view, opening on the tab given by the intent's "type" extra (0 by
 * default), with search and create-enterprise text items in the head menu. The view reference is
 * kept so onPause can forward the pause to it, and it is cleared in onDestroy. Going back does not
 * return to the previous activity. Instead it opens the main page, then lets the base class run
 * its own back handling.
 */
package com.norraVik.activity.businessManagement;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.businessManagement.MainEnterpriseView;

public class MainEnterpriseActivity extends BaseActivityWithToolBar {
	private MainEnterpriseView mainEnterpriseView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(MainEnterpriseActivity.class);
		super.onCreate(savedInstanceState);
		
		this.setReleaseOnSwitchOut(false);
		
		this.mainEnterpriseView = MainEnterpriseView.create(this);
		
		this.mainEnterpriseView.setCurrentTab(this.getIntent().getIntExtra("type", 0));
		this.showContentView(mainEnterpriseView);
		
		this.setTitle(R.string.owned_enterprise);
	}
	
	
	@Override
	public boolean hasHeadMenu() {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Skips the forward when no view is held.
		if (this.mainEnterpriseView != null) {
			this.mainEnterpriseView.onPause();
		}
	}

	@Override
	public void setupHeadMenuButtons() {
		this.headMenu.setItemVisible(0, true);
		this.headMenu.setItemVisible(1, true);
		this.headMenu.setMenuItem(0, false, R.string.search_enterprise);
		this.headMenu.setMenuItem(1, false, R.string.create_new_enterprise);
	}


	@Override
	protected void initViews() {

	}


	@Override
	public void backAndRelease() {
		this.setReleaseOnSwitchOut(true);
		ActivitySwitcher.openMainPage(this, 3);
		super.backAndRelease();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.mainEnterpriseView = null;
	}
}
