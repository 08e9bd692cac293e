/*
 * Sends edits to an existing reminder under command 1366 and turns the server's reply into a
 * one-entry notice under sub-command 3. sendModify stores the reminder on the shared instance and
 * calls send, and onSend writes the id and the editable fields in a fixed order. onRespond stores
 * the result byte on the reminder found by the returned id. Only when that result is 0 does it
 * read the updated fields back into the reminder and copy them into the notice, which is posted in
 * either case.
 */
package com.norraVik.protocol.remind;

import com.norraVik.misc.ServerTypeMapper;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.RepeatSchedule;
import com.norraVik.processPM.NotifyRemindPM;
import com.norraVik.protocol.ProtocolBase;

public class RemindModifyProtocol extends ProtocolBase {
	/**
	 * Set by sendModify before send; onSend reads it, so it must be non-null when send runs.
	 */
	private RepeatSchedule mReminder;

	public RemindModifyProtocol(CoService service) {
		super(1366, service);
		mReminder = null;
	}

	public static void sendModify(CoService service, RepeatSchedule reminder) {
		RemindModifyProtocol modifyPt = (RemindModifyProtocol) service.getProtocolHandler().getCCProtocol(
				1366);
		modifyPt.setReminder(reminder);
		modifyPt.send();
	}

	private void setReminder(RepeatSchedule reminder) {
		mReminder = reminder;
	}

	@Override
	public boolean onSend(WriteBuffer outBuffer) {
		outBuffer.writeInt(mReminder.getLastId());
		outBuffer.writeByte((byte) mReminder.getMode());
		outBuffer.writeInt(mReminder.getInterval());
		outBuffer.writeUtf8String(mReminder.getLabel());
		outBuffer.writeUtf8String(mReminder.getNote());
		outBuffer.writeByte((byte) mReminder.getLastSync());
		outBuffer.writeShort(mReminder.getPriority());
		int[] target = null;
		// The loop runs for the priority count written just above and indexes the tag list, so the
		// tag list needs at least that many entries.
		for (int i = 0; i < mReminder.getPriority(); i++) {
			target = BaseChatObject.parseHashKey(mReminder.getTags().get(i));
			outBuffer.writeByte((byte) ServerTypeMapper.mapServerType(target[0]));
			outBuffer.writeInt(target[1]);
		}
		outBuffer.writeByte((byte) mReminder.getStartState());
		outBuffer.writeByte((byte) mReminder.getEndState());
		// Retry count comes before flags here, the reverse of the add request's order.
		outBuffer.writeInt(mReminder.getRetryCount());
		outBuffer.writeInt(mReminder.getFlags());
		outBuffer.writeUtf8String(mReminder.getRepeatDays());

		return true;
	}

	@Override
	public void onRespond(ReadBuffer inBuffer) {
		Logger2.info("NsRemindMod : modify");
		NotifyRemindPM remindPM = NotifyRemindPM.createForSubCmd(3);
		remindPM.setSize(1);
		byte result = inBuffer.readByte();
		RepeatSchedule reminder = m_service.getObjectManager().getBgX().getOrCreateReminder(inBuffer.readInt());
		// The result is kept as the reminder's sort order, then read back both for the notice and
		// for the success test.
		reminder.setSortOrder(result);
		remindPM.setResult(0, reminder.getSortOrder());
		remindPM.setId(0, reminder.getLastId());
		if (reminder.getSortOrder() == 0) {
			reminder.setMode(inBuffer.readByte());
			reminder.setInterval(inBuffer.readInt());
			reminder.setLabel(inBuffer.readUtf8String());
			reminder.setNote(inBuffer.readUtf8String());
			reminder.setLastSync(inBuffer.readByte());
			reminder.setPriority(inBuffer.readShort());
			// Clearing before re-adding keeps the target list matched to the server's count.
			reminder.getTags().clear();
			for (int i = 0; i < reminder.getPriority(); i++) {
				reminder.addTag(BaseChatObject
						.makeHashKey(ServerTypeMapper.mapClientType(inBuffer.readByte()), inBuffer.readInt()));
			}
			reminder.setStartState(inBuffer.readByte());
			reminder.setEndState(inBuffer.readByte());
			reminder.setRetryCount(inBuffer.readInt());
			reminder.setFlags(inBuffer.readInt());

			if (reminder.getMode() == 10) {
				reminder.setRepeatDays(inBuffer.readUtf8String());
			} else if (reminder.getMode() == 3) {
				reminder.updateRepeatText();
			}

			// The notice reuses the interval as its time and the label as its detail text; done is
			// true only when the sync byte is 1, and push only when the end state is 1.
			remindPM.setLoopType(0, reminder.getMode());
			remindPM.setTime(0, reminder.getInterval());
			remindPM.setDetailText(0, reminder.getLabel());
			remindPM.setTargetNum(0, reminder.getPriority());
			remindPM.setDone(0, reminder.getLastSync() == 1);// 提醒是否为已办事宜
			for (int i = 0; i < reminder.getPriority(); i++) {
				remindPM.setTargetHashkey(0, i, reminder.getTags().get(i));
			}
			remindPM.setPush(0, reminder.getEndState() == 1);
			remindPM.setNotifyDays(0, reminder.getRepeatDays());
		}
		m_service.postProcessMessage(remindPM);
	}
}
