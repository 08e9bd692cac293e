/*
 * Runs once the server signals the end of login and sends the follow-up queries that fill the
 * client's data. onRespond reads nothing from the reply. It marks the chat manager as logged in
 * and sends the recent-contacts, contacts, friend, group, settings and other requests. Stored sync
 * times feed the friend, deleted-chat and recall queries. It then runs onEnterpriseSync for each
 * member id of the user's account, or for id 2 when there is none.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.GroupObject;
import com.norraVik.objmgr.GroupIdList;
import com.norraVik.offline.OfflineDataUtil;
import com.norraVik.prefs.DbVersionPrefs;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.protocol.group.GroupMemberSyncProtocol;
import com.norraVik.protocol.group.NormalGroupInfoProtocol;
import com.norraVik.protocol.appguide.GetAppGuideInfo;

import java.util.LinkedList;

public class PostLoginInitProtocol extends ProtocolBase {
	
	public PostLoginInitProtocol(CoService service) {
		super(560, service);
	}

	@Override
	public boolean onSend(WriteBuffer writer) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer reader) {
		m_service.getChatMsgManager().onLoginFinished();
		GroupIdList groupIdList = m_service.getObjectManager().getCacheMgr();
		CCProtocolHandler ccProtocolHandler = m_service.getProtocolHandler();
		LoginQueryProtocol.sendQueryRecentContacts(ccProtocolHandler, 0, 50);
		LoginQueryProtocol.sendQueryContactsInfo(ccProtocolHandler);
		
		// Passes the time that FriendQueryProtocol stores through setTypeF when a sub-command 3
		// reply arrives, read back here with getTypeF.
		FriendQueryProtocol.sendQueryFriendDetail(ccProtocolHandler, groupIdList.getTypeF());
		FriendInfoProtocol.requestFriendInfo(ccProtocolHandler, groupIdList.getTypeE());
		NormalGroupInfoProtocol.sendRequestAll(ccProtocolHandler);
		
		GroupMemberSyncProtocol.requestReset(ccProtocolHandler);
		
		ShortCodeProtocol.sendShortCodeQuery(m_service);
		
		AppBoardImagesProtocol.sendRequest(ccProtocolHandler);
		
		LoginQueryProtocol.sendQueryFlags(ccProtocolHandler);
		
		WebUrlProtocol.requestIpList(m_service);

		m_service.getObjectManager().getBgT().setGroupStoreEnabled(false);
		
		m_service.postProcessMessage(LoginSettingsMessage.create(5));
		
		ClientSettingProtocol.requestSettings(m_service);
		
		AppPayServiceProtocol.requestPayInfo();
		
		QueryDelChatProtocol.sendDelChatQuery(m_service,
				DbVersionPrefs.getInstance(m_service, m_service.getDatabaseManager().getUserDir()).getQueryDelChatTime());
		
		QueryRecallChatProtocol.sendRecallQuery(m_service, m_service.getChatMsgManager().getRecallQueryTime());
		
		GetAppGuideInfo.requestAppGuideInfo(m_service);
		
		// If the user's own account object is missing, none of the enterprise requests below are
		// sent.
		GroupObject _me = m_service.getObjectManager().getAccount(m_service.getMsgKeyHolder().userId);
		if(_me!=null) {
			LinkedList<Integer> _arrayAllKeys = _me.getEntryIds();
			int _size = _arrayAllKeys.size();
			// without any member id the default id 2 is synced
			if(_size == 0) {
				this.onEnterpriseSync(2);
			}else {
				for(int i = 0; i<_size; ++i) {
					this.onEnterpriseSync(_arrayAllKeys.get(i));
				}
			}

		}
		GetContactBlackList.requestContactBlackList();

		HardwareStartProtocol.sendRequest();
		OfflineDataUtil.init(m_service);

		{
			GetLsListProtocol.sendRequest();
			m_service.sendDeviceCheckInfo();
		}
	}
	
	private void onEnterpriseSync(int _enterpriseId) {
		// Id 2, the default used when the account has no member ids, skips company info, sign
		// settings and attendance rules; privilege and user-limit checks are still sent with it.
		boolean _isJoinedInEnterprise = (2 != _enterpriseId);
		
		if(_isJoinedInEnterprise) {
			GetCompanyInfo.sendGetCompanyInfo(m_service, _enterpriseId);
			SignSettingProtocol.sendSignSettingRequest(m_service, _enterpriseId);
			AttendanceProtocol.getSimpleRuleData(_enterpriseId);
		}
		
		BackStagePrivilegeProtocol.requestPrivilege(m_service, _enterpriseId);
		
		UserLimitCheckProtocol.sendUserLimitCheck(m_service, _enterpriseId);
	}

}
