package com.norraVik.task;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.net.CcHttp;
import com.norraVik.net.DownloadCallback;
import com.norraVik.net.NetConfig;
import com.norraVik.task.callback.ResultCallback;
import com.norraVik.task.taskMgr.BaseTask;

import java.io.File;
import java.util.ArrayList;

public class DownloadImageListTask extends BaseTask {
    private CoService service = null;
    private String taskName = null;
    /**
     * Existing files are keyed by getAbsolutePath(), while downloaded ones are keyed by the path
     * as built from getPath("U_IMAGE").
     */
    private HashList<String, Integer> resultMap = new HashList<>();
    private ArrayList<String> urls = null;

    final private int STATE_SUCCESS = 1;
    final private int STATE_EXISTS = 2;

    private ResultCallback callback = null;

    public DownloadImageListTask(CoService coService, String name, ArrayList<String> list, ResultCallback callback) {
        super(name);
        this.service = coService;
        this.taskName = name;
        this.urls = list;
        this.callback = callback;
    }

    @Override
    public void reset() {
        int total = urls.size();
        int current = 0;
        boolean result;

        // Cancellation is checked before each URL, so the remaining entries are simply left out of
        // the map.
        while (!isCancelled() && current < total) {
            String imgUrl = urls.get(current);
            String imgFileName = "p" + imgUrl.substring((imgUrl.lastIndexOf("/") + 1));
            String localPath = service.getFileManager().getPath("U_IMAGE") + imgFileName;

            File file = new File(localPath);
            if (file.exists()) {
                this.resultMap.append(file.getAbsolutePath(), STATE_EXISTS);
            } else if (!isCancelled()) {
                DownloadCallback listener = new DownloadCallback() {
                    @Override
                    public boolean shouldContinue(long done, long total) {
                        // Reports false once the task is cancelled, so the check is also offered
                        // during a transfer, not only between files.
                        return !isCancelled();
                    }
                };

                result = CcHttp.httpPost(imgUrl, localPath, NetConfig.Builder.create().setMode(1)
                        .setCallback(listener).setStore(localPath + ".tmp").setTaskController(cancelFlag).build());
                this.resultMap.append(localPath, result ? STATE_SUCCESS : 0);
            }

            current++;
        }
    }

    @Override
    public void onFinish(Context context) {
        if (this.callback != null) {
            if (isCancelled()) {
                // A cancelled task reports an empty map even for files that were already fetched.
                this.resultMap.clear();
            }

            this.callback.onResult(context, this.resultMap, this.taskName);
        }
    }
}
