package com.norraVik.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.norraVik.misc.Logger2;

/**
 * A modal "please wait" dialog. It can end by itself after a timeout, and the back key can cancel
 * it when a cancel condition is given; without one the back key is ignored. Each show replaces
 * what the previous show set up.
 */
public class LoadingDialog {

    /**
     * Called when the timeout passes while the dialog is still showing. Returning true closes it.
     */
    public interface LoadingDialogCallback {
        boolean onTimeout();
    }

    /**
     * Called when the user presses back while the dialog is showing. Returning true closes it.
     */
    public interface DismissCondition {
        boolean onCancel();
    }

    private Context context = null;
    private ProgressDialog dialog = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timeoutTask = null;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    public void show(String message) {
        this.show(message, 0, null, null);
    }

    public void show(String message, DismissCondition cancelCondition) {
        this.show(message, 0, cancelCondition, null);
    }

    public void show(String message, long timeout, LoadingDialogCallback callback) {
        this.show(message, timeout, null, callback);
    }

    /**
     * A timeout of 0 or less never ends the dialog by itself.
     */
    public void show(String message, long timeout, final DismissCondition cancelCondition, final LoadingDialogCallback callback) {
        this.cancelTimeout();
        if (this.dialog == null) {
            this.dialog = new ProgressDialog(this.context);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setCancelable(false);
        }
        this.dialog.setMessage(message);
        this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP && cancelCondition != null && cancelCondition.onCancel()) {
                    LoadingDialog.this.dismiss();
                }
                return true;
            }
        });
        try {
            this.dialog.show();
        } catch (Exception e) {
            Logger2.error("LoadingDialog, show failed: " + e.getMessage());
        }
        if (timeout > 0) {
            this.timeoutTask = new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.this.timeoutTask = null;
                    if (LoadingDialog.this.isShowing() && (callback == null || callback.onTimeout())) {
                        LoadingDialog.this.dismiss();
                    }
                }
            };
            this.handler.postDelayed(this.timeoutTask, timeout);
        }
    }

    private void cancelTimeout() {
        if (this.timeoutTask != null) {
            this.handler.removeCallbacks(this.timeoutTask);
            this.timeoutTask = null;
        }
    }

    public void setMessage(String message) {
        if (this.dialog != null) {
            this.dialog.setMessage(message);
        }
    }

    public boolean isShowing() {
        return this.dialog != null && this.dialog.isShowing();
    }

    public void dismiss() {
        this.cancelTimeout();
        if (this.dialog != null && this.dialog.isShowing()) {
            try {
                this.dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 对话框所在窗口已不存在时忽略此异常
            }
        }
    }
}
