/*
 * Shows the enterprise search view. The intent's "start_status" extra chooses where back leads:
 * status 2 opens the main screen, and any other value returns to the last activity.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.SearchEnterpriseView;

public class SearchEnterpriseActivity extends BaseActivityWithToolBar {
    /**
     * Defaults to 1 both here and when the extra is missing.
     */
    private int startStatus = 1;
    private SearchEnterpriseView searchView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(SearchEnterpriseActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        getWindow().setSoftInputMode(32);
        this.searchView = SearchEnterpriseView.create(this);
        showContentView(this.searchView);
        // Read after the view is shown; only backAndRelease uses it.
        this.startStatus = getIntent().getIntExtra("start_status", 1);
        setTitle(R.string.search_enterprise);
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
        setReleaseOnSwitchOut(true);
        // For example, status 1 or 3 takes the else branch; no onBackPressed follows either route.
        if (this.startStatus == 2) {
            ActivitySwitcher.openMainDefault(this);
        } else {
            switchToLastActivity();
        }
    }
}
