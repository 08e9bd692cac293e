/*
 * Changes the user's password after local checks. Watchers on the three fields reject
 * non-alphanumeric input and show a strength label for the new password. They also keep the
 * mismatch hint current and enable the head menu's first item only when all fields are filled. On
 * confirm, the old password is MD5-hashed and compared with the stored password of the history
 * login user, and the new one is checked for length and match. A user-info request is then sent
 * while a loading dialog waits. pendingPassword ties the reply on listener 8 to that request: only
 * a reply arriving while it is set dismisses the dialog and reports the result.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ModifyPasswordActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.DigestUtil;
import com.norraVik.misc.PasswordStrength;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.widget.LoadingDialog;

public class ModifyPasswordView extends BaseView {

	public static ModifyPasswordView newInstance(ModifyPasswordActivity activity) {
		ModifyPasswordView mpv = new ModifyPasswordView();
		mpv.attachActivity(activity);
		return mpv;
	}

	public ModifyPasswordView() {
		this.setLayoutResId(R.layout.modify_password);
	}

	private ModifyPasswordActivity modifyPasswordActivity = null;

	/**
	 * Cached on first use by loadStoredPassword and compared with the MD5 of the typed old
	 * password.
	 */
	private String storedPassword = null;
	/**
	 * Non-null only between sending a change request and handling its reply.
	 */
	private String pendingPassword = null;

	private LoadingDialog progressDialog = null;

	private EditText oldPwdEdit = null;
	private EditText newPwdEdit = null;
	private EditText confirmPwdEdit = null;
	private RelativeLayout strengthLayout = null;
	private TextView strengthText = null;
	private TextView errorHint = null;

	@Override
	public void attachActivity(BaseActivity activity) {
		// Attaching the same activity again does nothing.
		if (this.modifyPasswordActivity != activity) {
			super.attachActivity(activity);
			this.modifyPasswordActivity = (ModifyPasswordActivity) activity;
			initCharTable();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);

		oldPwdEdit = (EditText) rootView.findViewById(R.id.et_old_psd);
		newPwdEdit = (EditText) rootView.findViewById(R.id.et_new_psd);
		confirmPwdEdit = (EditText) rootView.findViewById(R.id.et_new_psd_2);
		strengthLayout = (RelativeLayout) rootView.findViewById(R.id.rl_new_pas_strength);
		strengthText = (TextView) rootView.findViewById(R.id.tv_psd_strength);
		errorHint = (TextView) rootView.findViewById(R.id.tv_hint_error_confirm);

		this.bindTextWatchers();

		strengthLayout.setVisibility(View.INVISIBLE);
		errorHint.setVisibility(View.INVISIBLE);

		return this.rootView;
	}

	// 密码字典表
	private static char[] charTable = null;
	private static final String allowedChats = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * Fills the static table only when it is still null, so it is built once and shared by every
	 * instance.
	 */
	private void initCharTable() {
		if (charTable == null) {
			charTable = new char[allowedChats.length()];
			for (int i = 0; i < allowedChats.length(); i++) {
				charTable[i] = allowedChats.charAt(i);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case (android.R.id.home):
			modifyPasswordActivity.backAndRelease();
			break;

		case R.id.item_first: {
			// Any network state other than 3 stops here with a toast.
			if (this.modifyPasswordActivity.getMainApp().getNetworkState().getState() != 3) {
				this.modifyPasswordActivity.showToast(modifyPasswordActivity.getStringRes(R.string.net_error_please_check));
				return true;
			}
			// 检测旧密码
			String oldPwd = this.oldPwdEdit.getText().toString();
			boolean oldPwdValid = true;
			if (oldPwd == null || oldPwd.equals("")) {
				oldPwdValid = false;
			}
			// 检测新密码一致性
			boolean newPwdConsistency = checkPasswordsMatch(true);
			// 检测旧密码正确性
			if (oldPwdValid) {
				// If no stored password can be loaded it stays null, the comparison fails, and the
				// user is told the current password is wrong.
				loadStoredPassword();
				// oldPwd now holds the hash, and this hashed form goes into the request below; the
				// new password is sent as typed.
				oldPwd = DigestUtil.md5String(oldPwd);
				oldPwdValid = oldPwd.equals(storedPassword);
			}
			// Checks run in the order old password, length, match, so only the first failure is
			// reported; the mismatch hint was already refreshed above either way.
			if (!oldPwdValid) {
				this.modifyPasswordActivity.showToast(modifyPasswordActivity.getStringRes(R.string.current_password_is_false));
				return true;
			}

			// 检测密码长度
			String newPassword = newPwdEdit.getText().toString();
			// Length counts characters, so abc12 is rejected and abc123 passes.
			if (newPassword == null || newPassword.length() < 6) {
				this.modifyPasswordActivity.showToast(modifyPasswordActivity.getStringRes(R.string.the_length_of_password_is_less_than_6));
				return true;
			}

			if (!newPwdConsistency) {
				this.modifyPasswordActivity.showToast(modifyPasswordActivity.getStringRes(R.string.two_input_of_new_password_do_not_match));
				return true;
			}

			this.modifyPasswordActivity.closeSoftInput(this.oldPwdEdit);
			this.modifyPasswordActivity.closeSoftInput(this.newPwdEdit);
			this.modifyPasswordActivity.closeSoftInput(this.confirmPwdEdit);

			UserInfoMessage message = UserInfoMessage.createSubCmd(6);
			message.setOldPassword(oldPwd);
			message.setNewPassword(newPassword);
			this.modifyPasswordActivity.sendMessage(message);

			// Set after sending so the reply handler recognises this request; it stays set until
			// that reply arrives.
			this.pendingPassword = newPassword;
			this.showModifyingDialog();


			break;
		}
		default:
			break;
		}
		return true;
	}

	/**
	 * 旧密码输入框，新密码输入框输入监听接口
	 */
	private void bindTextWatchers() {
		oldPwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateConfirmButton();
			}
		});

		newPwdEdit.addTextChangedListener(new TextWatcher() {
			String lastText = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s == null ? "" : s.toString();
				// Removing every letter and digit leaves only other characters; e.g. ab#1 becomes
				// #, so the edit is undone.
				str = str.replaceAll("[0-9a-zA-Z]?", ""); // '?'匹配前面的元素，所以要0次或1次
				if (str.length() != 0) {
					// lastText already passed this check, so restoring it does not trigger another
					// revert.
					newPwdEdit.setText(lastText);
					newPwdEdit.setSelection(newPwdEdit.getText().length());
					modifyPasswordActivity.showToast(modifyPasswordActivity.getStringRes(R.string.special_symbol_is_not_accepted));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Captured before every edit so a rejected change can be rolled back.
				lastText = s == null ? "" : s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				onNewPasswordChanged();
			}
		});

		confirmPwdEdit.addTextChangedListener(new TextWatcher() {
			String lastText = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s == null ? "" : s.toString();
				str = str.replaceAll("[0-9a-zA-Z]?", ""); // '?'匹配前面的元素，所以要0次或1次
				if (str.length() != 0) {
					// Same rollback as the new-password field: the text from before the rejected
					// edit is restored.
					confirmPwdEdit.setText(lastText);
					confirmPwdEdit.setSelection(confirmPwdEdit.getText().length());
					modifyPasswordActivity.showToast(modifyPasswordActivity.getStringRes(R.string.special_symbol_is_not_accepted));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lastText = s == null ? "" : s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				onConfirmChanged();
			}
		});

		confirmPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The mismatch hint first appears when the confirm field loses focus, not while
				// typing.
				if (!hasFocus) {
					onConfirmFocusLost();
				}
			}
		});
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	private void loadStoredPassword() {
		if (storedPassword == null) {
			// If the app has no login data in memory, it reads the saved data once; if there is
			// still none, storedPassword stays null and the next confirm tries again.
			HistoryLoginUser accountInfo = this.modifyPasswordActivity.getMainApp().getHistoryUserData();
			if (accountInfo == null) {
				this.modifyPasswordActivity.getMainApp().readHistoryLoginUserData();
				accountInfo = this.modifyPasswordActivity.getMainApp().getHistoryUserData();
				if (accountInfo == null) {
					return;
				}
			}

			storedPassword = accountInfo.getPassword();
		}
	}

	/**
	 * 新密码变化
	 */
	private void onNewPasswordChanged() {
		if (newPwdEdit == null) {
			return;
		}
		String text = newPwdEdit.getText().toString();
		// 更新强度
		updateStrength(text);
		// 检测密码一致性
		boolean checkErrorHint = errorHint.getVisibility() == View.VISIBLE;
		// Rechecking only while the hint is already visible lets it clear as soon as the passwords
		// match, without showing it during the first entry.
		if (checkErrorHint) {
			checkPasswordsMatch(true);
		}

		// 更新确认按钮
		updateConfirmButton();
	}

	/**
	 * 确认密码变化
	 */
	private void onConfirmChanged() {
		if (confirmPwdEdit == null) {
			return;
		}

		// 更新确认按钮
		updateConfirmButton();
	}

	/**
	 * 确认密码失去焦点
	 */
	private void onConfirmFocusLost() {
		if (confirmPwdEdit == null) {
			return;
		}
		checkPasswordsMatch(true);
	}

	/**
	 * 更新强度
	 */
	private void updateStrength(String password) {
		if (strengthLayout == null || strengthText == null) {
			return;
		}

		if (password == null) {
			password = "";
		}

		// Empty input hides the strength row instead of showing a level.
		boolean visible = password.length() > 0;

		int mStrengthLevel = PasswordStrength.getStrengthLevel(password);

		if(visible) {
			int textID = -1;
			int strengthColor = -1;
			// Levels 0, 1 and 2 map to weak, medium and strong; any other level is shown as weak.
			switch (mStrengthLevel) {
				case 0:
					textID = R.string.password_strength_low;
					strengthColor = R.color.password_strength_weak;
					break;
				case 1:
					textID = R.string.password_strength_mid;
					strengthColor = R.color.password_strength_mid;
					break;
				case 2:
					textID = R.string.password_strength_high;
					strengthColor = R.color.password_strength_strong;
					break;
				default:
					textID = R.string.password_strength_low;
					strengthColor = R.color.password_strength_weak;
					break;
			}
			strengthText.setText(this.modifyPasswordActivity.getStringRes(textID));
			strengthText.setTextColor(this.modifyPasswordActivity.getColorRes(strengthColor));
		}

		strengthLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 检测密码一致性，若show为true时，显示匹配提示，同时返回匹配结果
	 */
	private boolean checkPasswordsMatch(boolean show) {
		boolean match = false;
		if (newPwdEdit != null && confirmPwdEdit != null) {
			String newPassword = this.newPwdEdit.getText().toString();
			String confirmPassword = this.confirmPwdEdit.getText().toString();
			// The comparison is exact and case-sensitive; two empty fields count as a match, and
			// the length check then rejects them.
			match = newPassword != null && confirmPassword != null && newPassword.equals(confirmPassword);
			if (show) {
				// INVISIBLE rather than GONE keeps the hint's space, so the layout does not shift
				// when it toggles.
				this.errorHint.setVisibility(match ? View.INVISIBLE : View.VISIBLE);
			}
		}
		return match;
	}

	/**
	 * 更新确认按钮
	 */
	private void updateConfirmButton() {
		boolean enable = newPwdEdit != null && confirmPwdEdit != null && oldPwdEdit != null;
		if (enable) {
			String oldPassword = this.oldPwdEdit.getText().toString();
			String newPassword = this.newPwdEdit.getText().toString();
			String confirmPassword = this.confirmPwdEdit.getText().toString();
			// All three fields must be non-empty; e.g. filled old and new fields with an empty
			// confirm field keep the item disabled.
			enable = (oldPassword != null && oldPassword.length() > 0) && (newPassword != null && newPassword.length() > 0) && (confirmPassword != null && confirmPassword.length() > 0);
		}
		this.modifyPasswordActivity.getHeadMenu().setItemEnabled(0, enable);
	}

	private void showModifyingDialog() {

		if (this.progressDialog == null) {
			this.progressDialog = new LoadingDialog(modifyPasswordActivity);
		}

		// Cancelling the dialog closes the whole screen rather than returning to the form.
		this.progressDialog.show(modifyPasswordActivity.getStringRes(R.string.the_password_is_modifying), new LoadingDialog.DismissCondition() {

			@Override
			public boolean onCancel() {
				modifyPasswordActivity.backAndRelease();
				return true;
			}
		});

	}

	@Override
	protected void registerMessageHandler() {
		this.registerListener(8, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				UserInfoMessage message = UserInfoMessage.fromBundle(msg.getData());

				switch (message.getSubCMD()) {
				case 6: {
					// A reply with no pending request is ignored, and clearing the flag first
					// means a duplicate reply is ignored too.
					if (pendingPassword != null) {
						pendingPassword = null;

						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						boolean result = message.getModifyPasswordResult();
						if (result) {
							modifyPasswordActivity.showToast(modifyPasswordActivity.getStringRes(R.string.success_to_modify_password));
							// Only success closes the screen; on failure the form stays open for
							// another attempt.
							modifyPasswordActivity.backAndRelease();
						} else {
							modifyPasswordActivity.showToast(modifyPasswordActivity.getStringRes(R.string.fail_to_modify_password));
						}
					}
					break;
				}
				}
			}
		});
	}
}
