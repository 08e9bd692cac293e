/*
 * Shows the attendance date page with a save item in the head menu. Going back runs the base back
 * handling and then returns to the previous activity.
 */
package com.norraVik.activity.attendance;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.attendance.AttendanceDateView;

public class AttendanceDateActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceDateActivity.class);
        super.onCreate(savedInstanceState);
        // Unlike the sibling screens, this one sets the flag to true at creation, and
        // backAndRelease never changes it.
        setReleaseOnSwitchOut(true);
        // No intent extras are read here. The view is created and shown as is.
        AttendanceDateView dateView = AttendanceDateView.create(this);
        showContentView(dateView);
        setTitle(R.string.attendance_date);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        headMenu.setMenuItemStyle(0, 2);
        headMenu.setMenuItem(0,false, R.string.save);
    }

    @Override
    public void backAndRelease() {
        // Base back handling comes first, then the previous activity is resumed.
        super.backAndRelease();
        switchToLastActivity();
    }
}
