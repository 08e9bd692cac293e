/*
 * Keeps an in-memory index of web file records (ChatMessageBase) and answers the service's message
 * 21 requests, which are routed by sub-command to check downloaded files, start or stop downloads
 * and uploads, forward files to chats, refresh file lists and delete records. Records are looked
 * up by id, by a composite key built with ChatMessageBase.buildKey, and by a fingerprint string
 * stored per id. Most handlers change a record's content type, call register() on it and then post
 * the record back to the process through sendFileMsg. Downloads and moves are not started at once:
 * they wait in pendingTasks until runPendingTasks is called with a response code that matches.
 * RefreshBatcher collects record ids and flushes them as one batch after 500 ms on an Android
 * Handler.
 */
package com.norraVik.objmgr.background;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norraVik.chatMsg.ChatMessageBase;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMsgManagerBg;
import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.chatMsg.pack.ImagePacker;
import com.norraVik.core.CoService;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ChatObject;
import com.norraVik.objects.ChatSession;
import com.norraVik.objects.GroupObject;
import com.norraVik.objects.other.ChatMessageHolder;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.OfflineMsgData;
import com.norraVik.processPM.ChatMessageRequest;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.protocol.DeleteWebFileProtocol;
import com.norraVik.protocol.SendChatProtocol;
import com.norraVik.protocol.WebFileProtocol;
import com.norraVik.task.DownloadWebFileTask;
import com.norraVik.task.GetFilePreviewUrlTask;
import com.norraVik.task.UploadMsgInfo;
import com.norraVik.task.UploadWebFileTask;
import com.norraVik.task.WpMoveTask;
import com.norraVik.task.callback.Filter;
import com.norraVik.task.taskMgr.BaseTask;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONException;
import org.json.JSONObject;

public class WebFileListBG extends BaseBackground {
    /**
     * Two id sequences. nextId() counts up from this value for index entries. nextTempId() counts
     * down from tempIdCounter, so temporary nsIDs are negative; the first call after construction
     * yields -11.
     */
    private int idCounter = 1;
    private int tempIdCounter = -10;

    /**
     * Primary store of records by id. idByKey and dataById only hold ids or strings that lead back
     * into this map.
     */
    private HashList<Integer, ChatMessageBase> fileById;
    /**
     * Maps a buildKey string to a record id. removeFile rebuilds the key from the record's current
     * fields, so the entry must match those fields to be found and removed.
     */
    private HashList<String, Integer> idByKey;
    /**
     * Maps a record id to the string putPathIndex stores (getFileMd5). getFileByPath compares
     * against these values, and cases 8 and 9 pass them to getMsgByFingerprint. removeFile and
     * clean leave these entries in place.
     */
    private HashList<Integer, String> dataById;
    /**
     * Deferred action types per record id. addPendingTask fills it and runPendingTasks consumes
     * it.
     */
    private HashList<Integer, PendingTask> pendingTasks;
    /**
     * One UploadMsgInfo per local path, created lazily by getMsgData. Nothing in this class
     * removes entries.
     */
    private HashList<String, UploadMsgInfo> msgDataByKey;
    private OfflineFileMgr offlineFileMgr;
    private RefreshBatcher refresher;

    /**
     * Takes offlineFileMgr from the service during construction, so the service must already
     * provide it. The batcher receives this instance so it can resolve queued ids through
     * findFile.
     */
    public WebFileListBG(CoService coService) {
        super(coService);
        idCounter = 1;
        fileById = new HashList<>();
        idByKey = new HashList<>();
        dataById = new HashList<>();
        pendingTasks = new HashList<>();
        msgDataByKey = new HashList<>();
        offlineFileMgr = m_service.getOfflineFileMgr();
        refresher = new RefreshBatcher(m_service, this);
    }

    /**
     * Continues both id sequences from stored values, so new ids follow what the database already
     * holds. For example, if getLastKeyId returns 40, the next nextId() is 41; if getMinNsId
     * returns -15, the next nextTempId() is -16. Until this runs, the constructor defaults apply.
     */
    public void reloadCounters() {
        idCounter = m_service.getDatabaseManager().getBlacklistTable().getLastKeyId();
        tempIdCounter = m_service.getDatabaseManager().getBlacklistTable().getMinNsId();
    }

    /**
     * Pre-increments the counter, so the first id handed out after construction is 2, not 1.
     */
    private int nextId() {
        idCounter++;
        return idCounter;
    }

    /**
     * Public because upload and forward handling also allocate negative ids here. The counter only
     * moves down.
     */
    public int nextTempId() {
        tempIdCounter--;
        return tempIdCounter;
    }

    @Nullable
    private ChatMessageBase removeFile(int fileId) {
        // Removes the file from both fileById and idByKey and returns it, or returns null for an
        // unknown id. The key is rebuilt from the file's current chatType,
        // fileType and status, so it only finds the idByKey entry if those fields still match the
        // values it was added under.
        ChatMessageBase file = fileById.remove(fileId);
        // dataById is not touched, so the fingerprint stored for this id can still be read after
        // the record is gone.
        if (file != null) {
            idByKey.remove(ChatMessageBase.buildKey(file.getChatType(),
                    file.getFileType(), file.getStatus()));
        }
        return file;
    }

    /**
     * For an existing record only the three fields change; idByKey is not re-keyed here. A new
     * record is added to both maps under a key built from chatType, fileType and status.
     */
    public ChatMessageBase updateOrCreateFile(int fileId, int chatType, int fileType, int status) {
        ChatMessageBase file = fileById.get(fileId);
        if (file != null) {
            file.setChatType(chatType);
            file.setFileType(fileType);
            file.setStatus(status);
        } else {
            file = new ChatMessageBase(m_service, fileId, chatType, fileType, status);
            fileById.append(fileId, file);
            idByKey.append(ChatMessageBase.buildKey(chatType,
                    fileType, status), fileId);
        }
        return file;
    }

    /**
     * Returns the record registered under the key, or creates one with a fresh nextId() and
     * indexes it under both maps. Callers pass a temporary nsID as chatType, the sender id as
     * fileType and a receiver id as targetId. If the key maps to an id that is no longer in
     * fileById, the result is null.
     */
    public ChatMessageBase getOrCreateFileByKey(int chatType, int fileType, int targetId) {
        String key = ChatMessageBase.buildKey(chatType, fileType, targetId);
        ChatMessageBase file;
        Integer fileId = idByKey.get(key);
        if (fileId != null) {
            file = fileById.get(fileId);
        } else {
            Integer newId = nextId();
            file = new ChatMessageBase(m_service, newId, chatType, fileType, targetId);
            fileById.append(newId, file);
            idByKey.append(key, newId);
        }
        return file;
    }

    @Nullable
    public ChatMessageBase getFileById(int fileId) {
        return fileById.get(fileId);
    }

    /**
     * Linear scan of dataById values, returning the first record whose stored string equals the
     * argument. Callers pass a message fingerprint, not a file path. The result is null if nothing
     * matches or if the matching id has left fileById.
     */
    public ChatMessageBase getFileByPath(@NonNull String path) {
        ChatMessageBase file = null;

        for (int i = 0; i < dataById.size(); i++) {
            if (path.equals(dataById.getAt(i))) {
                int id = dataById.keyAt(i);
                file = fileById.get(id);
                break;
            }
        }

        return file;
    }

    /**
     * Returns null when no record is indexed under the key.
     */
    public Integer getIdByKey(int chatType, int fileType, int targetId) {
        return idByKey.get(ChatMessageBase.buildKey(chatType, fileType, targetId));
    }

    /**
     * Private twin of getFileById. RefreshBatcher uses it to resolve queued ids.
     */
    private ChatMessageBase findFile(int fileId) {
        return fileById.get(fileId);
    }

    /**
     * Stores getFileMd5 under the record's msg id. getFileByPath and cases 8 and 9 later depend on
     * this string. A null record is ignored.
     */
    public void putPathIndex(ChatMessageBase file) {
        if (file != null) {
            dataById.append(file.getMsgId(), file.getFileMd5());
        }
    }

    public RefreshBatcher getRefresher() {
        return refresher;
    }

    /**
     * The old record leaves both index maps before the new one is looked up, and stays out even
     * when the replacement is skipped because either record is missing. Both base messages are
     * built before the old record is removed from the service; replaceMsg then gets them under the
     * new record's account name. The remark is copied, and the new record registered, only when
     * the new record has no remark of its own. sendSetStateCmd tells the process side to move from
     * oldId to newId.
     */
    public void replaceWebFile(int oldId, int newId) {
        if (oldId == newId) {
            return;
        }

        ChatMessageBase oldFile, newFile;

        oldFile = removeFile(oldId);
        newFile = getFileById(newId);

        if (newFile != null && oldFile != null) {
            ChatMsg oldMsg = oldFile.createBaseMessage();
            ChatMsg newMsg = newFile.createBaseMessage();

            oldFile.removeFromService();

            if (TextUtils.isEmpty(newFile.getRemark())) {
                newFile.setRemark(oldFile.getRemark());
                newFile.register();
            }

            sendSetStateCmd(oldId, newId);

            m_service.getChatMsgManager().replaceMsg(newFile.getAccountName(), oldMsg, newMsg);
        } else {
            Logger2.error("webFile~", "WebFileListBG(processWebFileReplacement) :"
                    + "new or old file is null ");
        }
    }

    /**
     * Stores the result as the content type, registers the record and posts it before deciding the
     * message state. Results 0 and 8 mark the message successful. Results 9 and 13 mark it failed,
     * notify it if visible and set req id 1 or 2. Any other result returns without saving the
     * message. For example, result 13 sets FAIL and req id 2, then saves the message to the
     * account's table and updates it locally.
     */
    public void processOptResult(int fileId, int result) {
        ChatMessageBase _file = getFileById(fileId);

        if (_file == null) {
            Logger2.error("WebFileListBG processWebFileOptResult _file == null !");
            return;
        }

        _file.setContentType(result);
        _file.register();
        sendFileMsg(_file);

        ChatMsg chatMsg = _file.createBaseMessage();
        if (chatMsg != null) {
            switch (result) {
                case 0:
                case 8:
                    chatMsg.setSendState(ChatMsg.MSG_SEND_STATE_SUCCESS);
                    break;
                case 9:
                    chatMsg.setSendState(ChatMsg.MSG_SEND_STATE_FAIL);
                    m_service.getChatMsgManager().notifyMsgIfVisible(chatMsg.getHashKey());
                    chatMsg.setReqId(1);
                    break;
                case 13:
                    chatMsg.setSendState(ChatMsg.MSG_SEND_STATE_FAIL);
                    m_service.getChatMsgManager().notifyMsgIfVisible(chatMsg.getHashKey());
                    chatMsg.setReqId(2);
                    break;
                default:
                    return;
            }

            String chatKey = _file.getAccountName();
            m_service.getDatabaseManager().getMsgTable(chatKey).saveMsg(chatMsg);
            m_service.getChatMsgManager().updateMsgLocal(chatKey, chatMsg);
        }
    }

    @Override
    public void registerActivityMsgHandlers() {
        // Every sub-command reads the request from the message bundle. Most of them take the
        // record id from getMsgKind. Cases 15 and 16 can return, which leaves onMessage entirely.
        m_service.registerMsgHandler(21, new NotifyDispatcher.NotifyCallback() {
            @Override
            public void onMessage(Message msg) {
                ChatMessageRequest request = ChatMessageRequest.fromBundle(msg.getData());

                switch (request.getSubCMD()) {
                    // * 对于已经下载成功的文件如果其本地文件已经不存在则重置下载状态
                    case 0: {
                        int fileId = request.getMsgKind();
                        ChatMessageBase _file = getFileById(fileId);
                        if (_file != null) {
                            if (_file.getContentType() == 1) {
                                String filePath = _file.getRemark();
                                if (filePath != null && !filePath.equals("")) {
                                    File file = new File(filePath);
                                    if (!file.exists()) {
                                        _file.resetDisplayInfo();
                                        _file.register();
                                    }
                                }
                            }

                            // Posted whether or not the record was reset above. A state report
                            // through WebFileProtocol follows only when the request's read flag is
                            // set and the record is not a media type.
                            sendFileMsg(_file);

                            if (request.getRead() && !_file.isMediaType()) {
                                WebFileProtocol.sendWebFileState(m_service, _file);
                            }
                        }
                        break;
                    }

                    // Acts only on a record that is currently shown. Pending type 1 runs later
                    // when runPendingTasks gets response code 0, because matchesType(1, 0) is
                    // true; it then queues a WpMoveTask unless the content type is 5.
                    case 1: {
                        int fileId = request.getMsgKind();
                        ChatMessageBase _file = getFileById(fileId);
                        if (_file != null && _file.isShown()) {
                            _file.setShown(false);

                            // * 添加等待任务，准备移动文件
                            addPendingTask(_file, 1);

                            WebFileProtocol.sendWebFileState(m_service, _file);
                        }
                        break;
                    }

                    case 2: {
                        int fileId = request.getMsgKind();
                        ChatMessageBase _file = getFileById(fileId);
                        // A record already in content type 2 is left alone, so repeated requests
                        // do not queue a second pending download.
                        if (_file != null && _file.getContentType() != 2) {
                            String taskKey = "" + _file.getMsgId();
                            // An existing task under the msg-id key skips the space check.
                            // Otherwise hasEnoughSpace decides. When neither holds, only a pause
                            // command with error 102 is posted and the state stays unchanged.
                            if (m_service.getOfflineFileTaskMgr().containsTask(taskKey) || hasEnoughSpace(_file)) {
                                Logger2.info("offlineFile",
                                        "listBG, SUB_DOWN, keyID=" + _file.getMsgId());

                                _file.setContentType(2);
                                _file.register();

                                sendFileMsg(_file);

                                // Pending type 0 becomes a DownloadWebFileTask when
                                // runPendingTasks is later called with code 0.
                                addPendingTask(_file, 0);

                                WebFileProtocol.sendWebFileState(m_service, _file);
                            } else {
                                sendPauseCmd(_file, false, 102);
                            }
                        }
                        break;
                    }

                    case 3: {
                        int fileId = request.getMsgKind();
                        ChatMessageBase _file = getFileById(fileId);
                        if (_file != null) {
                            // setTaskState returns two flags, logged below as isTask and
                            // isRunning. The record moves to content type 4 with retries reset
                            // when a task exists but is not running, or when no task exists and
                            // the state is 2. For example, flags {true, true} leave the record
                            // unchanged here.
                            boolean[] result = m_service.getOfflineFileTaskMgr()
                                    .setTaskState(1, "" + _file.getMsgId());

                            if ((result[0] && !result[1])
                                    || (!result[0] && _file.getContentType() == 2)) {
                                _file.setContentType(4);
                                _file.setRetryCount(0);
                                _file.register();

                                sendFileMsg(_file);
                            }

                            Logger2.debug("WPListBG, sub_stop_download, "
                                    + "file=" + _file.getFilePath()
                                    + ", isTask=" + result[0]
                                    + ", isRunning=" + result[1]);
                        }
                        break;
                    }

                    // * 通知开始上传
                    case 4: {
                        String[] paths = request.getImages();
                        String nsName = request.getName();
                        // The request name is the chat key that the messages are addressed to.
                        // Paths that are missing or are directories are skipped without any
                        // message.
                        if (paths != null && nsName != null) {
                            Logger2.verbose("paths=" + Arrays.toString(paths));
                            // nowTime is bumped after each file, so each upload message gets its
                            // own client time. For example, three files read at time T get T, T+1
                            // and T+2.
                            int nowTime = TimeUtil.getElapsedSeconds();
                            for (String path : paths) {
                                File file = new File(path);
                                if (!file.exists() || file.isDirectory()) {
                                    continue;
                                }

                                //名字
                                String name = file.getName();
                                String size = "" + file.length();

                                // The current user is both the sender id and the numeric field in
                                // the packed record.
                                int msgSenderId = m_service.getMsgKeyHolder().userId;
                                String msgRealNum = String.valueOf(msgSenderId);
                                // temporary nsID for the local upload
                                int nsID = nextTempId();
                                Logger2.info("WebFileListBG, sub_upload, FAKEnsID=" + nsID);
                                String extJson = buildFileJson(m_service, file.getName(), file.length(),
                                        nsID, nowTime, path, false);
                                // Content is a tagged message of kind 7 wrapping a JSON record.
                                // The record carries the file name, the nsID, the byte size, the
                                // sender and extJson from buildFileJson; extJson is null if
                                // building it failed.
                                String msgContent = BasePacker.buildTaggedMsg(
                                        7,
                                        ImagePacker.toJsonRecord(name, "0", String.valueOf(nsID), "0",
                                                size, String.valueOf(msgSenderId),
                                                msgRealNum, false, extJson));

                                ChatMsg chatMsg = createChatMsg(nsName, msgContent, nowTime);
                                nowTime++;
                                chatMsg.parseData();

                                // The record is keyed by (nsID, sender, receiver id). Case 7 later
                                // reads getChatType as the nsID to address the upload task.
                                ChatMessageBase _file = getOrCreateFileByKey(nsID,
                                        msgSenderId, chatMsg.getRecID());
                                _file.setContentType(6);
                                // The local path is kept as the remark; case 8 requires it to be
                                // non-empty before resuming an upload.
                                _file.setRemark(path);
                                _file.setDownloadState(1);
                                _file.register();

                                chatMsg.setSourceName(ChatSession.identity(m_service.getObjectManager()
                                        .getUser(m_service.getMsgKeyHolder().userId).getNickName()));
                                // The message goes into the local chat before the upload task
                                // starts, so the chat shows it in the sending state.
                                m_service.getChatMsgManager().receiveMsg(chatMsg);

                                m_service.postProcessMessage(ProcessMsgPacket.ofSubCmd3());


                                UploadWebFileTask task = new UploadWebFileTask(m_service
                                        , offlineFileMgr, chatMsg, _file);
                                m_service.getOfflineFileTaskMgr().addTask(task);
                            }

                            // Posted once after the loop, even when every path was skipped.
                            m_service.postProcessMessage(ProcessMsgPacket.ofChatSignal(5));
                        }
                        break;
                    }

                    case 7: {
                        int fileId = request.getMsgKind();
                        ChatMessageBase _file = getFileById(fileId);
                        if (_file != null) {
                            // The task key here is getChatType, which holds the nsID for records
                            // created in case 4. The record moves to content type 7 when a task
                            // exists but is not running, or when no task exists and the state is
                            // 6.
                            boolean[] result = m_service.getOfflineFileTaskMgr().setTaskState(1,
                                    "" + _file.getChatType());

                            if ((result[0] && !result[1])
                                    || (!result[0] && _file.getContentType() == 6)) {
                                _file.setContentType(7);
                                _file.setRetryCount(0);
                                _file.register();

                                sendFileMsg(_file);
                            }

                            Logger2.verbose("sub_stop_upload"
                                    + ", nsID=" + _file.getChatType()
                                    + " result1=" + result[0]
                                    + " result2=" + result[1]);
                        }
                        break;
                    }

                    // * 继续上传
                    case 8: {
                        int fileId = request.getMsgKind();
                        ChatMessageBase _file = getFileById(fileId);
                        if (_file != null) {
                            String chatKey = _file.getAccountName();
                            // The stored fingerprint is what locates the original message in the
                            // account's message table.
                            String chatPos = dataById.get(fileId);
                            if (chatKey != null && chatPos != null) {
                                ChatMsg chatMsg = m_service.getDatabaseManager().getMsgTable(chatKey)
                                        .getMsgByFingerprint(m_service, chatPos);

                                Logger2.verbose("webFileBG, sub_continue_upload"
                                        + ", file=" + _file
                                        + " chatmsg=" + chatMsg);

                                if (chatMsg != null) {
                                    String filePath = _file.getRemark();
                                    int state = _file.getContentType();

                                    Logger2.verbose("webFileBG, sub_continue_upload"
                                            + ", filePath=" + filePath
                                            + " state=" + state);

                                    // Only records in state 7 or 9 with a non-empty local path
                                    // resume. The record goes back to 6 and the message back to
                                    // SENDING, and both are saved before the upload packet and the
                                    // new task are issued.
                                    if (filePath != null && !filePath.equals("")
                                            && (state == 7 || state == 9)) {
                                        _file.setContentType(6);
                                        _file.register();

                                        chatMsg.setSendState(ChatMsg.MSG_SEND_STATE_SENDING);
                                        saveChatMsg(chatKey, chatMsg);

                                        sendFileMsg(_file);

                                        sendUploadTask(chatKey, chatMsg);

                                        UploadWebFileTask task = new UploadWebFileTask(m_service
                                                , offlineFileMgr, chatMsg, _file);
                                        m_service.getOfflineFileTaskMgr().addTask(task);
                                    }
                                }
                            }
                        }
                        break;
                    }

                    // * 清除上传信息
                    case 9: {
                        int fileId = request.getMsgKind();
                        // removeFile runs first, yet dataById still holds this id's fingerprint,
                        // so the message lookup below still works.
                        ChatMessageBase _file = removeFile(fileId);
                        if (_file != null) {
                            String chatKey = _file.getAccountName();
                            String chatPos = dataById.get(fileId);
                            if (chatKey != null && chatPos != null) {
                                ChatMsg chatMsg = m_service.getDatabaseManager().getMsgTable(chatKey)
                                        .getMsgByFingerprint(m_service, chatPos);

                                // State code 2 is applied to the upload task keyed by the nsID
                                // held in getChatType.
                                m_service.getOfflineFileTaskMgr()
                                        .setTaskState(2, "" + _file.getChatType());

                                m_service.getChatMsgManager().updateMsgLocal(chatKey, chatMsg);

                                _file.removeFromService();

                                // After the record is dropped from the service, the chat object's
                                // status is recomputed and resent so the chat view reflects the
                                // removal.
                                sendRemoveCmd(_file.getMsgId());

                                ChatObject chatObj = m_service.getObjectManager().getChatByKey(chatKey);
                                chatObj.refreshStatus();
                                m_service.sendObjectMessageRaw(chatObj);
                            }
                        }
                        break;
                    }

                    // * 设置可访问时间
                    case 10: {
                        int fileId = request.getMsgKind();
                        ChatMessageBase _file = getFileById(fileId);
                        if (_file != null) {
                            int level = request.getLevel();
                            int order = request.getOrder();

                            // Level 3 sends a delete for the record instead of a sharing time; any
                            // other level is sent with the order value.
                            if (level == 3) {
                                WebFileProtocol.sendWebFileDelete(m_service, _file);
                            } else {
                                WebFileProtocol.sendSharingTime(m_service, _file, level, order);
                            }
                        }
                        break;
                    }

                    // * 通知刷新网络文件列表
                    case 13: {
                        String chatKey = request.getTag();
                        int queryType = request.getQuality();
                        int queryData = request.getMode();
                        boolean currentPage = request.getNotify();

                        // Outside login state 3, the list is answered locally from the database
                        // through refreshFileList. In state 3, chat types 0 to 3 go out as a
                        // WebFileProtocol request. Other chat types get an immediate sub-command
                        // 13 reply with a null file list.
                        if (m_service.getLoginStateManager().getCurrentStateId() != 3) {
                            refreshFileList(chatKey, queryType, queryData, currentPage);
                        } else {
                            Logger2.wtf("webFile~",
                                    "WebFileListBG(SUB_REFRESH_WEB_FILE_LIST) : "
                                            + TimeUtil.formatTime(queryData, "yyyy-MM-dd HH:mm")
                                            + " , " + queryType + " , " + currentPage);
                            if (ValueUtil.contains(BaseChatObject.parseHashType(chatKey),
                                    0, 3, 1, 2)) {
                                WebFileProtocol.sendOfflineFileSettings(m_service, chatKey,
                                        currentPage, queryData, request.getMsgKind(), queryType);
                            } else {
                                ChatMessageRequest msgRequest = ChatMessageRequest
                                        .fromSubCmd(13);
                                setRefreshParams(msgRequest, chatKey, queryType, currentPage, null);
                            }
                        }
                        break;
                    }

                    case 14: {
                        int queryType = request.getQuality();
                        int queryData = request.getMode();
                        boolean currentPage = request.getNotify();

                        // Same split as case 13 but across all chats: a null chat key makes
                        // refreshFileList reply with sub-command 14.
                        if (m_service.getLoginStateManager().getCurrentStateId() != 3) {
                            refreshFileList(null, queryType, queryData, currentPage);
                        } else {
                            Logger2.wtf("webFile~", "WebFileListBG(SUB_REFRESH_ALL_WEB_FILE_LIST) : "
                                    + TimeUtil.formatTime(queryData, "yyyy-MM-dd HH:mm")
                                    + " , " + queryType + " , " + currentPage);
                            WebFileProtocol.sendFileSettings(queryType, queryData, currentPage,
                                    request.getMsgKind(), request.getMark(0), request.getTag());
                        }
                        break;
                    }

                    case 15: {
                        int msgId = request.getMsgKind();
                        List<String> chatKeys = request.getAliases();
                        ChatMessageBase _file = getFileById(msgId);
                        if (_file == null) {
                            Logger2.error("webFile~", "WebFileListBG,SUB_TRANSPOND_WEBFILE, no web file data");
                            return;
                        }

                        // Every forwarded copy shares this one message time, unlike uploads, which
                        // bump the time per file.
                        int nowTime = ChatMsgManagerBg.generateMsgTime();
                        ChatMsg chatMsg;
                        String fileString, msgString, chatKey;
                        ChatMessageBase file;
                        ChatMessageHolder holder;
                        for (int i = 0; i < chatKeys.size(); i++) {
                            // Each target chat gets its own negative nsID and its own record,
                            // keyed by (nsID, current user, hash id of the chat key).
                            int nsID = nextTempId();
                            chatKey = chatKeys.get(i);
                            // 准备消息
                            fileString = buildWebFileJson(m_service, 0, _file.getOldState(), "0",
                                    _file.getFilePath(), "" + _file.getCreateTime(), nsID, nowTime, "", _file.getFileScale() == 0);
                            // 生成msg
                            msgString = String.valueOf(m_service.getMsgKeyHolder().userId);
                            msgString = BasePacker.buildTaggedMsg(7, ImagePacker.toJsonRecord(_file.getFilePath(), "0"       // name
                                    , String.valueOf(nsID), "0"         // nsID
                                    , String.valueOf(_file.getCreateTime())    // size
                                    , String.valueOf(_file.getFileType())     // sender_id
                                    , msgString
                                    , _file.getFileScale() == 0
                                    , fileString));                                                // extJson

                            chatMsg = m_service.getChatMsgManager()
                                    .getChatMsgBuilder().createMsg(chatKey, nowTime, msgString);
                            file = getOrCreateFileByKey(nsID, m_service.getMsgKeyHolder().userId
                                    , BaseChatObject.parseHashId(chatKey));
                            // Content type 12 marks the new record as forwarded. Case 16 sets the
                            // same value again when retrying.
                            file.setContentType(12);
                            file.setDownloadState(1);
                            file.register();

                            chatMsg.parseData();
                            chatMsg.setSourceName(ChatSession.identity(m_service.getObjectManager()
                                    .getUser(m_service.getMsgKeyHolder().userId).getNickName()));
                            m_service.getChatMsgManager().receiveMsg(chatMsg);

                            // The holder ties the new record id to the source id (flag) and the
                            // target chat key (nickname); case 16 reads both back. It is also
                            // registered with the fake sending manager under type 1 and the new
                            // msg id.
                            holder = new ChatMessageHolder(m_service, file.getMsgId());
                            holder.setMessageType(file.getChatType());
                            holder.setFlag(msgId);
                            holder.setCount(_file.getChatType());
                            holder.setNickname(chatKey);
                            holder.setGroupKey(chatMsg.getFingerprint());
                            holder.setChatMessage(chatMsg);
                            holder.enqueue();
                            m_service.getFakeSendingMsgManager().addFakeMsg(
                                    1, "" + file.getMsgId(), holder);
                        }
                        // One call sends the source record to the whole target list after all
                        // local copies exist.
                        WebFileProtocol.sendWebFileToUsers(m_service, _file, chatKeys);

                        break;
                    }

                    case 16: {// 过来的是文件转发消息
                        int fileId = request.getMsgKind();
                        // The holder comes from the webfile table by the forwarded record's id;
                        // its nickname is the target chat key.
                        ChatMessageHolder holder = m_service.getDatabaseManager().getWebfileTable()
                                .getById(m_service, fileId);

                        if (holder != null) {
                            ChatMsg chatMsg = holder.getChatMessage();
                            if (chatMsg != null) {
                                chatMsg.setSendState(ChatMsg.MSG_SEND_STATE_SENDING);
                                m_service.getDatabaseManager()
                                        .getMsgTable(holder.getNickname())
                                        .saveMsg(chatMsg);
                                m_service.getChatMsgManager().updateMsgLocal(chatMsg.getHashKey(), chatMsg);
                            }

                            ChatMessageBase _file = getFileById(fileId);
                            if (_file == null) {
                                Logger2.error("webFile~", "WebFileListBG,SUB_RE_TRANSPOND_WEBFILE, no web file data");
                                return;
                            }
                            _file.setContentType(12);
                            _file.register();
                            sendFileMsg(_file);
                            m_service.getFakeSendingMsgManager().addFakeMsg(1, "" + fileId, holder);

                            // The holder's flag is the source record id saved in case 15. That
                            // source record is what gets sent again, this time to the single chat
                            // in the holder.
                            ChatMessageBase _oriFile = getFileById(holder.getFlag());
                            if (_oriFile == null) {
                                Logger2.error("WebFileListBG SUB_RE_TRANSPOND_WEBFILE getOriNsID null!");
                                return;
                            }
                            WebFileProtocol.sendWebFileToUser(m_service, _oriFile, holder.getNickname());
                        }

                        break;
                    }

                    case 17: {
                        int fileId = request.getMsgKind();
                        ChatMessageHolder holder = m_service.getDatabaseManager().getWebfileTable()
                                .getById(m_service, fileId);
                        if (holder != null) {
                            ChatMsg chatMsg = holder.getChatMessage();

                            // The fake sending entry is removed and the holder dequeued before the
                            // message view is updated and the record dropped.
                            m_service.getFakeSendingMsgManager().removeFakeMsg(1, "" + fileId);
                            holder.removeFromQueue();

                            if (chatMsg != null) {
                                m_service.getChatMsgManager()
                                        .updateMsgLocal(chatMsg.getHashKey(), chatMsg);
                            }

                            ChatMessageBase _file = removeFile(fileId);
                            if (_file != null) {
                                _file.removeFromService();
                            }

                            // The remove command is posted even when no in-memory record existed
                            // for this id.
                            sendRemoveCmd(fileId);

                            if (chatMsg != null) {
                                ChatObject chatObj = m_service.getObjectManager().getChatByKey(holder.getNickname());
                                // Chat status is refreshed only when the chat's getMaxMsgId is not
                                // greater than this message's client time.
                                if (chatObj.getMaxMsgId() <= chatMsg.getClientTime()) {
                                    chatObj.refreshStatus();
                                    m_service.sendObjectMessageRaw(chatObj);
                                }
                            }
                        }

                        break;
                    }

                    case 18: {
                        int fileId = request.getMsgKind();
                        // The preview URL is fetched asynchronously by a queued task.
                        // sendPreviewUrl posts sub-command 18 with a URL for a given record id.
                        m_service.getWpOptTaskMgr().addTask(new GetFilePreviewUrlTask(m_service, fileId));
                        break;
                    }
                    case 19:
                        // The whole request is handed to DeleteWebFileProtocol unchanged.
                        DeleteWebFileProtocol.deleteWebFiles(request);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Clears the record, key and pending maps and resets the offline login info. dataById,
     * msgDataByKey and both id counters keep their contents.
     */
    @Override
    public void clean() {
        fileById.clear();
        idByKey.clear();
        pendingTasks.clear();
        offlineFileMgr.getLoginInfo().reset();
    }

    /**
     * Free space is the available size minus a 20 MiB reserve minus the bytes still to fetch by
     * every download task. The record needs getCreateTime minus getLastUpdateTime bytes, read as
     * total and done sizes. For example, 104857600 available with 31457280 pending leaves
     * 52428800. A file of 62914560 with 10485760 done needs 52428800, which is not strictly less,
     * so the result is false.
     */
    private boolean hasEnoughSpace(ChatMessageBase _file) {
        final List<Long> allSize = new LinkedList<>();

        // * 扣除未完成的文件的空间
        m_service.getOfflineFileTaskMgr().forEachTask(new Filter<BaseTask>() {
            @Override
            public boolean accept(BaseTask baseTask) {
                // The filter only collects sizes; it returns false for every task.
                if (baseTask instanceof DownloadWebFileTask) {
                    allSize.add(((DownloadWebFileTask) baseTask).getRemainSize());
                }
                return false;
            }
        });

        long realSize = m_service.getFileManager().getAvailableSize();
        long alSpace = 0;
        for (long l : allSize) {
            alSpace += l;
        }
        // keep 20 MB in reserve
        long curSpace = realSize - 20971520L - alSpace;

        Logger2.debug("WPListBG, space_cal"
                + ", realSize=" + realSize
                + " alSpace=" + alSpace
                + " curSpace=" + curSpace);

        // With no space left after the reserve and pending downloads, the file's own size is never
        // checked.
        boolean enough = curSpace <= 0 ? false : true;
        if (enough) {
            long fileSize = _file.getCreateTime();
            long doneSize = _file.getLastUpdateTime();
            long neededSize = fileSize - doneSize;

            Logger2.debug("WPListBG, space_cal"
                    + ", fileSize=" + fileSize
                    + " doneSize=" + doneSize
                    + " neededSize=" + neededSize);

            // A file with nothing left to fetch always passes; otherwise the need must be strictly
            // below the free space.
            enough = neededSize <= 0 ? true : (neededSize < curSpace) ? true : false;
        }

        return enough;
    }

    /**
     * Keeps one PendingTask per msg id. A second request for the same record appends its type,
     * even if that type is already listed. A null record is ignored.
     */
    private void addPendingTask(ChatMessageBase _file, int type) {
        if (_file != null) {
            PendingTask task = pendingTasks.get(_file.getMsgId());

            if (task == null) {
                task = new PendingTask(_file, type);

                pendingTasks.append(_file.getMsgId(), task);
            } else {
                task.addType(type);
            }
        }
    }

    /**
     * type is the response code the queued actions wait for. For example, with queued types [1, 0]
     * and code 0, both match, so a move and a download are queued and the entry is dropped once
     * its list is empty. With code 1 neither matches, because only type 2 waits for 1.
     */
    public void runPendingTasks(ChatMessageBase _file, int type) {
        if (_file != null) {
            int keyID = _file.getMsgId();

            PendingTask task = pendingTasks.get(keyID);
            if (task != null) {
                ConcurrentObjectList<Integer> typeList = task.types;

                if (typeList == null) {
                    pendingTasks.remove(keyID);
                } else {
                    Logger2.info("WebFileListBG, 缓存中任务检查, name=" + _file.getFilePath()
                            + ", types=" + typeList.toString());

                    for (int i = 0; i < typeList.size(); i++) {
                        int typeOfPendingTask = typeList.get(i);

                        if (PendingTask.matchesType(typeOfPendingTask, type)) {
                            // The entry is removed by value and the index stepped back, so the
                            // element that shifts into this slot is not skipped.
                            typeList.remove(Integer.valueOf(typeOfPendingTask));
                            i--;

                            switch (typeOfPendingTask) {
                                // download
                                case 0: {
                                    // A record in content type 5 is not downloaded; a pause
                                    // command with error 105 is posted instead.
                                    if (_file.getContentType() == 5) {
                                        sendPauseCmd(_file, false, 105);
                                    } else {
                                        DownloadWebFileTask downloadWebFileTask = new DownloadWebFileTask(m_service
                                                , offlineFileMgr, _file);
                                        m_service.getOfflineFileTaskMgr().addTask(downloadWebFileTask);
                                    }
                                    break;
                                }

                                // move file
                                case 1: {
                                    // A record in content type 5 gets a cancel with error 105
                                    // instead of a move task.
                                    if (_file.getContentType() == 5) {
                                        sendCancelCmd(_file, false, 105);
                                    } else {
                                        WpMoveTask wpMoveTask = new WpMoveTask(m_service
                                                , offlineFileMgr, _file);
                                        m_service.getWpMoveTaskMgr().addTask(wpMoveTask);
                                    }
                                    break;
                                }

                                default:
                                    break;
                            }
                        }
                    }

                    Logger2.info("WebFileListBG, 缓存中任务检查After, types=" + typeList.toString()
                            + ", respondCode=" + type);

                    if (typeList.size() == 0) {
                        pendingTasks.remove(keyID);
                    }
                }
            }
        }
    }

    /**
     * Builds a request from the record's current fields and posts it; a null record is ignored.
     */
    public void sendFileMsg(ChatMessageBase _file) {
        if (_file != null) {
            ChatMessageRequest chatMsgReq = ChatMessageRequest.fromChatMessage(_file);

            m_service.postProcessMessage(chatMsgReq);
        }
    }

    public void sendPreviewUrl(int fileId, String url) {
        ChatMessageRequest request = ChatMessageRequest.fromSubCmd(18);
        request.setMsgKind(fileId);
        request.setDescription(url);
        m_service.postProcessMessage(request);
    }

    /**
     * Posts a one-message packet with sub-command 6. The chat key, group key, fingerprint and
     * message data all go in slot 0.
     */
    public void sendUploadTask(String chatKey, ChatMsg chatMsg) {
        if (chatKey != null && chatMsg != null) {
            ProcessMsgPacket packet = ProcessMsgPacket.ofSubCmd(6);
            packet.setMsgHashkey(chatKey);
            packet.setGroupTarget(0, chatMsg.getGroupKey());
            packet.setMsgFingerprintAt(0, chatMsg.getFingerprint());
            packet.setGpMsgNum(1);
            packet.copyFromChatMsg(0, chatMsg);
            packet.resetTargetNum();
            m_service.postProcessMessage(packet);
        }
    }

    /**
     * Nothing is saved for a null or empty chat key or a null message.
     */
    public void saveChatMsg(String chatKey, ChatMsg chatMsg) {
        if (chatKey != null && !chatKey.equals("") && chatMsg != null) {
            m_service.getDatabaseManager().getMsgTable(chatKey).saveMsg(chatMsg);
        }
    }

    /**
     * Sub-command 1 carries the record id, whether the local file should be deleted, and the error
     * code.
     */
    public void sendCancelCmd(ChatMessageBase _file, boolean ifDeleteFile, int error) {
        if (_file != null) {
            ChatMessageRequest request = ChatMessageRequest.fromSubCmd(1);
            request.setMsgKind(_file.getMsgId());
            request.setEnabled(ifDeleteFile);
            request.setQuota(error);

            m_service.postProcessMessage(request);
        }
    }

    /**
     * Sub-command 5 also carries the record's current content type as the ranking value.
     */
    public void sendPauseCmd(ChatMessageBase _file, boolean resume, int error) {
        if (_file != null) {
            ChatMessageRequest request = ChatMessageRequest.fromSubCmd(5);
            request.setMsgKind(_file.getMsgId());
            request.setPinned(resume);
            request.setRanking(_file.getContentType());
            request.setQuota(error);

            m_service.postProcessMessage(request);
        }
    }

    /**
     * Sub-command 6 carries the old id as index and the new id as msg kind; the replace paths use
     * it after swapping records.
     */
    private void sendSetStateCmd(int oldId, int newId) {
        ChatMessageRequest msgRequest = ChatMessageRequest
                .fromSubCmd(6);
        msgRequest.setIndex(oldId);
        msgRequest.setMsgKind(newId);
        m_service.postProcessMessage(msgRequest);
    }

    private void sendRemoveCmd(int fileId) {
        ChatMessageRequest request = ChatMessageRequest.fromSubCmd(11);
        request.setMsgKind(fileId);
        m_service.postProcessMessage(request);
    }

    /**
     * Results are ordered by progress, then by chatType: descending when currentPage is set,
     * ascending otherwise. The list is then cut to 20 from the end. For example, 25 results lose
     * the last 5 after sorting, so a currentPage query keeps the 20 with the highest progress.
     */
    private void refreshFileList(@Nullable String chatKey, final int stateType,
                                 final int historyType, boolean currentPage) {
        HashList<Integer, ChatMessageBase> list = m_service.getDatabaseManager().getBlacklistTable()
                .queryWebFiles(chatKey, stateType, historyType, currentPage);

        if (currentPage) {
            list.sortByValue(new ObjectComparator<ChatMessageBase>() {
                @Override
                public int compare(ChatMessageBase b1, ChatMessageBase b2) {
                    int result = b2.getProgress() - b1.getProgress();
                    return result == 0
                            ? (b2.getChatType() - b1.getChatType())
                            : result;
                }
            });
        } else {
            list.sortByValue(new ObjectComparator<ChatMessageBase>() {
                @Override
                public int compare(ChatMessageBase b1, ChatMessageBase b2) {
                    int result = b1.getProgress() - b2.getProgress();
                    return result == 0
                            ? b1.getChatType() - b2.getChatType()
                            : result;
                }
            });
        }

        // keep at most 20 items
        int size = list.size();
        while (size > 20) {
            list.removeLast();
            size--;
        }

        // A null or empty chat key answers with sub-command 14 (all chats); any other key answers
        // with 13.
        ChatMessageRequest request = ChatMessageRequest.fromSubCmd(TextUtils.isEmpty(chatKey)
                ? 14
                : 13);
        setRefreshParams(request, chatKey, stateType, currentPage, list);
    }

    /**
     * Posts the request whatever its sub-command. Case 13 uses this with a null list to send an
     * empty reply.
     */
    public void setRefreshParams(ChatMessageRequest request, String chatKey, int queryType,
                                 boolean currentPage, @Nullable HashList<Integer, ChatMessageBase> files) {
        request.setTag(chatKey);
        request.setQuality(queryType);
        request.setNotify(currentPage);
        request.setIds(files);

        m_service.postProcessMessage(request);
    }

    /**
     * Restarts every record left in content type 2: it queues a download when space allows,
     * otherwise it sets the record to 4 and posts the change.
     */
    public void startAllTasks() {
        for (int i = 0; i < fileById.size(); i++) {
            ChatMessageBase _file = fileById.getAt(i);
            if (_file.getContentType() == 2) {
                boolean enoughSpace = hasEnoughSpace(_file);
                if (enoughSpace) {
                    DownloadWebFileTask task = new DownloadWebFileTask(m_service
                            , offlineFileMgr, _file);
                    m_service.getOfflineFileTaskMgr().addTask(task);
                } else {
                    _file.setContentType(4);
                    _file.register();

                    sendFileMsg(_file);
                }

                Logger2.debug("WPListBG, startAllTask"
                        + ", file=" + _file.getFilePath()
                        + " enoughSpace=" + enoughSpace);
            }
        }
    }

    /**
     * Same check as sub-command 0 applied to every record in content type 1, except that a null or
     * empty remark also counts as a lost file here.
     */
    public void resetAllDownedStateFileLost() {
        for (int i = 0; i < fileById.size(); i++) {
            ChatMessageBase _file = fileById.getAt(i);
            if (_file.getContentType() == 1) {
                String filePath = _file.getRemark();
                if (filePath == null || filePath.equals("") || !new File(filePath).exists()) {
                    _file.resetDisplayInfo();
                    _file.register();

                    sendFileMsg(_file);

                    Logger2.debug("WPListBG, resetAllDownedStateFileLost, file=" + _file.getFilePath());
                }
            }
        }
    }

    /**
     * Builds a message from the current user to the chat parsed from the key, with equal client
     * and server times and SENDING state. The content is computed from the string before the flags
     * are set. It is marked unsent, unread, not deleted and draft.
     */
    public ChatMsg createChatMsg(String chatKey, String msgString, int nowTime) {
        ChatMsg chatMsg = new ChatMsg(m_service);
        chatMsg.setSendID(m_service.getMsgKeyHolder().userId);
        chatMsg.setRecType(BaseChatObject.parseHashType(chatKey));
        chatMsg.setRecID(BaseChatObject.parseHashId(chatKey));
        chatMsg.setClientTime(nowTime);
        chatMsg.setServerTime(nowTime);
        chatMsg.setSendState(ChatMsg.MSG_SEND_STATE_SENDING);
        chatMsg.computeDataFromOriginalString(msgString);

        chatMsg.setSent(false);
        chatMsg.setIsRead(false);
        chatMsg.setDeleted(false);
        chatMsg.setDraft(true);

        return chatMsg;
    }

    /**
     * Creates and stores an info object the first time a path is requested, so repeated calls
     * return the same instance.
     */
    public UploadMsgInfo getMsgData(String localPath) {
        UploadMsgInfo info = msgDataByKey.get(localPath);
        if (info == null) {
            info = new UploadMsgInfo(localPath);
            msgDataByKey.append(localPath, info);
        }

        return info;
    }

    public void registerWebFileMsg(UploadMsgInfo info) {
        if (info == null){
            return;
        }

        Logger2.info("webFile~", "WebFileListBG, data=" + info.getLocalPath()
                + " msgData=" + info.getMsgData()
                + " length=" + info.getMsgData().length());
        // extJson is the last comma-separated field of the stored message data, or null when there
        // are fewer than 10 fields.
        String extJson = getLastField(info.getMsgData());
        int msgSenderId = m_service.getMsgKeyHolder().userId;
        String msgRealNum = String.valueOf(msgSenderId);

        // A file type of 0 marks the packed record as a folder.
        boolean isFolder = info.getFileType() == 0;

        String msg = BasePacker.buildTaggedMsg(7,
                ImagePacker.toJsonRecord(info.getLocalPath(), info.getFileId(), String.valueOf(info.getPendingState()),
                        String.valueOf(info.getUploadResult()), String.valueOf(info.getFileSize()),
                        String.valueOf(msgSenderId), msgRealNum, isFolder, extJson));

        ChatMsg chatMsg = createChatMsg(info.getSrcNick(), msg, ChatMsgManagerBg.generateMsgTime());
        chatMsg.parseData();

        // The new record is found through the rebuilt message's fingerprint. If it is missing,
        // nothing has changed yet and the method returns.
        ChatMessageBase file = getFileByPath(chatMsg.getFingerprint());
        if (file == null) {
            Logger2.error("webFile~", "WebFileListBG(registerWebFileMsg) :"
                    + "no webFile ");
            return;
        }
        // The new record is already in content type 10 and indexed when the method can still
        // return early because the original record is missing.
        file.setContentType(10);
        file.register();
        putPathIndex(file);

        ChatMsg oriChatMsg = info.getChatMsg();
        oriChatMsg.parseData();
        ChatMessageBase oriFile = getFileByPath(oriChatMsg.getFingerprint());
        if (oriFile == null) {
            Logger2.error("webFile~", "WebFileListBG(registerWebFileMsg) :"
                    + "no old webFile ");
            return;
        }

        String chatKey = info.getSrcNick();
        file.setRemark(oriFile.getRemark());
        file.register();

        // The original record leaves the service and both index maps. Its msg id is still read
        // from the object for the state command below.
        oriFile.removeFromService();
        removeFile(oriFile.getMsgId());

        // The chat swaps the original message for the rebuilt one and updates its last message.
        // The message is then sent and tracked by the sending manager.
        m_service.getChatMsgManager().replaceMsg(chatKey, oriChatMsg, chatMsg);

        sendSetStateCmd(oriFile.getMsgId(), file.getMsgId());

        m_service.getObjectManager().getChatByKey(chatKey).updateLastMsg(chatMsg, true);

        SendChatProtocol.sendChat(m_service, chatKey, chatMsg);

        m_service.getSendingMsgManager().addSendMsg(chatKey, chatMsg);
    }

    /**
     * Rows are deleted from the database first. Each id then fills the next choice slot of a
     * single sub-command 19 request and is removed from the in-memory index. An empty list still
     * posts a request with count 0.
     */
    public void deleteWebFiles(List<Integer> msgIds) {
        m_service.getDatabaseManager().getBlacklistTable().deleteWebFiles(msgIds);

        ChatMessageRequest request = ChatMessageRequest
                .fromSubCmd(19);
        int index = 0;
        for (Integer msgId : msgIds) {
            request.setChoice(index, msgId);
            removeFile(msgId);

            index++;
        }

        Logger2.wtf("webFile~", "WebFileListBG(deleteWebFileByKeyId) : " + index);

        request.setCount(index);
        m_service.postProcessMessage(request);
    }

    /**
     * Splits on every comma with no JSON parsing. For example, "a,b,c,d,e,f,g,h,i,j" has 10 fields
     * and yields "j"; nine fields, null or "" yield null.
     */
    private static String getLastField(String json) {
        String lastField = null;
        if (json != null && !json.equals("")) {
            String[] fields = json.split(",");
            if (fields.length >= 10) {
                lastField = fields[fields.length-1];
            }
        }
        return lastField;
    }

    /**
     * Builds a version 4 JSON description of a local file with file_id "0", create_time 0 and
     * dir_id 0, and returns it through OfflineMsgData.toBase64. The account is looked up through
     * coService but the user id comes from m_service. If a caught exception occurs, the result is
     * null.
     */
    public String buildFileJson(CoService coService, String fileName, long fileSize
            , int nsFileID, int nsTime, String localPath, boolean fileIsDir) {
        String extJson = null;
        int srcUID = m_service.getMsgKeyHolder().userId;
        GroupObject loginObj = coService.getObjectManager().getAccount(srcUID);

        JSONObject json = new JSONObject();
        try {
            json.put("ver", 4);
            json.put("file_name", fileName);
            json.put("file_size", fileSize);
            json.put("file_id", "0");
            json.put("create_time", 0);
            json.put("src_num", loginObj.getDigitId());
            json.put("src_nick", loginObj.getNickname());
            json.put("dir_id", 0);
            json.put("dir_info_size", "0");
            json.put("ns_file_id", nsFileID);
            json.put("msg_time", nsTime);
            json.put("msg_send_uid", srcUID);
            json.put("relative_path", localPath);
            json.put("file_is_dir", fileIsDir);
            json.put("check_code", "");

            extJson = OfflineMsgData.toBase64(json.toString());
        } catch (NumberFormatException | JSONException e) {

        }
        return extJson;
    }

    /**
     * Same layout as buildFileJson, except that file size, file id, creation value and dir id come
     * from the caller, and dir_info_size is the number 0 instead of the string "0".
     */
    public String buildWebFileJson(CoService coService, int create, int dir_id, String fileUID,
                                   String file_name,
                                   String file_size, int nsFileID, int nsTime, String localPath, boolean fileIsDir) {
        String extJson = null;
        int srcUID = m_service.getMsgKeyHolder().userId;
        GroupObject loginObj = coService.getObjectManager().getAccount(srcUID);

        JSONObject json = new JSONObject();
        try {
            json.put("ver", 4);
            json.put("file_name", file_name);
            json.put("file_size", file_size);
            json.put("file_id", fileUID);
            json.put("create_time", create);
            json.put("src_num", loginObj.getDigitId());
            json.put("src_nick", loginObj.getNickname());
            json.put("dir_id", dir_id);
            json.put("dir_info_size", 0);
            json.put("ns_file_id", nsFileID);
            json.put("msg_time", nsTime);
            json.put("msg_send_uid", srcUID);
            json.put("relative_path", localPath);
            json.put("file_is_dir", fileIsDir);
            json.put("check_code", "");

            extJson = OfflineMsgData.toBase64(json.toString());
        } catch (NumberFormatException | JSONException e) {

        }
        return extJson;
    }

    /**
     * Coalesces record refreshes into one object-manager update. The Handler is built without a
     * Looper, so it binds to the looper of the thread that constructs the batcher.
     */
    public static class RefreshBatcher {
        private long lastFlushTime = 0L;
        private Handler flushHandler = null;
        private ConcurrentSkipListSet<Integer> pendingIds = null;
        private CoService service = null;
        private WebFileListBG owner = null;

        RefreshBatcher(CoService coService, WebFileListBG fileList) {
            lastFlushTime = 0L;
            pendingIds = new ConcurrentSkipListSet<>();
            service = coService;
            owner = fileList;
            flushHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    flushPending();
                    return true;
                }
            });
        }

        /**
         * Drains the id set in ascending order and drops ids whose records are no longer indexed.
         * One surviving record goes through replaceChatMsg and several go through replaceChatMsgs;
         * an empty batch does nothing.
         */
        void flushPending() {
            lastFlushTime = System.currentTimeMillis();
            ConcurrentObjectList<ChatMessageBase> list = new ConcurrentObjectList<>();
            while (!pendingIds.isEmpty()) {
                ChatMessageBase _file = owner.findFile(pendingIds.pollFirst());
                if (_file != null) {
                    list.add(_file);
                }
            }

            Logger2.info("测试, size=" + list.size());

            if (list.size() == 0) {
                return;
            }

            if (list.size() == 1) {
                service.getObjectManager().replaceChatMsg(list.getLast());
            } else {
                service.getObjectManager().replaceChatMsgs(list);
            }
        }

        public void queueRefresh(ChatMessageBase _file) {
            // Ids are held in a set, so refreshing one record several times before a flush
            // delivers it once.
            pendingIds.add(_file.getMsgId());

            // batch refreshes within 500 ms
            if (!flushHandler.hasMessages(0)) {
                flushHandler.sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    /**
     * Holds the action types waiting on one record. The shown code queues 0 (download) and 1
     * (move).
     */
    public static class PendingTask {
        ChatMessageBase file = null;
        ConcurrentObjectList<Integer> types = null;

        PendingTask(ChatMessageBase file1, int type) {
            file = file1;
            types = new ConcurrentObjectList<>();
            types.add(type);
        }

        void addType(int type) {
            types.add(type);
        }

        /**
         * Types 0 and 1 run on response code 0 and type 2 on code 1; any other type never matches.
         */
        static boolean matchesType(int _this, int current) {
            boolean result = true;

            switch (_this) {
                case 0:
                    if (current != 0) {
                        result = false;
                    }
                    break;

                case 1:
                    if (current != 0) {
                        result = false;
                    }
                    break;

                case 2:
                    if (current != 1) {
                        result = false;
                    }
                    break;

                default:
                    result = false;
                    break;
            }

            return result;
        }
    }
}
