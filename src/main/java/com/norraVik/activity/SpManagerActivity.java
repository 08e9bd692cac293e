/*
 * Shows SpManagerView under a toolbar titled with the sp_manager string and has no head menu.
 * backAndRelease enables release, opens the default main screen instead of the previous activity,
 * and then runs the normal back press.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.SpManagerView;

public class SpManagerActivity extends BaseActivityWithToolBar {

    private SpManagerView spManagerView = null;

    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        this.isActivityOf(SpManagerActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        this.spManagerView = SpManagerView.create(this);
        this.showContentView(this.spManagerView);
        this.setTitle(R.string.sp_manager);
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
        ActivitySwitcher.openMainDefault(this);
        this.onBackPressed();
    }
}
