/*
 * Handles the server's reply to a request to join a normal group (code 1142); nothing is packed
 * for sending. On result 0 it reads a fixed sequence of group fields, copies them onto the group
 * object and publishes the update. It then updates enterprise membership and the stored group, and
 * posts a GroupApplyPM with sub-command 1 carrying the id, name, enterprise id and nickname. Any
 * other result is only logged.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.GroupInfo3;
import com.norraVik.processPM.GroupApplyPM;
import com.norraVik.protocol.MultiSubProtocol;

/*
 * 普通群申请加入
 * */
public class NorGroupJoinProtocol extends MultiSubProtocol {

	public NorGroupJoinProtocol(CoService coService) {
		super(1142, coService);
	}

	@Override
	public boolean packBody(int sub, WriteBuffer out) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer rr) {
		byte result = rr.readByte();
		Logger2.debug("" + result);
		// Only result 0 has a body to parse. The reads below must follow the wire order exactly,
		// including the skipped fields.
		switch (result) {
		case 0:
			int gid = rr.readInt();
			Logger2.debug("" + gid);
			rr.readInt();
			String gname = rr.readUtf8String();
			byte category = rr.readByte();
			byte nickNameFlag = rr.readByte();
			String myNickName = rr.readUtf8String();

			rr.readInt();
			boolean isHidden = (rr.readByte() == 1) ? true : false;
			int enterpriseId = rr.readInt();
			rr.readUtf8String();
			rr.readByte();
			// Visible and locked are true when their byte is 0, the reverse of the hidden byte,
			// which is true when it is 1.
			boolean isVisibility = (rr.readByte() == 0) ? true : false;
			boolean isLocked = (rr.readByte() == 0) ? true : false;

			// The watermark short is always read to keep the stream aligned. When the preceding
			// byte is nonzero the value becomes -1; for example, bytes 1 then 3 give -1.
			boolean hasWaterMark = (rr.readByte() == 0);
			int waterMarkFlag = rr.readShort();
			if (!hasWaterMark) {
				waterMarkFlag = -1;
			}

			Logger2.trace("mirror_zh", "NsNorGroupJoin:onRespond:60:waterMarkFlag=" + waterMarkFlag);
			GroupInfo3 norGroupSptr = m_service.getObjectManager().getNorGroup(gid);

			norGroupSptr.setDraftText(gname);
			norGroupSptr.setPosition(category);

			norGroupSptr.setLimit(nickNameFlag);
			norGroupSptr.setNickInGroup(myNickName);
			norGroupSptr.setHidden(isHidden);

			norGroupSptr.setSourceId(enterpriseId);
			norGroupSptr.setVisible(isVisibility);
			norGroupSptr.setLocked(isLocked);
			norGroupSptr.setGroupId(waterMarkFlag);

			// The starred byte comes last in the packet and is read after the other fields have
			// been set.
			boolean isStarred = (rr.readByte() == 1);
			norGroupSptr.setStarred(isStarred);

			norGroupSptr.sendGroupUpdate();

			m_service.getObjectManager().getBgT().updateEnterpriseGroupMember(enterpriseId, norGroupSptr);

			BaseChatObject.makeHashKey(1, gid);

			m_service.getObjectManager().replaceNorGroupDb(gid);
			
			GroupApplyPM pm = GroupApplyPM.ofSubCmd(1);
			pm.setId(gid);
			pm.setName(gname);
			pm.setEnterpriseId(0, enterpriseId);
			// The nickname in the group is passed through setAnnouncement.
			pm.setAnnouncement(myNickName);
			pm.setApplyOpt((byte) 0);
			pm.setCreateNormalGroupType(2);
			m_service.postProcessMessage(pm);

			break;
		}
	}
}
