/*
 * Hosts the configuration page in a toolbar activity. onCreate builds the settings view, shows it
 * and sets the title, and keeps the activity alive while it is switched out. The view is held in a
 * field so that backAndRelease can refresh it on the way back, and onDestroy clears it.
 */
package com.norraVik.activity.config;

import android.os.Bundle;
import android.view.MenuItem;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.config.ConfigSettingView;

/**
 * The type Config setting activity.
 */
public class ConfigSettingActivity extends BaseActivityWithToolBar {
    /**
     * Set in onCreate and cleared in onDestroy, which is why backAndRelease checks it for null
     * before refreshing.
     */
    private ConfigSettingView settingView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this activity when another is switched in; only backAndRelease flips the flag to
        // true.
        this.setReleaseOnSwitchOut(false);
        this.settingView = ConfigSettingView.newInstance(this);
        this.showContentView(this.settingView);
        this.setTitle(R.string.config_page);
    }

    @Override
    protected boolean shouldRefreshMisc() {
        return false;
    }

    @Override
    protected void initViews() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.handleMenuItem(item);
    }

    @Override
    public boolean hasHeadMenu() {
        return false;
    }

    @Override
    public void setupHeadMenuButtons() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.settingView = null;
    }

    @Override
    public void backAndRelease() {
        this.setReleaseOnSwitchOut(true);
        if (this.settingView != null) {
            this.settingView.refresh();
        }
        // Switches to the previous activity first and only then runs the normal back handling.
        ConfigSettingActivity.this.switchToLastActivity();
        ConfigSettingActivity.this.onBackPressed();
    }
}
