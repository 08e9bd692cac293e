/*
 * Abstract base for the web-disk file pages, holding the page type and shared WebAttachManager;
 * subclasses implement refresh.
 */
package com.norraVik.view.webdisk;

import com.norraVik.objmgr.list.WebAttachManager;
import com.norraVik.view.BaseView;

public abstract class FileViewBase extends BaseView {

    /**
     * Stays -1 until setFileType; subclasses switch on it.
     */
    int fileType = -1;

    WebAttachManager state = null;

    // type是页面类型
    void setFileType(int type) {
        this.fileType = type;
    }

    void setState(WebAttachManager manager) {
        this.state = manager;
    }

    protected abstract void refresh();
}
