package com.norraVik.activity.netdisk;

import android.os.Bundle;

import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.netdisk.NetdiskDetailView;

/**
 * 网盘文件详情：预览、下载、打开、删除和转发一个文件
 */
public class NetdiskDetailActivity extends BaseActivityWithToolBar {
    private NetdiskDetailView detailView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.isActivityOf(NetdiskDetailActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        this.detailView = NetdiskDetailView.createFor(this);
        // The file id must be set before the view is shown, so that the detail page for the file
        // type is built with the view.
        String fileId = this.getIntent().getStringExtra("netdiskKeyID");
        this.detailView.setFileId(fileId == null ? "-1" : fileId);
        this.showContentView(this.detailView);
    }

    /**
     * The file name is the title of the page.
     */
    public void setFileName(String fileName) {
        this.setToolbarTitle(fileName);
    }

    @Override
    public boolean hasHeadMenu() {
        return false;
    }

    @Override
    public void setupHeadMenuButtons() {
    }

    @Override
    public void backAndRelease() {
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
        this.onBackPressed();
    }

    @Override
    protected void initViews() {
    }
}
