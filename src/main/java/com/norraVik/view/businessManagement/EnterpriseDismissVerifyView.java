/*
 * Checks a verification code before disbanding an enterprise. onCreateView binds the widgets,
 * shows a tip with the user's masked phone and wires the listeners. The countdown button requests
 * a code with sub-command 15, and the dismiss button sends sub-command 3 with the enterprise id
 * and the typed code. Replies on message 41 start the countdown, confirm success by moving to the
 * enterprise main screen, or report failure. setEnterpriseId must be called before the user
 * submits.
 */
package com.norraVik.view.businessManagement;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.businessManagement.EnterpriseDetailActivity;
import com.norraVik.activity.businessManagement.EnterpriseDismissVerifyActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.CountdownButton;
import com.norraVik.widget.list.JsFunctionHandler;

public class EnterpriseDismissVerifyView extends BaseView {

    private TextView tipsView;
    private EditText codeInput;
    private TextView failTipView;
    private ImageButton deleteButton;
    private Button dismissButton;
    private CountdownButton countdownButton;
    private EnterpriseDismissVerifyActivity dismissActivity;
    /**
     * Sent with the disband request and matched against sub-command 3 replies; it is 0 until
     * setEnterpriseId is called.
     */
    private int enterpriseId;
    /**
     * Set on the first tap of dismiss and not cleared here, so the success and failure toasts
     * appear only after the user has submitted.
     */
    private boolean submitted;

    public static EnterpriseDismissVerifyView create(BaseActivity activity) {
        EnterpriseDismissVerifyView view = new EnterpriseDismissVerifyView();
        view.attachActivity(activity);
        return view;
    }
    public EnterpriseDismissVerifyView() {
        this.setLayoutResId(R.layout.act_enterprise_dismiss_verify);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.dismissActivity = (EnterpriseDismissVerifyActivity) activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        tipsView = (TextView) rootView.findViewById(R.id.tv_verify_tips);
        codeInput = (EditText) rootView.findViewById(R.id.et_verify_code);
        deleteButton = (ImageButton) rootView.findViewById(R.id.ibtn_verify_delete);
        dismissButton = (Button) rootView.findViewById(R.id.btn_dismiss_enterprise);
        // Wraps the code button with its idle label, retry label and text colour; the countdown
        // itself starts from the sub-command 15 reply.
        countdownButton = new CountdownButton((Button) rootView.findViewById(R.id.btn_verify_code), dismissActivity.getStringRes(R.string.get_verify_code), dismissActivity.getStringRes(R.string.minutes_can_retry), dismissActivity.getColorRes(R.color.white));
        failTipView = (TextView) rootView.findViewById(R.id.tv_fail_tip);
        UserViewData user = dismissActivity.getMainApp().getEnterpriseData();
        if(user != null) {
            String phone = user.getSignature();
            // Keeps the first three and last two characters with six asterisks between them, so
            // 12345678901 becomes 123******01; strings shorter than six characters do not match
            // and stay unchanged.
            phone = phone.replaceFirst("(.{3}).+(.{2})", "$1******$2");
            String tips = dismissActivity.getStringRes(R.string.disband_enterprise_tips);
            tipsView.setText(String.format(tips, phone));
        }

        setListeners();
        return rootView;
    }

    private void setListeners() {
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交
                submitted = true;
                // The id and code are read when the button is tapped, so a later setEnterpriseId
                // call still applies.
                EnterpriseInfoRequest pm = EnterpriseInfoRequest.ofSubCmd(3);
                Logger2.wtf("debugTest", "DEV EnterpriseDismissVerifyView(onClick) : mEnterpriseId=" + enterpriseId);
                pm.setIntSlot1(enterpriseId);
                pm.setVerifyCode(codeInput.getText().toString());
                dismissActivity.sendMessage(pm);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.setText("");
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only when there is text, and any edit hides the failure
                // tip; INVISIBLE keeps its space so the layout does not shift.
                deleteButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                showTip("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Needs at least four characters: 123 leaves the button disabled, and 1234 enables
                // it.
                dismissButton.setEnabled(!TextUtils.isEmpty(s) && s.length() >= 4);
            }
        });

        countdownButton.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request carries no enterprise id.
                dismissActivity.sendMessage(EnterpriseInfoRequest.ofSubCmd(15));
            }
        });
    }

    @Override
    protected void registerMessageHandler() {
        registerListener(41, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseInfoRequest pm = EnterpriseInfoRequest.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 15:
                        int pmResult = pm.getVerifyResult();
                        int remindSecond = pm.getRemindSeconds();
                        // Results 0 and 2 start the countdown for the reported seconds; every
                        // result still shows the reply's message as a toast.
                        if((pmResult == 0 || pmResult == 2) && countdownButton != null) {
                            countdownButton.startCountdown(remindSecond);
                        }
                        String message = pm.getVerifyMessage();
                        dismissActivity.showToast(message);
                        Logger2.wtf("debugTest", "DEV EnterpriseDismissVerifyView(onBackGroundMsg) : result=" + pmResult + " remind=" + remindSecond + " message=" + message);
                        break;

                    case 3:
                        // Success is handled only for the enterprise this screen was opened for.
                        if(enterpriseId == pm.getIntSlot1()) {
                            if(submitted) {
                                dismissActivity.showToast(dismissActivity.getStringRes(R.string.disband_enterprise_success));
                            }
                            // Registers a handler that matches the detail activity's class name
                            // before switching to the main screen.
                            dismissActivity.addNavigationItem(new JsFunctionHandler() {
                                @Override
                                public boolean handle(String obj) {
                                    return EnterpriseDetailActivity.class.getName().equals(obj);
                                }
                            });
                            ActivitySwitcher.openEnterpriseMain(dismissActivity);
                        }
                        break;
                    
                    case 9:
                        // Failure replies are not matched by id; any of them shows the toast once
                        // the user has submitted.
                        if(submitted) {
                            dismissActivity.showToast(dismissActivity.getStringRes(R.string.fail_to_opt));
                        }
                        break;

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops the countdown before the base class tears the view down.
        if(countdownButton != null) {
            countdownButton.stopCountdown();
        }
        super.onDestroy();
    }

    private void showTip(String tip) {
        failTipView.setText(tip);
        failTipView.setVisibility(TextUtils.isEmpty(tip) ? View.INVISIBLE : View.VISIBLE);
    }

    public void setEnterpriseId(int id) {
        this.enterpriseId = id;
        Logger2.wtf("debugTest", "DEV EnterpriseDismissVerifyView(setEnterpriseId) : mId=" + id);
    }
}
