package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.misc.PathUtil;
import com.norraVik.misc.UrlHelper;
import com.norraVik.offlinefile.OfflineFileMgr;

public class PreviewRequest extends NetDiskCmd {

    /**
     * Returns the built URL rather than a server response, or null when isSessionValid() is false.
     */
    public static String preview(CoService coService, OfflineFileMgr fileMgr, FileInfo src) {
        PreviewRequest cmd = new PreviewRequest(coService, fileMgr, src);
        return cmd.getPreviewUrl();
    }

    private PreviewRequest(CoService coService, OfflineFileMgr fileMgr, FileInfo src) {
        // The command name is empty because buildUrl below supplies the page path.
        super(coService, fileMgr, "");
        buildBaseRequest();
        addFileParams(src);
        appendParam("hDirId", "" + src.parentDirId);
        
        int currentUid = service.getMsgKeyHolder().userId;
        // uid carries sortIndex when it is positive, otherwise the current session user's name.
        appendParam("uid", src.sortIndex > 0 ? "" + src.sortIndex : service.getObjectManager().getUser(currentUid).getDraftText());
        trimTrailingAmp();
    }

    private String getPreviewUrl() {
        return !isSessionValid() ? null : url;
    }

    // The preview page lives under the root of the current host, or of the backup host when one is set
    @Override
    protected void buildUrl(String kappHost, int port) {
        // The kappHost and port arguments are not used, because the host comes from the host store.
        String host = fileMgr.getHostStore().getCurrentUrl();
        String baseHost;
        // The reachable host is used only when hasScheme(host, 1) holds and one is found.
        // findReachableUrl is not called otherwise.
        if (!UrlHelper.hasScheme(host, 1) || (baseHost = fileMgr.getHostStore().findReachableUrl()) == null) {
            baseHost = host;
        }
        String extractRoot = PathUtil.extractRoot(baseHost);
        // With no extractable root, this method builds no URL.
        if (extractRoot != null && baseHost != null) {
            int indexOf = baseHost.indexOf(extractRoot);
            // Keeps baseHost through the end of the root's first occurrence. For example, a root
            // of length 3 found at index 7 keeps the first 10 characters.
            buildUrl(baseHost.substring(0, extractRoot.length() + indexOf), "preview/readview.aspx");
        }
    }
}
