package com.norraVik.protocol;

import com.norraVik.misc.Logger2;

/**
 * Extra-info record notices (commands 0x714, 0x717 and 0x719, record types 1, 0 and 2).
 *
 * The three NotifyRecordProtocol* classes read the same body into a builder and hand it here.
 * Nothing in this tree consumes these records (no UI message or store exists for them), so a
 * record is only logged. The reads in the protocols still keep the stream aligned.
 */
public final class ExtraInfoRecord {

    private ExtraInfoRecord() {
    }

    /**
     * Plain holder for one record as it comes off the wire.
     */
    public static class ExtraInfoRecordBuilder {
        public int recordType = -1;
        public int senderId = 0;
        public int chatType = 0;
        public int chatId = 0;
        public int sendYear = 0;
        public int sendTime = 0;
        public int sendCount = 0;
        public int frameType = 0;
        public String content = "";
        public String senderName = "";
        public boolean flag = false;

        @Override
        public String toString() {
            return "type=" + recordType + ", sender=" + senderId + "(" + senderName + ")"
                    + ", chat=" + chatType + "/" + chatId + ", year=" + sendYear + ", time=" + sendTime
                    + ", count=" + sendCount + ", frame=" + frameType + ", flag=" + flag
                    + ", content=" + content;
        }
    }

    public static void handleRecord(ExtraInfoRecordBuilder record) {
        if (record == null) {
            return;
        }
        Logger2.info("protocol_info", "extra info record: " + record);
    }
}
