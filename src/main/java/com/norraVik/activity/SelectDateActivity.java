/*
 * Shows a date picker page built from the intent's extras, with one confirm head-menu item. Going
 * back turns on release-on-switch-out and switches to the last activity without calling
 * onBackPressed.
 */
package com.norraVik.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.SelectDateView;

public class SelectDateActivity extends BaseActivityWithToolBar {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SelectDateActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        Intent intent = getIntent();
        SelectDateView view = SelectDateView.create(this);
        // The view is set up in order: the hash key first, then a page built for the enterprise id
        // (-1 when the extra is missing), then the saved date state.
        view.setExtra(intent.getStringExtra("hash_key"));
        view.createPage(intent.getIntExtra("enterprise_id", -1));
        // Applied after the page exists, so the restored state lands on the built page.
        view.restoreState(intent.getStringExtra("date_data"));
        showContentView(view);
        setTitle(R.string.modify_date);
    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        // Only the label is set; the enabled state is left unchanged.
        this.headMenu.setMenuItem(0, false, R.string.confirm);
    }

    @Override
    public void backAndRelease() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    protected void initViews() {
    }
}
