/*
 * Drives protocol 1150, a query protocol with several sub-commands. Each static sender fetches the
 * handler's one registered instance, stores its arguments in that instance's fields and calls
 * sendWithSub; packBody then writes those fields for the chosen sub-command. Because the fields
 * live on that shared instance, a value set by one sender stays until another overwrites it, and
 * setUserIds only stores a list for a later send. onRespond reads the reply's sub-command byte and
 * parses the rest to update user, group and settings objects. Several branches either post an
 * ItemListMessage at once in login state 3 or only flag each item in the settings holder.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.Department;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.MemberEntry2;
import com.norraVik.objmgr.background.GroupInfoBackground;
import com.norraVik.objmgr.SettingData;
import com.norraVik.processPM.ItemListMessage;

import java.util.ArrayList;
import java.util.List;

public class LoginQueryProtocol extends MultiSubProtocol{
	/**
	 * Written for sub-commands 5 and 9; it stays -1 until a sender sets it.
	 */
	private int userId = -1;
	private int recentStart = 0, recentCount = 0;
	/**
	 * Null until setUserIds or sendQueryUsers runs; packBody for sub-commands 6 and 7 reads its
	 * size, so one of them must run before such a send.
	 */
	private List<Integer> userIds = null;
	
	public LoginQueryProtocol(CoService service) {
		super(1150, service);
	}

	/**
	 * 发送查询公司群详情列表
	 */
	public static void sendPushCoGroup(CCProtocolHandler ccProtocolHandler){
		Logger2.debug("NsCCLoginQuery, sendNsCCLoginQueryPushCoGroup");
		LoginQueryProtocol protocol = (LoginQueryProtocol)ccProtocolHandler.getCCProtocol(1150);
		protocol.sendWithSub(4);
	}

	public static void sendQueryUser(CCProtocolHandler ccProtocolHandler, int uid){
		LoginQueryProtocol protocol = (LoginQueryProtocol)ccProtocolHandler.getCCProtocol(1150);
		protocol.setUserId(uid);
		protocol.sendWithSub(5);
	}
	
	/**
	 * 发送查询多个用户信息
	 */
	public static void sendQueryUsers(CCProtocolHandler ccProtocolHandler, List<Integer> uids){
		LoginQueryProtocol protocol = (LoginQueryProtocol)ccProtocolHandler.getCCProtocol(1150);
		protocol.setUserIdList(uids);
		protocol.sendWithSub(6);
	}
	
	/**
	 * 只设置要查询的用户列表，不发送
	 */
	public static void setUserIds(CCProtocolHandler ccProtocolHandler, List<Integer> uids){
		LoginQueryProtocol protocol = (LoginQueryProtocol)ccProtocolHandler.getCCProtocol(1150);
		protocol.setUserIdList(uids);
	}
	
	public static void sendSetFriendFlag(int uid, boolean isOpen){
		LoginQueryProtocol protocol = (LoginQueryProtocol)CoService.getInstance().getProtocolHandler().getCCProtocol(1150);
		protocol.setUserId(uid);
		// Besides the uid in the body, the switch goes as an identity value: 1 for open, 0 for
		// closed.
		protocol.sendWithSubAndIdentity(9, isOpen ? 1 : 0);
	}
	
	public static void sendQueryFlags(CCProtocolHandler ccProtocolHandler){
		LoginQueryProtocol protocol = (LoginQueryProtocol)ccProtocolHandler.getCCProtocol(1150);
		protocol.sendWithSub(10);
	}
	
	/**
	 * 发送查询最近联系人的列表
	 */
	public static void sendQueryRecentContacts(CCProtocolHandler ccProtocolHandler, int startIndex, int endIndex){
		Logger2.debug("NsCCLoginQuery, sendNsCCLoginQueryRecentlyInfo");
		LoginQueryProtocol protocol = (LoginQueryProtocol)ccProtocolHandler.getCCProtocol(1150);
		// The second argument is named endIndex here but is stored as the count that the request
		// carries.
		protocol.setRecentRange(startIndex, endIndex);
		protocol.sendWithSub(13);
	}
	
	/**
	 * 发送查询通讯录列表
	 */
	public static void sendQueryContactsInfo(CCProtocolHandler ccProtocolHandler){
		LoginQueryProtocol protocol = (LoginQueryProtocol)ccProtocolHandler.getCCProtocol(1150);
		protocol.sendWithSub(14);
	}
	
	private void setUserId(int uid){
		userId = uid;
	}
	
	private void setRecentRange(int startIndex, int tureCount){
		recentStart = startIndex;
		recentCount = tureCount;
	}
	
	private void setUserIdList(List<Integer> uids){
		userIds = uids;
	}

	@Override
	public boolean packBody(int subCmd, WriteBuffer wb) {
		// A sub-command with no case here, such as 4, 10 or 14 from the senders above, sends an
		// empty body; every path returns true.
		switch(subCmd){
		case 5:
			wb.writeInt(userId);
			break;
			
		case 13:
			// Each value is cast to a byte, so only its low 8 bits go out; for example, 300 is
			// sent as 44.
			wb.writeByte((byte)recentStart);
			wb.writeByte((byte)recentCount);
			break;
			
		case 7:
			// The count goes first as a short, then each id as an int; sub-command 6 below uses
			// the same layout.
			wb.writeShort(userIds.size());
			for(Integer uid : userIds){
				wb.writeInt(uid);
			}
			break;
			
		case 9:
			wb.writeInt(userId);
			break;
			
		case 6:
			wb.writeShort(userIds.size());
			for(Integer uid : userIds){
				wb.writeInt(uid);
			}
			break;
		}
		
		return true;
	}

	@Override
	public boolean onRespond(int identify, ReadBuffer rb) {
		// Every reply starts with its sub-command byte, which picks the branch that parses the
		// rest.
		byte sub = rb.readByte();
		Logger2.error("NsCCLoginQuery " + sub);
		switch(sub){
		case 4:
			int coGroupCount = rb.readShort();
			// Login state 3 selects posting one list message at once; any other state only marks
			// each friend's key in the settings holder.
			boolean isInLogin = false;
			if(m_service.getLoginStateManager().getCurrentStateId() == 3){
				isInLogin = true;
			} 
			ItemListMessage msg = ItemListMessage.ofSubCmd(3);
			msg.setCount(coGroupCount);
			
			HashList<Integer, FriendEntry> oldFriends = m_service.getObjectManager().getBgS().getMarkedFriends();
			
			for(int i=0; i<coGroupCount; i++){
				int uid = rb.readInt();
				
				FriendEntry friend = m_service.getObjectManager().getUser(uid);
				friend.setAllowAdd(true);
				// Removing each pushed uid leaves oldFriends holding only the previously marked
				// friends that this push left out.
				oldFriends.remove(uid);
				if(isInLogin){
					friend.writeToPacket(msg, i);
				}else{
					m_service.getSettingsHolder().setFlag(friend.getHashKey());
				}
			}
			
			// 本次未推送的旧用户取消标记
			for(int i=0; i<oldFriends.size(); i++){
				FriendEntry friend = oldFriends.getAt(i);
				friend.setAllowAdd(false);
				
				if(isInLogin){
					// Unpushed entries take the slots after the pushed ones: with 3 pushed and 2
					// old, they go to slots 3 and 4.
					friend.writeToPacket(msg, coGroupCount + i);
				}else{
					m_service.getSettingsHolder().setFlag(friend.getHashKey());
				}
			}
			
			if(isInLogin){
				// The count becomes pushed plus unpushed, and nothing is posted when both are
				// zero.
				msg.setCount(oldFriends.size() + coGroupCount);
				if(msg.getCount() != 0){
					m_service.postProcessMessage(msg);
				}
			}
			break;
		
		case 7:
			int len = rb.readShort();
			// 列表内容不使用，只跳过
			for(int i=0; i<len; i++){
				rb.readInt();
				rb.readByte();
			}
			// After the list, the current group is requested again: detail when its type is 3,
			// profile when it is 1, nothing for other types.
			GroupInfoBackground t_bgV = m_service.getObjectManager().getBgV();
			int t_curGid = t_bgV.getCurrentGid();
			int t_groupType = t_bgV.getGroupType();
			if (t_groupType == 3) {
				t_bgV.sendGroupDetail(t_curGid, true);
			} else if (t_groupType == 1) {
				t_bgV.sendGroupProfile(t_curGid, true);
			}
			break;
			
		case 9:
			int uid = rb.readInt();
			byte status = rb.readByte();
			String queryMsg = "NsCCLoginQuery 0x47e-0x9, onRespond, uid= " + uid + ", result= " + status;
			
			// 特殊uid或查询失败时不处理
			if((uid != 694038984) &&
					(uid != 0) &&
					(uid != 5)&&
					(uid != 2) &&
					(uid != 14) &&
					(uid != 12) &&
					(uid != 11) &&
					(uid != 6)&&
					(uid != 1) &&
					(uid != 20)) {
				// Only status 0 carries profile fields; for other statuses the rest of the reply
				// is left unread.
				if(status == 0){
					FriendEntry friend = m_service.getObjectManager().getUser(uid);
					
					// One byte before the hint is read and discarded so the following fields line
					// up.
					rb.readByte();
					String hint = rb.readUtf8String();
					String nick = rb.readUtf8String();
					String tel = rb.readUtf8String();
					// Exactly two raw bytes, stored as the friend's image file value.
					byte[] mail = rb.readBytes(2);
					String loaction = rb.readUtf8String();
					byte sex = rb.readByte();
					
					String remark = rb.readUtf8String();
					
					// Read as a signed byte, so the member loop handles at most 127 members, and a
					// negative value runs it zero times.
					byte memberNum =  rb.readByte();
					
					friend.setDigid(nick);
					friend.setDraftText(hint);
					friend.setPhoneNumber(tel);
					friend.setImageFile(mail);
					friend.setImagePath(loaction);
					friend.setGender(sex);
					friend.setRemark(remark);
					HashList<Integer, MemberEntry2> disMembers = friend.getEntries();
					friend.clearEntries();
					for(int i=0; i<memberNum; i++){
						int memId = rb.readInt();
						String memname = rb.readUtf8String();
						int memStatus = rb.readInt();
						String memColleageId = rb.readUtf8String();
						String nikeName = rb.readUtf8String();
						String phone = rb.readUtf8String();
						String memCostomColleageId = rb.readUtf8String();
						
						// Members are looked up by id among the friend's earlier entries; an id
						// not found there gets a new member built from this uid and id.
						MemberEntry2 member = disMembers.get(memId);
						if(member == null){
							member = new MemberEntry2(uid, memId);
						}
						
						member.setContactName(memname);
						member.setHintText(memCostomColleageId);
						// The slot records the member's position in this reply, starting at 0.
						member.setSlot(i);
						member.setText(memColleageId);
						member.setContactNick(nikeName);
						member.setSubText(phone);
						member.setState(memStatus);
						
						// Each member ends with a short count, followed by that many int key and
						// UTF-8 text pairs; they replace the pairs a reused member held.
						int num = rb.readShort();
						member.clearTexts();
						
						for(int n=0; n<num; n++){
							int memKey = rb.readInt();
							String memValue = rb.readUtf8String();
							
							member.putText(memKey, memValue);
						}
						
						friend.addEntry(member);
					}
					String remarkName = rb.readUtf8String();
					String remarkPhone = rb.readUtf8String();
					
					String remarkUrl = rb.readUtf8String();
					// Any nonzero byte counts as true.
					int praiseMe = rb.readByte();
					boolean priaseMe = false;
					if(praiseMe != 0){
						priaseMe = true;
					}
					m_service.getObjectManager().getBgS().setSelected(uid, priaseMe);
					friend.setThumbnailName(remarkName);
					// This replaces the remark set from the earlier field above.
					friend.setRemark(remarkPhone);
					Logger2.wtf("realTimeVoice ", "NsCCLoginQuery(onRespond) : remarkUrl=" + remarkUrl);
					friend.setTags(remarkUrl);
					// Four fixed uids, 7, 8, 9 and 23, are pinned with sort levels 3, 4, 5 and 6
					// respectively.
					if(uid == 7){
						friend.setSortLevel(3);
						friend.setPinned(true);
					}
					if(uid == 8){
						friend.setSortLevel(4);
						friend.setPinned(true);
					}
					if(uid == 9){
						friend.setSortLevel(5);
						friend.setPinned(true);
					}
					if(uid == 23){
						friend.setSortLevel(6);
						friend.setPinned(true);
					}
					// The value returned by resetUnreadCount is only appended to queryMsg.
					queryMsg += ", isFriend= " + friend.resetUnreadCount();
					m_service.getObjectManager().replaceFriend(uid);
					
					boolean refreshNow = false;
					// States 3 and 0 push the update at once, while other states only flag the
					// key; both paths pass along whether identify equals 1.
					if((m_service.getLoginStateManager().getCurrentStateId() == 3) ||
							(m_service.getLoginStateManager().getCurrentStateId() == 0)){
						refreshNow = true;
					}
					
					if(refreshNow){
						m_service.sendObjectUpdateWithFlag(friend, identify == 1);
					}else{
						m_service.getSettingsHolder().setFlag(friend.getHashKey(), identify == 1);
					}
					queryMsg += ", refreshNow= " + refreshNow;
				}
			}
			break;
			
		case 10:
			SettingData data = m_service.getBackgroundDataMgr().getDataMgr();
			boolean isSuc = false;
			// The online flag is used only in the log line below.
			int onlineFlag = rb.readByte();
			int msgFlag = rb.readByte();
			// Three more bytes follow only when msgFlag is 1: voice, vibrate and one skipped byte.
			// Any other value leaves the settings unchanged and unsaved.
			if(msgFlag == 1){
				int msgVoice = rb.readByte();
				int msgVibrate = rb.readByte();
				rb.readByte();
				data.setMsgVoice(msgVoice == 1);
				data.setMsgVibrate(msgVibrate == 1);
				
				isSuc = true;
			}
			if(isSuc){
				data.save();
			}
			
			Logger2.info("0x47e-0x10, onlineFlag=" + onlineFlag + ", msgFlag=" + msgFlag + ", voice=" + data.msgVoice + ", vibrate="
					+ data.msgVibrate);
			break;
	
			
		case 12:
			// Read unsigned, so the count ranges from 0 to 255.
			int uidCount = rb.readUnsignedByte();
			
			if(uidCount != 0){
				ArrayList<Integer> allUids = new ArrayList<Integer>();
				for(int i=0; i<uidCount; i++){
					int id = rb.readInt();
					
					// Encodings differ within one entry: nick, hint and remark name are GBK, while
					// location and phone are UTF-8.
					String nick = rb.readGbkString();
					String hintInfo = rb.readGbkString();
					byte[] mail = rb.readBytes(2);
					String remarkName = rb.readGbkString();
					String location = rb.readUtf8String();
					String tel = rb.readUtf8String();
					
					byte praiseMe = rb.readByte();
					// The skipped uid's fields are read above, so the next entry starts in step.
					if(id == 694038984){
						continue;
					}
					FriendEntry fr = m_service.getObjectManager().getUser(id);
					fr.setDigid(nick);
					fr.setDraftText(hintInfo);
					fr.setImageFile(mail);
					fr.setThumbnailName(remarkName);
					fr.setImagePath(location);
					fr.setPhoneNumber(tel);
					m_service.getObjectManager().getBgS().setSelected(id, praiseMe != 0);
					allUids.add(id);
				}
				// Only the uids that were not skipped are passed, and this call is made only when
				// the count is nonzero.
				m_service.getObjectManager().replaceFriendsAll(allUids);
			}
			// The refresh notice and the switch to login state 3 happen even when the list is
			// empty.
			m_service.getObjectManager().getBgS().sendNotifyRefresh();
			m_service.getLoginStateManager().switchState(3);
			break;
			
		case 5:
			int groupId = rb.readInt();
			String nkName = rb.readUtf8String();

			// This reply carries a group id and name rather than a user; the group is renamed and
			// sent out raw.
			Department group = m_service.getObjectManager().getCoGroup(groupId);
			group.setName(nkName);
			m_service.sendObjectMessageRaw(group);
			break;
			
		case 6:
			int userCount = rb.readShort();
			ItemListMessage userMsg = ItemListMessage.ofSubCmd(3);
			// Every listed user is written into the message, so the count matches the entries, and
			// a count of zero posts nothing.
			userMsg.setCount(userCount);
			for(int i=0; i<userCount; i++){
				int id = rb.readInt();
				String nick = rb.readUtf8String();
				String hintInfo = rb.readUtf8String();
				byte[] mail = rb.readBytes(2);
				String location = rb.readUtf8String();
				String remarkName = rb.readUtf8String();
				
				FriendEntry fr = m_service.getObjectManager().getUser(id);
				fr.setDraftText(hintInfo);
				fr.setThumbnailName(remarkName);
				fr.setDigid(nick);
				fr.setImageFile(mail);
				fr.setImagePath(location);
				fr.writeToPacket(userMsg, i);
				m_service.getObjectManager().replaceFriend(id);
			}
			if(userMsg.getCount() > 0){
				m_service.postProcessMessage(userMsg);
			}
			break;
			
		case 13:
			Logger2.verbose("NsCCLoginQuery, 47e，query recently contact information");
			// The buffer itself parses the recent contacts for storage; the account background is
			// then told to refresh and resend its items from index 0.
			m_service.getObjectManager().updateRecentlyBG(rb.readRecentContacts(m_service, false), false);
			m_service.getObjectManager().getAccountBG().notifyFgUpdateAll();
			m_service.getObjectManager().getAccountBG().sendItemsFrom(0);
			break;
			
		case 14:
			HashList<String, FriendEntry> contactList = new HashList<String, FriendEntry>();
			
			int aCount = rb.readShort();
			
			for (int i = 0; i < aCount; i++) {
				FriendEntry aFriend = m_service.getObjectManager().getUser(rb.readInt());
				contactList.append(aFriend.getHashKey(), aFriend);
			}
			
			// The reply holds two id lists, each preceded by its own short count. total is their
			// sum, so the second loop carries on the indices: counts 3 then 2 give indices 3 and
			// 4.
			int total = rb.readShort() + aCount;
			
			for (int i = aCount; i < total; i++) {
				FriendEntry aFriend = m_service.getObjectManager().getUser(rb.readInt());
				contactList.append(aFriend.getHashKey(), aFriend);
			}
			
			// Same rule as sub-command 4: in state 3 the whole list is posted, otherwise each key
			// is flagged, and an empty list does neither.
			boolean isLogin = (m_service.getLoginStateManager().getCurrentStateId() == 3);
			int tureCount = contactList.size();
			if (tureCount != 0) {
				if (isLogin) {
					ItemListMessage t_aMsg = ItemListMessage.ofSubCmd(3);
					t_aMsg.setCount(tureCount);
				
					for (int i = 0; i < tureCount; i++) {
						FriendEntry aFriend = contactList.getAt(i);
						aFriend.writeToPacket(t_aMsg, i);
					}
				
					m_service.postProcessMessage(t_aMsg);
				} else {
					for (int i = 0; i < tureCount; i++) {
						m_service.getSettingsHolder().setFlag(contactList.keyAt(i));
					}
				}
			}
			break;
		}
		
		return true;
	}

}
