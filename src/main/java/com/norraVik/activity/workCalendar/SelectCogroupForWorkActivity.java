/*
 * Hosts the department-selection page: it builds a SelectCogroupForWorkView, passes it the integer
 * extra "1/" (or -1 when that extra is absent), shows the view and sets the title. Release on
 * switch-out stays off while the page is open and is turned on only in backAndRelease, just before
 * returning to the previous activity.
 */
package com.norraVik.activity.workCalendar;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.workCalendar.SelectCogroupForWorkView;

public class SelectCogroupForWorkActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers the activity class before the base onCreate runs.
        this.isActivityOf(SelectCogroupForWorkActivity.class);
        super.onCreate(savedInstanceState);

        this.setReleaseOnSwitchOut(false);
        SelectCogroupForWorkView view = SelectCogroupForWorkView.create(this);
        int intent = getIntent().getIntExtra("1/", -1);
        view.createPage(intent);
        this.showContentView(view);
        this.setTitle(R.string.select_department);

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
