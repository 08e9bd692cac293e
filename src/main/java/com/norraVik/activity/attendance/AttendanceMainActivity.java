/*
 * Entry screen of the attendance feature. It shows an AttendanceMainView built for the company id
 * in the "1/" extra and forwards onPause to that view. The head menu has a single "more" icon. On
 * back, the member manager refreshes its app data for the current main view type before the
 * previous activity is resumed.
 */
package com.norraVik.activity.attendance;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.attendance.AttendanceMainView;

public class AttendanceMainActivity extends BaseActivityWithToolBar {

    /**
     * Assigned in onCreate and cleared in onDestroy. onPause checks it for null before forwarding.
     */
    private AttendanceMainView mainView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceMainActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        mainView = AttendanceMainView.create(this);
        // The company id is -1 when the extra is absent, and it is passed on unchanged.
        int companyId = getIntent().getIntExtra("1/", -1);

        mainView.createPage(companyId);
        showContentView(mainView);
        setTitle(R.string.attendance);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check skips forwarding once onDestroy has cleared the field, or if creation
        // never reached the assignment.
        if(mainView != null){
            mainView.onPause();
        }
    }

    @Override
    public void backAndRelease() {
        setReleaseOnSwitchOut(true);
        // The app list is refreshed before switching back to the previous screen.
        getMainApp().getMemberMgr().refreshAppData(this, getMainApp().getMemberMgr().getMainViewType());
        switchToLastActivity();
    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        headMenu.setMenuItem(0, true, R.drawable.bar_btn_more);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field drops this activity's reference to the view once the activity is
        // destroyed.
        mainView = null;
    }

}
