/*
 * Sends chat messages and exception reports under command 0x0420, choosing a sub-command for each
 * send. sendChat parses the hash key into an object type and an id, and stores the receiver id and
 * the message on the registered instance through setParams. It then picks the sub-command from the
 * message content and the object type. packBody writes the body for that sub-command from the
 * stored fields. sendExceptionDetail uses the same instance with sub-command 35, and the one-byte
 * reply is read and discarded.
 */
package com.norraVik.protocol;

import android.text.TextUtils;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.parser.MsgData;
import com.norraVik.chatMsg.parser.WebFileParser;
import com.norraVik.chatMsg.pack.ChatMsgParser;
import com.norraVik.core.CoService;
import com.norraVik.exceptiondata.BaseExceptionData;
import com.norraVik.misc.FeedbackConfig;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.GroupObject;
import com.norraVik.offlinefile.OfflineMsgData;

import java.util.ArrayList;

/**
 * 发送聊天消息
 */
public class SendChatProtocol extends MultiSubProtocol {
    /**
     * Receiver id taken from index 1 of the hash key; it is -1 until setParams runs, and it stays
     * set across later sends.
     */
    private int receiveId = -1;
    private ChatMsg chatMsg = null;
    private boolean needEncrypt = false;

    // 用于发送异常信息
    private BaseExceptionData exceptionData;

    /**
     * 初始化
     *
     * @param coService 核心服务
     */
    public SendChatProtocol(CoService coService) {
        super(0x0420, coService);
    }

    /**
     * 发送消息
     *
     * @param coservice 核心服务
     * @param hashKey   聊天对象的hashKey
     * @param chatMsg   消息
     */
    public static void sendChat(CoService coservice, String hashKey, ChatMsg chatMsg) {
        SendChatProtocol p = (SendChatProtocol) coservice.getProtocolHandler().getCCProtocol(0x0420);
        // Index 0 of the parsed key is the object type, and it picks one of four sub-commands in
        // each switch below.
        int objectType = BaseChatObject.parseHashKey(hashKey)[0];
        int objectId = BaseChatObject.parseHashKey(hashKey)[1];

        p.setParams(objectId, hashKey, chatMsg);
        MsgData msgData = chatMsg.getContent();
        // The send ID 694038984 is checked before any content test, so such a message goes out as
        // sub-command 25 whatever it contains.
        if (chatMsg.getSendID() == 694038984) {
            p.sendWithSub(25);
        } else if (msgData.getTags() != null) {
            Logger2.info("发送图片消息：getImgFnArray ！= null getFingerprint:" + chatMsg.getFingerprint());
            // Object types 0, 1, 2 and 3 map to 16, 23, 17 and 18. A type outside 0 to 3 matches
            // no case and nothing is sent; the same holds for every switch below.
            switch (objectType) {
                case 0:
                    p.sendWithSub(16);
                    break;
                case 1:
                    p.sendWithSub(23);
                    break;
                case 2:
                    p.sendWithSub(17);
                    break;
                case 3:
                    p.sendWithSub(18);
                    break;
            }

        } else if (msgData.getAudioText() != null) {
            Logger2.info("发送语音消息：getAudioFn ！= null");
            switch (objectType) {
                case 0:
                    p.sendWithSub(20);
                    break;
                case 1:
                    p.sendWithSub(24);
                    break;
                case 2:
                    p.sendWithSub(21);
                    break;
                case 3:
                    p.sendWithSub(22);
                    break;
            }
        } else if (!TextUtils.isEmpty(msgData.getTitle())) {
            Logger2.wtf("msgInfo", "NsSendChat(sendNsSendChat) :send web file msg ");
            switch (objectType) {
                case 0:
                    p.sendWithSub(27);
                    break;
                case 1:
                    p.sendWithSub(29);
                    break;
                case 2:
                    p.sendWithSub(30);
                    break;
                case 3:
                    p.sendWithSub(28);
                    break;
            }
        } else if (msgData.getExtraList() != null) {
            Logger2.info("发送视频消息：getVideoPackStr ！= null getFingerprint:" + chatMsg.getFingerprint());
            switch (objectType) {
                case 0:
                    p.sendWithSub(31);
                    break;
                case 1:
                    p.sendWithSub(34);
                    break;
                case 2:
                    p.sendWithSub(32);
                    break;
                case 3:
                    p.sendWithSub(33);
                    break;
            }
        } else if (chatMsg.getSendID() == 694038984) {
            p.sendWithSub(13);
        } else {
            // Plain text maps types 0, 1, 2 and 3 to 0, 1, 5 and 8. packBody gives sub-command 0
            // its own layout and writes 1, 5 and 8 with the at-list layout.
            switch (objectType) {
                case 0:
                    p.sendWithSub(0);
                    break;
                case 1:
                    p.sendWithSub(1);
                    break;
                case 2:
                    p.sendWithSub(5);
                    break;
                case 3:
                    p.sendWithSub(8);
                    break;
            }
        }
    }

    /**
     * The exception data is stored on the shared instance before sendWithSub(35), because packBody
     * reads it from the field in case 35.
     */
    public static void sendExceptionDetail(BaseExceptionData exceptionData) {
        SendChatProtocol protocol = (SendChatProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(0x0420);
        protocol.exceptionData = exceptionData;
        protocol.sendWithSub(35);
    }


    private void setParams(int receiveId, String hashKey, ChatMsg chatMsg) {
        this.receiveId = receiveId;
        this.chatMsg = chatMsg;

        // No chat object marks its messages for encryption, so the flag is sent as 0.
        this.needEncrypt = false;
    }


    @Override
    public boolean packBody(int subCmd, WriteBuffer wb) {
        Logger2.debug("NsSendChat, chatmsg, subCMD=" + subCmd);
        ArrayList<Integer> atList;
        int msgSecId, offlineFileFlag, encryptFlag;
        switch (subCmd) {
            // Sub-commands 13 and 25 begin with the client time rather than the receiver id, and
            // they write the receiver id after the content.
            case 13: {
                wb.writeInt(chatMsg.getClientTime());
                wb.writeShort(chatMsg.getData().length);
                wb.writeBytes(chatMsg.getData());
                // For receiver 694038984, FeedbackConfig.receiveId is written on the wire in its
                // place.
                if (receiveId == 694038984) {
                    wb.writeInt(FeedbackConfig.receiveId);
                } else {
                    wb.writeInt(receiveId);
                }
                wb.writeInt(chatMsg.getClientTime());
                break;
            }
            case 0:
                wb.writeInt(receiveId);
                wb.writeInt(chatMsg.getClientTime());
                wb.writeShort(chatMsg.getData().length);
                wb.writeBytes(chatMsg.getData());
                // Display types 1 and 3 send the flag byte 5 in place of the encryption flag.
                if (chatMsg.getDisplayType() == 1 || chatMsg.getDisplayType() == 3) {
                    wb.writeByte((byte) 5);
                } else {
                    encryptFlag = needEncrypt ? 1 : 0;
                    wb.writeByte((byte) encryptFlag);
                }
                // Sub-command 0 ends with the int send status, an uploaded byte (1 when
                // isUploaded) and a short store flag.
                wb.writeInt(chatMsg.getSendStatus());
                offlineFileFlag = chatMsg.isUploaded() ? 1 : 0;
                wb.writeByte((byte) offlineFileFlag);
                wb.writeShort(chatMsg.getStoreFlag());
                break;
            case 20:
            case 21:
            case 22:
            case 24:
                wb.writeInt(receiveId);
                wb.writeInt(chatMsg.getClientTime());
                wb.writeShort(chatMsg.getData().length);
                wb.writeBytes(chatMsg.getData());
                // Audio layout: receiver id, client time, short content length and bytes,
                // encryption byte, then the audio URL and the client time again.
                wb.writeByte(needEncrypt ? (byte) 1 : (byte) 0);
                wb.writeUtf8String(chatMsg.getAudioUrl());
                wb.writeInt(chatMsg.getClientTime());
                // Only sub-command 20, chosen for object type 0, adds the uploaded byte and the
                // store flag; 21, 22 and 24 end after the time.
                if (subCmd == 20) {
                    wb.writeByte((byte) (chatMsg.isUploaded() ? 1 : 0));
                    wb.writeShort(chatMsg.getStoreFlag());
                }
                Logger2.debug("audio send url = " + chatMsg.getAudioUrl());
                break;
            case 16:
            case 17:
            case 18:
            case 23:
                wb.writeInt(receiveId);
                wb.writeInt(chatMsg.getClientTime());
                wb.writeShort(chatMsg.getData().length);
                wb.writeBytes(chatMsg.getData());
                wb.writeByte(needEncrypt ? (byte) 1 : (byte) 0);
                // Image layout is like audio but carries the image URL followed by an int 0; here
                // too only sub-command 16 (object type 0) adds the uploaded byte and the store
                // flag.
                wb.writeUtf8String(chatMsg.getImageUrl());
                wb.writeInt(0);
                wb.writeInt(chatMsg.getClientTime());
                if (subCmd == 16) {
                    wb.writeByte((byte) (chatMsg.isUploaded() ? 1 : 0));
                    wb.writeShort(chatMsg.getStoreFlag());
                }
                break;
            case 1:
            case 5:
            case 8:
                wb.writeInt(receiveId);
                wb.writeInt(chatMsg.getClientTime());
                wb.writeShort(chatMsg.getData().length);
                wb.writeBytes(chatMsg.getData());

                if (chatMsg.getDisplayType() == 1 || chatMsg.getDisplayType() == 3) {
                    wb.writeByte((byte) 5);
                } else {
                    encryptFlag = needEncrypt ? 1 : 0;
                    wb.writeByte((byte) encryptFlag);  //是否加密
                }
                wb.writeInt(chatMsg.getClientTime());
                // The at-list is written as a short count followed by one int per entry, so [7, 9]
                // gives 2, 7, 9. A null list writes count 0, while null content writes nothing at
                // this point.
                if (chatMsg.getContent() != null) {
                    atList = chatMsg.getContent().getIntList();
                    if (atList == null) {
                        wb.writeShort(0);
                    } else {
                        msgSecId = atList.size();
                        wb.writeShort(msgSecId);
                        for (int i = 0; i < msgSecId; i++) {
                            wb.writeInt(atList.get(i));
                        }
                    }
                } else {
                    Logger2.debug("atMsg send ParseData is null");
                }
                // Sub-command 5 leaves out the trailing byte; 1 and 8 send 1 when the message is
                // hidden and 0 otherwise.
                if (subCmd != 5) {
                    offlineFileFlag = chatMsg.isHidden() ? 1 : 0;
                    wb.writeByte((byte) offlineFileFlag);
                }
                break;
            case 31:
            case 32:
            case 33:
            case 34:
                wb.writeInt(receiveId);
                wb.writeInt(chatMsg.getClientTime());
                wb.writeShort(chatMsg.getData().length);
                wb.writeBytes(chatMsg.getData());
                wb.writeByte(needEncrypt ? (byte) 1 : (byte) 0);
                wb.writeUtf8String(chatMsg.getImageUrl());
                Logger2.wtf("shortVideo", "dev NsSendChat onSend  cmd=" + Integer.toHexString(subCmd) + " getVideoImageUrl=" + chatMsg.getImageUrl());
                wb.writeInt(chatMsg.getClientTime());  //时间
                wb.writeInt(chatMsg.getClientTime());
                // The file id int is written only when the extra list has exactly one entry, and
                // it is parsed from the first field of that entry. In every other case the body
                // ends after the two time fields.
                ArrayList<String> packList = chatMsg.getContent().getExtraList();
                if (packList != null && packList.size() == 1) {
                    String _videoPackStr = packList.get(0);
                    int _fileID = ChatMsgParser.parseFirstField(_videoPackStr);
                    Logger2.info("msgInfo", "NsSendChat(onSend) : fileID=" + _fileID);
                    wb.writeInt(_fileID);
                }

                break;
            case 25:
                wb.writeInt(chatMsg.getClientTime());
                wb.writeShort(chatMsg.getData().length);
                wb.writeBytes(chatMsg.getData());
                Logger2.debug("NsSendChat SUB_SEND_FEEDBACK_MSG m_paramReceiveID= " + receiveId);

                wb.writeInt(receiveId);
                wb.writeInt(chatMsg.getClientTime());
                break;
            case 27:
            case 28:
            case 29:
            case 30:
                MsgData data = chatMsg.getContent();

                // The title is split into file-info fields: index 0 is the file id, 1 is an int
                // written after the client time, 2 is the file name, 4 is the size as a long and 7
                // is the create time. A null split makes packBody return false.
                String[] subInfo = WebFileParser.splitFileInfo(data.getTitle());
                if (subInfo == null) {
                    Logger2.wtf("msgInfo", "NsSendChat(onSend) :web file info is null ");
                    return false;
                }

                OfflineMsgData offlineMsgData = new OfflineMsgData();
                offlineMsgData.setFileId(subInfo[0]);
                offlineMsgData.setFileName(subInfo[2]);
                // A size or time field that is not numeric throws NumberFormatException out of
                // packBody.
                offlineMsgData.setFileSize(Long.parseLong(subInfo[4]));
                offlineMsgData.setCreateTime(Integer.parseInt(subInfo[7]));

                // The sender's own account supplies the source number, from its digit id parsed as
                // an int, and the nickname.
                GroupObject chatObj = m_service.getObjectManager().getAccount(m_service.getMsgKeyHolder().userId);
                offlineMsgData.setSrcNum(Integer.parseInt(chatObj.getDigitId()));
                offlineMsgData.setVersion(4);
                offlineMsgData.setSrcNick(chatObj.getNickname());

                offlineMsgData.setInfoSize(0L);
                offlineMsgData.setJsonBase64(data.getExtra());

                wb.writeInt(receiveId);
                wb.writeInt(chatMsg.getClientTime());  //时间
                wb.writeShort(chatMsg.getData().length);  //显示内容
                wb.writeBytes(chatMsg.getData());        // 显示内容
                wb.writeInt(chatMsg.getClientTime());
                wb.writeInt(Integer.parseInt(subInfo[1]));
                wb.writeUtf8String(offlineMsgData.serialize());
                wb.writeByte((byte) 0x01);
                break;

            case 35:
                // Writes the detail string and then the int type. The exceptionData field is set
                // only by sendExceptionDetail.
                wb.writeUtf8String(exceptionData.getExceptionDetail());
                wb.writeInt(exceptionData.getExceptionType());
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        // The single reply byte is consumed but not used.
        rb.readByte();
    }
}
