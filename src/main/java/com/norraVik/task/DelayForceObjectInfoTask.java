/*
 * Sends follow-up server queries for one chat object. The task key doubles as the object key.
 * reset does nothing, so all the work happens in onFinish: it looks the key up in the object
 * manager and sends requests chosen by the object's type code. The friend type gets user and flag
 * requests, groups get admin and member-count queries, discussion groups a member query,
 * departments user, limit and name queries, and type 105 an enterprise-name query. Unknown keys
 * and unlisted type codes send nothing.
 */
package com.norraVik.task;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.Department;
import com.norraVik.objects.DiscussGroup;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.GroupInfo3;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.protocol.GroupInfoQueryProtocol;
import com.norraVik.protocol.LoginQueryProtocol;
import com.norraVik.protocol.QueryNickNamesProtocol;
import com.norraVik.protocol.UserInfoUpdateProtocol;
import com.norraVik.protocol.group.DisGroupQueryProtocol;
import com.norraVik.protocol.group.GroupQueryProtocol;
import com.norraVik.protocol.group.NormalGroupQueryProtocol;
import com.norraVik.task.taskMgr.BaseTask;

import java.util.LinkedList;
import java.util.List;

public class DelayForceObjectInfoTask extends BaseTask
{
	private boolean forceRefresh = false;
	
	public DelayForceObjectInfoTask(String taskName, boolean forceRefresh)
	{
		super(taskName);
		this.forceRefresh = forceRefresh;
	}
	
	@Override
	public void reset()
	{
	}
	
	@Override
	public void onFinish(Context context)
	{
		String objKey = getTaskKey();
		// The context is cast to CoService, so finishing the task with any other Context throws
		// ClassCastException.
		CoService coService = (CoService) context;
		
		CCObjectManager objManager = coService.getObjectManager();
		
		if(objManager.hasObjectKey(objKey))
		{
			BaseChatObject baseChatObject = objManager.getObjectByKey(objKey);
			// Each case casts to the class that matches its type code: 0 to FriendEntry, 1 to
			// GroupInfo3, 2 to DiscussGroup, 3 to Department.
			switch(baseChatObject.getType())
			{
				case 0: {
					FriendEntry friendEntry = (FriendEntry) baseChatObject;
					
					// Only friends in group 103 get the user query and content update. Every
					// friend, whatever its group, gets the set-friend-flag request below, which is
					// the only place forceRefresh is used.
					if(friendEntry.getGroupId() == 103)
					{
						List<Integer> idList = new LinkedList<Integer>();
						idList.add(friendEntry.getId());
						LoginQueryProtocol.sendQueryUsers(coService.getProtocolHandler(), idList);
						
						// TextUtils.isEmpty covers both null and "", so the content update is
						// skipped for either.
						if(!TextUtils.isEmpty(friendEntry.getSubject()))
						{
							UserInfoUpdateProtocol.sendContent(coService, friendEntry.getSubject());
						}
						
					}
					LoginQueryProtocol.sendSetFriendFlag(friendEntry.getId(), this.forceRefresh);
				}
					break;
				
				case 1: {
					GroupInfo3 groupInfo = (GroupInfo3) baseChatObject;
					NormalGroupQueryProtocol.sendQueryGroupAdmin(coService.getProtocolHandler(), groupInfo.getId());
					
					GroupInfoQueryProtocol.requestNorgroupMemberNum(coService, groupInfo.getId());
				}
					break;
				
				case 2: {
					DiscussGroup dGroupInfo = (DiscussGroup) baseChatObject;
					DisGroupQueryProtocol.queryMembers(coService, dGroupInfo.getId(), 1);
				}
					break;
				
				case 3: {
					Department depInfo = (Department) baseChatObject;
					int groupId = depInfo.getId();
					// -1, 0 and -2 are not real department ids
					if(groupId == -1 || groupId == 0 || groupId == -2)
					{
						Logger2.error("department~", "CCDelayForceGetObjectInfoTask(onTaskFinishNotify) : coGroup id error");
						// Returning here skips all three department queries; nothing follows the
						// switch, so return and break end the method the same way.
						return;
					}
					
					LoginQueryProtocol.sendQueryUser(coService.getProtocolHandler(), groupId);
					GroupInfoQueryProtocol.requestGroupMemberLimit(coService, groupId);
					GroupQueryProtocol.requestGroupName(coService.getProtocolHandler(), groupId);
				}
					break;
				
				case 105: {
					int id = baseChatObject.getId();
					// Negative ids send no enterprise-name query; id 0 is queried.
					if(id >= 0)
					{
						ConcurrentObjectList<Integer> idList = new ConcurrentObjectList<Integer>();
						idList.add(id);
						
						QueryNickNamesProtocol.sendQueryEnterpriseName(idList);
					}
				}
					break;
				default:
					break;
			}
		}
	}
}
