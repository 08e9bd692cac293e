/*
 * Shows the detail of one appeal. Three intent extras go straight into
 * AttendanceAppealsDetailView.setData. The head menu has a revoke text item that starts out
 * hidden. Going back turns the release flag on and returns to the previous activity.
 */
package com.norraVik.activity.attendance;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.attendance.AttendanceAppealsDetailView;

public class AttendanceAppealsDetailActivity extends BaseActivityWithToolBar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceAppealsEditActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        AttendanceAppealsDetailView view = AttendanceAppealsDetailView.create(this);
        Intent intent = getIntent();
        // If "1/" is missing the first argument is -1. If "3/" is missing the third is 0.
        // getStringExtra gives null when "2/" is missing, so setData can receive a null string.
        view.setData(intent.getIntExtra("1/", -1), intent.getStringExtra("2/"), intent.getIntExtra("3/", 0));
        showContentView(view);
        setTitle(R.string.appeals_detail);


    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        // The revoke item is created and then hidden straight away. Nothing in this class makes it
        // visible again.
        headMenu.setMenuItem(0,false,R.string.revoke);
        headMenu.setItemVisible(0,false);
    }

    @Override
    public void backAndRelease() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    protected void initViews() {

    }


}
