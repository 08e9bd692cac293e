/*
 * Handles the reply announcing that a reminder is done. onSend writes nothing and returns false.
 * onRespond forwards the remind ID and notify time to the activity process. It then shows a
 * completion notification only when the remind is cached and is not the one returned by
 * getCurrentRemindID.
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
 * 通知完成消息提醒
 */

public class NsRemindDone extends CCBaseProtocol
{
	public static final int CMD = 0x559;

	public NsRemindDone(CoService _service) {
		super(CMD, _service);
	}

	@Override
	public boolean onSend(SendBuffer _sendbuf)
	{
		return false;
	}

	@Override
	public void onRespond(ReadBuffer _readbuf)
	{

		int _remindID = _readbuf.getint();
		int _notifyTime = _readbuf.getint();

		RemindPM _pm = RemindPM.genProcessMsg(RemindPM.SUB_ONE_DONE);
		_pm.setSize(1);
		_pm.setRemindID(0, _remindID);
		_pm.setNotifyTime(0, _notifyTime);
		m_service.getCCServiceController().sendMessageToActivityProcess(_pm);

		// A remind missing from the cache gets no notification, but it was still reported to the
		// activity above.
		Remind _remind = m_service.getCCObjectManager().getRemindBG().getRemind(_remindID);
		if (_remind != null) {
			if (_remindID != m_service.getCCObjectManager().getRemindBG().getCurrentRemindID()) { // 非当前查看提醒
				CCNotificationMgr.showRemindDoneNotify(m_service, _remind);
			}
		}


	}

}
