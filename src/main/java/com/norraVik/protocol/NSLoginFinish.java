/*
 * Reacts to command 560, which marks the end of login data; onSend returns false, so it never
 * sends. The handler resets chat messages and flags the protocol handler as finished with login
 * info. It then issues the follow-up queries in order: user limits, recent list (0, 50), friends,
 * friend SP since the stored update time, online state, groups, discussion groups, search data and
 * common settings. Last it refreshes co-groups and registers the push token.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objmgr.LoginData;
import com.norraVik.protocol.group.NsDisGroupInfo;
import com.norraVik.protocol.group.NsNormalGroupInfo;

public class NSLoginFinish extends CCBaseProtocol
{
	public static final int CMD = 560;

	public NSLoginFinish(CoService _service)
	{
		super(CMD, _service);
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf)
	{
		return false;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		m_service.getChatMsgMgr().reset();

		LoginData loginData = m_service.getCCObjectManager().getLoginData();

		CCProtocolHandler _handler = m_service.getCCProtocolHandler();
		_handler.setIsFinishLoginInfo(true);

		NsUserLimitCheck.sendNsUserLimitCheck(m_service);
		NsCCLoginQuery.sendNsCCLoginQueryRecentlyInfo(_handler, 0, 50);

		NsLoginFriendQuery.sendNsQueryOnlineFriend(_handler);// 拉取好友

		NsCCFriendInfo.sendNsQueryFriendSPDetail(_handler, loginData.getUpdateTimeForFriendSp());// 拉取好友sp

		NsCCLoginQuery.sendNsCCLoginQueryFriendOnline(_handler);// 好友在线状态

		NsNormalGroupInfo.sendNsNormalGroupInfo(_handler);// 拉取普通群
		NsDisGroupInfo.sendNsDisGroupInfo(_handler);// 拉取讨论组

		NsCCLoginSearchData.sendNsQuerySearchData(_handler, loginData.getUpdateTimeForSearchData());// 拉取搜索数据
		NsCCLoginQuery.sendNsCCLoginQueryCommonSetting(_handler);// 拉取常用功能

		m_service.getCCObjectManager().getCoGroupListBG().refreshAllCoGroupDataBG();// 刷新所有办公组

		// Passing true also registers the push alarm after the token is sent.
		NSModAndroidToken.sendNSDefaultToken(m_service, true);
	}

}
