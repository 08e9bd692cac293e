package com.norraVik.activity.netdisk;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.netdisk.NetdiskView;

/**
 * 网盘主界面：我的网盘、企业网盘和传输任务三个标签页
 */
public class NetdiskActivity extends BaseActivityWithToolBar {
    private NetdiskView netdiskView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.isActivityOf(NetdiskActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        this.netdiskView = NetdiskView.create(this);
        this.showContentView(this.netdiskView);
        this.setTitle(R.string.my_netdisk);
        this.readExtras();
    }

    /**
     * view_type selects the head tab (0 my netdisk, 1 company files, 2 task center). id_stacks
     * carries the keys to check on that tab.
     */
    private void readExtras() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("view_type")) {
                this.netdiskView.selectHeadTab(extras.getInt("view_type"));
            }

            String[] idStacks = extras.getStringArray("id_stacks");
            if (idStacks != null) {
                this.netdiskView.updateKeys(idStacks);
            }
        }
    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        this.headMenu.setMenuItem(0, true, R.drawable.ico_netdisk_upload);
        this.headMenu.setMenuItem(1, true, R.drawable.btn_search);
        this.headMenu.setItemVisible(2, false);
    }

    @Override
    protected boolean handleBackKey() {
        // The view first leaves select mode or an open folder; only then does back leave the
        // screen.
        if (this.netdiskView == null || !this.netdiskView.canGoBack()) {
            this.backAndRelease();
        }
        return true;
    }

    @Override
    public void backAndRelease() {
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
        this.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.netdiskView = null;
    }

    @Override
    protected void initViews() {
    }
}
