/*
 * Shows a static view with the open-source description under a fixed toolbar title.
 * Release-on-switch-out stays off until the user goes back; the back path then returns to the
 * previous activity.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.OpenSourceDescriptionView;

public class OpenSourceDescriptionActivity extends BaseActivityWithToolBar {
    private OpenSourceDescriptionView descriptionView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turned back on only in backAndRelease.
        setReleaseOnSwitchOut(false);
        this.descriptionView = OpenSourceDescriptionView.create(this);
        showContentView(this.descriptionView);
        setTitle(R.string.opensource_description);
    }

    @Override
    protected void initViews() {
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
        // Set before switching so the switch releases this screen.
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }
}
