/*
 * Shows the task-record page for the current reminder. canFinishCreate returns false when the
 * member manager has no current reminder data; otherwise it shows a WorkTaskRecordView, sets the
 * title and turns off release on switch-out until backAndRelease turns it back on to return to the
 * previous activity.
 */
package com.norraVik.activity.workCalendar;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.objmgr.list.AppViewDataManager;
import com.norraVik.view.workCalendar.WorkTaskRecordView;
import com.norraVik.viewData.RepeatRemindData;

public class WorkTaskRecordActivity extends BaseActivityWithToolBar {

    @Override
    protected boolean canCreate(Bundle savedInstanceState) {
        this.isActivityOf(WorkTaskRecordActivity.class);
        return true;
    }

    @Override
    protected boolean canFinishCreate(Bundle savedInstanceState) {
        AppViewDataManager appViewDataManager = this.getMainApp().getMemberMgr();
        // The reminder is only checked for null here; the view is built from the activity alone.
        RepeatRemindData repeatRemindData = appViewDataManager.getCurrentRemindData();
        if (repeatRemindData == null) {
            return false;
        }
        this.setReleaseOnSwitchOut(false);
        this.showContentView(WorkTaskRecordView.newInstance(this));
        this.setTitle(R.string.task_record);

        return true;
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
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
    }
}
