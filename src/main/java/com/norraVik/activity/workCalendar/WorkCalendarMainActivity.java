/*
 * Hosts the work calendar's main page, with creation split into two steps: canCreate only
 * registers the class, and canFinishCreate builds and shows the view. canFinishCreate returns
 * false when the app has no enterprise data, so no view is created in that case. The head menu has
 * a fixed left button, and its right icon depends on the admin index for the view's current mode.
 */
package com.norraVik.activity.workCalendar;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.workCalendar.WorkCalendarMainView;

public class WorkCalendarMainActivity extends BaseActivityWithToolBar {

    /**
     * Set only in canFinishCreate, and read again when the head menu is built.
     */
    private WorkCalendarMainView mainView = null;

    @Override
    protected boolean canCreate(Bundle savedInstanceState) {
        this.isActivityOf(WorkCalendarMainActivity.class);
        return true;
    }

    @Override
    protected boolean canFinishCreate(Bundle savedInstanceState) {
        if (this.getMainApp().getEnterpriseData() == null) {
            return false;
        }

        this.setReleaseOnSwitchOut(false);

        this.mainView = WorkCalendarMainView.create(this);
        // The integer extra "1/" is passed to the view, with -1 when it is absent.
        this.mainView.createPage(this.getIntent().getIntExtra("1/", -1));
        this.showContentView(this.mainView);

        this.setTitle(R.string.work_calendar); // 日程表

        return true;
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
        this.headMenu.setMenuItem(0, true, R.drawable.btn_menu);
        // Reads mainView with no null check, so this relies on canFinishCreate having built the
        // view; an admin index above 0 picks the "more" icon, and 0 or below picks the settings
        // icon.
        boolean isRMAdmin = this.getMainApp().getGroupListManager().getAdminIndex(this.mainView.getViewMode()) > 0;
        int rightMenuIcon = isRMAdmin ? R.drawable.bar_btn_more : R.drawable.bar_btn_setting;
        this.headMenu.setMenuItem(1, true, rightMenuIcon);
    }

    @Override
    public void backAndRelease() {
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
        // Unlike the sibling screens, this also calls onBackPressed after switching back.
        this.onBackPressed();
    }

}
