/*
 * Uploads a recorded audio file for a chat message over HTTP and then either sends the chat
 * message or marks it failed. The task runner calls onHandle, which tries the upload against URLs
 * from the service's image URL polling pool and keeps the last response in m_ret.
 * onTaskFinishNotify then reads m_ret, so it relies on onHandle having run first. On success it
 * stores the returned URL, sends the message and updates the chat object's last message. On
 * failure it saves the message as failed and notifies the foreground.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.CCPollingPool;
import com.norraVik.net.CCHttp;
import com.norraVik.net.HttpUpLoadInfo;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.ChatMsgPM;
import com.norraVik.protocol.NsSendChat;

public class CCUploadAudioTask extends CCTask {
    private CoService m_service;
    private int m_uid;
    private String m_hashKey;
    private int m_type;
    private int m_id;
    private String m_audioPath;
    private String m_tmpPath;
    private int m_mode;
    private String m_ret;
    private ChatMsg m_msg;

    public CCUploadAudioTask(CoService service, int uid, String hashKey, String audiopath,
        ChatMsg msg) {
        super(audiopath);
        m_service = service;
        m_uid = uid;
        m_hashKey = hashKey;
        // The hash key is split into the chat object's type and id; only the id goes into the
        // upload info.
        int[] ids = CCobject.parseHashKey(hashKey);
        m_type = ids[0];
        m_id = ids[1];
        m_audioPath = audiopath;
        m_tmpPath = m_service.getFileManager().getPath("U_AUD");

        m_msg = msg;
    }

    @Override
    public void onHandle() {
        HttpUpLoadInfo info = new HttpUpLoadInfo(m_uid, m_id, m_mode, m_audioPath, m_tmpPath);

        CCPollingPool imagePool = m_service.getImageUrlPollingPool();
        String poolingUrl = imagePool.getUrl();

        // Makes three attempts per pool URL and moves to the next URL after each failed try, so a
        // pool of 2 URLs gives at most 6 uploads. m_ret keeps the last response even when every
        // attempt fails.
        for (int i = 0; i < imagePool.getSize() * 3; ++i) {
            m_ret = CCHttp.upLoadAudio(poolingUrl, info);
            CCLog.i("upload audio ret :" + m_ret);

            if (m_ret != null) {
                String[] rets = m_ret.split(",");
                String ret = rets[0];
                // Success means the first comma-separated field of the response is "0"; a null
                // response counts as a failure and moves on to the next URL.
                if ("0".equals(ret)) {
                    break;
                }
            }
            imagePool.moveIndexToNext();
            poolingUrl = imagePool.getUrl();
        }
        CCLog.i("upload audio result:" + m_ret);
    }

    @Override
    public void onTaskFinishNotify(Context service) {
        CCobject _obj = m_service.getObjectManager().getObject(m_hashKey);
        String[] rets = null;
        String ret = null;

        if (m_ret != null) {
            rets = m_ret.split(",");
            ret = rets[0];
        }

        // On success the text after the first comma is the stored URL, so a response "0,x" yields
        // url "x".
        if (m_ret != null && ret.equals("0")) {
            String url = rets[1];
            CCLog.d("audio uploadTaskFinish url = " + url);

            // Takes the file name after the last '/', so "/a/b/c.amr" gives "c.amr"; a path with
            // no '/' is used whole because lastIndexOf returns -1.
            String _oriStr = m_audioPath.substring(m_audioPath.lastIndexOf("/") + 1);
            String oriName = CCDownloadThumImageTask.makeOriginalFile(_oriStr);
            m_service.getDatabaseManager().getURLResourceDB(m_hashKey).insert(oriName, m_hashKey,
                url);
            NsSendChat.sendNsSendChat(m_service, m_hashKey, m_msg);

            // The message is registered as in-flight right after the send request, keyed by the
            // chat object's hash key.
            m_service.getSendingMsgManager().addSendMsg(m_hashKey, m_msg);
            _obj.setLastMsg(m_msg, true);
        } else {
            m_msg.setSendState(ChatMsg.MSG_SEND_STATE_FAIL);
            m_service.getDatabaseManager().getMsgDB(m_hashKey).replace(m_msg);
            notifyFGUpdateMsg(m_hashKey, m_msg);

            // The chat object's data is pushed to the activity only when setLastMsg reports that
            // the last message changed.
            boolean _isSetSuccess = _obj.setLastMsg(m_msg, false);
            if (_isSetSuccess) {
                m_service.sendMsgToActivityUpdateCCObjectData(_obj);
            }
        }
    }

    /**
     * Wraps the single failed message in a one-group update (group 0, one message) so the
     * foreground can redraw it.
     */
    private void notifyFGUpdateMsg(String hashKey, ChatMsg msg) {
        ChatMsgPM pm = ChatMsgPM.genProcessMsg(ChatMsgPM.SUB_UPDATE_CHAT);
        pm.setChatObjectHashKey(hashKey);
        pm.startSetGroup(0, msg.getGroupKey());
        pm.setCurrentGroupMsgNum(1);
        pm.setChatMsg(0, msg);
        pm.endGroup();
        m_service.sendMessageToActivityProcess(pm);
    }
}
