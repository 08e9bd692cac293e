/*
 * Hosts the form for editing an appeal. The view is created and shown first, and only then filled.
 * It is filled from the saved Bundle when the activity is being recreated, or from the launch
 * intent on a first start. The head menu holds a submit text item.
 */
package com.norraVik.activity.attendance;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.attendance.AttendanceAppealsEditView;

public class AttendanceAppealsEditActivity extends BaseActivityWithToolBar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceAppealsEditActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        AttendanceAppealsEditView view = AttendanceAppealsEditView.newInstance(this);
        // showContentView comes before the data load, so restoreState and initFromIntent work on a
        // view that is already attached.
        showContentView(view);

        // Android passes a non-null Bundle only when the activity is recreated. The intent is
        // therefore read only on a first start, and restored state takes priority over it.
        if (savedInstanceState != null) {
            view.restoreState(savedInstanceState);
        } else {
            view.initFromIntent(getIntent());
        }
        setTitle(R.string.appeals);
    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        headMenu.setMenuItem(0,false,R.string.submit);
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
