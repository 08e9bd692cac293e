/*
 * Callback that hands the HistoryLoginUser a user picked to its implementer.
 */
package com.norraVik.adapter;

import com.norraVik.objmgr.HistoryLoginUser;

/**
 *
 *选中成员的接口
 */

public interface MemberSelectListener {
    void onSelect(HistoryLoginUser info);
}
