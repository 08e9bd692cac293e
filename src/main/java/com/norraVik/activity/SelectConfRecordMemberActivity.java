/*
 * Lets the user pick members for a conference record. A "done" head-menu item starts disabled.
 * Release-on-switch-out is on from creation, so back only switches to the last activity and runs
 * normal back handling.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.SelectConfRecordMemberView;

public class SelectConfRecordMemberActivity extends BaseActivityWithToolBar {
    private SelectConfRecordMemberView memberView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SelectConfRecordMemberActivity.class);
        super.onCreate(savedInstanceState);
        // On from the start, unlike sibling screens that turn it on in backAndRelease.
        setReleaseOnSwitchOut(true);
        this.memberView = SelectConfRecordMemberView.create(this);
        showContentView(this.memberView);
        setTitle(R.string.select_rtv_object);
    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        this.headMenu.setTextItem(0, getString(R.string.done));
        // Starts disabled; this method enables nothing.
        this.headMenu.setItemEnabled(0, false);
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void backAndRelease() {
        // Relies on the flag already set in onCreate.
        switchToLastActivity();
        onBackPressed();
    }
}
