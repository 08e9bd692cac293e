/*
 * Sends a new reminder to the server under command 1363 and applies the server's reply to the
 * local reminder store. sendAdd takes the shared protocol instance registered for 1363, stores the
 * reminder in mReminder and calls send, which leads to onSend writing the fields in a fixed order.
 * onRespond reads a type and a result byte. On result 0 it fills the reminder the background
 * manager holds under the returned id and then pushes the latest reminder; any other result is
 * reported with its type.
 */
package com.norraVik.protocol.remind;

import com.norraVik.misc.ServerTypeMapper;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.RepeatSchedule;
import com.norraVik.objmgr.background.RemindBgManager;
import com.norraVik.protocol.ProtocolBase;

public class RemindAddProtocol extends ProtocolBase {
	/**
	 * Reminder to serialise; it stays null until sendAdd sets it, so onSend depends on sendAdd
	 * being the path that triggers send.
	 */
	private RepeatSchedule mReminder;

	public RemindAddProtocol(CoService service) {
		super(1363, service);
		mReminder = null;
	}

	public static void sendAdd(CoService service, RepeatSchedule reminder) {
		RemindAddProtocol addPt = (RemindAddProtocol) service.getProtocolHandler().getCCProtocol(
				1363);
		addPt.setReminder(reminder);
		addPt.send();
	}

	@Override
	public boolean onSend(WriteBuffer outBuffer) {
		Logger2.info("发送协议 ：0x1363");
		outBuffer.writeInt(mReminder.getRepeatType()); // Repeat Type
		outBuffer.writeInt(mReminder.getHour()); // seconds of day
		outBuffer.writeByte((byte) mReminder.getMode()); // repeat counter
		outBuffer.writeInt(mReminder.getInterval()); // interval
		outBuffer.writeUtf8String(mReminder.getLabel()); // label
		outBuffer.writeUtf8String(mReminder.getNote()); // note
		outBuffer.writeShort(mReminder.getPriority()); // number of targets
		// Each target comes from a tag, a hash key that parseHashKey splits into a type at index 0
		// and an id at index 1; the type is mapped to its server value and narrowed to one byte.
		int len = mReminder.getTags().size();
		int[] target = null;
		for (int i = 0; i < len; i++) {
			target = BaseChatObject.parseHashKey(mReminder.getTags().get(i));
			outBuffer.writeByte((byte) ServerTypeMapper.mapServerType(target[0]));
			outBuffer.writeInt(target[1]);
			Logger2.info("测试, type=" + ServerTypeMapper.mapServerType(target[0]) + ", id=" + target[1]);
		}

		outBuffer.writeByte((byte) mReminder.getStartState());
		outBuffer.writeByte((byte) mReminder.getEndState());
		Logger2.info("测试, push=" + mReminder.getEndState() + ", remindOther=" + mReminder.getStartState());
		outBuffer.writeInt(mReminder.getFlags());
		outBuffer.writeInt(mReminder.getRetryCount());
		outBuffer.writeUtf8String(mReminder.getRepeatDays());
		return true;
	}

	@Override
	public void onRespond(ReadBuffer inBuffer) {
		int type = inBuffer.readInt();
		byte result = inBuffer.readByte();
		if (result == 0) {
			RemindBgManager bgManager = m_service.getObjectManager().getBgX();
			// After the id, the fields follow the order onSend used, except that the trailing
			// repeat-days string is read only when mode is 10; reading out of order would shift
			// every later field.
			RepeatSchedule reminder = bgManager.getOrCreateReminder(inBuffer.readInt());
			reminder.setRepeatType(type);
			// Result is always 0 on this branch, so the sort order is set to 0.
			reminder.setSortOrder(result);
			reminder.setHour(inBuffer.readInt());
			reminder.setMode(inBuffer.readByte());
			reminder.setInterval(inBuffer.readInt());
			reminder.setLabel(inBuffer.readUtf8String());
			reminder.setNote(inBuffer.readUtf8String());
			reminder.setPriority(inBuffer.readShort());
			// The target count read just above bounds the loop; each target takes one type byte
			// and one id int, mapped back to a client type and joined into a hash key.
			for (int i = 0; i < reminder.getPriority(); i++) {
				reminder.addTag(BaseChatObject
						.makeHashKey(ServerTypeMapper.mapClientType(inBuffer.readByte()), inBuffer.readInt()));
			}
			reminder.setStartState(inBuffer.readByte());
			reminder.setEndState(inBuffer.readByte());
			reminder.setFlags(inBuffer.readInt());
			reminder.setRetryCount(inBuffer.readInt());

			// For mode 3 no string follows, and the repeat text is rebuilt from the fields already
			// set; any other mode reads nothing more.
			if (reminder.getMode() == 10) {
				reminder.setRepeatDays(inBuffer.readUtf8String());
			} else if (reminder.getMode() == 3) {
				reminder.updateRepeatText();
			}

			bgManager.sendLatestReminder();
		} else {
			// A non-zero result skips the reply body, so no reminder is created or changed.
			m_service.getObjectManager().getBgX().sendRemindCount(type, result);
		}
	}

	private void setReminder(RepeatSchedule reminder) {
		mReminder = reminder;
	}
}
