/*
 * Shows a department picker rooted at the SelectDepartmentItemBase passed in the intent under
 * "1/", with a confirm text item in the head menu. Release on switch-out is enabled in onCreate
 * and set again in backAndRelease before returning to the previous activity.
 */
package com.norraVik.activity.businessManagement;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.serialization.selectDepartment.SelectDepartmentItemBase;
import com.norraVik.view.businessManagement.SelectDepartmentView;

public class SelectDepartmentActivity extends BaseActivityWithToolBar {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.isActivityOf(SelectDepartmentActivity.class);
		super.onCreate(savedInstanceState);

		this.setReleaseOnSwitchOut(true);

		// If the extra is absent, this passes null to the view as the root.
		SelectDepartmentItemBase rootDepartment = (SelectDepartmentItemBase) this.getIntent().getSerializableExtra("1/");

		SelectDepartmentView selectDepartmentView = SelectDepartmentView.create(this,rootDepartment);
		this.showContentView(selectDepartmentView);
		
		this.setTitle(R.string.select_department);
	}

	@Override
	protected void initViews() {
	}

	@Override
	public boolean hasHeadMenu() {
		return true;
	}

	@Override
	public void setupHeadMenuButtons() {
		this.headMenu.setMenuItem(0, false, R.string.confirm);
	}

	@Override
	public void backAndRelease() {
		this.setReleaseOnSwitchOut(true);
		this.switchToLastActivity();
	}
}
