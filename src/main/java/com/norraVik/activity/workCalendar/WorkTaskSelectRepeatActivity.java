/*
 * Shows the repeat-option picker for the current reminder, with a single Confirm item in the head
 * menu. canFinishCreate builds the view only when reminder data exists. Back navigation depends on
 * the view's selection type: types -1 and 0 leave the screen, and any other type returns the view
 * to page 0 first.
 */
package com.norraVik.activity.workCalendar;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.misc.Logger2;
import com.norraVik.view.workCalendar.WorkTaskSelectRepeatView;

public class WorkTaskSelectRepeatActivity extends BaseActivityWithToolBar {
    /**
     * Stays null when canFinishCreate fails, and backAndRelease branches on that.
     */
    private WorkTaskSelectRepeatView repeatView = null;

    @Override
    protected boolean canCreate(Bundle savedInstanceState) {
        this.isActivityOf(WorkTaskSelectRepeatActivity.class);
        return true;
    }

    @Override
    protected boolean canFinishCreate(Bundle savedInstanceState) {
        if (this.getMainApp().getMemberMgr().getCurrentRemindData() == null) {
            return false;
        }

        this.setReleaseOnSwitchOut(false);

        this.repeatView = WorkTaskSelectRepeatView.newInstance(this);
        this.showContentView(this.repeatView);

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
        this.headMenu.setMenuItem(0, false, R.string.confirm);
    }

    @Override
    public void backAndRelease() {
        if (this.repeatView == null) {
            // Without a view, the main screen is opened and this screen is closed.
            ActivitySwitcher.openMainDefault(this);
            this.onBackPressed();
        } else {
            Logger2.wtf("workCalendar~", "WorkTaskSelectRepeatActivity(onBackActivity) : " + this.repeatView.getSelectType());
            // For example, with selection type 2 back only rebuilds page 0, and a second back, now
            // at type -1 or 0, returns to the previous activity.
            switch (this.repeatView.getSelectType()) {
                case -1:
                case 0:
                    this.setReleaseOnSwitchOut(true);
                    this.switchToLastActivity();
                    break;

                default:
                    this.repeatView.createPage(0);
                    break;
            }
        }
    }

}
