package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.FontSettingView;

/**
 * The font size screen of the common settings: it hosts FontSettingView.
 */
public class FontSettingActivity extends BaseActivityWithToolBar {

    private FontSettingView fontSettingView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(FontSettingActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        fontSettingView = FontSettingView.createView(this);
        showContentView(fontSettingView);
        setTitle(R.string.font_size);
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
