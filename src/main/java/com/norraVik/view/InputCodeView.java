/*
 * Lock screen that unlocks when the MD5 of a four-digit entry matches the hash stored in the
 * user's settings, or when fingerprint authentication succeeds. onViewStop loads the stored hash,
 * the fingerprint preference and a time limit, sends a settings message once the elapsed time
 * passes that limit, and starts fingerprint authentication. onCreateView calls it once after
 * binding the views. Keypad digits build up in inputCode, and each time it reaches four digits it
 * is checked. The result is an unlock through onCodeVerified, an error shake that clears the
 * entry, or, on the fifth wrong entry, a logout back to the login screen. An InputCodeData, if
 * set, is told the result of each check that does not log out.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.InputCodeActivity;
import com.norraVik.misc.DigestUtil;
import com.norraVik.misc.FingerprintHelper;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.InputCode.InputCodeData;
import com.norraVik.prefs.CcSettingPrefs;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.widget.InputPswLayout;
import com.norraVik.widget.KeyBoardLayout;
import com.norraVik.widget.LayoutAnimator;
import com.norraVik.widget.list.JsFunctionHandler;
import com.norraVik.widget.newDialog.CommonDialog;

public class InputCodeView extends BaseView {

    /**
     * Same activity as the base class's, kept with its concrete type; attachActivity sets both
     * together.
     */
    private InputCodeActivity inputCodeActivity = null;

    private TextView errorHintView = null;
    private InputPswLayout pswLayout = null;
    private KeyBoardLayout keyboardLayout = null;
    private TextView fingerPrintTv = null;

    private String inputCode = "";
    private String correctCode = "";//输入锁屏密码正确时的MD5值
    /**
     * Counts every completed four-digit entry, right or wrong; nothing in this class resets it.
     */
    private int errorCount = 0;
    private boolean fingerPrintEnabled = false;//是否启用指纹识别解锁
    private CommonDialog fingerPrintDialog = null;
    private int fingerPrintFailCount = 0;//连续指纹认证失败次数
    /**
     * Optional receiver of each check result; when it is null, results are only acted on locally.
     */
    private InputCodeData codeData = null;// 输入代码数据

    private FingerprintHelper fingerPrintHelper = null;

    public InputCodeView() {
        setLayoutResId(R.layout.input_code_view);
    }

    public static InputCodeView create(InputCodeActivity activity) {
        InputCodeView dialogView = new InputCodeView();
        dialogView.attachActivity(activity);
        return dialogView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Re-attaching the same activity is skipped, so the base attach runs once per activity.
        if (inputCodeActivity != activity) {
            super.attachActivity(activity);
            inputCodeActivity = (InputCodeActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        pswLayout = (InputPswLayout) rootView.findViewById(R.id.pswIpv);
        errorHintView = (TextView) rootView.findViewById(R.id.errorHintTv);
        keyboardLayout = (KeyBoardLayout) rootView.findViewById(R.id.keyboardLayout);
        fingerPrintTv = (TextView) rootView.findViewById(R.id.use_finger_print_verify);

        // Reused here to load the settings and start fingerprint authentication before the
        // listeners are wired.
        onViewStop();

        setupListeners();
        updateFingerPrintVisibility();

        return rootView;
    }

    @Override
    public void onViewStop() {
        // Stays -1 when no settings exist, and then any elapsed time of zero or more passes the
        // check below.
        int lockAfterTime = -1;
        CcSettingPrefs prefs = CcSettingPrefs.getInstance(inputCodeActivity.getMainApp(), inputCodeActivity.getMainApp().getHistoryUserData().getDigitId(), false);
        if (prefs != null) {
            correctCode = prefs.getSecurityCode("");
            fingerPrintEnabled = prefs.getSecurityFingerCode(true);
            lockAfterTime = prefs.getSecurityFunctionDeadLine(-1);
        }
        // For example, a limit of 300 and 301 elapsed seconds sends the settings message; with 300
        // elapsed nothing is sent.
        if (TimeUtil.getElapsedSeconds() > lockAfterTime) {
            LoginSettingsMessage msg = LoginSettingsMessage.create(8);
            inputCodeActivity.sendMessage(msg);
        }

        // A new helper is built on every call, and onDestroy releases whichever one the field
        // holds last.
        fingerPrintHelper = new FingerprintHelper(inputCodeActivity);
        setupFingerPrintCallback();// 处理指纹相关回调
    }

    private void setupFingerPrintCallback() {
        if (fingerPrintHelper != null) {
            fingerPrintHelper.startAuthentication(new FingerprintHelper.AuthResultListener() {
                @Override
                public void onResult(int authResult) {
                    // Result 2 unlocks exactly as a correct code does, 3 counts a failure, and any
                    // other value is ignored. The first three failures each show a retry toast and
                    // raise the count to 1, 2 and 3. The fourth, found with a count of 3, tells
                    // the user to use the code, resets the count to 0 and dismisses the dialog if
                    // it is showing.
                    switch (authResult) {
                        case 2:
                            onCodeVerified();
                            break;

                        case 3:
                            if (fingerPrintFailCount < 3) {
                                fingerPrintFailCount++;
                                inputCodeActivity.showToastRes(R.string.finger_print_fail_please_retry);

                            } else {
                                inputCodeActivity.showToastRes(R.string.please_use_code_unlock);
                                fingerPrintFailCount = 0;
                                if (fingerPrintDialog != null && fingerPrintDialog.isShowing()) {
                                    fingerPrintDialog.dismiss();
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * 锁屏密码/指纹识别验证通过, 退出锁屏界面
     */
    private void onCodeVerified() {
        // 获取上一个任务，切换
        inputCodeActivity.switchToLastActivity();
        // This runs after switching away. The top two stack entries are scanned for this
        // activity's class name and it is finished, and then its record is removed.
        inputCodeActivity.getMainApp().getActivityTracker().finishByHandler(new JsFunctionHandler() {
            // The code returned here is passed to the tracker together with the name test below.
            @Override
            public int getCode() {
                return 2;
            }

            @Override
            public boolean handle(String classCanonicalName) {
                // Only entries whose name equals InputCodeActivity's class name are matched, so
                // other activities in the scanned entries are left open.
                return InputCodeActivity.class.getName().equals(classCanonicalName);
            }
        });
        // 移除切换记录
        inputCodeActivity.getMainApp().getActivityTracker().finishByName(inputCodeActivity.getActivityClassName());
    }

    /**
     * Must be set before digits are entered for the check results to be reported.
     */
    public void setCodeData(InputCodeData codeData) {
        this.codeData = codeData;
    }

    private void updateFingerPrintVisibility() {
        // The device check decides whether the fingerprint link is shown at all; the user's stored
        // preference then decides whether the dialog opens at once.
        if (FingerprintHelper.isFingerprintEnabled(inputCodeActivity)) {
            fingerPrintTv.setVisibility(View.VISIBLE);
            if (fingerPrintEnabled) {
                showFingerPrintDialog();
            }
        } else {
            fingerPrintTv.setVisibility(View.GONE);
        }
    }

    private void showFingerPrintDialog() {
        // The dialog is kept in a field so that the fourth fingerprint failure can dismiss it.
        fingerPrintDialog = new CommonDialog.CommonDialogBuilder(inputCodeActivity)
                .setCustomView(FingerPrintInputCodeView.createView(inputCodeActivity))
                .setGravity(2)
                .setCancelButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fingerPrintHelper != null) {
            fingerPrintHelper.release();
        }
    }

    /**
     * 删除最后一个数字
     */
    private void deleteLastDigit() {
        // An empty entry is left as it is, but the layout is still refreshed.
        if (inputCode.length() > 0) {
            inputCode = inputCode.substring(0, inputCode.length() - 1);
        }
        pswLayout.setData(inputCode);
    }

    /**
     * 输入验证码错误时显示提示文字
     */
    private void showCodeError() {
        // Remaining tries are 5 minus errorCount, which was already incremented by the caller.
        // With errorCount 4, 5 - 4 = 1 picks the last-try text. With errorCount 2 the formatted
        // text shows 3.
        String hint = ((5 - errorCount) == 1 ? inputCodeActivity.getStringRes(R.string.code_error_please_try_last_time) : String.format(inputCodeActivity.getStringRes(R.string.code_error_please_re_login), 5 - errorCount));
        // A wrong entry is cleared completely, so the next digit starts a new four-digit attempt.
        inputCode = "";
        pswLayout.setData(inputCode);
        errorHintView.setText(hint);
        errorHintView.setVisibility(View.VISIBLE);

        // One LoginCmd with code 34 is sent for each wrong entry.
        LoginCmd cmd = LoginCmd.create(34);
        inputCodeActivity.sendMessage(cmd);

        LayoutAnimator.shake(pswLayout).start();
    }

    private void setupListeners() {
        fingerPrintTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the link reopens the dialog and starts a new authentication on the
                // current helper.
                showFingerPrintDialog();
                setupFingerPrintCallback();// 处理指纹相关回调
            }
        });

        // 数字键盘点击事件
        keyboardLayout.setOnItemClickListener(new KeyBoardLayout.OnKeyClickListener() {
            @Override
            public void onKeyClick(View view, String content, int pos) {
                if (pos != 9 || pos != 11) {
                    // The delete key is recognised by its content string; any other key's content
                    // is appended as typed.
                    if ("delete".equals(content)) {
                        deleteLastDigit();
                    } else {
                        if (errorHintView.getVisibility() == View.VISIBLE) {
                            errorHintView.setVisibility(View.INVISIBLE);
                        }
                        inputCode += content;
                        pswLayout.setData(inputCode);
                        // Each entry is checked when it reaches 4 digits. Every such entry counts
                        // toward the limit, and a wrong fifth entry logs out and goes back to
                        // login.
                        if (inputCode.length() == 4) {
                            errorCount++;
                            // Only the fifth entry can log out, and only when its hash does not
                            // match; a correct fifth entry falls through to the unlock branch.
                            if (errorCount == 5 && !correctCode.equals(DigestUtil.md5String(inputCode))) {
                                // 输入次数用尽，重新登录
                                activity.getMainApp().logout();
                                activity.getMainApp().backToLogin(activity);
                            } else {
                                boolean verifyRet = false;
                                // Only the MD5 of the code is stored, so the typed digits are
                                // hashed with DigestUtil.md5String and compared as strings.
                                if (correctCode.equals(DigestUtil.md5String(inputCode))) {
                                    verifyRet = true;
                                    onCodeVerified();
                                } else {
                                    showCodeError();
                                }
                                // Both a correct and a wrong entry are reported here; the logout
                                // branch above reports nothing.
                                if (codeData != null) {
                                    codeData.verifyCodeRet(inputCodeActivity, verifyRet);
                                }
                            }
                        }
                    }
                }
            }
        });
    }
}
