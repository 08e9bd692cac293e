/*
 * Lets the user choose a new password after verification: both fields reject characters outside an
 * allowed set and cap input at 20 characters, and a confirm click validates them and sends a
 * digest of the password with the account and code stored by setCredentials. The submitting flag,
 * the progress dialog and encryptedPassword are shared between the click handler and the listener
 * for message 6, whose sub-command 25 reply ends the wait. On a result of 0, the login screen
 * opens with the same account and digest.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.LoginActivity;
import com.norraVik.activity.SettingPasswordActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.DigestUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TextFilters;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.processPM.UserProfileData;
import com.norraVik.widget.dialog.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPasswordView extends BaseView
{
	/**
	 * Typed reference to the owning activity, set in attachActivity; every callback here calls
	 * through it.
	 */
	private SettingPasswordActivity passwordActivity = null;
	private EditText passwordInput = null;
	private EditText confirmInput = null;
	private TextView hintText = null;
	private Button confirmButton = null;
	private WaitDialog progressDialog = null;
	private InputFilter[] inputFilters = null;
	/**
	 * True from sending the request until the sub-command 25 reply arrives; it blocks repeated
	 * clicks and drives the button label.
	 */
	private boolean submitting = false;
	private String account = null;
	/**
	 * Digest computed on submit and kept so the success reply can pass it to the login screen.
	 */
	private String encryptedPassword = null;
	private String verifyCode = null;

	public SettingPasswordView()
	{
		setLayoutResId(R.layout.act_setting_password);
	}

	public static SettingPasswordView create(SettingPasswordActivity _act)
	{
		SettingPasswordView view = new SettingPasswordView();
		view.attachActivity(_act);
		return view;
	}

	/**
	 * A null or empty verifyCode makes a submit stop with the setting_fail hint, but only after
	 * all password checks pass.
	 */
	public void setCredentials(String account, String verifyCode)
	{
		this.account = account;
		this.verifyCode = verifyCode;
	}

	@Override
	public void attachActivity(BaseActivity _act)
	{
		// Casts before calling super, so the activity passed must be a SettingPasswordActivity or
		// a ClassCastException is thrown.
		passwordActivity = (SettingPasswordActivity)_act;
		super.attachActivity(_act);
	}

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _state)
	{
		super.onCreateView(_inflater, _container, _state);

		this.passwordInput = (EditText)this.rootView.findViewById(R.id.et_password);
		this.confirmInput = (EditText)this.rootView.findViewById(R.id.et_confirm_password);
		this.hintText = (TextView)this.rootView.findViewById(R.id.tv_hint);
		this.confirmButton = (Button)this.rootView.findViewById(R.id.btn_confirm);

		this.setupListeners();

		// Both fields share one lazily built filter array that caps input at 20 characters.
		this.passwordInput.setFilters(this.getInputFilters());
		this.confirmInput.setFilters(this.getInputFilters());

		this.setHintText("");

		return this.rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Only the home button acts, but returning true for every item consumes all menu
				// selections.
				this.passwordActivity.backAndRelease();
				break;

			default:
				break;
		}

		return true;
	}

	private void setupListeners()
	{
		this.passwordInput.addTextChangedListener(new TextWatcher()
		{
			// Text before the current edit, captured in beforeTextChanged and restored when the
			// edit adds a rejected character.
			String previousText = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The optional-character pattern strips each allowed character (digits, ASCII
				// letters and the listed punctuation), so anything left over is disallowed; typing
				// a space after "ab" leaves " ", length 1, and the field is reset to "ab".
				String curText = (s == null ? "" : s.toString());
				// 排除以下字符后，若还有字符，则提示输入不合法
				curText = curText.replaceAll("[0-9a-zA-Z~!@#$%^&*()_+\\-=\\{\\}:\"|\\[\\];'\\\\,./]?", "");
				if (curText.length() == 0)
				{
					if (TextUtils.isEmpty(hintText.getText()) == false)
					{
						setHintText("");
					}
				}
				else
				{
					// 重置回上次的文本
					passwordInput.setText(this.previousText);
					// setText moves the cursor to the start, so it is put back at the end of the
					// restored text.
					passwordInput.setSelection(passwordInput.getText().length());
					passwordActivity.showToast(passwordActivity.getStringRes(R.string.special_symbol_is_not_accepted));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				this.previousText = (s == null ? "" : s.toString());
			}

			@Override
			public void afterTextChanged(Editable s)
			{}
		});

		this.confirmInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (TextUtils.isEmpty(hintText.getText()) == false)
				{
					setHintText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			@Override
			public void afterTextChanged(Editable s)
			{}
		});

		this.confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (submitting)
				{
					return;
				}

				String password = passwordInput.getText().toString();
				String confirmPassword = confirmInput.getText().toString();

				if (TextUtils.isEmpty(password))
				{
					setHintText(passwordActivity.getStringRes(R.string.please_input_new_password));
					return;
				}

				// Checks stop at the first failure; with the 20-character filter the accepted
				// length is 6 to 20, so "abc12" (length 5) gets the too-short hint here.
				if (password.length() < 6)
				{
					setHintText(passwordActivity.getStringRes(R.string.password_is_toot_short));
					return;
				}

				if (TextUtils.isEmpty(confirmPassword))
				{
					setHintText(passwordActivity.getStringRes(R.string.please_input_confirm_password));
					return;
				}

				if (password.equals(confirmPassword) == false)
				{
					setHintText(passwordActivity.getStringRes(R.string.password_is_not_right));
					return;
				}

				if (TextUtils.isEmpty(verifyCode))
				{
					setHintText(passwordActivity.getStringRes(R.string.setting_fail));
					return;
				}

				setHintText("");
				// Only this digest, not the typed text, goes into the request and later to the
				// login screen.
				encryptedPassword = DigestUtil.md5String(password);
				passwordActivity.closeSoftInput(passwordInput);
				passwordActivity.closeSoftInput(confirmInput);
				progressDialog = new WaitDialog(passwordActivity);
				progressDialog.show(passwordActivity.getStringRes(R.string.confirming));

				// Fills the request through its setters as they stand: setTextTen gets the
				// LoginActivity class name, setTextTwo the account, setTextThree the JSON built
				// below.
				UserProfileData u = UserProfileData.create();
				u.setTextTen(LoginActivity.class.getName());
				u.setTextTwo(account);
				JSONObject jsonDict = new JSONObject();
				try
				{
					// Both keys are literals, so put is not expected to throw here; the catch only
					// prints the trace.
					jsonDict.put("verifyCode", verifyCode);
					jsonDict.put("newPassword", encryptedPassword);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				u.setTextThree(jsonDict.toString());
				u.setUserInputPassword(true);
				u.setFlagEleven(true);
				u.setFlagFifteen(true);
				u.setIntFourteen(3);
				Logger2.debug("SettingPasswordView, FG send new password to setting and login");
				passwordActivity.sendMessage(u);
				submitting = true;
				updateConfirmButton();
			}
		});
	}

	private void setHintText(String text)
	{
		this.hintText.setText(text);
	}

	private void updateConfirmButton()
	{
		if (this.submitting)
		{
			this.confirmButton.setText(this.passwordActivity.getStringRes(R.string.confirming));
			this.confirmButton.setEnabled(false);
		}
		else
		{
			this.confirmButton.setText(this.passwordActivity.getStringRes(R.string.confirm_with_blank));
			this.confirmButton.setEnabled(true);
		}
	}

	/**
	 * Built on the first call and then reused for both fields.
	 */
	private InputFilter[] getInputFilters()
	{
		if (this.inputFilters == null)
		{
			// 20位密码
			this.inputFilters = TextFilters.maxLengthFilter(20);
		}
		return this.inputFilters;
	}

	@Override
	protected void registerMessageHandler()
	{
		this.registerListener(6, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				// Only sub-command 25 is handled; other sub-commands of message 6 are ignored.
				LoginCmd loginCmd = LoginCmd.fromBundle(msg.getData());

				switch (loginCmd.getSubCMD())
				{
					case 25:
					{
						// The guard is cleared before the result is checked, so a failed attempt
						// can be retried.
						submitting = false;

						if (progressDialog != null)
						{
							progressDialog.dismiss();
						}

						int valid = loginCmd.getPasswordResult();
						String psdResult = loginCmd.getPsdResult();
						// Any non-empty reply text is toasted, on success and on failure alike.
						if (TextUtils.isEmpty(psdResult) == false)
						{
							passwordActivity.showToast(psdResult);
						}

						// A result of 0 opens login with mode 3, the same account and the digest,
						// then closes this screen; any other value re-enables the button.
						if (valid == 0)
						{
							// 设置密码成功
							ActivitySwitcher.openLoginWithCredentials(passwordActivity, 3, account, encryptedPassword);
							passwordActivity.finish();

						}
						else
						{
							updateConfirmButton();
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
