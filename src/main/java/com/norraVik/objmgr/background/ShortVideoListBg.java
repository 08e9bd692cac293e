/*
 * Keeps an in-memory index of short-video entries and answers the foreground's short-video
 * requests. Entries are reachable by key id and by a hash key built from three of their numbers;
 * new entries get ids from two counters, positive ones for confirmed entries and negative ones for
 * videos still being sent. The registered handler shows, sends, resends, downloads or cancels an
 * entry. Each handler changes the entry's content type, persists it with register() and posts it
 * to the UI before queueing any upload or download task. When an upload finishes,
 * confirmShortVideo moves the message from the temporary entry to a confirmed one and sends it.
 */
package com.norraVik.objmgr.background;

import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMessageBase;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMsgManagerBg;
import com.norraVik.chatMsg.VideoMsg;
import com.norraVik.chatMsg.pack.ChatMsgParser;
import com.norraVik.core.CoService;
import com.norraVik.core.FileManager;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.ChatObject;
import com.norraVik.processPM.ChatMsgInfo;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.protocol.SendChatProtocol;
import com.norraVik.task.DownloadShortVideoTask;
import com.norraVik.task.UploadShortVideoTask;
import com.norraVik.task.UploadVideoCaptureImageTask;
import com.norraVik.task.callback.Filter;
import com.norraVik.task.taskMgr.BaseTask;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 短视频数据管理类
 * 负责 VideoMsg对象的管理 和 缓存对象的处理
 */
public class ShortVideoListBg extends BaseBackground
{
    /**
     * Last positive key id handed out; nextKeyId pre-increments it, so after the constructor the
     * first id returned is 2, and after loadKeyRange it is the stored latest id plus one.
     */
    private int m_keyIdCounter = 1;
    /** 发送短视频时使用的临时 keyId (从 -10 开始递减) */
    private int m_tempKeyIdCounter = -10;
    /** 所有的短视频消息条目，映射自 keyId */
    private HashList<Integer, VideoMsg> m_msgByKeyId = null;
    /** hashKey -> keyId */
    private HashList<String, Integer> m_keyByHash = null;
    /** keyId -> hashKey */
    private HashList<Integer, String> m_hashByKeyId = null;

    /**
     * Entries are not loaded here; loadKeyRange must run before ids are handed out, or both
     * counters restart from their defaults.
     */
    public ShortVideoListBg(CoService coService)
    {
        super(coService);

        m_keyIdCounter = 1;

        m_msgByKeyId = new HashList<>();
        m_keyByHash = new HashList<>();
        m_hashByKeyId = new HashList<>();
    }

    /**
     * Restores both counters from the config table so that new ids continue after the stored ones.
     * clean() leaves the counters alone, so this is the only place they are reset.
     */
    public void loadKeyRange()
    {
        m_keyIdCounter = m_service.getDatabaseManager().getConfigTable().getLatestKeyId();
        m_tempKeyIdCounter = m_service.getDatabaseManager().getConfigTable().getMinNsId();
    }

    private int nextKeyId()
    {
        ++m_keyIdCounter;
        return m_keyIdCounter;
    }

    /**
     * Pre-decrements, so the first temporary id from the default start of -10 is -11, then -12,
     * and so on.
     */
    private int nextTempKeyId()
    {
        --m_tempKeyIdCounter;
        return m_tempKeyIdCounter;
    }

    /**
     * Joins the three numbers with '&'; for example (3, 2, 100) gives "3&2&100". The same three
     * numbers always give the same key, which is how findOrCreateMsg finds an existing entry.
     */
    private static String buildHashKey(int ivcType, int fileType, int chatId)
    {
        return ivcType + "&" + fileType + "&" + chatId;
    }

    /**
     * 获取/新建->更新 指定的 短视频条目
     * @return 条目
     */
    public VideoMsg getOrUpdateMsg(int keyId, int ivcType, int fileType, int chatId)
    {
        // For an existing entry only these three fields are rewritten. m_keyByHash keeps the key
        // it recorded when the entry was first created, so a lookup with the new values will not
        // find this entry.
        VideoMsg exVideoMsg = m_msgByKeyId.get(keyId);
        if (exVideoMsg != null)
        {
            // 更新信息
            exVideoMsg.setChatType(ivcType);
            exVideoMsg.setFileType(fileType);
            exVideoMsg.setStatus(chatId);
        }
        else
        {
            // 新建条目
            exVideoMsg = new VideoMsg(m_service, keyId, ivcType, fileType, chatId);

            m_msgByKeyId.append(keyId, exVideoMsg);
            // 记录 hashKey -> keyId
            String hashKey = buildHashKey(ivcType, fileType, chatId);
            m_keyByHash.append(hashKey, keyId);
        }
        return exVideoMsg;
    }

    /**
     * 按 hashKey 获取条目，不存在时用新的 keyId 新建
     * @return 条目
     */
    public VideoMsg findOrCreateMsg(int ivcType, int fileType, int chatId)
    {
        // On a miss, a new positive id is taken and the entry is stored under both the id and the
        // hash key. A repeated call with the same three numbers therefore returns the same object
        // and does not use up another id.
        String hashKey = buildHashKey(ivcType, fileType, chatId);
        Integer exKeyId = m_keyByHash.get(hashKey);
        VideoMsg exVideoMsg;
        if (exKeyId != null)
        {
            exVideoMsg = m_msgByKeyId.get(exKeyId);
        }
        else
        {
            exKeyId = nextKeyId();
            exVideoMsg = new VideoMsg(m_service, exKeyId, ivcType, fileType, chatId);
            m_msgByKeyId.append(exKeyId, exVideoMsg);
            m_keyByHash.append(hashKey, exKeyId);
        }
        return exVideoMsg;
    }

    /**
     * 获取指定的 短视频条目
     */
    public VideoMsg getMsg(int keyId)
    {
        // Returns null for an unknown id, including a temporary id whose entry
        // processShortVideoReplacement has already removed.
        return m_msgByKeyId.get(keyId);
    }

    /**
     * 获取所有的 短视频条目
     */
    public List<VideoMsg> getAllMsgs()
    {
        // The entries come back in the order the HashList holds them.
        return m_msgByKeyId.values();
    }

    /**
     * 记录条目 keyId->hashKey 映射关系
     */
    public void recordHashKey(VideoMsg addedVideoMsg)
    {
        // Null is ignored. The map stores the entry's msg id against its file MD5, which
        // overwrites nothing in the other two maps.
        if (addedVideoMsg == null)
        {
            return;
        }

        m_hashByKeyId.append(addedVideoMsg.getMsgId(), addedVideoMsg.getFileMd5());
    }

    /**
     * 通知短视频数据有更新
     */
    public void notifyMsgChanged(VideoMsg addedVideoMsg)
    {
        if (addedVideoMsg == null)
        {
            return;
        }
        // Null is ignored. The entry is flattened into a ChatMsgInfo and posted to the process
        // side; every state change in this class ends with this call so the UI can redraw.
        ChatMsgInfo chatMsgInfo = ChatMsgInfo.fromChatMsg(addedVideoMsg);
        m_service.postProcessMessage(chatMsgInfo);
    }

    /**
     * 注册前台消息的处理回调
     */
    @Override
    public void registerActivityMsgHandlers()
    {
        // Every sub-command reads its target from the ChatMsgInfo carried in the message bundle.
        // Unknown sub-commands fall through to the default branch and do nothing.
        m_service.registerMsgHandler(45, new NotifyDispatcher.NotifyCallback()
        {
            @Override
            public void onMessage(Message message)
            {
                ChatMsgInfo chatMsgInfo = ChatMsgInfo.fromBundle(message.getData());
                switch (chatMsgInfo.getSubCMD())
                {
                    case 0:
                    {
                        // Reads the entry to display. If it is in content type 1 and its caption
                        // path points to a missing file, the entry is reset and persisted first,
                        // so the UI receives the reset state rather than a file that is gone.
                        int keyId = chatMsgInfo.getChatId();
                        VideoMsg video = getMsg(keyId);
                        if (video != null)
                        {
                            if (video.getContentType() == 1)
                            {
                                // 本地文件已丢失时重置下载状态
                                String imagePath = video.getCaption();
                                // An empty caption is left untouched here, whereas
                                // resetLostDownloads treats an empty caption as a lost file.
                                if (!TextUtils.isEmpty(imagePath))
                                {
                                    File file = new File(imagePath);
                                    if (!file.exists())
                                    {
                                        video.resetDisplayInfo();
                                        video.register();
                                    }
                                }
                            }
                            notifyMsgChanged(video);
                        }
                    }
                    break;

                    case 1:
                        // 发送短视频消息
                    {
                        // Sends a new video. The content field holds the path that ends up in the
                        // caption, and the sender-name field holds the path that ends up in the
                        // local path. Both must name non-empty files.
                        String cvltSwpKeyId = chatMsgInfo.getContent();
                        String ivcArrayIndex = chatMsgInfo.getSenderName();
                        String senderId = chatMsgInfo.getSenderId();
                        long time = chatMsgInfo.getTime();
                        int fileType = chatMsgInfo.getMsgType();
                        int fileScale = chatMsgInfo.getStatus();
                        // The temporary id is taken before validation, so a request rejected below
                        // still uses up one negative id.
                        int tmpKeyId = nextTempKeyId();
                        if (TextUtils.isEmpty(cvltSwpKeyId) || TextUtils.isEmpty(ivcArrayIndex) || TextUtils.isEmpty(senderId) || !FileManager.isFileNonEmpty(
                                cvltSwpKeyId) || !FileManager.isFileNonEmpty(ivcArrayIndex))
                        {
                            Logger2.error("shortVideo", "ShortVideoListBG(onActivityMsg) : params error!");
                            break;
                        }
                        File ivcArrayFile = new File(ivcArrayIndex);
                        File cvltSwpKey = new File(cvltSwpKeyId);
                        // The current user's id and draft text become the sender fields of the
                        // message body.
                        int senderKeyId = m_service.getMsgKeyHolder().userId;
                        String senderName = m_service.getObjectManager().getUser(senderKeyId).getDraftText();
                        // Field order matches the one described in confirmShortVideo. Here the
                        // third and last fields are a single space, the sizes come from the file
                        // on disk, and the send time is the current elapsed seconds.
                        String shortvideoInfo = ChatMsgParser.joinFields(tmpKeyId, ivcArrayFile.getName(), " ", senderKeyId, senderName, cvltSwpKey.getName(), cvltSwpKey.length(), fileType, fileScale, time, TimeUtil.getElapsedSeconds(), " ");
                        // 创建 msg 消息
                        ChatMsg msg = m_service.getChatMsgManager().getChatMsgBuilder().createVideoMsg(senderId, TimeUtil.getElapsedSeconds(), shortvideoInfo);
                        // The message is parsed and handed to the chat manager before the entry
                        // exists, because the entry below takes the message's record id and
                        // fingerprint.
                        msg.parseData();
                        // 添加到消息管理器，并通知聊天ui更新
                        m_service.getChatMsgManager().receiveMsg(msg);
                        m_service.postProcessMessage(ProcessMsgPacket.ofSubCmd3());
                        // 构建短视频文件条目
                        VideoMsg addedVideo = findOrCreateMsg(tmpKeyId, senderKeyId, msg.getRecID());
                        addedVideo.setLocalPath(ivcArrayIndex);
                        addedVideo.setCaption(cvltSwpKeyId);
                        // Width, height and duration as confirmShortVideo reads them back.
                        addedVideo.setVideoLength(fileType);
                        addedVideo.setVideoSize(fileScale);
                        addedVideo.setVideoId(time);
                        addedVideo.setContentType(6);
                        addedVideo.setDownloadState(1);
                        // The account name holds the chat's hash key; cancel,
                        // processWebFileOptResult and the replacement all read it back to find the
                        // chat and its message.
                        addedVideo.setAccountName(senderId);
                        // The fingerprint links the entry to its chat message; confirmShortVideo
                        // sets it again on the confirmed entry.
                        addedVideo.setFileMd5(msg.getFingerprint());
                        addedVideo.register();
                        notifyMsgChanged(addedVideo);

                        // The upload is queued only after the entry is persisted and announced.
                        // The task receives both the message and the entry.
                        m_service.getOfflineFileTaskMgr().addTask(new UploadVideoCaptureImageTask(m_service, msg, addedVideo));
                        // 主动更新消息列表
                        m_service.postProcessMessage(ProcessMsgPacket.ofChatSignal(5));
                    }
                    break;

                    case 2:
                        // 重新上传短视频
                    {
                        // Re-upload. Does nothing unless the entry exists, can rebuild its chat
                        // message, and its caption names a non-empty file. A missing file is
                        // reported to the UI as a resource string.
                        int keyId = chatMsgInfo.getChatId();
                        Logger2.info("shortVideo", "ShortVideoListBG SUB_RE_UPLOAD : keyId=" + keyId);
                        VideoMsg video = getMsg(keyId);
                        if (video == null)
                        {
                            Logger2.error("shortVideo", "ShortVideoListBG SUB_RE_UPLOAD file== null ");
                        }
                        else
                        {
                            ChatMsg chatMsg = video.createBaseMessage();
                            if (chatMsg == null || TextUtils.isEmpty(video.getCaption()))
                            {
                                Logger2.error("shortVideo", "ShortVideoListBG SUB_RE_UPLOAD chatMsg,filepath = null ");
                                // Returning leaves onMessage just as break would, since nothing
                                // follows the switch.
                                return;
                            }
                            if (!FileManager.isFileNonEmpty(video.getCaption()))
                            {
                                Logger2.error("shortVideo", "ShortVideoListBG SUB_RE_UPLOAD chatMsg,file not exist path=" +
                                                                     video.getCaption());
                                m_service.postProcessMessage(LoginCmd.createWithResString(R.string.upload_file_is_lost));
                                return;
                            }

                            int state = video.getContentType();
                            Logger2.info("shortVideo", "ShortVideoListBG SUB_RE_UPLOAD state=" + state + " nsId=" + video.getChatType());
                            // Only content types 7 and 9 are retried; any other state is logged
                            // and left alone, so repeating the request during an upload does not
                            // queue a second task.
                            if (state == 7 || state == 9)
                            {
                                video.setContentType(6);
                                video.register();
                                // The chat message is marked with state 1 before the task is
                                // queued, so the chat view shows the resend as pending.
                                m_service.getChatMsgManager().updateMsgState(chatMsg, 1, -1);

                                notifyMsgChanged(video);
                                m_service.getOfflineFileTaskMgr().addTask(new UploadVideoCaptureImageTask(m_service, chatMsg, video));

                                m_service.postProcessMessage(ProcessMsgPacket.ofChatSignal(5));
                            }
                        }
                    }
                    break;

                    case 3:
                    {
                        int keyId = chatMsgInfo.getChatId();
                        VideoMsg addedVideo = getMsg(keyId);
                        if (addedVideo != null)
                        {
                            // Download. Content type 2 is also the state set just below, so a
                            // second request for an entry already marked 2 is dropped.
                            boolean isDownload = addedVideo.getContentType() == 2;
                            if (isDownload)
                            {
                                Logger2.info("shortVideo", "SUB_DOWNLOAD, keyId=" + keyId + ", fail reason = already download.");
                                return;
                            }
                            // If a task for this content is already queued, the space check is
                            // skipped; this lets an interrupted download resume even when the disk
                            // is near the limit.
                            boolean isTaskRunning = m_service.getOfflineFileTaskMgr().containsTask(addedVideo.getContent());
                            if (!isTaskRunning && !hasEnoughSpace(addedVideo))
                            {
                                Logger2.info("shortVideo", "SUB_DOWNLOAD, keyId=" + keyId + ", fail reason = not enough space.");
                                notifyFileState(addedVideo, false, 102);
                                return;
                            }
                            // The state is set and announced before the task starts, so the UI
                            // shows the download at once.
                            addedVideo.setContentType(2);
                            addedVideo.register();
                            // 通知UI
                            notifyMsgChanged(addedVideo);
                            Logger2.wtf("shortVideo", "测试 ShortVideoListBG(onActivityMsg) : keyId=" + keyId + ",fileType=" + addedVideo.getFileScale());

                            DownloadShortVideoTask task = new DownloadShortVideoTask(addedVideo);
                            // 开始下载
                            m_service.getOfflineFileTaskMgr().addTask(task);
                        }
                    }
                    break;

                    case 4:
                    {
                        int keyId = chatMsgInfo.getChatId();
                        VideoMsg video = getMsg(keyId);
                        if (video == null)
                        {
                            Logger2.error("shortVideo", "cancelUpload, error, no webfile exist. keyId=" + keyId);
                            return;
                        }
                        // Cancel. The account name is used as the chat hash key; without it, or
                        // without a rebuildable message, nothing changes.
                        String hashKey = video.getAccountName();
                        if (hashKey == null || video.createBaseMessage() == null)
                        {
                            Logger2.error("shortVideo", "cancelUpload, error, lack of param. keyId=" + keyId + ", hashKey=" + hashKey);
                            return;
                        }
                        // The message state is changed first, then the entry goes to content type
                        // 9, which case 2 accepts for a later retry.
                        m_service.getChatMsgManager().updateMsgState(video.createBaseMessage(), 3, 5);
                        video.setContentType(9);
                        video.register();
                        // 通知UI
                        notifyMsgChanged(video);

                        // 取消上传任务
                        boolean[] isTaskRunning = m_service.getOfflineFileTaskMgr().setTaskState(1, UploadVideoCaptureImageTask.buildKey(video));
                        // The log reads two flags from the array returned by setTaskState: index 0
                        // is logged as whether a task exists and index 1 as whether it is running.
                        Logger2.info("shortVideo", "ShortVideoListBG cancelUpload, keyId=" + keyId + ", hasTask=" + isTaskRunning[0] + ",isTaskRunning=" + isTaskRunning[1]);

                        // 刷新会话状态
                        ChatObject co = m_service.getObjectManager().getChatByKey(hashKey);
                        // The chat object is refreshed and resent so the conversation list
                        // reflects the cancelled send.
                        co.refreshStatus();
                        m_service.sendObjectMessageRaw(co);
                    }
                    break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Empties all three maps but keeps both id counters.
     */
    @Override
    public void clean()
    {
        m_msgByKeyId.clear();
        m_keyByHash.clear();
        m_hashByKeyId.clear();
    }

    /**
     * 重置状态为已下载、但本地文件已丢失的条目
     */
    public void resetLostDownloads()
    {
        // Walks entries by index. Entries in content type 1 whose caption is empty or names a
        // missing file are reset, persisted and announced one at a time.
        for (int i = 0; i < m_msgByKeyId.size(); ++i)
        {
            VideoMsg addedVideoMsg = m_msgByKeyId.getAt(i);
            if (addedVideoMsg.getContentType() == 1)
            {
                boolean isLost = false;
                String caption = addedVideoMsg.getCaption();
                if (TextUtils.isEmpty(caption))
                {
                    isLost = true;
                }
                else
                {
                    File file = new File(caption);
                    if (!file.exists())
                    {
                        isLost = true;
                    }
                }
                if (isLost)
                {
                    // 重置下载状态
                    addedVideoMsg.resetDisplayInfo();
                    addedVideoMsg.register();
                    // 通知 UI
                    notifyMsgChanged(addedVideoMsg);
                    Logger2.debug("shortVideo", "ShortVideoListBG, resetAllDownedStateFileLost, file=" + addedVideoMsg.getFilePath());
                }
            }
        }
    }

    /**
     * 剩余空间是否足够下载该短视频
     */
    private boolean hasEnoughSpace(ChatMessageBase msg)
    {
        // Example: 100 MB free, other short-video downloads still needing 30 MB, so 100 - 20 - 30
        // leaves 50 MB. A file of 40 MB with 10 MB done needs 30 MB, and 30 < 50 gives true.
        boolean isEnough = false;
        // 收集进行中的短视频下载任务所需的空间
        final List<Long> sizeCollection = new LinkedList<>();
        // The callback is used only to visit each queued task and collect the remaining bytes of
        // short-video downloads; it always returns false.
        m_service.getOfflineFileTaskMgr().forEachTask(new Filter<BaseTask>()
        {
            @Override
            public boolean accept(BaseTask task)
            {
                if (task instanceof DownloadShortVideoTask)
                {
                    sizeCollection.add(((DownloadShortVideoTask) task).getRemainingSize());
                }
                return false;
            }
        });

        // 计算已经被其他短视频下载项占用的空间
        long realSpace = m_service.getFileManager().getAvailableSize();
        long alSpace = 0;
        for (Long eachOne : sizeCollection) alSpace += eachOne;
        // 剩余可用空间（预留 20MB）
        long curSpace = realSpace - 20971520L - alSpace;
        Logger2.debug("shortVideo", "ShortVideoListBG, space_cal, realSize=" + realSpace + " alSpace=" + alSpace + " curSpace=" + curSpace);
        // When the free space left after the reserve and the other downloads is zero or less, the
        // result is false whatever the file size.
        if (curSpace > 0)
        {
            // 获取还需下载的文件大小
            // The total size is kept in createTime and the bytes done in lastUpdateTime (the
            // file_size and file_downloaded_size columns of ShortVideoFileDB).
            long realSize = msg.getCreateTime() - msg.getLastUpdateTime();
            Logger2.debug("shortVideo", "ShortVideoListBG, space_cal, fileSize=" + msg.getCreateTime() + " doneSize=" + msg.getLastUpdateTime() + " neededSize=" + realSize);
            // A needed size of zero or less, such as a finished or unsized file, counts as enough.
            // Otherwise the need must be strictly below the free space.
            isEnough = realSize <= 0 || realSize < curSpace;
        }
        return isEnough;
    }

    /**
     * Posts command 5 to the UI with the entry id, the success flag in the read field, the current
     * content type in the flag field and the state code in the version field; a null entry is
     * ignored.
     */
    public void notifyFileState(VideoMsg video, boolean isSucessChanged, int state)
    {
        if (video == null)
        {
            return;
        }

        ChatMsgInfo chatMsgInfo = ChatMsgInfo.create(5);
        chatMsgInfo.setChatId(video.getMsgId());
        chatMsgInfo.setRead(isSucessChanged);
        chatMsgInfo.setFlag(video.getContentType());
        chatMsgInfo.setVersion(state);
        m_service.postProcessMessage(chatMsgInfo);
    }

    /**
     * 更新条目的文件状态，并同步对应聊天消息的状态
     *
     * @param dState 文件状态
     */
    private void processWebFileOptResult(int keyId, int dState)
    {
        // Shared by upload results and confirmShortVideo. A missing entry is logged and nothing is
        // changed.
        VideoMsg video = getMsg(keyId);
        ChatMsg chatMsg;
        if (video == null)
        {
            Logger2.error("ShortVideoListBG processWebFileOptResult file == null !");
            return;
        }

        // The file state is persisted and announced even when the chat message cannot be rebuilt
        // or the state has no chat mapping.
        video.setContentType(dState);
        video.register();

        // 通知界面更新
        notifyMsgChanged(video);
        chatMsg = video.createBaseMessage();
        if (chatMsg != null)
        {
            // Only states 0 and 8, which mark success, and 9 and 13, which mark failure, touch the
            // message. Any other state returns before the local update, so confirmShortVideo's
            // state 10 only changes the entry.
            switch (dState)
            {
                case 0:
                case 8:
                    chatMsg.setSendState(ChatMsg.MSG_SEND_STATE_SUCCESS);
                    break;

                case 9:
                case 13:
                    chatMsg.setSendState(ChatMsg.MSG_SEND_STATE_FAIL);
                    m_service.getChatMsgManager().notifyMsgIfVisible(chatMsg.getHashKey());
                    chatMsg.setReqId(5);
                    break;

                default:
                     return;
            }
            // The entry's account name picks the chat whose stored copy of the message is
            // overwritten.
            String hashKey = video.getAccountName();
            // 更新内存值与本地数据库
            m_service.getChatMsgManager().updateMsgLocal(hashKey, chatMsg);
        }
    }

    /**
     * 用新 keyId 的条目替换旧 keyId 的条目
     */
    private void processShortVideoReplacement(int oldKeyId, int newKeyId)
    {
        // Both chat messages are built before the old entry is removed, because removal would make
        // the old one unreachable. With no old entry nothing happens; a missing new entry passes
        // null as the replacement.
        if (oldKeyId == newKeyId)
        {
            return;
        }
        Logger2.wtf("shortVideo", "abc ShortVideoListBG processShortVideoReplacement  oldKeyId=" + oldKeyId + " newKeyId=" + newKeyId);
        ChatMessageBase oldVideo = getMsg(oldKeyId);
        ChatMessageBase newVideo = getMsg(newKeyId);
        ChatMsg oldChatMsg, newChatMsg;
        oldChatMsg = (oldVideo == null) ? null : oldVideo.createBaseMessage();
        newChatMsg = (newVideo == null) ? null : newVideo.createBaseMessage();
        // Only m_msgByKeyId loses the old id; m_keyByHash and m_hashByKeyId keep their entries.
        if (oldVideo != null)
        {
            // 销毁旧条目并移除
            oldVideo.removeFromService();
            m_msgByKeyId.remove(oldKeyId);

            // The caption is copied only when the new entry has none; confirmShortVideo sets it
            // beforehand, so on that path this branch does not run.
            if (newVideo != null)
            {
                // 新条目没有文件路径时沿用旧条目的
                if (TextUtils.isEmpty(newVideo.getCaption()))
                {
                    newVideo.setCaption(oldVideo.getCaption());
                    newVideo.register();
                }
            }
            // 替换聊天消息
            m_service.getChatMsgManager().replaceMsg(oldVideo.getAccountName(), oldChatMsg, newChatMsg);
        }
    }

    /**
     * Finishes a send after the upload: the task's video type is the temporary key id from case 1,
     * and ivcType and fileType become two of the confirmed entry's three numbers. Nothing happens
     * if the temporary entry is already gone.
     */
    public void confirmShortVideo(@NonNull UploadShortVideoTask task, int ivcType, int fileType)
    {
        int oldKeyId = task.getVideoType();
        VideoMsg oldMsg = getMsg(oldKeyId);

        if (oldMsg != null)
        {
            // A fresh send number is generated for the confirmed message rather than reusing the
            // one from the draft.
            int sendNo = ChatMsgManagerBg.generateMsgTime();
            String hashKey = task.getSrcNick();
            int userId = m_service.getMsgKeyHolder().userId;
            String userName = m_service.getObjectManager().getUser(userId).getDraftText();
            // The confirmed entry is looked up or created from ivcType, the user id and fileType.
            // Calling this again with the same values returns the same entry.
            VideoMsg newMsg = m_service.getObjectManager().getBgH().findOrCreateMsg(ivcType, userId, fileType);
            // 同时创建消息
            // Same field order as the draft built in case 1: id, cover name, cover url, sender,
            // sender name, video file name, size, width, height, duration, send time, file id.
            // The task carries the cover name in videoTitle, the cover url in videoUrl, width and
            // height in durationSec/frameCount and the send time in videoTime (see
            // UploadShortVideoTask.buildShortVideoTask); the duration stays on the old entry.
            String msgContent = ChatMsgParser.joinFields(ivcType, task.getVideoTitle(), task.getVideoUrl(), userId,
                    userName, task.getLocalPath(), task.getFileSize(), task.getDurationSec(), task.getFrameCount(),
                    oldMsg.getVideoId(), (int) task.getVideoTime(), task.getFileId());
            // The message is built, parsed and stored for the chat before the old entry is
            // replaced, so replaceMsg receives the confirmed message.
            ChatMsg msg = m_service.getChatMsgManager().getChatMsgBuilder().createVideoMsg(hashKey, sendNo, msgContent);
            Logger2.info("shortVideo", "confirmShortVideo, oldKeyId=" + oldKeyId + ", newKeyId=" + newMsg.getMsgId() + ", msg=" + msg);
            msg.parseData();
            m_service.getChatMsgManager().updateMsgLocal(hashKey, msg);
            // 更新文件状态
            processWebFileOptResult(newMsg.getMsgId(), 10);
            // 重新赋值文件信息
            newMsg.setCaption(oldMsg.getCaption());
            // The confirmed entry takes over the caption, the chat key and the new fingerprint
            // from the old entry and message.
            newMsg.setAccountName(hashKey);
            newMsg.setFileMd5(msg.getFingerprint());
            // keyId 替换
            processShortVideoReplacement(oldKeyId, newMsg.getMsgId());
            // The temporary id is removed from the config table only after the replacement, once
            // no entry refers to it.
            m_service.getDatabaseManager().getConfigTable().remove(oldKeyId);
            // 发送消息
            SendChatProtocol.sendChat(m_service, hashKey, msg);
            // The message is sent first and then tracked as sending under the same chat key.
            m_service.getSendingMsgManager().addSendMsg(hashKey, msg);
            // 更新列表界面
            ChatObject co = m_service.getObjectManager().getChatByKey(hashKey);
            // The chat list shows the confirmed message as the last one for this chat.
            co.updateLastMsg(msg, true);
            m_service.sendObjectMessageRaw(co);
        }
    }
}
