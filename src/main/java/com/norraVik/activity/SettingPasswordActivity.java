/*
 * Shows the password-setup screen and gives it two credential strings read from the intent extras
 * keyed "1/" and "2/". It returns false from shouldRefreshMisc, so the base skips that refresh
 * here. backAndRelease leads to the login screen rather than to the previous activity.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.misc.Logger2;
import com.norraVik.view.SettingPasswordView;

public class SettingPasswordActivity extends BaseActivityWithToolBar {
    private SettingPasswordView passwordView = null;

    @Override protected boolean shouldRefreshMisc() {
        return false;
    }

    @Override protected void initViews() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        this.passwordView = SettingPasswordView.create(this);
        // This call must come after the view is created, because it hands the credentials to that
        // view. It runs before showContentView, so the values are already in place when the view
        // is displayed.
        this.registerMessageHandlers();
        this.showContentView(this.passwordView);
        this.setTitle(R.string.setting_password);
    }

    @Override public boolean hasHeadMenu() {
        return false;
    }

    @Override public void setupHeadMenuButtons() {

    }

    @Override public void backAndRelease() {
        this.setReleaseOnSwitchOut(true);
        // Back always opens the login screen, then performs the normal back press, with release
        // enabled beforehand.
        ActivitySwitcher.openLogin(this);
        this.onBackPressed();
    }
    private void registerMessageHandlers() {
        // With no view the call only logs, and the credentials are never set for this instance.
        if (this.passwordView == null) {
            Logger2.info("SettingPasswordActivity, processIntent, view is null.");
        } else {
            this.passwordView.setCredentials(
                    getIntent().getStringExtra("1/"), getIntent().getStringExtra("2/"));
        }
    }


}

// end of file
