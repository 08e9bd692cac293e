/*
 * Wraps an AlertDialog whose positive and negative buttons forward to the ok and cancel methods of
 * a CCDialogInterface. One constructor takes custom button labels; the other uses the activity's
 * yes and no strings. Both make the dialog non-cancelable, so the back key or a touch outside
 * cannot close it and only a button ends it. show and dissmiss act only while the dialog exists,
 * and after dissmiss the wrapper cannot be shown again.
 */
package com.norraVik.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.widget.listener.CCDialogInterface;

public class ModleDialog {
    public static final int OK = 1;
    public static final int CANCEL = 0;

    AlertDialog m_dialog = null;
    Handler m_Handler = null;
    int m_dialogResult = -1;
    View m_view = null;

    public ModleDialog(Context _con, String _title, String _text, String _positiveText, String _negativeText, final CCDialogInterface dialogInter) {

        AlertDialog.Builder builderDelete = new AlertDialog.Builder(_con);

        builderDelete.setTitle(_title);
        builderDelete.setMessage(_text);
        builderDelete.setCancelable(false);

        // AlertDialog closes itself after either button is pressed, so the callbacks do not need
        // to dismiss it.
        builderDelete.setNegativeButton(_negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogInter.cancel();
            }
        });
        builderDelete.setPositiveButton(_positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogInter.ok();
            }
        });

        m_dialog = builderDelete.create();
    }

    public ModleDialog(final BaseActivity _act, String _title, String _text, final CCDialogInterface dialogInter) {
        AlertDialog.Builder builderDelete = new AlertDialog.Builder(_act);
        builderDelete.setTitle(_title);
        builderDelete.setMessage(_text);
        builderDelete.setCancelable(false);

        builderDelete.setNegativeButton(_act.getStringRes(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogInter.cancel();
            }
        });
        builderDelete.setPositiveButton(_act.getStringRes(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogInter.ok();
            }
        });

        m_dialog = builderDelete.create();
    }

    public void show() {
        // Does nothing once dissmiss has cleared the dialog.
        if (m_dialog != null) {
            m_dialog.show();
        }
    }

    public void dissmiss() {
        if (m_dialog != null) {
            m_dialog.dismiss();
            if (m_view != null) {
                ViewGroup vg = (ViewGroup) m_view.getParent();

                if (vg != null) {
                    vg.removeView(m_view);
                }
                m_view = null;
            }

            // Clearing the reference makes later show and dissmiss calls do nothing.
            m_dialog = null;
        }
    }
}
