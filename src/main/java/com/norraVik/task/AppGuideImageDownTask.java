/*
 * Downloads the image files listed by app guide objects, skipping any local file that already
 * exists with content. reset() walks every tracker held by the object manager and asks each for
 * the object chosen for update. It maps each of that object's URLs to a local path with
 * AppGuideObject.getFilePath and posts a mode-1 download tied to the task's cancel flag.
 * Cancellation is checked after each URL and after each tracker, so the loop ends early; onFinish
 * does nothing.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.core.FileManager;
import com.norraVik.net.CcHttp;
import com.norraVik.net.NetConfig;
import com.norraVik.objects.other.AppGuideObject;
import com.norraVik.objects.other.AppGuideTracker;
import com.norraVik.task.taskMgr.BaseTask;

import java.util.Iterator;
import java.util.List;

public class AppGuideImageDownTask extends BaseTask {
    private CoService service = null;

    public AppGuideImageDownTask(CoService cs) {
        super("app_guide_image_down");
        this.service = cs;
    }

    @Override
    public void reset() {
        List<AppGuideTracker> objectList = this.service.getObjectManager().getBgE().getAppObjects();
        Iterator trackIter = objectList.iterator();
        while (trackIter.hasNext()) {
            AppGuideTracker tracker = (AppGuideTracker) trackIter.next();
            // selectUpdate() may give null; such trackers are skipped but still pass the
            // cancellation check below.
            AppGuideObject object = tracker.selectUpdate();
            if (object != null) {
                List<String> urlList = object.getUrlList();
                if (urlList != null && urlList.size() > 0) {
                    Iterator<String> urlIter = urlList.iterator();
                    while (urlIter.hasNext()) {
                        String url = urlIter.next();
                        String fileName = AppGuideObject.getFilePath(this.service.getFileManager(), url);
                        // Only missing or empty files are fetched, so running the task again does
                        // not download files already on disk.
                        if (!FileManager.isFileNonEmpty(fileName)) {
                            NetConfig config = NetConfig.Builder.create().setMode(1).setTaskController(cancelFlag).build();
                            CcHttp.httpPost(url, fileName, config);
                        }

                        // return leaves both loops at once, while the break below only leaves the
                        // outer one; nothing follows either loop, so both end the work.
                        if (this.isCancelled()) {
                            return;
                        }
                    }
                }
            }

            if (this.isCancelled()) {
                break;
            }
        }

    }

    @Override
    public void onFinish(Context context) {
    }

}
