/*
 * Screen for entering a four-digit security code on an on-screen keyboard, in one of three modes.
 * Each digit is appended to inputPsw, and reaching four digits hands off to the current mode. Set
 * mode asks twice and compares; change mode checks the old code against the stored MD5 and then
 * switches to set mode; close mode checks the same way and then asks to turn the code off. Saving
 * or closing sends a LoginSettingsMessage only when the activity allows it, and the reply handler
 * picks the toast. createPage must run before onCreateView so the first hint matches the mode.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SetCodeActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.DigestUtil;
import com.norraVik.prefs.CcSettingPrefs;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.widget.InputPswLayout;
import com.norraVik.widget.KeyBoardLayout;
import com.norraVik.widget.LayoutAnimator;
import com.norraVik.widget.LoadingDialog;

public class SetCodeView extends BaseView {

    private SetCodeActivity activity = null;
    private TextView pswHintView; // 输入密码提示：请输入密码|请输入确认密码|验证老密码...
    private TextView errorHintView = null; // 错误提示：密码错误，请重试
    private InputPswLayout pswInput = null; // 密码输入框
    private KeyBoardLayout keyboard = null;

    /**
     * Digits typed so far; four digits trigger the mode's action as soon as they are reached.
     */
    private String inputPsw = ""; // 当前输入的密码
    /**
     * Empty means the first entry is still pending; otherwise it holds the first entry awaiting
     * confirmation.
     */
    private String firstPsw = ""; // 初次输入的密码
    /**
     * Set once the old code is verified, so the success toast can say "changed" even though mode
     * has become 0.
     */
    private boolean changingPsw = false; // 是否为更改密码（旧密码已验证）
    private LoadingDialog loadingDialog;

    /**
     * 0: 设置新密码 (启用安全密码)
     * 1: 更改密码 (安全密码已开启)
     * 2: 关闭安全密码（安全密码已开启）
     */
    private int mode = 0;

    public SetCodeView() {
        super();
        this.setLayoutResId(R.layout.set_code_view);
    }

    public static SetCodeView create(SetCodeActivity activity) {
        SetCodeView view = new SetCodeView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        if (this.activity != activity) {
            super.attachActivity(activity);
            this.activity = (SetCodeActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreateView(inflater, viewGroup, savedInstanceState);

        this.pswHintView = (TextView) this.rootView.findViewById(R.id.pswHintTv);
        this.keyboard = (KeyBoardLayout) this.rootView.findViewById(R.id.keyboardLayout);
        this.pswInput = (InputPswLayout) this.rootView.findViewById(R.id.pswIpv);
        this.errorHintView = (TextView) this.rootView.findViewById(R.id.errorHintTv);

        // Called directly to pick the initial hint from mode, so mode must already be set through
        // createPage.
        this.onViewStop();
        this.setupKeyboard();

        return this.rootView;
    }

    /**
     * Only stores the mode; the hint follows it the next time onViewStop runs.
     */
    public void createPage(int mode) {
        this.mode = mode;
    }

    @Override
    public void onViewStop() {
        switch (this.mode) {
            case 0: // 设置新密码时
                this.pswHintView.setText(R.string.please_enter_password);
                break;

            case 1: // 更改安全密码时
                this.pswHintView.setText(R.string.input_old_code);
                break;

            // Close mode uses the same prompt as set mode; only the four-digit action differs.
            case 2:
                this.pswHintView.setText(R.string.please_enter_password);
                break;
        }
    }

    // 删除最后一位密码
    private void deleteLastDigit() {
        // 删除最后一个字符
        if (this.inputPsw.length() > 0) {
            // Drops the last digit; on empty input nothing is removed and the empty display is
            // refreshed.
            this.inputPsw = this.inputPsw.substring(0, this.inputPsw.length() - 1);
        }
        // 显示
        this.pswInput.setData(this.inputPsw);

    }

    // 切换为确认密码模式
    private void switchToConfirm() {
        this.pswHintView.setText(R.string.please_input_confirm_password);
        // Example: typing 1234 in set mode leaves firstPsw "1234" and inputPsw "" for the
        // confirmation entry.
        this.firstPsw = this.inputPsw;
        this.inputPsw = "";
        // 清空输入框
        this.pswInput.setData("");
    }

    // 保存新密码
    private void saveNewPsw() {
        // When back settings are not enabled nothing is sent and no loading dialog appears.
        if (this.activity.isBackSettingEnabled()) {

            LoginSettingsMessage lsm = LoginSettingsMessage.create(6);
            lsm.setFlag14(true);
            // Only the MD5 digest of the code is sent; the loading dialog stays up until the reply
            // handler hides it.
            lsm.setText15(DigestUtil.md5String(this.inputPsw));
            this.activity.sendMessage(lsm);

            this.showLoading(true);
        }
    }

    // 清空输入
    private void clearInput() {
        this.firstPsw = "";
        this.inputPsw = "";
        // 显示
        this.pswInput.setData(""); // 清空显示
    }

    // 检查两次密码是否一致
    private void checkPswEntry() {
        // Example: first 1234 moves to confirmation; then 1234 saves, while 1243 clears both
        // entries and returns to the first prompt with an error.
        if (TextUtils.isEmpty(this.firstPsw)) // 如果第一次为空（第一次输入）
        {
            this.switchToConfirm();
        } else {
            // 验证通过
            if (this.inputPsw.equals(this.firstPsw)) {
                this.saveNewPsw();
            } else // 验证失败
            {
                this.shakeInput();
                this.clearInput();
                this.pswHintView.setText(R.string.please_enter_password);
                this.errorHintView.setVisibility(View.VISIBLE);
                this.errorHintView.setText(R.string.code_incorrect_please_input_again);
            }
        }
    }

    // 密码输入错误抖动
    private void shakeInput() {
        LayoutAnimator.shake(this.pswInput).start();
    }

    // 验证原密码
    private void verifyOldPsw() {
        // 从sp里面获取旧密码
        CcSettingPrefs ccsp = CcSettingPrefs.getInstance(this.activity.getMainApp(), this.activity.getMainApp().getHistoryUserData().getDigitId(), false);
        String psw = "";
        if (ccsp != null) {
            psw = ccsp.getSecurityCode("");
        }

        // 若正确则切换到第一次输入界面
        if (psw.equals(DigestUtil.md5String(this.inputPsw))) {
            // Switching to mode 0 makes the next four digits the first entry of the new code,
            // since clearInput below empties firstPsw.
            this.mode = 0;
            this.changingPsw = true;
            this.pswHintView.setText(R.string.please_enter_new_password);
        }
        // 错误则抖动提示
        else {
            this.shakeInput();
            this.errorHintView.setVisibility(View.VISIBLE);
            this.errorHintView.setText(R.string.old_psw_error_please_retry);
        }

        // Input is cleared whether or not the old code matched.
        this.clearInput();
    }

    // 关闭安全密码时验证
    private void verifyPswForClose() {
        // 从sp里面获取旧密码
        CcSettingPrefs ccsp = CcSettingPrefs.getInstance(this.activity.getMainApp(), this.activity.getMainApp().getHistoryUserData().getDigitId(), false);
        String psw = "";
        if (ccsp != null) {
            psw = ccsp.getSecurityCode("");
        }

        // 若正确则告知service,退出此界面
        if (psw.equals(DigestUtil.md5String(this.inputPsw))) {
            // Unlike saving, closing shows no loading dialog and sends an empty text with the flag
            // off.
            if (this.activity.isBackSettingEnabled()) {
                LoginSettingsMessage lsm = LoginSettingsMessage.create(6);
                lsm.setFlag14(false);
                lsm.setText15("");
                this.activity.sendMessage(lsm);
            }
        }
        // 错误则抖动提示
        else {
            this.shakeInput();
            this.errorHintView.setVisibility(View.VISIBLE);
            this.errorHintView.setText(R.string.psw_error_please_retry);
        }

        this.clearInput();
    }

    // 设置键盘
    private void setupKeyboard() {
        keyboard.setOnItemClickListener(new KeyBoardLayout.OnKeyClickListener() {

            @Override
            public void onKeyClick(View v, String value, int position) {
                // 9: 空键
                if (position != 9) {
                    // 删除键
                    if ("delete".equals(value)) {
                        deleteLastDigit();
                    } else // 数字
                    {
                        // 错误提示消失
                        if (errorHintView.getVisibility() == View.VISIBLE) {
                            errorHintView.setVisibility(View.GONE);
                        }

                        // 添加到输入框
                        inputPsw += value;
                        pswInput.setData(inputPsw);

                        // 判断是否输完4位
                        if (inputPsw.length() == 4) {
                            switch (mode) {
                                // 设置新密码：首次|二次输入
                                case 0: {
                                    checkPswEntry();
                                    break;
                                }

                                // 更改旧密码
                                case 1: {
                                    verifyOldPsw();
                                    break;
                                }

                                // 关闭安全密码时的验证
                                case 2: {
                                    verifyPswForClose();
                                    break;
                                }
                            }
                        }
                    }
                }

            }

        });
    }

    private void showLoading(boolean isShow) {
        if (isShow) {
            if (this.loadingDialog == null) {
                this.loadingDialog = new LoadingDialog(this.activity);
            }
            // An already showing dialog is dismissed first so it is shown again with fresh text
            // and a new cancel callback.
            if (this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
            this.loadingDialog.show(this.activity.getStringRes(R.string.waiting), new LoadingDialog.DismissCondition() {
                @Override
                public boolean onCancel() {
                    // Cancelling the wait leaves the screen.
                    activity.backAndRelease();
                    return true;
                }
            });
        } else {
            if (this.loadingDialog != null) {
                if (this.loadingDialog.isShowing()) {
                    this.loadingDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    protected void registerMessageHandler() {
        this.registerListener(25, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                LoginSettingsMessage lsm = LoginSettingsMessage.fromBundle(msg.getData());
                // Only sub-command 6 is handled; other replies on listener 25 are ignored.
                switch (lsm.getSubCMD()) {
                    case 6: {
                        showLoading(false);
                        // 设置成功后
                        if (lsm.isFlag16()) {
                            // On success the security-code screen opens and the toast depends on
                            // the path: mode 2 means closed, changingPsw means changed, otherwise
                            // newly set.
                            ActivitySwitcher.openSecurityCode(activity);
                            if (mode == 2) {
                                activity.showToastRes(R.string.security_code_close_success);
                            } // 安全密码已开启
                            else if (changingPsw) {
                                activity.showToastRes(R.string.safe_code_change_success);
                            } else {
                                activity.showToastRes(R.string.safe_code_setting_success);
                            }
                        }
                        // 设置失败
                        else {
                            activity.showToastRes(R.string.set_psw_fail_please_retry);
                            // On failure the user sees a toast and the screen closes.
                            activity.backAndRelease();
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
