/*
 * Asks the server to delete one reminder by ID and applies the answer. sendNsRemindDel stores the
 * Remind, and onSend writes only its RemindID. onRespond reads the result and the ID. When the
 * result is 0, it drops the cached remind and its system notification. In every case it forwards a
 * one-entry SUB_DELETE message to the activity process.
 */
package com.norraVik.protocol.remind;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.SendBuffer;
import com.norraVik.objects.Remind;
import com.norraVik.objmgr.CCNotificationMgr;
import com.norraVik.processPM.RemindPM;
import com.norraVik.protocol.CCBaseProtocol;

/**
 * 删除指定的消息提醒
 */
public class NsRemindDel extends CCBaseProtocol
{

	public static final int CMD = 0x555;

	private Remind m_remind = null;

	public NsRemindDel(CoService _service) {
		super(CMD, _service);
	}

	public static void sendNsRemindDel(CoService _coService, Remind _remind)
	{
		NsRemindDel _tmp = (NsRemindDel) _coService.getCCProtocolHandler().getCCProtocol(NsRemindDel.CMD);
		_tmp.setRemind(_remind);
		_tmp.send();
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf)
	{
		_sendbuf.setint(m_remind.getRemindID());
		return true;
	}

	public void setRemind(Remind _remind) {
		m_remind = _remind;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{
		// The reply order is the result byte, then the remind ID, the reverse of the add reply.
		int _result = _readbuf.getbyte();
		int _remindID = _readbuf.getint();

		RemindPM _pm = RemindPM.genProcessMsg(RemindPM.SUB_DELETE);
		_pm.setSize(1);
		_pm.setRemindResult(0, _result);
		_pm.setRemindID(0, _remindID);

		// On failure the cache and the notification are left untouched, and the activity still
		// learns the result through _pm.
		if (_result == 0) {
			m_service.getCCObjectManager().getRemindBG().deleteRemind(_remindID);
			CCNotificationMgr.cancelNotify(CCNotificationMgr.makeRemindIDToNotifyID(_remindID));
		}

		// 发送数据到窗台
		m_service.getCCServiceController().sendMessageToActivityProcess(_pm);
	}


}
