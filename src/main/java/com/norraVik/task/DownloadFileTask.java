/*
 * Downloads one file into the "U_VIDEO" directory, unless a file of that name is already there,
 * and reports the outcome through a ShareCallback. reset does the work and records the outcome in
 * state, and onFinish then passes state, the encoded url, the tag and the extension-less file name
 * to the callback.
 */
package com.norraVik.task;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.UrlHelper;
import com.norraVik.net.CcHttp;
import com.norraVik.net.NetConfig;
import com.norraVik.task.callback.ShareCallback;
import com.norraVik.task.taskMgr.BaseTask;

import java.io.File;

public class DownloadFileTask extends BaseTask
{
    private String tag = "";
    private String fileName = "";
    private String url = "";
    private String localPath = "";

    private String resultMsg = "";
    // 0: failed, 1: downloaded, 2: file already present
    private int state = 1;

    private ShareCallback callback = null;

    public DownloadFileTask(CoService service, String tag, String fileName, String url, ShareCallback callback)
    {
        super(fileName);
        this.tag = tag;
        this.callback = callback;
        this.url = UrlHelper.toEncodedUrl(url);
        this.fileName = DownloadThumImageTask.stripExtension(fileName);
        // Only the last path segment of fileName is used for the local name, so "a/b/clip.mp4" is
        // saved as "clip.mp4" under U_VIDEO.
        this.localPath = service.getFileManager().getPath("U_VIDEO") + new File(fileName).getName();
    }

    @Override
    public void reset()
    {
        // Once state is 0, later calls do nothing, so a failed task stays failed.
        if (state != 0)
        {
            File file = new File(localPath);
            if (file.exists())
                state = 2;

            else if (TextUtils.isEmpty(url.trim()))
                state = 0;
            
            else
            {
                // The task's cancelFlag goes into the config so the request can be stopped while
                // it runs.
                NetConfig netConfig = NetConfig.Builder.create().setMode(1).setTaskController(cancelFlag).build();
                boolean isSuccess = CcHttp.httpPost(url, localPath, netConfig);
                state = isSuccess ? 1 : 0;
            }
        }
    }

    @Override
    public void onFinish(Context context)
    {
        if (callback != null)
            callback.onShare(context, state, resultMsg, url, tag, fileName);
    }
}
