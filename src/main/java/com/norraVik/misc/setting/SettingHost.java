/*
 * Gives setting actions the activity to message through and a hook for syncData.
 */
package com.norraVik.misc.setting;

import com.norraVik.activity.BaseActivity;

public interface SettingHost {
	BaseActivity getHostActivity();
	void syncData();
}
