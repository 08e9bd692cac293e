/*
 * Dialog for the commercial guide, using the transparent style and pinned to the window's top-left
 * corner. Clicking the known button runs only the caller's listener, so that listener decides
 * whether to dismiss the dialog.
 */
package com.norraVik.widget.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

/***
 * 商务引导对话框
 */

public class CommercialGuideDialog extends BaseDialog {

    private Button knownButton = null;

    /***
     * 构造函数
     * @param activity
     * @param onClickListener 了解按钮的点击事件的处理程序
     */
    public CommercialGuideDialog(BaseActivity activity, View.OnClickListener onClickListener) {
        super(activity, R.layout.dialog_commercial_guide, DialogType.SPECIFIC, true);
        // The window exists once BaseDialog's constructor has created the Dialog, so its gravity
        // can be set here.
        dialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
        knownButton = (Button) (contentView.findViewById(R.id.btn_known));
        knownButton.setOnClickListener(onClickListener);

    }
}
