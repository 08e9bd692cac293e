package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.EmoticonManagerView;

/**
 * Emoticon set list (ActivitySwitcher.openEmoticonManager): the BaoZi set and the emoji set with
 * its on/off switch. The "show_emoji" extra is the switch's current state.
 */
public class EmoticonManagerActivity extends BaseActivityWithToolBar {
    private EmoticonManagerView managerView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        this.managerView = EmoticonManagerView.newInstance(this);
        // Read by the view when it builds its adapter, so it is set before showContentView.
        this.managerView.setEditable(getIntent().getBooleanExtra("show_emoji", false));
        showContentView(this.managerView);
        this.setTitle(R.string.my_face_expression);
    }

    @Override
    protected boolean hasHeadMenu() {
        return false;
    }

    @Override
    protected void setupHeadMenuButtons() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void backAndRelease() {
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
        this.onBackPressed();
    }
}
