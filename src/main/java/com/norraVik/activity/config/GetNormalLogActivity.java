/*
 * Shows a log-fetching view under a toolbar with a fixed title and no head menu. The activity is
 * kept while switched out and is only marked for release in backAndRelease, which then returns to
 * the last activity and runs the normal back step.
 */
package com.norraVik.activity.config;

import android.os.Bundle;

import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.config.GetNormalLogView;

public class GetNormalLogActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.isActivityOf(GetNormalLogActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        this.showContentView(GetNormalLogView.newInstance(this));
        this.setToolbarTitle("\u83b7\u53d6\u793a\u4f8b\u4e91\u65e5\u5fd7");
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
        this.onBackPressed();
    }
}
