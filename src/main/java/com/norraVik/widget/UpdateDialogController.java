/*
 * Runs the login screen's update dialogs as a small state machine: 0 idle, 1 force-update prompt,
 * 2 downloading, 3 update failed. Each method acts only from the states it expects, so only one
 * dialog is tracked at a time. Confirming either prompt returns to 0, sends sub-command 5 to the
 * activity and opens the downloading dialog; progress updates and dismissal take effect only while
 * downloading. A failure that arrives while the controller is busy can be parked with
 * setPendingCheck and shown later by checkPending.
 */
package com.norraVik.widget;

import com.zallarix.iminc.R;
import com.norraVik.activity.LoginActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.FileProgressMessage;
import com.norraVik.widget.newDialog.CommonDialog;
import com.norraVik.widget.newDialog.CommonDialog.CommonDialogBuilder;
import com.norraVik.widget.newDialog.CommonDialog.OnButtonClickListener;

public class UpdateDialogController {

    private LoginActivity activity = null;
    /**
     * 0 idle, 1 force prompt shown, 2 downloading, 3 failure prompt shown.
     */
    private int state = 0;

    // 记下待处理的更新失败提示, 在 checkPending 时弹出
    private boolean pendingCheck = false;

    private CommonDialog downloadingDialog = null;

    public UpdateDialogController(LoginActivity act)
    {
        this.activity = act;
        this.state = 0;
    }

    public void showForceUpdateDialog()
    {
        if (this.state != 0) {

            return;
        }

        (new CommonDialogBuilder(activity))
                .setGravity(0)
                .setMessageRes(R.string.update)
                .setTitleRes(R.string.version_low_need_force_update)
                .setConfirmButton(R.string.update, new OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog commonDialog)
                    {
                        // Back to 0 first, since showDownloadingDialog shows nothing unless the
                        // state is 0.
                        state = 0;
                        activity.sendMessage(FileProgressMessage.createWithSubCmd(5));
                        showDownloadingDialog();
                        return true;
                    }
                })
                .setCancelButton(R.string.exit, new OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog commonDialog)
                    {
                        // The state stays 1 here, so no other update dialog can open while the
                        // exit request is handled.
                        activity.sendExitRequest();
                        return true;
                    }
                })
                .show();

        this.state = 1;
    }

    private void showDownloadingDialog()
    {
        if (this.state != 0) {

            return;
        }

        this.downloadingDialog = (new CommonDialogBuilder(this.activity))
                .setGravity(0)
                .setMessageRes(R.string.downloading_update_and_wait)
                .setCancelable()
                .show();

        // Only from state 2 do progress updates and dismissal take effect.
        this.state = 2;
    }

    public void dismissDownloadingDialog()
    {
        if (this.state != 2) {

            return;
        }

        this.downloadingDialog.dismiss();

        // Returning to idle lets a later failure or force prompt show.
        this.state = 0;
    }

    public void showUpdateFailedDialog()
    {
        Logger2.debug("" + this.state);
        if (this.state != 0) {

            return;
        }

        // Set before the dialog is built; confirming resets it to 0 and starts the download path
        // again.
        this.state = 3;

        (new CommonDialogBuilder(activity))
                .setGravity(0)
                .setMessageRes(R.string.update)
                .setTitleRes(R.string.fail_to_force_update_please_check)
                .setConfirmButton(new OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog commonDialog)
                    {
                        state = 0;
                        activity.sendMessage(FileProgressMessage.createWithSubCmd(5));
                        showDownloadingDialog();
                        return true;
                    }
                })
                .setCancelButton(R.string.exit, new OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(CommonDialog commonDialog)
                    {
                        activity.sendExitRequest();
                        return true;
                    }
                })
                .show();
    }

    public void setDownloadProgress(int progress)
    {
        if (this.state != 2) {

            return;
        }

        this.downloadingDialog.setProgress(progress);
    }

    public boolean isIdle()
    {
        return this.state == 0;
    }

    public void setPendingCheck(boolean pendingCheck)
    {
        this.pendingCheck = pendingCheck;
    }

    public boolean isPendingCheck()
    {
        return this.pendingCheck;
    }

    public void checkPending()
    {
        // Nothing is shown unless a failure was parked.
        if (!this.pendingCheck) {

            return;
        }

        if (this.state == 0) {

            this.showUpdateFailedDialog();
        }

        // Cleared whether or not it showed, so a parked failure notice is dropped if the
        // controller was busy.
        this.pendingCheck = false;
    }
}
