/*
 * Shows one customer's detail page under a toolbar with a more button; the "customId" extra
 * selects the customer. The id is handed to the view before the view is shown, and backAndRelease
 * marks the activity for release and switches back without calling onBackPressed.
 */
package com.norraVik.activity.crm;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.crm.CRMCustomDetailView;

/**
 * the type CRM custom detail activity
 */
public class CRMCustomDetailActivity extends BaseActivityWithToolBar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);
        // A missing extra yields -1, which is passed to the view unchanged.
        int id = getIntent().getIntExtra("customId", -1);
        CRMCustomDetailView detailView = CRMCustomDetailView.create(this);
        detailView.setCustomId(id);
        this.showContentView(detailView);

        this.setTitle(R.string.custom_detail);
    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        headMenu.setMenuItem(0, true, R.drawable.bar_btn_more);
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
