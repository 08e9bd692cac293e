/*
 * Shows the SMS-code step of a login for a phone number passed in through setPhoneNumber, which
 * must be set before the view is created or the host activity goes back at once. Tapping the
 * countdown button asks the background process for a code, and the reply on message 6, sub-command
 * 23, records whether SMS login applies and starts the countdown. Confirming sends a LoginPM that
 * carries the code as its password. Sub-command 24 may swap the kept code for a value returned
 * with it. Sub-command 0 saves that value with the account and, for a foreground login, moves on
 * to the next screen, while sub-command 2 reports failure.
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
import com.norraVik.core.MainApp;
import com.norraVik.core.MessageDispatcher;
import com.norraVik.data.LoginPreference;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ServerConfig;
import com.norraVik.misc.StatReporter;
import com.norraVik.objmgr.AccountInfo;
import com.norraVik.processPM.SimplePM;
import com.norraVik.processPM.LoginPM;
import com.norraVik.view.BaseView;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.ccenum.BooleanExtended;
import com.norraVik.widget.CountdownButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录时的短信验证码界面
 */
@ViewLayoutId(R.layout.verify_phone)
public class PhoneVerifyLoginView extends BaseView {

    private EditText verifyCodeEdit;
    private TextView phoneNumberText;
    private Button confirmButton;
    private Button onlineServiceButton;

    /**
     * Wraps the get-code button; it is created in onCreateView and also used by the sub-command 23
     * handler, which checks it for null before starting the countdown.
     */
    private CountdownButton verifyCodeCountdown = null;

    /**
     * Created anew by each startLogin call that passes validation and dismissed by onLoginNotify
     * or onRegisterFailed; it stays null until the first login attempt.
     */
    private LoadingDialog loadingDialog = null;
    private TextView backToLoginText;
    /**
     * Holds the SMS code sent as the login password; sub-command 24 replaces it when its returned
     * code matches, and onLoginNotify saves whatever it holds at that moment.
     */
    private String password = null;
    private String phoneNumber = null;
    /**
     * Set only by the sub-command 23 reply: result 0 gives TRUE, 4 gives FALSE and anything else
     * UNDEFINE; startLogin picks login way 1 only for TRUE, so without a successful code request
     * the way stays 4.
     */
    private BooleanExtended smsRequired = BooleanExtended.UNDEFINE;

    /**
     * Attaches the host activity before the view is shown; the caller must still call
     * setPhoneNumber before onCreateView runs.
     */
    public static PhoneVerifyLoginView create(BaseActivity baseActivity) {
        PhoneVerifyLoginView phoneVerifyLoginView = new PhoneVerifyLoginView();
        phoneVerifyLoginView.setHostActivity(baseActivity);
        return phoneVerifyLoginView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.verifyCodeEdit = (EditText) (this.rootView.findViewById(R.id.etVerify));
        this.phoneNumberText = (TextView) (this.rootView.findViewById(R.id.phoneNumberTv));
        this.confirmButton = (Button) (this.rootView.findViewById(R.id.confirmBtn));
        this.backToLoginText = (TextView) (this.rootView.findViewById(R.id.backToLoginBtn));
        this.onlineServiceButton = (Button) this.rootView.findViewById(R.id.txt_online_service);
        Button verifyCodeButton = (Button) (this.rootView.findViewById(R.id.verifyCodeBtn));
        this.verifyCodeCountdown = new CountdownButton(verifyCodeButton,
                this.hostActivity.getResString(R.string.get_verify_code),
                this.hostActivity.getResString(R.string.minutes_can_retry),
                this.hostActivity.getResColor(R.color.white));

        // Without a phone number there is nothing to verify, so the view closes itself and its
        // listeners are never bound.
        if (TextUtils.isEmpty(this.phoneNumber)) {
            hostActivity.goBack();
            return this.rootView;
        }

        Logger2.trace("dev_trace", "PhoneVerifyLoginView:initViews:98:phoneNum=" + this.phoneNumber);
        // 隐藏手机号中间部分
        StringBuilder sb = new StringBuilder(this.phoneNumber);
        // Keeps the first three and last three characters and puts six asterisks between them,
        // e.g. "12345678901" (11 characters) becomes "123******901".
        if (sb.length() > 4) {
            sb.replace(3, sb.length() - 3, "******");
        }
        this.phoneNumberText.setText(String.format(this.hostActivity.getResString(R.string.safe_phone_tip), sb.toString()));

        bindListeners();

        return this.rootView;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void setHostActivity(BaseActivity baseActivity) {
        // Skips the superclass call when the same activity is passed again, so re-attaching the
        // current host has no further effect.
        if (this.hostActivity != baseActivity) {
            super.setHostActivity(baseActivity);
        }
    }

    private void bindListeners() {
        this.verifyCodeCountdown.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button is enabled as soon as a code is requested; the reply comes
                // back as sub-command 23 with the number in its nickname field.
                if (!TextUtils.isEmpty(PhoneVerifyLoginView.this.phoneNumber)) {
                    confirmButton.setEnabled(true);

                    // 获取验证码
                    SimplePM getVerifyCodePM = SimplePM.create(23);
                    getVerifyCodePM.setAccount(PhoneVerifyLoginView.this.phoneNumber);
                    PhoneVerifyLoginView.this.hostActivity.sendMessageToBackGroundProcess(getVerifyCodePM);
                } else {
                    PhoneVerifyLoginView.this.hostActivity.showToast(
                            PhoneVerifyLoginView.this.hostActivity.getResString(R.string.bind_phone_remainding));
                }

            }
        });

        // Reads the typed code at click time; startLogin does the empty checks and shows a toast
        // instead of logging in.
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verifyCode = PhoneVerifyLoginView.this.verifyCodeEdit.getText().toString();
                startLogin(PhoneVerifyLoginView.this.phoneNumber, verifyCode);
            }
        });

        // Returns to the normal login screen and finishes this activity.
        this.backToLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.toLoginActivity(hostActivity);
                hostActivity.finish();
            }
        });

        this.onlineServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a statistic before opening the help web page.
                StatReporter.report(10253, 0);
                ActivityLauncher.toWebActivity(hostActivity, "https://support-center.example ",
                        hostActivity.getResString(R.string.duoyiyun_consult_center), 13,
                        true, false);
            }
        });

    }

    /**
     * Sends command 13 carrying the login flag; startLogin calls it with true before any other
     * login step.
     */
    private void sendLoginStatus(boolean isLogin) {
        SimplePM simplePM = SimplePM.create(13);
        simplePM.setLoginStatus(isLogin);
        this.hostActivity.sendMessageToBackGroundProcess(simplePM);
    }

    /**
     * Checks the phone number, then the code; only when both are non-empty does it mark the login
     * as running, hide the keyboard, show the signing-on dialog, turn auto login off, send command
     * 8, clear stored login info and then send the LoginPM, keeping the code only after that send.
     */
    private void startLogin(String phoneNumber, String verifyCode) {
        if (TextUtils.isEmpty(phoneNumber)) {
            this.hostActivity.showToast(this.hostActivity.getResString(R.string.please_enter_account));
        } else if (TextUtils.isEmpty(verifyCode)) {
            this.hostActivity.showToast(this.hostActivity.getResString(R.string.please_enter_sms_verify_code));
        } else {
            Logger2.debug("dev_trace", "PhoneVerifyView:startLogin:130:");

            sendLoginStatus(true);

            this.hostActivity.closeSoftInput(this.verifyCodeEdit);
            this.loadingDialog = new LoadingDialog(this.hostActivity);
            this.loadingDialog.show(this.hostActivity.getResString(R.string.signing_on));

            this.hostActivity.getMainApp().setAutoLogin(false);
            this.hostActivity.sendMessageToBackGroundProcess(SimplePM.create(8));

            this.hostActivity.getMainApp().clearLoginInfo();

            // Login way 4 is used unless the last code request replied with result 0.
            int loginWay = 4;
            if (this.smsRequired == BooleanExtended.TRUE) {
                loginWay = 1;
            }

            LoginPM login = LoginPM.create();
            login.setDeviceId(this.hostActivity.getDeviceId());
            login.setAccount(phoneNumber);
            // The SMS code goes in the password field of the login request.
            login.setPassword(verifyCode);
            login.setSourceType((byte)1);
            login.setLoginWay((byte)loginWay);
            login.setZallarixId(null);
            login.setImLogin(true);
            login.setNeedSetPassword(true);
            login.setErrorCount(1);
            login.setLoginFlag((byte)1);

            this.hostActivity.sendMessageToBackGroundProcess(login);
            this.password = verifyCode;
        }
    }

    private void onLoginNotify(SimplePM pm){
        String username = pm.getAccount();
        String digitID = pm.getDigitId();
        String nickName = pm.getNickname();
        int packageID = pm.getAccountType();
        boolean needChangeSafetyPWD = pm.isNeedChangeSafetyPwd();
        boolean needBackupPush = pm.isNeedBackupPush();
        boolean needSetFingerprint = pm.isNeedSetFingerprint();

        // Saves the digit id with the kept password, which is the raw code or, if a matching
        // sub-command 24 arrived first, the value that reply brought.
        this.hostActivity.getMainApp().saveLoginAccount(digitID, this.password, true, true);
        LoginPreference.saveLastDigitId(MainApp.getInstance(), digitID);

        AccountInfo SI = this.hostActivity.getMainApp().getAccountInfo();
        if (needChangeSafetyPWD) {
            SI.setNeedChangeSafetyPwd(true);
        }

        // Profile fields are copied only when the reply's digit id equals the current account's; a
        // null username, an empty nickname or an account type of 0 leaves the stored value
        // unchanged.
        if (!TextUtils.isEmpty(digitID)) {
            if (digitID.equals(SI.getDigitId())) {
                if (username != null) {
                    SI.setUserName(username);
                }

                if (!TextUtils.isEmpty(nickName)) {
                    SI.setNickname(nickName);
                }
                if (packageID != 0)
                    SI.setAccountType(packageID);
            }
        }

        Logger2.debug("loginInfo", "SimplePM.SUB_NOTIFYLOGIN, 保存历史数据 , username=" + username + " digitID=" + digitID
                + " type=" + packageID);

        // initAccountData runs after the fields above are set; then the current digit id is added
        // to the login history and, when not empty, made current.
        this.hostActivity.getMainApp().initAccountData();
        this.hostActivity.getMainApp().getLoginHistory().add(SI.getDigitId());
        String dyID = SI.getDigitId();
        if (!TextUtils.isEmpty(dyID)) {
            this.hostActivity.getMainApp().getAccountManager().setCurrentDigitId(dyID);
        }

        // The dialog is null if no login was started from this view.
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // Navigation and finish happen only for a foreground login. Otherwise only the loading
        // dialog is closed and this view stays.
        if (!this.hostActivity.getMainApp().isBackgroundLogin()) {
            // Goes to the backup-push screen only for a personal account that needs backup push
            // and does not need fingerprint setup; otherwise to the unlock screen when a lock is
            // enabled, else to the main screen.
            if (needBackupPush && SI.isPersonalAccount() && !needSetFingerprint) {
                Logger2.info("personalAccount", "LoginView(onBackGroundMsg): SUB_NOTIFYLOGIN");
                ActivityLauncher.toBackupPushActivity(this.hostActivity);
            } else {
                if(this.hostActivity.getMainApp().isLockEnabled()) {
                    ActivityLauncher.toUnlockActivity(this.hostActivity);
                } else {
                    ActivityLauncher.toMainActivity(this.hostActivity);
                }
            }
            this.hostActivity.finish();
        }
    }

    /**
     * Dismisses the dialog first, so both branches leave the screen usable again.
     */
    private void onRegisterFailed(SimplePM pm){
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }

        int state = pm.getResultCode();
        String message = pm.getResultMessage();
        // For result -22 a web page is opened with content formatted from the server host, the
        // returned code and the account, and this screen is popped; other results only show the
        // server message, and an empty message shows nothing.
        if (state == -22) {//待完善资料
            String content = String.format(hostActivity.getResString(R.string.register_second_step),
                    ServerConfig.getHost() , pm.getVerifyCode(), pm.getAccount());
            ActivityLauncher.toWebActivity(hostActivity, content,
                    hostActivity.getResString(R.string.duoyiyun_inc_reg),
                    5, true, false);
            hostActivity.onBackPressed();
        } else {
            if (!TextUtils.isEmpty(message)) {
                this.hostActivity.showToast(message);
            }
        }
    }

    @Override
    protected void initHandlers() {
        // All replies arrive as message type 6 and are split by sub-command; any other sub-command
        // is ignored.
        registerHandler(6, new MessageDispatcher.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                SimplePM pm = SimplePM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 0:
                        onLoginNotify(pm);
                        break;

                    case 23: {// 获取验证码的结果
                        String phoneNumber = pm.getNickname();
                        // Replies for a different number, or with no number, are only logged, so
                        // an earlier request for another number cannot change this screen.
                        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.equals(PhoneVerifyLoginView.this.phoneNumber)) {
                            String resultJson = pm.getResultJson();

                            // Stays 0 on a failure result, so the countdown is then started with
                            // 0.
                            int remindTime = 0;
                            // An empty reply body leaves everything untouched; a body that is not
                            // valid JSON only has its exception printed.
                            if (!TextUtils.isEmpty(resultJson)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(resultJson);
                                    int result = jsonObject.optInt("result", -1);
                                    String message = jsonObject.optString("message", "");

                                    // Results 0 and 4 count as a sent code and move focus to the
                                    // input; for other results an empty message is replaced by the
                                    // generic failure text before the toast.
                                    if (result == 0 || result == 4) {
                                        PhoneVerifyLoginView.this.smsRequired = result == 0 ?
                                                BooleanExtended.TRUE : BooleanExtended.FALSE;
                                        remindTime = jsonObject.optInt("remind_time", 0);
                                        PhoneVerifyLoginView.this.verifyCodeEdit.requestFocus();
                                    } else {
                                        PhoneVerifyLoginView.this.smsRequired = BooleanExtended.UNDEFINE;
                                        if (TextUtils.isEmpty(message)) {
                                            message = PhoneVerifyLoginView.this.hostActivity.getResString(R.string.get_fail);
                                        }
                                    }
                                    if (PhoneVerifyLoginView.this.verifyCodeCountdown != null) {
                                        PhoneVerifyLoginView.this.verifyCodeCountdown.startCountdown(remindTime);
                                    }
                                    PhoneVerifyLoginView.this.hostActivity.showToast(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Logger2.debug("dev_trace", "PhoneVerifyView:onBackGroundMsg:209:phoneNumber=" + phoneNumber);
                        }
                        break;
                    }
                    case 24:{
                        String verifyCode = pm.getVerifyCode();
                        String md5HashKey = pm.getPassword();

                        // Accepts the new value only when the returned code equals the one last
                        // sent, e.g. "123456" sent and "123456" returned; otherwise password keeps
                        // the code.
                        if (!TextUtils.isEmpty(verifyCode) && verifyCode.equals(PhoneVerifyLoginView.this.password)) {
                            PhoneVerifyLoginView.this.password = md5HashKey;
                        } else {
                            Logger2.debug("dev_trace", "PhoneVerifyView:onBackGroundMsg:331:verifyCode mismatch");
                        }
                        break;
                    }
                    case 2:
                        onRegisterFailed(pm);
                        break;

                    default:
                        break;
                }
            }
        });
    }
}
