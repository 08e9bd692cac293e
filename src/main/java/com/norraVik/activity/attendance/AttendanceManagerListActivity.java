/*
 * Shows the attendance manager list. onCreate builds an AttendanceManagerListView, calls
 * removeManagerAt with the int extra "1/", then shows the view and sets the title. There is no
 * head menu. Going back turns the release flag on and resumes the previous activity.
 */
package com.norraVik.activity.attendance;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.attendance.AttendanceManagerListView;

public class AttendanceManagerListActivity extends BaseActivityWithToolBar {

    private AttendanceManagerListView managerListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceManagerListActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        managerListView = AttendanceManagerListView.create(this);

        // If the caller gives no index, -1 goes to removeManagerAt unchanged.
        int index = getIntent().getIntExtra("1/", -1);
        // removeManagerAt runs before showContentView, so the view is already changed when it
        // first appears.
        managerListView.removeManagerAt(index);

        showContentView(managerListView);
        setTitle(R.string.attendance_manager);
    }

    @Override
    protected void initViews() {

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
}
