/*
 * Staff detail list in a right-filter activity, titled with the staff detail string and with a
 * search button at options item 0. The activity is marked for release in onCreate and again in
 * backAndRelease before it switches to the last activity.
 */
package com.norraVik.activity.crm;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithRightFilter;
import com.norraVik.view.crm.ExcellentStaffDetailListView;

public class ExcellentStaffDetailListActivity extends BaseActivityWithRightFilter {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(true);
        attachView(ExcellentStaffDetailListView.newInstance(this));
        this.setTitle(R.string.staff_detail);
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
