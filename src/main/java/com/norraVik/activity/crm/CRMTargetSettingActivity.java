/*
 * Target-setting form under a toolbar with a text save item at head-menu index 0. The activity is
 * marked for release before super.onCreate and again in backAndRelease, which then switches to the
 * last activity.
 */
package com.norraVik.activity.crm;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.crm.CRMTargetSettingView;

/**
 * the type CRMTargetSettingActivity
 */
public class CRMTargetSettingActivity extends BaseActivityWithToolBar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setReleaseOnSwitchOut(true);
        super.onCreate(savedInstanceState);
        // The view is built and shown directly and is never stored in a field.
        this.showContentView(CRMTargetSettingView.create(this));
        this.setTitle(R.string.set_target);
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
        headMenu.setMenuItem(0, false, R.string.save);
    }

    @Override
    public void backAndRelease() {
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
    }
}
