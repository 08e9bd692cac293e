/*
 * Shows the general settings screen through a CommonSettingView and sends its settings to the
 * server whenever the activity pauses, after the platform pause work. Back turns release on and
 * switches to the last activity; there is no head menu.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.CommonSettingView;

public class CommonSettingActivity extends BaseActivityWithToolBar {

    private CommonSettingView commonSettingView = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(CommonSettingActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        commonSettingView = CommonSettingView.newInstance(this);
        showContentView(commonSettingView);
        setTitle(R.string.common_use);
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
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    protected void initViews() {

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, not only on leaving, so settings are sent each time the screen goes
        // out of view; the null check covers a pause before the view exists.
        if (commonSettingView != null) {
            commonSettingView.sendSettingsToServer();
        }
    }

    @Override
    protected void onBaseStop() {

    }

}
