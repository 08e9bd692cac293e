/*
 * Drives a registration form with a single name field. onCreateView finds the name edit, register
 * button and error hint, caps the name at 50 characters, attaches IncNameFocusListener and
 * IncRegisterClickListener with this view, and clears the field. submitAccount closes the keyboard
 * and sends a check-name RegisterPM through the activity. Replies of type 24 reach
 * IncRegisterMsgHandler, and onDestroy dismisses the loading dialog if one was created.
 */
package com.norraVik.view.register;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.register.RegisterIncActivity;
import com.norraVik.misc.InputUtil;
import com.norraVik.processPM.RegisterPM;
import com.norraVik.view.BaseView;
import com.norraVik.widget.LoadingDialog;

public class RegisterIncView extends BaseView {
    /**
     * Attaches the activity before the view is created, because submitAccount and the loading
     * dialog use it.
     */
    public static RegisterIncView newInstance(RegisterIncActivity activity) {
        RegisterIncView view = new RegisterIncView();
        view.attachActivity(activity);
        return view;
    }

    public RegisterIncView() {
        setLayoutResId(R.layout.inc_register);
    }

    RegisterIncActivity activity = null;

    EditText nameEdit = null;
    private Button registerButton = null;
    private TextView nameErrorHint = null;

    @Override
    public void attachActivity(BaseActivity activity) {
        // A repeat attach of the same activity is skipped, and the cast throws for any other
        // activity type.
        if (this.activity != activity) {
            this.activity = (RegisterIncActivity) activity;
            super.attachActivity(activity);
        }
    }

    // 显示

    private LoadingDialog loadingDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the base class's returned view as rootView for the lookups below.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        nameEdit = (EditText) rootView.findViewById(R.id.et_name);
        registerButton = (Button) rootView.findViewById(R.id.btn_register);
        nameErrorHint = (TextView) rootView.findViewById(R.id.tv_hint_name_error);

        initListeners();

        resetViews();

        return rootView;
    }

    private void initListeners() {
        InputFilter[] filter = InputUtil.getLengthFilter(50);
        nameEdit.setFilters(filter);
        nameEdit.setOnFocusChangeListener(new IncNameFocusListener(this));

        registerButton.setOnClickListener(new IncRegisterClickListener(this));
    }

    private void resetViews() {
        nameEdit.setText("");
        nameErrorHint.setVisibility(View.INVISIBLE);
    }

    //--- 验证 ---
    private boolean checkName(String s) {
        // Same rule as the account form: the name must be non-empty and contain only CJK
        // ideographs U+4E00 to U+9FA5, ASCII letters and digits. For example, "ab 1" leaves a
        // space, so the hint is shown and false is returned.
        boolean isInvalid = s == null || s.length() == 0;
        if (isInvalid == false) {
            s = s.replaceAll("[\u4E00-\u9FA5]*", "");
            s = s.replaceAll("[a-z]*", "");
            s = s.replaceAll("[A-Z]*", "");
            s = s.replaceAll("[0-9]*", "");

            isInvalid = s.length() != 0;
        }
        nameErrorHint.setVisibility(isInvalid ? View.VISIBLE : View.INVISIBLE);
        return !isInvalid;
    }

    //--- 页面跳转与通信 ---

    private void showLoading(String text) {
        // The dialog is created on first use and then reused. Cancelling it finishes the activity.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }

        loadingDialog.show(text, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });
    }

    final void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    final void submitAccount(String accountName) {
        // Closes the keyboard before the name check is sent.
        activity.closeSoftInput(nameEdit);

        RegisterPM pm = RegisterPM.genCheckNamePM(accountName);
        activity.sendMessage(pm);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog before the base teardown, so it does not stay on screen after the
        // view.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    protected void registerMessageHandler() {
        addMessageHandler(24, new IncRegisterMsgHandler(this));
    }
}
