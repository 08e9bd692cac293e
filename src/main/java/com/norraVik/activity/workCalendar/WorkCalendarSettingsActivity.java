package com.norraVik.activity.workCalendar;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.workCalendar.WorkCalendarSettingsView;

/**
 * 日程设置界面
 */
public class WorkCalendarSettingsActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.isActivityOf(WorkCalendarSettingsActivity.class);
        super.onCreate(savedInstanceState);

        // The exit flag is false while shown and is set true in onBackActivity before switching
        // back.
        this.setReleaseOnSwitchOut(false);
        WorkCalendarSettingsView view = WorkCalendarSettingsView.newInstance(this);
        // A missing cogroup extra becomes -1 and is passed to the view unchanged.
        view.createPage(this.getIntent().getIntExtra("1/", -1));
        this.showContentView(view);

        this.setTitle(R.string.settings); // 日程设置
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
