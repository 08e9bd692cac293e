/*
 * Receives server pushes that remove network files, and deletes the matching entries from the
 * local web file list. onRespond reads a result byte and acts only on 0. respondDeleteWebFile maps
 * each pushed file to a server id through the list and deletes all those found in one batch.
 * Nothing is sent.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.background.WebFileListBG;

import java.util.LinkedList;

/**
 * 通知客户端删除网络文件
 */

public class DeleteWebFileNotifyProtocol extends MultiSubProtocol {
    public DeleteWebFileNotifyProtocol(CoService coService) {
        super(0x0874, coService);
    }

    @Override
    public boolean packBody(int subCmd, WriteBuffer buf) {
        return false;
    }

    @Override
    public boolean onRespond(int subCmd, ReadBuffer buf) {
        byte result = buf.readByte();
        Logger2.info("webFile~", "NsDeleteWebFileNotify(onRespond) : " + result);
        switch (result){
            case 0:
                respondDeleteWebFile(buf);
                break;

        }
        return true;
    }

    private void respondDeleteWebFile(ReadBuffer buf){
        // This first remote id is only logged, and each entry overwrites it.
        int remoteId = buf.readInt();
        int length = buf.readShort();
        Logger2.wtf("webFile~", "NsDeleteWebFileNotify(respondDeleteWebFile) : " + remoteId + " , " + length);
        int selfId = m_service.getMsgKeyHolder().userId;
        int senderId, receiverId, chatType, fileId, localType;
        LinkedList<Integer> serverIds = new LinkedList<Integer>();
        WebFileListBG webFileListBG = m_service.getObjectManager().getBgY();
        for (int i = 0; i < length; i++){
            senderId = buf.readInt();
            receiverId = buf.readInt();
            chatType = buf.readByte();
            fileId = buf.readInt();
            localType = WebFileProtocol.toLocalType(chatType);
            // A local type 0 file from another sender is keyed under the user's own id, and all
            // others under the receiver. For example, sender 7 to self 5 uses remote 5.
            if (localType == 0 && senderId != selfId){
                remoteId = selfId;
            } else {
                remoteId = receiverId;
            }
            Integer serverId = webFileListBG.getIdByKey(
                    fileId, senderId, remoteId);
            // Files missing from the list are logged and skipped. The batch delete still runs,
            // even with an empty list.
            if (serverId == null) {
                Logger2.debug("webFile~",
                        "NsDeleteWebFileNotify(respondDeleteWebFile) :" +
                                "no this webFile " + i + " , " + senderId + " , " + remoteId + " , " + receiverId + " , " + localType + " , " + fileId);
                continue;
            }
            serverIds.add(serverId);
        }
        webFileListBG.deleteWebFiles(serverIds);

    }
}
