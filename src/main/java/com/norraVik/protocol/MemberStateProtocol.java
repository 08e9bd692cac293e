/*
 * Handles server-sent lists of member online states, command 0x788. Each listed member's state is
 * stored on the shared member object and, when a chat table exists, persisted. The group item is
 * refreshed afterwards.
 */
package com.norraVik.protocol;

import com.norraVik.database.CCDatabaseManager;
import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.MemberEntry;

public class MemberStateProtocol extends ProtocolBase {
    public MemberStateProtocol(CoService coService) {
        super(0x788, coService);
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        // No request is built here; the command is receive-only and reports false.
        return false;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        int typeId = rb.readInt();
        int count = rb.readShort();
        CCDatabaseManager cache = m_service.getDatabaseManager();
        int userId;
        byte online;
        boolean needRefreshOrder = false;
        for (int i = 0; i < count; i++) {
            userId = rb.readInt();
            // The wire value is inverted: 0 becomes 1 and every other value becomes 0.
            online = (byte) (rb.readByte() == 0 ? 1 : 0);
            MemberEntry entry = m_service.getObjectManager().getBgB().getMember(typeId, userId);
            entry.setExtraCount(online);
            if (cache != null && cache.getChatTable(typeId) != null) {
                cache.getChatTable(typeId).saveWebApp(entry);
            }
            // Only a list that includes member 16 triggers the wider notifyDataChanged, while
            // refreshOaItem runs for every list, even an empty one.
            if (userId == 16) {
                needRefreshOrder = true;
            }
        }
        m_service.getObjectManager().getBgB().refreshOaItem(typeId);
        if (needRefreshOrder) {
            m_service.getObjectManager().getBgB().notifyDataChanged();
        }
    }
}
