/*
 * Lists the departments passed in the intent's "departments" string array. Release-on-switch-out
 * is on from creation. Going back switches to the last activity and then runs normal back
 * handling. The menu key is swallowed, and the base pause and stop hooks are replaced with empty
 * bodies.
 */
package com.norraVik.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.ReviewDepartmentView;

public class ReviewDepartmentActivity extends BaseActivityWithToolBar {
    /**
     * Both the intent and its extras are kept as fields after onCreate.
     */
    private Bundle extras = null;
    private Intent intent = null;
    private ReviewDepartmentView reviewView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ReviewDepartmentActivity.class);
        // Set before the base onCreate, so it is on from the start.
        setReleaseOnSwitchOut(true);
        super.onCreate(savedInstanceState);
        this.reviewView = ReviewDepartmentView.newInstance(this);
        this.intent = getIntent();
        this.extras = this.intent.getExtras();
        // The intent must carry extras; a missing array is passed on to the view as it is.
        String[] department = this.extras.getStringArray("departments");
        this.reviewView.addDepartments(department);
        showContentView(this.reviewView);
        setTitle(R.string.department);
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
        switchToLastActivity();
        onBackPressed();
    }

    @Override
    protected boolean onMenuKey() {
        return true;
    }

    @Override
    protected void onBasePause() {
    }

    @Override
    protected void onBaseStop() {
    }
}
