/*
 * Callback that receives one login-history entry to be deleted.
 */
package com.norraVik.adapter;

import com.norraVik.objmgr.HistoryLoginUserData;

public interface DeleteUserLoginHistory {
	public void onDeleteUserLoginHistory(HistoryLoginUserData _historyData);
}
