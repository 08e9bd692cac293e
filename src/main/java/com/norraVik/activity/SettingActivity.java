/*
 * Shows the settings screen under a toolbar with no head menu. Leaving through backAndRelease does
 * not return to the previous activity. It opens the default main screen and then runs the normal
 * back press.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.SettingView;

public class SettingActivity extends BaseActivityWithToolBar {

    private SettingView settingView = null;

    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        this.isActivityOf(SettingActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        this.settingView = SettingView.create(this);
        this.showContentView(this.settingView);
        this.setTitle(R.string.settings);
    }

    @Override
    public boolean hasHeadMenu() {
        return false;
    }

    @Override
    public void setupHeadMenuButtons() {

    }

    @Override
    protected void onBaseStop() {
        super.onBaseStop();
    }

    @Override
    public void backAndRelease(){
        // Release is enabled first so this activity is freed once the main screen has been opened
        // in its place.
        this.setReleaseOnSwitchOut(true);
        ActivitySwitcher.openMainDefault(this);
        this.onBackPressed();
    }


}
