/*
 * Shows a job picker whose mode comes from the intent's "modify_type" extra (0 by default). Its
 * head menu holds a save item that starts disabled. Going back switches to the previous activity
 * and then also calls onBackPressed.
 */
package com.norraVik.activity.businessManagement;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.businessManagement.SelectJobView;

public class SelectJobActivity extends BaseActivityWithToolBar {

    private SelectJobView selectJobView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.isActivityOf(SelectJobActivity.class);
        // Unlike the other pages here, the release flag is set before super.onCreate rather than
        // after it.
        this.setReleaseOnSwitchOut(true);
        super.onCreate(savedInstanceState);

        this.selectJobView = SelectJobView.create(this);
        Intent intent = this.getIntent();
        this.selectJobView.setMode(intent.getIntExtra("modify_type", 0));
        this.showContentView(this.selectJobView);

        this.setTitle(R.string.select_job);

    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        this.headMenu.setMenuItem(0,false,R.string.save);
        // The save item starts disabled, and nothing in this class enables it again.
        this.headMenu.setItemEnabled(0,false);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void backAndRelease() {
        this.switchToLastActivity();
        this.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.selectJobView = null;
    }
}
