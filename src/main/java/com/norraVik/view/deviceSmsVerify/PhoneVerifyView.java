/*
 * Lets the user confirm a change to the device SMS-verification switch with a code sent to the
 * account's bound phone. The number is read from the app's SelfViewData when the view is created,
 * and the requested switch state is set through setSmsVerifyEnabled. Tapping the countdown button
 * sends command 38, whose reply on message 6 starts the countdown. Confirming sends SafeSettingPM
 * 41 with the code and the switch state and disables the button until the reply on message 8
 * re-enables it. On success the new state is posted on the local event bus and the safe-setting
 * screen is opened.
 */
package com.norraVik.view.deviceSmsVerify;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ActivityLauncher;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.bus.LocalEventBus;
import com.norraVik.core.MessageDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.SimplePM;
import com.norraVik.processPM.SafeSettingPM;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.SelfViewData;
import com.norraVik.widget.CountdownButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备短信验证页面 提交验证码和发送验证码
 */
@ViewLayoutId(R.layout.phone_verify_layout)
public class PhoneVerifyView extends BaseView {

    private TextView hintText = null;
    private Button confirmButton = null;
    private EditText verifyCodeEdit = null;
    /**
     * Built in onCreateView; the sub-command 38 handler uses it without a null check, so that
     * reply is expected only after the view exists.
     */
    private CountdownButton verifyCodeCountdown = null;

    /**
     * Stays null when no SelfViewData is available or it has no number; checkPhoneBound then
     * blocks both buttons with a toast.
     */
    private String phoneNumber = null;

    /**
     * Sent as the requested state along with the code; it stays false until setSmsVerifyEnabled is
     * called.
     */
    private boolean smsVerifySwitch = false;

    public static PhoneVerifyView create(BaseActivity baseActivity) {
        PhoneVerifyView phoneVerifyView = new PhoneVerifyView();
        phoneVerifyView.setHostActivity(baseActivity);
        return phoneVerifyView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.verifyCodeEdit = (EditText) (this.rootView.findViewById(R.id.etVerify));
        this.confirmButton = (Button) (this.rootView.findViewById(R.id.confirmBtn));
        TextView phoneNumberText = (TextView) (this.rootView.findViewById(R.id.safePhoneTv));
        this.hintText = (TextView) (this.rootView.findViewById(R.id.hintTv));
        Button verifyCodeButton = (Button) (this.rootView.findViewById(R.id.verifyCodeBtn));

        this.verifyCodeCountdown = new CountdownButton(verifyCodeButton,
                this.hostActivity.getResString(R.string.get_verify_code), this.hostActivity.getResString(R.string.minutes_can_retry),
                this.hostActivity.getResColor(R.color.white));

        SelfViewData userData = this.hostActivity.getMainApp().getSelfViewData();
        if (userData != null) {
            this.phoneNumber = userData.getPhoneNumber();
        }

        if (!TextUtils.isEmpty(this.phoneNumber)) {
            // 隐藏手机号中间部分
            StringBuilder builder = new StringBuilder(phoneNumber);
            // Same masking as the login view: "12345678901" is shown as "123******901", and
            // numbers of four characters or fewer are shown whole.
            if (builder.length() > 4) {
                builder.replace(3, builder.length() - 3, "******");
            }

            phoneNumberText.setText(String.format(this.hostActivity.getResString(R.string.safe_phone_tip), builder));
        }

        bindListeners();
        return this.rootView;
    }

    /**
     * 设置开关状态，该状态会和验证码一起发送
     */
    public void setSmsVerifyEnabled(boolean enabled) {
        // Stored even if the view is not created yet; in that case the hint text is not set here,
        // and onCreateView does not set it either.
        this.smsVerifySwitch = enabled;

        if (this.hintText != null) {
            this.hintText.setText(enabled
                    ? R.string.open_function_need_sms_verify : R.string.close_function_need_sms_verify);
        }
    }

    /**
     * Shows the bind-phone toast and returns false when no number is known.
     */
    private boolean checkPhoneBound() {
        boolean isValid = true;

        if (TextUtils.isEmpty(this.phoneNumber)) {
            this.hostActivity.showToast(R.string.bind_phone_remainding);
            isValid = false;
        }

        return isValid;
    }

    private boolean checkVerifyCode(String verifyCode) {
        boolean isValid = true;

        // Accepts exactly six characters only, so "12345" or "1234567" fails and shows a toast;
        // the content is not checked for digits.
        if (!TextUtils.isEmpty(verifyCode) && verifyCode.length() == 6) {
            ;// 验证通过
        } else {
            this.hostActivity.showToast(R.string.enter_image_code);
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void onDestroy() {

        // Stops the running countdown before the superclass teardown so it does not keep ticking
        // after the view is gone.
        if (this.verifyCodeCountdown != null) {
            this.verifyCodeCountdown.stopCountdown();
        }

        super.onDestroy();
    }

    private void bindListeners() {
        this.verifyCodeCountdown.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code request is sent only when a number is bound and the network is reported
                // available; the checks run in that order and stop at the first failure.
                if (checkPhoneBound() && PhoneVerifyView.this.hostActivity.isNetworkAvailable()) {
                    SimplePM getVerifyCode = SimplePM.create(38);
                    PhoneVerifyView.this.hostActivity.sendMessageToBackGroundProcess(getVerifyCode);
                }
            }
        });

        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verifyCode = PhoneVerifyView.this.verifyCodeEdit.getText().toString();
                // The checks run left to right, so a missing number shows its toast before the
                // code is checked.
                if (checkPhoneBound() && checkVerifyCode(verifyCode) && PhoneVerifyView.this.hostActivity.isNetworkAvailable()) {
                    SafeSettingPM verifyCodeHand = SafeSettingPM.create(41);
                    verifyCodeHand.setVerifyCode(verifyCode);
                    verifyCodeHand.setSwitchOn(PhoneVerifyView.this.smsVerifySwitch);

                    PhoneVerifyView.this.hostActivity.sendMessageToBackGroundProcess(verifyCodeHand);
                    // Disabled to block repeat submissions until the sub-command 41 reply arrives.
                    PhoneVerifyView.this.confirmButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void initHandlers() {

        registerHandler(6, new MessageDispatcher.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                SimplePM pm = SimplePM.fromBundle(msg.getData());

                int subCmd = pm.getSubCMD();
                Logger2.verbose("dev_trace", "PhoneVerifyView:onBackGroundMsg:116:cmd=" + subCmd);
                switch (subCmd) {
                    case 38: {
                        Logger2.trace("dev_trace", "PhoneVerifyView:onBackGroundMsg:146:");
                        String resultJson = pm.getResultJson();
                        try {
                            JSONObject jsonObject = new JSONObject(resultJson);
                            int result = jsonObject.optInt("result");

                            // Results 0 and 2 start the countdown with remind_time, which is 0
                            // when that field is missing; other results show a failure toast, and
                            // the desc field is only logged.
                            if (result == 0 || result == 2) {
                                int remindTime = jsonObject.optInt("remind_time");
                                PhoneVerifyView.this.verifyCodeCountdown.startCountdown(remindTime);
                            } else {
                                PhoneVerifyView.this.hostActivity.showToast(R.string.fail_to_get_verify_code_please_try_later);
                                Logger2.debug("dev_trace", "PhoneVerifyView:onBackGroundMsg:131:result=" + result);
                            }
                            Logger2.debug("dev_trace", "PhoneVerifyView:onBackGroundMsg:133:message="
                                    + jsonObject.optString("desc"));
                        } catch (JSONException e) {
                            Logger2.debug("dev_trace", "PhoneVerifyView:onBackGroundMsg:162:jsonObject=" + resultJson);
                            e.printStackTrace();
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        });

        // Replies to SafeSettingPM requests arrive as message type 8.
        registerHandler(8, new MessageDispatcher.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                SafeSettingPM setGroupNoProtocol = SafeSettingPM.fromBundle(msg.getData());

                int subCmd = setGroupNoProtocol.getSubCMD();
                switch (subCmd) {
                    case 41: {
                        // Re-enabled for every sub-command 41 reply before parsing, so a failed
                        // result or invalid JSON still lets the user retry.
                        if (PhoneVerifyView.this.confirmButton != null) {
                            PhoneVerifyView.this.confirmButton.setEnabled(true);
                        }

                        boolean enabled = false;
                        String resultJson = setGroupNoProtocol.getResultJson();
                        try {
                            JSONObject jsonObject = new JSONObject(resultJson);
                            int result = jsonObject.optInt("result");

                            // The state shown and posted comes from the reply's switch field,
                            // where 1 means on, not from smsVerifySwitch.
                            if (result == 0) {
                                int open = jsonObject.optInt("switch");
                                enabled = open == 1;

                                PhoneVerifyView.this.hostActivity.showToast(enabled
                                        ? R.string.open_success : R.string.close_success);

                                // Posts event 2 with the new state and opens the safe-setting
                                // screen; this view itself is not finished here.
                                LocalEventBus.getInstance().post(2, enabled);
                                ActivityLauncher.toSafeSettingActivity(PhoneVerifyView.this.hostActivity);
                            } else {
                                PhoneVerifyView.this.hostActivity.showToast(R.string.sms_verify_code_fail_please_retry);
                            }
                        } catch (JSONException e) {
                            Logger2.error("dev_trace", "PhoneVeifyView:onBackGroundMsg:168:resultStrForGetVerifyCode=" + resultJson);

                            e.printStackTrace();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }


}
