/*
 * Shows the security code view under its toolbar title. Going back turns on release-on-switch-out,
 * returns to the last activity and runs normal back handling. The base stop hook is replaced with
 * an empty body.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.SecurityCodeView;

public class SecurityCodeActivity extends BaseActivityWithToolBar {
    private SecurityCodeView securityCodeView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SecurityCodeActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        this.securityCodeView = SecurityCodeView.create(this);
        showContentView(this.securityCodeView);
        setTitle(R.string.security_code);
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
        // The flag is set before the switch so the switch releases this screen.
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }

    @Override
    protected void onBaseStop() {
    }
}
