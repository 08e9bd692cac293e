package com.norraVik.activity.netdisk;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.netdisk.NetdiskSearchView;

/**
 * 网盘搜索：在当前目录下按名称搜索文件
 */
public class NetdiskSearchActivity extends BaseActivityWithToolBar {
    private NetdiskSearchView searchView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.isActivityOf(NetdiskSearchActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        this.searchView = NetdiskSearchView.create(this);
        // The key must be set before the view is shown; it builds the title and the search root.
        String currentKey = this.getIntent().getStringExtra("netdisk_search_current_keyid");
        this.searchView.setCurrentKeyId(currentKey == null ? "-1&-100&0" : currentKey);
        this.showContentView(this.searchView);
        this.setTitle(R.string.search);
    }

    /**
     * Refreshes the head menu after the view changed its select mode: item 0 leaves select mode
     * while it is on and enters it otherwise.
     */
    public void registerMessageHandlers() {
        if (this.headMenu != null) {
            boolean isSelecting = this.getMainApp().getFileSyncMgr().isListLoaded();
            this.headMenu.setMenuItem(0, false, isSelecting ? R.string.cancel : R.string.choose);
        }
    }

    /**
     * The home button: the view first leaves select mode or goes up a directory, and only then
     * does the screen close.
     */
    public void isSwitchingOutOfApp() {
        if (this.searchView == null || this.searchView.handleBackPressed()) {
            this.backAndRelease();
        }
    }

    @Override
    protected boolean handleBackKey() {
        this.isSwitchingOutOfApp();
        return true;
    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        this.headMenu.setMenuItem(0, false, R.string.choose);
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
