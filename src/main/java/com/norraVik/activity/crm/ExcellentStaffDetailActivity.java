/*
 * Shows one staff member's detail in a right-filter activity. The id under the "1/" extra builds
 * the page before the view is attached. The activity is marked for release from onCreate onward.
 */
package com.norraVik.activity.crm;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithRightFilter;
import com.norraVik.view.crm.ExcellentStaffDetailView;

/**
 * the type Excellent staff detail activity
 */
public class ExcellentStaffDetailActivity extends BaseActivityWithRightFilter {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(true);
        ExcellentStaffDetailView detailView = ExcellentStaffDetailView.newInstance(this);
        // A missing extra gives -1, which createPage receives as is.
        int id = getIntent().getIntExtra("1/", -1);
        detailView.createPage(id);
        this.attachView(detailView);
        this.setTitle(R.string.staff_detail);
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
