/*
 * Shows the payment management chart view in a right-filter activity, with a search button at
 * options item 0. The activity stays alive when switched out; backAndRelease marks it for release
 * and switches to the last activity without calling onBackPressed.
 */
package com.norraVik.activity.crm;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithRightFilter;
import com.norraVik.view.crm.chart.PaymentManagementView;

/**
 * the type Payment management activity
 */
public class PaymentManagementActivity extends BaseActivityWithRightFilter {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        PaymentManagementView paymentManagementView = PaymentManagementView.newInstance(this);
        attachView(paymentManagementView);
        this.setTitle(R.string.payment_management);
    }

    @Override
    public void initContent() {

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
