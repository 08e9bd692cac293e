/*
 * Handles send confirmations under command 0x428; the request side packs no body. The reply gives
 * the remote object type and id, the client message id and time, and a result byte. On success it
 * reads the server message id and a GBK JSON string, may insert a local tip message built from the
 * "sms" section, and reports success to the sending-message manager. On failure it reports failure
 * with server id 0 and passes the following UTF-8 reason to sendStringCommand.
 */
package com.norraVik.protocol;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;

import org.json.JSONObject;

public class SendMsgConfirmProtocol extends MultiSubProtocol {

    public SendMsgConfirmProtocol(CoService crimeService) {
        super(0x428, crimeService);
    }

    /**
     * Maps the server's object type to the local one: 1 to 0, 2 to 3, 3 to 2 and 4 to 1. Any other
     * value gives -1, and onRespond then drops the confirmation without reading further.
     */
    private int mapObjectType(int remoteObjectType) {
        switch (remoteObjectType) {
            case 0x01:
                return 0;
            case 0x02:
                return 3;
            case 0x03:
                return 2;
            case 0x04:
                return 1;
        }
        return -1;
    }


    @Override
    public boolean packBody(int arg0, WriteBuffer arg1) {
        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        // Header fields are read in wire order: byte type, int object id, int client message id,
        // int client time, byte result.
        byte remoteObjectType = rb.readByte();
        int remoteObjectID = rb.readInt();
        int clientMsgID = rb.readInt();
        int clientTime = rb.readInt(); // client time
        byte result = rb.readByte();

        //转换objectType，无法识别时返回－1
        int objectType = mapObjectType(remoteObjectType);
        if (objectType == -1)
            return;

        String hashKey = BaseChatObject.makeHashKey(objectType,
                remoteObjectID);

        // result 为 0x00表示成功
        boolean isSuccess = (result == 0x00);

        // The server time stays equal to the client time when the JSON has no "servertime" or
        // cannot be parsed. In both sms values, -1 means no tip.
        int serverTime = clientTime;
        int contentSms = -1;
        int resultSms = -1;

        if (isSuccess) {
            int msgServerId = rb.readInt();
            String jsonStr = rb.readGbkString();

            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                serverTime = jsonObject.optInt("servertime", clientTime);
                String smsJson = jsonObject.optString("sms", "");
                if (!TextUtils.isEmpty(smsJson)) {
                    Logger2.wtf("msgInfo", "NsSendMsgComfirmNew(onRespond) : sms tips");

                    jsonObject = new JSONObject(smsJson);
                    resultSms = jsonObject.optInt("result");
                    // getInt throws when "tips" is absent. The result value has already been set
                    // by then, contentSms stays -1, and getSmsTip returns an empty string, so no
                    // tip message is inserted.
                    contentSms = jsonObject.getInt("tips");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (resultSms != -1) {
                Logger2.wtf("msgInfo", "NsSendMsgComfirmNew, smsResult:" + resultSms + ",tips:" + contentSms + ",objType:" + objectType);

                // 获取提示文字
                String str = getSmsTip(objectType, resultSms, contentSms);


                if (!str.equals("")) {
                    // The tip is stored as a local message from the current user with display type
                    // 2, and its times are one more than the confirmed message's, so a client time
                    // of 1000 gives 1001.
                    ChatMsg chatMsg = new ChatMsg(m_service);
                    chatMsg.setSendID(m_service.getMsgKeyHolder().userId);
                    chatMsg.setRecType(objectType);
                    chatMsg.setRecID(remoteObjectID);
                    chatMsg.setClientTime(clientTime + 1);
                    chatMsg.setServerTime(serverTime + 1);
                    chatMsg.setSendState(ChatMsg.MSG_SEND_STATE_SUCCESS);
                    chatMsg.setDisplayType(2);
                    chatMsg.computeDataFromOriginalString(str);
                    chatMsg.setSent(false);
                    chatMsg.setIsRead(true);
                    chatMsg.setDeleted(false);
                    chatMsg.setDraft(true);
                    m_service.getChatMsgManager().receiveMsg(chatMsg);
                }
            }

            // After this log line the manager is told of success with the server time and id; its
            // last flag is true only when the sms result is exactly 0.
            Logger2.debug("msgInfo", "NsSendMsgConfirmNew serverId:" + msgServerId + " clientMsgId:" + clientMsgID + " _hashKey:" + hashKey);

            //设置为发送成功
            m_service.getSendingMsgManager().processSendConfirm(hashKey, clientTime, serverTime, clientMsgID, msgServerId, true, resultSms == 0);
        } else {
            //设置为发送失败
            m_service.getSendingMsgManager().processSendConfirm(hashKey, clientTime, clientTime, clientMsgID, 0, false, false);

            // The reason is read only after the failure has been recorded, inside its own try, so
            // an exception while reading or forwarding it cannot undo the recorded failure.
            try {
                String log = rb.readUtf8String();
                Logger2.error("发送消息失败原因：" + log);
                m_service.sendStringCommand(log);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * 返回sms提醒内容
     *
     * @param objectType  聊天对象类型
     * @param result      sms结果
     * @param contentCode 默认－1 弹框提醒文字代码
     * @return 提醒文字，无提醒时为空串
     */
    private String getSmsTip(int objectType, int result, int contentCode) {
        String content = "";
        Logger2.verbose("smsResult:" + result + ",result:" + contentCode);
        // Codes 10 and 11 depend on the result. A result of 0 picks the "not all" string; any
        // other result picks a single-chat string for object type 0 and an "all not" string for
        // every other type. Codes 1, 2 and 3 ignore both the result and the type, and any other
        // code, including -1, returns an empty string.
        switch (contentCode) {
            case 10:
                if (result == 0) {
                    content = m_service.getString(R.string.not_all_bind_cell_phone);
                } else {
                    content = objectType == 0 ? m_service.getString(R.string.not_bind_cell_phone) : m_service.getString(R.string.all_not_bind_cell_phone);
                }
                break;
            case 11:
                if (result == 0) {
                    content = m_service.getString(R.string.not_all_activate_account);
                } else {
                    content = objectType == 0 ? m_service.getString(R.string.not_activate_account) : m_service.getString(R.string.all_not_activate_account);
                }
                break;
            case 1:
                content = m_service.getString(R.string.bind_phone_remainding);
                break;
            case 2:
                content = m_service.getString(R.string.no_limit_remainding);
                break;
            case 3:
                content = m_service.getString(R.string.lack_sms_normal_remaind);
                break;
            default:
                break;
        }
        return content;
    }

}
