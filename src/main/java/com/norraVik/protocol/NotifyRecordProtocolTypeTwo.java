/*
 * Receives a server notice carrying a type-2 extra info record and never sends. onRespond fills a
 * builder from the buffer in wire order and hands it to ExtraInfoRecord.handleRecord.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

/**
 * 接收类型为 2 的额外信息记录通知
 */
public class NotifyRecordProtocolTypeTwo extends ProtocolBase {
	
	public NotifyRecordProtocolTypeTwo(CoService coService) {
		super(0x0719, coService);
	}
	
	
	@Override
	public boolean onSend(WriteBuffer buf) {
		// Do nothing
		return false;
	}
	
	@Override
	public void onRespond(ReadBuffer buf) {
		// Same layout as the other record notices: seven ints, two UTF-8 strings, then a flag byte
		// that is true only for the value 1.
		ExtraInfoRecord.ExtraInfoRecordBuilder builder = new ExtraInfoRecord.ExtraInfoRecordBuilder();
		builder.recordType = 2;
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
