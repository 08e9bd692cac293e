/*
 * Attaches the custom-add-and-visitor chart view in a right-filter activity, with no options items
 * set. The activity is marked for release already in onCreate, and backAndRelease repeats that
 * before switching to the last activity.
 */
package com.norraVik.activity.crm;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithRightFilter;
import com.norraVik.view.crm.chart.CustomAddAndVisitorView;

/**
 * the type Custom add and visitor activity
 */
public class CustomAddAndVisitorActivity extends BaseActivityWithRightFilter {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(true);
        attachView(CustomAddAndVisitorView.newInstance(this));
        this.setTitle(R.string.custom_add_detail);
    }

    @Override
    public void initContent() {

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
