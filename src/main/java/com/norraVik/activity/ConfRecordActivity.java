package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.ConfRecordView;

/**
 * The record of past conference calls. Tapping one shows its members; the page can start a new
 * conference call from there.
 */
public class ConfRecordActivity extends BaseActivityWithToolBar {

    private ConfRecordView recordView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(ConfRecordActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        recordView = ConfRecordView.newInstance(this);
        showContentView(recordView);
        setTitle(R.string.rtv_conference);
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
        switchToLastActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recordView = null;
    }
}
