/*
 * Builds the login-options screen with three toggles (remember password, auto login and a
 * multi-end "both online" switch) plus a modify-password row that starts hidden. onCreateView
 * binds the widgets, wires the listeners, loads the current account's stored values and asks the
 * background process for the multi-end state. The reply comes back through the handler registered
 * for 20 and sets the both-online box. The click and check handlers keep the two login toggles
 * consistent. Multi-end changes are sent at once, while the login toggles are sent only when
 * saveLoginOptions runs from the activity's onPause.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityJumper;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.LoginOptionActivity;
import com.norraVik.core.message.MessageHandler;
import com.norraVik.data.AccountSettings;
import com.norraVik.misc.AppLogger;
import com.norraVik.objmgr.AccountInfo;
import com.norraVik.processPM.SettingsUpdateMessage;
import com.norraVik.processPM.MultiEndToggleMessage;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.norraVik.widget.checkbox.ItemSelectedImageCheckBox;
import com.norraVik.widget.checkbox.OnCheckChangeListener;

public class LoginOptionView extends BaseView {
	/**
	 * The owning activity, typed narrowly so the view can reach app state, toasts and process
	 * messaging; it is set only through attachActivity.
	 */
	private LoginOptionActivity activity = null;
	private RelativeLayout rememberPasswordLayout = null;
	private ItemSelectedImageCheckBox rememberPasswordCheckBox = null;
	private RelativeLayout autoLoginLayout = null;
	private ItemSelectedImageCheckBox autoLoginCheckBox = null;
	private RelativeLayout bothOnlineLayout = null;
	private ItemSelectedImageCheckBox bothOnlineCheckBox = null;
	private RelativeLayout modifyPasswordLayout = null;

	public LoginOptionView() {
		setLayoutResId(R.layout.login_option);
	}

	/**
	 * Pairs a new view with its activity; the constructor has already set the layout id.
	 */
	public static LoginOptionView create(LoginOptionActivity activity) {
		LoginOptionView loginOptionView = new LoginOptionView();
		loginOptionView.attachActivity(activity);
		return loginOptionView;
	}

	@Override
	public void attachActivity(BaseActivity acitivity) {
		// Attaching the same activity again does nothing, so the base attach runs once per
		// distinct activity; the cast requires a LoginOptionActivity.
		if (this.activity != acitivity) {
			super.attachActivity(acitivity);
			this.activity = (LoginOptionActivity) acitivity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		this.rememberPasswordLayout = (RelativeLayout) this.rootView.findViewById(R.id.relativeLayout_remember_password);
		this.rememberPasswordCheckBox = (ItemSelectedImageCheckBox) this.rootView.findViewById(R.id.toggleBtn_remember_password);
		this.autoLoginLayout = (RelativeLayout) this.rootView.findViewById(R.id.relativeLayout_auto_login);
		this.autoLoginCheckBox = (ItemSelectedImageCheckBox) this.rootView.findViewById(R.id.toggleBtn_auto_login);
		this.bothOnlineLayout = (RelativeLayout) this.rootView.findViewById(R.id.relativeLayout_both_online);
		this.bothOnlineCheckBox = (ItemSelectedImageCheckBox) this.rootView.findViewById(R.id.toggleBtn_both_online);
		this.modifyPasswordLayout = (RelativeLayout) this.rootView.findViewById(R.id.relativeLayout_modify_password);
		// Both login boxes start checked, and loadSettings below overwrites them with stored
		// values, keeping true when nothing is stored.
		this.rememberPasswordCheckBox.setChecked(true);
		this.autoLoginCheckBox.setChecked(true);
		this.setListeners();
		this.loadSettings();
		// ask the background process for the current multi-end toggle state
		this.activity.sendProcessMessage(MultiEndToggleMessage.create(1));
		return this.rootView;
	}

	private void setListeners() {
		this.rememberPasswordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A network state of 0 counts as offline: the row click then only shows a toast
				// and leaves both boxes unchanged.
				boolean isNetOk = LoginOptionView.this.activity.getMainApp().getState().getNetworkState() != 0;
				if (!isNetOk) {
					LoginOptionView.this.activity.showToast(LoginOptionView.this.activity.getStringRes(R.string.net_error_please_check));
					return;
				}
				// Flip the box; unchecking remember password also unchecks auto login, so these
				// handlers never leave auto login on with remember password off.
				boolean isChecked = !rememberPasswordCheckBox.isChecked();
				LoginOptionView.this.rememberPasswordCheckBox.setChecked(isChecked);
				if (!isChecked) {
					LoginOptionView.this.autoLoginCheckBox.setChecked(false);
				}
			}
		});
		this.rememberPasswordCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {
			@Override
			public void onCheckChanged(BaseImageCheckBox checkBox, boolean isChecked) {
				// Returning here only skips clearing auto login; it does not undo the box's own
				// change.
				boolean isNetOk = LoginOptionView.this.activity.getMainApp().getState().getNetworkState() != 0;
				if (!isNetOk) {
					LoginOptionView.this.activity.showToast(LoginOptionView.this.activity.getStringRes(R.string.net_error_please_check));
					return;
				}
				if (!isChecked) {
					LoginOptionView.this.autoLoginCheckBox.setChecked(false);
				}
			}
		});
		this.autoLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isNetOk = LoginOptionView.this.activity.getMainApp().getState().getNetworkState() != 0;
				if (!isNetOk) {
					LoginOptionView.this.activity.showToast(LoginOptionView.this.activity.getStringRes(R.string.net_error_please_check));
					return;
				}
				// Turning auto login on forces remember password on, while turning it off leaves
				// remember password alone. Example: both off, tap the auto-login row, and both
				// become checked.
				boolean isChecked = !autoLoginCheckBox.isChecked();
				LoginOptionView.this.autoLoginCheckBox.setChecked(isChecked);
				if (isChecked) {
					LoginOptionView.this.rememberPasswordCheckBox.setChecked(true);
				}
			}
		});
		this.autoLoginCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {

			@Override
			public void onCheckChanged(BaseImageCheckBox checkBox, boolean isChecked) {
				boolean isNetOk = LoginOptionView.this.activity.getMainApp().getState().getNetworkState() != 0;
				if (!isNetOk) {
					LoginOptionView.this.activity.showToast(LoginOptionView.this.activity.getStringRes(R.string.net_error_please_check));
					return;
				}
				if (isChecked) {
					LoginOptionView.this.rememberPasswordCheckBox.setChecked(true);
				}
			}
		});
		this.bothOnlineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This row has no network check; it flips the box and sends the new state straight
				// away.
				boolean isChecked = !bothOnlineCheckBox.isChecked();
				LoginOptionView.this.bothOnlineCheckBox.setChecked(isChecked);
				sendToggleMessage();
			}
		});
		this.bothOnlineCheckBox.setOnCheckChangeListener(new OnCheckChangeListener() {

			@Override
			public void onCheckChanged(BaseImageCheckBox checkBox, boolean isChecked) {
				// Tapping the box directly also sends its current state.
				sendToggleMessage();
			}
		});
		// open the update password activity
		this.modifyPasswordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openModifyPassword();
			}
		});
		// The row is hidden right after its listener is set, so openModifyPassword runs only if
		// the row is shown again.
		this.modifyPasswordLayout.setVisibility(View.GONE);
	}

	private void sendToggleMessage() {
		// Subcommand 0 carries the box's current checked state to the background process.
		MultiEndToggleMessage msg = MultiEndToggleMessage.create(0);
		msg.setToggleOn(this.bothOnlineCheckBox.isChecked());
		this.activity.sendProcessMessage(msg);
	}

	private void openModifyPassword() {
		ActivityJumper.toModifyPasswordActivity(activity);
	}

	/**
	 * Only the two login toggles are sent here; the multi-end state already goes out on each
	 * change.
	 */
	public void saveLoginOptions() {
		sendSettingsMessage();
	}

	private void loadSettings() {
		boolean isRemember = true;
		boolean isAuto = true;
		// Both values stay true when there is no current account or AccountSettings.load returns
		// null.
		AccountInfo accountInfo = this.activity.getMainApp().getAccountInfo();
		if (accountInfo != null) {
			String accountId = accountInfo.getAccountId(); //账号
			AccountSettings appSettings = AccountSettings.load(activity.getMainApp(), accountId, false);
			if (appSettings != null) {
				isRemember = appSettings.isRememberPassword(true);
				isAuto = appSettings.isAutoLogin(true);
			}
		}
		// The null checks let this run before the boxes are bound; onCreateView binds them before
		// calling it.
		if (this.rememberPasswordCheckBox != null)
			this.rememberPasswordCheckBox.setChecked(isRemember);
		if (this.autoLoginCheckBox != null)
			this.autoLoginCheckBox.setChecked(isAuto);
	}

	private void sendSettingsMessage() {
		// Before onCreateView has bound the boxes there is nothing to read, so the call returns
		// without sending.
		if (this.rememberPasswordCheckBox == null || this.autoLoginCheckBox == null || this.bothOnlineCheckBox == null) {
			return;
		}
		boolean isRemember = this.rememberPasswordCheckBox.isChecked();
		boolean isAuto = this.autoLoginCheckBox.isChecked();
		// One message carries both values, so a single update covers remember password and auto
		// login together.
		SettingsUpdateMessage msg = SettingsUpdateMessage.create(0);
		msg.setKeys(new int[] { 3, 4 });
		msg.setRememberPassword(isRemember);
		msg.setAutoLogin(isAuto);
		this.activity.sendProcessMessage(msg);
	}

	@Override
	protected void registerMessageHandler() {
		// Messages routed under 20 are decoded as MultiEndToggleMessage; only subcommand 1, the
		// answer to the query from onCreateView, is acted on, and any other subcommand is ignored.
		this.registerHandler(20, new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				MultiEndToggleMessage toggleData = MultiEndToggleMessage.fromBundle(msg.getData());
				switch (toggleData.getSubCMD()) {
					case 1: {
						boolean toggleState = toggleData.isToggleOn();
						// The box takes whatever state the background process reports, replacing
						// the local value.
						LoginOptionView.this.bothOnlineCheckBox.setChecked(toggleState);
						AppLogger.log("多端开关 ： 前台收到后台响应，刷新开关状态 - " + (toggleState ? true : false));
					}
						break;
					default:
						break;
				}
			}
		});
	}
}
