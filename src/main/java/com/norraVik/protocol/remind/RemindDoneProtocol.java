/*
 * Handles a command 1369 message from the server that carries a reminder id and a time. It posts a
 * one-entry notice under sub-command 4 with both values, then stores the time on the reminder;
 * onSend writes nothing and returns false.
 */
package com.norraVik.protocol.remind;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.RepeatSchedule;
import com.norraVik.objmgr.background.RemindBgManager;
import com.norraVik.processPM.NotifyRemindPM;
import com.norraVik.protocol.ProtocolBase;

public class RemindDoneProtocol extends ProtocolBase {
	public RemindDoneProtocol(CoService service) {
		super(1369, service);
	}

	@Override
	public boolean onSend(WriteBuffer outBuffer) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer inBuffer) {
		int reminderId = inBuffer.readInt();
		int doneTime = inBuffer.readInt();
		NotifyRemindPM remindPM = NotifyRemindPM.createForSubCmd(4);
		remindPM.setSize(1);
		remindPM.setId(0, reminderId);
		remindPM.setTime(0, doneTime);
		m_service.postProcessMessage(remindPM);

		RemindBgManager bgManager = m_service.getObjectManager().getBgX();
		Logger2.verbose(
				"NsRemindDone," + "remind:" + reminderId + "," + "notify time:" + TimeUtil.formatTime(doneTime, "yyyy-MM-dd HH:mm:ss"));
		RepeatSchedule reminder = bgManager.getOrCreateReminder(reminderId);
		// getOrCreateReminder means an unknown id yields a new entry rather than null, and the
		// done time is kept in the count field.
		reminder.setCount(doneTime);
	}
}
