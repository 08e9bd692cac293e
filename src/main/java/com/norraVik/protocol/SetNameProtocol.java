package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.database.WebAppDb;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.ChatSettings;
import com.norraVik.objects.MemberEntry2;
import com.norraVik.objects.ProfileData;
import com.norraVik.processPM.EnterpriseInfoRequest;

public class SetNameProtocol extends ProtocolBase {

	private String name = null;

	public SetNameProtocol(CoService service) {
		super(2105, service);
	}

	public static void sendName(CoService service, String name) {
		SetNameProtocol protocol = (SetNameProtocol) service.getProtocolHandler()
				.getCCProtocol(2105);
		protocol.setName(name);
		protocol.send();
	}

	private void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean onSend(WriteBuffer out) {
		out.writeUtf8String(this.name);
		Logger2.warn("protocol_info", "0x839, send, name=" + this.name);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buff) {
		// Every field is read before the result is checked, so a failed reply must still carry the
		// whole record.
		boolean result = buff.readByte() == 0;
		String desc = buff.readUtf8String();
		int cId = buff.readInt();
		String staffName = buff.readUtf8String();
		String email = buff.readUtf8String();
		int age = buff.readInt();
		int rank = buff.readInt();
		int flags = buff.readInt();
		Logger2.warn("protocol_info", "0x839, respond, name=" + staffName + ", result=" + result + ", desc=" + desc);
		// The same sub-command 5 message reports both outcomes. On failure it carries only desc.
		EnterpriseInfoRequest m = EnterpriseInfoRequest.ofSubCmd(5);
		if (!result) {
			m.setRetString(desc);
			super.m_service.postProcessMessage(m);
		} else {
			int uId = super.m_service.getMsgKeyHolder().userId;

			// Builds the current user's membership in company cId from the reply fields.
			MemberEntry2 me = new MemberEntry2(uId, cId);
			ProfileData cp = me.getContact();
			cp.setName(staffName);
			cp.setEmail(email);
			cp.setAge(age);
			cp.setRank(rank);
			me.setState(flags);

			m.setIntSlot1(cId);
			m.setBoolSlot17(true);
			m.setStringSlot4(email);
			m.setIntSlot13(age);
			m.setIntSlot14(rank);
			m.setIntSlot12(flags);
			m.setName(staffName);
			m.setRetString(desc);
			super.m_service.postProcessMessage(m);

			ChatSettings ep = super.m_service.getVideoFloatManager().getOrCreateItem(cId);
			ep.setVibrate(true);
			ep.setShowPreview(true);
			super.m_service.getObjectManager().getBgU().notifyStagePrivilege(cId);
			// Joins only after the UI message is posted and the company settings are created.
			super.m_service.joinCompany(me);
			WebAppDb apps = super.m_service.getDatabaseManager().getChatTable(2);
			// Cache 2 is closed and removed after joining. If it is absent, this step is skipped.
			if (apps != null) {
				// DbTable holds no handle of its own, so dropping it from the map is the close.
				super.m_service.getDatabaseManager().removeChatTable(2);
			}
		}
	}
}
