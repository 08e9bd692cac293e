/*
 * Shared base for netdisk views that starts downloads and upload continuations through the app's
 * file sync manager. It checks the network state first and asks for confirmation on some network
 * types. startTransfer sends two path lists at once, while startSingleTransfer sends downloads
 * only and then calls the onTransferStarted hook, which does nothing here. The handler for code 39
 * and sub-command 26 asks the user whether to go on, but only while the activity is on top. It
 * then splits the reported paths into downloads and upload continuations by their parsed size, and
 * toStringArray turns those lists into the arrays the sync manager takes.
 */
package com.norraVik.view.netdisk;

import android.os.Message;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.net.NetWorkStateMgr;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.processPM.MemberListPM;
import com.norraVik.view.BaseView;
import com.norraVik.widget.newDialog.CommonDialog;

public class NetdiskBaseView extends BaseView {
    /**
     * Returns null for a null or empty list, otherwise an array of the same size filled by each
     * item's index; e.g. a two-item list gives a two-element array.
     */
    String[] toStringArray(ConcurrentObjectList<String> list) {
        // result is final so the anonymous consumer below can write into it.
        final String[] result = list == null || list.size() == 0 ? null : new String[list.size()];

        if (list != null && list.size() != 0) {
            list.forEach(new ConcurrentObjectList.IndexedConsumer<String>() {
                @Override
                public void accept(int index, String item) {
                    result[index] = item;
                }
            });
        }

        return result;
    }



    /**
     * 下载和继续上传
     * @param files     - 下载
     */
    public void startTransfer(String[] files, final String[] optional) {
        final BaseActivity activity = this.getBaseActivity();
        // Nothing happens when the view has no activity or when both arrays are null or empty;
        // when only one is given, the other is still passed on as is.
        if (activity == null)
            return;

        if ((files == null || files.length == 0) && (optional == null || optional.length == 0))
            return;

        final String[] file  = files;

        // Any network state other than 3 only shows an error toast. Otherwise, if
        // isSupportedNetType accepts the current network type, the transfer waits for the dialog's
        // confirm button; on any other type it starts at once.
        if (activity.getMainApp().getNetworkState().getState() != 3) {
            // 网络异常
            activity.showToast(activity.getStringRes(R.string.net_error_please_check));

        } else if (NetWorkStateMgr.isSupportedNetType(NetWorkStateMgr.getNetworkType(activity.getMainApp()))) {
            // 二次确认
            new CommonDialog.CommonDialogBuilder(activity).setGravity(2)
                    .setTitleWithColor(R.string.current_environment_is_mobile_continue_or_not, R.color.red)
                    .setConfirmButton(new CommonDialog.OnButtonClickListener() {
                        @Override
                        public boolean onButtonClick(CommonDialog commonDialog) {
                            activity.getMainApp().getFileSyncMgr().requestDownload(activity, file);
                            activity.getMainApp().getFileSyncMgr().requestContinueUpload(activity, optional);
                            return true;
                        }
                    })
                    .setCancelButton(new CommonDialog.OnButtonClickListener() {
                        @Override
                        public boolean onButtonClick(CommonDialog commonDialog) {
                            return true;
                        }
                    })
                    .show();
        } else {
            activity.getMainApp().getFileSyncMgr().requestDownload(activity, file);
            activity.getMainApp().getFileSyncMgr().requestContinueUpload(activity, optional);
        }
    }



    void startSingleTransfer(final String[] files) {
        final BaseActivity activity = this.getBaseActivity();
        if (activity == null)
            return;

        // Same checks as startTransfer, but for downloads only; onTransferStarted runs right after
        // the download request, either on confirm or at once.
        if ( files == null || files.length == 0)
            return;

        if (activity.getMainApp().getNetworkState().getState() != 3) {
            // 网络异常
            activity.showToast(activity.getStringRes(R.string.net_error_please_check));

        } else if (NetWorkStateMgr.isSupportedNetType(NetWorkStateMgr.getNetworkType(activity.getMainApp()))) {
            // 二次确认
            new CommonDialog.CommonDialogBuilder(activity).setGravity(2)
                    .setTitleWithColor(R.string.current_environment_is_mobile_continue_or_not, R.color.red)
                    .setConfirmButton(new CommonDialog.OnButtonClickListener() {
                        @Override
                        public boolean onButtonClick(CommonDialog commonDialog) {
                            activity.getMainApp().getFileSyncMgr().requestDownload(activity, files);
                            onTransferStarted(files);
                            return true;
                        }
                    })
                    .setCancelButton(new CommonDialog.OnButtonClickListener() {
                        @Override
                        public boolean onButtonClick(CommonDialog commonDialog) {
                            return true;
                        }
                    })
                    .show();
        } else {
            activity.getMainApp().getFileSyncMgr().requestDownload(activity, files);
            onTransferStarted(files);
        }
    }




    /**
     * Hook called after a single transfer is requested; subclasses in this package may override
     * it.
     */
    void onTransferStarted(String[] files){
        return;
    }


    @Override
    protected void registerMessageHandler() {
        registerListener(39, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                MemberListPM pm = MemberListPM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    // 0x1a 通知客户端切换wifi到网络
                    case 26:

                        final BaseActivity activity = getBaseActivity();
                        if (activity == null) return;

                        // The dialog is shown only while this view's activity is the top activity,
                        // and only when the message carries at least one path.
                        if (!activity.getMainApp().getActivityTracker().isTopActivity(activity)) return;

                        final String[] paths = pm.getStrings();
                        if (paths == null || paths.length == 0) return;


                        new CommonDialog.CommonDialogBuilder(activity).setGravity(2)
                                .setTitleWithColor(R.string.current_net_change_from_wifi_to_mobile_continue_or_not, R.color.red)
                                .setConfirmButton(new CommonDialog.OnButtonClickListener() {
                                    @Override
                                    public boolean onButtonClick(CommonDialog commonDialog) {
                                        ConcurrentObjectList<String> continueList = new ConcurrentObjectList<String>();
                                        ConcurrentObjectList<String> downloadList = new ConcurrentObjectList<String>();

                                        for (String f : paths) {
                                            // A path whose parsed size is invalid goes to upload
                                            // continuation, and every other path is downloaded. An
                                            // empty group becomes null through toStringArray
                                            // before it is handed to the sync manager.
                                            long size = TransferTask.parseKeySize(f);
                                            if (TransferTask.isInvalidSize(size)) {
                                                continueList.add(f);
                                            } else {
                                                downloadList.add(f);
                                            }
                                        }

                                        activity.getMainApp().getFileSyncMgr().requestDownload(activity, toStringArray(downloadList));
                                        activity.getMainApp().getFileSyncMgr().requestContinueUpload(activity, toStringArray(continueList));

                                        return true;
                                    }
                                })
                                .setCancelButton(new CommonDialog.OnButtonClickListener() {
                                    @Override
                                    public boolean onButtonClick(CommonDialog commonDialog) {
                                        return true;
                                    }
                                }).show();

                        break;
                }
            }
        });
    }
}
