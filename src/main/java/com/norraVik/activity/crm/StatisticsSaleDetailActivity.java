/*
 * Shows the sales statistics detail view in a right-filter activity titled with the
 * contract_management string, with search at options item 0. The activity stays alive until
 * backAndRelease marks it for release and switches to the last activity.
 */
package com.norraVik.activity.crm;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithRightFilter;
import com.norraVik.view.crm.chart.StatisticsSaleDetailView;

/**
 * the type Statistics sale detail activity
 */
public class StatisticsSaleDetailActivity extends BaseActivityWithRightFilter {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        attachView(StatisticsSaleDetailView.newInstance(this));

        this.setTitle(R.string.contract_management);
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
