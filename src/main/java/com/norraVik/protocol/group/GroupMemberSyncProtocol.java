/*
 * Synchronises the full set of discussion groups and their hint flags with the server (code 1847)
 * across several reply packets. requestReset sends sub 0, and the replies are handled by sub: 0
 * clears the per-sync caches, 1 delivers groups with their names, 2 delivers hint flags and 15
 * ends the sync. At the end, any locally known group that did not arrive in a sub-1 packet is
 * deleted, and its queued outgoing messages are dropped. The members map gives a correct result
 * only when a sub-0 reply has cleared it before the sub-1 packets of the same run.
 */
package com.norraVik.protocol.group;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.DiscussGroup;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.protocol.ProtocolBase;

/*
 * 0x737,同步讨论组成员变化
 * */
public class GroupMemberSyncProtocol extends ProtocolBase {
	/**
	 * Hash keys of the groups deleted at the end of a sync; filled and used within sub 15.
	 */
	private ConcurrentObjectList<String> removeFriends;

	private int m_sub = 0;
	/**
	 * Each value holds the group's name text and its id as a string.
	 */
	private HashList<String, String[]> members = null; // 本次同步到的讨论组，以讨论组 hashKey 为 key

	public GroupMemberSyncProtocol(CoService coService) {
		super(1847, coService);
	}

	public static void requestReset(CCProtocolHandler h) {
		GroupMemberSyncProtocol protocol = (GroupMemberSyncProtocol) h.getCCProtocol(1847);
		protocol.m_sub = 0;
		protocol.send();
	}

	/**
	 * Both caches are created on first use, so a reply that arrives before any reset does not find
	 * them null.
	 */
	private void ensureCaches() {
		if (this.members == null) {
			this.members = new HashList<String, String[]>();
		}

		if (this.removeFriends == null) {
			this.removeFriends = new ConcurrentObjectList<String>();
		}
	}

	@Override
	public boolean onSend(WriteBuffer out) {
		// m_sub is only ever set by requestReset, which sets it to 0.
		out.writeInt(this.m_sub);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer rr) {
		byte sub = rr.readByte();
		ensureCaches();
		int gid;
		String hashKey;
		Logger2.debug(sub + "");
		switch (sub) {
		case 0:
			this.members.clear();
			this.removeFriends.clear();
			break;
		case 1:
			int itemCount1 = rr.readShort();
			Logger2.info("0x737 len=" + itemCount1);

			for (int i = 0; i < itemCount1; ++i) {
				gid = rr.readInt();
				String memberInfo = rr.readUtf8String();

				DiscussGroup discussG = m_service.getObjectManager().getDisGroup(gid);
				discussG.setDraftText(memberInfo);

				m_service.getObjectManager().getBgT().addFriendGroup(discussG);

				// 记录本次同步到的讨论组
				hashKey = BaseChatObject.makeHashKey(2, gid);
				// In sub 15, this key decides which groups are kept: only groups recorded here
				// survive.
				this.members.append(hashKey, new String[] { memberInfo, gid + "" });
			}

			break;
		case 2:
			// Starts from the active groups; each gid seen in this packet is taken out, and
			// whatever remains gets mode 0.
			HashList<Integer, DiscussGroup> badGroups = m_service.getObjectManager().getActiveDisGroups();

			int itemCount2 = rr.readShort();
			Logger2.info("0x737 len=" + itemCount2);

			for (int i = 0; i < itemCount2; ++i) {
				gid = rr.readInt();
				byte msgHint = rr.readByte();
				Logger2.info("讨论组测试, 0x737, msgHint, gid=" + gid + ", flag=" + msgHint);
				DiscussGroup discussG = m_service.getObjectManager().getDisGroup(gid);
				discussG.setMode(msgHint);
				// For example, with active groups 5 and 8 and a packet listing only 5 with flag 1,
				// group 5 gets mode 1, and group 8 is left over and gets mode 0.
				if (badGroups.containsKey(gid)) {
					badGroups.remove(gid);
				}
				m_service.sendObjectMessageRaw(discussG);
			}

			// 剩余未出现号码没有消息提示
			int size = badGroups.size();
			for (int i = 0; i < size; ++i) {
				DiscussGroup discussG = badGroups.getAt(i);
				discussG.setMode(0);
				m_service.sendObjectMessageRaw(discussG);
			}

			break;

		case 15:
			String current = m_service.getChatMsgManager().getChatHashKey();
			// If the current chat hash key is a type-2 group that was not returned in this sync, a
			// type-9 LoginCmd is posted with that key.
			if (!TextUtils.isEmpty(current) && BaseChatObject.parseHashType(current) == 2
					&& !this.members.containsKey(current)) {
				LoginCmd recentCmd = LoginCmd.create(9);
				recentCmd.setHashKey(current);

				m_service.postProcessMessage(recentCmd);
			}
			// Emptied before reuse so that only groups removed in this run are listed.
			if (null != removeFriends) {
				removeFriends.clear();
			}
			m_service.getObjectManager().getCacheMgr().setTypeH(TimeUtil.getElapsedSeconds());
			m_service.getObjectManager().replaceUserAndLoginData();

			// All stored groups are deleted from chat history before the in-memory map is pruned.
			m_service.getDatabaseManager().getChatHistoryTable().deleteAllGroups();

			// 同时把以前有，但是本次没有回来的讨论组都删除掉
			for (int i = m_service.getObjectManager().getDisGroupMap().size() - 1; i >= 0; --i) {
				DiscussGroup sptr = m_service.getObjectManager().getDisGroupMap().getAt(i);
				hashKey = sptr.getHashKey();
				if (!this.members.containsKey(hashKey)) {
					m_service.getObjectManager().removeDisGroup(sptr.getId());
					removeFriends.add(sptr.getHashKey());

				}
			}
			m_service.getObjectManager().bindDisGroupMap();

			m_service.getObjectManager().replaceDisGroupAll();

			// For each deleted group, its queued outgoing messages are dropped and ensureLoaded is
			// called with its hash key.
			for (int i = 0; i < removeFriends.size(); i++) {
				m_service.getSendingMsgManager().removeSendMsgsByName(removeFriends.get(i));
				m_service.getObjectManager().getAccountBG().ensureLoaded(removeFriends.get(i));
			}
			break;
		}
	}

}
