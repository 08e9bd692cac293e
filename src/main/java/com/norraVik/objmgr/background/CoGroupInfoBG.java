/*
 * Background handler for group detail requests that arrive from the foreground under message code
 * 11. Each request is decoded into a CoGroupInfoPM and routed by sub-command and group type to
 * protocol senders, which send announcement, message-hint, membership, common-group and lookup
 * requests to the server. Member-list requests first push the locally held list to the UI and then
 * query the server. The public refresh and set methods update a locally held group object and send
 * a SUB_REFRESH_* message back to the foreground. The last member-list request leaves its group id
 * and list kind in two fields, which the later refresh calls read.
 */
package com.norraVik.objmgr.background;

import android.os.Message;

import com.norraVik.core.CCServiceControllerMsgHandler;
import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.objects.CoGroup;
import com.norraVik.objects.CoGroupSp;
import com.norraVik.objects.NormalGroup;
import com.norraVik.processPM.CoGroupInfoPM;
import com.norraVik.protocol.NsFindFriendGroup;
import com.norraVik.protocol.NsSetCommonCoGroup;
import com.norraVik.protocol.group.NsCoGroupInfo;
import com.norraVik.protocol.group.NsCoGroupModMsgFlag;
import com.norraVik.protocol.group.NsCoGroupQuery;
import com.norraVik.protocol.group.NsDisgroupMsgFlag;
import com.norraVik.protocol.group.NsNorGroupMemberManage;
import com.norraVik.protocol.group.NsNorGroupModInfo;
import com.norraVik.protocol.group.NsNormalGroupQuery;
import com.norraVik.viewData.CoGroupMsgHintFlag;

import java.util.ArrayList;

public class CoGroupInfoBG extends BaseBG {
	/**
	 * Hides the base field of the same name; the constructor points both at the same service.
	 */
	private CoService m_service = null;
	/**
	 * Set by every member-list request and kept until the next one; it decides whether the refresh
	 * methods send getMemberSpList() or getMemberList().
	 */
	private boolean m_isRequireGroupData = false;
	/**
	 * Id of the group in the most recent member-list request; stays -999999 until the first such
	 * request.
	 */
	private int m_cogroupID = -999999;
	/**
	 * 构造函数
	 * 
	 * @param _service
	 */
	public CoGroupInfoBG(CoService _service) {
		super(_service);
		this.m_service = _service;
	}

	/**
	 * 注册与前台交互消息的回调函数 在这些消息中，大部分工作由本类来负责。
	 */
	@Override
	public void registerActivityMsgHandlers() {
		m_service.registerActivityMsgHandler(11, new CCServiceControllerMsgHandler.ActivityMsgCallBack() {

			@Override
			public void onActivityMsg(Message _msg) {

				// Each message is decoded afresh and nothing is stored, apart from the two
				// member-list fields.
				CoGroupInfoPM pm = CoGroupInfoPM.genProcessMsg(_msg.getData());
				switch (pm.getSubCMD()) {
				case CoGroupInfoPM.SUB_MODIFY_ANNOUNCEMENT: { // SUB_MODIFY_ANNOUNCEMENT
					CCLog.d("CoGroupInfoBG收到前台PM，SUB_MODIFY_ANNOUNCEMENT，向服务器修改群公告协议");
					int _gid = pm.getCoGroupId();
					String _announcement = pm.getCoGroupAnnouncement();
					NsCoGroupInfo.sendNsModCogroupAnnouncement(m_service, _gid, _announcement);
					break;
				}
				case CoGroupInfoPM.SUB_MODIFY_MSG_HINT: { // SUB_MODIFY_MSG_HINT
					CCLog.d("CoGroupInfoBG收到前台PM，SUB_MODIFY_MSG_HINT");
					int _type = pm.getGroupType();
					int _gid = pm.getCoGroupId();
					int _msgFlag = pm.getMsgHintFlag();
					// Type 3 uses the enterprise-group sender, type 1 the normal-group sender and
					// type 2 its own sender; any other type is ignored. Only type 1 passes true to
					// the flag translation.
					if (_type == 3) {
						NsCoGroupModMsgFlag.sendNsSetCoGroupMsgHint(m_service.getProtocolHandler(), _gid,
								CoGroupMsgHintFlag.translateClientMsgHintFlagToServer(false, _msgFlag));
					} else if (_type == 1) {
						NsNorGroupModInfo.sendNsSetNorGroupMsgHint(m_service.getProtocolHandler(), _gid,
								CoGroupMsgHintFlag.translateClientMsgHintFlagToServer(true, _msgFlag));
					} else if (_type == 2) {
						NsDisgroupMsgFlag.sendNsSetDisgroupMsgHint(m_service, _gid,
								CoGroupMsgHintFlag.translateClientMsgHintFlagToServer(false, _msgFlag));
					}
					break;
				}
				case CoGroupInfoPM.SUB_GET_COGROUP_MEMBER_LIST: { // SUB_GET_COGROUP_MEMBER_LIST
					CCLog.d("CoGroupInfoBG收到前台PM，SUB_GET_COGROUP_MEMBER_LIST，先返回BG数据，再向服务器获取最新数据");
					int _groupType = pm.getGroupType();
					int gid = pm.getCoGroupId();
					// Both fields must be set before the refresh call below, because that call
					// reads m_isRequireGroupData to choose the list.
					m_isRequireGroupData = pm.isMemberListGroup();
					m_cogroupID = gid;
					// The cached list goes out first, marked as not server-latest, and then the
					// server is asked for fresh data. For type 2 or any other type, only the
					// fields are updated.
					if (_groupType == 3) {
						refreshCoGroupMemberListUI(gid, false);
						sendNsGetCoGroupMemberList(gid);
					} else if (_groupType == 1) {
						refreshNorGroupMemberListUI(gid, false);
						sendNsGetNorGroupMemberList(gid);
					}
					break;
				}
				case CoGroupInfoPM.SUB_ADD_COMMON_COGROUP: { // SUB_ADD_COMMON_COGROUP
					CCLog.d("CoGroupInfoBG收到前台PM，SUB_ADD_COMMON_COGROUP，向服务器发送常用群协议");	
					int _gid = pm.getCoGroupId();
					sendNsSetCommonCoGroup(_gid, true);
					break;
				}
				case CoGroupInfoPM.SUB_REMOVE_COMMON_COGROUP: { // SUB_REMOVE_COGROUP
					CCLog.d("CoGroupInfoBG收到前台PM，SUB_REMOVE_COGROUP，向服务器发送常用企业群协议");	
					int _gid = pm.getCoGroupId();
					sendNsSetCommonCoGroup(_gid, false);
					break;
				}
				case CoGroupInfoPM.SUB_APPLY_FOR_COGROUP: { // SUB_APPLY_FOR_COGROUP
					CCLog.d("CoGroupInfoBG收到前台PM，SUB_APPLY_FOR_COGROUP");	
					int _gid = pm.getCoGroupId();
					int _type = pm.getGroupType();
					if(_type == 1) {
						// Applies only to type 1 groups and passes an empty string as the last
						// argument.
						NsNorGroupMemberManage.sendNsApplyForNormalGroup(m_service, _gid, "");
					}
					break;
				}
				case CoGroupInfoPM.SUB_SEARCH_COGROUP: { // 查询普通群资料
					int _type = pm.getGroupType();
					int _gid = pm.getCoGroupId();
					if(_type == 1) {
						NsFindFriendGroup.sendNsQueryCoGroupInfo(m_service, _gid);
					}
					break;
				}

				// Sub-commands not listed above are dropped with no reply.
				default:
				} // end switch

			}
		});
	}

	@Override
	public void clean() {

	}
	
	public int getCoGroupID(){
		return m_cogroupID;
	}

	/**
	 * 向服务器发送获取企业群成员列表的协议0x47c
	 * @param _gid
	 */
	public void sendNsGetCoGroupMemberList(int _gid) {
		// Sends two separate requests, the admin list and then the member list, for the same
		// group.
		CCLog.d("CoGroupInfoBG 发送获取企业群成员列表的协议0x47c，gid " + _gid);
		
		// 群管理员列表
		NsCoGroupQuery.sendNsCoGroupQueryAdmin(m_service.getProtocolHandler(), _gid);
		
		// 群成员列表
		NsCoGroupQuery.sendNsCoGroupQueryMember(m_service.getProtocolHandler(), _gid);
	}
	
	/**
	 * 发送普通群成员列表
	 * @param _gid
	 */
	public void sendNsGetNorGroupMemberList(int _gid) {
		// 管理员列表
		NsNormalGroupQuery.sendNsNorGroupQueryAdmin(m_service.getProtocolHandler(), _gid);
		
		// 群成员列表
		NsNormalGroupQuery.sendNsNorGroupQueryMembers(m_service.getProtocolHandler(), _gid);
	}
	
	/**
	 * 向服务器设置常用群或常用企业群的协议
	 * @param _gid
	 * @param _isIncludeIt
	 */
	private void sendNsSetCommonCoGroup(int _gid, boolean _isIncludeIt) {
		// Treats the CoGroupSp at index 0 as the current common-group list, rebuilds it with one
		// id added or removed, and sends the whole list. For example, with members [5, 7], adding
		// 9 sends [5, 7, 9] and removing 7 sends [5].
		CoGroupSp _sp = this.m_service.getObjectManager().getCoGroupSp(0);
		
		// 生成新常用群id列表;
		ArrayList<Integer> _commonID = new ArrayList<Integer>();
		for(int _i=0; _i<_sp.getMemberSize(); _i++){
			_commonID.add(_sp.getMemberByPos(_i).getMemberID());
		}
		
		if(_isIncludeIt){
			// No duplicate check is made, so adding an id that is already present sends it twice.
			_commonID.add(_gid);
		}else{
			// The Integer cast selects remove(Object), so the id is removed by value; an int
			// argument would remove by position. If the id is absent, the list is sent unchanged.
			_commonID.remove((Integer)_gid);
		}				
		
		NsSetCommonCoGroup.sendNsCommonCoGroupList(m_service, _commonID);
		return;
	}
	


	
	
	/**
	 * 设置群状态，并在前台显示
	 * @param _gid
	 * @param _serverFlag
	 */
	public void setCoGroupAttentionAndRefreshUI(int _gid, byte _serverFlag){
		// The group must already be in the object manager. The user is marked as not in the member
		// list before the server flag is applied with false.
		CoGroup coGroup = m_service.getObjectManager().getCoGroup(_gid);
		
		coGroup.setIsUserInMemberList(false);
		coGroup.setMsgHintFlagByServerFlag(false, _serverFlag);
		
		// 前台显示群状态
		CoGroupInfoPM pm = CoGroupInfoPM.genProcessMsgForCoGroup(CoGroupInfoPM.SUB_REFRESH_MSG_HINT_UI);
		pm.setCoGroupId(_gid);
		pm.setIsUserInMemberList(coGroup.isUserInMemberList());
		pm.setMsgHintFlag(coGroup.getMsgHintFlag());
		this.m_service.sendMessageToActivityProcess(pm);
		
		return;
	}
	
	/**
	 * 取消关注群，刷新前台
	 * @param _gid
	 */
	public void cancelCoGroupAttentionAndRefreshUI(int _gid){
		CoGroup coGroup = m_service.getObjectManager().getCoGroup(_gid);
		// Only the membership flag changes; the message-hint flag is sent as it is currently
		// stored.
		coGroup.setIsUserInMemberList(false);
		
		// 前台显示群状态
		CoGroupInfoPM pm = CoGroupInfoPM.genProcessMsgForCoGroup(CoGroupInfoPM.SUB_REFRESH_MSG_HINT_UI);
		pm.setCoGroupId(_gid);
		pm.setIsUserInMemberList(coGroup.isUserInMemberList());
		pm.setMsgHintFlag(coGroup.getMsgHintFlag());
		this.m_service.sendMessageToActivityProcess(pm);
	}
	
	
	
	/**
	 * 刷新群状态到前台
	 * @param _gid
	 * @param _serverFlag
	 */
	public void setCoGroupMsgHintAndRefreshUI(int _gid, int _serverFlag){
		CoGroup coGroup = m_service.getObjectManager().getCoGroup(_gid);
		
		// Same UI refresh as above, but the server flag is applied with true and the membership
		// flag is left untouched.
		coGroup.setMsgHintFlagByServerFlag(true, _serverFlag);
		
		// 前台显示群状态
		CoGroupInfoPM pm = CoGroupInfoPM.genProcessMsgForCoGroup(CoGroupInfoPM.SUB_REFRESH_MSG_HINT_UI);
		pm.setCoGroupId(_gid);
		pm.setIsUserInMemberList(coGroup.isUserInMemberList());
		pm.setMsgHintFlag(coGroup.getMsgHintFlag());
		this.m_service.sendMessageToActivityProcess(pm);
		
		return;
	}
	
	/**
	 * 设置群推送标志，刷新前台
	 * @param _gid
	 * @param _ope
	 */
	public void setCoGroupPushAndRefreshUI(int _gid, int _ope){
		CoGroup coGroup = m_service.getObjectManager().getCoGroup(_gid);
		
		boolean isUserInMemberList = coGroup.isUserInMemberList();
		
		// Only _ope 1 changes anything; any other value neither updates the group nor refreshes
		// the UI.
		if (_ope == 1) {
			int flag = 101;
			// The group's current membership flag is passed through, so it is not changed here.
			coGroup.setMsgHintFlagByServerFlag(isUserInMemberList, flag);
			
			// 前台显示群状态
			CoGroupInfoPM pm = CoGroupInfoPM.genProcessMsgForCoGroup(CoGroupInfoPM.SUB_REFRESH_MSG_HINT_UI);
			pm.setCoGroupId(_gid);
			pm.setIsUserInMemberList(coGroup.isUserInMemberList());
			pm.setMsgHintFlag(coGroup.getMsgHintFlag());
			this.m_service.sendMessageToActivityProcess(pm);
		
		}
	}
	
	
	/**
	 * 刷新群成员列表，这个函数不向服务器发送任何消息。调用函数的时候需要知道后果
	 * _gid: 群id
	 * _isRefreshUiByServerLatestMemberList：是否根据最近从服务器查询到的资料来刷新UI
	 */
	public void refreshCoGroupMemberListUI(int _gid, boolean _isRefreshUiByServerLatestMemberList){
		// The second argument is forwarded to the UI to say whether the list reflects the latest
		// server data; the request handler passes false for cached data.
		CoGroup coGroup = m_service.getObjectManager().getCoGroup(_gid);
		
		CoGroupInfoPM pm = CoGroupInfoPM.genProcessMsgForCoGroup(CoGroupInfoPM.SUB_REFRESH_COGROUP_MEMBER_LIST);
		pm.setCoGroupId(_gid);
		if(m_isRequireGroupData)
			pm.setMemberList(coGroup.getMemberSpList());
		else
			pm.setMemberList(coGroup.getMemberList());
		pm.setIsRefreshMemberListByServerLatestData(_isRefreshUiByServerLatestMemberList);
		this.m_service.sendMessageToActivityProcess(pm);
		
		return;
	}

	/**
	 * 刷新普通群群成员列表，这个函数不向服务器发送任何消息。调用函数的时候需要知道后果
	 * @param _gid
	 * @param _isRefreshUiByServerLatestMemberList
	 */
	public void refreshNorGroupMemberListUI(int _gid, boolean _isRefreshUiByServerLatestMemberList){
		NormalGroup norGroup = m_service.getObjectManager().getNorGroup(_gid);
		
		// Builds the message for a normal group but uses the same sub-command as the
		// enterprise-group refresh.
		CoGroupInfoPM pm = CoGroupInfoPM.genProcessMsgForNorGroup(CoGroupInfoPM.SUB_REFRESH_COGROUP_MEMBER_LIST);
		pm.setCoGroupId(_gid);
		// Uses the list kind chosen by the last member-list request, whatever the group's type.
		if(m_isRequireGroupData)
			pm.setMemberList(norGroup.getMemberSpList());
		else
			pm.setMemberList(norGroup.getMemberList());
		pm.setIsRefreshMemberListByServerLatestData(_isRefreshUiByServerLatestMemberList);
		this.m_service.sendMessageToActivityProcess(pm);
		
		return;
	}
}
