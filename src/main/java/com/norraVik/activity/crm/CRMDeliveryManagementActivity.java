/*
 * Shows the delivery-management view in a right-filter activity, with a search button at options
 * item 0. The activity stays alive while switched out until backAndRelease marks it for release
 * and switches to the last activity.
 */
package com.norraVik.activity.crm;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithRightFilter;
import com.norraVik.view.crm.CRMDeliveryManagementView;

/**
 * the type CRM delivery management activity
 */
public class CRMDeliveryManagementActivity extends BaseActivityWithRightFilter {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        CRMDeliveryManagementView deliveryManagementView = CRMDeliveryManagementView.create(this);
        this.attachView(deliveryManagementView);
        this.setTitle(R.string.delivery_management);
    }

    @Override
    public void initContent() {
        // initContent is the hook where this activity fills the options menu, and only item 0 is
        // set here.
        optionsMenuHelper.setMenuItem(0, true, R.drawable.btn_search);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void backAndRelease() {
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
    }
}
