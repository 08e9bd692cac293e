/*
 * Shows the staff activation view under a toolbar with no head menu. It exposes the enterprise id
 * from the "enterprise_id" extra to other code, and back returns to the previous activity.
 */
package com.norraVik.activity.addStaff;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.addStaff.ActivateStaffView;

/**
 *
 * 激活页面
 */
public class ActivateStaffActivity extends BaseActivityWithToolBar {

    private ActivateStaffView activateStaffView;
    /**
     * Stays -1 until onCreate reads the extra, and also when the extra is absent.
     */
    private int enterpriseId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ActivateStaffActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        this.activateStaffView = ActivateStaffView.newInstance(this);
        this.showContentView(this.activateStaffView);
        this.setTitle(R.string.staff_need_activate);

        // Read only after the view has been created and shown, so a getEnterpriseId call made
        // during newInstance still returns -1.
        this.enterpriseId = this.getIntent().getIntExtra("enterprise_id", -1);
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
    protected void initViews() {

    }

    @Override
    public void backAndRelease() {
        this.switchToLastActivity();
    }
}
