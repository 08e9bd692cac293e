/*
 * Adds nothing to HttpCmdCore; passes the service and file manager through unchanged.
 */
package com.norraVik.offlinefile.netdisk;

import com.norraVik.core.CoService;
import com.norraVik.offlinefile.OfflineFileMgr;

class BaseHttpCmd extends HttpCmdCore {
    BaseHttpCmd(CoService service, OfflineFileMgr fileMgr) {
        super(service, fileMgr);
    }
}
