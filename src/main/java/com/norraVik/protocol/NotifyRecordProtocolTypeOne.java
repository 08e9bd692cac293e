/*
 * Receives a server notice carrying a type-1 extra info record and passes it on; nothing is sent.
 * onRespond reads the fields into a builder in wire order and hands the builder to
 * ExtraInfoRecord.handleRecord.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

/**
 * 接收类型为 1 的额外信息记录通知
 */
public class NotifyRecordProtocolTypeOne extends ProtocolBase {

	public NotifyRecordProtocolTypeOne(CoService coService) {
		super(0x0714, coService);
	}

	@Override
	public boolean onSend(WriteBuffer buf) {
		// Do nothing
		return false;
	}

	@Override
	public void onRespond(ReadBuffer buf) {
		// Wire order is seven ints, two UTF-8 strings and one flag byte, which is true only when
		// it equals 1.
		ExtraInfoRecord.ExtraInfoRecordBuilder builder = new ExtraInfoRecord.ExtraInfoRecordBuilder();
		builder.recordType = 1;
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
