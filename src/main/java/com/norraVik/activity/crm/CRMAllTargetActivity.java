/*
 * Shows the all-targets view in a search toolbar activity, with a search button as options item 0.
 * The keep-alive flag is set before super.onCreate runs, and backAndRelease only switches to the
 * last activity without calling onBackPressed.
 */
package com.norraVik.activity.crm;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.view.crm.CRMAllTargetView;

/**
 * the type CRM all target activity
 */
public class CRMAllTargetActivity extends BaseActivityWithSearchToolbar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setReleaseOnSwitchOut(false);
        super.onCreate(savedInstanceState);
        CRMAllTargetView targetView = CRMAllTargetView.newInstance(this);
        this.attachView(targetView);
        this.setTitle(R.string.set_target);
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
