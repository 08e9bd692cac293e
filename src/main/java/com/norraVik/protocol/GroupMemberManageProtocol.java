/*
 * Handles replies for command 1147; packBody writes no body. Sub-command 2 reports the outcome of
 * a group member application. It maps the raw result byte to one of three outcome codes, posts the
 * code in a GroupApplyPM with sub-command 9, and removes the chat whose key is the group id
 * followed by the controller id.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.GroupApplyPM;

public class GroupMemberManageProtocol extends MultiSubProtocol {
	public GroupMemberManageProtocol(CoService service) {
		super(1147, service);
	}

	@Override
	public boolean packBody(int subCmd, WriteBuffer buffer) {
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buffer) {
		final byte sub = buffer.readByte();
		Logger2.debug("NsNorGroupMemberManage sub0x" + sub);
		// Masking with 0xFF reads the byte as 0 to 255, so values above 127 do not become
		// negative; only sub-command 2 is handled.
		switch (sub & 0xFF) {
		case 2:
			/* 群成员管理响应 */
			int notifyMsgID  = buffer.readInt();
			int applyGid     = buffer.readInt();
			byte result      = buffer.readByte();
			int controllerID = buffer.readInt();

			// Results 0, 2 and 4 map to 1; results 1 and 3 map to 2; results 5 to 7 map to 3. Any
			// other result stays -1, which is sent as the byte 0xFF.
			int applyRet = -1;
			switch(result){
			case 0:
			case 2:
			case 4:
				applyRet = 1;
				break;
				
			case 1:
			case 3:
				applyRet = 2;
				break;
				
			case 5:
			case 6:
			case 7:
				applyRet = 3;
				break;
			}
			GroupApplyPM applyPM = GroupApplyPM.ofSubCmd(9);
			applyPM.setApplyId(0, notifyMsgID);
			applyPM.setApplyGid(0, applyGid);
			applyPM.setApplyRes((byte)applyRet);
			m_service.postProcessMessage(applyPM);
			
			// The key is a plain string join, so group 12 with controller 34 gives "1234".
			m_service.getChatMsgManager().removeChat(""+applyGid+controllerID);
			break;
		}
	}
}
