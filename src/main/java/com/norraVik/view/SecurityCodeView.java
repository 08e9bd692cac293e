/*
 * Shows the startup-code settings: a service expiry hint, a switch for the startup code, a
 * fingerprint-unlock switch, and entries to change or recover the code. onCreateView finds the
 * widgets and loads the stored login user; onShow then calls refreshData, which reads that user's
 * CcSettingPrefs to set both switches and to show the code section only when a code is set. Clicks
 * either open the code-setting screen in mode 0, 1 or 2, or send a LoginSettingsMessage. Replies
 * on message 25 with sub-command 6 trigger a refresh or a failure toast.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SecurityCodeActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.DigestUtil;
import com.norraVik.misc.FingerprintHelper;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.prefs.CcSettingPrefs;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.widget.CommonViewRL;
import com.norraVik.widget.newDialog.CommonDialog;

public class SecurityCodeView extends BaseView {
    private SecurityCodeActivity activity = null;
    private TextView hintText = null;
    private LinearLayout codeSettingLayout = null;//解锁密码设置部分的layout

    private CommonViewRL securityCodeItem;    //安全启动
    private CommonViewRL fingerprintItem;     //指纹解锁
    private CommonViewRL changeCodeItem;      //修改启动密码
    private CommonViewRL forgetCodeItem = null;

    /**
     * Decides whether the startup-code click opens the code screen in mode 2 (code set) or mode 0
     * (not set).
     */
    private boolean isCodeSet = false;      // 是否已开启启动密码
    /**
     * Flipped locally on each click, before any reply arrives; refreshData reloads it from prefs.
     */
    private boolean isFingerprintEnabled = false;  // 是否开启指纹解锁
    /**
     * Loaded once in onCreateView; while it is null, refreshData skips the prefs read and only
     * updates the fingerprint row.
     */
    private HistoryLoginUser securityInfo = null;

    private FingerprintManagerCompat fingerprintManager;


    public SecurityCodeView() {
        super();
        setLayoutResId(R.layout.security_code_view);
    }

    public static SecurityCodeView create(SecurityCodeActivity securityCodeActivity) {
        SecurityCodeView securityCodeView = new SecurityCodeView();
        securityCodeView.attachActivity(securityCodeActivity);
        return securityCodeView;
    }

    @Override
    public void attachActivity(BaseActivity baseActivity) {
        // Attaching the same activity again is skipped, so the base class is not attached twice.
        if (this.activity != baseActivity) {
            super.attachActivity(baseActivity);
            this.activity = (SecurityCodeActivity) baseActivity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup pContainer, Bundle savedInstanceState) {
        // The returned view is ignored; the lookups below use the inherited rootView field.
        super.onCreateView(inflater, pContainer, savedInstanceState);

        hintText = (TextView) rootView.findViewById(R.id.hintTv);
        codeSettingLayout = (LinearLayout) rootView.findViewById(R.id.codeSettingLl);
        securityCodeItem = (CommonViewRL) rootView.findViewById(R.id.securityCodeCV);
        forgetCodeItem = (CommonViewRL) rootView.findViewById(R.id.forgetSecurityCodeCV);
        fingerprintItem = (CommonViewRL) rootView.findViewById(R.id.fingerprintUnlockCV);
        changeCodeItem = (CommonViewRL) rootView.findViewById(R.id.changeSecurityCodeCV);
        fingerprintManager = FingerprintManagerCompat.from(activity.getApplicationContext());

        securityInfo = activity.getMainApp().getHistoryUserData();

        bindListeners();

        return rootView;
    }

    @Override
    public void refreshData() {
        if(securityInfo != null){
            // Prefs are looked up by the user's digit id; if none come back, the hint and switches
            // keep their previous state.
            CcSettingPrefs prefs = CcSettingPrefs.getInstance(activity.getMainApp(), securityInfo.getDigitId(), false);
            if(prefs != null) {
                // -1 is the value used when no deadline is stored; the value is formatted as
                // yyyy-MM-dd into the service_dead_line string.
                int securityDeadline = prefs.getSecurityFunctionDeadLine(-1);
                String deadlineStr = String.format(activity.getString(R.string.service_dead_line), TimeUtil.formatTime(securityDeadline, "yyyy-MM-dd"));    //到期时间
                hintText.setText(deadlineStr);

                // With the code off, the whole change and recover section is hidden.
                isCodeSet = prefs.isSecurityCodeOpen(false);
                securityCodeItem.setIsChecked(isCodeSet);
                codeSettingLayout.setVisibility(isCodeSet ? View.VISIBLE : View.GONE);

                // Unlike the code switch, fingerprint unlock counts as on when no value is stored.
                isFingerprintEnabled = prefs.getSecurityFingerCode(true);
                fingerprintItem.setIsChecked(isFingerprintEnabled);
            }

        }
        // Whether the row is shown depends only on FingerprintHelper, not on prefs, and is checked
        // even when securityInfo is null.
        if(FingerprintHelper.isFingerprintEnabled(activity)){
            fingerprintItem.setVisibility(View.VISIBLE);
        }else{
            fingerprintItem.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        //启动密码
        securityCodeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.trace("security_dev", "SecurityCodeView:onClick:88:mIsSetSecurityCode=" + isCodeSet);
                // Modes used on this screen: 2 when a code is set, 0 when none is set, 1 from the
                // change item, and 0 again after a successful password check in the recover
                // dialog.
                if (isCodeSet) {
                    ActivitySwitcher.openSetCode(activity, 2);

                } else {
                    ActivitySwitcher.openSetCode(activity, 0);
                }
            }
        });
        //指纹解锁
        fingerprintItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch updates at once and sub-command 7 carries the new value. The message
                // 25 handler reacts only to sub-command 6, so this switch is corrected only by the
                // next refreshData.
                isFingerprintEnabled = !isFingerprintEnabled;

                LoginSettingsMessage  loginSetting = LoginSettingsMessage.create(7);
                loginSetting.setFingerprintVerifyOpen(isFingerprintEnabled);
                activity.sendMessage(loginSetting);

                fingerprintItem.setIsChecked(isFingerprintEnabled);
            }
        });

        changeCodeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivitySwitcher.openSetCode(activity, 1);
            }
        });

        forgetCodeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CommonDialog.CommonDialogBuilder(activity)
                        .setGravity(2)
                        .setMessageRes(R.string.input_duo_yi_yun_login_code)
                        .setInputText(activity.getStringRes(R.string.duo_yi_yun_login_password), null, null, null, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                        .setCancelTextRes(R.string.cancel)
                        .setConfirmButton(R.string.confirm, new CommonDialog.OnButtonClickListener() {
                            @Override
                            public boolean onButtonClick(CommonDialog dialog) {
                                // The typed text is hashed with md5String and compared with the
                                // password stored for the user loaded from the "MISC" path. A
                                // match opens code setup in mode 0 and returns true; a mismatch
                                // shows a retry toast and returns false.
                                String md5Pwd = DigestUtil.md5String(dialog.getInputText());
                                String currId = activity.getMainApp().getPathManager().getPath("MISC");
                                HistoryLoginUser info = HistoryLoginUser.load(currId);

                                if(info.getPassword().equals(md5Pwd)){
                                    ActivitySwitcher.openSetCode(activity, 0);
                                    return true;
                                }
                                else{
                                    activity.showToastRes(R.string.login_psw_error_please_input_again);
                                    return false;
                                }
                            }
                        }).show();
            }
        });

    }

    @Override
    public void onShow() {
        super.onShow();
        // Refreshing on each show means switch states set on the code screen appear when the user
        // comes back.
        refreshData();
    }

    @Override
    protected void registerMessageHandler() {

        registerListener(25, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                LoginSettingsMessage settingsMsg = LoginSettingsMessage.fromBundle(msg.getData());
                final int subcmd = settingsMsg.getSubCMD();
                switch (subcmd) {
                    case 6:
                    {
                        // Flag 16 marks success: the screen is reloaded from prefs; otherwise a
                        // failure toast asks the user to retry.
                        if(settingsMsg.isFlag16()){
                            refreshData();
                        }
                        else{
                            activity.showToastRes(R.string.close_psw_fail_please_retry);
                        }
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        });

    }
}
