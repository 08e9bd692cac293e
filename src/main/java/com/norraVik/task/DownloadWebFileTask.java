/*
 * Downloads a file, or every entry of a folder, named by a chat message, and resumes from where an
 * earlier attempt stopped. reset retries downloadFiles several times and turns the outcome and the
 * task state into a result code, which onFinish then reports through notifications, an optional
 * forwarded chat message, media scans and the web file manager. downloadFiles builds the item
 * list, from the web server first and the NS server second, finds the resume point from the stored
 * byte count, then fetches each item to a ".ccTMP" temporary path and renames it to a unique final
 * name. The message object holds the running state between attempts: the remark holds the main
 * path, the summary holds the current temp path, and getLastUpdateTime holds the bytes counted so
 * far. Every item adds 10 to the byte count, so the progress, resume and total-size figures all
 * include that padding.
 */
package com.norraVik.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.norraVik.chatMsg.ChatMessageBase;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CcHttp;
import com.norraVik.net.DownloadCallback;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.objmgr.background.WebFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.netdisk.ImDownLoadFileOpt;
import com.norraVik.offlinefile.netdisk.ImSelectDirAllOpt;
import com.norraVik.offlinefile.netdisk.NetDiskCmd;
import com.norraVik.offlinefile.parser.binary.OfflineFileItem;
import com.norraVik.protocol.SendChatProtocol;
import com.norraVik.task.taskMgr.StatefulTask;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Cancellation comes from the inherited state and cancelFlag: any state other than 0 stops the
 * item loop and the retry loop.
 */
public class DownloadWebFileTask extends StatefulTask {

    private CoService service;
    private WebFileListBG webFileObjMgr;
    private OfflineFileMgr offlineFileMgr;
    private ChatMessageBase webFile;

    /**
     * Starts at -1. reset sets 1 on success, or 3, 4 or 2 for failure in state 0, 1 or 3; any
     * other state leaves the code as it was.
     */
    private int result;

    /**
     * True when the message's file scale is 0. Items then go into per-entry subfolders under
     * mainFilePath, and the renamed path is not written back to the remark.
     */
    private boolean isFolder = false;

    /**
     * Built once and kept for every retry, because both init methods return early while it is
     * non-null.
     */
    private LinkedList<DownloadItem> fileList;
    private String mainFilePath;
    private DownloadCallback progressListener;
    /**
     * doneSize counts the bytes of items finished before the current one. totalSize is the
     * message's create-time value plus 10 for each item. Both feed the progress percentage.
     */
    private long doneSize;
    private long totalSize;
    /**
     * Set by the progress listener when storage runs short. It ends the retry loop and makes
     * onFinish send a pause with 102.
     */
    private boolean lowStorage;

    public DownloadWebFileTask(CoService service, OfflineFileMgr offlineFileMgr, ChatMessageBase webFileParam) {
        super("" + webFileParam.getMsgId());
        this.service = null;
        this.webFileObjMgr = null;
        this.offlineFileMgr = null;
        this.webFile = null;
        this.isFolder = false;
        this.fileList = null;
        this.mainFilePath = null;
        this.progressListener = null;
        this.doneSize = 0;
        this.totalSize = 0;
        this.lowStorage = false;
        this.result = -1;

        // This is a JVM-wide system property, so it changes the keep-alive setting for every HTTP
        // connection the process opens afterwards, not just this task's.
        System.setProperty("http.keepAlive", "false");
        this.service = service;
        this.webFileObjMgr = this.service.getObjectManager().getBgY();
        this.offlineFileMgr = offlineFileMgr;
        this.webFile = webFileParam;
        // isFolder must be set here because the init methods and downloadFiles branch on it before
        // anything else reads the file scale.
        this.isFolder = (webFileParam.getFileScale() == 0);

        Logger2.info("offlineFile", "CCDownloadWebFileTask, " + "nsID= " + webFileParam.getChatType() + ", fileType= " + webFileParam.getFileScale() + ", fileSize= " + webFileParam.getCreateTime() + ", fileSizeStr= " + webFileParam.getExtra() + ", fileDoneSize= " + webFileParam.getLastUpdateTime());
    }

    @Override
    public void reset() {
        // Clearing the list makes the first attempt fetch a fresh item list. Later attempts in the
        // same loop reuse it.
        fileList = null;

        boolean success = false;
        // retryCount begins at -1 and is checked before it is incremented, so downloadFiles runs
        // at most 4 times. The loop stops earlier on success, on a state change or on low storage.
        int retryCount = -1;
        while (!success && this.state == 0 && retryCount < 3 && !this.lowStorage) {
            retryCount++;

            success = downloadFiles();
            Logger2.debug("offlineFile", "CCDownloadWebFileTask, onHandle, result=" + success + ", state=" + this.state);
        }

        if (success) {
            this.result = 1;
        } else {
            // A failure in state 0 means the attempts ran out or storage was low, which gives 3.
            // States 1 and 3 give 4 and 2.
            switch (this.state) {
                case 0: {
                    this.result = 3;
                    break;
                }
                case 1: {
                    this.result = 4;
                    break;
                }
                case 3: {
                    this.result = 2;
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    public void onFinish(Context context) {
        Logger2.info("offlineFile", "CCDownloadWebFileTask, onTaskFinishNotify, nsID= " + this.webFile.getChatType() + ", result= " + this.result + ", state= " + this.webFile.getContentType() + ", fileType= " + this.webFile.getFileScale() + ", fileSize= " + this.webFile.getCreateTime() + ", fileSizeStr= " + this.webFile.getExtra());

        // Only result 1 shows the success notice and does the follow-up work. Result 3 shows the
        // failure notice, and every other result shows no notification.
        if (this.result == 1) {
            NotificationMgr.showFileResultNotify(this.service, this.webFile, true);
            // The finished file is forwarded as a chat message only when its file type is neither
            // the key holder's msgType nor 5, and the account name's hash type is 0. The message
            // is then received locally, sent, and tracked as a sending message.
            if (this.webFile.getFileType() != this.service.getMsgKeyHolder().msgType && this.webFile.getFileType() != 5 && BaseChatObject.parseHashType(this.webFile.getAccountName()) == 0) {

                ChatMsg msg = this.service.getChatMsgManager().createMsg(this.webFile);
                if (msg != null) {
                    this.service.getChatMsgManager().receiveMsg(msg);
                    SendChatProtocol.sendChat(this.service, this.webFile.getAccountName(), msg);
                    this.service.getSendingMsgManager().addSendMsg(this.webFile.getAccountName(), msg);
                }
            }

            // For file scale 2 the media scanner is asked to scan both the saved file, taken from
            // the remark, and the external storage root.
            if (this.webFile.getFileScale() == 2) {
                this.service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + this.webFile.getRemark())));
                this.service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        } else if (this.result == 3) {
            NotificationMgr.showFileResultNotify(this.service, this.webFile, false);
        }

        // The result code is written into the message's content type and registered whatever the
        // outcome, so the stored record always holds the last result.
        this.webFile.setContentType(this.result);
        this.webFile.register();
        // In state 3 the file manager gets neither the final file message nor the pause command.
        if (this.state != 3) {
            this.webFileObjMgr.sendFileMsg(this.webFile);

            // The pause command carries reason 102 only when the listener stopped the download for
            // low storage; otherwise it carries 0.
            this.webFileObjMgr.sendPauseCmd(this.webFile, true, (this.lowStorage) ? 102 : 0);
        }

        Logger2.info("offlineFile", "CCDownloadWebFileTask, onTaskFinishNotify, notify, webfile= " + this.webFile.getFilePath() + ", downState= " + this.result);
    }

    /**
     * Performs one attempt and returns true only when every item from the resume point to the end
     * has been handled. Any failure stores the bytes counted so far, which lets the next attempt
     * resume in the same item.
     */
    private boolean downloadFiles() {
        // The web server list is tried first; the NS server list is only used when that returns
        // false, and the web path clears fileList before it does.
        if (!this.initFileListByWebServer() && !this.initFileListByNsServer()) {

            return false;
        }

        // The breakpoint gives the item to start at, the bytes finished before it, and the offset
        // within it. See parseBreakpoint for a worked example.
        long[] breakpoint = this.parseBreakpoint();
        int seq = (int) breakpoint[0];
        this.doneSize = breakpoint[1];
        long offset = breakpoint[2];

        // The total is padded by 10 per item so it matches the padding in the stored byte count.
        // For example, a create-time value of 300 with two items gives 320.
        this.totalSize = this.webFile.getCreateTime() + 10 * this.fileList.size();

        this.initMainFilePath();

        File mainFile = new File(this.mainFilePath);
        // Without the main file or folder on disk, a stored offset would point into nothing, so
        // the loop restarts at item 0 with offset 0.
        if (!mainFile.exists()) {
            seq = 0;
            offset = 0;
        }

        String realFilePath = "";
        this.initProgressListener();
        for (; seq < this.fileList.size(); seq++) {
            if (this.state != 0) {

                return false;
            }

            String downloadRootPath = this.service.getFileManager().getPath("U_DOWNLOAD");
            DownloadItem downItem = this.fileList.get(seq);

            // A folder puts each item under mainFilePath, adding the item's subPath when it has
            // one. A single file stays in the download root.
            if (this.isFolder) {
                if (TextUtils.isEmpty(downItem.getSubPath())) {
                    downloadRootPath = this.mainFilePath;
                } else {
                    downloadRootPath = this.mainFilePath + downItem.getSubPath();
                }
            }

            CcHttp.DownloadProgress progress = new CcHttp.DownloadProgress();
            progress.setTotal(downItem.fileSize);
            progress.setOffset(offset);

            String targetFilePath;

            Logger2.info("offlineFile", "CCDownloadWebFileTask, " + "DOWN_OPT_START, SeqID=" + seq + ", fileID= " + downItem.fileId + ", fileSize= " + downItem.fileSize);

            // Items with ownerId 0 get a ".ccTMP" temp path, reused from the summary on a resume.
            // Other items target their folder path directly: the root plus the file name, or, when
            // subPath is set, the subPath directory itself.
            if (downItem.ownerId == 0) {
                targetFilePath = this.getDownloadPath(downItem.fileName, downloadRootPath);
            } else {
                if (TextUtils.isEmpty(downItem.getSubPath())) {
                    targetFilePath = downloadRootPath + downItem.fileName;
                } else {
                    targetFilePath = downloadRootPath;
                }
            }

            // For a folder, an item whose resolved target falls outside mainFilePath fails the
            // whole attempt before anything is written.
            if (this.isFolder && !isInsideDir(this.mainFilePath, targetFilePath)) {
                Logger2.info("offlineFile", "CCDownloadWebFileTask, " + "DOWN_OPT_END, SeqID= " + seq + ", fileID= " + downItem.fileId + ", " + "download fail reason: target path outside folder.");

                return false;
            }

            // Both empty and larger items pass through processEmptyFile, but it only acts on size
            // 0. For example, a 60000-byte item comes back as {false, true} and goes on to a
            // normal download.
            if (downItem.fileSize == 0 || downItem.fileSize > 51200) {
                boolean[] stepState = this.processEmptyFile(downItem, targetFilePath);
                // An empty item counts as done without any network call: it is created on disk,
                // its 10 padding bytes are counted, it is renamed, and the offset resets for the
                // next item.
                if (stepState[0]) {
                    this.doneSize = this.webFile.getLastUpdateTime();

                    realFilePath = this.renameTmpFile(downItem.fileName, downloadRootPath, targetFilePath);
                    offset = 0;
                    continue;
                } else if (!stepState[1]) {
                    if (this.state != 0) {
                        return false;
                    }
                    continue;
                }
            }

            // A fresh download URL is requested for every item on every attempt. A null or empty
            // URL fails the attempt without storing any progress.
            NetDiskCmd.FileInfo fileInfo = new NetDiskCmd.FileInfo(downItem.fileId, downItem.fileName, downItem.progress, downItem.fileSize);
            String fileUrl = ImDownLoadFileOpt.downloadTmpFile(this.service, this.offlineFileMgr, this.webFile.getChatType(), downItem.index, "" + this.webFile.getSourceType(), 1, fileInfo);
            if (fileUrl == null || fileUrl.equals("")) {
                Logger2.info("offlineFile", "CCDownloadWebFileTask, " + "DOWN_OPT_END, SeqID= " + seq + ", fileID= " + downItem.fileId + ", " + "download fail reason: get download url fail.");

                return false;
            }

            Logger2.info("offlineFile", "CCDownloadWebFileTask, " + "getDownloadUrlFromWP, SeqID= " + seq + ", OK. urlLen= " + fileUrl.length() + ", downedSize= " + progress.getOffset() + ", fileSize= " + progress.getTotal());

            try {

                // The download resumes from progress's offset, reports through progressListener,
                // and can be stopped through cancelFlag.
                boolean downFileResult = CcHttp.resumableDownload(fileUrl, targetFilePath, progress, this.progressListener, this.cancelFlag);
                if (!downFileResult) {
                    Logger2.info("offlineFile", "CCDownloadWebFileTask, CCHttp Download End" + ", SeqID= " + seq + ", fileID= " + downItem.fileId + ", " + "fail. download fail reason : CCHttp Download fail. result= " + this.result);

                    // The stored count becomes the bytes before this item, plus its 10 padding,
                    // plus what was written. This is the exact form parseBreakpoint splits apart
                    // on the next attempt.
                    long tempSize = this.doneSize + 10 + progress.getOffset();
                    this.webFile.setLastUpdateTime(tempSize);
                    this.webFile.register();
                    return false;
                }

                Logger2.info("offlineFile", "CCDownloadWebFileTask, CCHttp Download, SeqID= " + seq + ", OK. fileSize= " + progress.getTotal());

                // Only after a complete download is the temp file renamed to a unique final name.
                // realFilePath keeps the last renamed path for the single-file case.
                realFilePath = this.renameTmpFile(downItem.fileName, downloadRootPath, targetFilePath);
                offset = 0;

                // doneSize takes the listener's last stored count, and the summary is cleared so
                // the next item with ownerId 0 packs its own temp path.
                this.doneSize = this.webFile.getLastUpdateTime();
                this.webFile.setSummary("");
                this.webFile.register();

                Logger2.info("offlineFile", "CCDownloadWebFileTask, CCHttp Download End" + ", SeqID= " + seq + ", fileID= " + downItem.fileId + "");

                // Pauses 300 ms before the next item. An interrupt here lands in the catch below
                // and fails the attempt like any other exception.
                Thread.sleep(300);
            } catch (Exception e) {
                e.printStackTrace();

                Logger2.info("offlineFile", "CCDownloadWebFileTask, " + "DOWN_OPT_END, SeqID= " + seq + ", fileID=" + downItem.fileId + ", " + "fail. download fail reason : Exception_" + e.getMessage());

                // Same stored-count rule as a failed download, so an exception part way through
                // still resumes at the right offset.
                long tempSize = this.doneSize + 10 + progress.getOffset();
                this.webFile.setLastUpdateTime(tempSize);
                this.webFile.register();
                return false;
            }
        }

        // For a single file, the renamed final path replaces the temp main path in the remark.
        // onFinish later reads the remark for the media scan.
        if (!this.isFolder) {
            this.mainFilePath = realFilePath;

            this.webFile.setRemark(this.mainFilePath);
            this.webFile.register();
        }

        return true;
    }

    /**
     * Fallback list source. It keeps an existing list, builds a single item for a file, or asks
     * the NS server for the folder's entries. It returns false only when that folder query gives
     * null.
     */
    private boolean initFileListByNsServer() {
        if (this.fileList != null) {
            Logger2.info("offlineFile", "CCDownloadWebFileTask, " + "initDownFileListByNSServer, STEP_1, nsID= " + this.webFile.getChatType() + ", fileListSize= " + this.fileList.size() + ", OK. already exists.");
        } else {
            this.fileList = new LinkedList<>();
            // The single item takes its file ID from the content, its name and parent path from
            // the file path, and its size from the create-time value, with limit 10000.
            if (!this.isFolder) {
                DownloadItem downItem = new DownloadItem(this.webFile.getContent(), this.webFile.getFilePath(), this.webFile.getProgress(), this.webFile.getCreateTime(), this.webFile.getFilePath(), 10000);
                this.fileList.add(downItem);

                Logger2.info("offlineFile", "CCDownloadWebFileTask, " + "initDownFileListByNSServer, STEP_1, nsID= " + this.webFile.getChatType() + ", OK. WebFile is not folder.");
            } else {
                NetDiskCmd.FileInfo fileInfo = new NetDiskCmd.FileInfo(this.webFile.getContent(), this.webFile.getDirPath(), this.webFile.getProgress(), this.webFile.getReadTime());
                LinkedList<OfflineFileItem> fileItems = ImDownLoadFileOpt.fetchFileList(this.service, this.offlineFileMgr, this.webFile.getChatType(), 10000, "" + this.webFile.getSourceType(), 1, fileInfo);
                // fileList is reset to null before returning, so the next attempt builds a new
                // list instead of keeping an empty one.
                if (fileItems == null) {
                    this.fileList = null;

                    Logger2.info("offlineFile", "CCDownloadWebFileTask, " + "initDownFileListByNSServer, STEP_1, nsID= " + this.webFile.getChatType() + ", fail. Folder runs getDirFileInfo interface fails.");

                    return false;
                } else {
                    for (int i = 0; i < fileItems.size(); i++) {
                        OfflineFileItem item = fileItems.get(i);
                        DownloadItem newItem = new DownloadItem(item.fileId, item.fileName, item.createTime, item.fileSize, item.relativePath, item.dirId);
                        this.fileList.add(newItem);
                    }

                    Logger2.info("offlineFile", "CCDownloadWebFileTask, " + "initDownFileListByNSServer, STEP_1, nsID= " + this.webFile.getChatType() + ", fileListSize=" + this.fileList.size() + ", OK. Folder runs getDirFileInfo interface successfully.");
                }
            }
        }

        return true;
    }

    /**
     * Main list source. A single file becomes one item. For a folder, it loads every entry through
     * ImSelectDirAllOpt and builds each entry's relative path. It returns false and leaves
     * fileList null when the folder cannot be queried.
     */
    private boolean initFileListByWebServer() {
        if (this.fileList != null) {
            Logger2.info("offlineFile", "CCDownloadWebFileTask, " + "initDownFileListByWebServer, STEP_1, nsID= " + this.webFile.getChatType() + ", fileListSize= " + this.fileList.size() + ", OK. already exists.");

            return true;
        }

        this.fileList = new LinkedList<>();
        if (!this.isFolder) {
            DownloadItem downItem = new DownloadItem(this.webFile.getContent(), this.webFile.getFilePath(), this.webFile.getProgress(), this.webFile.getCreateTime(), this.webFile.getFilePath(), 10000);
            this.fileList.add(downItem);

            Logger2.info("offlineFile", "CCDownloadWebFileTask, " + "initDownFileListByWebServer, STEP_1, nsID= " + this.webFile.getChatType() + ", OK. WebFile is not a folder.");

            return true;
        }

        // An old-state value of 0 gives nothing to query, so this path gives up and the NS server
        // list is used instead.
        if (this.webFile.getOldState() == 0) {
            this.fileList = null;

            return false;
        }

        List<FileItem> itemList = null;
        try {
            itemList =
                    ImSelectDirAllOpt.selectDirAll(this.service, this.offlineFileMgr, this.webFile.getOldState(),
                            String.valueOf(this.webFile.getSourceType()), this.webFile.getChatType());
        } catch (Exception e) {
            this.fileList = null;

            return false;
        }

        if (itemList == null) {
            this.fileList = null;

            return false;
        }

        // itemMap is keyed by each entry's parent ID and is used in the path walk below.
        // fileIdList collects each entry's file-type value.
        HashList<Integer, FileItem> itemMap = new HashList<>();
        ConcurrentObjectList<Integer> fileIdList = new ConcurrentObjectList<>();

        for (FileItem item : itemList) {
            itemMap.append(item.getParentId(), item);
            fileIdList.add(item.getFileType());
        }

        // Every entry becomes an item with limit 10000, and its index is then replaced by the
        // entry's file-type value.
        for (int i = 0; i < itemList.size(); i++) {
            FileItem item = itemList.get(i);

            DownloadItem downItem =
                    new DownloadItem(item.getPath(), item.getName(), item.getDuration(), item.getFileSize(), "",
                            10000);
            downItem.setIndex(item.getFileType());

            String itemPath = "";

            if (item.getOwnerId() != 0
                    &&
                    fileIdList.equals(item.getParentId())) {
                continue;
            }

            // The item keeps the entry's owner ID, which later decides whether it gets a temp path
            // or targets its folder path directly.
            downItem.ownerId = item.getOwnerId();

            // Build the relative path by walking up through the parent entries
            while (item != null) {
                // The walk starts at the entry itself, so an entry with a non-zero owner ID has
                // its own name included. The path ends with a separator and names that entry's own
                // directory.
                if (item.getOwnerId() != 0) {
                    itemPath = item.getName() + File.separator + itemPath;
                }

                // The walk moves on through the itemMap lookup for the current entry's file-type
                // value and stops when the lookup returns null.
                item = itemMap.get(item.getFileType());
            }

            if (!TextUtils.isEmpty(itemPath)) {
                downItem.setSubPath(itemPath);
            }

            this.fileList.add(downItem);
        }

        Logger2.info("netDiskInfo", "DOWN_OPT_01_initFileListByWP, nsID=" + this.webFile.getChatType() +
                ", fileListSize=" + this.fileList.size() +
                ", OK. Folder runs getAllDirInfo interface successfully.");

        return true;
    }

    // Returns {file index, size done before that file, offset inside that file}
    private long[] parseBreakpoint() {
        // With no stored count, or a count beyond the end of the list, the method returns {0, 0,
        // 0}.
        long[] result = new long[3];
        result[0] = 0;
        result[1] = 0;
        result[2] = 0;

        long downedSize = this.webFile.getLastUpdateTime();
        if (downedSize == 0) {
            Logger2.info("offlineFile", "CCDownloadWebFileTask, " + "parseBreakpoint, STEP_2, nsID= " + this.webFile.getChatType() + ", ST. result=[0,0,0].");

            return result;
        }

        long seqSize = 0;
        int i = 0;
        // Each item covers its size plus 10 padding bytes, and the first item whose running end
        // reaches the stored count is where the download resumes.
        for (i = 0; i < this.fileList.size(); i++) {
            DownloadItem item = this.fileList.get(i);
            seqSize += item.fileSize + 10;
            if (seqSize >= downedSize) {
                result[0] = i;
                result[1] = seqSize - item.fileSize - 10;
                result[2] = downedSize - result[1];

                // Removes the 10 padding bytes from the offset. For example, sizes 100 and 200
                // with a stored count of 150: item 1 ends at 320, the bytes before it are 110, 150
                // - 110 = 40, and the result is {1, 110, 30}.
                if (result[2] >= 10) {
                    result[2] = result[2] - 10;
                }

                Logger2.info("offlineFile", "CCDownloadWebFileTask, " + "parseBreakpoint, STEP_2, nsID= " + this.webFile.getChatType() + ", MID. result=" + Arrays.toString(result) + ".");

                return result;
            }
        }

        Logger2.info("offlineFile", "CCDownloadWebFileTask, " + "parseBreakpoint, STEP_2, nsID= " + this.webFile.getChatType() + ", ED. result=" + Arrays.toString(result) + ".");

        return result;
    }

    /**
     * A path already set on this task is kept. After that comes the remark. Only when both are
     * empty is a new temp path packed under the download root and saved to the message.
     */
    private void initMainFilePath() {
        if (this.mainFilePath != null && !this.mainFilePath.equals("")) {
            Logger2.info("offlineFile", "CCDownloadWebFileTask, " + "initMainFilePath, STEP_3, nsID= " + this.webFile.getChatType() + ", already exists.");

            return;
        }

        this.mainFilePath = this.webFile.getRemark();
        if (this.mainFilePath == null || this.mainFilePath.equals("")) {

            Logger2.info("offlineFile", "CCDownloadWebFileTask, " + "initMainFilePath, STEP_3, nsID= " + this.webFile.getChatType() + ", create packed main path.");

            // The main path is built from the message's file path. It comes back empty when that
            // name is empty or when the packed path would leave the download root.
            this.mainFilePath = this.packPath(this.webFile.getFilePath(), null);

            this.webFile.setRemark(this.mainFilePath);
            // For a non-folder, the summary gets the same path, so getDownloadPath reuses it and
            // the single item downloads straight to the main path.
            if (this.webFile.getFileScale() != 0) {
                this.webFile.setSummary(this.mainFilePath);
            }
            this.webFile.register();
        } else {

            Logger2.info("offlineFile", "CCDownloadWebFileTask, " + "initMainFilePath, STEP_3, nsID= " + this.webFile.getChatType() + ", already in webFile param.");

        }
    }

    /**
     * Created once and shared by all items and attempts, so its throttle clock carries across
     * items.
     */
    private void initProgressListener() {
        if (this.progressListener == null) {
            this.progressListener = new DownloadCallback() {
                private long lastTick;

                {
                    // Initialising to the creation time means the first update comes at least 1000
                    // ms after the listener is built.
                    this.lastTick = System.currentTimeMillis();
                }

                @Override
                public boolean shouldContinue(long downedSize, long speed) {

                    // Progress is stored, and storage checked, at most once every 1000 ms. Between
                    // those updates only the state check runs.
                    if (this.isThrottleElapsed()) {

                        // The running count uses the same form as the failure paths: the bytes
                        // before this item, plus 10, plus the bytes written.
                        long totalDownloadedSize = DownloadWebFileTask.this.doneSize + 10 + downedSize;
                        // The percentage is capped at 100. For example, doneSize 110, 30 bytes
                        // written and total 320 give 150 * 100 / 320 = 46.
                        int progOffsetTmp = (int) ((totalDownloadedSize * 100) / DownloadWebFileTask.this.totalSize);
                        int progOffset = (progOffsetTmp >= 100) ? 100 : progOffsetTmp;
                        DownloadWebFileTask.this.webFile.setLastUpdateTime(totalDownloadedSize);
                        // The file manager only gets a message when the whole-number percentage
                        // changes, not on every throttled tick.
                        boolean progressChanged = (DownloadWebFileTask.this.webFile.getRetryCount() != progOffset);
                        DownloadWebFileTask.this.webFile.setRetryCount(progOffset);
                        if (progressChanged) {
                            DownloadWebFileTask.this.webFileObjMgr.sendFileMsg(DownloadWebFileTask.this.webFile);
                        }

                        // Running short of space sets lowStorage and returns false, which stops
                        // this download and, through reset's loop condition, every further
                        // attempt.
                        if (!DownloadWebFileTask.this.hasSpaceForDownload()) {

                            DownloadWebFileTask.this.lowStorage = true;
                            return false;
                        }
                    }

                    // The state is checked on every callback, so a cancel takes effect without
                    // waiting out the 1000 ms throttle.
                    if (DownloadWebFileTask.this.state != 0) {
                        return false;
                    }

                    return true;
                }

                boolean isThrottleElapsed() {
                    long currentTime = System.currentTimeMillis();
                    long interval = currentTime - this.lastTick;
                    if (interval < 1000) {
                        return false;
                    }

                    this.lastTick = currentTime;
                    return true;
                }
            };
        }
    }

    /**
     * Returns an empty string when the name is empty, or when the temp path would resolve outside
     * the chosen folder. Otherwise it creates the parent directories and returns the temp path.
     */
    private String packPath(String fileName, String storedPath) {
        if (fileName == null || fileName.equals("")) {
            return "";
        }

        if (storedPath == null) {
            storedPath = this.service.getFileManager().getPath("U_DOWNLOAD");
        }

        // The path comes back with forward slashes, which is why the parent directory below is cut
        // at the last "/".
        String tmpFilePath = DownloadPathUtil.getTmpFullPath(storedPath, fileName);
        if (!isInsideDir(storedPath, tmpFilePath)) {
            Logger2.info("offlineFile", "CCDownloadWebFileTask, packPath, path outside download folder, fileName= " + fileName);
            return "";
        }
        new File(tmpFilePath.substring(0, tmpFilePath.lastIndexOf("/"))).mkdirs();
        return tmpFilePath;
    }

    /**
     * Compares canonical paths, so "..", links and redundant separators are resolved first. The
     * separator suffix keeps "/a/bc" from counting as inside "/a/b", and the base folder itself
     * counts as inside. An IO error or null input returns false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        if (baseDir == null || path == null) {
            return false;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reuses the temp path saved in the summary, so a resumed item keeps writing to the same
     * partial file. A new path is packed only when none is saved.
     */
    private String getDownloadPath(String fileName, String storedPath) {
        if (fileName == null || storedPath == null) {
            return "";
        }

        String tmpFullPath = this.webFile.getSummary();
        if (tmpFullPath == null || tmpFullPath.equals("")) {
            tmpFullPath = this.packPath(fileName, storedPath);
            this.webFile.setSummary(tmpFullPath);
        }

        return tmpFullPath;
    }

    /**
     * Returns {handled, continue normally}. Size 0 gives {true, false}, and every other size is
     * left alone and gives {false, true}.
     */
    private boolean[] processEmptyFile(DownloadItem downItem, String tmpFilePath) {

        boolean[] stepState = new boolean[2];
        stepState[0] = false;
        stepState[1] = true;

        if (downItem.fileSize == 0) {

            Logger2.info("offlineFile", "CCDownloadWebFileTask, " + "processUnDownloadStep, STEP_5, emptyFileProcss, fileID= " + downItem.fileId);

            this.createEmptyFile(tmpFilePath);

            // An empty item adds only its 10 padding bytes. The percentage and file message are
            // updated here because the download listener never runs for it.
            long tempSize = this.webFile.getLastUpdateTime() + 10;
            this.webFile.setLastUpdateTime(tempSize);
            this.webFile.setRetryCount((int) ((this.webFile.getLastUpdateTime() * 100) / this.totalSize));
            this.webFile.setSummary("");
            this.webFile.register();
            this.webFileObjMgr.sendFileMsg(this.webFile);

            stepState[0] = true;
            stepState[1] = false;
            return stepState;
        }

        return stepState;
    }

    /**
     * Only an existing regular file is renamed. Otherwise, or when the unique final path falls
     * outside originPath, the temp path is returned as it is.
     */
    private String renameTmpFile(String fileName, String originPath, String tmpFilePath) {
        if (fileName == null || fileName.equals("") || tmpFilePath == null) {
            return "";
        }

        File tmpFile = new File(tmpFilePath);
        if (tmpFile.exists() && !tmpFile.isDirectory()) {

            if (originPath == null) {
                originPath = this.service.getFileManager().getPath("U_DOWNLOAD");
            }

            // The unique path avoids overwriting an earlier download with the same name; see
            // getUniquePath for the numbering.
            String fileSuccessPath = DownloadPathUtil.getUniquePath(originPath, fileName);
            if (!isInsideDir(originPath, fileSuccessPath)) {
                return tmpFilePath;
            }
            tmpFile.renameTo(new File(fileSuccessPath));

            return fileSuccessPath;
        }

        return tmpFilePath;
    }

    /**
     * A path ending in "/" is created as a directory tree; any other path becomes an empty file.
     */
    private void createEmptyFile(String tmpFilePath) {
        if (tmpFilePath == null) {
            return;
        }

        File emptyFile = new File(tmpFilePath);
        try {
            if (tmpFilePath.endsWith("/")) {
                emptyFile.mkdirs();
            } else {
                emptyFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The remaining size is the create-time value minus the stored count, clamped at 0 when the
     * count, with its padding, goes past it.
     */
    public long getRemainSize() {
        long remainSize = this.webFile.getCreateTime() - this.webFile.getLastUpdateTime();
        if (remainSize < 0) {
            remainSize = 0;
        }

        return remainSize;
    }

    private boolean hasSpaceForDownload() {
        // 20971520 bytes (20 MiB) are kept in reserve. For example, with 100 MiB free, the
        // remaining size must be under 80 MiB, and with less than the reserve free the check
        // always fails.
        long availableSpace = this.service.getFileManager().getAvailableSize() - 20971520L;
        if (availableSpace >= 0) {
            if (availableSpace > this.getRemainSize()) {
                return true;
            }
        }

        return false;
    }

    /**
     * One download unit, either a file or an entry inside a folder.
     */
    private static class DownloadItem {
        String fileId;
        String fileName;
        int progress;
        long fileSize;
        String parentPath;
        String subPath;
        int limit;
        int ownerId;
        int index;

        DownloadItem(String fileId, String fileName, int progress, long fileSize, String parentPath, int limit) {
            this.subPath = "";
            this.ownerId = 0;
            this.index = 0;

            this.fileId = fileId;
            this.fileName = fileName;
            this.progress = progress;
            this.fileSize = fileSize;
            this.parentPath = parentPath;
            this.limit = limit;
            // Index ends up equal to limit, which is 10000 in every construction here. The web
            // server list then replaces it with the entry's file-type value, and the value is
            // passed as the download's index argument.
            this.index = limit;
        }

        void setSubPath(String subPath) {
            this.subPath = subPath;
        }

        String getSubPath() {
            return this.subPath;
        }

        void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Builds collision-free temp paths and final paths by adding "(n)" before the extension.
     */
    public static class DownloadPathUtil {
        /**
         * Splits a name into base and extension at the last dot. For example, "a.b.txt" gives
         * {"a.b", ".txt"}, and a name ending in a slash loses that slash and gets an empty
         * extension.
         */
        static String[] splitFileName(String actualFileName) {
            if (actualFileName == null || actualFileName.equals("")) {
                return null;
            }

            boolean isFolder = actualFileName.endsWith("/") || actualFileName.endsWith("\\");
            boolean hasExtension = actualFileName.lastIndexOf(".") != -1;

            String fileExt = isFolder ?
                    "" :
                    (hasExtension ? actualFileName.substring(actualFileName.lastIndexOf(".")) : "");

            String fileName = isFolder ?
                    actualFileName.substring(0, actualFileName.length() - 1) :
                    (hasExtension ?
                            actualFileName.substring(0, actualFileName.lastIndexOf(".")) :
                            actualFileName);

            String[] pathSegments = new String[2];
            pathSegments[0] = fileName;
            pathSegments[1] = fileExt;
            return pathSegments;
        }

        /**
         * Backslashes become "/" in both inputs, and the path is a plain concatenation, so
         * storedPath is expected to end with a separator.
         */
        public static String getTmpFullPath(String storedPath, String actualFileName) {
            if (storedPath == null || actualFileName == null) {
                return null;
            }

            storedPath = storedPath.replaceAll("\\\\", "/");
            actualFileName = actualFileName.replaceAll("\\\\", "/");

            boolean isFolder = actualFileName.endsWith("/");
            String[] pathSegments = splitFileName(actualFileName);

            String tmpFilePath = storedPath + actualFileName;
            Logger2.verbose("task, getTmpFullPath, fileName=" + actualFileName +
                    " tmpPath=" + tmpFilePath);

            // Files get the ".ccTMP" suffix, and names ending in "/" stay plain directory paths.
            if (!actualFileName.endsWith("/")) {
                tmpFilePath = tmpFilePath + ".ccTMP";
            }

            // On a clash it tries numbered names until one is free. For example, a taken
            // "/d/report.pdf.ccTMP" leads to "/d/report(1).pdf.ccTMP", and for a folder "docs/"
            // the result is "/d/docs(1)" without the trailing slash.
            if (new File(tmpFilePath).exists()) {
                int seq = 1;
                do {
                    tmpFilePath = storedPath + pathSegments[0] + "(" + seq + ")" + pathSegments[1];
                    if (!isFolder) {
                        tmpFilePath = tmpFilePath + ".ccTMP";
                    }
                    seq++;
                } while (new File(tmpFilePath).exists());
            }

            return tmpFilePath;
        }

        /**
         * Gives the same numbering as getTmpFullPath but without the ".ccTMP" suffix. For example,
         * an existing "/d/report.pdf" leads to "/d/report(1).pdf".
         */
        static String getUniquePath(String storedPath, String actualFileName) {
            if (storedPath == null || actualFileName == null) {
                return null;
            }

            storedPath = storedPath.replaceAll("\\\\", "/");
            actualFileName = actualFileName.replaceAll("\\\\", "/");

            String tmpFilePath = storedPath + actualFileName;
            if (new File(tmpFilePath).exists()) {
                String[] pathSegments = splitFileName(actualFileName);
                int seq = 1;
                do {
                    tmpFilePath = storedPath + pathSegments[0] + "(" + seq + ")" + pathSegments[1];
                    seq++;
                } while (new File(tmpFilePath).exists());
            }

            return tmpFilePath;
        }
    }
}
