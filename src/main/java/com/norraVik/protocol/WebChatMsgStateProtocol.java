/*
 * Receives the list of style definitions, command 0x825, and replaces the stored set with it. Each
 * id and style pair becomes an OADefineStyle in a HashList. That list is set on the background
 * manager, pushed to listeners and saved to the file download table.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.other.OADefineStyle;

public class WebChatMsgStateProtocol extends ProtocolBase {
    public WebChatMsgStateProtocol(CoService coService) {
        super(0x825, coService);
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        // Receive-only command; no request body is written.
        return false;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        HashList<Integer, OADefineStyle> data = null;
        int count = rb.readInt();
        Logger2.verbose("debugTest", "NsGetWebChatMsgState, onRespond, " + count);
        for (int i = 0; i < count; i++) {
            int id = rb.readInt();
            String style = rb.readUtf8String();
            // The list is created lazily, so a count of 0 leaves data null, and null is what gets
            // set, sent and saved.
            if (data == null) {
                data = new HashList<>();
            }
            // Entries are keyed by id and kept in arrival order.
            data.append(id, new OADefineStyle(id, style));
            Logger2.verbose("debugTest", "NsGetWebChatMsgState, onRespond, " + i + ", " + data.last());
        }
        m_service.getObjectManager().getBgB().setDefineStyles(data);
        m_service.getObjectManager().getBgB().sendDefineStyles();
        m_service.getDatabaseManager().getFileDownloadTable().saveStyles(data);
    }
}
