/*
 * Holds the service's in-memory lists of department trees, enterprise groups and friend (discuss)
 * groups, and turns them into GroupInfoRequest packets posted through
 * m_service.postProcessMessage. registerActivityMsgHandlers binds channels 4, 13 and 23. Their
 * sub-commands either answer with such a packet or pass the request's fields on to a protocol
 * helper. The setters copy the incoming HashList, sort it and usually post a refresh straight
 * away, so a caller gets a notification as a side effect. Department state lives in objMgr: the
 * reset, leave and disband routines rewrite each Department's parent, depth and load flags and
 * trim the tree kept under key 1, while per-enterprise admin lists are rebuilt on demand by
 * updateAdminCoGroups.
 */
package com.norraVik.objmgr.background;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.core.NotifyDispatcher.NotifyCallback;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.misc.StringUtils;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ContactGroup;
import com.norraVik.objects.Department;
import com.norraVik.objects.DepartmentTree;
import com.norraVik.objects.DiscussGroup;
import com.norraVik.objects.EntryRecord;
import com.norraVik.objects.GroupInfo3;
import com.norraVik.objects.GroupObject;
import com.norraVik.objects.MemberEntry2;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.GroupIdList;
import com.norraVik.objmgr.OnlineManager;
import com.norraVik.processPM.GroupApplyPM;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.protocol.ApplyGroupInfoProtocol;
import com.norraVik.protocol.group.AutoAddGroupInfoProtocol;
import com.norraVik.protocol.group.AutoAddGroupSettingProtocol;
import com.norraVik.protocol.group.CreateDiscussGroupProtocol;
import com.norraVik.protocol.group.DisGroupExitProtocol;
import com.norraVik.protocol.group.DisGroupInviteProtocol;
import com.norraVik.protocol.group.DisGroupQueryProtocol;
import com.norraVik.protocol.group.GroupMemberProtocol;
import com.norraVik.protocol.group.GroupModInfoProtocol;
import com.norraVik.protocol.group.GroupTitleProtocol;
import com.norraVik.protocol.group.NormalGroupOperate;
import com.norraVik.viewData.NotifyTypeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CoGroupListBackground extends BaseBackground
{
	private CCObjectManager objMgr = null;
	/**
	 * Keyed by tree id and kept in ascending id order by sortDepartGroups, so every packet built
	 * from it lists trees by id; key 1 is the tree that the transponder, disband, leave and reset
	 * paths work on.
	 */
	private HashList<Integer, DepartmentTree> departGroups = null; // 所有的部门组织
	/**
	 * Scratch list refilled from scratch by collectDepartMemberIds on each call; it holds the type
	 * id of every non-null node of every tree, and duplicates across trees are kept.
	 */
	private LinkedList<Integer> departMemberIds = null;

	private OnlineManager groupStore;
	/**
	 * Key 2 is handled apart everywhere: it gets no enterprise name, always sorts last and is left
	 * out of getEnterpriseGroupIds.
	 */
	private HashList<Integer, ContactGroup> enterpriseGroups; // 企业群
	private HashList<Integer, DiscussGroup> friendGroups; // 好友群
	/**
	 * Snapshot of the node ids in objMgr.getExtra(1), taken by collectDepartGroupIds before
	 * leaveEnterprise or resetDepartGroups rewrite the departments, so getDepartGroupIds returns
	 * the ids as they were before that rewrite.
	 */
	private LinkedList<Integer> departGroupIds = null;

	/**
	 * Maps an enterprise id to the ids of its depth-3 departments; after updateAdminCoGroups every
	 * entry id of the current account has a key, possibly with an empty list.
	 */
	private HashList<Integer, ConcurrentObjectList<Integer>> adminCoGroupLists = null; // 是哪个几个组织的管理员，如果是，管理哪些参与人

	/**
	 * Every collection starts empty, so the getters and the notify methods can run before any
	 * setter without meeting a null field.
	 */
	public CoGroupListBackground(CoService service, CCObjectManager objMgr)
	{
		super(service);
		m_service = service;
		this.objMgr = objMgr;

		departGroups = new HashList<Integer, DepartmentTree>();
		departMemberIds = new LinkedList<Integer>();
		groupStore = new OnlineManager(service);
		enterpriseGroups = new HashList<Integer, ContactGroup>();
		friendGroups = new HashList<Integer, DiscussGroup>();

		departGroupIds = new LinkedList<>();
		adminCoGroupLists = new HashList<Integer, ConcurrentObjectList<Integer>>();
	}

	// apply methods
	public void setDepartGroups(HashList<Integer, DepartmentTree> groups)
	{
		// The tree list is replaced and sorted before the packet is built, so the sub-command 1
		// packet posted here lists trees in ascending id order.
		departGroups = groups.copy();
		sortDepartGroups();
		GroupInfoRequest cmd = buildDepartGroupsPacket();
		m_service.postProcessMessage(cmd);
	}

	public void setEnterpriseGroups(HashList<Integer, ContactGroup> groups)
	{
		this.enterpriseGroups = groups.copy();
		// The loop reads the argument list; a group gets the enterprise name only when objMgr
		// knows that enterprise and the name is non-empty, otherwise its draft text is left
		// unchanged.
		for (int i = 0; i < groups.size(); ++i)
		{
			ContactGroup enterpriseGroup = groups.getAt(i);
			int groupId = groups.keyAt(i);
			if (groupId == 2)
				continue;

			String groupName = null;
			if (m_service.getObjectManager().hasEnterprise(groupId))
			{
				groupName = m_service.getObjectManager().getEnterpriseInfo(groupId).getName();
			}

			if (!TextUtils.isEmpty(groupName))
			{
				enterpriseGroup.setDraftText(groupName);
			}

		} // end for
		// Sorting must follow the naming loop because the comparator orders groups by their draft
		// text.
		sortEnterpriseGroups();
		notifyGroupList(1);

	} // end setEnterpriseGroups()-----------------------------------------------

	public void setFriendGroups(HashList<Integer, DiscussGroup> groups)
	{
		friendGroups = groups.copy();
		// Friend groups are not sorted; the packet follows the order of the given list.
		notifyGroupList(2);
	} // end setFriendGroups()-----------------------------------------------

	private void sortDepartGroups()
	{
		// Ascending by id; the relational comparison, unlike subtracting ids, cannot overflow for
		// large ids of opposite sign.
		ObjectComparator<DepartmentTree> comparator = new ObjectComparator<DepartmentTree>()
		{
			@Override
			public int compare(DepartmentTree arg0, DepartmentTree arg1)
			{
				int weight0 = arg0.getId();
				int weight1 = arg1.getId();

				return (weight0 > weight1 ? 1 : (weight0 < weight1 ? -1 : 0));
			}
		};
		departGroups.sortByValue(comparator);

	} // end sortDepartGroups()------------------------------------------

	/**
	 * Each group's members are sorted first, then the groups themselves by the pinyin order of
	 * their draft text, with group 2 pushed after all others.
	 */
	public void sortEnterpriseGroups()
	{
		for (int i = 0; i < enterpriseGroups.size(); i++)
		{
			ContactGroup group = enterpriseGroups.getAt(i);
			group.sortMembers();
		}

		ObjectComparator<ContactGroup> comparator = new ObjectComparator<ContactGroup>()
		{
			@Override
			public int compare(ContactGroup arg0, ContactGroup arg1)
			{
				if (arg0.getId() == 2)
				{
					return 1;
				}
				else if (arg1.getId() == 2)
				{
					return -1;
				}

				return StringUtils.comparePinyin(arg0.getDraftText(), arg1.getDraftText());
			}
		};

		enterpriseGroups.sortByValue(comparator);

	} // end sortEnterpriseGroups()-----------------------------------------

	/**
	 * The tree is looked up in objMgr even when the id is already present; an id that is already
	 * present is ignored, and only a new one triggers a re-sort.
	 */
	public void addDepartGroup(int groupId)
	{
		DepartmentTree tree = objMgr.getExtra(groupId);
		if (departGroups.containsKey(groupId) == false)
		{
			departGroups.append(groupId, tree);
			sortDepartGroups();
		}
	} // end addDepartGroup()---------------------------------------------

	public LinkedList<Integer> getDepartGroupIds()
	{
		return departGroupIds;
	}

	private LinkedList<Integer> getDepartMemberIds()
	{
		return departMemberIds;
	}

	/**
	 * Two passes in a fixed order: first every department found in any tree is marked not loaded
	 * and its notify flag cleared, then each id in objMgr.getCacheMgr() and its ancestors are
	 * marked loaded. For example, with cached id 7 and the parent chain 7→4→1→0, departments 7, 4
	 * and 1 end up loaded and every other tree node stays unloaded. Swapping the passes would undo
	 * the second one.
	 */
	public void refreshDepartGroupFlags()
	{
		collectDepartMemberIds();
		for (int id : getDepartMemberIds())
		{
			Department group = objMgr.getCoGroup(id);
			group.setLoaded(false);
			NotifyTypeHelper.setGroupNotify(group, false);
		}

		GroupIdList enterpriseGroupIds = objMgr.getCacheMgr();
		for (int i = 0; i < enterpriseGroupIds.size(); i++)
		{
			int id = enterpriseGroupIds.getIdAt(i);
			Department group = objMgr.getCoGroup(id);
			group.setLoaded(true);
			NotifyTypeHelper.setGroupNotify(group, true);

			LinkedList<Integer> subordinateIds = getSubordinateIds(id);
			for (int sId : subordinateIds)
			{
				group = objMgr.getCoGroup(sId);
				group.setLoaded(true);
				NotifyTypeHelper.setGroupNotify(group, true);
			}

		}

	} // end refreshDepartGroupFlags()------------------------------------

	/**
	 * Despite its name this walks parent links upward: it starts from the given department's
	 * parent and stops at 0, -1 or -2, and the start id itself is not included. For the chain
	 * 7→4→1→0 it returns [4, 1]. Each id on the chain must resolve through objMgr.getCoGroup.
	 */
	private LinkedList<Integer> getSubordinateIds(int enterpriseId)
	{
		LinkedList<Integer> ids = new LinkedList<Integer>();

		Department enterpriseGroup = objMgr.getCoGroup(enterpriseId);
		int parentId = enterpriseGroup.getParentId();
		while (parentId != 0 && parentId != -2 && parentId != -1)
		{
			ids.add(parentId);
			parentId = objMgr.getCoGroup(parentId).getParentId();
		}

		return ids;
	} // end getSubordinateIds()------------------------------------------

	/**
	 * Null nodes are skipped, so the list can be shorter than the sum of the tree counts.
	 */
	private void collectDepartMemberIds()
	{
		departMemberIds.clear();

		DepartmentTree tree = null;
		for (int i = 0; i < departGroups.size(); i++)
		{
			tree = departGroups.getAt(i);
			for (int j = 0; j < tree.getCount(); j++)
			{
				EntryRecord record = tree.getNode(j);
				if (record != null)
				{
					departMemberIds.add(record.getTypeId());
				}
			}
		}

		Logger2.debug("departGroup+visitGroup size:" + departMemberIds.size());
	} // end collectDepartMemberIds()-------------------------------------

	private void removeDepartGroup(int groupId)
	{
		departGroups.remove(groupId);
	} // end removeDepartGroup()-----------------------------------------

	private void resetDepartGroup(int groupId)
	{
		// Missing ids are a no-op in both this method and setDepartGroupState.
		DepartmentTree tree = departGroups.get(groupId);
		if (tree != null)
		{
			tree.reset();
		}
	} // end resetDepartGroup()--------------------------------------------

	/**
	 * The second argument is handed to tree.removeNodesOf unchanged; the callers in this class
	 * pass an enterprise id.
	 */
	private void setDepartGroupState(int groupId, int state)
	{
		DepartmentTree tree = departGroups.get(groupId);
		if (tree != null)
		{
			tree.removeNodesOf(state);
		}
	}

	/**
	 * Builds a new list each call in the HashList's current order, which is pinyin order once
	 * sortEnterpriseGroups has run; group 2 is left out.
	 */
	public List<Integer> getEnterpriseGroupIds()
	{
		List<Integer> ids = new LinkedList<>();
		for (int id : enterpriseGroups.keys())
		{
			if (id != 2)
			{
				ids.add(id);
			}
		}
		return ids;
	}

	// get methods
	public HashList<Integer, DepartmentTree> getDepartGroups()
	{
		return departGroups;
	}

	public HashList<Integer, ContactGroup> getEnterpriseGroups()
	{
		return enterpriseGroups;
	}

	public HashList<Integer, DiscussGroup> getFriendGroups()
	{
		return friendGroups;
	} // end getFriendGroups()--------------------------------------------

	@Override
	public void registerActivityMsgHandlers()
	{
		// Channel 4 carries GroupInfoRequest bundles; each sub-command either posts a reply packet
		// or forwards to a protocol call, and unknown sub-commands are ignored.
		m_service.registerMsgHandler(4, new NotifyCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				Bundle bundle = msg.getData();
				GroupInfoRequest notify = GroupInfoRequest.fromBundle(bundle);
				switch (notify.getSubCMD())
				{
				case 1:// 发送部门组织信息
					GroupInfoRequest packet = buildDepartGroupsPacket();
					m_service.postProcessMessage(packet);
					break;

				case 13:// 发送群信息
					notifyGroupList(2);
					break;

				case 3: // 收到获取组织成员
					ArrayList<Integer> groupIds = notify.getDepartmentIds();
					notifyGroupMembers(groupIds);
					break;

				case 5:
					// The open state from the request is stored as the cache manager's page index,
					// and the group member table is saved right after.
					int state = notify.getCogroupSpOpenState();
					objMgr.getCacheMgr().setPageIndex(state);

					m_service.getDatabaseManager().getGroupMemberTable().save(m_service);
					break;

				case 12:
					notifyGroupList(1);
					break;

				case 20:
					notifyEnterpriseFullGroups(notify.getEnterpriseIdOf(0));
					break;

				case 9:
					notifyDepartGroupsRefresh();
					break;

				case 14:
					int eid = notify.getEnterpriseIdOf(0);
					notifyIsAdminOfCoGroup(eid);
					break;

				case 18:
					int enterpriseId = notify.getEnterpriseIdOf(0);
					notifyAdminOfMyCoGroup(enterpriseId);
					break;

				case 11:
					notifyTransponderMember();
					break;

				case 15:
					sendTransponderInfo();
					break;

				case 16:
					{
						int groupId = notify.getGroupId(0);
						AutoAddGroupInfoProtocol.requestAutoAddGroupInfo(m_service.getProtocolHandler(), groupId);
						break;
					}
				case 17:
					{
						int settingEnterpriseId = notify.getEnterpriseIdOf(0);
						AutoAddGroupSettingProtocol.requestAutoAddGroupSetting(m_service.getProtocolHandler(),
								settingEnterpriseId);
						break;
					}
				case 19:
					{

						// Collects the subtree under the requested department from tree 1 and
						// replies with the keys of the collected records as group ids. packet is
						// declared in case 1, but the switch body is one scope, so it is assigned
						// here without a new declaration; putting case 1 in its own braces would
						// break this line.
						int departmentId = notify.getGroupId(0);
						Department department = objMgr.getCoGroup(departmentId);
						DepartmentTree extra = objMgr.getExtra(1);
						HashList<Integer, EntryRecord> childs = new HashList<Integer, EntryRecord>();
						extra.collectTree(childs, department);

						packet = GroupInfoRequest.ofSubCmd(19);
						int size = childs.size();
						packet.setCogroupSize(size);
						for (int i = 0; i < size; i++)
						{
							packet.setGroupId(i, childs.keyAt(i));
						}
						m_service.postProcessMessage(packet);
					}
					break;

				default:
					break;
				} // end switch
			} // end onMessage()
		}); // end m_service.registerMsgHandler()

		// Channel 13 carries GroupCreateRequest bundles; string hash keys are turned into numeric
		// ids with BaseChatObject.parseHashId before they reach the protocol helpers.
		m_service.registerMsgHandler(13, new NotifyCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				Bundle bundle = msg.getData();
				GroupCreateRequest notify = GroupCreateRequest.fromBundle(bundle);
				switch (notify.getSubCMD())
				{
				case 3:
					// groupId is declared here and assigned again in case 8, which relies on the
					// same shared switch scope.
					int groupId = BaseChatObject.parseHashId(notify.getHashKey());

					int nCount = notify.getMemberNum();
					int[] memberIds = new int[nCount];
					for (int i = 0; i < nCount; i++)
					{
						String name = notify.getMemberName(i);
						memberIds[i] = BaseChatObject.parseHashId(name);
					}
					DisGroupInviteProtocol.sendInvite(m_service, groupId, memberIds);
					break;

				case 9:
					GroupCreateRequest cmd = GroupCreateRequest.ofSubCmd(9);
					// Replies with sub-command 9 carrying whether the video float manager is
					// enabled.
					cmd.setResult(m_service.getVideoFloatManager().isEnabled());
					m_service.postProcessMessage(cmd);
					break;

				case 5:
					String hashKey = notify.getHashKey();
					DisGroupExitProtocol.sendExit(m_service, BaseChatObject.parseHashId(hashKey));
					break;

				case 4:
					String gid = notify.getSingleHashKey();
					String membersId = notify.getHashKey();
					// Unlike case 5, the group key and member keys are passed on as strings
					// without parsing.
					DisGroupExitProtocol.sendExitByStrings(m_service, gid, membersId);
					break;

				case 6:
					// Runs four steps in order for one hash key: member query, then hash key,
					// default user message and member list posts.
					DisGroupQueryProtocol.queryMembers(m_service,
							BaseChatObject.parseHashId(notify.getHashKey()),
							1);

					GroupCreateRequest.sendGroupHashKey(m_service, notify.getHashKey());
					m_service.sendUserMessageDefault(notify.getHashKey());
					GroupCreateRequest.sendGroupMembers(m_service, notify.getHashKey());

					break;

				case 8:
					{
						groupId = BaseChatObject.parseHashId(notify.getHashKey());
						String title = notify.getName();

						GroupTitleProtocol.requestChangeTitle(m_service, groupId, title, false);
						break;
					}
				case 10:
					{
						// Case 10 passes the request's name, app id and task id; case 7 below
						// sends the same member array with an empty name.
						int size = notify.getMemberNum();
						int memberUIDs[] = new int[size];
						for (int i = 0; i < size; i++)
						{
							memberUIDs[i] = notify.getMemberUid(i);
						}
						CreateDiscussGroupProtocol.requestCreateWithOptions(notify.getName(), memberUIDs,
								notify.getAppId(), notify.getTaskId());
						break;
					}
				case 7:
					{
						int size = notify.getMemberNum();
						int memberUIDs[] = new int[size];
						for (int i = 0; i < size; i++)
						{
							memberUIDs[i] = notify.getMemberUid(i);
						}
						CreateDiscussGroupProtocol.requestCreate("", memberUIDs);
						break;
					}

				default:
					break;
				} // end switch

			} // end onMessage()
		}); // end m_service.registerMsgHandler()

		// Channel 23 carries GroupApplyPM bundles for join requests, listing requests and
		// normal-group changes.
		m_service.registerMsgHandler(23, new NotifyCallback()
		{
			@Override
			public void onMessage(Message activityMsg)
			{
				Bundle bundle = activityMsg.getData();
				GroupApplyPM notify = GroupApplyPM.fromBundle(bundle);
				switch (notify.getSubCMD())
				{
				case 8:
					int applyId = notify.getId();
					int uid = notify.getApplyUid(0);
					int targetId = notify.getApplyId(0);
					byte opt = notify.getApplyOpt();

					// Option 0 sets a member flag, option 1 a member role; any other option is
					// only logged.
					switch (opt)
					{
					case 0:
						GroupMemberProtocol.setMemberFlag(m_service, targetId, applyId, uid);
						break;

					case 1:
						GroupMemberProtocol.setMemberRole(m_service, targetId, applyId, uid);
						break;

					default:
						Logger2.error("debug", "CoGroupListBG(onActivityMsg) : SUB_APPLY_GROUP_OPT opt=" + opt);
						break;
					}
					break;

				case 7:
					{
						// Type 0 asks for a page of the apply list, using the min-time field as
						// the start index; type 1 asks for the user's own applications; other
						// types do nothing.
						int needType = notify.getApplyType();
						if (needType == 0)
						{
							int number = notify.getApplyNum();
							int index = notify.getApplyMinTime();
							ApplyGroupInfoProtocol.requestApplyList(m_service, index, number);
						}
						else if (needType == 1)
						{
							ApplyGroupInfoProtocol.requestMineApplyList(m_service);
						}

						break;
					}
				case 1:
					int loginUid = notify.getEnterpriseId(0);
					String groupName = notify.getName();
					int groupFlags = notify.getVerifyMode();
					String expand = notify.getAnnouncement();
					int scope = notify.getGroupProperty();

					// refBvtHashKey stays null when the size is 0 or less, so createNormalGroup
					// receives null rather than an empty array.
					int refBvtHashKeySize = notify.getAddAlreadyGroupSize();
					int refBvtHashKey[] = null;
					if (refBvtHashKeySize > 0)
					{
						refBvtHashKey = new int[refBvtHashKeySize];
						for (int i = 0; i < refBvtHashKeySize; i++)
						{
							refBvtHashKey[i] = notify.getAddAlreadyGroupId(i);
						}
					}
					NormalGroupOperate.createNormalGroup(m_service, groupName, groupFlags, scope, expand, refBvtHashKey,
							loginUid);
					break;

				case 5:
					// The group object is fetched and sent raw before the kick request, and each
					// uid is parsed from a hash key string.
					applyId = notify.getId();
					int nCount = notify.getAddAlreadyGroupSize();
					GroupInfo3 groupInfo = objMgr.getNorGroup(applyId);
					int uids[] = new int[nCount];
					for (int i = 0; i < nCount; i++)
					{
						String hashKeyStr = notify.getAddAlreadyGroupHashKey(i);
						uids[i] = BaseChatObject.parseHashId(hashKeyStr);
					}
					m_service.sendObjectMessageRaw(groupInfo);
					GroupMemberProtocol.kickMembers(m_service, applyId, uids);
					break;

				case 6:
					{
						int iGroupId = notify.getId();
						int iOrganization[] = new int[notify.getAddAlreadyGroupSize()];
						for (int i = 0; i < iOrganization.length; i++)
						{
							iOrganization[i] = notify.getAddAlreadyGroupId(i);
						}

						GroupModInfoProtocol.setGroupBranch(m_service.getProtocolHandler(), iGroupId, iOrganization);
					}
					break;

				default:
					break;

				} // end switch

			} // end onMessage()
		}); // end m_service.registerMsgHandler()

	} // end registerActivityMsgHandlers()----------------------------------------

	/**
	 * Posts three separate messages in order: the department packet, then the enterprise list,
	 * then the friend list.
	 */
	public void notifyDepartGroupsRefresh()
	{
		GroupInfoRequest packet = buildDepartGroupsPacket();
		m_service.postProcessMessage(packet);
		notifyGroupList(1);
		notifyGroupList(2);
	}

	/**
	 * Slot i carries tree i's id and member array, so the packet order matches departGroups'
	 * sorted order.
	 */
	public GroupInfoRequest buildDepartGroupsPacket()
	{
		GroupInfoRequest cmd = GroupInfoRequest.ofSubCmd(1);
		int tSize = departGroups.size();
		Logger2.wtf("department~", "CoGroupListBG(getNotifyFGRefreshAllCoGroupPM) : " + tSize);
		cmd.setGroupSize(tSize);
		for (int i = 0; i < tSize; i++)
		{
			DepartmentTree tree = departGroups.getAt(i);
			cmd.setGroupId(i, tree.getId());
			cmd.putMemberArray(i, tree, objMgr);
		}
		return cmd;
	}

	/**
	 * Fills member slot 0 from objMgr and posts it as sub-command 15.
	 */
	public void sendTransponderInfo()
	{
		GroupInfoRequest cmd = GroupInfoRequest.ofSubCmd(15);
		cmd.putMemberIds(0, objMgr);
		m_service.postProcessMessage(cmd);
	}

	public void notifyEnterpriseFullGroups(int enterpriseId) // NOTIFY发企业Group
	{
		// The starting department id is read from the member entry's getContactScore value; an
		// enterprise id without an entry is only logged and no reply is sent.
		MemberEntry2 enterprise = m_service.getCurrentUser().getEntry(enterpriseId);
		if (enterprise == null)
		{
			Logger2.error("department~", "CoGroupListBG(notifyFGRefreshFullCoGroupInEnterprise) : no enterprise info");
		}
		else
		{
			int nddId = enterprise.getContactScore();
			HashList<Integer, EntryRecord> departmentRecordList = new HashList<Integer, EntryRecord>();

			Department department = objMgr.getCoGroup(nddId);
			Department.collectTree(departmentRecordList, department, true);

			GroupInfoRequest cmd = GroupInfoRequest.ofSubCmd(20);
			cmd.setEnterpriseIdOf(0, enterpriseId);
			cmd.putMemberArray(0, departmentRecordList, objMgr);
			m_service.postProcessMessage(cmd);
		} // end else
	}// end notifyEnterpriseFullGroups()

	/**
	 * Only the tree under key 1 is sent, in slot 0; when that tree is missing the error is logged
	 * and nothing is posted.
	 */
	private void notifyTransponderMember()
	{
		GroupInfoRequest cmd = GroupInfoRequest.ofSubCmd(11);
		cmd.setGroupSize(1);
		DepartmentTree tree = departGroups.get(1);
		if (tree == null)
		{
			Logger2.error("department~", "notifyFGTransponderMember  NORMAL_COGROUP_SP null");
		}
		else
		{
			cmd.setGroupId(0, tree.getId());
			cmd.putMemberArray(0, tree, objMgr);

			m_service.postProcessMessage(cmd);
		}

	} // end notifyTransponderMember()----------------------------------

	/**
	 * Only the three group lists are cleared; departMemberIds, departGroupIds and
	 * adminCoGroupLists keep their contents.
	 */
	@Override
	public void clean()
	{
		departGroups.clear();
		friendGroups.clear();
		enterpriseGroups.clear();
	} // end clean()------------------------------------------------------

	public void setGroupStoreEnabled(boolean isEnable)
	{
		groupStore.setOnline(isEnable);
	}

	/**
	 * Re-sorts and then, going from the last tree to the first, marks every node's department
	 * visible; each node and its department must be non-null here.
	 */
	public void updateDepartGroupVisibility()
	{
		DepartmentTree tree = null;

		sortDepartGroups();

		for (int i = departGroups.size() - 1; i >= 0; i--)
		{
			tree = departGroups.getAt(i);
			for (int j = 0; j < tree.getCount(); j++)
			{
				EntryRecord record = tree.getNode(j);
				Department depart = objMgr.getCoGroup(record.getTypeId());
				depart.setVisible(true);
			}

		} // end for
	} // end updateDepartGroupVisibility()-------------------------------

	/**
	 * A missing enterprise group is fetched with objMgr.getRecent and appended before the member
	 * is added; the list is not re-sorted, so call sortEnterpriseGroups afterwards when order
	 * matters.
	 */
	public void updateEnterpriseGroupMember(int groupId, GroupInfo3 member)
	{
		ContactGroup enterpriseGroup = enterpriseGroups.get(groupId);
		if (enterpriseGroup == null)
		{
			enterpriseGroup = objMgr.getRecent(groupId);
			enterpriseGroups.append(groupId, enterpriseGroup);
		}

		enterpriseGroup.addMember(member);
	} // end updateEnterpriseGroupMember()--------------------------------

	public void checkAdminStatus()
	{
		// Leaves at once for a null or empty chat key and for keys whose hash type is not 1.
		String id = m_service.getChatMsgManager().getChatHashKey();
		if (id == null || id.equals(""))
		{
			return;
		}

		if (BaseChatObject.parseHashType(id) != 1)
		{
			return;
		}

		List<Integer> ids = objMgr.getBgT().getEnterpriseGroupIds();
		boolean isMyVisit = false;
		for (int item : ids)
		{
			if (item == BaseChatObject.parseHashId(id))
			{
				isMyVisit = true;
				break;
			}
		}

		// When the open chat's id is not among the enterprise group ids (including when there are
		// none), a LoginCmd 26 with dialog type 2 and the chat key is posted.
		if (isMyVisit == false || ids.size() == 0)
		{
			LoginCmd cmd = LoginCmd.create(26);
			cmd.setDialogType(2);
			cmd.setHashKey(id);
			m_service.postProcessMessage(cmd);
		}

	} // end checkAdminStatus()-------------------------------------------

	/**
	 * Concatenates the member ids of all enterprise groups in list order; ids in more than one
	 * group appear more than once.
	 */
	private List<Integer> collectEnterpriseMemberIds()
	{
		List<Integer> allMembers = new ArrayList<Integer>();
		for (int i = 0; i < enterpriseGroups.size(); i++)
		{
			ContactGroup pGroup = enterpriseGroups.getAt(i);
			allMembers.addAll(pGroup.getMemberIds());
		}

		return allMembers;
	} // end collectEnterpriseMemberIds()---------------------------------

	/**
	 * Only the first group holding the id loses it, and that group is dropped when it becomes
	 * empty. The break right after the removal keeps the loop from running on shifted indices.
	 */
	public void removeFromEnterpriseGroups(int id)
	{
		for (int i = 0; i < enterpriseGroups.size(); i++)
		{
			ContactGroup group = enterpriseGroups.getAt(i);
			if (!group.containsMember(id))
			{
				continue;
			}

			group.removeMember(id);
			if (group.getMemberCount() == 0)
			{
				enterpriseGroups.remove(group.getId());
			}
			break;
		} // end for

	} // end removeFromEnterpriseGroups()-----------------------------------

	public void saveGroupNames(int groupId, @NonNull LinkedList<String> names)
	{
		// The group is always taken out of enterpriseGroups; the name saving and the deletion of
		// its member ids from the local file table only run when it still had members.
		ContactGroup group = enterpriseGroups.remove(groupId);
		if (group != null && group.getMemberCount() != 0)
		{
			// 保存mem的展示名字
			m_service.getObjectManager().removeRecentGroup(groupId, names);
			// 入库memInfo
			m_service.getDatabaseManager().getLocalFileTable().deleteGroups(group.getMemberIds());
		}
	}

	/**
	 * Members are cleared inside each group before the map is emptied, so group objects still
	 * referenced elsewhere are emptied too.
	 */
	public void resetEnterpriseGroups()
	{
		for (int i = 0; i < enterpriseGroups.size(); i++)
		{
			ContactGroup pGroup = enterpriseGroups.getAt(i);
			pGroup.clearMembers();
		} // end for

		enterpriseGroups.clear();

	} // end resetEnterpriseGroups()-----------------------------------------

	/**
	 * A group whose id is already present is ignored, and the first instance is kept.
	 */
	public void addFriendGroup(DiscussGroup group)
	{
		if (friendGroups.containsKey(group.getId()) == false)
		{
			friendGroups.append(group.getId(), group);
		}
	} // end addFriendGroup()------------------------------------------------

	public boolean hasFriendGroup(int group)
	{
		return friendGroups.containsKey(group);
	}

	// 1: 企业群, 2: 好友群
	public void notifyGroupList(int type)
	{
		// Any type other than 1 or 2 posts nothing; the enterprise packet is always built with the
		// init flag false here.
		GroupInfoRequest cmd = null;
		switch (type)
		{
		case 1:
			cmd = buildEnterpriseGroupsPacket(false);
			m_service.postProcessMessage(cmd);
			break;

		case 2:
			cmd = buildFriendGroupsPacket();
			m_service.postProcessMessage(cmd);
			break;

		default:
			break;
		}

	} // end notifyGroupList()-------------------------------------------------

	public void notifyGroupMembers(ArrayList<Integer> ids)
	{
		// Null or empty input posts nothing; otherwise each id is looked up in objMgr and its id,
		// name and mode fill one slot.
		if (ids == null || ids.size() < 1)
		{
			return;
		}
		GroupInfoRequest cmd = GroupInfoRequest.ofSubCmd(3);
		cmd.setGroupSize(ids.size());
		for (int i = 0; i < ids.size(); i++)
		{
			Department pGroup = objMgr.getCoGroup(ids.get(i));
			cmd.setGroupId(i, pGroup.getId());
			cmd.setGroupName(i, pGroup.getName());
			cmd.setMsgHintFlag(i, pGroup.getMode());
		}
		m_service.postProcessMessage(cmd);

	} // end notifyGroupMembers()----------------------------------------------

	/**
	 * Members of all non-empty groups are written to one flat run of slots indexed by iPos, while
	 * the group headers use the group index i. With groups of 2 and 3 members, the member slots
	 * are 0–1 and 2–4. The header count given to setNorGroupSpSize includes empty groups.
	 */
	public GroupInfoRequest buildEnterpriseGroupsPacket(boolean isInitFromNoraml)
	{
		GroupInfoRequest cmd = GroupInfoRequest.ofSubCmd(12);
		ContactGroup pGroup = null;

		cmd.setNorGroupSpSize(enterpriseGroups.size());
		int iPos = 0;
		for (int i = 0; i < enterpriseGroups.size(); i++)
		{
			pGroup = enterpriseGroups.getAt(i);

			// 没有成员的群不写入
			if (pGroup.getMemberCount() == 0)
			{
				continue;
			}

			cmd.setSubGroupSize(i, pGroup.getMemberCount());
			cmd.setEnterpriseId(i, pGroup.getId());
			cmd.setEnterpriseName(i, pGroup.getDraftText());

			for (int j = 0; j < pGroup.getMemberCount(); j++)
			{
				GroupInfo3 member = pGroup.getMember(j);

				cmd.setGroupId(iPos, member.getId());
				cmd.setGroupName(iPos, member.getDraftSnapshot());
				cmd.setGroupUserRank(iPos, member.resetUnreadCount());
				cmd.setMsgHintFlag(iPos, member.getMessageOption());
				iPos++;
			} // end for
		} // end for(i)

		cmd.setInitNorGroup(isInitFromNoraml);

		return cmd;
	} // end buildEnterpriseGroupsPacket()-------------------------------------

	public GroupInfoRequest buildFriendGroupsPacket()
	{
		// One slot per friend group in the HashList's order, with id, draft snapshot and mode.
		GroupInfoRequest cmd = GroupInfoRequest.ofSubCmd(13);
		cmd.setGroupSize(friendGroups.size());
		for (int i = 0; i < friendGroups.size(); i++)
		{
			cmd.setGroupId(i, friendGroups.getAt(i).getId());
			cmd.setGroupName(i, friendGroups.getAt(i).getDraftSnapshot());
			cmd.setMsgHintFlag(i, friendGroups.getAt(i).getMode());
		}

		return cmd;
	} // end buildFriendGroupsPacket()---------------------------------------

	public void removeFriendGroup(int groupId)
	{
		if (friendGroups.containsKey(groupId))
		{
			friendGroups.remove(groupId);
		}
	} // end removeFriendGroup()----------------------------------------------

	/**
	 * Lists every admin department of the enterprise in list order; unlike notifyIsAdminOfCoGroup
	 * it does not rebuild a missing entry, it only logs and returns.
	 */
	private void notifyAdminOfMyCoGroup(int enterpriseId)
	{
		ConcurrentObjectList<Integer> myAdminGroups = adminCoGroupLists.get(enterpriseId);
		if (myAdminGroups == null)
		{
			Logger2.error("debugTest", "CoGroupListBG(notifyFGAdminCoGroupOfMy) :list is null ");
			return;
		}

		int size = myAdminGroups.size();
		GroupInfoRequest cmd = GroupInfoRequest.ofSubCmd(18);
		cmd.setEnterpriseIdOf(0, enterpriseId);

		cmd.setCogroupSize(size);
		for (int i = 0; i < size; i++)
		{
			cmd.setGroupId(i, myAdminGroups.get(i));
		}
		m_service.postProcessMessage(cmd);

	} // end notifyAdminOfMyCoGroup()---------------------------------------------

	private void notifyIsAdminOfCoGroup(int enterpriseId)
	{
		// A rebuild happens only when the enterprise is missing from the map and the current user
		// has an entry for it. Since the rebuild adds a key for each account entry id, the lookup
		// below normally succeeds.
		if (adminCoGroupLists.containsKey(enterpriseId) == false)
		{
			if (m_service.getCurrentUser().hasEntry(enterpriseId) == false)
			{
				Logger2.error("multipleEnterprise", "CoGroupListBG(notifyIsAdminOfSomeCoGroup)1 : " + enterpriseId);
				return;
			}
			updateAdminCoGroups();
		}

		ConcurrentObjectList<Integer> myAdminGroups = adminCoGroupLists.get(enterpriseId);
		if (myAdminGroups == null)
		{
			Logger2.error("multipleEnterprise", "CoGroupListBG(notifyIsAdminOfSomeCoGroup)2 : " + enterpriseId);
			return;
		}

		GroupInfoRequest cmd = GroupInfoRequest.ofSubCmd(14);
		cmd.setEnterpriseSize(1);

		cmd.setEnterpriseIdOf(0, enterpriseId);
		// Only the last admin department is sent, or 0 when the list is empty; the list [12, 30]
		// sends 30.
		int departId = 0;
		if (myAdminGroups.size() > 0)
		{
			departId = myAdminGroups.getLast();
		}
		cmd.setAdminOfCoGroup(0, departId);
		m_service.postProcessMessage(cmd);

	} // end notifyIsAdminOfCoGroup()------------------------------------------


	public void notifyAdminCoGroups()
	{
		// Rebuilds only when the map is empty; otherwise the existing lists are sent as they are,
		// one slot per enterprise with its last department id or 0.
		if (adminCoGroupLists.size() < 1)
		{
			updateAdminCoGroups();
		}
		int nEnterpriseNum = adminCoGroupLists.size();
		GroupInfoRequest cmd = GroupInfoRequest.ofSubCmd(14);
		cmd.setEnterpriseSize(nEnterpriseNum);

		for (int i = 0; i < nEnterpriseNum; i++)
		{
			cmd.setEnterpriseIdOf(i, adminCoGroupLists.keyAt(i));

			final ConcurrentObjectList<Integer> pAdminCoGroups = adminCoGroupLists.getAt(i);
			int departId = 0;
			if (pAdminCoGroups.size() > 0)
			{
				departId = pAdminCoGroups.getLast();
			}
			cmd.setAdminOfCoGroup(i, departId);
		}
		m_service.postProcessMessage(cmd);

	} // end notifyAdminCoGroups()---------------------------------------------------

	/**
	 * Clears and refills adminCoGroupLists. Each key of objMgr.getCoGroupPidMap is a department
	 * whose resetUnreadCount value is used as its enterprise id; departments whose value is not
	 * among the account's entry ids are logged and skipped, and depth-3 departments are added
	 * under that id. Then every account entry id gets at least an empty list. With departments 12
	 * and 30 at depth 3 and 40 at depth 2, all in enterprise 5, and entries [5, 8], the result is
	 * {5:[12,30], 8:[]}.
	 */
	public void updateAdminCoGroups()
	{
		HashList<Integer, Integer> list = objMgr.getCoGroupPidMap();
		LinkedList<Integer> enterpriese = m_service.getObjectManager().getAccount(m_service.getMsgKeyHolder().userId).getEntryIds();

		int iNum = list.size();
		adminCoGroupLists.clear();

		for (int i = 0; i < iNum; i++)
		{
			int iGroupId = list.keyAt(i);

			Department pGroup = objMgr.getCoGroup(iGroupId);
			int eid = pGroup.resetUnreadCount();
			if (enterpriese.contains(eid) == false)
			{
				Logger2.wtf("multipleEnterprise",
						"CoGroupListBG(updateIsAdminOfSomeCoGroup) : " + iGroupId + " , " + pGroup.resetUnreadCount());
				continue;
			}

			if (pGroup.getDepth() == 3)
			{
				ConcurrentObjectList<Integer> pAdminCoGroups = adminCoGroupLists.get(eid);
				if (pAdminCoGroups == null)
				{
					pAdminCoGroups = new ConcurrentObjectList<Integer>();
					adminCoGroupLists.append(eid, pAdminCoGroups);
				}

				pAdminCoGroups.add(iGroupId);

			} // end if

		} // end for

		for (Integer eid : enterpriese)
		{
			if (adminCoGroupLists.containsKey(eid) == false)
			{
				ConcurrentObjectList<Integer> pAdminCoGroups = new ConcurrentObjectList<Integer>();
				adminCoGroupLists.append(eid, pAdminCoGroups);
			}
		}

	} // end updateAdminCoGroups()-------------------------------------------

	public void disbandEnterpriseDepartment(int enterpriseId, @NonNull LinkedList<String> names)
	{
		String enterpriseName;
		Department department = null;
		GroupObject cUser = m_service.getCurrentUser();
		LinkedList<Department> departments = objMgr.getCoGroupList();
		// For departments of other enterprises, only the top-level ones (parent 0) get a sort
		// weight from the user's entry slot. Departments of the disbanded enterprise add their
		// name to names, are reset and are removed from the account background.
		for (Iterator<Department> iter = departments.iterator(); iter.hasNext();)
		{

			department = iter.next();
			int parentId = department.getParentId();
			int curEnterpriseId = department.resetUnreadCount();
			if (curEnterpriseId != enterpriseId)
			{
				if (parentId == 0)
				{
					int sortWeight = cUser.getEntrySlot(curEnterpriseId);
					department.setSortWeight(sortWeight);
				}
				continue;
			}

			enterpriseName = department.getName();
			names.add(enterpriseName);
			// parentId为0表示企业部门
			if (parentId == 0)
			{
				int seekGroupId = department.getId();
				// Top-level departments hang under the department with id 0, so they are detached
				// from both of its child lists before their parent is set to -2.
				Department mapSubDep = objMgr.getCoGroup(parentId);
				mapSubDep.removeChild(seekGroupId);
				mapSubDep.removeSortedChild(seekGroupId);
			}
			department.setParentId(-2);
			department.setOriginParentId(-2);
			department.clearChildren();
			department.setDepth(0);
			department.setLoaded(false);
			department.setMode(-1);
			department.clearChanged();
			objMgr.getAccountBG().removeItem(department.getHashKey(), true);
		}

		// 获取特殊部门将其清空重新bind
		setDepartGroupState(1, enterpriseId);
		objMgr.getCacheMgr().removeByType(enterpriseId);

		// 重新计算部门树
		DepartmentTree extra = objMgr.getExtra(1);
		extra.computeTree();

		// notifyAdminCoGroups rebuilds only when the map is empty, so a non-empty map is sent as
		// it stood before this disband.
		notifyAdminCoGroups();
		objMgr.replaceCoGroupAll((LinkedList) null);
		objMgr.bindFriendSpMap();

		sendTransponderInfo();
	} // end disbandEnterpriseDepartment()

	/**
	 * Snapshots the department ids first, then resets the departments of the enterprise with the
	 * same field changes as disband, but it neither collects names, removes items from the account
	 * background, recomputes the tree nor posts notifications.
	 */
	public void leaveEnterprise(int enterpriseId)
	{
		Department enterprise = null;

		collectDepartGroupIds();

		LinkedList<Department> departments = objMgr.getCoGroupList();
		for (Iterator<Department> iter = departments.iterator(); iter.hasNext();)
		{
			enterprise = iter.next();
			if (enterprise.resetUnreadCount() == enterpriseId)
			{
				enterprise.setParentId(-2);
				enterprise.setOriginParentId(-2);
				enterprise.clearChildren();
				enterprise.setDepth(0);
				enterprise.setLoaded(false);
				enterprise.setMode(-1);
				enterprise.clearChanged();
			}
		}

		setDepartGroupState(1, enterpriseId);

		objMgr.getCacheMgr().removeByType(enterpriseId);

	} // end leaveEnterprise()----------------------------------------

	public void resetDepartGroups()
	{
		// Resets every department whatever its enterprise, then resets and drops the key-1 tree
		// from departGroups and clears all cache ids; the id snapshot is taken before any of this.
		collectDepartGroupIds();

		Department enterprise = null;
		LinkedList<Department> departments = objMgr.getCoGroupList();
		for (Iterator<Department> iter = departments.iterator(); iter.hasNext();)
		{
			enterprise = iter.next();
			enterprise.setParentId(-2);
			enterprise.setOriginParentId(-2);
			enterprise.clearChildren();
			enterprise.setDepth(0);
			enterprise.setLoaded(false);
			enterprise.setMode(-1);
			enterprise.clearChanged();
		}

		resetDepartGroup(1);

		removeDepartGroup(1);

		objMgr.getCacheMgr().clearIds();

	} // end resetDepartGroups()-------------------------------------------------------

	/**
	 * Reads objMgr.getExtra(1) rather than departGroups, and each node of that tree must be
	 * non-null.
	 */
	private void collectDepartGroupIds()
	{
		departGroupIds.clear();
		DepartmentTree tree = objMgr.getExtra(1);
		for (int i = 0; i < tree.getCount(); i++)
		{
			int departId = tree.getNode(i).getTypeId();
			departGroupIds.add(departId);
		}

	} // end collectDepartGroupIds()----------------------------------------------------

} // end class CoGroupListBackground
