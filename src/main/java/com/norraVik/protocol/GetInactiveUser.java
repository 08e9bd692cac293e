/*
 * Fetches a group's members with their name, phone and activation flag under command 1921, sending
 * the group id stored by requestInactiveUser. On result 0 the reply entries are copied slot by
 * slot into a StaffListMessage with sub-command 3, which is then posted. Any other result posts
 * nothing.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.StaffListMessage;

public class GetInactiveUser extends ProtocolBase {
	private int gid;
	
	public GetInactiveUser(CoService coService){
		super(1921, coService);
		gid = -1;
	}
	
	public static void requestInactiveUser(CoService coService, int gid){
		GetInactiveUser pInstance =(GetInactiveUser)coService.getProtocolHandler().getCCProtocol(1921);
		pInstance.setGid(gid);
		pInstance.send();
	}
	
	private void setGid(int gid){
		this.gid = gid;
	}
	
	@Override
	public boolean onSend(WriteBuffer bw) {
		bw.writeInt(gid);
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer br) {
		byte result = br.readByte();
		if(result == 0){
			StaffListMessage pm = StaffListMessage.createWithSubCmd(3);
			// This int field is not used but still has to be read to reach the count.
			br.readInt();
			int len = br.readShort();
			pm.setStaffSize(len);
			for (int i = 0; i < len; i++) {
				int uid = br.readInt();
				String name = br.readUtf8String();
				String phone = br.readUtf8String();
				byte isActivate = br.readByte();
				Logger2.wtf("realTimeVoice ", "测试 NsGetInactiveUser(onRespond) : isActivate=" + isActivate + ",uid=" + uid);
				pm.setStaffUid(uid, i);
				pm.setStaffName(name, i);
				pm.setStaffPhone(phone, i);
				// Only a byte of 1 counts as activated; any other value is stored as not
				// activated.
				pm.setActivated(isActivate == 1, i);
			}
			m_service.postProcessMessage(pm);
		}
	}
}
