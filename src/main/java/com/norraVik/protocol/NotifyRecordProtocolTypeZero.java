/*
 * Receives a server notice carrying a type-0 extra info record and never sends. onRespond reads
 * every field into a builder in wire order and passes it to ExtraInfoRecord.handleRecord.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

/**
 * 接收类型为 0 的额外信息记录通知
 */
public class NotifyRecordProtocolTypeZero extends ProtocolBase {

	public NotifyRecordProtocolTypeZero(CoService coService) {
		super(0x0717, coService);
	}
	
	@Override
	public boolean onSend(WriteBuffer buf) {
		// Do nothing
		return false;
	}
	
	@Override
	public void onRespond(ReadBuffer buf) {
		// Fields arrive as seven ints, two UTF-8 strings and a flag byte, and only a byte value of
		// 1 sets the flag.
		ExtraInfoRecord.ExtraInfoRecordBuilder builder = new ExtraInfoRecord.ExtraInfoRecordBuilder();
		builder.recordType = 0;
		builder.senderId = buf.readInt();
		builder.chatType = buf.readInt();
		builder.chatId = buf.readInt();
		builder.sendYear = buf.readInt();
		builder.sendTime = buf.readInt();
		builder.sendCount = buf.readInt();
		builder.frameType = buf.readInt();
		builder.content = buf.readUtf8String();
		builder.senderName = buf.readUtf8String();
		builder.flag = buf.readByte() == 1;
		
		ExtraInfoRecord.handleRecord(builder);
	}

}
