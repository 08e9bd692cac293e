/*
 * Connects foreground requests to the group protocol layer and to cached group objects. A handler
 * registered for message code 11 decodes each ContactSortPM and branches on its sub-command: some
 * branches only send a protocol request, others build a reply ContactSortPM from cached data and
 * post it through the service, and some do both. The public send methods build the same replies
 * and can also be called directly. Sub-command 7 stores the group type, group id and isAltSource,
 * and later sendGroupDetail and sendGroupProfile calls read isAltSource, so the order of incoming
 * messages affects what they post. Type 3 groups are read as Department objects, type 1 as
 * GroupInfo3 and type 2 as DiscussGroup.
 */
package com.norraVik.objmgr.background;

import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.Department;
import com.norraVik.objects.DiscussGroup;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.GroupRole;
import com.norraVik.objects.GroupInfo3;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.StaffListMessage;
import com.norraVik.protocol.FindFriendGroupProtocol;
import com.norraVik.protocol.GetCompanyContactUids;
import com.norraVik.protocol.GetJobListProtocol;
import com.norraVik.protocol.SetCalendarFlagProtocol;
import com.norraVik.protocol.UserInfoProtocol;
import com.norraVik.protocol.group.CoGroupInfoProtocol;
import com.norraVik.protocol.group.DepartmentGroupProtocol;
import com.norraVik.protocol.group.DisGroupQueryProtocol;
import com.norraVik.protocol.group.GroupFlagProtocol;
import com.norraVik.protocol.group.GroupMemberIdsProtocol;
import com.norraVik.protocol.group.GroupMemberProtocol;
import com.norraVik.protocol.group.GroupModFlagProtocol;
import com.norraVik.protocol.group.GroupModInfoProtocol;
import com.norraVik.protocol.group.GroupQueryProtocol;
import com.norraVik.protocol.group.GroupSortProtocol;
import com.norraVik.protocol.group.NormalGroupOperate;
import com.norraVik.protocol.group.NormalGroupQueryProtocol;

import java.util.ArrayList;

public class GroupInfoBackground extends BaseBackground {
	/**
	 * Kept alongside the copy passed to BaseBackground so the handler and send methods can reach
	 * the object manager, the protocol handler and postProcessMessage.
	 */
	private CoService service = null;

	/** 为true时发送分组数据, 否则发送成员列表 */
	private boolean isAltSource = false;
	
	
	/** 当前群的类型(1或3) */
	private int groupType = 1;
	
	/** 当前群的Gid, 默认值不合法 */
	private int currentGid = -999999;
	
	/** 职务ID与职务名称 */
	private HashList<Integer,String> pendingJobs = null;

	public GroupInfoBackground(CoService service) {
		super(service);
		this.service = service;
	
	}

	@Override
	public void registerActivityMsgHandlers() {
		// Every message's bundle is decoded into a ContactSortPM before dispatch on its
		// sub-command; sub-commands with no case fall to default and are ignored.
		service.registerMsgHandler(11, new NotifyDispatcher.NotifyCallback() {
			@Override
			public void onMessage(Message msg) {
				ContactSortPM contactSortPM = ContactSortPM.fromBundle(msg.getData());
				switch (contactSortPM.getSubCMD()) {
					case 1:{
						int gid = contactSortPM.getOption();
						String announcement = contactSortPM.getTitle();
						int type = contactSortPM.getType();
						// Type 3 sends the note with group index 0. Type 1 re-sends the whole
						// normal group record, reusing the cached name, public type, verify type
						// and flags so that only the announcement changes. Any other type sends
						// nothing.
						if(type == 3) {
							CoGroupInfoProtocol.sendNote(service, contactSortPM.getGroupIndex(0), gid, announcement);
						}else if(type == 1) {
							GroupInfo3 group = service.getObjectManager().getNorGroup(gid);
							GroupModInfoProtocol.modifyGroupInfo(gid, group.getDraftText(), group.getPublicType(),
									group.getVerifyType(), announcement, group.isFreeze(), group.isAllowPrivateChat(),
									group.isSynced());
						}
						break;
					}
					case 3:{
						Logger2.debug("CoGroupInfoBG收到前台PM，SUB_MODIFY_MSG_HINT");
						int type = contactSortPM.getType();
						int gid = contactSortPM.getOption();
						int mode = contactSortPM.getMode();
						
						// The same gid and mode go to a different protocol for each group type 3,
						// 1 and 2; other types send nothing.
						if(type == 3) {
							GroupModFlagProtocol.sendModFlag(service.getProtocolHandler(), gid, mode);
						}else if(type == 1) {
							GroupModInfoProtocol.setMsgFlag(service.getProtocolHandler(), gid, mode);
							
						} else if(type == 2){
							GroupFlagProtocol.sendFlagUpdate(service, gid, mode)	;
						}
						break;
					}
					case 5:{
						int _gid = contactSortPM.getOption();
						requestGroupDetail(_gid);
						break;
					}
					case 6:{
						int _gid = contactSortPM.getOption();
						requestGroupData(_gid);
						break;
					}
					case 7:{

						// The fields are written before any send, because sendGroupDetail and
						// sendGroupProfile choose sections or member ids from isAltSource.
						groupType = contactSortPM.getType();
						int _gid = contactSortPM.getOption();
						isAltSource = contactSortPM.getHidden();
						currentGid = _gid;
						// Type 3 first posts the cached Department data, then asks the server for
						// members; type 1 first posts the cached profile, then queries admins and
						// members.
						if(groupType == 3) {
							sendGroupDetail(_gid,false);
							requestMemberList(_gid);
						}else if(groupType == 1){
							sendGroupProfile(_gid, false);
							sendGroupSync(_gid);
						}
						
						break;
					}
					case 11:{
						Logger2.debug("CoGroupInfoBG收到前台PM，SUB_APPLY_FOR_COGROUP");
						int _gid = contactSortPM.getOption();
						int type = contactSortPM.getType();
						String note = contactSortPM.getLabel();
						if(type == 1) {
							GroupMemberProtocol.sendMemberContent(service,_gid,note);
						}
						
						break;
					}
					case 13:{
						int type = contactSortPM.getType();
						int groupId = contactSortPM.getOption();
						if(type == 1){
							FindFriendGroupProtocol.sendFindGroupById(service,groupId);
						}
						break;
					}
					// Sub-commands 14 and 15 share this path and pass true as the first refresh
					// argument; 16 passes false. The cache entry is created on demand from group
					// index 0.
					case 14:
					case 15:{
						/*请求部门成员*/
						service.getObjectManager().getBgW().getOrCreate(contactSortPM.getGroupIndex(0)).refreshMembers(true, contactSortPM.getExpanded());
						break;
					}
					case 16:{
						/*请求部门成员*/
						service.getObjectManager().getBgW().getOrCreate(contactSortPM.getGroupIndex(0)).refreshMembers(false, contactSortPM.getExpanded());
						break;
					}
					case 30:{
						// The cached selected ids are posted first, and only then is the full
						// contact uid list requested for the same group index.
						service.getObjectManager().getBgW().getOrCreate(contactSortPM.getGroupIndex(0)).sendSelectedIds();
						GetCompanyContactUids.requestAllContactUids(contactSortPM.getGroupIndex(0));
						break;
					}
					case 17:{
						int groupId = contactSortPM.getOption();
						int[] uids = contactSortPM.getIdList();
						int size = uids.length;
						// One kick request goes out per uid; an empty id list sends nothing.
						for(int i =0;i<size;i++){
							int uid = uids[i];
							GroupMemberProtocol.kickMember(service, groupId, uid);
						}
						break;
					}
					case 18:{
						int groupId = contactSortPM.getOption();
						int[] uids = contactSortPM.getIdList();
						int type = contactSortPM.getLevel();
						int size = uids.length;
						// The single level from getLevel is applied to every uid in the list, one
						// request each.
						for(int i =0;i<size;i++){
							int uid = uids[i];
							GroupMemberProtocol.setMemberType(service, groupId, uid,type);
						}
						break;
					}
					case 19:{
						int gid = contactSortPM.getOption();
						if(contactSortPM.getType() == 1){
							FindFriendGroupProtocol.sendQueryGroupInfo(service,gid);
						}
						break;
					}
					case 20:{
						int gid = contactSortPM.getOption();
						GroupInfo3 group = service.getObjectManager().getNorGroup(gid);
						
						// The reply is built from the cached normal group's settings and posted
						// before the admin query is sent.
						ContactSortPM contactSortPM1 = ContactSortPM.createType1(20);
						contactSortPM1.setOption(gid);
						contactSortPM1.setDirty(group.isAllowPrivateChat());
						contactSortPM1.setSynced(group.isSynced());
						contactSortPM1.setHeight(group.getVerifyType());
						contactSortPM1.setWidth(group.getPublicType());
						contactSortPM1.setPinned(group.isFreeze());
						contactSortPM1.setHeaderVisible(group.isHeaderVisible());
						contactSortPM1.setSuffix(group.getDraftText());
						
						service.postProcessMessage(contactSortPM1);
						
						NormalGroupQueryProtocol.sendQueryGroupAdmin(service.getProtocolHandler(), gid);
						break;
					}
					case 21:{
						int gid = contactSortPM.getOption();
						int type = contactSortPM.getHeight();
						GroupModInfoProtocol.setVerifyMode(service.getProtocolHandler(), gid, type);
						break;
					}
					case 22:{
						// Sub-commands 22, 23, 38, 39 and 45 all go through sendGroupUpdate, which
						// re-sends the full group record with one field taken from the message.
						sendGroupUpdate(contactSortPM,22);
						break;
					}
					case 23:{
						sendGroupUpdate(contactSortPM,23);
						break;
					}
					case 24:{
						int gid = contactSortPM.getOption();
						NormalGroupOperate.dissolveGroup(service, gid);
						break;
					}
					case 25:{
						int gid = contactSortPM.getOption();
						int uid = contactSortPM.getWeight();
						NormalGroupOperate.transferGroup(service, gid, uid);
						break;
					}
					case 26:{
						int gid = contactSortPM.getOption();
						GroupMemberProtocol.quitGroup(service, gid);
						break;
					}
					case 28:{
						int gid = contactSortPM.getOption();
						// Stores the new type, so getGroupType reflects it afterwards, then posts
						// the member count and refreshes members the same way case 7 does.
						groupType = contactSortPM.getType();
						sendGroupType(gid, groupType);
						if(groupType == 3) {
							requestMemberList(gid);
						}else if(groupType == 1){
							sendGroupSync(gid);
						}
						
						break;
					}
					case 31:{
						int groupId = contactSortPM.getOption();
						int departId = contactSortPM.getExtent();
						DepartmentGroupProtocol.requestMoveDepartment(groupId, departId);
						break;
					}
					case 32:{
						int groupId = contactSortPM.getOption();
						Logger2.wtf("department~", "CoGroupInfoBG(onActivityMsg) : " + contactSortPM.getGroupIndex(0));
						String departName = contactSortPM.getSuffix();
						DepartmentGroupProtocol.requestRename(groupId,departName);
						break;
					}
					case 33:{
						int groupId = contactSortPM.getOption();
						DepartmentGroupProtocol.requestDeleteDepartment(groupId);
						break;
					}
					case 34:{
						int parentId = contactSortPM.getExtent();
						String departName = contactSortPM.getSuffix();
						String departNote = contactSortPM.getNote();
						DepartmentGroupProtocol.requestAddDepartment(departName,parentId,departNote);
						break;
					}
					case 35:{
						ArrayList<Integer> uidList = new ArrayList<>();
						int count = contactSortPM.getPhase();
						// Reads getPhase uids, one from each getGroupCount(i), in order; a count
						// of 0 still sends a request with an empty list.
						for(int i=0;i<count;i++){
							uidList.add(i, contactSortPM.getGroupCount(i));
						}
						UserInfoProtocol.requestUserInfoList(service, uidList);
						break;
					}
					case 36:{
						int type = contactSortPM.getType();
						int groupId = contactSortPM.getOption();
						boolean online = contactSortPM.getExpanded();
						// The cached member set is posted first, then members are queried with
						// option 2 through the protocol that matches types 1, 2 or 3.
						sendGroupMemberSet(type, groupId, online);
						if (1 == type) {
							NormalGroupQueryProtocol.sendQueryMembersOpt(service, groupId, 2, online);
						} else if (2 == type) {
							DisGroupQueryProtocol.queryMembersSorted(service, groupId, 2, online);
						} else if (3 == type) {
							GroupQueryProtocol.queryMembersWithOption(service, groupId, 2, online);
						}
						break;

					}
					case 37:{
						SetCalendarFlagProtocol.sendFlags(service, contactSortPM.getOption(), contactSortPM.getGeneration() );
						break;
					}
					case 38:{
						sendGroupUpdate(contactSortPM,38);
						break;
					}
					case 39:{
						// The sub-command is 39 here, so this passes the same value as a literal
						// 39 would.
						sendGroupUpdate(contactSortPM,contactSortPM.getSubCMD());
						break;
					}
					case 40:{
						Logger2.verbose("jdoe CoGroupInfoBG onActivityMsg SUB_GET_COMPANY_CONTACT_DEPART_FOR_SELECT ");
						service.getObjectManager().getBgW().getOrCreate(contactSortPM.getGroupIndex(0)).refreshMembersAndSend(false, contactSortPM.getExpanded(), false);
						break;
					}
					case 41:{
						int gid = contactSortPM.getOption();
						int uid = contactSortPM.getItemWeight(0);
						String remark = contactSortPM.getColumnTitle(0);
						GroupModInfoProtocol.modifyMemberRemark(gid, uid, remark);
						break;
					}
					
					case 42:{
						int gid = contactSortPM.getOption();
						// Uses the user's own id from the key holder, whereas case 41 takes the
						// uid from item weight 0.
						int myUid = service.getMsgKeyHolder().userId;
						String remark = contactSortPM.getColumnTitle(0);
						GroupModInfoProtocol.modifyMemberRemark(gid, myUid, remark);
						break;
					}
					
					case 44:{
						int gid = contactSortPM.getOption();
						sendMemberList(gid,true);
						break;
					}
					
					case 45:{
						sendGroupUpdate(contactSortPM,45);
						break;
					}
					
					case 47:{
						int gid = contactSortPM.getOption();
						sendAdminInfo(gid,true);
						break;
					}
					
					case 48:{
						int gid = contactSortPM.getOption();
						int uid = contactSortPM.getItemWeight(0);
						NormalGroupQueryProtocol.sendQueryInGroup(gid, uid);
						break;
					}
					default:
						break;
				}
			}
		});
	}
	
	
	
	
	/** 清空职务列表缓存 */
	@Override
	public void clean() {
		
		// Empties the job cache without discarding it, so later notifyPendingJobs calls post an
		// empty job list.
		if(pendingJobs!=null){
			pendingJobs.clear();
		}
	}
	
	/**
	 * 发送该群联系人备注信息
	 * @param gid
	 * @param force 是否重新请求备注
	 */
	public void sendMemberList(int gid,boolean force){
		
		// The remark query is sent before the cache is read, so the message posted below carries
		// the remarks already cached.
		if(force){
			NormalGroupQueryProtocol.sendQueryRemark(gid);
		}
		GroupInfo3 group = service.getObjectManager().getNorGroup(gid);
		HashList<Integer,String> nickNames =  group.getNicknames();
		int size =nickNames.size();
		// With no cached nicknames nothing is posted, although a forced query has still been sent.
		if(size<1){
			return;
		}
		
		ContactSortPM contactSortPM = ContactSortPM.createType1(44);
		contactSortPM.setOption(gid);
		contactSortPM.setLocked(true);
		contactSortPM.setIdCount(size);
		
		// Index i pairs uid with nickname: with two entries the id count is 2, item weights 0 and
		// 1 hold the uids and column titles 0 and 1 hold the names.
		for(int i=0;i<size;i++){
			contactSortPM.setItemWeight(i, nickNames.keyAt(i));
			contactSortPM.setColumnTitle(i, nickNames.getAt(i));
		}
		service.postProcessMessage(contactSortPM);
	}
	
	
	public void sendAdminInfo(int gid,boolean isFlush){
		GroupInfo3 group = service.getObjectManager().getNorGroup(gid);
		// Only the role stored under key 2 is posted; when it is absent nothing is posted, but an
		// isFlush request still goes out.
		GroupRole role =  group.getRoles().get(2);
		
		if(role != null){
			ContactSortPM contactSortPM = ContactSortPM.createType1(47);
			contactSortPM.setOption(gid);
			
			contactSortPM.setSectionOffset(0, role.getRole());
			contactSortPM.setSectionIds(0, role.getMemberIds());
			service.postProcessMessage(contactSortPM);
		}
		if(isFlush){
			NormalGroupQueryProtocol.sendQueryMemberSort(gid);
		}
	}
	
	
	public int getCurrentGid() {
		return currentGid;
	}

	public int getGroupType() {
		return groupType;
	}
	
	/** 请求企业群成员列表 */
	public void requestMemberList(int gid){
		Logger2.debug("CoGroupInfoBG 发送获取企业群成员列表的协议0x47c，gid "+gid);
		GroupQueryProtocol.queryMembers(service, gid, 1);
	}
	
	public void sendGroupSync(int gid){
		// The admin query is sent before the member query.
		NormalGroupQueryProtocol.sendQueryGroupAdmin(service.getProtocolHandler(), gid);
		NormalGroupQueryProtocol.sendQueryMembers(service, gid, 1);

	}
	
	private void sendGroupUpdate(ContactSortPM contactSortPM,int subCmd){
		// Starts from the cached values and overrides exactly one of them per sub-command. For
		// example, sub-command 22 with width 2 sends the cached name, verify type, alias and flags
		// together with public type 2. Nothing is sent when the message or the cached group is
		// null.
		if(contactSortPM!=null){
			int gid = contactSortPM.getOption();
			GroupInfo3 group = service.getObjectManager().getNorGroup(gid);
			if(group!=null){
				String suffix = group.getDraftText();
				int width = group.getPublicType();
				int height = group.getVerifyType();
				String notice = group.getAlias();
				boolean headerVisible = group.isFreeze();
				boolean dirty = group.isAllowPrivateChat();
				int resetAdminType = 0;
				boolean synced = group.isSynced();
				switch (subCmd) {
					case 22:
						width = contactSortPM.getWidth();
						break;
					case 23:
						headerVisible = contactSortPM.getPinned();
						break;
					case 38:
						dirty = contactSortPM.getDirty();
						break;
					case 39:
						suffix = contactSortPM.getSuffix();
						// Only sub-command 39, which changes the name, sends 100 as the identity
						// value; every other path sends 0.
						resetAdminType = 100;
						break;
					case 45:
						synced = contactSortPM.getSynced();
						break;
					default:
						break;
				}
				
				Logger2.verbose("testGroupManager, CoGroupInfoBG, gid= " + gid + ", name= " + suffix + ", publicType= " + width + ", verifyType= " + height + ", " +
						"announcement= " + notice + ", isFreeze= " + headerVisible + " allowPrivateChat=" + dirty + ", identity=" + resetAdminType + " , " + synced);
				
				GroupModInfoProtocol.modifyGroupInfo(gid, suffix, width, height, notice, headerVisible, dirty, resetAdminType, synced);
			}
			
		}
	}

	public void updateGroupState(int gid, int type, boolean isDisplay) {
		Department coGroup = service.getObjectManager().getCoGroup(gid);
		// Only type 1 has any effect: the Department's mode is set to 1 whether or not the message
		// is displayed, and the message is posted only when isDisplay is true.
		if(type == 1){
			coGroup.setMode(1);

			ContactSortPM contactSortPM = ContactSortPM.createDefault(4);
			contactSortPM.setOption(gid);
			contactSortPM.setEnabled(coGroup.isLoaded());
			contactSortPM.setMode(1);
			
			if(isDisplay){
				service.postProcessMessage(contactSortPM);
			}
			
		 
		}
	}

	/**
	 * 发送群成员数据
	 * @param gid
	 */
	public void sendGroupDetail(int gid,boolean isReceived){
		Department group =  service.getObjectManager().getCoGroup(gid);
		ContactSortPM contactSortPM = ContactSortPM.createDefault(8);
		contactSortPM.setOption(gid);
		
		// The value returned by resetUnreadCount is carried in group index 0 of the message.
		int priority = group.resetUnreadCount();
		contactSortPM.setGroupIndex(0, priority);
		
		// isAltSource picks what is sent: sub groups when true, a flat list of all member ids when
		// false.
		if(isAltSource){
			contactSortPM.putSections(group.getSubGroups());
		}else{
			contactSortPM.setSelectedIds(group.getAllMemberIds());
		}
		contactSortPM.setChecked(isReceived);
		
		contactSortPM.setDepth(group.getDisplayOrder());
		
		service.postProcessMessage(contactSortPM);
	}
	
	
	
	public void sendGroupType(int gid, int type){
		Logger2.verbose("test, groupType= " + type);
		ContactSortPM contactSortPM = null;
		int depth = 0;
		// depth carries the member id count, read from a Department for type 3 and from a
		// GroupInfo3 for type 1; any other type returns without posting.
		if(type == 3){
			contactSortPM = ContactSortPM.createType3(29);
			Department group = service.getObjectManager().getCoGroup(gid);
			depth = group.getAllMemberIds().size();
		}else if(type == 1){
			contactSortPM = ContactSortPM.createType1(29);
			GroupInfo3 group = service.getObjectManager().getNorGroup(gid);
			depth = group.getAllMemberIds().size();
		} else {
			return;
		}
		
		contactSortPM.setOption(gid);
		contactSortPM.setDepth(depth);
		service.postProcessMessage(contactSortPM);
	}
	/**
	 * 根据群状态请求群成员ID
	 */
	public void requestGroupDetail(int gid){
		GroupInfo3 group = service.getObjectManager().getNorGroup(gid);
		if(group!=null){
			int state = group.resetUnreadCount();
			// A value of 3 or 4 selects request command 5 and anything else selects 6; for example
			// 4 gives 5 and 0 gives 6.
			int cmd = 4 == state || 3 == state ? 5 : 6;
			GroupMemberIdsProtocol.requestGroupMembers(service.getProtocolHandler(), gid, cmd);
		}
	}
	
	public void sendGroupMembersUpdate(int gid, int[] ids){
		GroupInfo3 group = service.getObjectManager().getNorGroup(gid);
		// Posts only when both the cached group and the id array are present.
		if(group!=null && ids!=null){
			ContactSortPM contactSortPM = ContactSortPM.createType1(5);
			contactSortPM.setOption(gid);
			contactSortPM.setExtraIds(ids);

			int status = group.resetUnreadCount();
			contactSortPM.setPriority(status);
			contactSortPM.setType(1);
			service.postProcessMessage(contactSortPM);
		}
	}
	
	public void requestGroupData(int gid){
		Department department = service.getObjectManager().getCoGroup(gid);
		// The sort request with code 6 is sent only for groups already cached as a Department.
		if (department == null) {
			return;
		}
		GroupSortProtocol.requestSort(service.getProtocolHandler(), gid, 6);
	}
	/**企业群 通知Activity 删除成员(部分数据更新)*/
	public void sendRemoveMembers(int gid,int[] removeUids){
		Department group =  service.getObjectManager().getCoGroup(gid);
		if(group==null){
			return;
		}
		// Unlike sendGroupMembersUpdate, which builds a type 1 message, this builds a type 3
		// message and only lists the removed uids.
		ContactSortPM contactSortPM = ContactSortPM.createType3(6);
		contactSortPM.setOption(gid);
		contactSortPM.setExtraIds(removeUids);
		contactSortPM.setType(3);
		service.postProcessMessage(contactSortPM);
	}
	
	public void sendGroupProfile(int gid, boolean isFlush){
		GroupInfo3 group = service.getObjectManager().getNorGroup(gid);
		
		ContactSortPM contactSortPM = ContactSortPM.createType1(8);
		contactSortPM.setOption(gid);
		// Same choice as sendGroupDetail, except that normal groups provide roles instead of sub
		// groups.
		if(isAltSource){
			contactSortPM.putSections(group.getRoles());
		}else{
			contactSortPM.setSelectedIds(group.getAllMemberIds());
		}
		contactSortPM.setChecked(isFlush);
		
		contactSortPM.setPriority(group.resetUnreadCount());
		
		contactSortPM.setRank(group.getPriority());
		contactSortPM.setDepth(group.getLimit());
		contactSortPM.setGroupIndex(0, group.getPosition());

		service.postProcessMessage(contactSortPM);
	}
	
	public void sendGroupSetting(int gid, int sort, boolean display){
		ContactSortPM contactSortPM = ContactSortPM.createType1(25);
		contactSortPM.setOption(gid);
		contactSortPM.setRank(sort);
		contactSortPM.setSortable(display);
		service.postProcessMessage(contactSortPM);
	}

	/**
	 * 发送群资料给前台
	 * @param groupInfo
	 * @param isFlush
	 */
	public void sendGroupInfo(@NonNull GroupInfo3 groupInfo, boolean isFlush) {
		// Passes a null description and header 0; on the failure path the fallback text is then
		// used.
		sendGroupInfoResult(groupInfo, isFlush, null, 0);
	}
	
	public void sendGroupInfoResult(@NonNull GroupInfo3 groupInfo, boolean isFlush,
			String describe, int header) {
		ContactSortPM contactSortPM = ContactSortPM.createType1(20);
		
		
		// When isFlush is true every group setting is copied; when false only a text tag is set,
		// using the modify_fail string whenever describe is null or empty. isFlush is also written
		// with setSortable, so both paths post the same message code.
		if(isFlush){
			contactSortPM.setHeight(groupInfo.getVerifyType());
			contactSortPM.setWidth(groupInfo.getPublicType());
			contactSortPM.setPinned(groupInfo.isFreeze());
			contactSortPM.setHeaderVisible(groupInfo.isHeaderVisible());
			contactSortPM.setSuffix(groupInfo.getDraftText());
			contactSortPM.setTitle(groupInfo.getAlias());
			contactSortPM.setDirty(groupInfo.isAllowPrivateChat());
			contactSortPM.setSynced(groupInfo.isSynced());
		}else{
			String _describe = TextUtils.isEmpty(describe) ? service.getStringResource(R.string.modify_fail):describe;
			contactSortPM.setTag(_describe);
		}
		
		contactSortPM.setOption(groupInfo.getId());
		contactSortPM.setSortable(isFlush);
		contactSortPM.setSortKey(header);
		service.postProcessMessage(contactSortPM);
	}
	
	public HashList<Integer,String> getPendingJobs(){
		// Created on first access, so callers never receive null and fill the same instance that
		// notifyPendingJobs reads.
		if(pendingJobs==null){
			pendingJobs = new HashList<Integer,String>();
		}
		return pendingJobs;
	}
	
	
	/**
	 * 发送职务名称list给组件
	 * @param isRequested 是否重新请求职务列表
	 * @param gid
	 */
	public void notifyPendingJobs(boolean isRequested,int gid){
		// Job ids and names are written by index, key and value taken from the same position; if
		// the list was never created nothing is posted, but a request is still sent when
		// isRequested is true.
		if(pendingJobs!=null){
			StaffListMessage msg = StaffListMessage.createWithSubCmd(10);
			int size = pendingJobs.size();
			msg.setJobSize(size);
			for(int i=0;i<size;i++){
				msg.setStaffJobId(pendingJobs.keyAt(i), i);
				msg.setStaffJobName(pendingJobs.getAt(i), i);
			}
			Logger2.wtf("debug", "CoGroupInfoBG(notifyFGJobList) : " + size);
			service.postProcessMessage(msg);
		}
		if(isRequested){
			GetJobListProtocol.sendRequest(service, gid);
			
		}
	}

	/**
	 * 获取群成员建立集合
	 * @param filter 为false时不包含自己
	 */
	public void sendGroupMemberSet(int groupType, int groupId, boolean filter) {
		ContactSortPM contactSortPM = ContactSortPM.createDefault(36);
		contactSortPM.setOption(groupId);
		contactSortPM.setType(groupType);
		CCObjectManager objMgr = service.getObjectManager();
		// Types other than 1, 2 and 3 build a message but never post it.
		switch (groupType) {
			case 2:
				// Type 2 posts even when the discussion group is missing, and then the message
				// holds only the id and type.
				if(objMgr.hasDisGroup(groupId)) {
					DiscussGroup group = objMgr.getDisGroup(groupId);
					ConcurrentObjectList<Integer> sections = new ConcurrentObjectList<>();
					int memberSize = group.resetUnreadCount();
					// Members are read by index, up to the value returned by resetUnreadCount.
					for(int i=0;i<memberSize;i++){
						sections.add(group.getMember(i));
					}
					contactSortPM.classifyContactsDefault(
							CoService.getInstance(),sections,
							filter);
				}
				service.postProcessMessage(contactSortPM);
				break;
			case 1:
				// No break: type 1 sets the rank and then continues into the type 3 code, which
				// reads its roles from the normal group.
				contactSortPM.setRank(objMgr.getNorGroup(groupId).getPriority());
				// 普通群继续按分组发送成员
			case 3:
				HashList<Integer, GroupRole> roles ;
				if(groupType == 3){
					roles  = objMgr.getCoGroup(groupId).getSubGroups(); 
				}else{
					roles  = objMgr.getNorGroup(groupId).getRoles();
				}

				int parentHid = 2;
				GroupRole parentGroup = roles.get(parentHid);
				int myUid = service.getMsgKeyHolder().userId;
				int admins=0;
				if(parentGroup != null) {
					// The members are copied so that removing the own uid leaves the cached role
					// untouched. For example, if role 2 holds uids 5 and 7, the own uid is 7 and
					// filter is false, the members array is [5] and the capacity is 1.
					HashList<Integer, FriendEntry> copy = parentGroup.getMembers().copy();
					if (!filter) {
						copy.remove(myUid);
					}
					admins = copy.size();
					if(admins >0){
						int[] sorted = new int[admins];
						for(int i=0;i<admins;i++){
							sorted[i] = copy.keyAt(i);
						}
						contactSortPM.setMembers(sorted);
					}
				}
				// Capacity is 0 when role 2 is missing or left empty after filtering, and then no
				// members array is set.
				contactSortPM.setCapacity(admins);
				
				parentHid = 0;
				parentGroup = roles.get(parentHid);
				if(parentGroup != null && parentGroup.getMemberCount() >0){
					
					ConcurrentObjectList<Integer> members  = new ConcurrentObjectList<Integer>() ;
					for(Integer uid:parentGroup.getMembers().keys())
					{
						members.add(uid);
					}
					// Members of role 0 are classified; type 1 passes the group id to
					// classifyContacts, and type 3 uses the default classification without it.
					if(groupType == 1){
						contactSortPM.classifyContacts(CoService.getInstance(), groupId, members, filter);
					}else{
						contactSortPM.classifyContactsDefault(CoService.getInstance(), members,filter);
					}
				}
				service.postProcessMessage(contactSortPM);
				break;
			default:
				break;
		}
	}


}
