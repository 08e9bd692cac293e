/*
 * Hosts a QR scan detail view without a toolbar, set up from the intent's "scanExtra" object. The
 * back key goes to the view first and falls back to returning to the last activity. Scanning is
 * paused on every pause.
 */
package com.norraVik.activity;

import android.os.Bundle;

import com.norraVik.serialization.QRScan.QRScanBase;
import com.norraVik.view.QRCodeScanDetailView;

public class QRCodeScanActivity extends BaseActivity {
    private QRCodeScanDetailView scanDetailView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(QRCodeScanActivity.class);
        super.onCreate(savedInstanceState);
        this.scanDetailView = QRCodeScanDetailView.newInstance(this);
        // The scan data is handed over before the view becomes current.
        this.scanDetailView.setScanBase((QRScanBase) getIntent().getSerializableExtra("scanExtra"));
        setCurrentView(this.scanDetailView);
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
    protected boolean handleBackKey() {
        // The view may consume back itself. Otherwise, or when there is no view, the screen leaves
        // through backAndRelease.
        if (getCurrentView() == null || !getCurrentView().onKeyEvent(android.view.KeyEvent.KEYCODE_BACK)) {
            backAndRelease();
        }
        // Always true, so the back key never reaches default handling.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called after the base pause; the view must exist, since there is no null check.
        this.scanDetailView.pauseScan();
    }
}
