/*
 * Parses the server's description of the logged-in user and their enterprises into the account
 * object, then completes login. onRespond reads the personal fields, rebuilds the account's
 * enterprise entries, and copies the remaining values to the message-key holder and the account.
 * It then calls finishLogin, which saves the account and prepares storage. On the first login of
 * the session, finishLogin also opens the user database. It then either posts a login command or
 * shuts the service down with the failure code. The profile is stored afterwards.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.GroupObject;
import com.norraVik.objects.MemberEntry2;
import com.norraVik.objects.ProfileData;
import com.norraVik.objmgr.MsgKeyHolder;
import com.norraVik.objmgr.VideoFloatManager;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.processPM.UserProfileData;

public class SelfInfoProtocol extends ProtocolBase {
	public SelfInfoProtocol(CoService service) {
		super(517, service);
	}

	@Override
	public boolean onSend(WriteBuffer writer) {
		return false;
	}

	@Override
	public boolean onRespond(int seq, ReadBuffer reader) {
		MsgKeyHolder keyHolder = m_service.getMsgKeyHolder();
		GroupObject bg = m_service.getObjectManager().getAccount(keyHolder.userId);
		String name = reader.readGbkString();
		String nickname = reader.readUtf8String();
		String mobile = reader.readUtf8String();
		
		byte type = reader.readByte();
		byte[] avatar = reader.readBytes(2);
		String signature = reader.readGbkString();
		int uid_selfmost = reader.readInt();
		
		reader.readGbkString();
		// The count is read unsigned, so a byte of 0xFF gives 255 enterprises rather than -1.
		int enterpriseNum = reader.readByte() & 0xFF;
		VideoFloatManager videoFloatMgr = m_service.getVideoFloatManager();
		HashList<Integer, MemberEntry2> memberList = bg.getEntries();
		bg.clearEntries();
		Logger2.wtf("debugTest", "DEV NsLoginSelfInfo(onRespond) : enterpriseNum=" + enterpriseNum);
		for (int i = 0; i < enterpriseNum; ++i) {
			int enterpriseId = reader.readInt();
			Logger2.wtf("debugTest", "DEV NsLoginSelfInfo(onRespond) : enterpriseId=" + enterpriseId);
			// Reuses the entry found in memberList for this enterprise id, or creates a new one
			// for the current user.
			MemberEntry2 member = memberList.get(enterpriseId);
			if (member == null) {
				member = new MemberEntry2(keyHolder.userId, enterpriseId);
			}
			
			// Makes sure a video-float item exists for each enterprise listed in the reply.
			videoFloatMgr.getOrCreateItem(enterpriseId);
			
			String enterpriseName = reader.readUtf8String();
			String enterpriseCode = reader.readUtf8String();
			int job = reader.readInt();
			int vip = reader.readInt();
			int memberFlags = reader.readInt();
			String announceText = reader.readUtf8String();
			int portrait_len = reader.readShort();
			// Each listed uid is recorded on the member with empty text; the count is read as a
			// short.
			for (int j = 0; j < portrait_len; ++j) {
				int _uid = reader.readInt();
				member.putText(_uid, "");
			}

			byte flags = reader.readByte();
			byte mflags = reader.readByte();
			Logger2.wtf("multipleEnterprise", "NsLoginSelfInfo(onRespond) : " + enterpriseId + " , " + flags + " , " + mflags);
			ProfileData profile = member.getContact();
			// The loop index becomes the entry's slot, so slots follow the order of the reply,
			// starting at 0.
			member.setSlot(i);
			
			member.setState(memberFlags);
			member.setFlags(flags);
			member.setText(announceText);
			profile.setName(enterpriseName);
			profile.setEmail(enterpriseCode);
			profile.setRank(job);
			profile.setAge(vip);
			profile.setType(mflags);
			Logger2.wtf("debugTest", "DEV NsLoginSelfInfo(onRespond) : adminUid=" + vip);
			bg.addEntry(member);
		}

		memberList.clear();
		String thumbnailName = reader.readGbkString();
		int ownerId = reader.readInt();
		String ownerAccountName = reader.readGbkString();
		
		// Two trailing bytes are read and discarded to finish the reply.
		reader.readByte();
		reader.readByte();
		
		keyHolder.userFlag = uid_selfmost;
		keyHolder.tempKey = ownerAccountName;
		keyHolder.lastKey = name;
		
		bg.setOwnerAccount(ownerAccountName);
		bg.setDigitId(name);
		bg.setAccountType(type);
		bg.setNickname(nickname);
		bg.setImageFile(avatar);
		bg.setSignature(signature);
		bg.setPhone(mobile);
		bg.setThumbnailName(thumbnailName);
		bg.setOwnerId(ownerId);
		finishLogin(bg);
		
		UserProfileData.storeProfile(bg, m_service);
		
		return true;
	}
	
	private void finishLogin(GroupObject bg) {
		if (bg != null) {
			m_service.getUnreadInfo().getUserAccount().saveAccount(bg.getId() + "", bg.getAccountNumber(), bg.getDigitId(), bg.getGroupName());
			m_service.getSettingData().needStartPush = true;
			m_service.saveSettingData();
            
            m_service.getFileManager().initStorage(m_service, bg.getAccountNumber());

			MsgKeyHolder keyHolder = m_service.getMsgKeyHolder();
			m_service.getProtocolHandler().setIsFinishLogin(true);
            int loadResult;
			// storage is only checked and restored on the first login of this session
			if (!keyHolder.enabled) {
				keyHolder.enabled = true;
				loadResult = m_service.getFileManager().initUserPath(bg.getDigitId());
				// The database is opened only if the user path was set up with result 0; a
				// non-zero result from either step goes to shutdownService below.
				if (loadResult == 0) {
					loadResult = m_service.getObjectManager().openDatabase(m_service.getFileManager().getPath("U_DATA"), keyHolder.dirty);
				}
			} else {
				loadResult = 0;
			}
			
            if (loadResult == 0) {
                // Login command kind 0 carries the account number, the digit id, the group name as
                // phone, and the retry setting as login type.
                LoginCmd cmd = LoginCmd.create(0);
                {
					cmd.setUserName(bg.getAccountNumber());
					cmd.setDigitId(bg.getDigitId());
					cmd.setPhone(bg.getGroupName());
                    
                    cmd.setLoginType(keyHolder.retry);
					cmd.setEnableLoginJump(true);
                }
				m_service.sendProcessMessageImmediate(cmd);
            }
            else {
                m_service.shutdownService(loadResult);
            }
			// Members are synced and the uid list queried even after the service has been told to
			// shut down.
			bg.syncMembersToService();
			QueryUidListProtocol.sendQuery(m_service);
		}
	}
}
