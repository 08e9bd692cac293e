/*
 * Shows the photo picker grid with a single cancel-labelled head-menu item whose enabled state
 * follows a flag set through queryFlag. Going back always reopens the photo album. Before that,
 * the selection is kept for modes 5, 11, 12, 13 and 15 and cleared for any other mode.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.view.PhotoSelectView;

public class PhotoSelectActivity extends BaseActivityWithToolBar {
    private boolean confirmEnabled = false;
    private PhotoSelectView selectView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(PhotoSelectActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        this.selectView = PhotoSelectView.create(this);
        // Orientation is checked after the view exists and before it is shown.
        checkScreenOrientation();
        showContentView(this.selectView);
    }

    @Override
    protected void initViews() {
    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        this.headMenu.setMenuItem(0, false, R.string.cancel);
        // Reflects the flag only as of the time this method runs.
        this.headMenu.setItemEnabled(0, this.confirmEnabled);
    }

    @Override
    public void backAndRelease() {
        setReleaseOnSwitchOut(true);
        ImageSelectManager imgSelectMgr = getMainApp().getImageSelectManager();
        // Modes 5, 11, 12, 13 and 15 keep the selection; for example, mode 6 clears it before the
        // album opens.
        if (!(imgSelectMgr.getMode() == 12 || imgSelectMgr.getMode() == 5 || imgSelectMgr.getMode() == 15 || imgSelectMgr.getMode() == 13 || imgSelectMgr.getMode() == 11)) {
            imgSelectMgr.clearSelection();
        }
        ActivitySwitcher.openPhotoAlbum(this);
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base destroy; the null check covers a view that was never created.
        if (this.selectView != null) {
            this.selectView.dismissUploadingDialog();
        }
    }

    public void queryFlag(boolean flag) {
        this.confirmEnabled = flag;
    }
}
