/*
 * Uploads a captured short video in two phases and keeps its chat message updated. reset first
 * sends the file at the message's local path through a helper UploadImageTask and saves the
 * returned URL as the thumb URL, then sends the file at the caption path through the offline-file
 * manager, and turns the outcome and the state field into a taskResult code. One progress callback
 * serves both phases, splitting the bar by which file is current. onFinish acts on taskResult, so
 * it must follow reset: success confirms a new UploadShortVideoTask, failure may post a
 * missing-file notice and, for code 9, update the chat message state.
 */
package com.norraVik.task;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.VideoMsg;
import com.norraVik.core.CoService;
import com.norraVik.core.FileManager;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.Logger2;
import com.norraVik.net.DownloadCallback;
import com.norraVik.net.DownloadInfo;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.task.taskMgr.StatefulTask;

import java.io.File;

public class UploadVideoCaptureImageTask extends StatefulTask {
    private CoService service;
    private ChatMsg chatSession;
    private VideoMsg message;
    private int videoType;
    /**
     * Outcome code read by onFinish: 10 for success, 9 or 7 for failures chosen from state, and -1
     * when no file state report should be sent.
     */
    private int taskResult = -1;
    /**
     * Stays Integer.MIN_VALUE until uploadOnce stores the server's JSON code; onFinish passes it
     * to notifyFileState.
     */
    private int uploadRet = Integer.MIN_VALUE;
    /**
     * Stays -1 until a video upload attempt returns an id; onFinish falls back to the message's
     * owner type while it is negative.
     */
    private int nsId = -1;
    private FileItem uploadData = null;
    /**
     * The file currently being sent; progressListener compares its path with the message to tell
     * which phase is running.
     */
    private File videoFile = null;

    private DownloadCallback progressListener = new DownloadCallback() {
        private long lastTime = 0;
        private int lastPercent = 0;

        @Override
        public boolean shouldContinue(long uploadedSize, long totalSize) {
            int progress = 0;
            // A zero total leaves progress at 0 instead of dividing by zero.
            if (totalSize != 0) {
                progress = (int) (100.0 * uploadedSize / totalSize);
            }
            boolean isNeedUpdate = false;
            // Because && binds tighter than ||, an update happens when over 500 ms have passed
            // since lastTime and the percent changed, or as soon as the whole size is sent.
            if (System.currentTimeMillis() - lastTime > 500 && progress != lastPercent || uploadedSize >= totalSize) {
                isNeedUpdate = true;
            }

            if (isNeedUpdate) {
                // 缩略图占总进度的前 30%，视频文件占后 70%
                if (UploadVideoCaptureImageTask.this.videoFile.getPath().equals(UploadVideoCaptureImageTask.this.message.getLocalPath())) {
                    // For example 50% of the thumbnail shows as 15, and 50% of the video as 30 +
                    // 35 = 65.
                    progress = progress * 3 / 10;
                    Logger2.wtf("shortVideo", "CCUploadVideoCaptureImageTask(onProcess)0 : mNewPercent=" + progress);
                } else if (UploadVideoCaptureImageTask.this.videoFile.getPath().equals(UploadVideoCaptureImageTask.this.message.getCaption())) {
                    progress = 30 + progress * 7 / 10;
                    Logger2.wtf("shortVideo", "CCUploadVideoCaptureImageTask(onProcess)1 : mNewPercent=" + progress);
                }

                UploadVideoCaptureImageTask.this.message.setProgress(progress);
                UploadVideoCaptureImageTask.this.service.getObjectManager().getBgH().notifyMsgChanged(UploadVideoCaptureImageTask.this.message);
            }

            // The transfer continues only while state is still 0 and the current file still
            // exists.
            return UploadVideoCaptureImageTask.this.state == 0 && UploadVideoCaptureImageTask.this.videoFile.exists();
        }
    };

    public UploadVideoCaptureImageTask(CoService coService, ChatMsg aSession, VideoMsg aMessage) {
        // The key joins chat type and local path, so chat type 1 with path /a/v.mp4 gives
        // 1/a/v.mp4; buildKey is static, so the key can be computed without an instance.
        super(buildKey(aMessage));
        service = coService;
        chatSession = aSession;
        message = aMessage;
        // A hash type of 0 selects video type 0; every other type selects 1.
        switch (BaseChatObject.parseHashType(aMessage.getAccountName())) {
            case 0:
                videoType = 0;
                break;
            default:
                videoType = 1;
                break;
        }
    }

    public static String buildKey(VideoMsg aMessage) {
        return aMessage.getChatType() + aMessage.getLocalPath();
    }

    @Override
    public void reset() {
        // State is set back to 0 first, since both phases stop as soon as it changes.
        state = 0;
        boolean isSuccess = uploadImageFile();
        Logger2.info("shortVideo", "CCUploadVideoCaptureImageTask(processOneUploadImageFile) : isSuccess=" + isSuccess);
        // The video is only sent after the thumbnail upload produced a URL.
        if (isSuccess) {
            isSuccess = uploadVideoFile();
        }

        Logger2.info("shortVideo", "CCUploadVideoCaptureImageTask(processUploadVideoFile) : isSuccess=" + isSuccess + ",m_taskState=" + state);
        if (isSuccess) {
            // On success the local file is copied into the U_VIDEO folder under the name taken
            // from the thumb URL; the message is repointed only if the copy worked, but taskResult
            // becomes 10 either way.
            String name = DownloadThumImageTask.getImageFileNameFromUrl(this.message.getThumbUrl());
            String toPath = this.service.getFileManager().getPath("U_VIDEO") + name;
            if (FileUtil3.copyFile(message.getLocalPath(), toPath)) {
                this.message.setVideoUrl(name);
                this.message.setLocalPath(toPath);
            }
            taskResult = 10;
        } else {
            // Failure codes by state: 0 gives 9, 1 and 3 give 7, 2 gives -1; any other state keeps
            // the previous taskResult.
            switch (state) {
                case 0:
                    taskResult = 9;
                    break;
                case 1:
                    taskResult = 7;
                    break;
                case 2:
                    taskResult = -1;
                    break;
                case 3:
                    taskResult = 7;
                    break;
            }
        }
    }

    private boolean uploadImageFile() {
        boolean isSuccess = true;

        videoFile = new File(message.getLocalPath());

        DownloadInfo info = new DownloadInfo(service.getMsgKeyHolder().userId, BaseChatObject.parseHashId(message.getAccountName()), videoType,
                true, message.getLocalPath(), service.getFileManager().getPath("U_VIDEO"));
        // A helper UploadImageTask with an empty key is used only for its address-cycling upload
        // and reply parsing.
        UploadImageTask task = new UploadImageTask(service, "");
        task.uploadImage(info, progressListener);

        String url = task.getUploadUrl();
        Logger2.info("shortVideo", "CCUploadVideoCaptureImageTask(processOneUploadImageFile) : url=" + url);
        // An empty or missing URL fails this phase and leaves the thumb URL unchanged.
        if (TextUtils.isEmpty(url)) {
            isSuccess = false;
        }

        if (isSuccess) {
            message.setThumbUrl(url);
        }
        return isSuccess;
    }

    private boolean uploadVideoFile() {
        boolean isSuccess = false;
        // Switching videoFile here moves progressListener into the 30 to 100 range.
        videoFile = new File(message.getCaption());

        OfflineFileMgr.UploadRequest reqInfo = new OfflineFileMgr.UploadRequest();
        reqInfo.setStartOffset(0);
        reqInfo.setDataSize(videoFile.length());
        reqInfo.setStoreType(2);
        // The whole file is sent from offset 0 in chunks of 10 * 1000 = 10000.
        reqInfo.setChunkSize(10 * 1000);
        reqInfo.setKey(message.getAccountName());
        reqInfo.setParentId(message.getMsgId());
        reqInfo.setFileId(message.getOwnerType());


        // triedTimes starts at -1 and is bumped before each call, so up to four attempts run (0 to
        // 3), stopping early on success or when state leaves 0.
        int triedTimes = -1;
        while (!isSuccess && state == 0 && triedTimes < 3) {
            triedTimes++;
            isSuccess = uploadOnce(reqInfo);
            Logger2.info("shortVideo", "processUpload, nsID=" + message.getOwnerType() + ", result=" + isSuccess
                    + ", retryTimes=" + triedTimes + ", taskState=" + state + ", newNsId=" + message.getOwnerType());
        }
        return isSuccess;
    }

    private boolean uploadOnce(OfflineFileMgr.UploadRequest req) {
        // The result array is read by position: [0] overall Boolean, [1] id, [2] FileItem, [3]
        // JSON code; other types there would fail the casts.
        Object[] objs = service.getOfflineFileMgr().uploadFile(message.getCaption(), req, this.progressListener, this.cancelFlag);
        boolean finalResult = ((Boolean) objs[0]).booleanValue();
        nsId = ((Integer) objs[1]).intValue();
        uploadData = (FileItem) objs[2];
        int jsonResult = ((Integer) objs[3]).intValue();

        // The owner type is only replaced when the server answered code 0 with a positive id.
        if (jsonResult == 0 && nsId > 0) {
            message.setOwnerType(nsId);
        }

        Logger2.info("shortVideo", "oneUploadFinish, ok. uData=" + uploadData + ", nsID=" + nsId + ", jsonCode=" + jsonResult + " result=" + finalResult);
        uploadRet = jsonResult;
        // Success needs both the transfer flag and a JSON code of 0.
        return finalResult && jsonResult == 0;
    }

    @Override
    public void onFinish(Context context) {
        if (taskResult == 10) {
            UploadShortVideoTask newTask = UploadShortVideoTask.buildShortVideoTask(chatSession, uploadData, message);
            Logger2.wtf("shortVideo", "ysz CCUploadVideoCaptureImageTask onTaskFinishNotify  nsId=" + nsId + " recId=" + message.getStatus() + " imFileId=" + message.getOwnerType());
            // A negative nsId, such as the initial -1 when no video attempt ran, makes the
            // message's owner type the id passed instead.
            service.getObjectManager().getBgH().confirmShortVideo(newTask, (0 > nsId ? message.getOwnerType() : nsId), message.getStatus());
        } else {
            // If either the local path file or the caption path file is missing or empty, a
            // not-exist string message is posted.
            if (!FileManager.isFileNonEmpty(message.getLocalPath()) || !FileManager.isFileNonEmpty(message.getCaption())) {
                service.postProcessMessage(LoginCmd.createWithResString(R.string.this_short_video_is_not_exist));
            }
            if (taskResult == 9) {
                // updateMsgState stores the failed chat message and refreshes the UI.
                service.getChatMsgManager().updateMsgState(chatSession, 3, 5);
            }
        }

        // Result -1 skips the file state report; every other code sends it with the last JSON
        // code.
        if (taskResult != -1) {
            service.getObjectManager().getBgH().notifyFileState(message, true, uploadRet);
        }
        // The result code is stored as the message's content type before register is called.
        message.setContentType(taskResult);
        message.register();
        // Code 7 skips the change notification.
        if (taskResult != 7) {
            service.getObjectManager().getBgH().notifyMsgChanged(message);
        }
    }
}
