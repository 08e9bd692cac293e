/*
 * Uploads a local audio file and then either sends the chat message that refers to it or marks
 * that message as failed. reset() does the network work and stores the raw server reply in
 * uploadResult, and onFinish() reads it later, so reset() must run first. The reply is a
 * comma-separated string: first field "0" means success, and the second field is the remote URL.
 * On success the remote URL is saved under the file's base name, and the message is sent and
 * tracked. On failure the message is stored locally as failed and a process packet reports the
 * result.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.download.UrlList;
import com.norraVik.net.CcHttp;
import com.norraVik.net.DownloadInfo;
import com.norraVik.net.NetConfig;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ChatObject;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.protocol.SendChatProtocol;
import com.norraVik.task.taskMgr.BaseTask;

public class AudioUploadTask extends BaseTask {
    private CoService coService;
    private String uploadUrl;
    private int duration;
    /** 上传返回的信息 */
    private String uploadResult;

    private String audioPath;
    private int targetType;
    /** 文件原始的url */
    private String fileUrl;
    private int width;
    private int height;
    private ChatMsg chatMsg;

    /**
     * parseHashKey splits the chat key into numbers, and only its first two entries are kept.
     * Uploads always go to the directory registered under "U_AUD".
     */
    public AudioUploadTask(CoService coService, int targetType, String audioPath, String fileUrl, ChatMsg dMsg) {
        super(fileUrl);
        this.coService = coService;
        this.targetType = targetType;
        this.audioPath = audioPath;
        int[] hashKeyInfo = BaseChatObject.parseHashKey(audioPath);
        this.width = hashKeyInfo[0];
        this.height = hashKeyInfo[1];
        this.fileUrl = fileUrl;

        //上传的目标目录param默认为音频文件
        this.uploadUrl = coService.getFileManager().getPath("U_AUD");
        this.chatMsg = dMsg;
    }

    @Override
    public void reset() {
        UrlList statisticsMgr = coService.getUrlList();
        DownloadInfo info = new DownloadInfo(targetType, height, duration, false, fileUrl, uploadUrl);
        String uploadUrl = statisticsMgr.current();

        // With an empty URL list uploadResult stays null, so onFinish() takes the failure branch.
        if (statisticsMgr.size() == 0) {
            return;
        }

        // Up to three passes over the URL list, e.g. 2 URLs give at most 6 attempts. A cancel ends
        // the loop before the next try.
        for(int i = 0; !isCancelled() && i < statisticsMgr.size() * 3; ++i){
            // Passing cancelFlag lets a cancel also abort an upload that is in progress.
            NetConfig config = NetConfig.Builder.create().setTaskController(this.cancelFlag).build();
            uploadResult = CcHttp.uploadFile(uploadUrl, false, info, config);
            Logger2.info("upload audio ret :" + uploadResult);

		    /* classify the result */
            if (uploadResult != null && "0".equals(uploadResult.split(",")[0])) {
                break; // upload success
            }

            // A failed try moves the list's cursor, so the next attempt uses the following URL.
            statisticsMgr.advance();
            uploadUrl = statisticsMgr.current();
        }

        Logger2.info("upload audio result:" + uploadResult);
    }

    @Override
    public void onFinish(Context context) {
        ChatObject obj = coService.getObjectManager().getChatByKey(audioPath);

        String urlSmall = null;
        String urlLarge = null;
        String[] parts = null;
        if (this.uploadResult != null) {
            parts = this.uploadResult.split(",");
            urlSmall = parts[0];
        }
        // urlSmall is only non-null when uploadResult is non-null, so the null check must come
        // first.
        if (this.uploadResult != null && urlSmall.equals("0")) //0 success
        {
            urlLarge = parts[1];
            Logger2.debug("audio uploadTaskFinish url = " + urlLarge);
            // For ".../a1.amr" this gives "a1.amr", then "a1", which becomes the URL-table key for
            // the remote URL.
            String fn = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
            String fn2 = DownloadThumImageTask.stripExtension(fn);
            coService.getDatabaseManager().getUrlTable(this.audioPath).insert(fn2, this.audioPath, urlLarge, "");
            //发送给服务器
            SendChatProtocol.sendChat(coService, audioPath,chatMsg);
            coService.getSendingMsgManager().addSendMsg(this.audioPath, chatMsg);
            obj.updateLastMsg(chatMsg, true);
        } else {
            // reqId 4 goes with the failed state. The message is saved and redrawn before the
            // result packet is posted.
            chatMsg.setSendState(ChatMsg.MSG_SEND_STATE_FAIL);
            chatMsg.setReqId(4);
            coService.getChatMsgManager().updateMsgLocal(audioPath, chatMsg);
            coService.getChatMsgManager().notifyMsgIfVisible(audioPath);
            sendUploadResultMsg(audioPath, chatMsg);
            // 更新chatObject的最新msg
            if (obj.updateLastMsg(chatMsg, false)) {
                coService.sendObjectUpdate(obj);
            }
        }
    }

    /**
     * Wraps this one message (count 1, index 0) for its group in a sub-command 6 packet and hands
     * it to the service.
     */
    private void sendUploadResultMsg(String audioPath, ChatMsg dMsg) {
        ProcessMsgPacket pmsg = ProcessMsgPacket.ofSubCmd(6);
        pmsg.setMsgHashkey(audioPath);
        pmsg.setGroupTarget(0, dMsg.getGroupKey());
        pmsg.setGpMsgNum(1);
        pmsg.copyFromChatMsg(0, dMsg);
        pmsg.resetTargetNum();
        coService.postProcessMessage(pmsg);
    }
}
