/*
 * Shows the attendance settings page. createPage receives the "enterprise_id" extra. There is no
 * head menu, and back turns the release flag on before resuming the previous activity.
 */
package com.norraVik.activity.attendance;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.attendance.AttendanceSettingView;

public class AttendanceSettingActivity extends BaseActivityWithToolBar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceSettingActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        AttendanceSettingView settingView = AttendanceSettingView.create(this);
        // This screen reads "enterprise_id" rather than "1/". When the key is absent, createPage
        // gets -1.
        settingView.createPage(getIntent().getIntExtra("enterprise_id", -1));
        showContentView(settingView);
        setTitle(R.string.settings);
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
        // The flag was set false in onCreate and is restored here, just before leaving.
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    protected void initViews() {

    }
}
