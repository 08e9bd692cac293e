/*
 * Shows a QR-code login view for the item passed in the intent's "item" extra. The title comes
 * from the item's resource id when positive and from its text otherwise. Release-on-switch-out is
 * on from creation.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.objects.other.QRCode.QRCodeLogin.QRCodeBaseItem;
import com.norraVik.view.QRCodeLoginView;

public class QRCodeLoginActivity extends BaseActivityWithToolBar {
    private QRCodeLoginView loginView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(QRCodeLoginActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(true);
        // The item must be present: it is used below without a null check.
        QRCodeBaseItem item = (QRCodeBaseItem) getIntent().getSerializableExtra("item");
        this.loginView = QRCodeLoginView.create(this, item);
        showContentView(this.loginView);
        // Resource id above 0 is used; otherwise the plain title string.
        if (item.getTitleRes() > 0) {
            setTitle(item.getTitleRes());
        } else {
            setToolbarTitle(item.getTitle());
        }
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
        // Relies on the flag set in onCreate; no onBackPressed follows.
        switchToLastActivity();
    }
}
