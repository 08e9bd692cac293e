/*
 * Downloads one image into U_IMG under a given file name and reports the result to a
 * ShareCallback. reset() refuses a name that resolves outside the directory and reports an
 * existing file as 2. Otherwise it makes one mode-1 post and records 1 or 0. The post's config
 * sets no task controller, so cancellation is only checked before the download starts.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.net.CcHttp;
import com.norraVik.net.NetConfig;
import com.norraVik.task.callback.ShareCallback;
import com.norraVik.task.taskMgr.BaseTask;

import java.io.File;
import java.io.IOException;

public class DownloadImageTask extends BaseTask {
    private CoService service = null;
    private String taskName = null;
    private String url = null;
    private String fileName = null;
    /**
     * 0 covers failure, a rejected path, and a task cancelled before downloading.
     */
    private int result = 0;

    final private int STATE_SUCCESS = 1;
    final private int STATE_EXISTS = 2;

    private ShareCallback callback = null;

    public DownloadImageTask(CoService coService, String name, String url, String fName, ShareCallback callback) {
        super(name);
        this.service = coService;
        this.taskName = name;
        this.url = url;
        this.fileName = fName;
        this.callback = callback;
    }

    @Override
    public void reset() {
        String baseDir = service.getFileManager().getPath("U_IMG");
        String localPath = baseDir + fileName;
        // The same canonical-path check as the other download tasks: a name such as "../x" that
        // leaves U_IMG gives result 0 with no request.
        if (!isUnderDir(baseDir, localPath)) {
            this.result = 0;
            return;
        }
        File file = new File(localPath);

        if (file.exists()) {
            this.result = STATE_EXISTS;
        } else if (!isCancelled()) {
            NetConfig config = NetConfig.Builder.create().setMode(1).build();
            this.result = CcHttp.httpPost(this.url, localPath, config) ? STATE_SUCCESS : 0;
        }
    }

    private static boolean isUnderDir(String baseDir, String path) {
        if (baseDir == null || path == null) {
            return false;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onFinish(Context context) {
        if (this.callback != null) {
            // The callback receives the service rather than the given context, an empty string in
            // the third position, and the file name as passed in.
            this.callback.onShare(this.service, this.result, "", this.url, taskName, this.fileName);
        }
    }
}
