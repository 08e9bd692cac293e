/*
 * Runs at launch. It makes sure a desktop shortcut exists, resets the app's managers, and then
 * takes one of two paths. With a usable saved last user it starts auto-login; otherwise, after one
 * second, it opens the guide page or the login screen. Auto-login sends a user info message, a
 * profile message with the stored credentials, and two LoginCmd requests. The replies come back
 * through the handlers set up in initViews, which route to the advert guide, the personal account,
 * the guide page or the main screen. loginHandled ensures the main screen is opened at most once
 * per instance.
 */
package com.norraVik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ShortcutUtil;
import com.norraVik.misc.VersionUtils;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.prefs.AppInfoPrefs;
import com.norraVik.prefs.CcSettingPrefs;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.processPM.UserInfoData;
import com.norraVik.processPM.UserProfileData;

public class InitializeActivity extends BaseActivity {
	/**
	 * Held from the starting intent so the main screen receives the same extras the app was
	 * launched with.
	 */
	private Bundle launchExtras = null;
	/**
	 * Set only by isSwitchingOutOfApp and never cleared, so later login or refresh replies cannot
	 * open the main screen a second time.
	 */
	private boolean loginHandled = false;

	/**
	 * Both stay null when the current view has no view object; showVipContent checks for that.
	 */
	private RelativeLayout defaultContent, vipContent;

	@Override
	public void onCreate(Bundle bundle) {
		this.isActivityOf(InitializeActivity.class);
		this.setReleaseOnSwitchOut(true);
		super.onCreate(bundle);
		this.setStatusBarColor(R.color.initilize_bg_color);
		this.setContentView(R.layout.initilize);

		View view = this.currentView.getView();
		if (view != null) {
			defaultContent = (RelativeLayout) view.findViewById(R.id.rlDefaultContent);
			vipContent = (RelativeLayout) view.findViewById(R.id.rlVipContent);
		}

		this.launchExtras = this.getIntent().getExtras();

		Logger2.trace("BUILD-TEST", "THIS IS A DEBUG TEST");
	}

	@Override
	protected boolean shouldRefreshMisc() {
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		this.initDeskLauncher();
		// The last login user is read before the managers are reset. All of these are reset on
		// every onStart, so no state from an earlier session is left when the auto-login messages
		// go out: the foreground managers drop their lists and the connection counts as down.
		this.getMainApp().readHistoryLoginUserData();
		// 最近一次登录用户的信息
		HistoryLoginUser logUser = this.getMainApp().getHistoryUserData();

		this.getMainApp().getSyncMgr().reset();
		this.getMainApp().getLoginMgr().clearViews();
		this.getMainApp().getItemManager().reset();
		this.getMainApp().getNormalGroupManager().reset();
		this.getMainApp().getRealTimeVoice().resetState();
		this.getMainApp().getWebFileListFG().reset();
		this.getMainApp().getDisGroupListManager().reset();
		this.getMainApp().getChatImageListManager().reset();
		this.getMainApp().getNetworkState().setState(0);
		this.getMainApp().getMemorandumManager().reset();
		this.getMainApp().getFileSyncMgr().reset();

		this.getMainApp().getChatMsgMgr().resetChat();

		CcSettingPrefs prefs;
		// When settings exist for the saved user and getAutoLogin(true) returns false, logUser is
		// cleared and the manual path below is taken. When no settings are found, logUser is kept
		// unchanged.
		if (logUser != null && (prefs = CcSettingPrefs.getInstance(this.getMainApp(), HistoryLoginUser.removeDollarPrefix(logUser.getDigitId()), false)) != null) {
			if (prefs.getAutoLogin(true)) {
				// 开启快速登录
			} else {
				// 关闭快速登录
				logUser = null;
			}
		}
		// Auto-login needs a saved user that is flagged for foreground login and has a stored
		// password. If any of these is missing, the delayed guide-or-login path runs instead.
		boolean isAuto = (logUser != null) && logUser.isNeedFGLogin() && logUser.hasPassword();
		if (isAuto) {
			// Encrypted users see the VIP layout in place of the default one while login proceeds.
			if(logUser.isEncryption()){
				showVipContent();
			}

			UserInfoData userInfoPm = UserInfoData.create();
			userInfoPm.setUserName(logUser.getName());
			userInfoPm.setClassName(InitializeActivity.class.getName());
			String digitId = logUser.getDigitId();
			// A null digit ID goes into the user info message as an empty string, while the
			// profile message below takes the raw value.
			if (digitId == null) {
				digitId = "";
			}
			userInfoPm.setDigitId(digitId);
			this.sendMessage(userInfoPm);
			UserProfileData profilePm = UserProfileData.create();
			profilePm.setTextTen(this.getActivityClassName());
			profilePm.setTextTwo(logUser.getDisplayAccount());
			profilePm.setTextThree(logUser.getPassword());
			profilePm.setTextTwelve(logUser.getDigitId());
			// Dynamic-password users send 2 in this field; all others send 0.
			profilePm.setIntFourteen(logUser.isDynaPass() ? 2 : 0);

			Logger2.verbose("InitializeActivity, isDynaPass: " + logUser.isDynaPass());

			this.sendMessage(profilePm);
			// The login state update and the flag query go out after the credentials, in that
			// order. Their replies are handled by the callbacks registered in initViews.
			this.updateLoginState();
			queryFlag(true);
		} else {
			// If initScaledDensity opens the guide page, the login screen is not opened.
			this.postDelayedOnView(new Runnable() {

				@Override
				public void run() {
					boolean guiding = InitializeActivity.this.initScaledDensity();
					if (guiding == false) {
						ActivitySwitcher.openLogin(InitializeActivity.this);
					}
				}
			}, 1000L);
		}
		// The delete-log flag is cleared before the old logs are removed, so each request triggers
		// one deletion.
		if (AppInfoPrefs.create(this.getMainApp()).isDeleteLog()) {
			AppInfoPrefs.create(this.getMainApp()).setDeleteLog(false);
			getMainApp().getPathManager().getStorage().deleteOldLogs(0);
		}
	}

	private void showVipContent() {
		// Nothing changes unless the default layout was found, and the VIP layout is shown only if
		// it was found too.
		if(defaultContent != null){
			defaultContent.setVisibility(View.GONE);
			if(vipContent != null){
				vipContent.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Opens the guide page and returns true when the stored guide page version is below 0, after
	 * storing 0 and the current version name. Callers skip all other navigation when it returns
	 * true.
	 */
	private boolean initScaledDensity() {
		AppInfoPrefs appInfoPrefs = new AppInfoPrefs(this.getMainApp());
		boolean isGuide = (0 > appInfoPrefs.getGuidePageVersion());
		if (isGuide) {
			appInfoPrefs.setGuidePageVersion(0);
			appInfoPrefs.setFirstGuidePageVersion(VersionUtils.getVersionName(this.getMainApp()));
			ActivitySwitcher.openGuidePage(this);
		}
		return isGuide;
	}

	private void updateLoginState() {
		LoginCmd pm = LoginCmd.create(17);
		this.sendMessage(pm);
	}

	private void queryFlag(boolean onlyQueryRecetCount) {
		LoginCmd pm = LoginCmd.create(13);
		// onStart passes true as the request's in-recent-view setting.
		pm.setInRecentView(onlyQueryRecetCount);
		this.sendMessage(pm);
	}

	@Override
	protected void initViews() {
		// Messages of type 6 are read as LoginCmd. Sub-commands 0 and 1 both load the saved user
		// if needed, set up its storage path and route onward; every other sub-command is ignored.
		this.addMessageHandler(6, new ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				LoginCmd pm = LoginCmd.fromBundle(msg.getData());
				int command = pm.getSubCMD();
				Logger2.debug("InitializeActivity SimplePM, cmd= " + command + ", loginType=" + pm.getLoginType() + ", className= " + pm.getClassName());
				if (command == 0) {
					if (getMainApp().getHistoryUserData() == null) {
						getMainApp().readHistoryLoginUserData();
					}

					HistoryLoginUser historyUser = getMainApp().getHistoryUserData();
					if (historyUser == null) {
						ActivitySwitcher.openLogin(InitializeActivity.this);
					} else {
						String digitId = historyUser.getDigitId();
						getMainApp().getAccountAuthStatus().setDigitId(digitId);
						// The user is marked for background login and saved before any screen
						// switch happens.
						historyUser.setNeedBGLogin(true);
						getMainApp().saveHistoryLoginUserData();

						if (!TextUtils.isEmpty(digitId)) {
							getMainApp().getPathManager().initUserPath(digitId);
						}

						Intent lastIntent = getMainApp().getActivityTracker().getTopIntent();
						// Routing only happens while the tracker's top intent is still this
						// screen, so a late reply does not move the user off a screen they have
						// already reached.
						if (lastIntent != null && InitializeActivity.class.getName().equals(lastIntent.getComponent().getClassName())) {
							boolean guiding = initScaledDensity();
							if (guiding == false) {
								if (getMainApp().isShowAdvertGuide()) {
									ActivitySwitcher.openAdvertGuide(InitializeActivity.this);
								} else if (pm.isFlagTwo() && pm.isPersonalAccount() && historyUser.getPersonalIndex() && !pm.isCommercialVisitor()) {
									Logger2.debug("personalAccount", "InitializeActivity(onBackGroundMsg): SUB_NOTIFYLOGIN");
									ActivitySwitcher.openPersonalAccount(InitializeActivity.this);
								} else {
									isSwitchingOutOfApp();
								}
							}
						}

					}
				} else if (command == 1) {
					// Unlike sub-command 0, this path routes without checking the top intent and
					// does not set the background login flag.
					HistoryLoginUser historyUser = getMainApp().getHistoryUserData();
					if (historyUser == null) {
						// 转载历史用户信息
						getMainApp().readHistoryLoginUserData();
						historyUser = getMainApp().getHistoryUserData();
					}

					if (historyUser != null) {
						String digitId = historyUser.getDigitId();
						if (!TextUtils.isEmpty(digitId)) {
							getMainApp().getPathManager().initUserPath(digitId);
						}

						boolean guiding = initScaledDensity();
						if (guiding == false) {
							if (getMainApp().isShowAdvertGuide()) {
								ActivitySwitcher.openAdvertGuide(InitializeActivity.this);
							} else if (pm.isPersonalAccount() && historyUser.getPersonalIndex() && !pm.isCommercialVisitor()) {
								Logger2.debug("personalAccount", "InitializeActivity(onBackGroundMsg): SUB_ALREADYLOGIN");
								ActivitySwitcher.openPersonalAccount(InitializeActivity.this);
							} else {
								isSwitchingOutOfApp();
							}
						}

					}

				} // end ALREADYLOGIN

			}

		});
		// Messages of type 3 are read as FriendSpData. On sub-command 4, if login has not been
		// handled yet, the app restarts the tracked top intent when it belongs to another screen,
		// and otherwise opens the main screen.
		this.addMessageHandler(3, new ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				FriendSpData pm = FriendSpData.fromBundle(msg.getData());
				if (pm.getSubCMD() == 4) {
					Logger2.debug("InitializeActivity, FriendSpPM.sub_REFRESH_ALL");
					Intent lastIntent = getMainApp().getActivityTracker().getTopIntent();
					// With no tracked intent, this counts as the current screen and leads to the
					// main screen.
					boolean isCurrentActivity = true;
					if (lastIntent != null) {
						isCurrentActivity = InitializeActivity.class.getName().equals(lastIntent.getComponent().getClassName());
					}
					if (loginHandled == false) {
						if (lastIntent != null && isCurrentActivity == false) {
							ActivitySwitcher.startIntent(InitializeActivity.this, lastIntent);
						} else {
							isSwitchingOutOfApp();
						}
					}
				}
			}

		});
	}

	private void initDeskLauncher() {
		AppInfoPrefs appInfoPrefs = new AppInfoPrefs(this.getMainApp());
		// A shortcut is created only when the flag is unset, no shortcut with the app name exists
		// with or without this intent, and the launcher check returns false. Either way the flag
		// ends up set, so later starts skip these checks.
		if (appInfoPrefs.isCreateShortCut()) {
			Logger2.debug("addDesktopShortcut", "InitializeActivity,initDeskLauncher, is true");
		} else if (!ShortcutUtil.isShortcutExist(this.getMainApp(), getMainApp().getResources().getString(org.xutils.R.string.app_name))
				&& !ShortcutUtil.isShortcutExistWithIntent(this.getMainApp(), getMainApp().getResources().getString(org.xutils.R.string.app_name), this.getIntent())
				&& !ShortcutUtil.isMiuiLauncherDefault(this.getMainApp())) {
			Logger2.debug("addDesktopShortcut", "InitializeActivity,initDeskLauncher, create short");
			ShortcutUtil.createDesktopShortcut(getApplication(), getPackageName());
			appInfoPrefs.setCreateShortCut(true);
		} else {
			appInfoPrefs.setCreateShortCut(true);
			Logger2.debug("addDesktopShortcut", "InitializeActivity,initDeskLauncher, is exist");
		}
	}

	@Override
	protected boolean handleBackKey() {
		// Returning true swallows the back key on this screen.
		return true;
	}

	@Override
	protected void onBasePause() {

	}

	@Override
	protected void onBaseStop() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void isSwitchingOutOfApp() {
		// The first call opens the main screen with the launch extras; later calls do nothing.
		if (!loginHandled) {
			loginHandled = true;
			ActivitySwitcher.openMain(this, launchExtras);
		}
	}

}
