/*
 * Builds ChatMsg objects for the login user: forwards that merge several existing messages into
 * one body, system notices, stickers, videos, files and plain text. The three forward builders
 * look up each requested key and write an encoded "[title time]" header plus that message's raw
 * data into one SimpleByteBuffer. They also join the image url strings; a new ChatMsg then takes
 * the bytes, runs parseData and gets the joined urls. The single-message builders parse a chat
 * hash key into receiver type and id, stamp times, and wrap content with BasePacker.buildTaggedMsg
 * before computeDataFromOriginalString. The CoService supplies the database, object manager, key
 * holder and message manager they read from.
 */
package com.norraVik.chatMsg;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.chatMsg.pack.BlobWriter;
import com.norraVik.chatMsg.pack.ChatMsgParser;
import com.norraVik.core.CoService;
import com.norraVik.database.ChatMsgDb;
import com.norraVik.objects.ChatImage;
import com.norraVik.misc.DigestUtil;
import com.norraVik.misc.SimpleByteBuffer;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.debug.DebugFlags;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.task.DownloadThumImageTask;

import java.util.List;

public class ChatMsgBuilder
{
    private CoService service = null;
    private ChatMsgManagerBg msgHelper = null;

    public ChatMsgBuilder(CoService service, ChatMsgManagerBg msgHelper)
    {
        this.service = service;
        this.msgHelper = msgHelper;
    }

    /**
     * Returns null when originalHashKey is empty or the key list is null or empty, and also when
     * no key resolves to a stored message. Messages come from the table of originalHashKey, and
     * their images are copied into the image table of the login user's own chat key.
     */
    public ChatMsg buildForwardMsg(String originalHashKey, List<String> rawRequestKeyList)
    {
        if ((TextUtils.isEmpty(originalHashKey)) ||//
            (rawRequestKeyList == null) ||//
            (rawRequestKeyList.size()) == 0)
        {
            return null;
        }

        // 累加所有被转发消息的内容
        ChatMsgDb msgDb = service.getDatabaseManager().getMsgTable(originalHashKey);
        SimpleByteBuffer buffer = new SimpleByteBuffer();
        int validMsgCount = 0;
        String imgFiles = "";

        for (String requestKey : rawRequestKeyList)
        {
            ChatMsg msg = msgDb.getMsgByFingerprint(service, requestKey);
            if (msg == null)
            {
                // 查不到时改用旧版fingerprint查找
                msg = msgDb.getMsgByOldFingerprint(service, requestKey);
            }

            // Unresolved keys are skipped without counting, so validMsgCount numbers only real
            // messages and the first written header gets no leading blank lines.
            if (msg == null) {
                continue;  // 不存在
            }
            validMsgCount++;
            // --------------------------------------------------------------------------------
            int awayUid = msg.getSendID();

            boolean isMyMsg = (awayUid == service.getMsgKeyHolder().userId);
            // Type 99 is used for the login user's own messages and 0 for anyone else; the object
            // returned supplies the draft text used as the header title.
            int chatType = isMyMsg ? 99 : 0;
            BaseChatObject obj = service.getObjectManager().getObjectByType(chatType, awayUid);

            // ---------------------------------------------------------
            // 拼装转发消息每条的抬头部分
            String titleLine = obj.getDraftText();
            String timeLine = TimeUtil.formatTime(msg.getServerTime(), "yyyy-MM-dd HH:mm");

            // 将聊天中的图片写入自己的image数据库
            String hashKey = BaseChatObject.makeHashKey(0, service.getMsgKeyHolder().userId);
            String imgUrls = msg.getImageUrl();

            if (!("".equals(imgUrls)))
            {
                // The url string is "|"-separated entries of the form "name.ext,value"; for
                // "abc.jpg,xyz" the saved digest is "abc" and the second field is "xyz". Each
                // entry needs a dot in its first field and a comma, or substring or url[1] throws.
                String[] imgUrl = imgUrls.split("\\|");
                for (String img : imgUrl)
                {
                    String url[] = img.split(",");
                    String md5 = url[0].substring(0, url[0].lastIndexOf("."));
                    service.getDatabaseManager().getImageTable(hashKey).saveImage(new ChatImage(msg.getChatSeq(), md5, url[1], msg.getServerTime(), 0, awayUid));
                }
            }

            // Url strings are concatenated with no separator added; only the final result is
            // trimmed.
            imgFiles += msg.getImageUrl();
            // Header text for every message after the first starts with two newlines, giving
            // bodies like "[A yyyy-MM-dd HH:mm]\n<data>\n\n[B yyyy-MM-dd HH:mm]\n<data>".
            buffer.writeBytes(BlobWriter.encode("" + ((validMsgCount != 1) ? "\n\n" : "") + "[" + titleLine + " " + timeLine + "]\n"));
            buffer.writeBytes(msg.getData());
        }

        if (validMsgCount == 0) {
            return null;
        }

        // ---------------------------------------------------------------------------------------------------------
        // 创建新消息
        ChatMsg chatMsg = new ChatMsg(service);
        // Sender and receiver are both the login user, and client time is elapsed seconds; the
        // other two forward builders leave these unset.
        chatMsg.setSendID(service.getMsgKeyHolder().userId);
        chatMsg.setRecID(service.getMsgKeyHolder().userId);
        chatMsg.setClientTime(TimeUtil.getElapsedSeconds());
        // --------------------------------------------------------------------------------
        chatMsg.setData(buffer.toByteArray());
        // parseData must follow setData so the parsed fields reflect the merged body rather than
        // an empty one.
        chatMsg.parseData();
        chatMsg.setImageUrl(imgFiles.trim());
        return chatMsg;
    }

    /**
     * Same merge as buildForwardMsg but reads from the in-memory office message cache; awayHashKey
     * is only checked for emptiness, images are not copied to the image table, and sender,
     * receiver and times stay unset.
     */
    public ChatMsg buildLocalForward(String awayHashKey, List<String> rawRequestKeyList)
    {
        if (TextUtils.isEmpty(awayHashKey) || //
            rawRequestKeyList == null || //
            rawRequestKeyList.size() == 0) {
            return null;
        }

        // 累加所有被转发消息的内容
        ChatMsgCache officeMsgCache = service.getChatMsgManager().getOfficeMsgList();
        SimpleByteBuffer buffer = new SimpleByteBuffer();
        String imgFiles = "";
        int validMsgCount = 0;
        for (String requestKey : rawRequestKeyList) {
            ChatMsg msg = officeMsgCache.getMsg(requestKey);
            if (msg == null) {
                continue;  // 不存在
            }
            validMsgCount++;
            // --------------------------------------------------------------------------------
            int awayUid = (msg.getSendID());

            boolean isMyMsg = (awayUid == service.getMsgKeyHolder().userId);
            int chatType = isMyMsg ? 99 : 0;
            BaseChatObject obj = service.getObjectManager().getObjectByType(chatType, awayUid);

            // ---------------------------------------------------------
            // 拼装转发消息每条的抬头部分
            String titleLine = obj.getDraftText();
            String timeLine = TimeUtil.formatTime(msg.getServerTime(), "yyyy-MM-dd HH:mm");
            imgFiles += msg.getImageUrl();
            buffer.writeBytes(BlobWriter.encode("" + ((validMsgCount != 1) ? "\n\n" : "") + "[" + titleLine + " " + timeLine + "]\n"));
            buffer.writeBytes(msg.getData());
        }

        if (validMsgCount == 0) {
            return null;
        }

        // ---------------------------------------------------------------------------------------------------------
        // 创建新消息
        ChatMsg chatMsg = new ChatMsg(service);
        // --------------------------------------------------------------------------------
        chatMsg.setData(buffer.toByteArray());
        chatMsg.parseData();
        chatMsg.setImageUrl(imgFiles.trim());
        return chatMsg;
    }

    /**
     * Uses a fixed sender id, receiver type 3 and a fixed receiver id; client and server time
     * share one value from generateMsgTime, and the content is wrapped with tag 0.
     */
    public ChatMsg createSystemMsg(String content)
    {
        ChatMsg msg = new ChatMsg(service);
        msg.setSendID(694038984);
        msg.setRecType(3);
        msg.setRecID(13319);

        int currentTime = ChatMsgManagerBg.generateMsgTime();
        msg.setClientTime(currentTime);
        msg.setServerTime(currentTime);
        msg.computeDataFromOriginalString(BasePacker.buildTaggedMsg(0, content));
        msg.parseData();
        return msg;
    }

    /**
     * Differs from createSystemMsg only in the receiver id, which depends on
     * DebugFlags.isOfficialServer().
     */
    public ChatMsg createAltSystemMsg(String content)
    {
        ChatMsg msg = new ChatMsg(service);
        msg.setSendID(694038984);
        msg.setRecType(3);
        msg.setRecID(DebugFlags.isOfficialServer() ? 12598 : 10894);

        int currentTime = ChatMsgManagerBg.generateMsgTime();
        msg.setClientTime(currentTime);
        msg.setServerTime(currentTime);
        msg.computeDataFromOriginalString(BasePacker.buildTaggedMsg(0, content));
        msg.parseData();
        return msg;
    }

    /**
     * parseHashKey yields {receiver type, receiver id}; the local path is wrapped with tag 7, and
     * the message is marked as a sending, unsent, unread draft. Unlike the system builders,
     * parseData is not called.
     */
    public ChatMsg createStickerMsg(String chatHashKey, int timeStamp, String localPath)
    {
        String displayString = BasePacker.buildTaggedMsg(7, localPath);
        int[] ids = BaseChatObject.parseHashKey(chatHashKey);

        ChatMsg stickerMsg = new ChatMsg(service);
        stickerMsg.setSendID(service.getMsgKeyHolder().userId);
        stickerMsg.setRecType(ids[0]);
        stickerMsg.setRecID(ids[1]);
        stickerMsg.setClientTime(timeStamp);
        stickerMsg.setServerTime(timeStamp);
        stickerMsg.setSendState(ChatMsg.MSG_SEND_STATE_SENDING);
        stickerMsg.computeDataFromOriginalString(displayString);
        stickerMsg.setSent(false);
        stickerMsg.setIsRead(false);
        stickerMsg.setDeleted(false);
        stickerMsg.setDraft(true);

        return stickerMsg;
    }

    /**
     * A message of the login user in the chat of hashKey, with content already packed as an
     * original string, stamped with timeStamp for both times.
     */
    public ChatMsg createMsg(String hashKey, int timeStamp, String content)
    {
        int[] ids = BaseChatObject.parseHashKey(hashKey);

        ChatMsg msg = new ChatMsg(service);
        msg.setSendID(service.getMsgKeyHolder().userId);
        msg.setRecType(ids[0]);
        msg.setRecID(ids[1]);
        msg.setClientTime(timeStamp);
        msg.setServerTime(timeStamp);
        msg.setSendState(ChatMsg.MSG_SEND_STATE_SENDING);
        msg.computeDataFromOriginalString(content);
        msg.setIsRead(true);
        return msg;
    }

    /**
     * Same setup as createStickerMsg except tag 20 and an explicit read state of 0.
     */
    public ChatMsg createVideoMsg(String hashKey, int timeStamp, String localPath)
    {
        String displayString = BasePacker.buildTaggedMsg(20, localPath);
        int[] ids = BaseChatObject.parseHashKey(hashKey);

        ChatMsg stickerMsg = new ChatMsg(service);
        stickerMsg.setSendID(service.getMsgKeyHolder().userId);
        stickerMsg.setRecType(ids[0]);
        stickerMsg.setRecID(ids[1]);
        stickerMsg.setClientTime(timeStamp);
        stickerMsg.setServerTime(timeStamp);
        stickerMsg.setReadState(0);
        stickerMsg.setSendState(ChatMsg.MSG_SEND_STATE_SENDING);
        stickerMsg.computeDataFromOriginalString(displayString);
        stickerMsg.setSent(false);
        stickerMsg.setIsRead(false);
        stickerMsg.setDeleted(false);
        stickerMsg.setDraft(true);

        return stickerMsg;
    }

    /**
     * Returns null when resolveFilePath yields "" (empty path or no "/"). Sender, receiver and
     * times are left unset.
     */
    public ChatMsg createFileMsg(String pathName)
    {
        ChatMsg msg = new ChatMsg(service);
        String url = resolveFilePath(pathName);
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String displayString = BasePacker.buildTaggedMsg(2, url);
        msg.computeDataFromOriginalString(displayString);
        msg.parseData();
        int dotIndex = pathName.lastIndexOf(".");
        // Image url becomes digest + extension + "," + full path + ";", so "/sdcard/a/report.pdf"
        // gives "<digest>.pdf,/sdcard/a/report.pdf;"; with no dot the extension part is empty.
        msg.setImageUrl(url + (dotIndex < 0 ? "" : pathName.substring(dotIndex)) + "," + pathName + ";");
        return msg;
    }

    /**
     * Performs the same steps as buildLocalForward, reading from the office message cache and
     * leaving sender, receiver and times unset.
     */
    public ChatMsg buildCachedForward(String chatHashKey, List<String> mSelectedMsgList)
    {
        if ((TextUtils.isEmpty(chatHashKey)) || (mSelectedMsgList == null) || (mSelectedMsgList.size()) == 0) {
            return null;
        }
        // 累加所有被转发消息的内容
        ChatMsgCache officeMsgCache = service.getChatMsgManager().getOfficeMsgList();
        SimpleByteBuffer buffer = new SimpleByteBuffer();
        int validMsgCount = 0;
        // --------------------------------------------------------------------------------------------------
        ChatMsg msg;  // 当前循环到的消息
        String imgUrls = "";
        for (String requestKey : mSelectedMsgList) {
            msg = officeMsgCache.getMsg(requestKey);
            if (msg == null) {
                continue;  // 不存在
            }
            validMsgCount++;

            int awayUid = (msg.getSendID());

            boolean isMyMsg = (awayUid == service.getMsgKeyHolder().userId);
            int chatType = isMyMsg ? 99 : 0;
            BaseChatObject obj = service.getObjectManager().getObjectByType(chatType, awayUid);

            // ---------------------------------------------------------
            // 拼装转发消息每条的抬头部分
            String titleLine = obj.getDraftText();
            String timeLine = TimeUtil.formatTime(msg.getServerTime(), "yyyy-MM-dd HH:mm");
            // ---------------------------------------------------------
            imgUrls += msg.getImageUrl();
            buffer.writeBytes(BlobWriter.encode("" + ((validMsgCount != 1) ? "\n\n" : "") + "[" + titleLine + " " + timeLine + "]\n"));
            buffer.writeBytes(msg.getData());
        }

        if (validMsgCount == 0) {
            return null;
        }

        // ---------------------------------------------------------------------------------------------------------
        // 创建新消息
        ChatMsg chatMsg = new ChatMsg(service);
        // --------------------------------------------------------------------------------
        chatMsg.setData(buffer.toByteArray());
        chatMsg.parseData();
        chatMsg.setImageUrl(imgUrls.trim());
        return chatMsg;
    }

    /**
     * Returns "" rather than null on bad input, so callers can test with TextUtils.isEmpty.
     * Otherwise it returns the md5 of the file name taken from pathName.
     */
    private String resolveFilePath(String pathName)
    {
        // A path without "/" is rejected before the file name is extracted.
        if (TextUtils.isEmpty(pathName) || !pathName.contains("/")) {
            return "";
        }

        String name = DownloadThumImageTask.getImageFileNameFromUrl(pathName);
        return DigestUtil.md5String(name);
    }

    /**
     * The content is used as the original string as is, without a tag from BasePacker; empty
     * content gives null.
     */
    public ChatMsg createTextMsg(String content)
    {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        ChatMsg msg = new ChatMsg(service);
        msg.computeDataFromOriginalString(content);
        msg.parseData();
        return msg;
    }

    /**
     * Null input gives null; otherwise twelve VideoMsg fields are joined by
     * ChatMsgParser.joinFields in this fixed order, with sourceType converted to text first.
     */
    public static String toDisplayString(@Nullable VideoMsg msg)
    {
        return msg == null ? null : ChatMsgParser.joinFields(msg.getMsgId(), msg.getVideoUrl(), msg.getThumbUrl(), msg.getStatus(), String.valueOf(msg.getSourceType()), msg.getFilePath(), msg.getCreateTime(), msg.getVideoLength(), msg.getVideoSize(), msg.getFileScale(), msg.getProgress(), msg.getContent());
    }
}
