/*
 * Binds the label-editing dialog layout to a base view; attaching an activity just defers to the
 * base class.
 */
package com.norraVik.view.memorandum;

import android.widget.EditText;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.view.BaseView;

public class MemoEditLabelView extends BaseView {

    private EditText editText = null;

    public MemoEditLabelView() {
        setLayoutResId(R.layout.dialog_edit_label);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
    }
}
