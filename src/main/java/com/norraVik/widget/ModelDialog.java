/*
 * Wraps a non-cancelable AlertDialog whose two buttons report through a JsPageListener: confirm
 * calls onLoadStart and cancel calls onLoadEnd. A null context leaves the dialog unbuilt, so show
 * and dismiss then do nothing. After dismiss the instance cannot be shown again.
 */
package com.norraVik.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.norraVik.misc.Logger2;
import com.norraVik.widget.list.JsPageListener;

/**
 * 对话框
 */
public class ModelDialog {

    private AlertDialog dialog = null;
    private View dialogParent = null;

    public ModelDialog(Context arg_context, String arg_title, String arg_content,
                       String arg_confirm, String arg_cancel, final JsPageListener arg_listener) {
        if(arg_context == null) {
            Logger2.error("ModelDialog, context is null.");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(arg_context);
        builder.setTitle(arg_title);
        builder.setMessage(arg_content);
        // The back key and outside touches cannot close the dialog, so it closes only through a
        // button or dismiss().
        builder.setCancelable(false);
        builder.setNegativeButton(arg_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg_dialog, int arg_which) {
                arg_listener.onLoadEnd();
            }
        });
        builder.setPositiveButton(arg_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg_dialog, int arg_which) {
                arg_listener.onLoadStart();
            }
        });
        // The dialog is only created here; show() displays it.
        this.dialog = builder.create();
    }

    public void show() {
        if (this.dialog != null) {
            this.dialog.show();
        }
    }

    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            if (this.dialogParent != null) {
                ViewGroup parent = (ViewGroup) this.dialogParent.getParent();
                if (parent != null) {
                    parent.removeView(this.dialogParent);
                }
                this.dialogParent = null;
            }
            // Clearing the reference makes later show or dismiss calls no-ops; showing the dialog
            // again needs a new ModelDialog.
            this.dialog = null;
        }
    }
}
