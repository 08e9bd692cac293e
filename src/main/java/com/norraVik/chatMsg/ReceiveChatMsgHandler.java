/*
 * Decodes incoming chat packets from a ReadBuffer into ChatMsg objects and passes them to the
 * service's chat message manager. It covers live single, discussion-group, normal-group and
 * PC-group messages, system and remind notices, app and apply notices, failed sends, unread counts
 * and paged roaming-history replies. Each handler reads fields in the exact order of its packet
 * layout, so every read, including those whose value is discarded, keeps the buffer aligned for
 * the next field. Roaming handlers deliver one message per reply; on the last index of a page they
 * either call sendFilteredMsgs or finish the roam for that conversation's hash key. Media URL
 * handlers store the file-to-URL row in the database before queuing thumbnail or audio downloads,
 * and the thumbnail callback refreshes the messages waiting on that image.
 */
package com.norraVik.chatMsg;

import com.norraVik.misc.ServerTypeMapper;
import android.content.Context;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.chatMsg.pack.ChatDataPacker;
import com.norraVik.chatMsg.pack.SendInfoPacker;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ChatSession;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.ItemCollection;
import com.norraVik.objects.MemberEntry;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.background.OaBackgroundManager;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.processPM.PullRoamMessage;
import com.norraVik.task.DownloadAudioTask;
import com.norraVik.task.DownloadThumImageTask;
import com.norraVik.task.callback.ShareCallback;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理接收到的各种消息
 */
public class ReceiveChatMsgHandler {

    /**
     * Service through which the instance handlers reach the chat message manager, object manager,
     * database and download queues; set once by the constructor.
     */
    private CoService mCoService = null;

    private int state = 0;
    private byte[] buffer = null;

    /**
     * Stores the service and sets state to 0 and buffer to a fresh 10240-byte array; the static
     * handlers never touch this instance and get the service as an argument or from
     * CoService.getInstance().
     */
    public ReceiveChatMsgHandler(CoService coService) {
        mCoService = coService;
        this.state = 0;
        this.buffer = new byte[10240];
    }

    /**
     * 接收并处理单聊消息
     */
    public void handleSingleChatMsg(ReadBuffer readBuffer) {
        // Layout: sender uid, server time, length-prefixed payload, offline byte, chat sequence,
        // client time, a skipped short and unsigned byte, target id, a skipped byte, message id,
        // UTF-8 site, file-state byte and a short used as the store flag. Reordering or dropping
        // any read shifts every later field.
        int uid = readBuffer.readInt();
        int servertime = readBuffer.readInt();
        byte[] realData = readBuffer.readBytesWithLength();
        int offline = readBuffer.readUnsignedByte();
        int chatSeq = readBuffer.readInt();
        int offlineTime = readBuffer.readInt();
        readBuffer.readShort();
        readBuffer.readUnsignedByte();
        int targetId = readBuffer.readInt();
        readBuffer.readByte();
        int msgid = readBuffer.readInt();
        String site =  readBuffer.readUtf8String();
        byte fileState = readBuffer.readByte();
        int costSecond = readBuffer.readShort();

        ChatMsg chatMsg = new ChatMsg(mCoService);
        chatMsg.setSendID(uid);
        chatMsg.setRecType(0);
        chatMsg.setRecID(targetId);
        chatMsg.setServerTime(servertime);
        chatMsg.setClientTime(offlineTime);
        chatMsg.setChatSeq(chatSeq);
        chatMsg.setData(realData);
        // An offline byte of exactly 1 marks the message offline and suppresses its notification;
        // any other value, such as 0 or 2, is treated as live and notifies.
        chatMsg.setIsOffLine(offline == 1);
        chatMsg.setNeedNotify(offline != 1);
        chatMsg.setMsgID(msgid);
        chatMsg.setSourceName(site);
        // Only a file-state byte of exactly 1 counts as uploaded; every other value leaves the
        // message not uploaded.
        chatMsg.setUploaded(fileState == 1);
        chatMsg.setStoreFlag(costSecond);

        mCoService.getChatMsgManager().receiveMsg(chatMsg);
    }

    /**
     * 接收并处理讨论组消息
     */
    public void handleDisGroupMsg(ReadBuffer readBuffer) {
        // Starts like the single-chat layout but has a third int right after the second and a
        // skipped GBK string before the message id; the site string goes through
        // ChatSession.identity before it becomes the source name.
        int sendID = readBuffer.readInt();
        int servertime = readBuffer.readInt();
        int targetID = readBuffer.readInt();
        byte[] realData = readBuffer.readBytesWithLength();
        int offline = readBuffer.readUnsignedByte();
        int chatSeq = readBuffer.readInt();
        int clientTime = readBuffer.readInt();
        readBuffer.readShort();
        readBuffer.readUnsignedByte();
        readBuffer.readGbkString();
        int msgid = readBuffer.readInt();
        String site = ChatSession.identity(readBuffer.readUtf8String());

        ChatMsg chatMsg = new ChatMsg(mCoService);
        chatMsg.setSendID(servertime);
        // Receive type 2 files the message under a discussion group; the normal-group and PC-group
        // handlers below fill the same fields with types 1 and 3.
        chatMsg.setRecType(2);
        chatMsg.setRecID(sendID);
        chatMsg.setServerTime(targetID);
        chatMsg.setClientTime(clientTime);
        chatMsg.setChatSeq(chatSeq);
        chatMsg.setData(realData);
        chatMsg.setIsOffLine(offline == 1);
        chatMsg.setNeedNotify(offline == 1 ? false : true);
        chatMsg.setMsgID(msgid);
        chatMsg.setSourceName(site);
        mCoService.getChatMsgManager().receiveMsg(chatMsg);
    }

    /**
     * 接收并处理群（普通）消息
     */
    public void handleNormalGroupMsg(ReadBuffer readBuffer) {
        // Same byte layout as the PC-group handler that follows: three ints, the payload, offline
        // byte, sequence and client time, then a skipped short, unsigned byte and byte before the
        // message id and site.
        int senderID = readBuffer.readInt();
        int servertime = readBuffer.readInt();
        int groupID = readBuffer.readInt();
        byte[] realData = readBuffer.readBytesWithLength();
        int offline = readBuffer.readUnsignedByte();
        int chatSeq = readBuffer.readInt();
        int clientTime = readBuffer.readInt();
        readBuffer.readShort();
        readBuffer.readUnsignedByte();
        readBuffer.readByte();
        int msgId = readBuffer.readInt();
        String site = ChatSession.identity(readBuffer.readUtf8String());

        ChatMsg chatMsg = new ChatMsg(mCoService);
        chatMsg.setSendID(servertime);
        chatMsg.setRecType(1);
        chatMsg.setRecID(senderID);
        chatMsg.setServerTime(groupID);
        chatMsg.setClientTime(clientTime);
        chatMsg.setChatSeq(chatSeq);
        chatMsg.setData(realData);
        chatMsg.setIsOffLine(offline == 1);
        chatMsg.setNeedNotify(offline == 1 ? false : true);
        chatMsg.setMsgID(msgId);
        chatMsg.setSourceName(site);
        mCoService.getChatMsgManager().receiveMsg(chatMsg);
    }

    /**
     * 接收并处理PC群（普通）消息
     */
    public void handleCoGroupMsg(ReadBuffer readBuffer) {
        // Reads exactly the normal-group layout; receive type 3 is the only thing that routes the
        // result to a PC-group conversation.
        int senderID = readBuffer.readInt();
        int servertime = readBuffer.readInt();
        int groupID = readBuffer.readInt();
        byte[] realData = readBuffer.readBytesWithLength();
        int offline = readBuffer.readUnsignedByte();
        int chatSeq = readBuffer.readInt();
        int clientTime = readBuffer.readInt();
        readBuffer.readShort();
        readBuffer.readUnsignedByte();
        readBuffer.readByte();
        int msgId = readBuffer.readInt();
        String site = ChatSession.identity(readBuffer.readUtf8String());

        ChatMsg chatMsg = new ChatMsg(mCoService);
        chatMsg.setSendID(servertime);
        chatMsg.setRecType(3);
        chatMsg.setRecID(senderID);
        chatMsg.setServerTime(groupID);
        chatMsg.setClientTime(clientTime);
        chatMsg.setChatSeq(chatSeq);
        chatMsg.setData(realData);
        chatMsg.setIsOffLine(offline == 1);
        chatMsg.setNeedNotify(offline == 1 ? false : true);
        chatMsg.setMsgID(msgId);
        chatMsg.setSourceName(site);
        mCoService.getChatMsgManager().receiveMsg(chatMsg);
    }

    /**
     * 接收并处理系统消息
     */
    public void handleSystemMsg(ReadBuffer readBuffer) {
        // Layout: source uid, payload, chat sequence, server time, offline byte, a one-byte
        // command that selects how the payload is packed, and an operator int that becomes the
        // message id.
        int sendID = readBuffer.readInt();
        byte[] realData = readBuffer.readBytesWithLength();
        int chatSeq = readBuffer.readInt();
        int servertime = readBuffer.readInt();
        int offline = readBuffer.readUnsignedByte();
        byte apiCommand = readBuffer.readByte();
        int operator = readBuffer.readInt();


        ChatMsg chatMsg = new ChatMsg(mCoService);
        String logMsg = "RecieveChatMsgHandler, handleSystemMsg, srcType= " + apiCommand + ", uid= "  + sendID;
        byte[] sysMsg;
        // Packing runs before the uid check, so the payload is decoded and packed even when the
        // message is then dropped. decodeMsg trims trailing CRLF pairs and NULs first. packBizMsg
        // picks the layout from the command byte; a wire value above 127 arrives as a negative
        // byte and falls to the default plain-text packing.
        sysMsg = packBizMsg(chatMsg, apiCommand, decodeMsg(realData));
        Logger2.verbose(logMsg);

        /// uid为1的消息不做处理
        if(sendID != 1) {
            // The source uid becomes the receiver id while the sender is forced to 0. The client
            // time copies the server time because this packet carries no client timestamp.
            chatMsg.setSendID(0);//收到服务器的消息默认为uid为0，也就是系统消息
            chatMsg.setRecType(0);
            chatMsg.setRecID(sendID);
            chatMsg.setServerTime(servertime);
            chatMsg.setClientTime(servertime);
            chatMsg.setChatSeq(chatSeq);
            chatMsg.setData(sysMsg);
            chatMsg.setIsOffLine(offline == 1);
            chatMsg.setNeedNotify(offline == 1 ? false : true);
            chatMsg.setMsgID(operator);

            mCoService.getChatMsgManager().receiveMsg(chatMsg);
        }

    }

    /**
     * 离线消息接收完毕后的处理
     */
    public void onOfflineMsgFinished() {
        // Closes the offline batch first. Only when the login state manager reports state id 3
        // does it push an account snapshot and ask the foreground to refresh everything; in any
        // other state only the batch is closed.
        mCoService.getChatMsgManager().finishReceiveOffLineMsg();

        if (mCoService.getLoginStateManager().getCurrentStateId() == 3) {
            mCoService.getObjectManager().getAccountBG().sendSnapshot();
            mCoService.getObjectManager().getAccountBG().notifyFgUpdateAll();
        }
    }

    /**
     * NOTE 将系统消息转换为可显示的消息样式
     */
    public static byte[] packRemindMsg(byte[] sysMsg, ChatMsg chatMsg) {
        // The method is static so the roaming handlers, including the static single-chat one, can
        // call it, which is why the service comes from the singleton rather than the field.
        CoService coService = CoService.getInstance();

        String sysMsgStr;
        try {
            // If decoding threw, sysMsgStr would be null and the concatenation below would insert
            // the text null between prefix and suffix; every Java platform is required to support
            // UTF-8, so the catch is not expected to run.
            sysMsgStr = new String(sysMsg, "utf-8");
        } catch (UnsupportedEncodingException e) {
            sysMsgStr = null;
            e.printStackTrace();
        }
        // The remind text is wrapped in the localized prefix and suffix strings and packed as one
        // plain-text block together with the caller's chatMsg.
        return ChatDataPacker.packAll(coService.getString(R.string.remind_msg_prefix)+sysMsgStr+coService.getString(R.string.remind_msg_suffix), chatMsg);
    }

    /**
     * 接收并处理讨论组的漫游消息回包
     */
    public void handleFullNetChatDisGroupNew(ReadBuffer readBuffer, int seq) {
        // The first byte selects the sub-reply: 2 carries one roaming message, 3 ends a pull, 6
        // clears history up to a message id and 7 clears invisible records. Any other value
        // matches no case and nothing more is read from the buffer.
        int type = readBuffer.readByte();

        ChatMsgManagerBg chatMsgMgr = mCoService.getChatMsgManager();

        switch (type) {
            case 2: {// NOTE 系统真实内容消息回包
                // The whole record is read before roamTotalCount is examined, so the empty-page
                // case still consumes all message fields.
                int zallarixNo = readBuffer.readInt();
                int msgId = readBuffer.readInt();
                byte clientFlag = readBuffer.readByte();
                int roamTotalCount = readBuffer.readInt();
                int roamCurrentCount = readBuffer.readInt();
                int sendId = readBuffer.readInt();
                byte[] realData = readBuffer.readBytesWithLength();
                int servertime = readBuffer.readInt();
                int offlineTime = readBuffer.readInt();
                int chatSeq = readBuffer.readInt();
                byte flag = readBuffer.readByte();
                String site = ChatSession.identity(readBuffer.readUtf8String());
                byte mediaType = readBuffer.readByte();
                // Only a sense byte of exactly 1 counts. Either it or a media type of 1 sets the
                // media flag below.
                int hasSense = readBuffer.readByte() == 1 ? 1 : 0;
                String msg = "ReceiveChatMsgHandler, 0x726, onRespond, totalNum= " + roamTotalCount + ", packIndex= "
                        + roamCurrentCount + ", flag= " + flag + ", clientFlag= " + clientFlag;
                // A total of 0 means the reply holds no message to store, so the roam for this
                // group's type-2 hash key ends without a ChatMsg being built.
                if (roamTotalCount == 0) {//没有漫游消息或者没有漫游消息需要存储
                    String hashKey = BaseChatObject.makeHashKey(2, zallarixNo);
                    chatMsgMgr.finishRoamMsg(hashKey);//没有需要存储的漫游消息,直接finish

                } else {
                    ChatMsg chatMsg = new ChatMsg(mCoService);
                    String textTmp = "";

                    // Flag 4 turns the payload into a remind block and flag 9 replaces it with a
                    // send-info notice; every other flag keeps the raw payload bytes.
                    switch (flag) {
                        case 4:
                            realData = packRemindMsg(realData, chatMsg);
                            break;
                        case 9: {
                            // The name is the localized word for you when the sender is the
                            // logged-in user. Otherwise it is the draft snapshot of the sender's
                            // type-0 object wrapped in double quotes, or an empty string when that
                            // snapshot is empty.
                            if (mCoService.getMsgKeyHolder().userId == sendId) {
                                textTmp = mCoService.getResources().getString(R.string.you);
                            } else {
                                textTmp = mCoService.getObjectManager().getObjectByType(0, sendId).getDraftSnapshot();
                                if (!TextUtils.isEmpty(textTmp)) {
                                    textTmp = "\"" + textTmp + "\"";
                                }
                            }
                            String info = SendInfoPacker.buildSendInfoMsg(sendId, zallarixNo, 2, textTmp);

                            realData = ChatDataPacker.packAll(info, chatMsg);
                        }
                        break;
                    }
                    chatMsg.setSendID(sendId);
                    chatMsg.setRecType(2);
                    chatMsg.setRecID(zallarixNo);
                    chatMsg.setServerTime(servertime);
                    chatMsg.setClientTime(offlineTime);
                    chatMsg.setChatSeq(chatSeq);
                    chatMsg.setClientFlag(clientFlag);
                    chatMsg.setData(realData);
                    // Roamed history is stored hidden, marked as roam and never as offline, so it
                    // is kept apart from offline delivery.
                    chatMsg.setIsOffLine(false);
                    chatMsg.setIsRoam(true);
                    chatMsg.setHidden(true);
                    chatMsg.setMsgID(msgId);
                    chatMsg.setSourceName(site);
                    chatMsg.setMediaFlag(mediaType == 1 || hasSense != 0);
                    chatMsgMgr.receiveMsg(chatMsg);

                    // roamCurrentCount is a zero-based index, so with a total of 5 the reply with
                    // index 4 is the last. Only that reply decides: sendFilteredMsgs with the
                    // caller's seq when the manager holds filtered messages, otherwise
                    // finishRoamMsg.
                    if (roamCurrentCount == roamTotalCount - 1) {
                        String hashKey = BaseChatObject.makeHashKey(2, zallarixNo);

                        msg += ", roamMsgForSearchSize= " + chatMsgMgr.getFilteredCount() + ", hashKey= " + hashKey;
                        if (chatMsgMgr.getFilteredCount() > 0) {
                            chatMsgMgr.sendFilteredMsgs(hashKey, seq);
                        } else {
                            chatMsgMgr.finishRoamMsg(hashKey);
                        }
                    }
                    Logger2.wtf("SearchChatMsg", msg);
                }
            }
            break;
            case 3: {// NOTE 拉取完毕的回包
                // The leading byte is skipped; the group number then forms the type-2 hash key
                // whose roam is requested again through requestRoamMsg.
                readBuffer.readByte();
                int zallarixNo = readBuffer.readInt();
                String hashKey = BaseChatObject.makeHashKey(2, zallarixNo);
                mCoService.getChatMsgManager().requestRoamMsg(hashKey);
            }
            break;

            case 6:
            {
                int groupid = readBuffer.readInt();
                int msgid = readBuffer.readInt();
                Logger2.info("msgInfo", "ReceiveChatMsgHandler(handleFullNetChatDisGroupNew) : " + groupid + " , " + msgid);
                // A message id of 0 or below means there is nothing to clear, so cleanMsgBeforeId
                // is not called.
                if (msgid > 0) {
                    String hashKey = BaseChatObject.makeHashKey(2, groupid);
                    mCoService.getChatMsgManager().cleanMsgBeforeId(hashKey, msgid);
                }
            }
            break;
            case 7:
            {
                int groupid = readBuffer.readInt();
                int timeStart = readBuffer.readInt();
                int count = readBuffer.readShort();
                String hashKey = BaseChatObject.makeHashKey(2, groupid);
                Logger2.info("msgInfo", "ReceiveChatMsgHandler,handleFullNetChatDisGroupNew,GET_INVISIBLE_CHAT_RECORD " + count + " , " + TimeUtil.formatTime(timeStart, "yyyy-MM-dd HH:mm:ss"));
                // A count of 65535 clears by time from timeStart. Otherwise count pairs of ints
                // follow, so count 2 reads four ints. Only the first int of each pair, the message
                // id, is kept; the second is only logged.
                if (count == 65535) {
                    mCoService.getChatMsgManager().cleanMsgByTime(hashKey, timeStart);
                } else {
                    int msgId[] = null;
                    if (count > 0) {
                        msgId = new int[count];
                        for (int i = 0; i < count; i++) {
                            int id = readBuffer.readInt();
                            int delete = readBuffer.readInt();
                            Logger2.wtf("msgInfo", "ReceiveChatMsgHandler(handleFullNetChatDisGroupNew) : " + i + " , " + id + " , " + delete);
                            msgId[i] = id;
                        }
                    }
                    // With count 0 no array is allocated, and msgId is passed to cleanSomeMsgByIds
                    // as null.
                    mCoService.getChatMsgManager().cleanSomeMsgByIds(hashKey, timeStart, msgId);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 接收并处理普通群的漫游消息回包
     * 指令：0x727
     */
    public void handleFullNetChatNormalGroupNew(ReadBuffer readBuffer, int seq) {
        // Uses the same sub-reply codes as the discussion-group handler, but every hash key uses
        // type 1 and the flag-9 name lookup also consults the group's nickname table.
        int type = readBuffer.readByte();

        ChatMsgManagerBg chatMsgMgr = mCoService.getChatMsgManager();

        switch (type) {
            case 2: {// NOTE 处理群常规消息
                int groupId = readBuffer.readInt();
                int msgId = readBuffer.readInt();
                byte clientFlag = readBuffer.readByte();
                int roamPageCount = readBuffer.readInt();
                int roamCurrentCount = readBuffer.readInt();
                int sendId = readBuffer.readInt();
                byte[] realData = readBuffer.readBytesWithLength();
                int servertime = readBuffer.readInt();
                int offlineTime = readBuffer.readInt();
                int chatSeq = readBuffer.readInt();
                byte flag = readBuffer.readByte();
                String site = ChatSession.identity(readBuffer.readUtf8String());
                byte mediaType = readBuffer.readByte();
                int hasSense = readBuffer.readByte() == 1 ? 1 : 0;
                String msg = "ReceiveChatMsgHandler, 0x727-0x2, onRespond, totalNum= " + roamPageCount + ", packIndex= "
                        + roamCurrentCount + ", flag= " + flag + ", clientFlag= " + clientFlag + ", chatSeq= " + msgId;
                // Unlike the discussion-group path, the empty-page case here is logged before the
                // method returns.
                if (roamPageCount == 0) {
                    String hashKey = BaseChatObject.makeHashKey(1, groupId);
                    chatMsgMgr.finishRoamMsg(hashKey);

                    Logger2.wtf("SearchChatMsg", msg);
                } else {
                    ChatMsg chatMsg = new ChatMsg(mCoService);
                    String textTmp;
                    switch (flag) {
                        case 4:
                            realData = packRemindMsg(realData, chatMsg);
                            break;
                        case 9:
                        {
                            textTmp = "";
                            // For other senders the name falls back in order: the user's remark,
                            // then the sender's nickname in this group, then the user's draft
                            // text. The first non-empty one is quoted; if all three are empty the
                            // name stays empty.
                            if (mCoService.getMsgKeyHolder().userId == sendId) {
                                textTmp = mCoService.getResources().getString(R.string.you);
                            } else {
                                CCObjectManager objMgr = mCoService.getObjectManager();

                                FriendEntry friendEntry = objMgr.getUser(sendId);
                                textTmp = friendEntry.getRemark();
                                if (TextUtils.isEmpty(textTmp)) {
                                    textTmp = objMgr.getNorGroup(groupId).getNickname(sendId);

                                    if (TextUtils.isEmpty(textTmp)) {
                                        textTmp = friendEntry.getDraftText();
                                    }
                                }

                                if (!TextUtils.isEmpty(textTmp)) {
                                    textTmp = "\"" + textTmp + "\"";
                                }
                            }

                            String info = SendInfoPacker.buildSendInfoMsg(sendId, groupId, 1, textTmp);

                            realData = ChatDataPacker.packAll(info, chatMsg);
                        }
                        break;
                    }

                    chatMsg.setSendID(sendId);
                    chatMsg.setRecType(1);
                    chatMsg.setRecID(groupId);
                    chatMsg.setServerTime(servertime);
                    chatMsg.setClientTime(offlineTime);
                    chatMsg.setChatSeq(chatSeq);
                    chatMsg.setClientFlag(clientFlag);
                    chatMsg.setData(realData);
                    chatMsg.setIsOffLine(false);
                    chatMsg.setIsRoam(true);
                    chatMsg.setHidden(true);
                    chatMsg.setMsgID(msgId);
                    chatMsg.setSourceName(site);
                    chatMsg.setMediaFlag(mediaType == 1 || hasSense != 0);

                    chatMsgMgr.receiveMsg(chatMsg);

                    // 如果漫游消息都被处理完了，则将本地不存在的消息重新请求
                    if (roamCurrentCount == roamPageCount - 1) {
                        // This is the last zero-based index of the page. Filtered messages are
                        // sent with seq when there are any; otherwise the type-1 roam is finished.
                        String hashKey = BaseChatObject.makeHashKey(1, groupId);

                        msg += ", roamMsgForSearchSize= " + chatMsgMgr.getFilteredCount() + ", hashKey= " + hashKey;
                        if (chatMsgMgr.getFilteredCount() > 0) {
                            chatMsgMgr.sendFilteredMsgs(hashKey, seq);
                        } else {
                            chatMsgMgr.finishRoamMsg(hashKey);
                        }
                    }
                    Logger2.wtf("SearchChatMsg", msg);
                }
            }
            break;
            case 3: {// NOTE 处理最后的回包
                // This byte is read only so it can be logged; the group number after it selects
                // the hash key that is requested again.
                byte flag = readBuffer.readByte();
                int zallarixNo = readBuffer.readInt();

                String hashKey = BaseChatObject.makeHashKey(1, zallarixNo);
                mCoService.getChatMsgManager().requestRoamMsg(hashKey);
                Logger2.wtf("SearchChatMsg", "ReceiveChatMsgHandler, 0x727-0x3, onRespond, clientFlag= " + flag);
            }
            break;
            case 6:

            {
                int groupId = readBuffer.readInt();
                int msgId = readBuffer.readInt();
                Logger2.info("msgInfo", "ReceiveChatMsgHandler(handleFullNetChatNormalGroupNew) : " + groupId + " , " + msgId);
                // Same rule as the discussion-group case 6: ids of 0 or below clear nothing, and
                // otherwise history before msgId is cleared under the type-1 key.
                if (msgId > 0) {
                    String hashKey = BaseChatObject.makeHashKey(1, groupId);
                    mCoService.getChatMsgManager().cleanMsgBeforeId(hashKey, msgId);
                }
            }
            break;
            case 7:
            {
                int groupId = readBuffer.readInt();
                int timeStart = readBuffer.readInt();
                int count = readBuffer.readShort();
                String hashKey = BaseChatObject.makeHashKey(1, groupId);
                Logger2.info("msgInfo", "ReceiveChatMsgHandler,handleFullNetChatNormalGroupNew,GET_INVISIBLE_CHAT_RECORD " + count + " , " + TimeUtil.formatTime(timeStart, "yyyy-MM-dd HH:mm:ss"));
                // Same 65535 clear-by-time rule and id pair layout as the discussion-group case 7,
                // keyed with type 1.
                if (count == 65535) {
                    mCoService.getChatMsgManager().cleanMsgByTime(hashKey, timeStart);
                } else {
                    int msgId[] = null;
                    if (count > 0) {
                        msgId = new int[count];
                        for (int i = 0; i < count; i++) {
                            int id = readBuffer.readInt();
                            int delete = readBuffer.readInt();
                            Logger2.wtf("msgInfo", "ReceiveChatMsgHandler(handleFullNetChatNormalGroupNew) : " + i + " , " + id + " , " + delete);
                            msgId[i] = id;
                        }
                    }
                    mCoService.getChatMsgManager().cleanSomeMsgByIds(hashKey, timeStart, msgId);
                }

            }
            break;
            default:
                break;
        }
    }

    /**
     * 接收并处理单聊的漫游消息回包
     * 指令：0x62a
     */
     public static void handleFullNetChatSingleNew(CoService coService, ReadBuffer readBuffer, int seq) {
        // There is no leading sub-reply byte: every packet is a single-chat roaming record. userId
        // is the peer the roam belongs to and forms the hash key, while senderID and zallarixNo
        // become this message's sender and receiver ids.
        ChatMsgManagerBg chatMsgMgr = coService.getChatMsgManager();

        int userId = readBuffer.readInt();
        int sendNo = readBuffer.readInt();
        byte clientFlag = readBuffer.readByte();
        int roamTotalCount = readBuffer.readInt();
        int roamCurrentCount = readBuffer.readInt();
        int senderID = readBuffer.readInt();
        int zallarixNo = readBuffer.readInt();
        byte[] buffer = readBuffer.readBytesWithLength();
        int servertime = readBuffer.readInt();
        int offlineTime = readBuffer.readInt();
        int chatSeq = readBuffer.readInt();
        readBuffer.readByte();
        // The payload is decoded to trimmed text before the flag is read, so flags 5 and 11 work
        // from that string while flag 4 still packs from the raw bytes.
        String message = decodeMsg(buffer);
        byte flag = readBuffer.readByte();
        int srcType = readBuffer.readInt();
        readBuffer.readInt();
        byte mediaType = readBuffer.readByte();
        int hasSense = readBuffer.readByte() == 1 ? 1 : 0;
        byte fileState = readBuffer.readByte();
        int costSecond = readBuffer.readShort();

        String msg = "ReceiveChatMsgHandler, 0x62a, onRespond, totalNum= " + roamTotalCount + ", packIndex= "
                + roamCurrentCount + ", fid=" + userId + ", flag= " + flag + ", srcType= " + srcType
                + ", clientFlag= " + clientFlag;
        if (roamTotalCount == 0) {
            String hashKey = BaseChatObject.makeHashKey(0, userId);
            chatMsgMgr.finishRoamMsg(hashKey);
            Logger2.wtf("SearchChatMsg", msg);
        } else {
            ChatMsg chatMsg = new ChatMsg(coService);

            String textTmp;

            switch (flag) {
                case 4:
                    buffer = packRemindMsg(buffer, chatMsg);
                    break;
                case 5:
                    // Flag 5 packs by srcType through packBizMsg, the same selector that live
                    // system messages use.
                    buffer = packBizMsg(chatMsg, srcType, message);
                	break;

                case 9: {

                    textTmp = "";
                    if (coService.getMsgKeyHolder().userId == senderID) {
                        textTmp = coService.getResources().getString(R.string.you);
                    } else {
                        // A sender other than the logged-in user is shown with the localized
                        // other-side word instead of a looked-up name.
                        textTmp = coService.getResources().getString(R.string.other_side);
                    }

                    String info = SendInfoPacker.buildSendInfoMsg(senderID, zallarixNo, 0, textTmp);
                    buffer = ChatDataPacker.packAll(info, chatMsg);
                }
                break;

                case 11: {
                    try {
                        // The payload must be a JSON array of a title followed by three ints. The
                        // ints are fetched only so a malformed array throws. On any exception the
                        // error is logged and buffer keeps the undecoded payload bytes.
                        JSONArray arr = new JSONArray(message);
                        String title = arr.getString(0);

                        arr.getInt(1);
                        arr.getInt(2);
                        arr.getInt(3);

                        buffer = ChatDataPacker.packAll(title, chatMsg);
                    } catch (Exception e) {
                        Logger2.error("ReceiveChatMsgHandler", e);
                    }
                }
                break;
            }

            chatMsg.setSendID(senderID);
            chatMsg.setRecType(0);
            chatMsg.setRecID(zallarixNo);
            chatMsg.setServerTime(servertime);
            chatMsg.setClientTime(offlineTime);
            chatMsg.setChatSeq(chatSeq);
            chatMsg.setClientFlag(clientFlag);
            chatMsg.setData(buffer);
            chatMsg.setIsOffLine(false);//拉取离线消息，不弹离线消息
            chatMsg.setIsRoam(true);
            chatMsg.setHidden(true);
            // The message id is the second int of the packet; single chat sets no source name.
            chatMsg.setMsgID(sendNo);
            chatMsg.setMediaFlag(mediaType == 1 || hasSense != 0);
            // Upload state and store flag apply only to srcType 100. For other sources the
            // trailing fileState and costSecond fields are read to keep the buffer aligned and
            // then ignored.
            if (srcType == 100) {
                chatMsg.setUploaded(fileState == 1);
                chatMsg.setStoreFlag(costSecond);
            }

            coService.getChatMsgManager().receiveMsg(chatMsg);

            // 如果漫游消息都被处理完了，则将本地不存在的消息重新请求
            if (roamCurrentCount == roamTotalCount - 1) {
                // Same last-index rule as the group handlers, keyed with type 0 on the peer
                // userId. The summary is logged at info level rather than wtf.
                String hashKey = BaseChatObject.makeHashKey(0, userId);

                msg += ", roamMsgForSearchSize= " + chatMsgMgr.getFilteredCount() + ", hashKey= " + hashKey;
                if (chatMsgMgr.getFilteredCount() > 0) {
                    chatMsgMgr.sendFilteredMsgs(hashKey, seq);
                } else {
                    chatMsgMgr.finishRoamMsg(hashKey);
                }
            }
            Logger2.info("SearchChatMsg", msg);
        }
    }

    /**
     * 按来源类型打包消息内容
     */
    private static byte[] packBizMsg(ChatMsg chatMsg, int type, String msg) {
        // Chooses the packing for a decoded payload by source type and returns the packed bytes
        // built together with chatMsg.
        byte[] buffer = null;

        switch (type) {
            case 1: {
                // 内容为"|"分隔的5段时，用第5段替换第4段中的FILENAME
                String[] parts = msg.split("\\|");
                // length != 1 is implied by length == 5, so only exactly five parts trigger the
                // substitution. For a|b|c|Open FILENAME|x.doc the result is Open x.doc. For
                // a|b|c|d| String.split drops the trailing empty part, giving four parts, so the
                // whole text is packed unchanged.
                buffer = ChatDataPacker.packAll(parts.length != 1 && parts.length == 5 ? parts[3].replace("FILENAME", parts[4]) : msg, chatMsg);
            }
            break;
            case 5:
                // Types 5 and 8 pack the text as a segment tagged with the same number. Every
                // other type, including negative ones, becomes one plain-text block.
                buffer = ChatDataPacker.packSegment(5, msg, chatMsg);
                break;
            case 8:
                buffer = ChatDataPacker.packSegment(8, msg, chatMsg);
                break;
            default:
                buffer = ChatDataPacker.packAll(msg, chatMsg);
                break;
        }
        return buffer;
    }

    /**
     * 接收并处理PC群的漫游消息回包
     */
    public void handleFullNetChatCoGroupNew(ReadBuffer readBuffer, int seq) {
        // PC-group counterpart of the two group roaming handlers; every hash key here is built
        // with type 3.
        int type = readBuffer.readByte();

        ChatMsgManagerBg chatMsgMgr = mCoService.getChatMsgManager();

        switch (type) {
            case 2: {

                int zallarixNo = readBuffer.readInt();
                int msgId = readBuffer.readInt();
                byte clientFlag = readBuffer.readByte();
                int totalCount = readBuffer.readInt();
                int currentCount = readBuffer.readInt();
                int sendID = readBuffer.readInt();
                byte[] realData = readBuffer.readBytesWithLength();
                int servertime = readBuffer.readInt();
                int offlineTime = readBuffer.readInt();
                int chatSeq = readBuffer.readInt();
                byte flag = readBuffer.readByte();
                String site = ChatSession.identity(readBuffer.readUtf8String());
                byte mediaType = readBuffer.readByte();
                int hasSense = readBuffer.readByte() == 1 ? 1 : 0;
                String msg = "ReceiveChatMsgHandler, 0x726, onRespond, totalNum= " + totalCount + ", packIndex= "
                        + currentCount + ", flag= " + flag + ", clientFlag= " + clientFlag + " ,chatSeq= " + msgId;
                // A zero total ends the roam without building a message and, unlike the
                // normal-group path, without logging.
                if (totalCount == 0) {
                    String hashKey = BaseChatObject.makeHashKey(3, zallarixNo);
                    chatMsgMgr.finishRoamMsg(hashKey);
                } else {
                    ChatMsg chatMsg = new ChatMsg(mCoService);
                    String textTmp;

                    switch (flag) {
                        case 4:
                            realData = packRemindMsg(realData, chatMsg);
                            break;
                        case 9: {

                            textTmp = "";
                            if (mCoService.getMsgKeyHolder().userId == sendID) {
                                textTmp = mCoService.getResources().getString(R.string.you);
                            } else {
                                // Names resolve from the user's remark, then the entry name the
                                // friend record holds for this group number, then the draft text.
                                // The object manager comes from the singleton here rather than the
                                // field.
                                CCObjectManager objMgr = CoService.getInstance().getObjectManager();

                                FriendEntry friendEntry = objMgr.getUser(sendID);
                                textTmp = friendEntry.getRemark();
                                if (TextUtils.isEmpty(textTmp)) {
                                    textTmp = friendEntry.getEntryName(zallarixNo);

                                    if (TextUtils.isEmpty(textTmp)) {
                                        textTmp = friendEntry.getDraftText();
                                    }
                                }

                                if (!TextUtils.isEmpty(textTmp)) {
                                    textTmp = "\"" + textTmp + "\"";
                                }
                            }

                            String info = SendInfoPacker.buildSendInfoMsg(sendID, zallarixNo, 3, textTmp);

                            realData = ChatDataPacker.packAll(info, chatMsg);
                        }
                        break;
                    }

                    chatMsg.setSendID(sendID);
                    chatMsg.setRecType(3);
                    chatMsg.setRecID(zallarixNo);
                    chatMsg.setServerTime(servertime);
                    chatMsg.setClientTime(offlineTime);
                    chatMsg.setChatSeq(chatSeq);
                    chatMsg.setClientFlag(clientFlag);
                    chatMsg.setData(realData);
                    chatMsg.setIsOffLine(false);
                    chatMsg.setIsRoam(true);
                    chatMsg.setHidden(true);
                    chatMsg.setMsgID(msgId);
                    chatMsg.setSourceName(site);
                    chatMsg.setMediaFlag(mediaType == 1 || hasSense != 0);

                    mCoService.getChatMsgManager().receiveMsg(chatMsg);

                    // 如果漫游消息都被处理完了，则将本地不存在的消息重新请求
                    if (currentCount == totalCount - 1) {
                        // The last zero-based index, e.g. currentCount 2 of totalCount 3, settles
                        // the roam for this PC group.
                        String hashKey = BaseChatObject.makeHashKey(3, zallarixNo);

                        msg += ", roamMsgForSearchSize= " + chatMsgMgr.getFilteredCount() + ", hashKey= " + hashKey;
                        if (chatMsgMgr.getFilteredCount() > 0) {
                            chatMsgMgr.sendFilteredMsgs(hashKey, seq);
                        } else {
                            chatMsgMgr.finishRoamMsg(hashKey);
                        }
                    }
                    Logger2.wtf("SearchChatMsg", msg);
                }
            }

            break;

            case 3: {// NOTE 拉取完毕的回包
                readBuffer.readByte();
                int zallarixNo = readBuffer.readInt();
                // As in the other case-3 branches, the leading byte is skipped and the roam for
                // this group's key is requested again.
                String hashKey = BaseChatObject.makeHashKey(3, zallarixNo);

                mCoService.getChatMsgManager().requestRoamMsg(hashKey);
            }

            break;

            case 6: {
                int groupId = readBuffer.readInt();
                int msgId = readBuffer.readInt();
                Logger2.info("msgInfo", "ReceiveChatMsgHandler(handleFullNetChatCoGroupNew) : " + groupId + " , " + msgId);
                // Ids of 0 or below clear nothing; otherwise history before msgId is cleared under
                // the type-3 key.
                if (msgId > 0) {
                    String hashKey = BaseChatObject.makeHashKey(3, groupId);
                    mCoService.getChatMsgManager().cleanMsgBeforeId(hashKey, msgId);
                }

            }

            break;
            case 7: {
                int groupId = readBuffer.readInt();
                int timeStart = readBuffer.readInt();
                int count = readBuffer.readShort();
                String hashKey = BaseChatObject.makeHashKey(3, groupId);
                Logger2.info("msgInfo", "ReceiveChatMsgHandler,handleFullNetChatCoGroupNew,GET_INVISIBLE_CHAT_RECORD " + count + " , " + TimeUtil.formatTime(timeStart, "yyyy-MM-dd HH:mm:ss"));
                // Same clear rules as the other case-7 branches: 65535 clears by time, and any
                // other count reads id pairs and keeps the ids.
                if (count == 65535) {
                    mCoService.getChatMsgManager().cleanMsgByTime(hashKey, timeStart);
                } else {
                    int msgId[] = null;
                    if (count > 0) {
                        msgId = new int[count];
                        for (int i = 0; i < count; i++) {
                            int id = readBuffer.readInt();
                            int delete = readBuffer.readInt();
                            Logger2.wtf("msgInfo", "ReceiveChatMsgHandler(handleFullNetChatCoGroupNew) : " + i + " , " + id + " , " + delete);
                            msgId[i] = id;
                        }
                    }
                    mCoService.getChatMsgManager().cleanSomeMsgByIds(hashKey, timeStart, msgId);
                }


            }
            break;
            default:
                break;
        }
    }

    /**
     * 收到文件的下载地址并触发对文件的下载
     */
    private void downloadImages(String hashKey, String url) {
        // The url argument is a file name and a download location joined by a comma. Fewer than
        // two parts does nothing, parts after the second are ignored, and a location of /cancel
        // skips both saving and downloading.
        String[] fileNames = url.split(",");
        if (fileNames.length >= 2) {
            if (!fileNames[1].equals("/cancel")) {
                Logger2.error("debugTest", "write db fn "+fileNames[0]+" url "+fileNames[1]+" _hashKey:"+hashKey);
                // The URL row is stored under the thumbnail file name derived from the original
                // name, before the task is queued.
                saveFileUrl(DownloadThumImageTask.getThumbFileName(fileNames[0]), hashKey, fileNames[1]);

                DownloadThumImageTask task = new DownloadThumImageTask(mCoService, hashKey,
                        fileNames[1], fileNames[0], new ShareCallback() {
                    @Override
                    public void onShare(Context context, int result, String arg1, String arg2, String filePath, String arg4) {
                        // The callback gets the hash key back as arg4 instead of using the
                        // captured hashKey.
                        CoService coService = ReceiveChatMsgHandler.this.mCoService;

                        String _hashKey = arg4;
                        // A result of 0 is a failed download and is only logged. Any other result
                        // calls updateMsgLocal on each ChatMsg waiting in the manager's resource
                        // list for that key.
                        if (result == 0) {
                            Logger2.error("debugTest", "图片下载失败 fileName: " + arg1 + " url: " + arg2);
                        } else {
                            LinkedList<ChatMsg> chatMsgs = coService.getChatMsgManager().getMsgResourceMap(_hashKey);
                            if (chatMsgs == null) {
                                // With no waiting list the callback returns before
                                // removeMsgResourceMap. In both the failure and success paths the
                                // list is removed after handling.
                                return;
                            } else {
                                Iterator<ChatMsg> iterator = chatMsgs.iterator();
                                while (iterator.hasNext()) {
                                    ChatMsg chatMsg = iterator.next();
                                    coService.getChatMsgManager().updateMsgLocal(chatMsg.getHashKey(), chatMsg);
                                }
                            }
                        }
                        coService.getChatMsgManager().removeMsgResourceMap(_hashKey);
                    }
                }, 0);
                // Thumbnails go to the thumbnail task queue; audio uses the separate HTTP download
                // queue.
                mCoService.getThumbDownloadTaskMgr().addTask(task);
            }
        }
    }

    /**
     * 收到音频的下载地址并触发对音频的下载
     */
    private void downloadAudios(String hashKey, String url) {
        // Same name-comma-location format as images, but there is no /cancel check, the URL row
        // uses the raw file name, and the task goes to the HTTP download queue.
        String[] fileNames = url.split(",");
        if (fileNames.length >= 2) {
            saveFileUrl(fileNames[0], hashKey, fileNames[1]);
            DownloadAudioTask task = new DownloadAudioTask(mCoService, hashKey,
                    fileNames[1], fileNames[0]);
            mCoService.getHttpDownloadTaskMgr().addTask(task);
        }
    }

    private void saveFileUrl(String filePath, String hashKey, String url) {
        // Inserts one row of file path, hash key, URL and an empty fourth field into the URL table
        // chosen by the hash key.
        mCoService.getDatabaseManager().getUrlTable(hashKey).insert(filePath, hashKey, url, "");
    }

    /**
     * 处理收到的图片的下载地址
     */
    public void handleImageUrl(String hashKey, String url) {
        // Both arguments must be non-empty; a null or empty key or URL is ignored without logging.
        if (!TextUtils.isEmpty(hashKey) && !TextUtils.isEmpty(url)) {
            downloadImages(hashKey, url);
        }
    }

    /**
     * 处理收到的音频的下载地址
     */
    public void handleAudioUrl(String hashKey, String url) {
        // Same guard as the image variant: nothing is saved or queued unless both the key and the
        // URL are non-empty.
        if (!TextUtils.isEmpty(hashKey) && !TextUtils.isEmpty(url)) {
            downloadAudios(hashKey, url);
        }
    }

    /**
     * 拉取并展示多个图片的下载地址
     */
    public void handleImageUrls(int chatType, ReadBuffer readBuffer) {
        // Layout: sender id, a GBK URL list, a skipped int, then a peer id that is read only when
        // the sender is the logged-in user. A null or literal null string returns before any later
        // field is read.
        Logger2.info("msgInfo", "ReceiveChatMsgHandler(handleImageUrls) : " + chatType);
        int sendID = readBuffer.readInt();
        String imageURLS = readBuffer.readGbkString();
        if (imageURLS == null || "null".equals(imageURLS)) {
            return;
        }

        readBuffer.readInt();
        int currentID = mCoService.getMsgKeyHolder().userId;

        String hashKey = "";
        // Messages sent by the current user are filed under the peer id read next, others under
        // the sender, so both directions of a conversation share one hash key.
        if (sendID == currentID) {
            hashKey = BaseChatObject.makeHashKey(chatType, readBuffer.readInt());
        } else {
            hashKey = BaseChatObject.makeHashKey(chatType, sendID);
        }
        downloadImages(hashKey, imageURLS);
    }

    public void handleAudioUrls(int chatType, ReadBuffer readBuffer) {

        // The first int is used as the hash key id directly, with no comparison against the
        // current user and no further fields read.
        int targetId = readBuffer.readInt();
        String str = readBuffer.readGbkString();
        String audioURLS = str;
        if (audioURLS == null || "null".equals(audioURLS)) {
            // Both the null and the literal null case only log and return.
            if (audioURLS != null) {
                Logger2.debug("audio rec url =" + audioURLS);
            } else {
                Logger2.debug("audio rec url is null");
            }
            return;
        }
        String hashKey = BaseChatObject.makeHashKey(chatType, targetId);
        downloadAudios(hashKey, audioURLS);
    }

    public void handleSingleAudioUrls(int chatType, ReadBuffer readBuffer) {
        // Unlike handleImageUrls there is no skipped int before the optional peer id. The hash
        // key, including that extra read, is built before the null check, so the buffer is
        // consumed the same way whether or not a URL arrived.
        int sendID = readBuffer.readInt();
        String str = readBuffer.readGbkString();
        int currentID = mCoService.getMsgKeyHolder().userId;
        String audioURLS = str;
        String hashKey = "";
        if (sendID == currentID) {
            hashKey = BaseChatObject.makeHashKey(chatType, readBuffer.readInt());
        } else {
            hashKey = BaseChatObject.makeHashKey(chatType, sendID);
        }
        if (audioURLS == null || "null".equals(audioURLS)) {
            if (audioURLS != null) {
                Logger2.debug("audio rec url =" + audioURLS);
            } else {
                Logger2.debug("audio rec url is null");
            }
            return;
        }

        downloadAudios(hashKey, audioURLS);
    }

    /**
     * 漫游消息，显示之前跳过的音频和图片消息
     */
    public void handleRoamImageAndAudioUrls(ReadBuffer readBuffer) {
        // The type byte maps 2, 3 and 4 to chat types 1, 2 and 3; any other value leaves chat type
        // 0.
        byte type = readBuffer.readByte();
        int arg1 = readBuffer.readInt();
        int arg2 = readBuffer.readInt();
        String arg3 = readBuffer.readGbkString();
        int chatType = 0;
        switch (type) {
            case 2:
                chatType = 1;
                break;
            case 3:
                chatType = 2;
                break;
            case 4:
                chatType = 3;
                break;
        }

        String hashKey = "";
        // The hash key id is arg1 when arg2 is 0; otherwise it is whichever party is not the
        // current user. With current user 100, arg1 100 and arg2 200 give 200, while arg1 300 and
        // arg2 200 give 300.
        int userID = arg2 != 0 ? (arg1 == mCoService.getMsgKeyHolder().userId ? arg2 : arg1) : arg1;
        hashKey = BaseChatObject.makeHashKey(chatType, userID);
        Logger2.error("handleRoamImageAndAudioUrls:_hashKey :" + hashKey + " _url:" + arg3);
        // The suffix test runs on the whole comma-joined string, so it checks the end of the
        // location part. .amr and .dya go to audio; everything else goes to images.
        if (arg3.endsWith(".amr") || arg3.endsWith(".dya")) {
            downloadAudios(hashKey, arg3);
        } else {
            downloadImages(hashKey, arg3);
        }
    }

    /**
     * 接收并展现单聊系统消息通知
     */
    public void handleSingleRemindMsg(ReadBuffer readBuffer) {
        // The byte read into offlineTime is the offline flag, not a time: 1 marks the notice
        // offline and silent.
        int uid = readBuffer.readInt();
        String remindText = readBuffer.readUtf8String();
        int chatSeq = readBuffer.readInt();
        int servertime = readBuffer.readInt();
        int offlineTime = readBuffer.readUnsignedByte();
        int msgId = readBuffer.readInt();
        String site = ChatSession.identity(readBuffer.readUtf8String());

        String showText = mCoService.getString(R.string.remind_msg_prefix) + remindText + mCoService.getString(R.string.remind_msg_suffix);
        ChatMsg chatMsg = new ChatMsg(mCoService);
        byte[] realData = ChatDataPacker.packAll(showText, chatMsg);

        // The same uid is both sender and receiver. The server time doubles as client time because
        // the notice carries no client timestamp.
        chatMsg.setSendID(uid);
        chatMsg.setRecType(0);
        chatMsg.setRecID(uid);
        chatMsg.setServerTime(servertime);
        chatMsg.setClientTime(servertime);
        chatMsg.setChatSeq(chatSeq);
        chatMsg.setData(realData);
        chatMsg.setIsOffLine(offlineTime == 1);
        chatMsg.setNeedNotify(offlineTime == 1 ? false : true);
        chatMsg.setMsgID(msgId);
        chatMsg.setSourceName(site);
        mCoService.getChatMsgManager().receiveMsg(chatMsg);
    }

    /**
     * 接收并展现PC群系统消息通知
     */
    public void handleCoGroupRemindMsg(ReadBuffer readBuffer) {
        // Same layout as the normal-group remind handler below: sender, group, UTF-8 remind text,
        // sequence, server time, offline byte, message id and site. Only the receive type differs,
        // 3 here and 1 there.
        int senderID = readBuffer.readInt();
        int groupID = readBuffer.readInt();
        String remindText = readBuffer.readUtf8String();
        int chatSeq = readBuffer.readInt();
        int servertime = readBuffer.readInt();
        int offlineTime = readBuffer.readUnsignedByte();
        int msgId = readBuffer.readInt();
        String site = ChatSession.identity(readBuffer.readUtf8String());

        String showText = mCoService.getString(R.string.remind_msg_prefix) + remindText + mCoService.getString(R.string.remind_msg_suffix);

        ChatMsg chatMsg = new ChatMsg(mCoService);
        byte[] realData = ChatDataPacker.packAll(showText, chatMsg);

        chatMsg.setSendID(groupID);
        chatMsg.setRecType(3);
        chatMsg.setRecID(senderID);
        chatMsg.setServerTime(servertime);
        chatMsg.setClientTime(servertime);
        chatMsg.setChatSeq(chatSeq);
        chatMsg.setData(realData);
        chatMsg.setIsOffLine(offlineTime == 1);
        chatMsg.setNeedNotify(offlineTime == 1 ? false : true);
        chatMsg.setMsgID(msgId);
        chatMsg.setSourceName(site);

        mCoService.getChatMsgManager().receiveMsg(chatMsg);

    }

    /**
     * 接收并展现普通群系统消息通知
     */
    public void handleNormalGroupRemindMsg(ReadBuffer readBuffer) {
        // Receive type 1 places the notice in a normal group. The text is wrapped in the same
        // localized prefix and suffix as every remind message in this class.
        int senderID = readBuffer.readInt();
        int groupID = readBuffer.readInt();
        String remindText = readBuffer.readUtf8String();
        int chatSeq = readBuffer.readInt();
        int servertime = readBuffer.readInt();
        int offlineTime = readBuffer.readUnsignedByte();
        int msgId = readBuffer.readInt();
        String site = ChatSession.identity(readBuffer.readUtf8String());

        String showText = mCoService.getString(R.string.remind_msg_prefix) + remindText + mCoService.getString(R.string.remind_msg_suffix);

        ChatMsg chatMsg = new ChatMsg(mCoService);
        byte[] realData = ChatDataPacker.packAll(showText, chatMsg);

        chatMsg.setSendID(groupID);
        chatMsg.setRecType(1);
        chatMsg.setRecID(senderID);
        chatMsg.setServerTime(servertime);
        chatMsg.setClientTime(servertime);
        chatMsg.setChatSeq(chatSeq);
        chatMsg.setData(realData);
        chatMsg.setIsOffLine(offlineTime == 1);
        chatMsg.setNeedNotify(offlineTime == 1 ? false : true);
        chatMsg.setMsgID(msgId);
        chatMsg.setSourceName(site);

        mCoService.getChatMsgManager().receiveMsg(chatMsg);
    }


    /**
     * 接收离线的未读消息数目
     */
    public void handleOfflineMsgNum(ReadBuffer readBuffer) {
        // A short gives the number of entries. Each entry must be read completely, including the
        // skipped ints, byte and id lists, or the next entry starts at the wrong offset.
        int count = readBuffer.readShort();
        for (int i = 0; i < count; i++) {
            byte type = readBuffer.readByte();
            int zallarixNo = readBuffer.readInt();
            // The wire type is translated to the client chat type before the hash key is built,
            // and that hash key is also stored as the info's text.
            int chatType = ServerTypeMapper.mapClientType(type);
            String hashKey = BaseChatObject.makeHashKey(chatType, zallarixNo);
            MsgNumInfo unreadInfo = new MsgNumInfo();
            unreadInfo.setType(chatType);
            unreadInfo.setSubType(zallarixNo);
            unreadInfo.setText(hashKey);
            // Flag, count and number are read in this order; the count is what the log reports as
            // the unread number.
            unreadInfo.setFlag(readBuffer.readInt());
            unreadInfo.setCount(readBuffer.readInt());
            unreadInfo.setNumber(readBuffer.readInt());

            readBuffer.readInt();
            readBuffer.readInt();
            readBuffer.readByte();

            // The first id list is read and dropped, the second supplies the at-message ids, and
            // the trailing list uses a one-byte length.
            int atType1Count = readBuffer.readShort();
            for (int j = 0; j < atType1Count; j++) {
                readBuffer.readInt();
            }

            int atType0Count = readBuffer.readShort();
            for (int j = 0; j < atType0Count; j++) {
                unreadInfo.addAtMsgId(readBuffer.readInt());
            }
            int groupCount = readBuffer.readByte();
            for (int j = 0; j < groupCount; j++) {
                readBuffer.readInt();
            }

            Logger2.info("unreadMsg", "ReceiveChatMsgHandler, handleOfflineMsgNum, _hk:" + hashKey + " , notReadNum:" + unreadInfo.getCount() + ",atNum:" + atType0Count);

            // setUnreadInfo is called once per entry, so two entries with the same hash key both
            // reach the manager, in wire order.
            mCoService.getChatMsgManager().setUnreadInfo(hashKey, unreadInfo);
        }
    }

    /**
     * 接收来自服务器端的App消息
     */
    public void handleAppMsg(ReadBuffer readBuffer) {
        // Layout: uid, app type, GBK JSON data, server time, message id, offline flag, a count,
        // read state, a skipped GBK string, the new-message flag, another skipped GBK string, a
        // GBK sn, a skipped byte and the enterprise id.
        int uid = readBuffer.readInt();
        int type = readBuffer.readInt();
        String data = readBuffer.readGbkString();
        int servertime = readBuffer.readInt();
        int msgid = readBuffer.readInt();
        int flag = readBuffer.readUnsignedByte();
        int count = readBuffer.readShort();
        int readState = readBuffer.readUnsignedByte();
        readBuffer.readGbkString();
        byte msgFlag = readBuffer.readByte();
        readBuffer.readGbkString();
        String sn = readBuffer.readGbkString();
        readBuffer.readByte();
        int enterpriseId = readBuffer.readInt();

        // The raw data is wrapped with tag 15, and that tagged text is what the ChatMsg is built
        // from below.
        String msg = BasePacker.buildTaggedMsg(15, data);
        int robotId = -1;
        String senderId = "";
        boolean isOfflineMsg = (flag == 1);
        // Enterprise id 0 updates the member of this type in every item collection; a non-zero id
        // updates only that enterprise's member. Each found member has its score raised with the
        // server time, is marked new when msgFlag is 0, is pushed, and is saved.
        if (enterpriseId == 0) {
            List<ItemCollection> itemCollections = mCoService.getObjectManager().getBgB().getItemCollections();
            if (itemCollections != null) {
                for (ItemCollection appPlatform : itemCollections) {
                    MemberEntry member = appPlatform.getMember(type);
                    if (member != null) {
                        member.raiseMaxScore(servertime);
                        if (msgFlag == 0) {
                            member.setNewFlag(1);
                        }
                        member.sendUpdate();
                        mCoService.getDatabaseManager().getChatTable(member.getOwnerId()).saveWebApp(member);
                    }
                }
            }
        } else {
            MemberEntry member = mCoService.getObjectManager().getBgB().getMember(enterpriseId, type);
            if (member != null) {
                member.raiseMaxScore(servertime);
                if (msgFlag == 0) {
                    member.setNewFlag(1);
                }
                member.sendUpdate();
                mCoService.getDatabaseManager().getChatTable(enterpriseId).saveWebApp(member);
            }

        }

        // Runs whether or not any member was found.
        mCoService.getObjectManager().getBgB().notifyDataChanged();
        int approvalFlag = -1;
        // A payload that is not a JSON object is only logged. robotId stays -1, senderId stays
        // empty and approvalFlag stays -1, and the message is still stored.
        try {
            JSONObject jsonObject = new JSONObject(data);
            robotId = jsonObject.optInt("id", -1);
            senderId = jsonObject.optString("creator", "");
            approvalFlag = -1;
            // The approval flag is read only for app type 14.
            if (type == 14) {
                approvalFlag = jsonObject.optInt("flag", -1);
            }
        } catch (JSONException e) {
            Logger2.info("officeAssistant", "ReceiveChatMsgHandler, parseAppDataFromMessage exception.");
        }

        ChatMsg chatMsg = new ChatMsg(mCoService);
        int senderID = uid;
        chatMsg.setSendID(senderID);
        chatMsg.setRecType(0);
        chatMsg.setRecID(mCoService.getMsgKeyHolder().userId);
        chatMsg.setServerTime(servertime);
        chatMsg.setClientTime(servertime);

        chatMsg.computeDataFromOriginalString(msg);
        chatMsg.setIsOffLine(isOfflineMsg);
        // Flag 1 marks the message offline and flag 0 makes it notify, so a flag of 2 is neither
        // offline nor notified.
        chatMsg.setNeedNotify(flag == 0);
        chatMsg.setMsgID(msgid);
        chatMsg.setAppType(type);
        chatMsg.setReadState(readState);
        // The chat message carries enterprise id 0 while the assistant info below keeps the real
        // one.
        chatMsg.setEnterpriseId(0);

        Logger2.verbose("officeAssistant, ReceiveChatMsgHandler, uid= " + uid + ", type= " + type + ", servertime= "
                + servertime + ", msgid= " + msgid + ", offline= " + flag + ", count= " + count + ", state= "
                + readState + ", oriStr= " + msg + ", appID= " + robotId + ", creatorID= " + senderId
                + ", approvalFlag= " + approvalFlag + ", fingerPrint= " + chatMsg.getFingerprint() + ", chatHashKey= "
                + chatMsg.getHashKey() + ", msgID= " + chatMsg.getMsgID() + ", serviceMsgID= " + chatMsg.getMsgServiceId() + ", userID= "
                + mCoService.getMsgKeyHolder().userId + ", flag= " + msgFlag + ", enterpriseId=" + enterpriseId);

        OfficeAssistantInfo info = new OfficeAssistantInfo(mCoService);
        // The fingerprint taken from chatMsg links the assistant row and the sn state saved below
        // to the same message.
        info.setFingerPrint(chatMsg.getFingerprint());
        // The key joins type and app id with an ampersand: type 12 with id 37 gives 12&37, or
        // 12&-1 when the id was not parsed. The sender uid is stored as the key type.
        info.setHashKey(type + "&" + robotId);
        info.setHashKeyType(senderID);
        info.setAppType(type);
        info.setAppSubType(robotId);
        info.setAppTag(senderId);
        info.setApprovalFlag(approvalFlag);
        info.setAppState(readState);
        info.setEnterpriseId(enterpriseId);
        //存储从服务器收到的小秘书消息
        mCoService.getDatabaseManager().getMsgSendTable().insert(info);

        //存储从服务器收到的小秘书消息的其他内容
        mCoService.getDatabaseManager().getFileUploadTable().saveState(chatMsg.getFingerprint(), sn);

        //存储小秘书消息并刷新界面UI
        mCoService.getChatMsgManager().receiveMsg(chatMsg);

        //类型为12时主动拉取
        if (type == 12) {
            // Type 12 also posts a roam pull with sub-command 8 for the parsed app id, which is -1
            // when the JSON lacked one.
            PullRoamMessage p = PullRoamMessage.createWithSubCmd(8);
            p.setAppId(robotId);
            mCoService.postProcessMessage(p);
        }
    }

    /**
     * 接收申请类消息通知
     */
    public void handleStaffApplyMsg(ReadBuffer readBuffer) {
        // Layout: uid, UTF-8 extra text, offline byte, a skipped short, server time and message
        // id. chatSeq is only a copy of msgid and is what gets set as the message id.
        int uid = readBuffer.readInt();
        String extra = readBuffer.readUtf8String();
        byte offline = readBuffer.readByte();
        readBuffer.readShort();
        int servertime = readBuffer.readInt();
        int msgid = readBuffer.readInt();
        int chatSeq = msgid;

        ChatMsg chatMsg;
        String optStr;
        Logger2.wtf("debugTest", "XYZ ReceiveChatMsgHandler(handleStaffApplyMsg) : _uid=" + uid + " _msg=" + extra + " _msgId=" + msgid);
        // The uid selects the notice kind: 7 keeps the extra text as the message, 8 and 9 expect a
        // JSON array, and any other uid is dropped without building a message.
        switch (uid) {
            case 7:
                chatMsg = new ChatMsg(mCoService);
                optStr = extra;

                chatMsg.setSendID(uid);
                chatMsg.setRecType(0);
                chatMsg.setRecID(mCoService.getMsgKeyHolder().userId);
                chatMsg.setServerTime(servertime);
                chatMsg.setClientTime(servertime);
                chatMsg.computeDataFromOriginalString(optStr);
                chatMsg.setIsOffLine(offline == 1);
                chatMsg.setNeedNotify(offline == 1);
                chatMsg.setMsgID(chatSeq);

                // parseData runs before the message is handed to the manager, in both this branch
                // and the JSON branch.
                chatMsg.parseData();
                mCoService.getChatMsgManager().receiveMsg(chatMsg);
                break;
            case 8:
            case 9:
                try {
                    // The array holds title, enterprise id, apply type and company id. Any parse
                    // failure or missing element drops the notice after printing the stack trace.
                    JSONArray arr = new JSONArray(extra);
                    String title = arr.getString(0);
                    int enterpriseId = arr.getInt(1);
                    int applyType = arr.getInt(2);
                    int companyId = arr.getInt(3);
                    String source = "";
                    String peddingUid = title;
                    chatMsg = new ChatMsg(mCoService);
                    chatMsg.setSendID(uid);
                    chatMsg.setRecType(0);
                    chatMsg.setRecID(mCoService.getMsgKeyHolder().userId);
                    chatMsg.setServerTime(servertime);
                    chatMsg.setClientTime(servertime);
                    chatMsg.computeDataFromOriginalString(peddingUid);

                    chatMsg.setIsOffLine(offline == 1);
                    chatMsg.setNeedNotify(offline == 1);

                    chatMsg.setMsgID(chatSeq);
                    chatMsg.setApplyEnterpriseId(enterpriseId);
                    chatMsg.setApplyType(applyType);
                    chatMsg.setApplyCompanyId(companyId);

                    // The source name is the sender's draft text when present. Otherwise it is the
                    // localized join-enterprise wording for uid 8 or the add-friend wording for
                    // uid 9.
                    String nickname = mCoService.getObjectManager().getUser(uid).getDraftText();
                    if (TextUtils.isEmpty(nickname)) {
                        source = mCoService.getResources().getString(uid == 8 ? R.string.join_enterprise_apply : R.string.add_friend_apply);
                        chatMsg.setSourceName(source);
                    } else {
                        source = nickname;
                        chatMsg.setSourceName(source);
                    }
                    chatMsg.parseData();
                    mCoService.getChatMsgManager().receiveMsg(chatMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a message with send state 4 from two ids, the payload, the server time, used as both
     * client and server time, and an sn code stored as the chat sequence. It is marked as roam,
     * and the caller supplies the chat type.
     */
    public void handleFailedMsg(ReadBuffer readBuffer, int chatType) {
        int sendId = readBuffer.readInt();
        int zallarixNo = readBuffer.readInt();
        byte[] data = readBuffer.readBytesWithLength();
        int servertime = readBuffer.readInt();
        int sncode = readBuffer.readInt();
        ChatMsg msg = new ChatMsg(mCoService);
        msg.setSendID(zallarixNo);
        msg.setRecID(sendId);
        msg.setRecType(chatType);
        msg.setClientTime(servertime);
        msg.setServerTime(servertime);
        msg.setSendState(4);
        msg.setChatSeq(sncode);
        msg.setData(data);
        msg.setIsRoam(true);
        mCoService.getChatMsgManager().receiveMsg(msg);
    }

    /**
     * 解冻时处理小秘书消息的未读数、关注和计数
     */
    public void handleOfficeAssistantMsgWhenUnfreeze(ReadBuffer readBuffer) {
        // Layout: enterprise id, unread count and a UTF-8 JSON string holding attention and count
        // maps keyed by member type.
        int enterpriseId = readBuffer.readInt();
        int unreadNum = readBuffer.readInt();
        String extra = readBuffer.readUtf8String();
        Logger2.info("msgInfo", "ReceiveChatMsgHandler(handleOfficeAssistantMsgWhenUnfreeze) : " + enterpriseId + " , " + unreadNum);

        CCObjectManager objMgr = mCoService.getObjectManager();
        OaBackgroundManager oaBgMgr = objMgr.getBgB();
        // User 6 holds the assistant's unread state. It is restored from the packet and moved into
        // the recent list only when the count is positive; the object update and total-unread
        // notification are sent either way.
        FriendEntry officeAssistant = objMgr.getUser(6);
        officeAssistant.restoreUnread(unreadNum, -1);
        if (unreadNum > 0) {
            mCoService.getChatMsgManager().updateRecentObject(officeAssistant);
        }
        mCoService.sendObjectUpdate(officeAssistant);
        mCoService.getChatMsgManager().notifyTotalNotReadNum();

        JSONObject jsonObject;
        try {
            // Invalid JSON stops processing here, after the unread update above has already been
            // applied.
            jsonObject = new JSONObject(extra);
        } catch (JSONException e) {
            Logger2.error("msgInfo", "ReceiveChatMsgHandler(handleOfficeAssistantMsgWhenUnfreeze) :extra info error " + extra);
            return;
        }

        JSONObject attention = jsonObject.optJSONObject("attention");
        if (attention != null) {
            // Keys are member types given as decimal strings, since they go through
            // Integer.parseInt. Values that are not ints count as 0. Attention sets only the bonus
            // count on a found member, without saving or pushing it.
            Iterator<String> iterator = attention.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                int value = attention.optInt(key, 0);
                MemberEntry attentionMember = oaBgMgr.getMember(enterpriseId, Integer.parseInt(key));
                if (attentionMember != null) {
                    attentionMember.setBonusCount(value);
                }
                Logger2.wtf("msgInfo", "ReceiveChatMsgHandler(handleOfficeAssistantMsgWhenUnfreeze)attention : " + key + " , " + value);
            }
        }

        JSONObject countObj = jsonObject.optJSONObject("count");
        if (countObj != null) {
            Iterator<String> iterator = countObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                int value = countObj.optInt(key, 0);
                MemberEntry member = oaBgMgr.getMember(enterpriseId, Integer.parseInt(key));
                // For counts, a missing member is skipped. Each found member is saved, pushed, and
                // the background manager is notified once per key.
                if (member == null) {
                    continue;
                }
                member.setBaseCount(value);
                Logger2.wtf("msgInfo", "ReceiveChatMsgHandler(handleOfficeAssistantMsgWhenUnfreeze)count : " + key + " , " + value);
                mCoService.getDatabaseManager().getChatTable(enterpriseId).saveWebApp(member);
                member.sendUpdate();
                mCoService.getObjectManager().getBgB().notifyDataChanged();
            }
        }
    }

    // 去掉消息末尾的换行符和\0
    private static String decodeMsg(byte[] buffer) {

        // CRLF pairs are stripped before NULs, so order matters: hi followed by NUL, CR, LF
        // becomes hi, but hi followed by CR, LF, NUL only loses the NUL and keeps its CRLF. A lone
        // LF ending is not trimmed. The empty string is returned only when decoding throws.
        try {
            String tmpStr = new String(buffer, "UTF-8");
            while (tmpStr.endsWith("\r\n")) {
                tmpStr = tmpStr.substring(0, tmpStr.length() - 2);
            }
            while (tmpStr.endsWith("\0")) {
                tmpStr = tmpStr.substring(0, tmpStr.length() - 1);
            }

            return tmpStr;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
}
