package com.norraVik.activity.netdisk;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.netdisk.NetDiskPermissionView;

/**
 * 企业网盘权限：列出可上传的成员并添加新成员
 */
public class NetDiskPermissionActivity extends BaseActivityWithToolBar {
    private NetDiskPermissionView permissionView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.isActivityOf(NetDiskPermissionActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        this.permissionView = NetDiskPermissionView.newInstance(this);
        // cur_eid is the enterprise whose members are listed; -1 keeps the current group.
        this.permissionView.createPage(this.getIntent().getIntExtra("cur_eid", -1));
        this.showContentView(this.permissionView);
        this.setTitle(R.string.netdisk);
    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        this.headMenu.setMenuItem(0, false, R.string.add);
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
