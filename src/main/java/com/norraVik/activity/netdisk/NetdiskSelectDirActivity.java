package com.norraVik.activity.netdisk;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.netdisk.NetdiskSelectDirView;

/**
 * 选择网盘目录：上传到所选目录或把选中的文件移动过去
 */
public class NetdiskSelectDirActivity extends BaseActivityWithToolBar {
    private NetdiskSelectDirView selectDirView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.isActivityOf(NetdiskSelectDirActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        // key_is_for_upload: true uploads into the chosen folder, false moves the selection there.
        boolean forUpload = this.getIntent().getBooleanExtra("key_is_for_upload", true);
        this.selectDirView = NetdiskSelectDirView.createView(this);
        this.selectDirView.setUploadMode(forUpload);
        this.showContentView(this.selectDirView);
        this.setTitle(R.string.netdisk);
    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        this.headMenu.setMenuItem(0, false, R.string.cancel);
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
