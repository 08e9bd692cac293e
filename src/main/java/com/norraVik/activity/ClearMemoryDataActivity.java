/*
 * Shows the clear-memory-data screen from a new ClearMemoryDataView with its title. The screen is
 * kept on switch-out until back turns release on and switches to the last activity.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.ClearMemoryDataView;

public class ClearMemoryDataActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ClearMemoryDataActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        // As on the local record screen, the view is shown without being stored.
        showContentView(ClearMemoryDataView.newInstance(this));


        setTitle(R.string.clear_memory_data);
    }

    @Override
    public boolean hasHeadMenu() {
        return false;
    }

    @Override
    public void setupHeadMenuButtons() {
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
