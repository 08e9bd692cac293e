/*
 * Shows the privacy settings view and pushes its verify mode out on each pause. Going back always
 * opens the settings screen rather than the previous activity.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.PrivacySettingView;

public class PrivacySettingActivity extends BaseActivityWithToolBar {
    private PrivacySettingView privacyView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(PrivacySettingActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        this.privacyView = PrivacySettingView.create(this);
        showContentView(this.privacyView);
        setTitle(R.string.privacy);
    }

    @Override
    public boolean hasHeadMenu() {
        return false;
    }

    @Override
    public void setupHeadMenuButtons() {
    }

    @Override
    protected void onPause() {
        // The verify mode is sent before the base pause runs.
        if (this.privacyView != null) {
            // Runs on every pause, not only when leaving through back, so the mode is sent even
            // when the screen is merely covered.
            this.privacyView.sendVerifyMode();
        }
        super.onPause();
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void backAndRelease() {
        // The target is fixed to the settings screen, whatever screen came before.
        setReleaseOnSwitchOut(true);
        ActivitySwitcher.openSetting(this);
        onBackPressed();
    }
}
