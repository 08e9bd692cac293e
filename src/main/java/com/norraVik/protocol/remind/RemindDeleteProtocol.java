/*
 * Asks the server to delete a reminder under command 1365; on the reply it drops the reminder
 * locally and posts a delete notice. sendDelete stores the reminder on the shared instance before
 * send, and onSend writes only its last id.
 */
package com.norraVik.protocol.remind;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.RepeatSchedule;
import com.norraVik.processPM.NotifyRemindPM;
import com.norraVik.protocol.ProtocolBase;

public class RemindDeleteProtocol extends ProtocolBase {
	private RepeatSchedule mReminder;

	public RemindDeleteProtocol(CoService service) {
		super(1365, service);
		mReminder = null;
	}

	public static void sendDelete(CoService service, RepeatSchedule reminder) {
		RemindDeleteProtocol deletePt = (RemindDeleteProtocol) service.getProtocolHandler().getCCProtocol(
				1365);
		deletePt.setReminder(reminder);
		deletePt.send();
	}

	@Override
	public boolean onSend(WriteBuffer outBuffer) {
		outBuffer.writeInt(mReminder.getLastId());
		return true;
	}

	private void setReminder(RepeatSchedule reminder) {
		mReminder = reminder;
	}

	@Override
	public void onRespond(ReadBuffer inBuffer) {
		byte result = inBuffer.readByte();
		int id = inBuffer.readInt();
		// The notice carries one entry under sub-command 2 with the result and id; it is posted
		// whether or not the delete succeeded, while the local removal happens only for result 0.
		NotifyRemindPM remindPM = NotifyRemindPM.createForSubCmd(2);
		remindPM.setSize(1);
		remindPM.setResult(0, result);
		remindPM.setId(0, id);
		if (result == 0) {
			m_service.getObjectManager().getBgX().removeReminder(id);
		}

		m_service.postProcessMessage(remindPM);
	}
}
