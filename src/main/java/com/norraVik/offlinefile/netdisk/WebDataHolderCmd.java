/*
 * Builds a request URL from a given host and a WebDataHolder's operation, key and key version,
 * marking the terminal as android.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.objects.other.WebDataHolder;
import com.norraVik.offlinefile.OfflineFileMgr;

class WebDataHolderCmd extends BaseHttpCmd {

    WebDataHolderCmd(CoService coService, OfflineFileMgr offlineFileMgr) {
        super(coService, offlineFileMgr);
    }

    /**
     * Null fields are omitted, and no trailing '&' is trimmed here.
     */
    void buildRequest(String wpHost, WebDataHolder webData) {
        setUrl(wpHost);
        ensureQueryStart();
        appendParam("o", webData.m_opt);
        appendParam("key", webData.m_key);
        appendParam("keyver", webData.m_keyVer);
        appendParam("terminal", "android");
    }
}
