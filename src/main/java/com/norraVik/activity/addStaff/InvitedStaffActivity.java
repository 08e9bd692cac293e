/*
 * Shows the staff invitation view under a toolbar with no head menu. The enterprise id is read
 * from the "enterprise_id" extra, defaulting to 2, before the view is created so the view can
 * query it. Back returns to the previous activity.
 */
package com.norraVik.activity.addStaff;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.addStaff.InvitedStaffView;

/**
 * 员工邀请入驻
 */
public class InvitedStaffActivity extends BaseActivityWithToolBar {

    private InvitedStaffView invitedStaffView;
    /**
     * Defaults to 2 when the launching Intent has no "enterprise_id" extra.
     */
    private int enterpriseId = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(InvitedStaffActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        this.enterpriseId = this.getIntent().getIntExtra("enterprise_id", 2);

        this.invitedStaffView = InvitedStaffView.create(this);
        this.showContentView(this.invitedStaffView);
        this.setTitle(R.string.invite_staff_to_company);
    }

    public int getEnterpriseId(){
        return this.enterpriseId;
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
        this.switchToLastActivity();
    }

    @Override
    protected void initViews() {

    }
}
