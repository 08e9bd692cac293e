/*
 * Hosts the group-management screen for one group and feeds it the group's data from the launching
 * intent. The view is built in onCreate, and the same intent extras are pushed into it again on
 * every resume. Leaving the screen turns on release-on-switch-out, opens the group info screen for
 * the view's current group identity, then runs the normal back handling.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.NormalGroupManagerView;

public class NormalGroupManagerActivity extends BaseActivityWithToolBar {
    /**
     * Created once in onCreate; registerMessageHandlers skips it while it is still null.
     */
    private NormalGroupManagerView groupManagerView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(NormalGroupManagerActivity.class);
        super.onCreate(savedInstanceState);
        // Kept off while the screen is in use; only backAndRelease turns it on.
        setReleaseOnSwitchOut(false);
        this.groupManagerView = NormalGroupManagerView.create(this);
        // Must run after the view exists, or the null check skips the group id, role and type.
        registerMessageHandlers();
        this.groupManagerView.setGroupName(getIntent().getStringExtra("groupName"));
        showContentView(this.groupManagerView);
        setTitle(R.string.group_manager);
    }

    @Override
    public boolean hasHeadMenu() {
        return false;
    }

    @Override
    public void setupHeadMenuButtons() {
    }

    private void registerMessageHandlers() {
        // Missing extras fall back to defaults: group id 0, rank 0, and type 2 read from the
        // "enterprise_id" extra.
        int groupID = getIntent().getIntExtra("groupID", 0);
        int userRole = getIntent().getIntExtra("userRank", 0);
        int groupType = getIntent().getIntExtra("enterprise_id", 2);
        if (this.groupManagerView != null) {
            this.groupManagerView.setGroupId(groupID);
            this.groupManagerView.setUserRole(userRole);
            this.groupManagerView.setGroupType(groupType);
        }
    }

    @Override
    public void onResume() {
        // Re-applies the current intent's extras before the base resume runs.
        registerMessageHandlers();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void backAndRelease() {
        setReleaseOnSwitchOut(true);
        // The group info screen is opened with the identity the view holds now, which may differ
        // from the incoming extra.
        ActivitySwitcher.openNorGroupInfo(this, this.groupManagerView.getGroupIdentity());
        onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
