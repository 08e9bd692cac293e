/*
 * Coordinates the network-disk work of the chat service: logging in to the disk servers and
 * uploading files or attachments in chunks that can grow. It owns one config, one login-info and
 * one address pool, and LoginRequest, ImUploadFileOpt and UploadFileCmd are given this manager.
 * uploadFile logs in when needed and hashes the file. It then loops, reading a chunk at the
 * current task offset and sending it through ImUploadFileOpt or UploadFileCmd. uploadAttachment
 * follows the same loop through AffixUploadOpt against the holder's hosts. Both report the outcome
 * in an Object array instead of throwing, and both close the file they opened.
 */
package com.norraVik.offlinefile;

import android.os.SystemClock;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.CollectionUtil;
import com.norraVik.misc.DigestUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.ValueUtil;
import com.norraVik.net.DownloadCallback;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.other.WebAttachment;
import com.norraVik.objects.other.WebDataHolder;
import com.norraVik.offlinefile.model.DownloadTask;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.netdisk.AffixUploadOpt;
import com.norraVik.offlinefile.netdisk.ImUploadFileOpt;
import com.norraVik.offlinefile.netdisk.LoginRequest;
import com.norraVik.offlinefile.netdisk.UploadFileCmd;
import com.norraVik.task.callback.SimpleCallback;
import com.norraVik.task.taskMgr.TaskSignal;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * 网络U盘数据管理类
 */
public class OfflineFileMgr {
    private CoService coService = null;
    private OfflineFileConfig config = null;
    private OfflineFileLoginInfo loginInfo = null;
    /**
     * Server list for login; webdiskLogin reads it and, after a login succeeds, sets its backup
     * urls from the config.
     */
    private WpAddressPool hostStore = null;

    public OfflineFileMgr(CoService coService) {
        this.coService = coService;
        this.config = new OfflineFileConfig();
        this.loginInfo = new OfflineFileLoginInfo(this.coService);
        this.hostStore = new WpAddressPool();
    }

    public OfflineFileConfig getConfig() {
        return this.config;
    }

    public OfflineFileLoginInfo getLoginInfo() {
        return this.loginInfo;
    }

    public WpAddressPool getHostStore() {
        return this.hostStore;
    }

    private void resetLoginInfo() {
        this.loginInfo.reset();
    }

    /**
     * Clears the ticket, the per-terminal messages and the pool's urls, so no terminal counts as
     * logged in at the next webdiskLogin.
     */
    public void resetAll() {
        this.resetLoginInfo();
        this.hostStore.clearUrls();
    }

    /**
     * 登录
     *
     * @param force 强制登录
     * @return 是否成功
     */
    public boolean webdiskLogin(boolean force, int terminal) {
        // A status message already stored for this terminal counts as logged in unless force is
        // set; otherwise the old message is dropped before trying again.
        if(!force && this.loginInfo.hasMessage(terminal)) {
            return true;
        }

        this.loginInfo.removeMessage(terminal);

        // step 1. uid
        String uid = String.valueOf(this.coService.getMsgKeyHolder().userId);
        if(TextUtils.isEmpty(uid)) {
            return false;
        }

        // step 2. server list
        this.loginInfo.checkExpired();
        // checkExpired runs just before this, so a stale ticket is dropped and the loop requests a
        // new one instead of sending it.
        this.hostStore.loadFallbackIfNeeded();

        List<String> addrs = this.hostStore.getUrlList();
        if(CollectionUtil.isEmpty(addrs)) {
            return false;
        }

        // step 3. login request
        String addr = null;
        String ticket = null;
        boolean success = false;

        LoginRequest loginRequest = new LoginRequest(this.coService, this);
        // Each address gets two attempts in order: with three addresses, index 0 to 5 maps to
        // addresses 0, 0, 1, 1, 2, 2. When no ticket is held, a new one is requested and the
        // calling thread sleeps one second before reading it again. If it is still empty, that
        // attempt is skipped without contacting the server.
        for(int index = 0; index < addrs.size() * 2; ++index) {
            addr = addrs.get(index / 2); // each url try twice

            ticket = this.loginInfo.getTicket();
            if(TextUtils.isEmpty(ticket)) {
                this.loginInfo.invalidate(true);

                SystemClock.sleep(1000);// 等待票据

                ticket = this.loginInfo.getTicket();
                if(TextUtils.isEmpty(ticket)) {
                    continue;
                }
            }

            if(loginRequest.login(addr, uid, ticket, terminal)) {
                success = true;
                break;
            }
        }

        if(success) {
            // step 4. set backup url
            List<String> urls = this.config.getNetUrls();
            // After a successful login the config's server list becomes the pool's backup list.
            // The ticket is then cleared without requesting another, so each ticket serves one
            // login and the next login requests a fresh one.
            this.hostStore.setBackupUrls(CollectionUtil.toArray(String.class, urls));

            // step 5. invalidate ticket
            this.loginInfo.invalidate(false);

            Logger2.info("netDiskInfo", "webdiskLogin, success, addr=" + addr + ", terType=" + OfflineFileLoginInfo.getTerminalType(terminal));
        }

        return success;
    }

    /**
     * Parameters for one uploadFile call. fileId stays -1 until the server returns an id, and
     * uploadFile then writes it back here for the later chunks. storeType picks the path: 1 and 2
     * need a key and go through ImUploadFileOpt. The same value is also used as the login terminal
     * and the task priority.
     */
    public static class UploadRequest {
        private long startOffset = 0;
        private long dataSize = 0;

        private String key = null;
        private int parentId = -1;
        private int fileId = -1;

        private int storeType = 1;
        private int chunkSize = 10000;
        private boolean isPublic = false;
        private boolean isVideo = false;
        private int retryCount = 0;

        public void setStartOffset(long offset) {
            this.startOffset = offset;
        }

        public void setDataSize(long dataSize) {
            this.dataSize = dataSize;
        }

        public long getStartOffset() {
            return this.startOffset;
        }

        public long getDataSize() {
            return this.dataSize;
        }

        public void setKey(String key) {
            this.key = key;
        }

        String getKey() {
            return this.key;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        int getParentId() {
            return this.parentId;
        }

        public void setFileId(int fileId) {
            this.fileId = fileId;
        }

        int getFileId() {
            return this.fileId;
        }

        public void setChunkSize(int chunkSize) {
            this.chunkSize = chunkSize;
        }

        int getChunkSize() {
            return this.chunkSize;
        }

        public void setStoreType(int storeType) {
            this.storeType = storeType;
        }

        int getStoreType() {
            return this.storeType;
        }

        public void setPublic(boolean isPublic) {
            this.isPublic = isPublic;
        }

        boolean isPublic() {
            return this.isPublic;
        }

        public void setVideo(boolean isVideo) {
            this.isVideo = isVideo;
        }

        boolean isVideo() {
            return this.isVideo;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        int getRetryCount() {
            return this.retryCount;
        }
    }

    /**
     * Returns {success, file id, file info, result code}. Before any upload the code is 91 for an
     * empty path, 103 for a missing file or a directory, 92 for store type 1 or 2 without a key,
     * 90 when login fails and 104 when the size exceeds the matching limit. If the file cannot be
     * opened, the code stays Integer.MIN_VALUE.
     */
    public Object[] uploadFile(String path, UploadRequest uploadRequest, final DownloadCallback callback, final TaskSignal signal) {
        Object[] retVal = new Object[]{false, -1, null, Integer.MIN_VALUE};

        if(TextUtils.isEmpty(path)) {
            retVal[3] = 91;
            return retVal;
        }

        final File in = new File(path);
        if(!in.exists() || in.isDirectory()){
            retVal[3] = 103;
            return retVal;
        }

        String name = in.getName();
        String key = uploadRequest.getKey();

        if(TextUtils.isEmpty(key) && ValueUtil.contains(uploadRequest.getStoreType(), new int[] {1, 2}) ) {
            retVal[3] = 92;
            return retVal;
        }

        if(!this.webdiskLogin(false, uploadRequest.storeType)) {
            retVal[3] = 90;
            return retVal;
        }

        DownloadTask task = new DownloadTask();
        task.setPriority(uploadRequest.storeType);
        if(ValueUtil.contains(uploadRequest.getStoreType(), new int[] {1, 2}) ) {
            int[] data = BaseChatObject.parseHashKey(key);

            // The first value parsed from the key picks the limit: 0 and 2 use the whole-file
            // limit, any other value uses the single-file limit. The size checked is the request's
            // dataSize, not the file length. For example, a limit of 100 MB with a 150 MB dataSize
            // returns 104.
            if(data[0] == 0 || data[0] == 2) {
                if (this.config.getFileSizeLimit() > 0 && this.config.getFileSizeLimit() < uploadRequest.getDataSize()) {
                    retVal[3] = 104;
                    return retVal;
                }
            } else {
                if (this.config.getSingleFileSizeLimit() > 0 && this.config.getSingleFileSizeLimit() < uploadRequest.getDataSize()) {
                    retVal[3] = 104;
                    return retVal;
                }
            }

            // A second value of 5 routes to case 99, so the owner name becomes the current user's
            // id.
            if(data[1] == 5) {
                data[0] = 99;
            }

            // The owner uid defaults to "0" and the owner name to the second value as text. Cases
            // 1, 2 and 3 change only the uid, and cases 0 and 99 change only the name.
            String ownerUidStr = "0";
            String ownerNameStr = String.valueOf(data[1]);
            switch (data[0]) {
                case 0:
                    ownerNameStr = this.coService.getObjectManager().getUser(data[1]).getDraftText();
                    break;
                case 1:
                    ownerUidStr = "2";
                    break;
                case 2:
                    ownerUidStr = "1";
                    break;
                case 3:
                    ownerUidStr = "3";
                    break;
                case 99:
                    ownerNameStr = String.valueOf(this.coService.getMsgKeyHolder().userId);
                    break;
                default:
                    break;
            }
            task.setOwnerUid(ownerUidStr);
            task.setOwnerName(ownerNameStr);
        }

        // The task's fields carry upload parameters. tempPath holds the chunk size as text, and
        // receivedSize and startTime both hold the total size. referer is "1" for video, "2" for
        // public, otherwise "0". paused mirrors isVideo and errorCode holds the retry count. The
        // loop computes bytes left as startTime minus offset.
        task.setLocalPath(name);
        task.setTempPath(String.valueOf(uploadRequest.getChunkSize()));
        task.setReceivedSize(uploadRequest.getDataSize());
        task.setStartTime(uploadRequest.getDataSize());
        task.setReferer(uploadRequest.isVideo() ? "1" : uploadRequest.isPublic() ? "2" : "0");
        task.setUrl("0");
        // Both digests read the whole file before the first chunk is sent.
        task.setMd5(DigestUtil.hashFile(in, false));
        task.setSha1(DigestUtil.hashFile(in, true));
        task.setPaused(uploadRequest.isVideo());
        task.setErrorCode(uploadRequest.getRetryCount());

        signal.setListener(new SimpleCallback() {
            @Override
            public void onComplete() {
                task.cancel();
            }
        });

        // Chunks start at DownloadTask.bufferSize and may double after each quick send, up to
        // DownloadTask.maxChunkSize.
        int chuckSize = DownloadTask.bufferSize;
        task.setBuffer(new byte[chuckSize]);

        try {
            task.setFile(new RandomAccessFile(in, "r"));
        } catch (Exception e) {
            return retVal;
        }

        boolean success = true;
        boolean increaseChunkSize = true;

        try {
            ImUploadFileOpt imUploadFileOpt = new ImUploadFileOpt(this.coService, this);
            UploadFileCmd uploadFileCmd = new UploadFileCmd(this.coService, this);

            while (true) {
                // bufferOffset is set to this chunk's byte count, the smaller of the chunk size
                // and what is left. With 20000 bytes in total, offset 16384 and an 8192-byte
                // chunk, it is 3616.
                long remain = Long.valueOf(task.getStartTime()) - task.getOffset();
                task.setBufferOffset(remain > chuckSize ? chuckSize : (int)remain);

                try {
                    task.getFile().seek(task.getOffset());
                    task.getFile().read(task.getBuffer(), 0, chuckSize);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Logger2.error("upload ioexception");
                    break;
                }

                // Bytes left are recomputed from the current offset before each send, and
                // retryCount is 1 while the request has no file id yet.
                task.setReceivedSize(Long.valueOf(task.getStartTime()) - task.getOffset());
                if (uploadRequest.getFileId() == -1) {
                    task.setRetryCount(1);
                } else {
                    task.setRetryCount(0);
                }

                // -- start upload
                long startTime = TimeUtil.getElapsedMillis();
                Logger2.debug("offlineFile", "OfflineFileMgr,  fileName= " + task.getLocalPath() + ", fileSize= " + task.getStartTime() + ", setoffFileState= " + task.getRetryCount());
                boolean ret = false;
                if (ValueUtil.contains(uploadRequest.storeType, new int[]{1, 2})) {
                    ret = imUploadFileOpt.upload(task);
                } else {
                    ret = uploadFileCmd.upload(task);
                }
                long endTime = TimeUtil.getElapsedMillis();

                // A failed send marks failure. A successful one that leaves receivedSize at or
                // below zero ends the loop as finished. Cancellation is only checked after a send
                // returns.
                if (!ret) {
                    success = false;
                    break;
                } else if (task.getReceivedSize() <= 0) {
                    break;
                }

                if (signal.isCancelled()) {
                    success = false;
                    break;
                }

                if (ValueUtil.contains(uploadRequest.storeType, new int[]{1, 2})) {
                    int tempFileId = imUploadFileOpt.getImFileId();
                    // The first id returned is cached per parentId, in the offline file id table
                    // for type 1 and the short video file id table for type 2. It is then stored in
                    // the request, so later chunks send flag 0.
                    if (uploadRequest.getFileId() == -1) {
                        // -- save parent => file_id
                        if (tempFileId != -1) {
                            if (uploadRequest.storeType == 1) {
                                this.coService.getDatabaseManager().getChatMsgTable().insert(uploadRequest.getParentId(), tempFileId);
                            } else {
                                this.coService.getDatabaseManager().getReadMarkTable().insert(uploadRequest.getParentId(), tempFileId);
                            }

                            uploadRequest.setFileId(tempFileId);
                        }
                    }
                }

                if (callback != null) {
                    // The callback is not asked while the offset is still 0. Returning false stops
                    // the upload and counts as failure.
                    if (task.getOffset() != 0 && !callback.shouldContinue(task.getOffset(), task.getStartTime())) {
                        success = false;
                        break;
                    }
                }

                // Growth stops for good once a single send takes over 30 s. Otherwise the chunk
                // doubles whenever the doubled size fits maxChunkSize, and the new buffer is used
                // from the next chunk.
                if (increaseChunkSize) {
                    /**
                     * 如果请求时间超过了30秒就中断递增
                     */
                    if ((endTime - startTime) > 30 * 1000) {
                        increaseChunkSize = false;
                    }

                    if (increaseChunkSize && (chuckSize * 2) <= DownloadTask.maxChunkSize) {
                        chuckSize *= 2;
                        task.setBuffer(new byte[chuckSize]);
                    }
                }
            }

            // Results come from whichever uploader was used; the other path has no file id, so 0
            // is reported.
            if (ValueUtil.contains(uploadRequest.storeType, new int[]{1, 2})) {
                retVal[1] = imUploadFileOpt.getImFileId();
                retVal[2] = imUploadFileOpt.getFileInfo();
                retVal[3] = imUploadFileOpt.getResultCode();
            } else {
                retVal[1] = 0;
                retVal[2] = uploadFileCmd.getUploadFile();
                retVal[3] = uploadFileCmd.getResultCode();
            }

            // Success needs both that the loop recorded no failure and that the file info is
            // non-null.
            retVal[0] = success && (retVal[2] != null);
        } finally {
            if (task.getFile() != null) {
                try {
                    task.getFile().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return retVal;
    }

    /**
     * Uploads a file as an attachment to the holder's hosts without calling webdiskLogin. Returns
     * {resultCode, fd id, file id} when the final code is 0, otherwise {resultCode}.
     * Integer.MIN_VALUE means the file could not be opened, no host accepted a chunk or the
     * callback stopped the upload.
     */
    public Object[] uploadAttachment(final WebDataHolder holder, String path, UploadRequest uploadRequest, final DownloadCallback callback, final TaskSignal signal) {
        Object[] retVal = null;
        File in = new File(path);

        String md5 = DigestUtil.hashFile(in, false);

        long fileID = this.coService.getWebAttachmentManager().getCachedFdId(md5);

        in = new File(path); // -- for name
        // -- get meta-data
        DownloadTask task = new DownloadTask();
        task.setLocalPath(in.getName());
        task.setReceivedSize(uploadRequest.getDataSize());
        task.setStartTime(uploadRequest.getDataSize());
        task.setReferer("0");
        task.setUrl("0");
        task.setMd5(md5);
        task.setSha1(DigestUtil.hashFile(in, true));
        // lastUpdate carries the fd id both ways: the cached one for this MD5 is sent, and it is
        // read back after each response. A cached value of 0 is treated as none.
        task.setLastUpdate(fileID);

        signal.setListener(new SimpleCallback() {
            @Override
            public void onComplete() {
                task.cancel();
            }
        });

        int chuckSize = DownloadTask.bufferSize;
        task.setBuffer(new byte[chuckSize]);

        try {
            task.setFile(new RandomAccessFile(in, "r"));
        } catch (Exception e) {
            return new Object[]{Integer.MIN_VALUE};
        }
        boolean increaseChunkSize = true;

        try {
            AffixUploadOpt opt = new AffixUploadOpt(this.coService);
            String availableServer = null;
            List<String> urlList = holder.m_hosts;

            int resultCode = 0;
            boolean addAttachment = false;

            // Runs only while each response's result code is 0.
            while (resultCode == 0) {
                long remain = Long.valueOf(task.getStartTime()) - task.getOffset();
                task.setBufferOffset(remain > chuckSize ? chuckSize : (int)remain);

                try {
                    task.getFile().seek(task.getOffset());
                    task.getFile().read(task.getBuffer(), 0, chuckSize);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Logger2.error("upload ioexception");
                    break;
                }

                task.setReceivedSize(Long.valueOf(task.getStartTime()) - task.getOffset());

                long startTime = TimeUtil.getElapsedMillis();

                boolean result = false;
                // Until a host accepts a chunk, hosts are tried in list order, and the first that
                // accepts is kept for every later chunk. A cancelled signal ends the scan. A chunk
                // that no host accepts ends the upload with Integer.MIN_VALUE.
                if (availableServer == null) {
                    for (String url : urlList) {
                        if (opt.uploadAffix(url, holder, task)) {
                            availableServer = url;
                            result = true;
                            break;
                        }

                        if (signal.isCancelled()) {
                            break;
                        }
                    }
                } else {
                    result = opt.uploadAffix(availableServer, holder, task);
                }

                long endTime = TimeUtil.getElapsedMillis();

                if (!result) {
                    resultCode = Integer.MIN_VALUE;
                    break;
                }

                resultCode = opt.handleUploadResponse(task);
                // When no fd id was cached, the first non-zero id from a response is saved against
                // the MD5, so a later upload of the same content starts with it.
                if (fileID == 0) {
                    if (task.getLastUpdate() != 0) {
                        fileID = task.getLastUpdate();
                        this.coService.getWebAttachmentManager().saveFdId(md5, fileID);
                        Logger2.trace("测试", "OfflineFileMgr, uploadAttachment, " + fileID + ", md5=" + md5);
                    }
                }
                // The attachment record is written at most once per call, the first time the task
                // carries a FileItem. Its path is replaced with the local path.
                if(!addAttachment && task.getListener() != null) {
                    addAttachment = true;

                    FileItem attachment = task.getListener();
                    // The record is looked up by the FileItem's path. The server's fd id is then
                    // bound to the record's file id and the updated record is posted.
                    WebAttachment remainAttachment = this.coService.getWebAttachmentManager().getAttachment(attachment.getPath());

                    remainAttachment.setFileName(attachment.getName());
                    remainAttachment.setFileSize(attachment.getFileSize());
                    remainAttachment.setCreateTime(attachment.getDuration());
                    remainAttachment.setState(1);
                    remainAttachment.setFilePath(path);

                    this.coService.getWebAttachmentManager().bindFileId(task.getLastUpdate(), remainAttachment.getFileID());
                    Logger2.trace("测试", "OfflineFileMgr, uploadAttachment, id=" + task.getLastUpdate() + ", " + remainAttachment.getFileID());

                    this.coService.getWebAttachmentManager().postAttachmentUpdate(remainAttachment);
                }

                // Bytes left are recomputed after the response; zero or less means the whole file
                // has been sent.
                task.setReceivedSize(Long.valueOf(task.getStartTime()) - task.getOffset());
                if (task.getReceivedSize() <= 0) {
                    break;
                }

                // Stopping through the callback takes effect at the next check of the while
                // condition, after the chunk-size step below has run.
                if (callback != null && !callback.shouldContinue(task.getOffset(), task.getStartTime())) {
                    resultCode = Integer.MIN_VALUE;
                }

                if (increaseChunkSize) {
                    /**
                     * 如果请求时间超过了5秒就中断递增
                     */
                    if ((endTime - startTime) > 5 * 1000) {
                        increaseChunkSize = false;
                    }

                    if (increaseChunkSize && (chuckSize * 2) <= DownloadTask.maxChunkSize) {
                        chuckSize *= 2;
                        task.setBuffer(new byte[chuckSize]);
                    }
                }
            }

            // The cancel listener is removed before results are built, so a later completion of
            // the signal no longer cancels this task.
            signal.clearListener();

            // The file id is looked up from the fd id that the task holds at the end.
            if (resultCode == 0) {
                Logger2.trace("测试", "OfflineFileMgr, uploadAttachment, fdID=" + task.getLastUpdate() + ", fileID=" + this.coService.getWebAttachmentManager().getFileId(task.getLastUpdate()));
                retVal = new Object[] {
                        resultCode, task.getLastUpdate(), this.coService.getWebAttachmentManager().getFileId(task.getLastUpdate())
                };
            } else {
                retVal = new Object[]{resultCode};
            }
        } finally {
            if (task.getFile() != null) {
                try {
                    task.getFile().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return retVal;
    }

}
