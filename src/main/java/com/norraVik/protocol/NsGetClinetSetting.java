/*
 * Requests a client setting from the server under command 1606 and stores the answer on the
 * logged-in user. sendNsGetPushCardColor takes the instance registered for this command from the
 * protocol handler and sends sub-command 0x05. onSend writes no body for that sub-command.
 * onRespond reads the sub-command byte back and, for 0x05, reads a low-half int that becomes the
 * user's message push card color.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.User;

public class NsGetClinetSetting extends CCBaseSubProtocol
{
    public static final int CMD = 1606;
    
    //子cmd
    public static final int PUSH_CARD_COLOR = 0X05;  //消息气泡颜色
    
    //=====对外方法=====
    public static void sendNsGetPushCardColor(CCProtocolHandler _hnd)
    {
    	NsGetClinetSetting req = (NsGetClinetSetting)_hnd.getCCProtocol(CMD);
        req.send(PUSH_CARD_COLOR);
    }	
	

    // =============== 初始化参数 ===============
    public NsGetClinetSetting(CoService _service)
	{
		super(CMD, _service);
	}
    
	/**
	 * 依据子命令打包发送数据
	 * @param _subCMD
	 * @param _sendbuf
	 * @return
	 */
	public boolean onSend(int _subCMD, SendBuffer _sendbuf){
		switch(_subCMD){
		case PUSH_CARD_COLOR:
			break;
		}
		return true;
	}
	
	/**
	 * 处理返回
	 */
	public void onRespond(ReadBuffer _readbuf){
		int subid = _readbuf.getbyte();
		switch (subid)
		{
			case PUSH_CARD_COLOR:
				int cardColor = _readbuf.getlowhalfInt();
				// The user is looked up by the ID held in the login parser. Reply sub-commands
				// other than 0x05 are read only as far as their byte and are ignored.
				User user = m_service.getCCObjectManager().getUser( m_service.getLSParser().m_userID);
				user.setMsgPushCardColor(cardColor);
				break;
		}
	}
}
