/*
 * Builds the image-preview request URL for one file and returns it only while the session is
 * valid. The constructor fills the query from the file info. buildUrl(ticket, expireDays) picks a
 * host, cuts it down to its root and appends the preview page.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.PathUtil;
import com.norraVik.misc.UrlHelper;
import com.norraVik.offlinefile.OfflineFileMgr;

/**
 * 图片预览请求：走 preview/imgpcview.aspx，返回拼好的请求 URL.
 */
public class PreviewUrlRequest extends NetDiskCmd {

    /** 构造并返回图片预览的资源地址. */
    public static String buildPreviewUrl(CoService coService, OfflineFileMgr fileMgr, FileInfo info) {
        PreviewUrlRequest req = new PreviewUrlRequest(coService, fileMgr, info);
        return req.resolvedUrl();
    }

    @Override
    protected void buildUrl(String ticket, int expireDays) {
        // The ticket and expireDays arguments are not used. The host comes from the host store and
        // is swapped for a reachable one when hasScheme(host, 1) holds and findReachableUrl()
        // returns non-null.
        String host = fileMgr.getHostStore().getCurrentUrl();
        if (UrlHelper.hasScheme(host, 1)) {
            String sub = fileMgr.getHostStore().findReachableUrl();
            if (sub != null) {
                host = sub;
            }
        }
        String subDir = PathUtil.extractRoot(host);
        // base keeps the host up to and including the first occurrence of subDir; for example,
        // host "x/root/a" with subDir "root/" gives "x/root/". If either value is null, this
        // method builds nothing.
        if (subDir != null && host != null) {
            int index = host.indexOf(subDir);
            String base = host.substring(0, index + subDir.length());
            String relativeUrl = "preview/imgpcview.aspx";
            buildUrl(base, relativeUrl);
        }
    }

    private PreviewUrlRequest(CoService coService, OfflineFileMgr fileMgr, FileInfo info) {
        super(coService, fileMgr, "");
        buildBaseRequest();

        addFileParams(info);
        // uid is sent only for a positive sortIndex.
        if (info.sortIndex > 0) {
            appendParam("uid", "" + info.sortIndex);
        }
        appendParam("hDirId", "" + info.parentDirId);
        appendParam("version", "1");

        trimTrailingAmp();
    }

    // ============ 内部方法 ============

    private String resolvedUrl() {
        // Returns null instead of the URL when the session check fails.
        return isSessionValid() ? url : null;
    }
}
