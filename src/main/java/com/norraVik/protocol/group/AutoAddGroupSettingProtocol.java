/*
 * Asks the server, with protocol code 1917 and sub 1, for the auto-add group setting of one
 * enterprise. It forwards the returned int list as a GroupInfoRequest with sub-command 17.
 * requestAutoAddGroupSetting stores the id on the handler's shared instance before sendWithSub,
 * and packBody writes it back out as the body.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.protocol.MultiSubProtocol;

public class AutoAddGroupSettingProtocol extends MultiSubProtocol {

	public AutoAddGroupSettingProtocol(CoService coService) {
		super(1917, coService);
	}

	public static void requestAutoAddGroupSetting(CCProtocolHandler h, int eid) {
		AutoAddGroupSettingProtocol protocol = (AutoAddGroupSettingProtocol) h
				.getCCProtocol(1917);
		protocol.enterpriseId = eid;
		protocol.sendWithSub(1);
	}
	private int enterpriseId = 0;
	

	@Override
	public boolean packBody(int sub, WriteBuffer out) {
		out.writeInt(this.enterpriseId);
		Logger2.debug("NsGetAutoAddGroupSettingInfo(onSend) : eid=" + this.enterpriseId);

		return true;
	}

	@Override
	public void onRespond(ReadBuffer rr) {
		// Only sub 1 is handled; other subs leave the rest of the reply unread.
		final byte subType = rr.readByte();

		switch (subType) {
		case 1:
			int eid = rr.readInt();
			// The count is a single signed byte, so values above 127 come out negative, and then
			// no entries are read.
			byte numBranch = rr.readByte();

			Logger2.debug("NsGetAutoAddGroupSettingInfo(onRespond) : eid=" + eid + " num=" + numBranch);

			GroupInfoRequest request = GroupInfoRequest.ofSubCmd(17);

			request.setGroupSize(numBranch);
			// Each entry is one int, stored at its index as a member uid; the loop consumes
			// exactly numBranch ints, so the packet must hold that many.
			for (int i = 0; i < numBranch; i++) {
				int district = rr.readInt();
				request.setMemberUid(i, district);
			}

			m_service.postProcessMessage(request);
    		break;
		}
	}

}
