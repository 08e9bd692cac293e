/*
 * Downloads a voice message's audio file into the U_AUD directory, then refreshes the chat
 * messages waiting on it. The constructor URL-encodes the address and builds the local path from
 * the task name. reset() refuses a path that resolves outside the directory and reports an
 * existing file as present. Otherwise it posts the download and, if that fails, retries against
 * each mirror in the polling pool that matches the URL. Unless the download failed, onFinish
 * reparses and saves each waiting message.
 */
package com.norraVik.task;

import android.content.Context;
import android.net.Uri;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.parser.MsgData;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.UrlEncoder;
import com.norraVik.misc.download.UrlList;
import com.norraVik.net.CcHttp;
import com.norraVik.net.NetConfig;
import com.norraVik.task.taskMgr.BaseTask;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public class DownloadAudioTask extends BaseTask {
    /**
     * These result codes carry the outcome from reset() to onFinish. STATE_FAILED is the default,
     * so a task whose reset() never ran reports failure.
     */
    final private int STATE_FAILED = 0;
    final private int STATE_SUCCESS = 1;
    final private int STATE_EXISTS = 2;

    private CoService service = null;
    private String chatId = null;
    private String msgKey = null;
    private String audioUrl = null;
    private String localPath = null;
    private int downloadResult = STATE_FAILED;

    public DownloadAudioTask(CoService coService, String cID, String url, String nm) {
        super(nm);
        this.service = coService;
        this.chatId = cID;
        this.audioUrl = UrlEncoder.encodeUrl(url);
        this.msgKey = nm;
        // nm serves both as task key and as file name under U_AUD, so reset() checks that the
        // joined path still lies inside that directory before writing.
        this.localPath = coService.getFileManager().getPath("U_AUD") + nm;
    }

    @Override
    public void reset() {
        if (!isUnderDir(service.getFileManager().getPath("U_AUD"), this.localPath)) {
            this.downloadResult = STATE_FAILED;
            return;
        }
        File file = new File(this.localPath);
        if (file.exists()) {
            this.downloadResult = STATE_EXISTS;
        } else {
            String filePath = null;
            UrlList wavePool = null;
            try {
                // If parsing or the pool lookup throws, filePath or wavePool stays null and only
                // the single attempt below is made.
                Uri uri = Uri.parse(this.audioUrl);
                filePath = uri.getPath();
                wavePool = service.getPollingPool().findPool(this.audioUrl);
            } catch (Exception e) {
                Logger2.error("CCDownloadAudioTask(onHandle): uri parse ERROR " + this.audioUrl);
            }

            NetConfig config = NetConfig.Builder.create().setTaskController(cancelFlag).build();
            boolean result = CcHttp.httpPost(this.audioUrl, this.localPath, config);
            if (result) {
                this.downloadResult = STATE_SUCCESS;
            } else {
                // Fallback: each mirror is tried once, using the pool's current base plus the
                // original URL path. A pool of 3 entries gives up to 3 more attempts. The pool's
                // reset() runs whether or not a mirror succeeded, and audioUrl keeps the last URL
                // tried, which is the one onFinish logs.
                if(wavePool != null && filePath != null) {
                    int failCount = wavePool.size();
                    for(int i = 0; i < failCount; ++i) {
                        this.audioUrl = wavePool.current() + filePath;
                        result = CcHttp.httpPost(this.audioUrl, this.localPath, config);
                        if(result) {
                            break;
                        } else {
                            wavePool.advance();
                        }
                    }
                    wavePool.reset();
                    this.downloadResult = (result)?(STATE_SUCCESS):(STATE_FAILED);
                } else {
                    Logger2.error("debugTest", "CCDownloadAudioTask,onHandle,wavePool is null," + audioUrl);
                    this.downloadResult = STATE_FAILED;
                }

            }
        }
    }

    private static boolean isUnderDir(String baseDir, String path) {
        if (baseDir == null || path == null) {
            return false;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Canonical paths resolve ".." and symbolic links. The separator added to the base
            // stops a sibling such as "/x/U_AUD2/f" from matching base "/x/U_AUD", and it also
            // rejects the directory itself.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onFinish(Context context) {
        CoService coService = (CoService) context;
        if (this.downloadResult == STATE_FAILED) {
            Logger2.error("语音下载失败 fileName: " + this.msgKey + " url: " + this.audioUrl);

        } else {
            // The resource map keyed by msgKey lists the messages waiting on this file; null means
            // none. The early return then also skips the removal at the end.
            LinkedList<ChatMsg> list = coService.getChatMsgManager().getMsgResourceMap(this.msgKey);
            if (list == null) {
                return;
            }

            Iterator<ChatMsg> iter = list.iterator();
            while (iter.hasNext()) {
                ChatMsg chatMsg = iter.next();
                // Clearing the content first makes parseData() start from a message with no parsed
                // data now that the file is on disk, and each message is then saved under chatId.
                chatMsg.setContent((MsgData) null);
                chatMsg.parseData();

                coService.getChatMsgManager().updateMsgLocal(this.chatId, chatMsg);
            }
        }
        // Also reached on failure, so the waiting list for this key is dropped either way.
        coService.getChatMsgManager().removeMsgResourceMap(this.msgKey);
    }
}
