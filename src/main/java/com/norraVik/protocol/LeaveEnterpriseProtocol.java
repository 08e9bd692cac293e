/*
 * Asks the server to remove the current user from an enterprise and, on success, clears the local
 * state tied to it. sendLeaveEnterprise stores the id and verification code on the shared instance
 * and sends. onRespond reads the id, a type and a result code. A non-zero code is reported only
 * through a sub-command 9 request message. A zero code resets the user's enterprise id, removes
 * the video-float, department, group and list entries for that id, deletes the collected chat
 * sessions, and posts sub-command 3 with the id and type.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.VideoFloatManager;
import com.norraVik.objmgr.background.CoGroupListBackground;
import com.norraVik.processPM.EnterpriseInfoRequest;

import java.util.LinkedList;

public class LeaveEnterpriseProtocol extends ProtocolBase {
	// exchange with server
	private int enterpriseId = 2;
	private String verifyCode;

	public LeaveEnterpriseProtocol(CoService service) {
		super(2116, service);
	}

	public static void sendLeaveEnterprise(CoService service, int nEnterpriseId, String strVerifyCode) {
		Logger2.wtf("debugTest", "DEV NsLeaveEnterprise(sendNsLeaveEnterprise) : enterpriseId=" + nEnterpriseId + "verifyCode=***");
		LeaveEnterpriseProtocol ccProtocol = (LeaveEnterpriseProtocol) service.getProtocolHandler().getCCProtocol(2116);
		ccProtocol.setParams(nEnterpriseId, strVerifyCode);
		ccProtocol.send();
	}

	private void setParams(int nEnterpriseId, String strVerifyCode) {
		this.enterpriseId = nEnterpriseId;
		this.verifyCode = strVerifyCode;
	}

	@Override
	public boolean onSend(WriteBuffer writer) {
		writer.writeInt(enterpriseId);
		writer.writeGbkString(verifyCode);
		return true;
	}


	@Override
	public void onRespond(ReadBuffer reader) {
		int nEnterpriseId = reader.readInt();
		byte _type = reader.readByte();
		byte code = reader.readByte();
		Logger2.wtf("debugTest", "DEV NsLeaveEnterprise(onRespond) : enterpriseId=" + nEnterpriseId + "type=" + _type + " result=" + code);
		if (code != 0) {
			EnterpriseInfoRequest msg = EnterpriseInfoRequest.ofSubCmd(9);
			{
				msg.setByteSlot29(code);
			}
			m_service.postProcessMessage(msg);
			return;
		}

		CCObjectManager objMgr = m_service.getObjectManager();
		CoGroupListBackground groupListBg = objMgr.getBgT();
		// Filled by the steps below with the keys of sessions that go away with the enterprise,
		// then used once by removeSessionsByKeys, so those steps must run before that call.
		LinkedList<String> lsSessionRemoved = new LinkedList<>();
		// The current user has left the enterprise, so his enterprise id goes back to -1 (none).
		m_service.getCurrentUser().setEnterpriseId(-1);

		VideoFloatManager floatMgr = m_service.getVideoFloatManager();
		floatMgr.removeItem(nEnterpriseId);
		// The fixed session key of type 0, id 7 is removed only when no video-float item remains
		// active after this enterprise's item is dropped.
		if (floatMgr.isAllIdle()) {
			lsSessionRemoved.add(BaseChatObject.makeHashKey(0, 7));
		}

		{
			groupListBg.disbandEnterpriseDepartment(nEnterpriseId, lsSessionRemoved);
		}
		{
			objMgr.getBgW().remove(nEnterpriseId);
			groupListBg.saveGroupNames(nEnterpriseId, lsSessionRemoved);
			groupListBg.notifyGroupList(1);
		}

		objMgr.getBgB().removeId(nEnterpriseId);

		m_service.getChatMsgManager().removeSessionsByKeys(lsSessionRemoved);
		// Only type 2 also deletes the company from the phone contact table.
		if (_type == 2) {
			m_service.getDatabaseManager().getPhoneContactTable().deleteCompany(nEnterpriseId);
		}

		EnterpriseInfoRequest msg = EnterpriseInfoRequest.ofSubCmd(3);
		{
			msg.setIntSlot1(nEnterpriseId);
			msg.setByteSlot15(_type);
		}
		m_service.postProcessMessage(msg);

		// The source also asked for an "unconfirmed count" (5, 6) here; no protocol for it exists
		// in this tree, so the request is not sent.
	}
}
