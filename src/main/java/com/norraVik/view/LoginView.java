/*
 * Runs the login screen, where a user signs in either with an account and password or with a phone
 * number and an SMS code, and reacts to the background replies to that request. Watchers on the
 * four input boxes keep the clear buttons and the login button's enabled state current. Picking a
 * saved user fills the boxes from the application's recent-login record. login and startLogin
 * collect the input, choose which password value to send and post a profile message.
 * isLoginRequestSent then gates the reply cases in registerMessageHandler, which update history
 * and leave the page on success or show toasts and redirects on failure. entranceType is shared by
 * all of these: setEntrance sets it before onShow, the mode button toggles it, and login, the
 * watchers and the reply handler read it.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.LoginActivity;
import com.norraVik.adapter.MemberSelectListener;
import com.norraVik.adapter.UserListAdapter;
import com.norraVik.core.FileManager;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.debug.DebugFlags;
import com.norraVik.misc.debug.DebugSettings;
import com.norraVik.misc.DigestUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ServerUrls;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.objmgr.list.AccountAuthStatus;
import com.norraVik.prefs.UserLoginHistory;
import com.norraVik.processPM.FileProgressMessage;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.processPM.UserInfoData;
import com.norraVik.processPM.UserProfileData;
import com.norraVik.widget.CCResizeLayout;
import com.norraVik.widget.CountdownButton;
import com.norraVik.widget.LoadingDialog;
import com.norraVik.widget.OnUserSelectedListener;
import com.norraVik.widget.SelectionListener;
import com.norraVik.widget.UpdateDialogController;
import com.norraVik.widget.UserPopupMenu;
import com.norraVik.widget.ccenum.BooleanExtended;
import com.norraVik.widget.newDialog.CommonDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面.
 */
@SuppressLint("ValidFragment")
public class LoginView extends BaseView implements View.OnClickListener, MemberSelectListener {
	/**
	 * Application object, taken from the activity in attachActivity. It supplies the recent-login
	 * record, the path manager, the auth status and the online flag used throughout.
	 */
	private MainApp mainApp = null;
	private LoginActivity activity = null;

	private ImageView configIcon = null;

	private CCResizeLayout resizeLayout = null;

	private ImageView headImage = null;

	private LinearLayout accountPwdLayout = null; // 帐号密码登录
	/**
	 * Anchor view under which the saved-user popup is shown.
	 */
	private RelativeLayout accountsLayout = null;

	private EditText usernameEdit = null;
	private ImageView pullDownIcon = null;
	/**
	 * Shown only while the username box has focus and holds text; the focus listener, the text
	 * watcher and the resize callback all apply that rule.
	 */
	private ImageButton deleteUserButton = null;

	private EditText pwdEdit = null;
	private ImageButton pwdDeleteButton = null;

	private LinearLayout phoneVerifyLayout = null; // 验证码登录
	private EditText phoneEdit = null;
	private ImageButton phoneDeleteButton = null;
	private EditText verifyEdit = null;
	private ImageButton verifyDeleteButton = null;
	/**
	 * Wraps the get-code button. startCountdown gets the remind time from the code reply, and
	 * onDestroy stops it.
	 */
	private CountdownButton verifyCodeCountdown = null;

	private Button loginButton = null;
	private Button checkingMessageButton = null;
	private RelativeLayout checkingHintLayout = null;
	private ImageView triangleIcon = null;
	private Button checkingHintButton = null;
	private Button findPassButton = null;
	private Button regButton = null;
	private Button onlineServiceButton = null;
	private LoadingDialog loadingDialog = null;
	/**
	 * Built in attachActivity, so it already exists when onCreateView calls syncEmailUsers and
	 * when the username watcher looks names up.
	 */
	private UserListAdapter historyAdapter = null;
	/**
	 * Kept so the pull-down click can tell whether a popup is already showing, and so onSelect can
	 * dismiss it before asking to delete.
	 */
	private UserPopupMenu historyPopup = null;

	/**
	 * Drives the forced-update dialogs; listener 17 feeds it progress, success and failure.
	 */
	private UpdateDialogController forceUpdateDialog = null;

	/**
	 * Digit id of the saved user now shown, or "" after clearLoginUser. startLogin looks for the
	 * history file under this id first and falls back to the typed username.
	 */
	private String currentDigitId = "";

	/**
	 * While true, the first password edit that leaves more than one character, with the cursor
	 * past 0, wipes the whole box, so a filled-in stored password is replaced and not edited.
	 * initHistoryView sets it back to true whenever it fills the box. Example: stored value "abcd"
	 * is shown, the user appends "e" giving "abcde" with the cursor at 5, the box is emptied, and
	 * the flag goes false.
	 */
	private boolean firstPwdChange = true;
	/**
	 * Set on every password change that gets past the first-edit check. When true, clearLoginUser
	 * keeps the typed password, and startLogin sends it as user input and sets byte nineteen to 0.
	 */
	private boolean pwdChanged = false; // 用户是否改变过密码
	/**
	 * Set by startLogin after the send, and by entrance type 3 in onShow. Reply cases 0, 1 and 2
	 * drop messages while it is false and clear it once they act, so one request is answered once.
	 */
	private boolean isLoginRequestSent = false; // Request Login标志
	/**
	 * The code also uses type 3, which onShow turns into a pre-filled account form with a spinner,
	 * and type 4, which onCreateView turns into the checking hint and then 0. updateLoginModeView
	 * shows the account form only for 0.
	 */
	private int entranceType = 0; // 登录入口类型: 0,表示账号密码登录;1,表示验证码登录;2,表示web账号密码登录.
	private String entranceUsername = null; // 入口用户名;
	private String entrancePassword = null; // 入口密码;

	// 暂存的密码，登录成功后用于更新历史记录
	private String pendingPassword = null;

	/** 标识是否键盘登陆 (或者直接点击“登陆”按钮) . */
	private boolean isClickLoginBtn = true;

	// 验证码登录时收到的新密码,登录时使用
	private String overridePassword = null;

	// 打码验证码数据
	private String imageCodeInput = "";
	/**
	 * Reset to UNDEFINE on every phone edit and on a failed code request. The code reply sets TRUE
	 * for result 0 and FALSE for result 4. login refuses code mode while it is UNDEFINE.
	 */
	private BooleanExtended verifyCodeState = BooleanExtended.UNDEFINE; // 获取验证码的结果
	/**
	 * Set to 1 when the image-code dialog is confirmed. It goes back to 0 after each startLogin
	 * and on cancel, so an image code goes with one request only.
	 */
	private byte imageCodeVerifyType = 0; // 打码验证码验证类型: 0,表示不出现打码类型;1,表示出现打码验证码.
	/**
	 * login writes it, or onShow for entrance 2, just before startLogin copies it into the profile
	 * message.
	 */
	private byte verifyType = 0; // 验证码验证类型: 0,表示账号/密码;1,表示验证码;4,表示验证码.
	/**
	 * Kept so the refresh reply (case 30) can put the new picture into the open dialog.
	 */
	private CommonDialog imageCodeDialog = null;

	/**
	 * Binds the activity right away, so the adapter and history setup in attachActivity are done
	 * before onCreateView needs them.
	 */
	public static LoginView newInstance(BaseActivity _activity) {
		LoginView instance = new LoginView();
		instance.attachActivity(_activity);

		return instance;
	}

	/**
	 * Only records the layout; the widgets are looked up in onCreateView.
	 */
	public LoginView() {
		setLayoutResId(R.layout.login_page);
	}

	@Override
	public void attachActivity(BaseActivity _activity) {
		// Binding the same activity again does nothing, so the adapter, the update controller and
		// the history read are built once per activity. The cast requires a LoginActivity.
		if (this.activity != _activity) {
			super.attachActivity(_activity);
			this.activity = (LoginActivity) _activity;
			this.mainApp = this.activity.getMainApp();
			this.forceUpdateDialog = new UpdateDialogController(this.activity);

			this.historyAdapter = new UserListAdapter(this.activity, this);
			this.historyAdapter.loadUsers(this.mainApp.getPathManager());

			this.mainApp.readHistoryLoginUserData();
		}
	}

	public void setEntrance(int mode, String username, String password) {
		this.entranceType = mode;
		this.entranceUsername = username;
		this.entrancePassword = password;
	}

	private void clearEntrance() {
		this.entranceType = 0;
		this.entranceUsername = null;
		this.entrancePassword = null;
	}

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
		// Must run first, because every lookup below reads from rootView.
		super.onCreateView(_inflater, _container, _savedInstanceState);

		this.resizeLayout = (CCResizeLayout) this.rootView.findViewById(R.id.login_page);

		this.headImage = (ImageView) this.rootView.findViewById(R.id.head);

		this.accountPwdLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_account_pwd);
		this.accountsLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_accounts);
		this.usernameEdit = (EditText) this.rootView.findViewById(R.id.username);
		this.deleteUserButton = (ImageButton) this.rootView.findViewById(R.id.ib_delete);
		this.pullDownIcon = (ImageView) this.rootView.findViewById(R.id.pull_down);

		this.pwdEdit = (EditText) this.rootView.findViewById(R.id.pwd);
		this.pwdDeleteButton = (ImageButton) this.rootView.findViewById(R.id.pwd_delete);

		this.phoneVerifyLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_phone_verify);
		this.phoneEdit = (EditText) this.rootView.findViewById(R.id.et_phone);
		this.phoneDeleteButton = (ImageButton) this.rootView.findViewById(R.id.ib_phone_delete);
		this.verifyEdit = (EditText) this.rootView.findViewById(R.id.et_verify);
		this.verifyDeleteButton = (ImageButton) this.rootView.findViewById(R.id.ib_verify_delete);
		this.verifyCodeCountdown = new CountdownButton( //
				(Button) this.rootView.findViewById(R.id.btn_get_verify_code), //
				activity.getStringRes(R.string.get_verify_code), //
				activity.getStringRes(R.string.minutes_can_retry), //
				activity.getColorRes(R.color.white));

		this.loginButton = (Button) this.rootView.findViewById(R.id.login);

		this.usernameEdit.setHorizontallyScrolling(true);
		this.pwdEdit.setHorizontallyScrolling(true);

		// initHistoryView(true) fills the boxes from the recent user and returns it, or null, for
		// the adapter to sync with. The arrow shows only when at least one saved user remains.
		this.historyAdapter.syncEmailUsers(initHistoryView(true), this.mainApp.getPathManager());
		// 后台有用户信息，显示下拉箭头
		this.pullDownIcon.setVisibility(this.historyAdapter.getCount() <= 0 ? View.GONE : View.VISIBLE);

		this.checkingMessageButton = (Button) this.rootView.findViewById(R.id.txt_message_checking);
		this.checkingHintLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_checking_login_hint);
		this.triangleIcon = (ImageView) this.rootView.findViewById(R.id.iv_triangle);
		this.checkingHintButton = (Button) this.rootView.findViewById(R.id.btn_checking_login_hint);

		this.findPassButton = (Button) this.rootView.findViewById(R.id.txt_find_pass);
		this.regButton = (Button) this.rootView.findViewById(R.id.txt_reg_inc);
		this.onlineServiceButton = (Button) this.rootView.findViewById(R.id.txt_online_service);

		this.configIcon = (ImageView) this.rootView.findViewById(R.id.iv_config);
		this.configIcon.setVisibility(View.GONE);
		// For type 4, showing the hint also resets entranceType to 0, so the page opens in account
		// mode. Any other type hides the hint.
		showCheckingLoginHint(this.entranceType == 4);

		initListeners();

		return this.rootView;
	}

	private void initListeners() {
		// Asking the parent not to intercept lets the box keep its own drag gestures inside a
		// scrolling parent. Returning false still lets the EditText handle the touch. Touching
		// either account box also hides the checking hint.
		this.usernameEdit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				showCheckingLoginHint(false);
				return false;
			}
		});
		this.usernameEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged( //
					CharSequence s, int start, int count, int after) {
			}

			// Each username change looks the text up among saved users. A match becomes the recent
			// user, and initHistoryView(false) refills the password and head without rewriting the
			// username, which would fire this watcher again. No match clears the recent user but
			// keeps the typed name. afterTextChanged then recomputes the button from both boxes.
			public void onTextChanged( //
					CharSequence s, int start, int before, int count) {
				// Null or empty text becomes "", so findUser and isEmpty always get a string.
				String username = "";
				if (s != null && s.length() > 0) {
					username = s.toString();
				}
				if (!TextUtils.isEmpty(username) && LoginView.this.usernameEdit.hasFocus()) {
					LoginView.this.deleteUserButton.setVisibility(View.VISIBLE);
				} else {
					LoginView.this.deleteUserButton.setVisibility(View.GONE);
				}

				HistoryLoginUser userLoginHistory = null;
				if (LoginView.this.historyAdapter != null) {
					userLoginHistory = LoginView.this.historyAdapter.findUser(username);
				}

				if (userLoginHistory != null) {
					LoginView.this.mainApp.setRecentLoginUser(userLoginHistory);
					LoginView.this.initHistoryView(false);
				} else {
					LoginView.this.clearLoginUser(false);
					LoginView.this.loginButton.setEnabled(false);
				}

			}

			public void afterTextChanged(Editable s) {
				updateLoginButtonState();
			}
		});
		this.usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && LoginView.this.usernameEdit.length() != 0) {
					LoginView.this.deleteUserButton.setVisibility(View.VISIBLE);
				} else {
					LoginView.this.deleteUserButton.setVisibility(View.GONE);
				}

			}

		});

		this.pwdEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged( //
					CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged( //
					CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (LoginView.this.firstPwdChange) {
					int startChar = LoginView.this.pwdEdit.getSelectionStart();
					String pwd = s.toString();
					// An empty box or a cursor at 0 leaves the flag set and skips the rest, so
					// pwdChanged is not raised for that change.
					if (TextUtils.isEmpty(pwd) || startChar == 0) {
						return;
					}
					if (pwd.length() > 1) {
						// Deleting fires this watcher again with an empty box. That call returns
						// early at the check above, and then this outer call clears the flag.
						s.delete(0, pwd.length());
					}
					LoginView.this.firstPwdChange = false;
				}

				// Any password change, including the wipe above, counts as the user's own password
				// from here on.
				LoginView.this.pwdChanged = true;
				if (!TextUtils.isEmpty(s) && LoginView.this.pwdEdit.hasFocus()) {
					LoginView.this.pwdDeleteButton.setVisibility(View.VISIBLE);
				} else {
					LoginView.this.pwdDeleteButton.setVisibility(View.GONE);
				}

				updateLoginButtonState();
			}
		});
		this.pwdEdit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				showCheckingLoginHint(false);
				return false;
			}
		});
		this.pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && LoginView.this.pwdEdit.length() != 0) {
					LoginView.this.pwdDeleteButton.setVisibility(View.VISIBLE);
				} else {
					LoginView.this.pwdDeleteButton.setVisibility(View.GONE);
				}
			}
		});

		this.phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() { // 手机号码框焦点改变的监听
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus && LoginView.this.phoneEdit.length() != 0) {
							LoginView.this.phoneDeleteButton.setVisibility(View.VISIBLE);
						} else {
							LoginView.this.phoneDeleteButton.setVisibility(View.GONE);
						}
					}
				});
		this.phoneEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// Phone and code watchers share the clear-button rule used for the account boxes.
		this.phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s == null || s.length() == 0 || !LoginView.this.phoneEdit.hasFocus()) {
					LoginView.this.phoneDeleteButton.setVisibility(View.GONE);
				} else {
					LoginView.this.phoneDeleteButton.setVisibility(View.VISIBLE);
				}

				// A code, or a new password received for it, belongs to the number it was asked
				// for, so changing the number drops both. afterTextChanged then marks the code
				// state unknown, so login asks for a fresh code.
				LoginView.this.verifyEdit.setText("");
				LoginView.this.overridePassword = null;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 是否能获取验证码未定义.
				LoginView.this.verifyCodeState = BooleanExtended.UNDEFINE;
			}
		});

		this.verifyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() { // 手机验证码焦点改变
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus && LoginView.this.verifyEdit.length() != 0) {
							LoginView.this.verifyDeleteButton.setVisibility(View.VISIBLE);
						} else {
							LoginView.this.verifyDeleteButton.setVisibility(View.GONE);
						}
					}
				});
		this.verifyEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		this.verifyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s == null || s.length() == 0 || !LoginView.this.verifyEdit.hasFocus()) {
					LoginView.this.verifyDeleteButton.setVisibility(View.GONE);
				} else {
					LoginView.this.verifyDeleteButton.setVisibility(View.VISIBLE);
				}

				// A new password that arrived for an earlier code is no longer used once the code
				// is edited.
				LoginView.this.overridePassword = null;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enables login whenever the code box holds text and disables it when the box is
				// empty, whatever the current mode.
				LoginView.this.loginButton.setEnabled(!TextUtils.isEmpty(s.toString()));
			}
		});

		// Runs when the keyboard resizes the layout. Its arguments are not read: it only reapplies
		// the username clear-button rule, hiding the button while the password box has focus.
		this.resizeLayout.setCCResizeLayoutCallBack(new SelectionListener() {
			public void onItemChecked(boolean isShow, int h) {
				if (LoginView.this.pwdEdit.hasFocus()) {
					LoginView.this.deleteUserButton.setVisibility(View.GONE);
				} else if (LoginView.this.usernameEdit.length() != 0) {
					LoginView.this.deleteUserButton.setVisibility(View.VISIBLE);
				} else {
					LoginView.this.deleteUserButton.setVisibility(View.GONE);
				}

			}

		});
		// All clicks go to onClick, which tells the views apart by comparing against these fields.
		this.deleteUserButton.setOnClickListener(this);

		this.pwdDeleteButton.setOnClickListener(this);

		this.pullDownIcon.setOnClickListener(this);
		this.phoneDeleteButton.setOnClickListener(this);
		this.verifyDeleteButton.setOnClickListener(this);
		this.verifyCodeCountdown.setClickListener(this);
		this.checkingMessageButton.setOnClickListener(this);
		this.triangleIcon.setOnClickListener(this);
		this.checkingHintButton.setOnClickListener(this);
		this.loginButton.setOnClickListener(this);
		this.findPassButton.setOnClickListener(this);
		this.regButton.setOnClickListener(this);
		this.onlineServiceButton.setOnClickListener(this);
		this.configIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View _view) {
		// Every click ends by hiding the checking hint. The one exception is the pull-down branch
		// when there is no adapter, which returns early.
		if (_view == this.deleteUserButton) {
			// Clears the username and the recent user; the password stays if the user typed it.
			clearLoginUser(true);
		} else if (_view == this.pwdDeleteButton) {
			this.pwdEdit.setText("");
			this.pwdDeleteButton.setVisibility(View.GONE);
		} else if (_view == this.phoneDeleteButton) {
			this.phoneEdit.setText("");
			// Also empties the code box, as the phone watcher does on any change.
			verifyEdit.setText("");
		} else if (_view == this.verifyDeleteButton) {
			this.verifyEdit.setText("");
		} else if (_view == pullDownIcon) {
			// 显示下拉框
			this.deleteUserButton.setVisibility(this.pwdEdit.hasFocus() ? View.GONE //
					: this.usernameEdit.length() != 0 ? View.VISIBLE : View.GONE);

			// Closes the keyboard, then reloads users from storage so additions and deletions
			// show. The popup is posted 200 ms later and opens only if none is showing, so
			// repeated taps do not stack popups.
			closeAllSoftInput();

			if (this.historyAdapter == null) {
				return;
			}

			// The arrow points up while the popup is open and goes back down on dismiss or on a
			// selection.
			this.pullDownIcon.setImageResource(R.drawable.icon_up);
			this.historyAdapter.loadUsers(this.activity.getMainApp().getPathManager());

			this.activity.postDelayedOnView(new Runnable() {
				public void run() {
					if ((LoginView.this.historyPopup == null) || (!(LoginView.this.historyPopup.isShowing()))) {
						LoginView.this.historyPopup = UserPopupMenu.show( //
								LoginView.this.activity, //
								LoginView.this.accountsLayout, //
								LoginView.this.historyAdapter, //
								new OnUserSelectedListener() {
									/** 用户点击下拉框中的用户记录后执行: .*/
									public void onUserSelected(int index) {
										HistoryLoginUser temp = (HistoryLoginUser) LoginView.this.historyAdapter.getItem(index);

										if (temp != null) {
											// A picked entry becomes the recent user and fills
											// both boxes, username included.
											LoginView.this.mainApp.setRecentLoginUser(temp);
											LoginView.this.initHistoryView(true);
											LoginView.this.pullDownIcon.setImageResource(R.drawable.icon_down);
										}
									}
								}, new PopupWindow.OnDismissListener() {
									public void onDismiss() {
										LoginView.this.pullDownIcon.setImageResource(R.drawable.icon_down);
									}
								});
					}
				}
			}, 200L);

		} else if (_view == this.checkingMessageButton) {
			closeAllSoftInput();
			// Toggles between 0 and 1. Any other value, such as 2 or 3, becomes 1, i.e. code mode.
			this.entranceType = (this.entranceType == 1) ? 0 : 1;
			updateLoginModeView();
		} else if (_view == this.findPassButton) {
			StatisticsHelper.recordEvent(10255, 0);
			ActivitySwitcher.openWebBrowser(this.activity, ServerUrls.getFindPwdUrl(this.activity),
					this.activity.getStringRes(R.string.duoyiyun_security_center), 7, true, false);
		} else if (_view == this.regButton) {
			StatisticsHelper.recordEvent(10254, 0);
			ActivitySwitcher.openWebBrowser(this.activity, ServerUrls.getRegisterUrl(this.activity),
					this.activity.getStringRes(R.string.duoyiyun_inc_reg), 5, true, false);
		} else if (_view == this.onlineServiceButton) {
			StatisticsHelper.recordEvent(10253, 0);
			ActivitySwitcher.openWebBrowser(this.activity, "https://service.example ",
					this.activity.getStringRes(R.string.duoyiyun_consult_center), 13, //
					true, //
					false);
		} else if (_view == this.configIcon) {
			ActivitySwitcher.openConfigSetting(this.activity);
		} else if (_view == this.verifyCodeCountdown.getButton()) { // 获取验证码
			// An empty number gets a toast and nothing is sent. Otherwise the earlier override
			// password is dropped and a code request carrying the number is sent. Its reply is
			// only used if the box still holds the same number.
			String phoneNumber = phoneEdit.getText().toString();
			if (TextUtils.isEmpty(phoneNumber)) {
				this.activity.showToast(this.activity.getStringRes(R.string.please_input_cellphone));
			} else {
				this.overridePassword = null;

				LoginCmd loginCmd = LoginCmd.create(23);
				loginCmd.setPhone(phoneNumber);
				this.activity.sendMessage(loginCmd);
			}
		} else if (_view == this.loginButton) { // 登录
			login();
		}

		showCheckingLoginHint(false);
	}

	@Override
	public void onSelect(final HistoryLoginUser historyData) {
		Logger2.debug("loginView", "UserPopupAdapter, onDeleteUserLoginHistory " + historyData.getDigitId());

		if (this.historyPopup != null) {
			this.historyPopup.dismiss();
		}

		new CommonDialog.CommonDialogBuilder(activity) //
				.setGravity(2) //
				.setMessage(String.format(activity.getStringRes(R.string.delete_or_not_someone_login_history_record), historyData.getDigitId())) //
				.setConfirmButton(R.string.delete, R.color.red, new CommonDialog.OnButtonClickListener() {
					public boolean onButtonClick(CommonDialog dialog) {
						realDeleteUserLoginHistory(historyData);
						return true;
					}
				}) //
				.setCancelTextRes(R.string.cancel) //
				.show();
	}

	/**
	 * Removes every trace of one saved user: the boxes if that user is shown, the MISC file when
	 * it names the same id, the adapter entry, the user's folder and the UserLoginHistory record.
	 * Afterwards, with no users left the arrow hides; if the shown user was deleted, the adapter's
	 * first entry is shown instead. Example: deleting the shown id 100 with 200 remaining clears
	 * the boxes, then makes 200 the recent user and fills them.
	 */
	private void realDeleteUserLoginHistory(HistoryLoginUser hd) {
		StatisticsHelper.recordEvent(10252, 0);

		String digitId = hd.getDigitId();
		// The MISC file on disk and the in-memory record are checked separately, since either may
		// name the user being deleted.
		HistoryLoginUser localUserData = HistoryLoginUser.load(mainApp.getPathManager().getPath("MISC"));
		HistoryLoginUser currentUserData = mainApp.getHistoryUserData();
		Logger2.debug("loginView", new StringBuilder().append("LoginView,realDeleteUserLoginHistory, digitId: ").append(digitId) //
				.append(", local file obj: " + (localUserData == null ? "null" : localUserData.getDigitId())) //
				.append("show obj: " + (currentUserData == null ? "null" : currentUserData.getDigitId())) //
				.toString());

		boolean isDeletingCurrentUserRecord = false;

		if ((currentUserData != null) && (currentUserData.getDigitId().equals(digitId))) {
			isDeletingCurrentUserRecord = true;
			clearLoginUser(true);
		}

		if ((localUserData != null) && (localUserData.getDigitId().equals(digitId))) {

			String misc = localUserData.getFullPathFileName();
			FileManager.deleteFile(misc);
		}

		if (this.historyAdapter != null) {
			this.historyAdapter.removeUser(digitId);
		}

		// 删除本地用户数据
		FileManager.deleteFile(mainApp.getPathManager().getPath("USER") + digitId);
		UserLoginHistory.removeHistoryData(this.mainApp, hd.getDigitId());

		// With no adapter the count stays 0, so the arrow is hidden.
		int count = 0;
		if (this.historyAdapter != null) {
			count = this.historyAdapter.getCount();
		}
		if (count < 1) {
			// 如果没有用户数据了，直接把下拉框隐藏
			this.pullDownIcon.setVisibility(View.GONE);
		} else if (isDeletingCurrentUserRecord) {
			// 如果删掉的是当前显示记录，那么读取并显示后台队列的第一条数据
			HistoryLoginUser tempData = (HistoryLoginUser) this.historyAdapter.getItem(0);
			if (tempData != null) {
				this.mainApp.setRecentLoginUser(tempData);
				initHistoryView(true);
			}
		}
	}

	private void updateLoginModeView() {
		// Only 0 shows the account form; every other value shows the phone form. The mode button's
		// label names the other mode, and login enablement is recomputed for the form now shown.
		if (entranceType == 0) {
			accountPwdLayout.setVisibility(View.VISIBLE);
			phoneVerifyLayout.setVisibility(View.GONE);

			this.checkingMessageButton.setText(activity.getStringRes(R.string.message_checking_login));
		} else {
			accountPwdLayout.setVisibility(View.GONE);
			phoneVerifyLayout.setVisibility(View.VISIBLE);

			this.checkingMessageButton.setText(activity.getStringRes(R.string.account_password_login));
		}

		updateLoginButtonState();
	}

	private void showCheckingLoginHint(boolean _isShow) {
		// Showing the hint forces account mode but does not call updateLoginModeView, so the form
		// on screen is left unchanged here.
		if (_isShow) {
			this.entranceType = 0;
		}
		this.checkingHintLayout.setVisibility(_isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Closes the keyboard for all four boxes, whichever one has focus.
	 */
	private void closeAllSoftInput() {
		this.activity.closeSoftInput(this.usernameEdit);
		this.activity.closeSoftInput(this.pwdEdit);

		this.activity.closeSoftInput(this.phoneEdit);
		this.activity.closeSoftInput(this.verifyEdit);
	}

	/** 显示历史记录id的第一条: .*/
	private HistoryLoginUser initHistoryView(boolean isSetText) {
		// With a recent user, this resets both password flags so the fill does not count as the
		// user's input, refreshes the adapter entry, loads the head and remembers the digit id. It
		// fills the username only when isSetText is true, and the password only if remembered,
		// otherwise clearing it. Without a record, only the default logo is set; the boxes and
		// currentDigitId stay as they are. Returns the record or null.
		HistoryLoginUser historyData = this.mainApp.getHistoryUserData();

		Logger2.info("loginView", "initHistoryView, historyData= " + historyData //
				+ ", isSetText= " + isSetText);

		if (historyData != null) {
			this.firstPwdChange = true;
			this.pwdChanged = false;
			this.historyAdapter.refreshUser(historyData, this.mainApp.getPathManager());
			historyData.loadHead(this.activity, this.headImage);

			String username = historyData.getName();
			String pwd = historyData.getPassword();
			boolean isRememberPassword = historyData.isRememberPassword();
			this.currentDigitId = historyData.getDigitId(); // 曾经记录的帐号

			// 设置用户名与密码
			if (isSetText) {
				// This fires the username watcher, which finds the same user and runs
				// initHistoryView(false) once. That nested call does not set the username, so it
				// does not loop.
				this.usernameEdit.setText(username);
				this.usernameEdit.post(new Runnable() {
					public void run() {
						// Posted, so it runs on a later pass of the view's queue, after setText
						// and its watchers have finished; the cursor lands at the end.
						LoginView.this.usernameEdit.setSelection(LoginView.this.usernameEdit.getText().length());
					}
				});
			}

			if (isRememberPassword) {
				this.pwdEdit.setText(pwd);
				this.pwdEdit.post(new Runnable() {
					public void run() {
						LoginView.this.pwdEdit.setSelection(LoginView.this.pwdEdit.getText().length());
					}
				});
			} else {
				this.pwdEdit.setText("");
			}

		} else {
			this.headImage.setImageResource(R.drawable.logo_new);
		}
		return historyData;
	}

	/**
	 * Clears the recent user and the head. The username is cleared only on request, and the
	 * password only if the user never typed one. Emptying currentDigitId makes startLogin fall
	 * back to the folder named after the typed username.
	 */
	private void clearLoginUser(boolean _clearUsername) { // 清空登陆
		this.mainApp.setRecentLoginUser(null);

		this.headImage.setImageResource(R.drawable.logo_new);

		if (_clearUsername) {
			this.usernameEdit.setText("");
		}

		if (!(this.pwdChanged)) {
			this.pwdEdit.setText("");
		}

		this.currentDigitId = "";
	}

	public void hideUpdateDialog() {
		// Closes the download dialog only when the controller is not idle.
		if (!this.forceUpdateDialog.isIdle()) {
			this.forceUpdateDialog.dismissDownloadingDialog();
		}
	}

	public void restoreUpdateDialog() {
		// A failure that arrived while another activity was current was only marked pending
		// (listener 17, case 7). It is shown here 200 ms after the page comes back.
		if (this.forceUpdateDialog.isPendingCheck()) {
			this.activity.postDelayedOnView(new Runnable() {
				public void run() {
					LoginView.this.forceUpdateDialog.checkPending();
				}
			}, 200L);
		}
	}

	/**
	 * Code mode needs an answered code request: UNDEFINE stops with a toast, TRUE sends verify
	 * type 1 and FALSE sends 4. The phone number stands in as the username and the code as the
	 * password, with mode 1. Account mode sends verify type 0 and mode 0.
	 */
	private void login() { // 登陆按钮
		String username;
		String pwd;
		int loginMode = 0;
		if (entranceType == 1) {
			if (verifyCodeState == BooleanExtended.UNDEFINE) {
				activity.showToastRes(R.string.first_get_verify_code_please);
				return;
			}
			verifyType = verifyCodeState == BooleanExtended.TRUE ? (byte) 0x1 : (byte) 0x4;

			username = phoneEdit.getText().toString();
			pwd = verifyEdit.getText().toString();
			loginMode = 1;
		} else {
			this.verifyType = 0; // 账号密码

			username = this.usernameEdit.getText().toString();
			pwd = this.pwdEdit.getText().toString();
		}

		startLogin(username, pwd, loginMode);
	}

	/** 开始发送登录命令: mode取值.
	 * 
	 *  0,表示账号密码输入;<br> 
	 *  1,表示号码验证码输入;<br> 
	 *   2,表示web跳转到手机账号密码输入.*/
	private void startLogin(String username, String password, int mode) {
		// An empty username and then an empty password are each rejected with a toast that depends
		// on the mode. Mode 2 also clears the entrance so onShow cannot retry it. Nothing is sent
		// and no state changes in these cases.
		if (TextUtils.isEmpty(username)) {
			// 如果账号没有输入.
			if (mode == 2) {
				getBaseActivity().showToast(this.activity.getStringRes(R.string.login_fail));
				Logger2.debug("loginInfo", "LoginView, startLogin, 从web解析出来的手机号码为空, toast提示.");

				// 清空
				clearEntrance();
			} else {
				getBaseActivity().showToast(this.activity.getStringRes(R.string.please_enter_account));

				Logger2.debug("loginInfo", "LoginView, OnClickListener, 用户没有输入帐号就登录, toast提示.");
			}

			return;
		}

		// 如果帐号已填写.
		if (TextUtils.isEmpty(password)) {
			if (mode == 2) {
				getBaseActivity().showToast(this.activity.getStringRes(R.string.login_fail));
				Logger2.debug("loginInfo", "LoginView, startLogin, 从web解析出来的密码为空, toast提示.");

				// 清空
				clearEntrance();
			} else if (mode == 1) {
				// 验证码模式,如果验证码未输入.
				getBaseActivity().showToast(this.activity.getStringRes(R.string.please_enter_sms_verify_code));
				Logger2.debug("loginInfo", "LoginView, OnClickListener, no input verify code.");
			} else {
				getBaseActivity().showToast(this.activity.getStringRes(R.string.please_enter_password));

				Logger2.debug("loginInfo", "LoginView, OnClickListener, 用户没有输入密码就登录, toast提示.");
			}
			return;
		}

		// 如果密码已输入.
		if (mode == 2) {
			// The web entrance writes its username and the fake_password string into the boxes, so
			// the account form shows who is signing in.
			this.usernameEdit.setText(username);
			this.pwdEdit.setText(activity.getStringRes(R.string.fake_password));
		}
		sendShowMainBox(true);
		closeAllSoftInput();
		this.loadingDialog = new LoadingDialog(this.activity);
		this.loadingDialog.show(activity.getStringRes(R.string.signing_on));
		Logger2.debug("loginInfo", "LoginView, startLogin, 手动登录, 显示菊花.");

		// Marks the app offline before the request; the spinner shown above stays until a reply
		// case or listener 17 dismisses it.
		this.mainApp.setOnline(false);

		boolean needSavePassword = true;
		String exactPassword = password;

		// 获取历史记录.
		HistoryLoginUser historyData = HistoryLoginUser.load( //
				mainApp.getPathManager().getPath("USER") + this.currentDigitId + File.separator + mainApp.getPathManager().getValue("U_MISC"));

		if (historyData == null) {
			historyData = HistoryLoginUser.load( //
					mainApp.getPathManager().getPath("USER") + username + File.separator + mainApp.getPathManager().getValue("U_MISC"));
		}

		Logger2.debug("loginInfo", new StringBuilder().append("LoginView, startLogin, historyData= ") //
				.append(historyData == null ? "null" : historyData.getDigitId()).toString());

		String triggeredDigitId = activity.getMainApp().getAccountAuthStatus().getDigitId();
		String historyDigitId = null;
		// With a history record outside code mode, the auth status is reset and command 8 sent
		// unless its stored id equals this record's id. In mode 2 historyDigitId stays null, so
		// that always happens. The mode and the typed value then pick the password: mode 2 sends
		// the web password without saving it, a value equal to the stored one is sent unchanged
		// and not saved again, and anything else is MD5 hashed.
		if ((historyData != null) && (mode != 1)) {
			String historyUsername = historyData.getName();
			if (mode != 2) {
				historyDigitId = historyData.getDigitId();
			}
			if ((triggeredDigitId == null) || (!(triggeredDigitId.equals(historyDigitId)))) {
				this.activity.sendMessage(LoginCmd.create(8));
				this.mainApp.getAccountAuthStatus().reset();
			}

			UserInfoData userInfoData = UserInfoData.create();
			userInfoData.setUserName(historyUsername);
			userInfoData.setDigitId(historyDigitId);
			userInfoData.setClassName(LoginActivity.class.getName());

			if (mode == 2) {
				// 如果是异地登陆没有密码,不再把密码保存到本地.
				needSavePassword = false;
				this.activity.sendMessage(userInfoData);
			} else if ((historyData.getPassword()).equals(password)) { // 如果用户输入的密码与前一次用户输入的密码相等，就使用本地保存的密码。
				// 把本地保存的加密密码取出来使用
				exactPassword = historyData.getPassword();
				needSavePassword = false;
				this.activity.sendMessage(userInfoData);
			} else {
				exactPassword = DigestUtil.md5String(password);
			}
		} else {
			// Without a record, and always in code mode, only account mode hashes; the code and
			// the web password go as typed. Command 8 and the auth reset always follow.
			if ((mode != 2) && (mode != 1)) {
				exactPassword = DigestUtil.md5String(password);
			}
			this.activity.sendMessage(LoginCmd.create(8));
			this.mainApp.getAccountAuthStatus().reset();
		}

		// 重置密码类型:0,普通登录;1,验证码登录;2,使用新密码登录.
		int resetPwd = -1;
		// Reads entranceType, not mode. In code mode, a new password delivered by reply case 24
		// replaces the value to send and gives type 2. Otherwise code mode gives 1 and every other
		// type 0, including 2 for the web entrance.
		if ((this.entranceType == 1) && (!(TextUtils.isEmpty(this.overridePassword)))) {
			resetPwd = 2;
			exactPassword = this.overridePassword;
		}

		if (resetPwd == -1) {
			if (entranceType == 1) { // 此次登录是通过验证码登录
				resetPwd = 1;
			} else {
				resetPwd = 0;
			}
		}

		// 将收集到的信息放入CMD对象
		UserProfileData userProfileData = UserProfileData.create();
		userProfileData.setTextTen(activity.getActivityClassName());
		userProfileData.setTextTwo(username);
		userProfileData.setTextThree(exactPassword);
		userProfileData.setUserInputPassword(this.pwdChanged);
		userProfileData.setByteSeventeen(this.imageCodeVerifyType);
		userProfileData.setTextSixteen(this.imageCodeInput);
		userProfileData.setByteEighteen(this.verifyType);
		userProfileData.setTextTwelve(historyDigitId);
		userProfileData.setFlagEleven(needSavePassword);
		userProfileData.setFlagFifteen(true);
		userProfileData.setIntFourteen(resetPwd);
		userProfileData.setByteNineteen(pwdChanged ? (byte) 0 : (byte) 1);
		Logger2.warn("debugTest", "LoginView,startLogin, " + this.verifyType);

		Logger2.debug("loginInfo", "LoginView(startLogin) fg account and pass valid start login to BG,verifyType: " + this.verifyType);
		this.activity.sendMessage(userProfileData);
		// Once sent, reply cases may act on the next answer. The image code is cleared so it is
		// used once. pendingPassword keeps the exact value sent, which case 0 writes into history
		// and case 24 compares against.
		this.isLoginRequestSent = true;
		// 把打码验证码的值,类型还原到初始值
		this.imageCodeInput = "";
		this.imageCodeVerifyType = 0;
		this.pendingPassword = exactPassword;

		// web跳转登录时不算点击登录按钮
		if (mode == 2) {
			// A web login does not count as a button login. A failure reply then empties the
			// password box, and a success skips the typed-password comparison. Clearing the
			// entrance stops onShow from repeating it.
			this.isClickLoginBtn = false;
			clearEntrance();// 清空
		} else {
			this.isClickLoginBtn = true;
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		// Refreshes the head each time the page shows, since the recent user may have changed
		// while the page was hidden.
		HistoryLoginUser recentLoginUser = this.mainApp.getHistoryUserData();
		if (recentLoginUser != null) {
			recentLoginUser.loadHead(this.activity, this.headImage);
		} else {
			this.headImage.setImageResource(R.drawable.logo_new);
		}

		final AccountAuthStatus auth = activity.getMainApp().getAccountAuthStatus();
		// A null message also passes this test, because "".equals(null) is false; any non-zero
		// type without an empty message opens the box.
		if ((auth.getType() != 0) && (!("".equals(auth.getMessage())))) {
			showCancelAuthorityLoginBox();
		}

		setInputMethodType();

		Logger2.debug("loginInfo", "LoginView, onShow, entranceType= " + this.entranceType);

		// Type 2 logs in at once with the stored credentials. Type 3 switches to the account form,
		// fills the fake_password text and sets pendingPassword and the request flag, so the next
		// reply is accepted; it shows the spinner without sending anything. Type 1 shows the code
		// form.
		if (this.entranceType == 2) {
			this.verifyType = 0;
			startLogin(entranceUsername, entrancePassword, entranceType);
		} else if (this.entranceType == 3) { // 需要显示菊花.
			this.entranceType = 0;
			updateLoginModeView();

			this.usernameEdit.setText(entranceUsername);
			this.pwdEdit.setText(activity.getStringRes(R.string.fake_password));
			this.pendingPassword = entrancePassword;
			this.isLoginRequestSent = true;

			if (this.loadingDialog == null) {
				this.loadingDialog = new LoadingDialog(this.activity);
			}
			this.loadingDialog.show(activity.getStringRes(R.string.signing_on));
		} else if (entranceType == 1) {
			this.updateLoginModeView();
		}
	}

	@Override
	public void onDestroy() {
		// Stops the countdown before the base teardown, so it does not outlive the page.
		if (this.verifyCodeCountdown != null) { // 销毁时关闭倒计时
			this.verifyCodeCountdown.stopCountdown();
		}
		super.onDestroy();
	}

	private void sendShowMainBox(boolean isShow) {
		// Command 13 carrying the flag; startLogin is the only caller and always passes true.
		LoginCmd loginCmd = LoginCmd.create(13);
		loginCmd.setInRecentView(isShow);
		activity.sendMessage(loginCmd);
	}

	private void showCancelAuthorityLoginBox() {
		// Type 3 gets a single confirm button, and the status is reset as soon as the dialog is
		// shown. Type 2 gets one button that resets it when tapped. Any other type gets confirm
		// and cancel; confirm reads the status again when tapped, branches on its type at that
		// moment and then resets it.
		AccountAuthStatus auth = this.mainApp.getAccountAuthStatus();
		if (auth.getType() == 3) {
			new CommonDialog.CommonDialogBuilder(this.activity) //
					.setGravity(0) //
					.setMessage(auth.getMessage()) //
					.setConfirmButton(new CommonDialog.OnButtonClickListener() {
						public boolean onButtonClick(CommonDialog dialog) {
							return true;
						}
					}) //
					.show();

			auth.reset(); // 状态复位
		} else {
			Logger2.warn("debugTest", "DEV LoginView(showCancelAuthorityLoginBox) : 顶号");
			if (auth.getType() == 2) {
				new CommonDialog.CommonDialogBuilder(this.activity) //
						.setGravity(0) //
						.setMessage(auth.getMessage()) //
						.setCancelButton(R.string.i_know, new CommonDialog.OnButtonClickListener() {
							public boolean onButtonClick(CommonDialog dialog) {
								mainApp.getAccountAuthStatus().reset();
								return true;
							}
						}) //
						.show();
			} else {
				new CommonDialog.CommonDialogBuilder(this.activity) //
						.setGravity(0) //
						.setMessage(auth.getMessage()) //
						.setConfirmButton(//
								auth.getType() == 2 ? R.string.relogin : R.string.go_to_security_center, //
								new CommonDialog.OnButtonClickListener() {
									public boolean onButtonClick(CommonDialog dialog) {
										AccountAuthStatus innerAuth = mainApp.getAccountAuthStatus();

										// 状态为2时重新登录，否则打开安全中心
										if (innerAuth.getType() == 2) {
											login(); // 登录
										} else {
											// The page base depends on DebugFlags.isPublicTestServer(); a custom server (5) serves the
											// security centre itself, as ServerUrls.getFindPwdUrl opens it there.
											String links = DebugSettings.loginServer == 5 ? ServerUrls.getYunBaseUrl()
													: DebugFlags.isPublicTestServer() ? "http://203.0.113.10:8096/" : "https://account.example/";
											// The page address is the chosen base followed by the
											// cc_security_center string.
											closeAllSoftInput();
											Logger2.debug("loginView", "showCancelAuthorityLoginBox, url= " + links);
											ActivitySwitcher.openWebBrowser(activity, //
													links + activity.getStringRes(R.string.cc_security_center), //
													"",
													0, //
													true, //
													false);
										}
										innerAuth.reset();
										return true;
									}
								}) //
						.setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
							public boolean onButtonClick(CommonDialog dialog) {
								mainApp.getAccountAuthStatus().reset();
								return true;
							}
						}) //
						.show();
			}
		}
	}

	/** 设置登陆按钮是否可点击: .*/
	private void updateLoginButtonState() {
		// Code mode needs only a non-empty code. Account mode needs both username and password. A
		// box that is still null, before onCreateView, counts as empty.
		if (this.entranceType == 1) {
			this.loginButton.setEnabled(!((this.verifyEdit == null) || (TextUtils.isEmpty(this.verifyEdit.getText().toString()))));
		} else {
			this.loginButton.setEnabled(!((this.usernameEdit == null) || //
					(TextUtils.isEmpty(this.usernameEdit.getText().toString())) || //
					(this.pwdEdit == null) || (TextUtils.isEmpty(this.pwdEdit.getText().toString()))));
		}
	}

	private void setInputMethodType() {
		// The list is untyped, so each entry is cast to InputMethodInfo; the loop only logs
		// labels.
		for (Object inputMethodInfo : this.activity.getInputMethodList()) {
			Logger2.debug("loginView", "setInputMethodType, inputMethodName= "
					+ ((InputMethodInfo) inputMethodInfo).loadLabel(this.activity.getPackageManager()));
		}

		String defaultInputMethodId = this.activity.getDefaultInputMethod();
		Logger2.debug("loginView", "setInputMethodType, defaultInputMethodId= " + defaultInputMethodId);

		// The username box keeps its input type when no default method is found, or when the
		// default id contains any of the four package fragments below.
		if (TextUtils.isEmpty(defaultInputMethodId)) {
			Logger2.debug("loginView", "setInputMethodType, 未获取到当前手机输入法或者当前手机未安装任何输入法, 不做处理.");
			return;
		}

		// 白名单内的输入法不做处理
		if ((defaultInputMethodId.contains("com.android.inputmethod.")) || //
				(defaultInputMethodId.contains("com.google.android.inputmethod.")) || //
				(defaultInputMethodId.contains("com.samsung.inputmethod")) || //
				(defaultInputMethodId.contains("com.syntellia.fleksy.kb"))) {
			Logger2.debug("loginView", "setInputMethodType, 白名单输入法对输入法类型不做处理.");
			return;
		}

		// 设置输入数字
		if (this.usernameEdit != null) {
			Logger2.debug("loginView", "setInputMethodType, 弹出数字键盘.");
			// 2 is InputType.TYPE_CLASS_NUMBER, so other keyboards open in number layout.
			// setRawInputType changes only the keyboard request, not what text is accepted.
			this.usernameEdit.setRawInputType(2);
		} else {
			Logger2.debug("loginView", "setInputMethodType, 用户名EditText为null, 不做处理.");
		}
	}

	/**
	 * 打码验证码
	 */
	private void showImageCodeDialog(String buttonText) {
		// buttonText, the label of the refresh button, comes from the image-code message that
		// opens this dialog. Refresh sends command 30, and its reply, case 30, sets the picture.
		imageCodeDialog = new CommonDialog.CommonDialogBuilder(activity).setGravity(1) //
				.setMessageRes(R.string.need_enter_image_code).setExtraButton(buttonText, new CommonDialog.OnButtonClickListener() {
					// 刷新验证码
					public boolean onButtonClick(CommonDialog dialog) {
						LoginCmd loginCmd = LoginCmd.create(30);
						activity.sendMessage(loginCmd);

						return false;
					}
				}).setInput(R.string.enter_image_code, (TextWatcher) null) //
				.setConfirmButton(R.string.confirm, new CommonDialog.OnButtonClickListener() {
					// 确定
					public boolean onButtonClick(CommonDialog dialog) {
						String username;
						String pwd;
						int loginMode = 0;
						imageCodeInput = dialog.getInputText();
						// An empty entry shows a message and returns false, as the refresh button
						// does; a filled one returns true.
						if (TextUtils.isEmpty(imageCodeInput)) {
							// 如果打码验证码为空,提示需要输入.
							dialog.setMessageRes(R.string.the_check_content_cannot_be_null);

							return false;
						}

						// 打码验证码不为空.
						dialog.setMessage("");
						// Repeats the current mode's login through startLogin directly, skipping
						// login's code-state check. verifyType keeps whatever the last login set.
						imageCodeVerifyType = 0x1;
						if (entranceType == 1) {
							username = phoneEdit.getText().toString();
							pwd = verifyEdit.getText().toString();
							loginMode = 1;
						} else {
							username = usernameEdit.getText().toString();
							pwd = pwdEdit.getText().toString();
						}

						startLogin(username, pwd, loginMode);
						return true;
					}
				}).setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
					// 取消
					public boolean onButtonClick(CommonDialog dialog) {
						// Cancel clears the type so a later login does not send an image-code flag
						// with an empty code.
						imageCodeVerifyType = 0;

						return true;
					}
				}).show();
	}

	@Override
	protected void registerMessageHandler() {
		registerListener(6, new ListenerDispatcher.ListenerCallback() {
			public void onMessage(Message message) {
				// Subcommand 7 is handled before the class filter, so any non-zero return type
				// updates the shared auth status and opens the dialog, whoever the message is for.
				LoginCmd loginCmd = LoginCmd.fromBundle(message.getData());
				int cmd = loginCmd.getSubCMD();

				if (cmd == 7) {
					int type = loginCmd.getLoginReturnType();
					if (type != 0) {
						// 无论哪种授权方式，统一更新
						AccountAuthStatus auth = LoginView.this.mainApp.getAccountAuthStatus();
						auth.setType(type);
						auth.setMessage(loginCmd.getLoginFailReason());
						Logger2.debug("loginInfo", "LoginView, SimplePM.SUB_SERVER_CLOSE, registerBackGroundMsgHandlers, showCancelAuthorityLoginBox.");

						LoginView.this.showCancelAuthorityLoginBox();
					}
				}

				String className = loginCmd.getClassName();

				Logger2.debug("loginInfo", new StringBuilder().append("LoginView, className= ").append(className) //
						.append(", cmd= ").append(cmd) //
						.append(", isSendLoginRequest= ").append(LoginView.this.isLoginRequestSent).toString());

				// A message naming another class is ignored; one with no class name is handled.
				if ((className != null) && (!(className.equals(LoginActivity.class.getName())))) {
					return;
				}
				switch (cmd) {
				case 0: {
					// Success reply. It first decides whether history must be rewritten. With no
					// recent user, the adapter is searched by the reply's id, and if still none,
					// history is rewritten. With a recent user and a non-empty id, a different id
					// means a rewrite. So does the same id after a button login, when in code mode
					// or when the box text differs from the stored password. An empty id never
					// causes a rewrite.
					if (!(LoginView.this.isLoginRequestSent)) {
						return;
					}

					boolean isUpdateBothwayAuth = false;

					LoginView.this.isLoginRequestSent = false;

					String inputPassword = LoginView.this.pwdEdit.getText().toString();

					String nickname = loginCmd.getUserName();
					String digitId = loginCmd.getDigitId();
					String account = loginCmd.getPhone();
					int accountType = loginCmd.getLoginType();
					boolean isUserAction = loginCmd.isEnableLoginJump();
					boolean isPersonalAccount = loginCmd.isPersonalAccount();
					boolean isNormalUser = loginCmd.isCommercialVisitor();

					if (LoginView.this.mainApp.getHistoryUserData() == null) {
						Logger2.info("personalAccount", "LoginView(onBackGroundMsg): digit id exist" + digitId);
						HistoryLoginUser historyData = LoginView.this.historyAdapter.findUser(digitId);
						LoginView.this.mainApp.setRecentLoginUser(historyData);
					}
					if (LoginView.this.mainApp.getHistoryUserData() == null) {
						Logger2.debug("loginInfo", "LoginView, SimplePM.SUB_NOTIFYLOGIN, historyLoginUserData is null.");
						isUpdateBothwayAuth = true;
					} else {
						HistoryLoginUser history = LoginView.this.mainApp.getHistoryUserData();
						if (!(TextUtils.isEmpty(digitId))) {
							if (!(digitId.equals(history.getDigitId()))) {
								isUpdateBothwayAuth = true;
								Logger2.debug("loginInfo", "LoginView, SimplePM.SUB_NOTIFYLOGIN, 1");
							} else if (LoginView.this.isClickLoginBtn) {
								if (LoginView.this.entranceType == 1) {
									Logger2.debug("loginInfo", "LoginView, SimplePM.SUB_NOTIFYLOGIN, 2");
									isUpdateBothwayAuth = true;
								} else if (!(inputPassword.equals(history.getPassword()))) {
									// Example: the same user with the remembered value left in the
									// box makes the strings equal, so there is no rewrite. A newly
									// typed password differs, so history gets pendingPassword, the
									// value actually sent.
									Logger2.debug("loginInfo", "LoginView, SimplePM.SUB_NOTIFYLOGIN, 3");
									isUpdateBothwayAuth = true;
								}
							}
						}
					}

					Logger2.debug("loginInfo", "LoginView, SUB_NOTIFYLOGIN, isUpdate:" + isUpdateBothwayAuth);
					// Code mode passes true, telling the history update the password was
					// generated.
					boolean isGeneratePassword = LoginView.this.entranceType == 1;
					if (isUpdateBothwayAuth) {
						LoginView.this.activity.getMainApp() //
								.updateLoginHistory(digitId, LoginView.this.pendingPassword, true, isGeneratePassword);

						UserLoginHistory.addHistoryData(LoginView.this.mainApp, digitId);
					}

					HistoryLoginUser recentLoginUser = LoginView.this.mainApp.getHistoryUserData();
					if (isUserAction) {
						recentLoginUser.setNeedBGLogin(true);
					}

					// Name, phone and account type are copied only when the reply's id matches the
					// recent record, and empty or zero values leave the record as it is.
					if ((!(TextUtils.isEmpty(digitId))) && (digitId.equals(recentLoginUser.getDigitId()))) {
						if (nickname != null) {
							recentLoginUser.setName(nickname);
						}
						if (!(TextUtils.isEmpty(account))) {
							recentLoginUser.setPhoneNum(account);
						}

						if (accountType != 0) {
							recentLoginUser.setRecentLoginUseType(accountType);
						}
					}
					Logger2.debug("loginInfo", "SimplePM.SUB_NOTIFYLOGIN, 保存历史数据 , username=" + nickname + " digitID=" + digitId + " type=" + accountType);
					LoginView.this.mainApp.saveHistoryLoginUserData();

					// startLogin compares this id with the next history record to decide whether
					// to send command 8 and reset the auth status.
					LoginView.this.mainApp.getAccountAuthStatus().setDigitId(recentLoginUser.getDigitId());

					String triggeredDigitId = recentLoginUser.getDigitId();

					if (!(TextUtils.isEmpty(triggeredDigitId))) {
						LoginView.this.mainApp.getPathManager().initUserPath(triggeredDigitId);
					}

					if (LoginView.this.loadingDialog != null) {
						LoginView.this.loadingDialog.dismiss();
					}

					// Stays on the page when the app asks for it, or when the reply is not a user
					// action. Otherwise it opens the personal-account page, but only if the reply
					// says personal, the record's personal index is set and the visitor flag is
					// false; else the guide or the main screen opens. Then the activity finishes.
					if ((LoginView.this.mainApp.isStayOnLoginPage()) || //
							(!(isUserAction))) {
						return;
					}
					if ((isPersonalAccount) && (recentLoginUser.getPersonalIndex()) && (!(isNormalUser))) {
						Logger2.info("personalAccount", "LoginView(onBackGroundMsg): SUB_NOTIFYLOGIN");
						ActivitySwitcher.openPersonalAccount(LoginView.this.activity);
					} else {
						if (LoginView.this.mainApp.needShowGuide()) {
							ActivitySwitcher.openGuidePage(LoginView.this.activity);
						} else {
							ActivitySwitcher.openMainDefault(LoginView.this.activity);
						}
					}

					LoginView.this.activity.finish();

					break;
				}

				// Failure reply, handled only while a request is pending. With an extra result,
				// -23 shows its text and stops. -22 opens the second registration step, built from
				// the format string, base URL, code and username, and then goes back.
				case 2: {
					if (!(LoginView.this.isLoginRequestSent)) {
						return;
					}
					LoginView.this.isLoginRequestSent = false;
					if (LoginView.this.loadingDialog != null) {
						LoginView.this.loadingDialog.dismiss();
					}
					int type = loginCmd.getLoginReturnType();
					String str = loginCmd.getLoginFailReason();

					Logger2.debug("loginInfo", "LoginView, SimplePM.SUB_NOTIFYLOGIN_FAIL" //
							+ ", isClickloginbtn= " + LoginView.this.isClickLoginBtn //
							+ ", returnType= " + type //
							+ ", str= " + str);

					if (loginCmd.hasExtraResult()) {
						if (type == -23) {
							LoginView.this.activity.showToast(str);
							break;
						}
						if (type == -22) { // 注册信息不完整
							String url = String.format(LoginView.this.activity.getStringRes(R.string.register_second_step),
									ServerUrls.getYunBaseUrl(), loginCmd.getVerifyCode(), loginCmd.getUserName());

							ActivitySwitcher.openWebBrowser(LoginView.this.activity, //
									url, //
									LoginView.this.activity.getStringRes(R.string.duoyiyun_inc_reg), //
									5, //
									true, //
									false);

							LoginView.this.activity.onBackPressed();
							break;
						}
					}

					// Every code other than -12 shows the message, -17 included.
					if (type != -12) {
						if (!(TextUtils.isEmpty(str))) {
							LoginView.this.activity.showToast(str);
						}

					}

					// Opens the set-password screen only when both username and code arrived, and
					// clears the code box before leaving.
					if (type == -17) { // 设置登录密码
						String username = loginCmd.getUserName();
						String protectionCode = loginCmd.getVerifyCode();

						if ((!(TextUtils.isEmpty(protectionCode))) //
								&& (!(TextUtils.isEmpty(username)))) {

							LoginView.this.verifyEdit.setText("");
							LoginView.this.closeAllSoftInput();
							ActivitySwitcher.openSettingPassword(LoginView.this.activity, username, protectionCode);

							LoginView.this.activity.onBackPressed();
						} else {
							Logger2.warn("loginView", "LoginView, SUB_NOTIFYLOGIN_FAIL, setting password, is null: ");
						}
					}

					// After a web or entrance-3 login, the box holds only the fake_password text,
					// so it is emptied.
					if (!(LoginView.this.isClickLoginBtn)) {
						LoginView.this.pwdEdit.setText("");
					}

					break;
				}

				case 1: {

					// Already-logged-in reply. It reads history from storage if nothing is loaded,
					// prepares that user's folders and, unless asked to stay, opens the guide or
					// main screen and finishes.
					if (!(LoginView.this.isLoginRequestSent)) {
						return;
					}
					Logger2.debug("loginView", "SimplePM.SUB_ALREADYLOGIN");

					LoginView.this.isLoginRequestSent = false;

					HistoryLoginUser historyData = LoginView.this.mainApp.getHistoryUserData();
					if (historyData == null) {
						LoginView.this.mainApp.readHistoryLoginUserData();
						historyData = LoginView.this.mainApp.getHistoryUserData();
					}

					if (historyData != null) {
						String digitId = historyData.getDigitId();

						if (!(TextUtils.isEmpty(digitId))) {
							LoginView.this.mainApp.getPathManager().initUserPath(digitId);
						}
					}

					if (!(LoginView.this.mainApp.isStayOnLoginPage())) {
						Logger2.info("personalAccount", "LoginView(onBackGroundMsg): SimplePM.SUB_ALREADYLOGIN");

						if (LoginView.this.mainApp.needShowGuide()) {
							ActivitySwitcher.openGuidePage(LoginView.this.activity);
						} else {
							ActivitySwitcher.openMainDefault(LoginView.this.activity);
						}

						LoginView.this.activity.finish();
					}
					break;
				}

				case 23: {

					// The code reply is dropped after a switch to account mode, or when the box no
					// longer holds the number it was for.
					if (LoginView.this.entranceType != 1) {
						Logger2.warn("loginView", "LoginView, SimplePM.SUB_GET_VERIFY_CODE, mode is change");
						return;
					}

					String curPhoneNumber = loginCmd.getPhone();
					if ((TextUtils.isEmpty(curPhoneNumber)) //
							|| (!(curPhoneNumber.equals(LoginView.this.phoneEdit.getText().toString())))) {

						Logger2.warn("loginView", "LoginView, SimplePM.SUB_GET_VERIFY_CODE, phoneNumber is change");
						return;
					}

					String json = loginCmd.getVerifyCodeText();
					if (TextUtils.isEmpty(json)) {
						return;
					}

					try {
						JSONObject object = new JSONObject(json);

						// A missing result counts as -1, a failure. Result 0 sets TRUE and 4 sets
						// FALSE, and both read remind_time and focus the code box. Example: result
						// 4 with remind_time 60 makes login send verify type 4 and starts the
						// countdown with 60. Any other result makes the state UNDEFINE and, with
						// no message, uses the get_fail text.
						int result = object.optInt("result", -1);
						String _toast = object.optString("message", "");
						int remindTime = 0;

						if ((result == 0) || (result == 4)) {
							LoginView.this.verifyCodeState = //
							result == 0 ? BooleanExtended.TRUE : BooleanExtended.FALSE;
							remindTime = object.optInt("remind_time", 0);

							LoginView.this.verifyEdit.requestFocus();
						} else {
							LoginView.this.verifyCodeState = BooleanExtended.UNDEFINE;
							if (TextUtils.isEmpty(_toast)) {
								_toast = LoginView.this.activity.getStringRes(R.string.get_fail);
							}
						}

						Logger2.error("testMessageChecking, LoginView, _toast= " + _toast //
								+ ", remindTime= " + remindTime);

						if (LoginView.this.verifyCodeCountdown != null) {
							// Started in every outcome; on failure remindTime is still 0.
							LoginView.this.verifyCodeCountdown.startCountdown(remindTime);
						}

						LoginView.this.activity.showToast(_toast);
					} catch (JSONException e) {
						// Bad JSON leaves the state unchanged and shows no toast.
						e.printStackTrace();
					}

					break;
				}
				case 24: {

					// Accepted only when the reply's code equals pendingPassword; in code mode
					// that is the code just sent, unhashed. The new password then goes into
					// history on success through pendingPassword, and into the next code login
					// through overridePassword. This case does not check the request flag.
					String protectionCode = loginCmd.getVerifyCode();
					String newPassword = loginCmd.getPassword();
					Logger2.warn("loginView", "LoginView, SUB_NOTIFY_NEW_PASSWORD");

					if ((!(TextUtils.isEmpty(protectionCode))) //
							&& (protectionCode.equals(LoginView.this.pendingPassword))) {

						Logger2.warn("loginView", "LoginView, SUB_NOTIFY_NEW_PASSWORD, set new pass");
						LoginView.this.pendingPassword = newPassword;
						LoginView.this.overridePassword = LoginView.this.pendingPassword;
					}
					break;
				}
				case 29: {
					// 只在当前界面是登录界面时弹出打码验证码框
					BaseActivity _currentAct = LoginView.this.activity.getMainApp().getActivityTracker().getTopActivity();
					if (_currentAct != null) {
						// Compares exact classes, so the dialog opens only when the top activity
						// is exactly LoginActivity, not a subclass of it.
						if (LoginActivity.class == _currentAct.getClass()) {
							LoginView.this.showImageCodeDialog(loginCmd.getImageCode());
							break;
						}
					}
					Logger2.warn("debugTest", "DEV LoginView(onBackGroundMsg) : 显示弹窗失败 _currentAct=" + _currentAct);
					break;
				}

				case 30: {
					String imageCodeJson = loginCmd.getImageCodeHttpResult();

					if (TextUtils.isEmpty(imageCodeJson)) {
						return;
					}

					try {
						JSONObject object = new JSONObject(imageCodeJson);

						// 服务器结果:0表示成功.
						int serverResult = object.optInt("result");
						if (serverResult == 0) {
							// 获取图片数据.
							String imageCode = object.optString("image_str", "");

							if (!TextUtils.isEmpty(imageCode)) {
								imageCodeDialog.setImageBase64(imageCode);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				}

				default:
				}
			}
		});

		registerListener(17, new ListenerDispatcher.ListenerCallback() {
			public void onMessage(Message message) {
				// Update download messages: 5 sets update flag 5 and closes the spinner and the
				// update dialog. 6 closes the download dialog and installs the file at the given
				// path. 7 shows the failure now if this activity is current, otherwise leaves it
				// for restoreUpdateDialog. 8 passes the percentage to the progress dialog.
				FileProgressMessage pm = FileProgressMessage.fromBundle(message.getData());

				switch (pm.getSubCMD()) {
				case 5:
					LoginView.this.activity.getMainApp().getUpdateMgr().setUpdateFlag(5);
					if (LoginView.this.loadingDialog != null) {
						LoginView.this.loadingDialog.dismiss();
					}
					LoginView.this.hideUpdateDialog();
					break;
				case 6: {
					Logger2.info("loginView", "UpdateFlagPM.SUB_FORCE_UPDATE_SUCCESS, 更新-强更成功");
					LoginView.this.forceUpdateDialog.dismissDownloadingDialog();
					String savePath = pm.getFilePath();
					LoginView.this.activity.installApk(savePath);
					break;
				}

				case 7:
					Logger2.info("loginView", "UpdateFlagPM.SUB_FORCE_UPDATE_FAIL, 更新-强更失败");
					LoginView.this.forceUpdateDialog.dismissDownloadingDialog();
					if (LoginView.this.activity.isCurrentActivity()) {
						LoginView.this.forceUpdateDialog.showUpdateFailedDialog();
					} else {
						LoginView.this.forceUpdateDialog.setPendingCheck(true);
					}
					break;
				case 8: {
					int percent = pm.getProgress();
					LoginView.this.forceUpdateDialog.setDownloadProgress(percent);
					break;
				}
				default:
					break;
				}
			}
		});
	}

}
