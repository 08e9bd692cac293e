/*
 * Shows the security management view. Release-on-switch-out stays off until back, which then
 * returns to the last activity. The base pause and stop hooks are replaced with empty bodies, so
 * neither runs for this screen.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.SecurityManagementView;

public class SecurityManagementActivity extends BaseActivityWithToolBar {
    private SecurityManagementView securityView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SecurityManagementActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        this.securityView = SecurityManagementView.create(this);
        showContentView(this.securityView);
        setTitle(R.string.security_center);
    }

    @Override
    public boolean hasHeadMenu() {
        return false;
    }

    @Override
    public void setupHeadMenuButtons() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void backAndRelease() {
        // Turned on only here, just before the switch.
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }

    @Override
    protected void onBasePause() {
    }

    @Override
    protected void onBaseStop() {
    }
}
