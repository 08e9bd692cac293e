/*
 * Shows the attendance member page. onCreate builds an AttendanceAddMemberView, passes it the int
 * extra keyed "1/" through createPage, shows the view and sets the title. The screen has no head
 * menu.
 */
package com.norraVik.activity.attendance;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.attendance.AttendanceAddMemberView;

public class AttendanceAddMemberActivity extends BaseActivityWithToolBar {

    private AttendanceAddMemberView memberView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // isActivityOf is called before super.onCreate, the same order every screen in this
        // package uses.
        isActivityOf(AttendanceAddMemberActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        memberView = AttendanceAddMemberView.create(this);
        // If the caller put no "1/" extra in the intent, the index is -1. It goes to createPage
        // unchanged.
        int index = getIntent().getIntExtra("1/", -1);
        memberView.createPage(index);

        showContentView(memberView);
        setTitle(R.string.attendance_member);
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
        // The release flag is set false in onCreate and turned back on only here, just before the
        // previous activity is resumed.
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }
}
