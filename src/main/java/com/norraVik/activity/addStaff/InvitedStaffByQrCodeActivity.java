/*
 * Shows the QR invitation view, built from the "qr_url", "company_name" and "deadline" extras,
 * under a toolbar with a single "more" head item. Release on switch-out is off while the screen is
 * open and is turned on only when the user leaves with back.
 */
package com.norraVik.activity.addStaff;

import android.os.Bundle;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.addStaff.InvitedStaffByQrCodeView;

public class InvitedStaffByQrCodeActivity extends BaseActivityWithToolBar {

    private InvitedStaffByQrCodeView qrCodeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(InvitedStaffByQrCodeActivity.class);
        super.onCreate(savedInstanceState);
        this.setReleaseOnSwitchOut(false);

        // The string extras are null when absent, and deadline falls back to -1.
        this.qrCodeView = InvitedStaffByQrCodeView.create(
                this,
                this.getIntent().getStringExtra("qr_url"),
                this.getIntent().getStringExtra("company_name"),
                this.getIntent().getIntExtra("deadline", -1));

        this.showContentView(this.qrCodeView);
        this.setTitle(R.string.invite_by_qr);
    }

    @Override
    public boolean hasHeadMenu() {
        return true;
    }

    @Override
    public void setupHeadMenuButtons() {
        // Item 0 is shown with the bar_btn_more icon; the true argument is passed through
        // unchanged to setMenuItem.
        this.headMenu.setMenuItem(0, true, R.drawable.bar_btn_more);
    }

    @Override
    protected void onRestart() {
        // Only delegates to the superclass and adds no behaviour.
        super.onRestart();
    }

    @Override
    public void backAndRelease() {
        // Turned on just before switching away, so the release applies only when leaving through
        // back.
        this.setReleaseOnSwitchOut(true);
        this.switchToLastActivity();
    }

    @Override
    protected void initViews() {

    }
}
