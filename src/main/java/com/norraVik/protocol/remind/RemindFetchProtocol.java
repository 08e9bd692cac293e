/*
 * Reads one reminder sent by the server under command 1364 and overwrites the local copy held by
 * the background manager, creating that copy if the id is new. onSend writes nothing and returns
 * false.
 */
package com.norraVik.protocol.remind;

import com.norraVik.misc.ServerTypeMapper;
import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.RepeatSchedule;
import com.norraVik.objmgr.background.RemindBgManager;
import com.norraVik.protocol.ProtocolBase;

public class RemindFetchProtocol extends ProtocolBase {
	public RemindFetchProtocol(CoService service) {
		super(1364, service);
	}

	@Override
	public boolean onSend(WriteBuffer outBuffer) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer inBuffer) {
		RemindBgManager bgManager = m_service.getObjectManager().getBgX();
		RepeatSchedule reminder = bgManager.getOrCreateReminder(inBuffer.readInt());
		reminder.setHour(inBuffer.readInt());
		reminder.setMode(inBuffer.readByte());
		reminder.setInterval(inBuffer.readInt());
		reminder.setLabel(inBuffer.readUtf8String());
		reminder.setNote(inBuffer.readUtf8String());
		// Unlike the add reply, a sync byte sits between the note and the target count here.
		reminder.setLastSync(inBuffer.readByte());
		reminder.setPriority(inBuffer.readShort());
		// Tags are cleared first, so a repeated fetch replaces the target list instead of
		// appending to it.
		reminder.getTags().clear();
		for (int i = 0; i < reminder.getPriority(); i++) {
			reminder.addTag(BaseChatObject
					.makeHashKey(ServerTypeMapper.mapClientType(inBuffer.readByte()), inBuffer.readInt()));
		}
		reminder.setStartState(inBuffer.readByte());
		reminder.setEndState(inBuffer.readByte());
		reminder.setRetryCount(inBuffer.readInt());
		// The string between the retry count and the flags is read and discarded so the flags
		// field lines up.
		inBuffer.readUtf8String();
		reminder.setFlags(inBuffer.readInt());

		if (reminder.getMode() == 10) {
			reminder.setRepeatDays(inBuffer.readUtf8String());
		}else if (reminder.getMode() == 3) {
			reminder.updateRepeatText();
		}
	}

}
