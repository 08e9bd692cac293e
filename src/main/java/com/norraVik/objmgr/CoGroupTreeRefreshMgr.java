/*
 * Rebuilds the company group tree from scratch. refreshAllCoGroupDataBG first empties and saves
 * the stored group IDs. It then unhooks every group from its parent, children, members and unread
 * hints. Only then does it send the two requests that reload group data. The public static flag it
 * sets to true is left set after the call.
 */
package com.norraVik.objmgr;

import com.norraVik.core.CoService;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.objects.CoGroup;
import com.norraVik.objmgr.background.CoGroupListBG;
import com.norraVik.protocol.NsCCLoginQuery;
import com.norraVik.protocol.group.NsCorpGroupLogin;

import java.util.LinkedList;

public class CoGroupTreeRefreshMgr
{
	private CoService m_coService = null;
	// 全局标志：树结构是否由本管理器刷新过
	public static boolean isTreeStructureChangedFromRefreshMgr = false;

	public CoGroupTreeRefreshMgr(CoService _coService)
	{
		m_coService = _coService;
	}

	public void refreshAllCoGroupDataBG()
	{
		isTreeStructureChangedFromRefreshMgr = true;
		m_coService.getObjectManager().getBgT().cleanLastCoGroupListIDs();// 清零上次登录本组IDs
		// Saving right after clearing stores the emptied ID list rather than the previous one.
		m_coService.getObjectManager().getBgT().saveLastCoGroupListIDs();// 记录清零的状态
		// Bindings are dropped before the reload requests below are sent, so the old tree is
		// already bare when they go out.
		killAllCoGroupBindingsBG();// 将所有组全部摘除

		CCProtocolHandler handler = m_coService.getProtocolHandler();
		handler.setIsFinishLoginInfo(true);

		// 重新拉取公司群组信息
		NsCorpGroupLogin.sendNsCorpGroupLogin(handler);
		// 重新拉取公司部门员工组织架构关系
		NsCCLoginQuery.sendNsCCLoginQueryPushCoGroup(handler);
	}

	private void killAllCoGroupBindingsBG()
	{
		CCObjectManager objMgr = m_coService.getObjectManager();
		LinkedList<CoGroup> coGroupList = objMgr.getCoGroupList();
		// BG objects
		CoGroupListBG coGroupListBG = objMgr.getBgT();

		for (CoGroup coGroup : coGroupList)
		{
			// Each group keeps its own object but loses every link; -1 marks no parent and rank 0
			// no members.
			coGroup.setParentID(-1);// 摘掉上级组关系
			coGroup.clearChildCoGroups();// 摘掉所有子组关系
			coGroup.setUserRank(0);// 摘掉本组内部员工关系
			coGroup.setMsgHintUnset();// 清除未读消息
			coGroup.setMsgHintFlag(false, 100);
		}

		// 全清本组固定顺序
		coGroupListBG.cleanCoGroupSp(0);
		// Slots 0, 1 and 2 are each cleaned and then removed, in that order.
		coGroupListBG.removeCoGroupSp(0);
		coGroupListBG.cleanCoGroupSp(1);
		coGroupListBG.removeCoGroupSp(1);
		coGroupListBG.cleanCoGroupSp(2);
		coGroupListBG.removeCoGroupSp(2);

		objMgr.getLoginData().clearNotVisitorGroupList();// 清掉本方以外的组列表
	}
}
