package com.norraVik.widget.newDialog;

import android.app.Dialog;
import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;

/**
 * Dialog window of CommonDialog. rootView is the dialog's inflated layout; applyBuilder puts it in
 * the window once all its views are set up.
 */
public class BaseCommonDialog extends Dialog {
    View rootView = null;

    BaseCommonDialog(BaseActivity activity, boolean isTransparent) {
        super(activity, isTransparent ? R.style.transparent_dialog : R.style.mask_dialog);
    }

    void applyBuilder(View view) {
        setContentView(view);
    }

    /**
     * options: 0 not cancelable; 2 also cancelled by a touch outside; any other value only by the
     * back key.
     */
    public void show(int options) {
        setCancelable(0 != options);
        setCanceledOnTouchOutside(2 == options);
        try {
            show();
        } catch (Exception e) {
            // Shown on a window that is gone; the caller gets no failure signal.
            Logger2.error("dialog", "BaseCommonDialog show error=" + e.getMessage());
        }
    }
}
