/*
 * Downloads an image's thumbnail into U_IMG, reports the result through a ShareCallback, and
 * queues a new task for a failed download until the index reaches MAX_RETRY. The constructor
 * derives the thumbnail URL from the original URL's directory plus a "thum-" name, and the local
 * name from the original name. Static helpers build related file names (thumbnail, compressed,
 * cropped, clipped head, first GIF frame) from a name stripped of its extension. reset() follows
 * the audio task: an existing file counts as present; otherwise one post is made, then each mirror
 * of the matching polling pool is tried.
 */
package com.norraVik.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.UrlEncoder;
import com.norraVik.misc.download.UrlList;
import com.norraVik.net.CcHttp;
import com.norraVik.net.NetConfig;
import com.norraVik.task.callback.ShareCallback;
import com.norraVik.task.taskMgr.BaseTask;

import java.io.File;
import java.net.URLEncoder;

public class DownloadThumImageTask extends BaseTask {
    /**
     * A retry is queued while the index is below 3, so a chain started at 0 makes up to four
     * attempts in all.
     */
    private static int MAX_RETRY = 3;

    private CoService service = null;
    private String taskKey2 = null;
    private String thumbUrl = null;
    private String originalUrl = null;
    private String localPath = null;
    private String originalName = null;
    private String thumbName = null;

    final private int STATE_SUCCESS = 1;
    final private int STATE_EXISTS = 2;

    private int result = 0;
    private ShareCallback callback = null;
    private int retryIndex = 0;

    public DownloadThumImageTask(CoService coService, String tag, String url, String oriName, ShareCallback callback, int index) {
        super(oriName);
        this.service = coService;
        this.originalUrl = url;

        try {
            String originalHeadUrl = url.substring(0, url.lastIndexOf("/"));
            // The name keeps its trailing dot, so ".../x.jpg" gives "x.", which getThumbFileName
            // turns into "thum-x.jpg". A URL with no "/" or no "." throws here, leaving thumbUrl
            // empty.
            String fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".") + 1);

            this.thumbUrl = UrlEncoder.encodeUrl(originalHeadUrl) + "/" + getThumbFileName(fileName);
        } catch (Exception e) {
            Logger2.error("errorPoint", "ERROR thum url:" + url);
            this.thumbUrl = "";
        }

        this.taskKey2 = tag;
        // The stripped name goes to the callback and becomes the oriName of any retried task.
        this.originalName = stripExtension(oriName); // 丢弃它的后缀名
        this.thumbName = getThumbFileName(oriName);
        this.localPath = coService.getFileManager().getPath("U_IMG") + this.thumbName;
        this.callback = callback;
        this.retryIndex = index;

        Logger2.debug("CCDownloadThumImageTask", "ori-url=" + this.originalUrl + " -> " + this.thumbUrl +
                " full-path=" + oriName + " -> " + this.localPath + " ori-name=" + this.originalName + " thum-name=" + this.thumbName + " index=" + this.retryIndex);
    }

    public static String getThumbFileName(String oriName) {
        String s = stripExtension(oriName);
        s = s.startsWith("original-") ? s.substring("original-".length()) : s;
        // For example, "original-abc.png" becomes "abc" and then "thum-abc.jpg". The one-argument
        // URLEncoder.encode uses the platform default charset, and a space becomes "+".
        return "thum-" + URLEncoder.encode(s) + ".jpg";
    }

    public static String getCompressFileName(String imageFileName) {
        String s = stripExtension(imageFileName);
        s = s.startsWith("original-") ? s.substring("original-".length()) : s;
        // Same stripping as the thumbnail name, but without URL encoding.
        return "compress-" + s + ".jpg";
    }

    // 返回imageFileName去掉后缀名后的文件名
    public static String stripExtension(String imageFileName) {
        // 如: checkin_20_0_1367142163_28401318.jpg, 或original-checkin_20_0_1367480408_ca048108.jpg
        int posiExtension = imageFileName.lastIndexOf(".");
        String s = imageFileName;
        // With no dot the name is returned unchanged; a dot at index 0 gives "".
        if (posiExtension != -1)
            s = imageFileName.substring(0, posiExtension);
        return s;
    }

    public static String getCropedFileName(String imageFileName) {
        String noExtensionName = stripExtension(imageFileName);
        return "croped-" + noExtensionName + ".jpg";
    }

    public static String getClipHeadFileName(String imageFileName) {
        String noExtensionName = stripExtension(imageFileName);
        return "clip_head_" + noExtensionName + ".jpg";
    }

    public static String getFirstFrameGifFileName(String gifFileName) {
        String s = stripExtension(gifFileName);
        return "first_frame_gif-" + s + ".jpg";
    }

    public static String getThumbUrl(String originUrl) {
        if (originUrl == null) {
            return null;
        }
        int posiSlash = originUrl.lastIndexOf("/");
        // The prefix keeps everything up to and including the last slash. With no slash, the
        // prefix is "" and the whole string is treated as the name.
        String prefix = originUrl.substring(0, posiSlash + 1);

        String fullFileName = originUrl.substring(posiSlash + 1); // checkin_20_0_1367501439_12ab.jpg
        String thumbName = getThumbFileName(fullFileName);// thum-checkin_20_0_1367501439_12ab.jpg

        return prefix + thumbName;
    }

    public static String normalizeImageName(String imageName) {
        if (TextUtils.isEmpty(imageName)) {
            imageName = "";
        } else if (imageName.contains("original-")){
            imageName = imageName.replace("original-","");
            int point = imageName.lastIndexOf(".");
            if (point > 0) {
                imageName = imageName.substring(0, point) + ".jpg";
            }
        }
        return imageName;
    }

    public static String getImageFileNameFromUrl(String imageUrl) {
        String imageFileName = "";
        if (!TextUtils.isEmpty(imageUrl)) {
            imageFileName = imageUrl.contains("?") ? imageUrl.substring(0, imageUrl.indexOf("?")) : imageUrl;
            imageFileName = imageFileName.substring(imageFileName.lastIndexOf("/") + 1);
            imageFileName = imageFileName.replace("SD-", "");

            int firstUnderlineIndex = imageFileName.indexOf("_");
            int lastDotIndex = imageFileName.lastIndexOf(".");
            if (firstUnderlineIndex > -1 && lastDotIndex > firstUnderlineIndex) {//去3_4
                String fileName = imageFileName.substring(0,firstUnderlineIndex);
                String floor = imageFileName.substring(lastDotIndex);
                imageFileName = fileName+"=="+floor;
            }
        }
        Logger2.verbose("ChatMsgMgrBG getImageFnFromUrl url="+imageUrl+"\nfn="+imageFileName);
        return imageFileName;
    }
    @Override
    public void reset() {
        File file = new File(this.localPath);
        if (file.exists()) {
            this.result = STATE_EXISTS;
        } else {
            String filePath = null;
            UrlList imagePool = null;
            try {
                Uri uri = Uri.parse(this.thumbUrl);
                filePath = uri.getPath();
                imagePool = service.getPollingPool().findPool(this.thumbUrl);
            } catch (Exception e) {
                Logger2.error("CCDownloadThumImageTask(onHandle): uri parse ERROR " + this.thumbUrl);
            }

            NetConfig config = NetConfig.Builder.create().setMode(1).setTaskController(cancelFlag).build();
            boolean result = CcHttp.httpPost(this.thumbUrl, this.localPath, config);
            if (result) {
                this.result = STATE_SUCCESS;
            } else {
                // Mirror fallback: each pool entry is tried once with the original path, then the
                // pool's reset() runs. thumbUrl keeps the last URL tried, and that URL is passed
                // to the callback.
                if(imagePool != null && filePath != null) {
                    int failCount = imagePool.size();
                    for(int i = 0; i < failCount; ++i) {
                        this.thumbUrl = imagePool.current() + filePath;
                        result = CcHttp.httpPost(this.thumbUrl, this.localPath, config);
                        if(result) {
                            break;
                        } else {
                            imagePool.advance();
                        }
                    }
                    imagePool.reset();
                    this.result = (result)?(STATE_SUCCESS):0;
                } else {
                    this.result = 0;
                    Logger2.error("debugTest", "CCDownloadThumImageTask,onHandle, imagePool is null," + this.thumbUrl);
                }
            }
        }
    }

    @Override
    public void onFinish(Context context) {
        if (callback != null) {
            // The callback always receives this task's result first; a retried task makes its own
            // call when it finishes.
            callback.onShare(context, this.result, thumbName, thumbUrl, taskKey2, originalName);

            // Only result 0 retries. The index is raised here and handed to the new task, and the
            // retry happens only when the context is the CoService.
            if ((this.result == 0) && this.retryIndex < MAX_RETRY) {
                this.retryIndex++;
                if (context instanceof CoService) {
                    Logger2.debug("CCDownloadThumImageTask(onTaskFinishNotify): RELOAD index=" + this.retryIndex);
                    DownloadThumImageTask task = new DownloadThumImageTask((CoService) context, taskKey2, originalUrl, originalName, callback, retryIndex);
                    ((CoService) context).getThumbDownloadTaskMgr().addTask(task);
                }
            }
        }
    }
}
