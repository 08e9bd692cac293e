/*
 * Loads the friend and group lists from the server in stages: one request carries a request time,
 * and the responses are read by sub id. Sub 1 rebuilds the group list, sub 2 fills one group with
 * its members, sub 3 registers service accounts, and sub 15 finishes the sync and saves the
 * results. The importedFriends list links these stages: sub 1 records the current members of
 * groups with sort mode 0 or 1, sub 2 drops users from that record, and sub 15 demotes whoever is
 * still in it. The cleanup in sub 15 therefore depends on a sub 1 response having arrived earlier.
 */
package com.norraVik.protocol;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.FriendList;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.MsgKeyHolder;

import java.util.LinkedList;
import java.util.List;

/**
 *好友及群资料协议：协议ID：0x738 - 1848
 */
public class FriendInfoProtocol extends ProtocolBase 
{
	/**
	 * Set by requestFriendInfo just before sending; onSend writes it as the whole request body.
	 */
	private int requestTime = 0;
	
	/**
	 * User ids recorded at sub 1 and reduced during sub 2; the ids still listed at sub 15 are
	 * marked as no longer confirmed.
	 */
	private ConcurrentObjectList<Integer> importedFriends = null;
	
	public FriendInfoProtocol(CoService service)
	{
		super(1848, service);
		this.importedFriends = new ConcurrentObjectList<Integer>();
	}
	
	/**
	 * The protocol object is shared through the handler, so each call overwrites the request time
	 * stored by the previous call.
	 */
	public static void requestFriendInfo(CCProtocolHandler handler, int requestTime)
	{
		FriendInfoProtocol protocol = (FriendInfoProtocol)handler.getCCProtocol(1848);
		protocol.setRequestTime( requestTime );
		
		Logger2.debug("NsCCFriendInfo, 0x738, request friend info, time=" + requestTime);
		protocol.send();
	}
	
	private void setRequestTime(int requestTime)
	{
		this.requestTime = requestTime;
	}
	
	@Override
	public boolean onSend(WriteBuffer writeBuffer)
	{
		writeBuffer.writeInt( requestTime );
		return true;
	}

	@Override
	public void onRespond(ReadBuffer readBuffer) 
	{
		// The sub id decides how the rest of the buffer is laid out.
		byte subId	= readBuffer.readByte();
		Logger2.debug("NsCCFriendInfo, 0x738, onRespond, subid= " + subId);

		CCObjectManager objMgr = m_service.getObjectManager();
		
		switch( subId )
		{
			case 1:
			{				
				importAllFriends();				
				// Starts as every local group id; ids the server sends are removed, and the
				// leftovers are deleted. For example, local groups {1,2,3} with a response listing
				// 1 and 3 deletes group 2.
				LinkedList<Integer> spIds = objMgr.getBgS().getSpList().keys();				
				
				int size = readBuffer.readShort();
				Logger2.debug("NsCCFriendInfo, 0x738, onRespond, 0x1, size= " + size);				
				
				for( int i=0; i < size; i++ )
				{
					int fgid		= readBuffer.readInt();
					String spName	= readBuffer.readUtf8String();
					byte spType		= readBuffer.readByte();
					// The order value is read to keep the buffer aligned but is not stored.
					int spOrder		= readBuffer.readInt();
					
					Logger2.debug("NsCCFriendInfo, 0x738, onRespond, 0x1, i= " + i + ", fgid= " + fgid + ", type= " + spType + ", order= " + spOrder);
					
					FriendList sp = objMgr.getFriendSp(fgid);
					sp.setDraftText(spName);
					sp.setSortMode(spType);
					
					// Integer.valueOf makes this call remove(Object); a plain int would remove by
					// index.
					spIds.remove(Integer.valueOf(fgid));
				}
				// 删除服务器上已不存在的分组
				for( int i=0 ; i < spIds.size(); i++ )
				{
					objMgr.removeFriendSp( spIds.get(i).intValue() );
				}
				objMgr.replaceFriendSpAll();
			}
			break;			
			case 2:
			{			
				int fgid		= readBuffer.readInt();
				FriendList sp = objMgr.getFriendSp(fgid);
				
				// Comes from the sort mode set by sub 1; mode 4 marks members as service accounts,
				// mode 2 sets verify state 2, and any other mode marks them confirmed.
				int spType	= sp.getSortMode();
				
				int size	= readBuffer.readShort();

				LinkedList<Integer> newUserIds = new LinkedList<Integer>();
				
				// Holds the group's existing member ids; each id in the response is taken out, and
				// the ids left over are removed from the group after loading.
				LinkedList<Integer> toRemoveUserIds = sp.getFriendIds();
				Logger2.debug("NsCCFriendInfo, 0x738, onRespond, 0x2, fgid= " + fgid + ", spType= " + spType + ", len= " + size);
				for( int i=0; i < size; i++ )
				{					
					int spUserId	= readBuffer.readInt();
					byte spStatus	= readBuffer.readByte();
							
					// User id 2 is skipped, but its id and status have already been read, so the
					// buffer stays aligned.
					if(spUserId != 2)
					{
						FriendEntry user = objMgr.getUser(spUserId);
						if (spUserId == 6)
						{
							user.setDraftText(m_service.getString(R.string.office_assistant));
						}else if (spUserId == 0)
						{
							user.setDraftText(m_service.getString(R.string.system_msg));
						}

						user.setStatus(spStatus);

						newUserIds.add(spUserId);	

						if( spType == 4 )
						{
							user.setServiceAccount(true);
						}
						else if( spType != 2 )
						{
							user.setConfirmed(true);
						}
						else
						{
							user.setVerifyState(2);
						}	

						user.setGroupId(fgid);
						
						
						toRemoveUserIds.remove( Integer.valueOf(spUserId) );					

						// A user is removed from the sub 1 record only when resetUnreadCount
						// returns true; otherwise that user can still be demoted at sub 15.
						if (user.resetUnreadCount()) {
							importedFriends.remove(Integer.valueOf(spUserId));
						}
						
						// Group 103 overrides the verify state set above, so a member ends with
						// state 4 whatever the group's sort mode.
						if (fgid == 103)
						{
							user.setVerifyState(4);
						}
					}				
				}			
				sp.loadFriends(newUserIds);

				// 添加到列表中
				objMgr.replaceFriendList(newUserIds);
				
				for(int i = 0; i < toRemoveUserIds.size(); i++)
				{
					sp.removeFriend( toRemoveUserIds.get(i) );
				}
								
			}
			break;
			case 3:
			{
				// Group 4 holds the service accounts; if it is missing, the break leaves the
				// switch without reading the count or any entries.
				FriendList sp = objMgr.getFriendSp(4);
				if(null==sp) 
				{
					Logger2.debug("NsCCFriendInfo, 0x738, onRespond, 0x3, can't get service obj SP");
					break;
				}
				
				int size	= readBuffer.readShort();
				Logger2.debug("NsCCFriendInfo, 0x738, onRespond, 0x3, count= " + size);
				
				for(int i= 0; i< size ; ++i)
				{
					int uid	= readBuffer.readInt();
					int type= readBuffer.readInt();
					String nickName = readBuffer.readUtf8String();
					
					Logger2.debug("NsCCFriendInfo, 0x738, onRespond, 0x3, i= " +i+ ", uid= " + uid + ", flag= " + type);
					
					MsgKeyHolder msgHolder = m_service.getMsgKeyHolder();
					// Keyed by type, so a later entry with the same type replaces the earlier uid.
					msgHolder.serviceAccounts.put(Integer.valueOf(type), Integer.valueOf(uid));
					
					FriendEntry user = objMgr.getUser(uid);
					
					if (type == 1) {
						objMgr.getBgU().notifyUnreadCount();
					}
					user.setServiceAccount(true);
					user.setSourceType(type);
					user.setSubject( nickName );
					user.setGroupId( sp.getId() );
					
					objMgr.replaceFriend(uid);
				}
			}
			break;
			case 15:
			{
				// Adds the device entry, clears the stored friend table, then rebinds and saves
				// the groups before the users are saved.
				addMyComputer();
				m_service.getDatabaseManager().getFriendTable().clear();
				objMgr.bindFriendSpList();								
				objMgr.getBgS().sendNotifyRefresh();							
				objMgr.replaceFriendSpAll();
				
				// Records the elapsed seconds at the moment the sync finished.
				m_service.getObjectManager().getCacheMgr().setTypeE(TimeUtil.getElapsedSeconds());
				
				objMgr.replaceUserAndLoginData();

				// Runs last, so users demoted here are written after the rebuilt lists.
				exportNotFriends();
			}
			break;
			default:
				break;
		}
		
	}
	
	private void addMyComputer()
	{
		CCObjectManager objMgr = m_service.getObjectManager();
		// Creates or fetches group -1992, names it from a resource, and stores user 5 in it as a
		// service account that is not confirmed.
		FriendList sp = objMgr.getFriendSp(-1992);
		sp.setSortMode(-1992);
		String name = m_service.getResources().getString(R.string.my_device);
		sp.setDraftText(name);
		objMgr.replaceFriendSpAll();
		
		objMgr.replaceFriendSpAll();
		
		FriendEntry myComputer = objMgr.getUser(5);
		name = m_service.getResources().getString(R.string.my_computer);
		myComputer.setDraftText(name);
		name = m_service.getResources().getString(R.string.my_computer_signature);
		myComputer.setSubject(name);		
		myComputer.setGroupId( -1992 );
		myComputer.setServiceAccount(true);
		myComputer.setConfirmed(false);
		myComputer.setExtraInfo("myComputer");
		myComputer.setVerifyState(0);		
		objMgr.replaceFriend(myComputer.getId());
		
		sp.addFriend(myComputer.getId());
		
		objMgr.replaceFriend(myComputer.getId());
	}
	
	/**
	 * 记录分组类型为0或1的分组中现有的全部好友
	 */
	private void importAllFriends() {
		// Cleared first, so only the most recent sub 1 snapshot is kept.
		importedFriends.clear();
		HashList<Integer, FriendList> friendLists = m_service.getObjectManager().getBgS().getSpList();
		if (friendLists != null && friendLists.size() != 0) {
			for (int i = 0; i < friendLists.size(); i++) {
				FriendList fl = friendLists.getAt(i);
				Logger2.info("protocol_info", "NsCCFriendInfo, 0x738, onRespond, 0x1, i= " + i + ", spID= " + fl.getId() + ", spType= " + fl.getSortMode() + ", memberSize= " + fl.getFriendCount());
				if ((fl.getSortMode() == 0) || (fl.getSortMode() == 1)) {
					for (int j = 0; j < fl.getFriendCount(); j++) {
						int userId = fl.getFriendIdAt(j);
			
						importedFriends.add(Integer.valueOf(userId));
					}
				}
			}
			Logger2.info("protocol_info", "NsCCFriendInfo, 0x738, onRespond, 0x1, import all friends, size= " + importedFriends.size());
		} else {
			Logger2.info("protocol_info", "NsCCFriendInfo, 0x738, onRespond, 0x1, import all friends, size = 0");
		}
	}
	
	/**
	 * 仍留在列表中的用户已不再是好友
	 */
	private void exportNotFriends() {
		CCObjectManager objMgr = m_service.getObjectManager();
		
		for (int i = 0; i < importedFriends.size(); i++) {
			FriendEntry user = objMgr.getUser(importedFriends.get(i).intValue());
			
			user.setConfirmed(false);
			user.setGroupId(-1);
			
			objMgr.replaceFriend(user.getId());
		}
		
		Logger2.info("protocol_info", "NsCCFriendInfo, 0x738, onRespond, 0xf, export all not friends, size = " + importedFriends.size());
		
		// Cleared so that a second sub 15 with no new sub 1 demotes nobody.
		importedFriends.clear();
	}

}
