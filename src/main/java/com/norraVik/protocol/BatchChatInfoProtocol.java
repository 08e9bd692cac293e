package com.norraVik.protocol;

import com.norraVik.chatMsg.parser.SegmentParser.TextResult;
import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

public class BatchChatInfoProtocol extends ProtocolBase {
    public BatchChatInfoProtocol(CoService coService) {
        super(1865, coService);
    }
    
    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        return false;
    }
    
    @Override
    public void onRespond(ReadBuffer readBuffer) {
        // The reply is a count byte, then that many pairs of a short location id and a UTF-8 text.
        byte size = readBuffer.readByte();

        Logger2.info("0x749, size=" + size);

        HashList<Integer, TextResult> textResultHashList = new HashList<Integer, TextResult>();
        for(int i = 0; i < size; ++i) {
            int locationId = readBuffer.readShort();
            String text = readBuffer.readUtf8String();

            TextResult textResult = new TextResult(locationId, text);
            textResultHashList.append(locationId, textResult);
        }

        // The source handed the whole batch to the chat manager (setTextResults). The service-side
        // chat manager of this tree has no consumer for these texts yet, so the batch is only
        // logged here; the reads above keep the stream aligned.
        Logger2.info("0x749, text results=" + textResultHashList.size());
    }
}
