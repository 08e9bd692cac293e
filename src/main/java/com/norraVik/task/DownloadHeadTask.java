/*
 * Downloads a user's head image into U_HEAD and, on success, pushes that user's chat object out
 * through the service. reset() uses the same directory guard and existing-file check as the audio
 * task, then makes one mode-1 post tied to the cancel flag, with no mirror fallback. onFinish logs
 * the outcome. Only STATE_SUCCESS leads to sendObjectMessageRaw, so a file that already existed
 * sends nothing.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.UrlEncoder;
import com.norraVik.net.CcHttp;
import com.norraVik.net.NetConfig;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.task.taskMgr.BaseTask;

import java.io.File;
import java.io.IOException;

public class DownloadHeadTask extends BaseTask {
    final private int STATE_FAILED = 0;
    final private int STATE_SUCCESS = 1;
    final private int STATE_EXISTS = 2;

    private CoService service = null;
    private String userId = "";
    private String headUrl = null;
    private String localPath = null;
    /**
     * Stays STATE_FAILED when the path check fails or when reset() never ran.
     */
    private int result = STATE_FAILED;

    public DownloadHeadTask(CoService coService, String userId, String url, String nm) {
        super(nm);
        this.service = coService;
        this.userId = userId;
        this.headUrl = UrlEncoder.encodeUrl(url);
        this.localPath = coService.getFileManager().getPath("U_HEAD") + nm;
    }

    @Override
    public void reset() {
        if (!isUnderDir(service.getFileManager().getPath("U_HEAD"), this.localPath)) {
            this.result = STATE_FAILED;
            return;
        }
        File file = new File(this.localPath);
        if (file.exists()) {
            this.result = STATE_EXISTS;
        } else {
            NetConfig config = NetConfig.Builder.create().setMode(1).setTaskController(cancelFlag).build();
            // Single attempt: a false return from httpPost maps to STATE_FAILED and true maps to
            // STATE_SUCCESS.
            this.result =!CcHttp.httpPost(this.headUrl, this.localPath, config) ? STATE_FAILED : STATE_SUCCESS;
        }
    }

    private static boolean isUnderDir(String baseDir, String path) {
        if (baseDir == null || path == null) {
            return false;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Canonical paths plus a trailing separator keep sibling directories with a longer
            // name, and the directory itself, from passing.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onFinish(Context context) {
        CCObjectManager cm = service.getObjectManager();
        // The object is looked up by userId before the result is checked, so the lookup happens
        // even when nothing will be sent.
        BaseChatObject baseChatObject = cm.getObjectByKey(this.userId);
        Logger2.error("CCDownloadHeadTask, m_result= " + this.result + ", m_url= " + this.headUrl);
        if (this.result == STATE_SUCCESS) {
            service.sendObjectMessageRaw(baseChatObject);

        } else if (this.result == STATE_FAILED) {
        }
    }
}
