/*
 * Base for the app's dialogs. The constructor inflates the given layout, wraps it in an Android
 * Dialog with either a transparent or a masked style, and exposes activity, dialog and contentView
 * to subclasses in this package. show maps one integer to the back-key and outside-touch cancel
 * rules, while dismiss and show log the dialog type.
 */
package com.norraVik.widget.dialog;

import android.app.Dialog;
import android.view.View;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;

/**
 * 一个基础类，为指定类型的对话框做个基类，从而简化代码；
 */
public class BaseDialog {

    BaseActivity activity = null;
    private DialogType type = DialogType.INIT;

    Dialog dialog = null;
    View contentView = null;

    // 枚举对话框类型
    public enum DialogType {
        INIT,
        SIMPLE_TEXT,
        TWO_OPTION_TEXT,
        ONE_OPTION_TEXT,
        INPUTFIELD,
        TITLE_CONTENT,
        PROGRESS,
        TITLED_BUTTONS,
        SPECIFIC,
        PROPAGANDA,
        SIN_OR_MUL_CHOICE,
        TWO_OPTION_OBJECT,
        TWO_OPTION_CHECKBOX,
        TWO_OPTION_IMAGE_VERIFY
    }

    /**
     * 构造函数
     *
     * @param activity
     * @param layout
     * @param  type
     * @param isTransparent
     */
    BaseDialog(BaseActivity activity, int layout, DialogType type, boolean isTransparent) {
        this.activity = activity;
        this.type = type;
        contentView = this.activity.getLayoutInflater().inflate(layout, null);
        // isTransparent picks the transparent_dialog style, otherwise mask_dialog.
        dialog = new Dialog(this.activity, isTransparent ? R.style.transparent_dialog : R.style.mask_dialog);
        dialog.setContentView(contentView);
    }

    // options: 0 不可取消; 2 点击外部也可取消; 其他值仅可返回键取消
    public void show(int options) {

        try
        {
            // Calling show again while the dialog is already visible does nothing, so the cancel
            // options from the first call stay in effect.
            if (dialog == null || dialog.isShowing()) {
                return;
            }
            // Example: options 2 makes the dialog cancelable by back and by an outside touch.
            // Options 1 allows back only, and options 0 allows neither.
            dialog.setCancelable(0 != options);
            dialog.setCanceledOnTouchOutside(2 == options);
            dialog.show();
            Logger2.info("dialog", "showDialog, dialogType=" + getDialogType() + ", cancelType=" + options);
        }
        catch (Exception e)
        {
            // Any exception thrown while showing is logged here and not passed to the caller.
            Logger2.error("BaseDialog show error !");
            e.printStackTrace();
        }
    }

    /**
     * 返回对话框是否显示
     *
     * @return true:显示; false: 不显示
     */
    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * 让对话框消失
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            Logger2.info("dialog", "dismissDialog, dialogType=" + getDialogType());
        }
    }

    private DialogType getDialogType() {
        return type;
    }
}
