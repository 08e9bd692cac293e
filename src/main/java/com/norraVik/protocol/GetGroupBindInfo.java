/*
 * Checks a group's binding status under command 1881. packBody sends groupId. The reply carries a
 * sub-command, a group id and a result, and on result 0 also three short counts. Sub-commands 2, 3
 * and 4 map to channel types 1, 2 and 3 for the group's chat key, and the counts are checked in
 * priority order to choose one notice string.
 */
package com.norraVik.protocol;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsgManagerBg;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;

public class GetGroupBindInfo extends MultiSubProtocol{
	
	private int groupId = -1;

    public GetGroupBindInfo(CoService coService){
    	super(1881, coService);
    }
	private int memberCount = -1;
	
	@Override
	public boolean packBody(int callbackParam, WriteBuffer bw) {
		
		bw.writeInt(groupId);
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer br) {
		byte subcmd=br.readByte();
		int gid=br.readInt();
		byte result=br.readByte();
		
		Logger2.verbose("NsGetGroupBindInfo,onRespond,subId:" + subcmd + ",gid:" + gid + ",isSuccess:" + result);
		int channelType = -1;
		switch (subcmd) {
			case 0x02:
				channelType = 1;
				break;
			case 0x03:
				channelType = 2;
				break;
			case 0x04:
				channelType = 3;
				break;
			default:
				break;
		}
		
		// Only a result of 0 carries the counts; for any other result handling ends after the
		// header.
		if(result == 0){
			int noPhoneNum = br.readShort();
			int inactiveNum = br.readShort();
			int hasBindVoiceNum = br.readShort();
			
			ChatMsgManagerBg chatMsgManager = m_service.getChatMsgManager();
			String groupKey = BaseChatObject.makeHashKey(channelType, gid);
			
			if (hasBindVoiceNum > 0) {
				String uids = m_service.getString(R.string.not_all_bind_cell_phone);
			} else if(inactiveNum>0){
				String uids = m_service.getString(R.string.not_all_activate_account);
			} else if (noPhoneNum > 0 && m_service.getObjectManager().getAccount(m_service.getMsgKeyHolder().userId).getBalance() < noPhoneNum * ((memberCount - 1) / 70 + 1)) {
				//判断余额是否足够
				String uids = m_service.getString(R.string.lack_sms_normal_remaind);
			}
		}
	}
}
