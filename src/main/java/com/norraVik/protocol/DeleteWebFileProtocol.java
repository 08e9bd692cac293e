/*
 * Deletes network files on the server from a request that describes several files, and may remove
 * their local copies at once. deleteWebFiles resets the shared 0x0873 instance's entries, fills
 * one entry per index from the request's getters, keeps the request and sends sub-command 0.
 * packBody writes those entries, and a type-0 reply posts the kept request back. Because all
 * fields live on one handler-registered instance, each call replaces the entries and request of
 * the previous one.
 */
package com.norraVik.protocol;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.ChatMessageRequest;

import java.util.LinkedList;
import java.util.List;

/**
 * 删除网络文件
 */

public class DeleteWebFileProtocol extends MultiSubProtocol {
    
    /**
     * resetEntries clears and reuses this list rather than allocating a new one.
     */
    private LinkedList<WebFileEntry> entries;
    private ChatMessageRequest request;

    public DeleteWebFileProtocol(CoService coService) {
        super(0x0873, coService);
    }

    private static DeleteWebFileProtocol getProtocol() {
        CoService coService = CoService.getInstance();
        return (DeleteWebFileProtocol) coService.getProtocolHandler().getCCProtocol(0x0873);
    }
    
    private LinkedList<WebFileEntry> resetEntries() {
        if (entries == null) {
            entries = new LinkedList<WebFileEntry>();
        } else {
            entries.clear();
        }
        return entries;
    }

    /**
     * @param pkt
     */
    public static void deleteWebFiles(ChatMessageRequest pkt) {
        DeleteWebFileProtocol protocol = getProtocol();
        List<WebFileEntry> entries = protocol.resetEntries();
        protocol.request = pkt;
        // quota is the file count. Every per-index getter is read for i from 0 to quota - 1.
        int quota = pkt.getQuota();
        boolean isVisible = pkt.getVisible();
        Logger2.wtf("webFile~", "NsDeleteWebFile(deleteWebFile) : " + quota + " , " + isVisible);
        for (int i = 0; i < quota; i++) {
            WebFileEntry entry = new WebFileEntry();
            entry.senderId = pkt.getMark(i);
            entry.chatType = (byte) WebFileProtocol.toNetType(pkt.getBonus(i));
            entry.chatId = pkt.getPenalty(i);
            entry.fileId = pkt.getExtra(i);
            entry.msgServiceId = pkt.getWeight(i);
            entry.sendTime = pkt.getOption(i);
            entries.add(entry);
            // Local files are deleted before the server answers, and only when the request is
            // visible and has a non-empty path label for that index.
            if (isVisible && !TextUtils.isEmpty(pkt.getLabel(i))) {
                FileUtil3.deleteFile(pkt.getLabel(i));
            }
            Logger2.wtf("webFile~", "NsDeleteWebFile(deleteWebFile) : " + i + " , " + entry.toString());
        }

        protocol.sendWithSub(0);
    }

    @Override
    public boolean packBody(int subCmd, WriteBuffer buf) {

        switch (subCmd) {
            case 0:
                // Null only when deleteWebFiles has never run on this instance.
                if (entries == null) {
                    Logger2.error("webFile~", "NsDeleteWebFile(onSend) :web file list null ");
                    return false;
                }
                // Short count, then 21 bytes per entry: sender, chat id, type byte, file id,
                // message id and send time. Chat id comes before the type on the wire.
                buf.writeShort(entries.size());
                for (WebFileEntry entry : entries) {
                    buf.writeInt(entry.senderId);
                    buf.writeInt(entry.chatId);
                    buf.writeByte(entry.chatType);
                    buf.writeInt(entry.fileId);
                    buf.writeInt(entry.msgServiceId);
                    buf.writeInt(entry.sendTime);
                }
                return true;
            default:
                return false;
        }

    }

    @Override
    public boolean onRespond(int subCmd, ReadBuffer buf) {
        // Type 0: the files are off the user's list; the request goes back to the list screen.
        int operationType = buf.readByte();
        Logger2.info("webFile~", "NsDeleteWebFile(onRespond) : " + operationType);
        // request stays null until the first deleteWebFiles call, so a reply arriving before then
        // posts nothing.
        if (operationType == 0 && request != null) {
            m_service.postProcessMessage(request);
        }
        return true;
    }

    /**
     * Holds one file's wire fields. Its toString feeds the per-file log line.
     */
    private static class WebFileEntry {
        int senderId;
        byte chatType;
        int chatId;
        int fileId;
        int msgServiceId;
        int sendTime;

        @Override
        public String toString() {
            return "WebFileNsData{" +
                    "mSenderId=" + senderId +
                    ", mChatType=" + chatType +
                    ", mChatId=" + chatId +
                    ", mFileId=" + fileId +
                    ", mMsgServiceId=" + msgServiceId +
                    ", mSendTime=" + sendTime +
                    '}';
        }
    }
}
