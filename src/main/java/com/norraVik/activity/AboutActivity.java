/*
 * Shows the about screen on the toolbar base class. onCreate builds an AboutView, shows it as
 * content and sets the title; there is no head menu and the pause and stop hooks are empty.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.AboutView;

public class AboutActivity extends BaseActivityWithToolBar{

    private AboutView aboutView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AboutActivity.class);
        super.onCreate(savedInstanceState);
        // The screen is kept on switching out; only backAndRelease turns release on.
        setReleaseOnSwitchOut(false);

        aboutView = AboutView.newInstance(this);
        showContentView(aboutView);
        setTitle(R.string.about_cc);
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
        // Release is turned on before switching to the last activity and calling onBackPressed.
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
        onBackPressed();
    }

    @Override
    protected void onBasePause() {

    }

    @Override
    protected void onBaseStop() {

    }


}
