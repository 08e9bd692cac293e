/*
 * The business management menu page for one enterprise, sending its staff and department rows to
 * their screens. createPage must set the enterprise id before any tap; until then the id stays -1
 * and every tap only shows an error toast. Opening department management also depends on the
 * network state read from the app.
 */
package com.norraVik.view.businessManagement;

import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.businessManagement.BusinessManagementActivity;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.view.BaseView;

/**
 * 企业管理页面
 */

public class BusinessManagementView extends BaseView {
	private BusinessManagementActivity managementActivity = null;

	private int enterpriseId = -1;

	public BusinessManagementView() {
		setLayoutResId(R.layout.act_business_management);
	}

	public static BusinessManagementView create(BaseActivity activity) {
		BusinessManagementView view = new BusinessManagementView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		this.managementActivity = (BusinessManagementActivity) activity;
	}
	
	public void createPage(int enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	@Override
	public boolean onKeyEvent(int keyType) {
		// The view claims a key event only when the key equals its enterprise id.
		return this.enterpriseId == keyType;
	}

	@Override
	public void onClickView(View v) {
		if (this.enterpriseId == -1) {
			this.managementActivity.showToastRes(R.string.enterprise_data_error_exit_and_try_again);
			return;
		}
		
		switch (v.getId()) {
			case R.id.cvStaffMgr:
				StatisticsHelper.recordEvent(10020, 0);
				// 跳转到员工管理页
				ActivitySwitcher.openStaffManagement(this.managementActivity, this.enterpriseId);
				break;
				
			case R.id.cvDepartMgr:
				// Only state 3 opens the department screen.
				if (this.managementActivity.getMainApp().getNetworkState().getState() == 3) { // 如果网络连接成功
					StatisticsHelper.recordEvent(10019, 0);
					// 跳转到部门管理页
					ActivitySwitcher.openDepartmentManagement(this.managementActivity, this.enterpriseId);
				} else {
					// Outside state 3, state 0 shows the network-error toast and any other state
					// shows the please-wait toast.
					if (this.managementActivity.getMainApp().getNetworkState().getState() == 0) {
						this.managementActivity.showToastRes(R.string.net_error_please_check);
					} else {
						this.managementActivity.showToastRes(R.string.msg_loading_please_hold_on);
					}
				}
				break;
		}
	}

	@Override
	public void onDestroyState() {
		super.onDestroyState();
		
		// After this the activity reference is null, so onClickView must not run after destroy,
		// since it uses managementActivity.
		this.managementActivity = null;
	}
}
