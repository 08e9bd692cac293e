/*
 * Drives the account registration form: account name, an admin email split into an editable part
 * and a fixed suffix, password and confirmation, cellphone with code, and an agreement box.
 * onCreateView attaches length filters, character watchers and listener objects that each receive
 * this view. It then resets every field and fills in any name or email given earlier through the
 * setters. The listeners call the check methods, which validate a string and toggle its error
 * hint, and the submit methods, which send a RegisterPM through the activity. Replies come in
 * through the handlers for message types 24 and 6.
 */
package com.norraVik.view.register;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.register.RegisterAccountActivity;
import com.norraVik.misc.InputUtil;
import com.norraVik.misc.EncryptUtil;
import com.norraVik.processPM.AuthorizePM;
import com.norraVik.processPM.RegisterPM;
import com.norraVik.view.BaseView;
import com.norraVik.widget.checkbox.ItemSelectedImageCheckBoxNew;
import com.norraVik.widget.LoadingDialog;

public class RegisterAccountView extends BaseView {
    // 使用实例
    public static RegisterAccountView newInstance(RegisterAccountActivity activity) {
        RegisterAccountView view = new RegisterAccountView();
        view.attachActivity(activity);
        return view;
    }

    public RegisterAccountView() {
        setLayoutResId(R.layout.account_register);
    }

    RegisterAccountActivity activity = null;

    private String accountName = null; // 账号名
    private String email = null; // 管理员账号

    ScrollView scrollName = null;
    ScrollView scrollInfo = null;

    private LinearLayout nameLayout = null;
    private LinearLayout infoLayout = null; // 注册信息

    EditText nameEdit = null;
    private Button registerButton = null;
    private TextView nameErrorHint = null;

    TextView nameText = null; // 账号名
    EditText adminAccountEdit = null; // 管理员邮箱前缀
    TextView adminAccountPrefix = null; // 管理员邮箱后缀
    private TextView adminAccountErrorHint = null; // 管理员邮箱错误提示

    EditText password1Edit = null;
    EditText password2Edit = null;
    private TextView password1ErrorHint = null;
    private TextView password2ErrorHint = null;
    private RelativeLayout passwordStrengthLayout = null;
    private TextView passwordStrengthText = null;

    TextView cellphonePrefix = null;
    EditText cellphoneEdit = null;
    EditText codeEdit = null;
    private TextView cellphoneErrorHint = null;
    TextView codeErrorHint = null;
    Button getCodeButton = null;

    private ItemSelectedImageCheckBoxNew agreeCheckBox = null; // 用户协议勾选框
    private TextView protocolHint = null;

    Button ensureButton = null;

    /**
     * Built in initHandler on the activity's main looper, so messages posted to it run on the UI
     * thread.
     */
    Handler handler = null;
    boolean counting = false;
    Thread countdownThread = null;

    @Override
    public void attachActivity(BaseActivity activity) {
        // A repeat attach of the same activity is skipped, and the cast fails for any other
        // activity type.
        if (this.activity != activity) {
            this.activity = (RegisterAccountActivity) activity;
            super.attachActivity(activity);
        }
    }

    /**
     * Read only by resetViews, which runs in onCreateView, so it must be called before the view is
     * created for the name to show.
     */
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Split by splitEmail in resetViews. Like setAccountName, it is read only when the view is
     * created.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    private LoadingDialog loadingDialog = null;

    // 显示

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the base class's returned view as rootView for the lookups below.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        scrollName = (ScrollView) rootView.findViewById(R.id.scroll_register_name);
        scrollInfo = (ScrollView) rootView.findViewById(R.id.scroll_register_info);
        nameLayout = (LinearLayout) rootView.findViewById(R.id.rl_register_name);
        infoLayout = (LinearLayout) rootView.findViewById(R.id.rl_register_info);
        nameEdit = (EditText) rootView.findViewById(R.id.et_name);
        registerButton = (Button) rootView.findViewById(R.id.btn_register);
        nameErrorHint = (TextView) rootView.findViewById(R.id.tv_hint_name_error);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        adminAccountEdit = (EditText) rootView.findViewById(R.id.et_admin_account);
        adminAccountPrefix = (TextView) rootView.findViewById(R.id.tv_admin_account_prefix);
        adminAccountErrorHint = (TextView) rootView.findViewById(R.id.tv_hint_admin_account_error);
        password1Edit = (EditText) rootView.findViewById(R.id.et_password_1);
        password2Edit = (EditText) rootView.findViewById(R.id.et_password_2);
        password1ErrorHint = (TextView) rootView.findViewById(R.id.tv_hint_password_1_error);
        password2ErrorHint = (TextView) rootView.findViewById(R.id.tv_hint_password_2_error);
        passwordStrengthLayout = (RelativeLayout) rootView.findViewById(R.id.rl_password_strength_1);
        passwordStrengthText = (TextView) rootView.findViewById(R.id.tv_password_strength_1);
        cellphonePrefix = (TextView) rootView.findViewById(R.id.tv_cellphone_prefix);
        cellphoneEdit = (EditText) rootView.findViewById(R.id.et_cellphone);
        codeEdit = (EditText) rootView.findViewById(R.id.et_code);
        cellphoneErrorHint = (TextView) rootView.findViewById(R.id.tv_hint_cellphone_error);
        codeErrorHint = (TextView) rootView.findViewById(R.id.tv_hint_code_error);
        getCodeButton = (Button) rootView.findViewById(R.id.btn_get_code);
        agreeCheckBox = (ItemSelectedImageCheckBoxNew) rootView.findViewById(R.id.cb_is_agree);
        protocolHint = (TextView) rootView.findViewById(R.id.tv_hint_protocol_doc);
        ensureButton = (Button) rootView.findViewById(R.id.btn_ensure);

        // The strength indicator starts hidden but still takes its space, because INVISIBLE views
        // are laid out.
        passwordStrengthLayout.setVisibility(View.INVISIBLE);

        // Listeners are attached before resetViews, so its setText calls pass through the
        // watchers. An email part such as "first.last" ends up as "firstlast", because the admin
        // field drops '.'.
        initListeners();
        initHandler();

        resetViews();

        return rootView;
    }

    /**
     * After every edit, removes characters outside letters, digits and '_'. When canPass is true,
     * the punctuation set in isValidChar is also kept. Deleting inside afterTextChanged fires this
     * watcher again. That pass may remove invalid characters still left, so the loop reads the
     * current text.
     */
    private void addInputWatcher(EditText edit, final boolean canPass) {
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // A copy of the text as it was before any deletion.
                char[] rawChars = new char[length];
                s.getChars(0, length, rawChars, 0);
                // Walks from the end, so a deletion at i does not shift characters still to be
                // checked. Example with canPass false: for "ab.c" the loop keeps 'c', deletes '.',
                // then keeps 'b' and 'a', giving "abc".
                for (int i = length - 1; i >= 0; i--) {
                    // A nested pass started by the delete can shorten the text below i, so indexes
                    // past the new end are skipped.
                    if (i >= s.length()) {
                        continue;
                    }
                    char c = s.charAt(i);
                    if (!isValidChar(c, canPass)) {
                        s.delete(i, i + 1);
                    }
                }
            }
        });
    }

    /**
     * '_' is accepted in both modes. Space and any non-ASCII character are rejected even when
     * canPass is true.
     */
    private boolean isValidChar(char c, boolean canPass) {
        return (('a' <= c) && (c <= 'z')) ||
                (('A' <= c) && (c <= 'Z')) ||
                (('0' <= c) && (c <= '9')) ||
                (c == '_') ||
                (canPass && ("~`!@#$%^&*()_+=-{}[]|\\:;\"'<,>.?/".indexOf(String.valueOf(c)) != -1));
    }

    private void initListeners() {
        // 限制用户名字符数
        InputFilter[] filter = InputUtil.getLengthFilter(50);
        // Length caps are 50 for the name, 20 for the admin part and each password, and 11 for the
        // cellphone, which matches checkCellphone. The code field gets no cap.
        nameEdit.setFilters(filter);

        InputFilter[] filter_account = InputUtil.getLengthFilter(20);
        adminAccountEdit.setFilters(filter_account);

        InputFilter[] filter_password = InputUtil.getLengthFilter(20);
        password1Edit.setFilters(filter_password);
        password2Edit.setFilters(filter_password);

        InputFilter[] filter_cellphone = InputUtil.getLengthFilter(11);
        cellphoneEdit.setFilters(filter_cellphone);


        // The name, cellphone and code fields get no character watcher, so their content is
        // checked only by checkName, checkCellphone and checkCode.
        addInputWatcher(adminAccountEdit, false);
        addInputWatcher(password1Edit, true);
        addInputWatcher(password2Edit, true);

        nameEdit.setOnFocusChangeListener(new NameFocusListener(this));

        registerButton.setOnClickListener(new RegisterClickListener(this));

        adminAccountEdit.setOnFocusChangeListener(new AdminAccountFocusListener(this));

        password1Edit.setOnFocusChangeListener(new PasswordFocusListener(this));

        // Registered after the character watcher added above, so on each edit it is called after
        // the filtering watcher.
        password1Edit.addTextChangedListener(new PasswordTextWatcher(this));

        password2Edit.setOnFocusChangeListener(new PasswordConfirmFocusListener(this));

        cellphoneEdit.setOnFocusChangeListener(new CellphoneFocusListener(this));

        cellphoneEdit.addTextChangedListener(new CellphoneTextWatcher(this));

        getCodeButton.setOnClickListener(new GetCodeClickListener(this));

        agreeCheckBox.setOnCheckChangeListener(new AgreeCheckChangeListener(this));

        protocolHint.setOnClickListener(new ProtocolClickListener(this));

        ensureButton.setOnClickListener(new EnsureClickListener(this));
    }

    private void initHandler() {
        // Needs the activity to be attached first; a null activity throws here.
        handler = new RegisterHandler(this, activity.getMainLooper());
    }

    private void resetViews() {
        // Hides the name scroll and shows the info scroll, so the form opens on the registration
        // details.
        scrollName.setVisibility(View.GONE);
        scrollInfo.setVisibility(View.VISIBLE);
        nameLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.VISIBLE);

        nameEdit.setText("");
        nameErrorHint.setVisibility(View.INVISIBLE);

        // 重置注册信息控件
        adminAccountEdit.setText("");
        adminAccountPrefix.setText("");
        adminAccountErrorHint.setVisibility(View.INVISIBLE);
        password1Edit.setText("");
        password1ErrorHint.setVisibility(View.INVISIBLE);
        password2Edit.setText("");
        password2ErrorHint.setVisibility(View.INVISIBLE);
        cellphonePrefix.setVisibility(View.GONE);
        cellphoneEdit.setText("");
        codeEdit.setText("");
        getCodeButton.setEnabled(true);
        getCodeButton.setBackgroundResource(R.drawable.cc_btn_light_blue);
        cellphoneErrorHint.setVisibility(View.INVISIBLE);
        codeErrorHint.setVisibility(View.INVISIBLE);
        // The agreement box starts checked and both action buttons start enabled, with the code
        // button back on its normal background.
        agreeCheckBox.setChecked(true);
        ensureButton.setEnabled(true);

        if (this.accountName != null) {
            this.nameText.setText(this.accountName);
        }
        if (this.email != null) {
            String[] s = this.splitEmail(this.email);
            this.adminAccountEdit.setText(s[0]);
            this.adminAccountPrefix.setText(s[1]);
        }
    }

    //--- 验证 ---
    final boolean checkName(String s) {
        // Null or empty fails. Each replaceAll removes one allowed class: CJK ideographs U+4E00 to
        // U+9FA5, lowercase, uppercase and digits. Anything left makes the name invalid; for
        // example "abc_1" leaves "_" and shows the hint.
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

    final boolean checkCellphone(String s) {
        // Valid only at exactly 11 characters that are all digits. "1234567890a" has 11 characters
        // but leaves "a" after the digit strip, so it fails.
        boolean isInvalid = s == null || s.length() != 11;
        if (isInvalid == false) {
            s = s.replaceAll("[0-9]*", "");

            isInvalid = s.length() != 0;
        }

        cellphoneErrorHint.setVisibility(isInvalid ? View.VISIBLE : View.INVISIBLE);
        return !isInvalid;
    }

    final boolean checkAdminAccount(String s) {
        // Empty or null fails. Otherwise the character class must strip every character; the
        // field's watcher has already removed anything outside letters, digits and '_'.
        boolean result = s == null || s.equals("") ? false : true;
        if (result) {
            s = s.replaceAll("[(a-z)|(A-Z)|(0-9)|_]*", "");

            result = s.length() == 0;
        }

        adminAccountErrorHint.setVisibility(!result ? View.VISIBLE : View.INVISIBLE);
        return result;
    }

    final boolean checkPassword(String s) {
        boolean result = s == null || s.equals("") ? false : true;
        if (result) {
            // Counts kinds of characters: one for digits, one for letters, one for anything else,
            // and at least two are needed. "abc123" scores 2 and passes, "abcdef" scores 1 and
            // fails, and "abc!!" scores letters plus other, 2, and passes.
            String t = s.replaceAll("[0-9]*", "");
            int type = t.length() == s.length() ? 0 : 1;
            String rest = t.replaceAll("[a-zA-Z]*", "");
            type = rest.length() == t.length() ? type : type + 1;
            type = rest.length() == 0 ? type : type + 1;

            result = type >= 2;
        }

        password1ErrorHint.setVisibility(!result ? View.VISIBLE : View.INVISIBLE);
        return result;
    }

    final boolean checkPasswordConfirm(String s) {
        // Compares against the first field's current text, so an empty confirmation of an empty
        // password passes here; checkPassword rejects the empty password itself.
        boolean result = s != null && s.equals(password1Edit.getText().toString());

        password2ErrorHint.setVisibility(!result ? View.VISIBLE : View.INVISIBLE);
        return result;
    }

    /**
     * 检测验证码
     *
     * @param s 待检测的验证码
     */
    final boolean checkCode(String s) {
        // Only checks that a code was entered; its value is not checked here.
        boolean result = s == null || s.equals("") ? false : true;
        codeErrorHint.setVisibility(!result ? View.VISIBLE : View.INVISIBLE);
        return result;
    }

    /**
     * 将完整的邮箱地址拆分后返回
     *
     * @param fullEmail 完整的邮箱地址
     * @return 包含二元素的数组,<br> 第一个元素为邮箱账号<br> 第二个元素为邮箱后缀名
     */
    final String[] splitEmail(String fullEmail) {
        String[] result = {"", ""};

        if (fullEmail != null) {
            int index = fullEmail.lastIndexOf("@");

            if (index == -1) {
                result[0] = fullEmail;
            } else {
                result[0] = fullEmail.substring(0, index);
                result[1] = fullEmail.substring(index);
            }
        }

        return result;
    }

    //--- 页面跳转与通信 ---

    final void showLoading(String text) {
        // The dialog is created once and reused. Cancelling it finishes the activity, which ends
        // the registration screen.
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
        // Does nothing if showLoading never ran.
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

    final void submitCellphone(String cellphone) {
        RegisterPM pm = RegisterPM.genGetCodePM(cellphone);
        activity.sendMessage(pm);
    }

    final void submitRegister(String accountName, String adminEmail, String password, String cellphone) {
        RegisterPM pm = RegisterPM.genRegisterPM(accountName, adminEmail, password, cellphone);
        activity.sendMessage(pm);
    }

    private void login(String accountName, String password) {
        // Calls prepareLogin before sending an AuthorizePM marked as a first login with an empty
        // token, carrying the password exactly as given.
        activity.getMainApp().prepareLogin();

        AuthorizePM authorizePM = AuthorizePM.genProcessMsg();
        authorizePM.setAccount(accountName);
        authorizePM.setPassword(password);
        authorizePM.setFirstLogin(true);
        authorizePM.setToken("");

        activity.sendMessage(authorizePM);
    }

    final void saveAccount() {
        // Rebuilds the full email from the two parts, for example "admin" + "@corp.com". The
        // password goes through EncryptUtil before it is stored.
        String account = this.adminAccountEdit.getText().toString() + this.adminAccountPrefix.getText().toString();
        String password = EncryptUtil.encrypt(this.password1Edit.getText().toString());

        activity.getMainApp().saveAccountInfo(account, password, false, false);
        com.norraVik.objmgr.LoginConfig self = activity.getMainApp().getLoginConfig();
        // Auto login is set only when a login config exists after saving.
        if (self != null) {
            self.setAutoLogin(true);
        }
        activity.getMainApp().getDomainConfig().setDomain("");
        activity.getMainApp().getPathManager().setAccount(account);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onDestroy() {
        // Dismisses any open loading dialog before the base teardown, so it is not left on screen
        // after the view.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    protected void registerMessageHandler() {
        // Message type 24 goes to RegisterMsgHandler and type 6 to LoginMsgHandler, each
        // constructed with this view.
        addMessageHandler(24, new RegisterMsgHandler(this));

        addMessageHandler(6, new LoginMsgHandler(this));
    }
}
