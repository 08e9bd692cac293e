/*
 * Sends friend and group lookups on command 0x451 and turns each reply into a process message for
 * the service. The static senders fetch the shared instance, store a search string, digit id or
 * group id in its fields and call sendWithSub, and packBody writes the field that sub-command
 * needs. onRespond reads the sub-command byte and decodes the matching reply, posting a
 * GroupJoinPM, ContactSortPM or ShieldSettingRequest. Keyword searches may answer in several
 * pages, which are collected in foundUsers until the server reports none remaining.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.FriendList;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.MsgKeyHolder;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.GroupJoinPM;
import com.norraVik.processPM.ShieldSettingRequest;

import java.util.ArrayList;

/**
 * 用于发送查找好友和查找群请求(0x451)
 *
 */
public class FindFriendGroupProtocol extends MultiSubProtocol {
	// 消息子命令枚举
	private static final byte NSF_FIND_FRIEND_BY_DIGIT_ID = 0x1;  // 通过digit查找好友
	private static final byte NSF_FIND_GROUP_BY_ID = 0x2; // 通过ID查找对讲/群
	private static final byte NSF_GROUP_QUERY = 0x5; // 群组信息查询
	private static final byte NSF_FIND_BY_STRING = 0x7; // 通过关键字查找
    private static final byte NSF_QUERY_UID_BY_DIGIT = 0x8; // 根据数字ID查询uid
    
	/**
	 * Set only by sendQueryUidByDigit and sent by sub-command 0x8.
	 */
	private String digitId = null;
	/**
	 * Shared by sub-commands 0x1 and 0x7.
	 */
	private String searchString = null;
	/**
	 * Created on the first setSearchString and cleared by every later one, so a new search starts
	 * with an empty list.
	 */
	private ArrayList<FriendEntry> foundUsers = null;
	/**
	 * Group id for sub-commands 0x2 and 0x5. The 0x2 reply also falls back to it when the search
	 * fails.
	 */
	private int gid = 0;
	
	public static void sendFindByDigitId(CoService coService, String digitId) {
		FindFriendGroupProtocol protocol = (FindFriendGroupProtocol) coService.getProtocolHandler().getCCProtocol(0x451);
		Logger2.wtf("mirror_zh", "NsFindFriendGroup:sendNsFindFriend:44:digitId="+digitId);	
		protocol.setSearchString(digitId);
		protocol.sendWithSub(NSF_FIND_FRIEND_BY_DIGIT_ID);
	}
	
	public static void sendFindGroupById(CoService coService, int id) {
		FindFriendGroupProtocol protocol = (FindFriendGroupProtocol) coService.getProtocolHandler().getCCProtocol(0x451);
		protocol.setGid(id);
		protocol.sendWithSub(NSF_FIND_GROUP_BY_ID);
	}
	
	public static void sendFindBySearchString(CoService coService, GroupJoinPM pm) {
		FindFriendGroupProtocol protocol = (FindFriendGroupProtocol) coService.getProtocolHandler().getCCProtocol(0x451);
		String searchStr = pm.getSearchString();
		Logger2.wtf("mirror_zh","NsFindFriendGroup:sendNsFindFriendSearchString:59:searchStr="+searchStr);
		protocol.setSearchString(searchStr);
		protocol.sendWithSub(NSF_FIND_BY_STRING);
	}
	
	// 0x5查询群组信息
	public static void sendQueryGroupInfo(CoService coService, int id) {
		FindFriendGroupProtocol protocol = (FindFriendGroupProtocol) coService.getProtocolHandler().getCCProtocol(0x451);
		protocol.setGid(id);
		protocol.sendWithSub(NSF_GROUP_QUERY);
	}

	// 通过数字ID查询对应uid
	public static void sendQueryUidByDigit(String digitId) {
	    FindFriendGroupProtocol protocol = (FindFriendGroupProtocol) CoService.getInstance().getProtocolHandler().
	            getCCProtocol(0x451);
	    // Writes the field directly, so unlike the string searches it leaves foundUsers as it was.
	    protocol.digitId = digitId;
	    protocol.sendWithSub(NSF_QUERY_UID_BY_DIGIT);
	}
	
	public FindFriendGroupProtocol(CoService coService) {
		super(0x451, coService);
	}
	
	private void setGid(int id) {
		gid = id;
	}
	
	private void setSearchString(String searchString) {
		this.searchString = searchString;
		
		if (foundUsers == null) {
			foundUsers = new ArrayList<FriendEntry>();
		} else {
			foundUsers.clear();
		}
	}

	@Override
	public boolean packBody(int subCmd, WriteBuffer buf) {
		// Sub-commands 0x1 and 0x7 share one body, and 0x5 writes the gid twice. Any other
		// sub-command writes nothing and still returns true.
		switch(subCmd) {
		case NSF_FIND_FRIEND_BY_DIGIT_ID:
		case NSF_FIND_BY_STRING: {
			buf.writeUtf8String(searchString);	      // digitId
			break;
		}
		case NSF_FIND_GROUP_BY_ID: {
			buf.writeInt(gid);	          // 对讲id
			break;
		}
		case NSF_GROUP_QUERY:{
			buf.writeInt(gid);
			buf.writeInt(gid);
			break;
		}
		case NSF_QUERY_UID_BY_DIGIT:
            Logger2.verbose("ysz NsFindFriendGroup onSend  m_digitID=" + digitId);
            buf.writeUtf8String(digitId);
            break;
		}
		return true;
	}

	@Override
	public boolean onRespond(int sn, ReadBuffer buf) {
		int op = buf.readByte();
		switch (op) {
		case NSF_FIND_FRIEND_BY_DIGIT_ID: {
			// Only contactId and the verify byte det are used, but every field is read in order to
			// follow the reply layout.
			byte result = buf.readByte();
			Logger2.debug("NsFindFriendGroup, 0x7, result=" + result +", identity=" + sn);
			if (result == 0) {
				CCObjectManager objMgr = m_service.getObjectManager();
				MsgKeyHolder loginfo = m_service.getMsgKeyHolder();
				int selfUid = loginfo.userId;
				
				int contactId = buf.readInt();
				String ownerName = buf.readGbkString();
				String realName = buf.readUtf8String();
				
				byte bytes[] = buf.readBytes(2);
				String userName = buf.readGbkString();
				byte marriedStatus = buf.readByte();
				int det = buf.readByte();
				FriendList contactSP = m_service.getObjectManager().getFriendSpByRef(1);
				// Without the friend list fetched with reference 1, the handler returns before
				// posting anything.
				if(contactSP == null){
					Logger2.error("debugTest","NsFindFriendGroup(PERSONAL_FIND_FRIEND)contact sp is null : ");
					return true;
				}

				// A sub 1 GroupJoinPM carries the verify mode, an empty question, the contact's
				// hash key, and the friend list's hash key and name.
				GroupJoinPM pm = GroupJoinPM.createSub(1);
				pm.setVerifyMode((byte)det);
				pm.setQuestion("");
				pm.setHashKey(BaseChatObject.makeHashKey(0, contactId));
				pm.setAddSpHashKey(contactSP.getHashKey());
				pm.setName(contactSP.getDraftText());
				
				m_service.postProcessMessage(pm);
			}
			break;
		}
		case NSF_FIND_GROUP_BY_ID: {
			byte result = buf.readByte();
			
			// Defaults stand in on failure, so the type 13 ContactSortPM is posted either way. For
			// example, result 3 gives position 3, an option equal to the gid last sent, and empty
			// names.
			int resultGid = gid;
			String groupName = "";
			String owner = "";
			int membersNum = 0; 
			boolean existInGroup = false;		// 当前用户是否在要加入的群组中
			byte verifyMode = 0;				// 群验证方式
			
			if (result == 0) {
				resultGid = buf.readInt();
				groupName = buf.readUtf8String();
				owner = buf.readUtf8String();
				membersNum = buf.readShort();
				existInGroup = (buf.readByte() == 1);
				verifyMode = buf.readByte();
				Logger2.debug("NsFindFriendGroup, 0x451-0x2, onRespond, success, gid=" + resultGid + ", name=" + 
						groupName + ", ownerName=" + owner + ", memberNum=" + membersNum + ", isInIt=" + 
						existInGroup + ", verifyType=" + verifyMode);
			} else {
				Logger2.debug("NsFindFriendGroup, 0x451-0x2, onRespond, optResult=" + result + ",gid=" + resultGid);
			}
			
			ContactSortPM pm = ContactSortPM.createType1(13);
			pm.setPosition(result);
			pm.setOffset(verifyMode);
			pm.setEnabled(existInGroup);
			pm.setPrefix(owner);
			pm.setSuffix(groupName);
			pm.setOption(resultGid);
			m_service.postProcessMessage(pm);
			break;
		}
		case NSF_GROUP_QUERY: {
			// This reply carries the gid before the result byte, unlike sub-command 0x2. On
			// failure that echoed gid becomes the option.
			int gid= buf.readInt();
			byte result = buf.readByte();
			ContactSortPM pm = ContactSortPM.createType1(19);
			if (result == 0) {
				String ownername = "";
				int optId = 0;
				optId = buf.readInt();
				String groupName = buf.readUtf8String();
				ownername = buf.readUtf8String();
				byte statu = buf.readByte();
				pm.setOption(optId);
				pm.setPosition(result);
				pm.setSuffix(groupName);
				pm.setPrefix(ownername);
			}else {
				pm.setOption(gid);
				pm.setPosition(result);
			}
			m_service.postProcessMessage(pm);
		  break;
		}
		case NSF_FIND_BY_STRING: {
			byte result = buf.readByte();
			Logger2.debug("NsFindFriendGroup, 0x7, result=" + result +", identity=" + sn);
			// A non-zero result posts nothing.
			if (result == 0) {
				processSearchStringResult(buf, sn);
			}
			break;
		}
		case NSF_QUERY_UID_BY_DIGIT: {
		    String digitId = buf.readUtf8String();
		    // A zero status byte means success, and the uid stays -1 otherwise. The request is
		    // posted in both cases with the echoed digit id.
		    boolean isSuccess = (buf.readByte() == 0);
		    int uid = -1;
		    
		    if (isSuccess) {
		        uid = buf.readInt();
		    }
		    
		    Logger2.info("qrcode", "NsFindFriendGroup QUERY_UID digitId=" + digitId + ", isSuccess=" + isSuccess + ", uid=" + uid);
		    
		    ShieldSettingRequest pm = ShieldSettingRequest.ofFlaggedItem(isSuccess, digitId, uid);
		    m_service.postProcessMessage(pm);
		    break;
		}
		}
		
		return true;
	}
	
	/**
	 * Reads the remaining-page count and the record count as shorts, then a fixed field sequence
	 * per record.
	 */
	private void processSearchStringResult(ReadBuffer buf, int id) {
		int remained = buf.readShort();
		int length = buf.readShort();
		CCObjectManager objMgr = m_service.getObjectManager();
		MsgKeyHolder login = m_service.getMsgKeyHolder();
		int selfUid = login.userId;
		int contactId;
		String ownerName = "";
		String realName = "";
		byte bytes[];
		byte marriedStatus = 0x0;
		String userName = "";
		byte gender = 0x0;
		Logger2.debug("NsFindFriendGroup, 0x7, length=" + length);
		for (int i = 0; i < length; i++) {
			contactId = buf.readInt();
			ownerName = buf.readGbkString();
			realName = buf.readUtf8String();
			bytes = buf.readBytes(2);
			userName = buf.readGbkString();
			marriedStatus = buf.readByte();
			gender = buf.readByte();
			
			// The signed-in user's own record is skipped. Every other entry comes from
			// objMgr.getUser, is updated in place and is appended.
			if (contactId != selfUid) {
				FriendEntry entry = objMgr.getUser(contactId);
				entry.setNickName(ownerName);
				entry.setRemark(realName);
				entry.setDigid(userName);
				entry.setGender(gender);
				foundUsers.add(entry);
			}
		}
		
		// The list is sent only on the last page. For example, a page with remained 1 and 20
		// records only stores them, and a following page with remained 0 and 5 records sends all
		// 25, less any own record.
		if (remained == 0x0) {
			GroupJoinPM.sendMemberList(m_service, foundUsers);
		}
	}
}
