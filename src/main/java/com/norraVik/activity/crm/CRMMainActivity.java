/*
 * Attaches the main CRM view in a right-filter activity and keeps it in a field. No title and no
 * options items are set here. backAndRelease marks the activity for release and switches to the
 * last activity.
 */
package com.norraVik.activity.crm;

import android.os.Bundle;

import com.norraVik.activity.base.BaseActivityWithRightFilter;
import com.norraVik.view.crm.CRMMainView;

/**
 * the type CRM main activity
 */
public class CRMMainActivity extends BaseActivityWithRightFilter {
    private CRMMainView mainView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        mainView = CRMMainView.create(this);
        this.attachView(mainView);
    }

    @Override
    public void initContent() {
    }

    @Override
    protected void initViews() {

    }

    @Override
    /*
     * （非 Javadoc）
     * @see android.app.Activity#onDestroy()
     */
    public void onDestroy() {
        // Only defers to the base class; the view field is left as it is.
        super.onDestroy();
    }

    @Override
    public void backAndRelease() {
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
    }
}
