/*
 * Sends net-disk files, given by key id, to one chosen target. The constructor turns on
 * single-select, so confirming goes through transmitSingle. That asks the file sync manager to
 * request the files for the target and shows a wait dialog. The result arrives as message 39 with
 * sub-command 25: the handler closes the wait dialog and then either toasts success and leaves the
 * screen, or toasts failure and stays. The wait dialog's cancel callback and its timeout callback
 * also leave the screen.
 */
package com.norraVik.serialization.selectMember.transponder;

import android.os.Message;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.CollectionUtil;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.MemberListPM;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.widget.dialog.WaitDialog;

public class TransponderNetDiskFileItem extends TransponderItemBase {
    private String[] mKeyIds;

    private WaitDialog mWaitDialog;

    public TransponderNetDiskFileItem(String[] data) {
        this.mKeyIds = data;
        // Because single-select is on, the base dialog calls transmitSingle, and transmit below is
        // not reached.
        this.mIsSingleSelect = true;
    }

    @Override
    protected boolean transmit(HashList<String, ImageViewData> members) {
        return false;
    }

    @Override
    protected boolean transmitSingle(ImageViewData member) {

        // With null key ids nothing is requested and no wait dialog appears. Returning false keeps
        // the base class from toasting or switching, which is left to the reply handler and the
        // wait dialog.
        if (this.mKeyIds != null) {
            String target = member.getKey();

            this.mAct.getMainApp().getFileSyncMgr().requestWebFile(this.mAct, this.mKeyIds, target);

            this.displayWaitDialog();
        }

        return false;
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        // Empty or null ids give an empty title.
        if (CollectionUtil.isEmpty(this.mKeyIds)) {
            this.mDialogStr = "";
        } else if (this.mKeyIds.length == 1) {
            // With one key, the title uses the file name of the object the file sync manager
            // returns for that id.
            this.mDialogStr = this.mAct.getStringRes(R.string.transmit_file) + this.mAct.getMainApp().getFileSyncMgr().onMemberDelete(this.mKeyIds[0]).getFileName();
        } else {
            // Several keys show a count, for example multi_share_files formatted with 4.
            this.mDialogStr = String.format(this.mAct.getStringRes(R.string.multi_share_files), this.mKeyIds.length);
        }

        Logger2.verbose("dev TransponderNetDiskFileItem initDialog  mDialogStr=" + mDialogStr);
    }


    @Override
    protected void initGetMemberFilter() {
        super.initGetMemberFilter();
        this.mRecentFilter.mIsAcceptMyDevice = false;
        this.mSearchFilter.mIsAcceptMyDevice = false;
    }


    private void displayWaitDialog() {
        // Created once and reused. The isShowing check stops a second confirm from stacking
        // another timer.
        if (this.mWaitDialog == null) {
            this.mWaitDialog = new WaitDialog(this.mAct);
        }
        if (!this.mWaitDialog.isShowing()) {
            // Cancelling leaves the screen at once. When the 5000 timeout passes, a toast is shown
            // and the screen is left, but only if the activity is not finishing.
            this.mWaitDialog.showTimingCancelable(mAct.getStringRes(R.string.the_data_is_loading_please_wait), 5000, new WaitDialog.CancelCheck() {
                @Override
                public boolean canCancel() {
                    switchToNextActivity();
                    return true;
                }
            }, new WaitDialog.TimeoutCheck() {
                @Override
                public boolean shouldDismiss() {
                    if (mAct != null && !mAct.isFinishing()) {
                        mAct.showToastRes(R.string.timeout_to_request);
                        switchToNextActivity();
                    }
                    return true;
                }
            });

        }
    }


    @Override
    protected void registerBackgroundMsgHandler(BaseActivity act) {
        super.registerBackgroundMsgHandler(act);
        act.addMessageHandler(39, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                MemberListPM memberListPM = MemberListPM.fromBundle(msg.getData());
                switch (memberListPM.getSubCMD()) {
                    case 25: {
                        // The dialog may be null if no request was made from this item.
                        if (mWaitDialog != null) {
                            mWaitDialog.dismiss();
                        }
                        // Only mode 0 counts as success. Any other mode shows the fail toast and
                        // keeps the screen open.
                        boolean isSuccess = (memberListPM.getMode() == 0);
                        if (isSuccess) {
                            mAct.showToastRes(R.string.errcode_success);
                            switchToNextActivity();
                        } else {
                            mAct.showToastRes(R.string.errcode_fail);
                        }

                        break;
                    }
                }
            }

        });
    }

}
