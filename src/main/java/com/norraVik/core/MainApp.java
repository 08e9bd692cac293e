package com.norraVik.core;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.norraVik.activity.ActivityStackManager;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.MainActivity;
import com.norraVik.activity.StartActivity;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.misc.AudioFocusHelper;
import com.norraVik.misc.ProximitySensorUtil;
import com.norraVik.objmgr.GifFaceManager;
import com.norraVik.misc.JumpInfo;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.toast.CustomToast;
import com.norraVik.prefs.AppInfoPrefs;
import com.norraVik.prefs.CcSettingPrefs;
import com.zallarix.iminc.R;

import java.util.LinkedList;
import com.norraVik.misc.setting.ConfigStorage;
import com.norraVik.objmgr.CCUpdateManger;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.objmgr.LoginState;
import com.norraVik.loginstate.ConnectionState;
import com.norraVik.objmgr.StateHolder;
import com.norraVik.objmgr.crm.CrmMainManager;
import com.norraVik.objmgr.list.AccountAuthStatus;
import com.norraVik.objmgr.list.ChatImageListManager;
import com.norraVik.objmgr.list.DisGroupListManager;
import com.norraVik.objmgr.list.FriendListController;
import com.norraVik.objmgr.list.GroupListManager;
import com.norraVik.objmgr.list.GuideBubbleManager;
import com.norraVik.objmgr.list.ItemManager;
import com.norraVik.objmgr.list.MemorandumManager;
import com.norraVik.objmgr.list.NetdiskFileListFG;
import com.norraVik.objmgr.list.NormalGroupManager;
import com.norraVik.objmgr.list.RecentManager;
import com.norraVik.objmgr.list.SelectedEnterpriseStore;
import com.norraVik.objmgr.list.WebFileListFG;
import com.norraVik.realTimeVoice.RealTimeVoiceStateManager;
import com.norraVik.task.taskMgr.TaskManager;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.misc.voice.VoicePlayManager;
import com.norraVik.misc.imageEngine.GlideImageLoader;
import com.norraVik.misc.imageEngine.HeadImageEngine;
import com.norraVik.misc.CCBitmapHead;
import com.norraVik.objmgr.list.NoGroupApplyManager;
import com.norraVik.objmgr.department.DepartmentSelectionHolder;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.objmgr.list.ShortVideoListManager;
import com.norraVik.objmgr.list.VideoSelectManager;
import com.norraVik.objmgr.WebBrowserManager;
import com.norraVik.objmgr.list.VerifyMemberManager;
import com.norraVik.objmgr.list.EnterpriseSearchManager;
import com.norraVik.objmgr.list.GroupsMsgSettingObjMgr;
import com.norraVik.objmgr.list.AddStaffInputManager;
import com.norraVik.objmgr.list.ConferenceManager;
import com.norraVik.objmgr.ViewDataMgr;
import com.norraVik.objmgr.ImageLoaderManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norraVik.objmgr.list.AppGuideManager;
import com.norraVik.objmgr.list.AppViewDataManager;
import com.norraVik.prefs.PrefsHolder;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.widget.ccenum.BooleanExtended;
import com.zallarix.sdk.contact.ContactSDK;
import com.zallarix.sdk.contact.api.ApiUrls;
import com.norraVik.misc.debug.DebugSettings;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * The application of the UI side. It holds the state every screen shares: the activity stack,
 * the stored login user, the paths, the state the service reports (connection state 0 no network
 * ... 3 logged in, and the update state), and the foreground managers that keep the lists the
 * screens show. Each manager is made on first use; BaseActivity registers their message handlers
 * with every activity it creates.
 */
public class MainApp extends Application {

    private static MainApp instance = null;

    private ActivityStackManager activityTracker = null;
    private FileManager pathManager = null;
    private HistoryLoginUser historyUser = null;
    private UserViewData enterpriseData = null;
    private AccountAuthStatus accountAuthStatus = null;
    /** whether the PC client of this account is logged in (LoginCmd 34) */
    private final LoginState loginState = new LoginState();
    private JumpInfo jumpInfo = null;
    private TaskManager taskManager = null;

    /** connection state from the service: 0 no network, 1 connecting, 2 logging in, 3 logged in */
    private ConnectionState networkState = null;
    /** update state: 1 new version downloaded, 2 downloadable, 3 downloading, 4 failed, 5 forced */
    private StateHolder stateHolder = null;
    private CCUpdateManger updateMgr = null;

    private ChatMsgManager chatMsgMgr = null;
    private AudioFocusHelper audioFocusMgr = null;
    private ProximitySensorUtil proximitySensor = null;
    private GifFaceManager gifFaceManager = null;
    private RecentManager syncMgr = null;
    private FriendListController loginMgr = null;
    private ItemManager itemManager = null;
    private GroupListManager groupListManager = null;
    private NormalGroupManager normalGroupManager = null;
    private DisGroupListManager disGroupListManager = null;
    private MemorandumManager memorandumManager = null;
    private NetdiskFileListFG fileSyncMgr = null;
    private WebFileListFG webFileListFG = null;
    private CrmMainManager crmManager = null;
    private RealTimeVoiceStateManager realTimeVoice = null;
    private GuideBubbleManager accountMgr = null;

    private ChatImageListManager chatImageListManager = null;
    private SelectedEnterpriseStore selectedEnterprises = null;

    private VoicePlayManager miscCache = null;
    private HeadImageEngine imageEngine = null;
    private CCBitmapHead cCBitmapHead = null;
    private NoGroupApplyManager noGroupApplyManager = null;
    private DepartmentSelectionHolder departmentSelectionHolder = null;
    private VideoSelectManager videoSelectManager = null;
    private ImageSelectManager imageSelectManager = null;
    private ShortVideoListManager videoMsgMgr = null;
    private WebBrowserManager webBrowserManager = null;
    private VerifyMemberManager verifyMemberManager = null;
    private EnterpriseSearchManager enterpriseSearchManager = null;
    private GroupsMsgSettingObjMgr groupsMsgSettingFG = null;
    private AddStaffInputManager addStaffInputManager = null;
    private ConferenceManager conferenceManager = null;
    private ViewDataMgr viewDataMgr = null;
    private AppViewDataManager memberMgr = null;
    private AppGuideManager activityWatcher = null;
    private PrefsHolder dataLoader = null;
    private BitmapUtils bitmapUtils = null;
    private BitmapDisplayConfig bitmapDisplayConfig = null;
    private DisplayImageOptions displayImageOptions = null;
    /** session keys of the chats opened since the main screen last showed, oldest first */
    private final LinkedList<String> pendingTasks = new LinkedList<String>();
    /** the head the head preview screen shows, handed over by the screen that opens it */
    private AvatarViewData previewAvatar = null;

    private String lastActivityName = null;
    private boolean inBackground = false;
    /** whether the service found the device to be an emulator (LoginCmd 36); UNDEFINE until it says */
    private BooleanExtended pendingState = BooleanExtended.UNDEFINE;
    private boolean appNeedRestart = false;
    private boolean hintDialogShown = false;
    /** set when the app went to the background, so the next screen shown asks for the security code */
    private boolean securityCodePending = false;
    /** the screen in the foreground, null once it stopped (the tracker's current name stays the last one shown) */
    private String shownName = null;
    /** the logged-in user's id, whose enterprise data and selections are held */
    private int currentUid = 0;
    private BooleanExtended realtimeState = BooleanExtended.UNDEFINE;
    private boolean online = false;
    /** screens the login reply may skip: nothing sets these yet, so login always moves on */
    private boolean stayOnLoginPage = false;
    private boolean showGuide = false;

    public static MainApp getInstance() {
        return instance;
    }

    public static MainApp getMainApp() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The debug settings saved from the config screen (login server, custom server address)
        // are back in DebugSettings before any screen or the service reads them.
        ConfigStorage.loadFromPreferences(this);
        // The image loader the lists and previews share, with its disk cache in the app's cache
        // directory.
        ImageLoaderManager.init(this);
        // The contact SDK ("My customers" on the App tab) needs its callback before init.
        ContactSDK.getInstance().setContactSDKCallback(new ContactSDKCallbackImpl(this));
        ContactSDK.getInstance().init(this);
        // The usage statistics collector: the code holds no app id, so the uploader sends nothing
        // (it refuses -1) and the events stay recorded on the device; the start is counted.
        StatisticsHelper.init(this, -1);
        StatisticsHelper.stop();
        Logger2.info("MainApp, onCreate");
    }

    /**
     * Returns a copy of the bitmap with its corners rounded by the given radius in pixels.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /* ----------------------------- activity stack ----------------------------- */

    public synchronized ActivityStackManager getActivityTracker() {
        if (this.activityTracker == null) {
            this.activityTracker = new ActivityStackManager();
        }
        return this.activityTracker;
    }

    /**
     * onStart/onResume record the activity as current (the last screen shown) and on top of the
     * stack, and as shown; onStop clears the shown name when it is still this activity, which is how
     * the app tells that it went to the background.
     */
    public void updateActivityStack(String className, boolean isShown, BaseActivity activity) {
        ActivityStackManager tracker = this.getActivityTracker();
        if (isShown) {
            tracker.setCurrentName(className);
            this.shownName = className;
            tracker.pushActivity(activity.getClass(), activity.getIntent());
        } else if (className != null && className.equals(this.shownName)) {
            this.shownName = null;
        }
    }

    /**
     * True when no screen of the app is in the foreground: no shown screen (the last one shown
     * was stopped), or only the start screen, which passes on at once.
     */
    public boolean isActivityStackEmpty() {
        String current = this.shownName;
        return current == null || current.isEmpty() || current.equals(StartActivity.class.getName());
    }

    public boolean isAppNeedRestart() {
        return this.appNeedRestart;
    }

    public void setAppNeedRestart(boolean needRestart) {
        this.appNeedRestart = needRestart;
    }

    /**
     * Asks for the security code when the app comes back from the background, if the user set
     * one. onStop of the last visible screen marks the app as left (no screen is shown any
     * more), and the statistics recorded so far are saved; the next screen that starts
     * opens the code screen. The main screen's first start after login does not ask, and performs
     * the jump a notification's start left pending.
     */
    public void checkSwitchSecurityCodeView(String className, boolean isStart, boolean isMainCreate) {
        ActivityStackManager tracker = this.getActivityTracker();
        if (!isStart) {
            if (this.shownName == null) {
                this.securityCodePending = true;
                StatisticsHelper.start();
            }
            return;
        }
        if (isMainCreate) {
            this.securityCodePending = false;
            this.getJumpInfo().activate((MainActivity) tracker.getActivity(className));
            return;
        }
        if (!this.securityCodePending) {
            return;
        }
        this.securityCodePending = false;
        HistoryLoginUser user = this.getHistoryUserData();
        if (user == null) {
            return;
        }
        CcSettingPrefs prefs = CcSettingPrefs.getInstance(this, HistoryLoginUser.removeDollarPrefix(user.getDigitId()), false);
        BaseActivity activity = tracker.getActivity(className);
        if (prefs != null && activity != null && prefs.getSecurityCode("").length() > 0) {
            ActivitySwitcher.openInputCode(activity);
        }
    }

    public void setPreviewAvatar(AvatarViewData avatar) {
        this.previewAvatar = avatar;
    }

    public AvatarViewData getPreviewAvatar() {
        return this.previewAvatar;
    }

    public void setLastActivityName(String name) {
        this.lastActivityName = name;
    }

    public String getLastActivityName() {
        return this.lastActivityName;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public boolean isInBackground() {
        return this.inBackground;
    }

    /* ----------------------------- paths and login user ----------------------------- */

    public synchronized FileManager getPathManager() {
        if (this.pathManager == null) {
            this.pathManager = new FileManager(this);
        }
        return this.pathManager;
    }

    /**
     * The last user that logged in on this device, as read by readHistoryLoginUserData or set
     * after a login; null when none is stored.
     */
    public HistoryLoginUser getHistoryUserData() {
        return this.historyUser;
    }

    public void setRecentLoginUser(HistoryLoginUser user) {
        this.historyUser = user;
    }

    public void readHistoryLoginUserData() {
        this.historyUser = HistoryLoginUser.load(this.getPathManager().getPath("MISC"));
    }

    /**
     * Saves the user both as the device's last user and in the user's own directory.
     */
    public void saveHistoryLoginUserData() {
        if (this.historyUser != null) {
            this.historyUser.resolvePaths(this.getPathManager(), true);
        }
    }

    /**
     * Records a successful login in the stored login user: the user of that digit id, with the
     * password given (stored as given when plain, else as its digest). LoginView saves it after
     * filling in the profile fields.
     */
    public synchronized void updateLoginHistory(String digitId, String password, boolean plain, boolean isDynaPass) {
        HistoryLoginUser user = this.historyUser;
        if (user == null || digitId == null || !digitId.equals(user.getDigitId())) {
            user = new HistoryLoginUser();
            user.setDigitId(digitId);
            this.historyUser = user;
        }
        user.setPassword(password == null ? "" : password, plain, isDynaPass);
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return this.online;
    }

    public boolean isStayOnLoginPage() {
        return this.stayOnLoginPage;
    }

    public boolean needShowGuide() {
        return this.showGuide;
    }

    public boolean isShowAdvertGuide() {
        return AppInfoPrefs.create(this).isFirstGuide();
    }

    public synchronized UserViewData getEnterpriseData() {
        if (this.enterpriseData == null) {
            this.enterpriseData = new UserViewData(0);
        }
        return this.enterpriseData;
    }

    /**
     * Makes the enterprise data that of the given user; data held for another user is dropped.
     */
    public synchronized void switchEnterprise(int uid) {
        this.getAccountMgr().setUid(uid);
        if (this.enterpriseData == null || this.currentUid != uid) {
            this.currentUid = uid;
            this.enterpriseData = new UserViewData(uid);
            this.selectedEnterprises = null;
        }
    }

    private synchronized SelectedEnterpriseStore getSelectedEnterprises() {
        if (this.selectedEnterprises == null) {
            this.selectedEnterprises = new SelectedEnterpriseStore(this, this.currentUid);
        }
        return this.selectedEnterprises;
    }

    /**
     * The enterprises the user belongs to; a selection no longer among them falls back to the first.
     */
    public void setSelectedEnterpriseList(LinkedList<Integer> enterpriseIds) {
        if (enterpriseIds != null && !enterpriseIds.isEmpty()) {
            this.getSelectedEnterprises().updateSelectedEnterprises(this, this.currentUid, enterpriseIds);
        }
    }

    /**
     * The enterprise chosen for a screen ("type_main_view_app", "type_company_contact"); -1 if none.
     */
    public int getEnterpriseIdByKey(String key) {
        return this.getSelectedEnterprises().getSelectedEnterpriseId(this.currentUid, key);
    }

    public void setSelectedEnterpriseId(String key, int enterpriseId) {
        this.getSelectedEnterprises().setSelectedEnterpriseId(this, this.currentUid, key, enterpriseId);
    }

    /**
     * Ends the logged-in session on this side: the user's enterprise data, file items, verify list and CRM selection go and
     * the connection counts as down until the service reports again.
     */
    public synchronized void logout() {
        this.enterpriseData = null;
        this.selectedEnterprises = null;
        this.getWebFileListFG().reset();
        this.getVerifyMemberManager().clear();
        if (this.crmManager != null) {
            this.crmManager.cleanUp();
        }
        this.getNetworkState().setState(0);
        Logger2.info("MainApp, logout");
    }

    /**
     * Logs the user out and keeps the local data: the service closes the session (LoginCmd 12)
     * and the stored user is no longer logged in again in the background.
     */
    public void logoutKeepLocalData() {
        if (this.historyUser != null) {
            this.historyUser.setNeedBGLogin(false);
            this.saveHistoryLoginUserData();
        }
        BaseActivity top = this.getActivityTracker().getTopActivity();
        if (top != null) {
            top.sendMessage(LoginCmd.create(12));
        }
        this.logout();
    }

    /**
     * Logs the user out as logoutKeepLocalData does, and the service also deletes the user's
     * local data (LoginCmd 8).
     */
    public void logoutDeleteLocalData() {
        this.logoutKeepLocalData();
        BaseActivity top = this.getActivityTracker().getTopActivity();
        if (top != null) {
            top.sendMessage(LoginCmd.create(8));
        }
    }

    /**
     * Closes every screen but the login screen and shows the login screen.
     */
    public void backToLogin(BaseActivity activity) {
        ActivitySwitcher.openLogin(activity);
        this.getActivityTracker().finishAllExceptLogin();
    }

    public synchronized AccountAuthStatus getAccountAuthStatus() {
        if (this.accountAuthStatus == null) {
            this.accountAuthStatus = new AccountAuthStatus();
        }
        return this.accountAuthStatus;
    }

    /* ----------------------------- service state ----------------------------- */

    public LoginState getLoginState() {
        return this.loginState;
    }

    public CoService getCoService() {
        return CoService.getInstance();
    }

    public synchronized ConnectionState getNetworkState() {
        if (this.networkState == null) {
            this.networkState = new ConnectionState();
        }
        return this.networkState;
    }

    public synchronized StateHolder getStateHolder() {
        if (this.stateHolder == null) {
            this.stateHolder = new StateHolder(this);
        }
        return this.stateHolder;
    }

    public synchronized CCUpdateManger getUpdateMgr() {
        if (this.updateMgr == null) {
            this.updateMgr = new CCUpdateManger(this);
        }
        return this.updateMgr;
    }

    /**
     * True when the device has a network (connection state above 0). With showHint, a toast says
     * so when it has none.
     */
    public boolean checkNetworkAvailable(boolean showHint) {
        boolean available = this.getNetworkState().getState() != 0;
        if (!available && showHint) {
            CustomToast.showMessageById(this, R.string.net_error_please_check);
        }
        return available;
    }

    /**
     * True when the connection to the server is up and logged in (state 3). With showHint, a
     * toast says so otherwise.
     */
    public boolean checkNetworkStable(boolean showHint) {
        boolean stable = this.getNetworkState().getState() == 3;
        if (!stable && showHint) {
            CustomToast.showMessageById(this, R.string.net_error_please_check);
        }
        return stable;
    }

    /**
     * The logged-in user's settings as the service saved them (same defaults as its SettingData);
     * null before a user is known.
     */
    private CcSettingPrefs getSettingPrefs() {
        HistoryLoginUser user = this.getHistoryUserData();
        if (user == null) {
            return null;
        }
        return CcSettingPrefs.getInstance(this, HistoryLoginUser.removeDollarPrefix(user.getDigitId()), true);
    }

    /**
     * The message font level: 2 small, -1 normal, 1 middle, 0 big.
     */
    public int getFontSize() {
        CcSettingPrefs prefs = this.getSettingPrefs();
        return prefs == null ? -1 : prefs.getMsgFontSize(-1);
    }

    public boolean isEarphoneMode() {
        CcSettingPrefs prefs = this.getSettingPrefs();
        return prefs != null && prefs.getEarphoneMode(false);
    }

    public boolean isSavePhotoMode() {
        CcSettingPrefs prefs = this.getSettingPrefs();
        return prefs != null && prefs.getImageBackup(false);
    }

    public boolean isSaveVideoMode() {
        CcSettingPrefs prefs = this.getSettingPrefs();
        return prefs == null || prefs.getVideoBackup(true);
    }

    public boolean isVoiceFeedbackMode() {
        CcSettingPrefs prefs = this.getSettingPrefs();
        return prefs == null || prefs.getVoiceFeedback(true);
    }

    public boolean isVideoFeedbackMode() {
        CcSettingPrefs prefs = this.getSettingPrefs();
        return prefs == null || prefs.getVideoFeedback(true);
    }

    public boolean isHintDialogShown() {
        return this.hintDialogShown;
    }

    public void setHintDialogShown(boolean shown) {
        this.hintDialogShown = shown;
    }

    /**
     * Whether creating a discussion group is unlimited for this user, as the service last said.
     */
    public void setRealtimeState(boolean unlimited) {
        this.realtimeState = BooleanExtended.getBooleanExtended(unlimited);
    }

    /**
     * UNDEFINE until the service has answered the limit query (GroupCreateRequest 9).
     */
    public BooleanExtended getRealtimeState() {
        return this.realtimeState;
    }

    public void setPendingState(boolean pending) {
        this.pendingState = BooleanExtended.getBooleanExtended(pending);
    }

    /**
     * Whether the device is an emulator, as the service's device check found. While that is not
     * known yet the check is asked for (LoginCmd 36) and UNDEFINE returned; the answer comes back
     * through setPendingState.
     */
    public BooleanExtended getPendingState(BaseActivity activity) {
        if (this.pendingState == BooleanExtended.UNDEFINE && activity != null) {
            activity.sendMessage(LoginCmd.create(36));
        }
        return this.pendingState;
    }

    /**
     * True, after a toast, when the user is frozen in the given enterprise (or the enterprise is),
     * so the caller does not open the enterprise's function.
     */
    public boolean isFeatureEnabled(int enterpriseId) {
        boolean frozen = this.isFeatureOn(enterpriseId);
        if (frozen) {
            CustomToast.showMessageById(this, R.string.fail_this_enterprise_is_freeze);
        }
        return frozen;
    }

    /**
     * True when the user is frozen in the given enterprise (or the enterprise is); no toast.
     */
    public boolean isFeatureOn(int enterpriseId) {
        UserViewData data = this.enterpriseData;
        return data != null && data.isEnterpriseFrozen(enterpriseId);
    }

    /**
     * True, after a toast, when the user has no enterprise yet (or its data has not arrived), so
     * the caller does not open an enterprise function.
     */
    public boolean checkHasEnterprise() {
        UserViewData data = this.enterpriseData;
        if (data == null) {
            CustomToast.showMessageById(this, R.string.msg_loading_please_hold_on);
            return true;
        }
        if (data.isPersonalAccount()) {
            CustomToast.showMessageById(this, R.string.please_create_or_add_enterprise);
            return true;
        }
        return false;
    }

    /**
     * True when the user belongs to no enterprise (a personal account); no toast.
     */
    public boolean hasNoEnterprise() {
        UserViewData data = this.enterpriseData;
        return data == null || data.isPersonalAccount();
    }

    /**
     * Whether objects of this type are official accounts (type 4: apps and service accounts),
     * which the lists mark as official.
     */
    public boolean isOfficialType(int objectType) {
        return objectType == 4;
    }

    /**
     * A chat was opened; the main screen goes back to the recent chats when it shows again.
     */
    public void addPendingTask(String sessionKey) {
        synchronized (this.pendingTasks) {
            this.pendingTasks.add(sessionKey);
        }
    }

    public void clearPendingTask() {
        synchronized (this.pendingTasks) {
            this.pendingTasks.clear();
        }
    }

    /**
     * How many chats were opened since the main screen last showed.
     */
    public int getAdvertCount() {
        synchronized (this.pendingTasks) {
            return this.pendingTasks.size();
        }
    }

    public synchronized JumpInfo getJumpInfo() {
        if (this.jumpInfo == null) {
            this.jumpInfo = new JumpInfo();
        }
        return this.jumpInfo;
    }

    public synchronized TaskManager getTaskManager() {
        if (this.taskManager == null) {
            this.taskManager = new TaskManager(this, 1, "mainApp", 0);
        }
        return this.taskManager;
    }

    /* ----------------------------- foreground managers ----------------------------- */

    public synchronized GifFaceManager getSessionObjectMgr() {
        if (this.gifFaceManager == null) {
            this.gifFaceManager = new GifFaceManager(this);
        }
        return this.gifFaceManager;
    }

    public synchronized ProximitySensorUtil getProximitySensor() {
        if (this.proximitySensor == null) {
            this.proximitySensor = new ProximitySensorUtil(this);
        }
        return this.proximitySensor;
    }

    public synchronized AudioFocusHelper getAudioFocusMgr() {
        if (this.audioFocusMgr == null) {
            this.audioFocusMgr = new AudioFocusHelper(this);
        }
        return this.audioFocusMgr;
    }

    public synchronized ChatMsgManager getChatMsgMgr() {
        if (this.chatMsgMgr == null) {
            this.chatMsgMgr = new ChatMsgManager(this);
        }
        return this.chatMsgMgr;
    }

    public synchronized RecentManager getSyncMgr() {
        if (this.syncMgr == null) {
            this.syncMgr = new RecentManager(this);
        }
        return this.syncMgr;
    }

    public synchronized FriendListController getLoginMgr() {
        if (this.loginMgr == null) {
            this.loginMgr = new FriendListController();
        }
        return this.loginMgr;
    }

    public synchronized ItemManager getItemManager() {
        if (this.itemManager == null) {
            this.itemManager = new ItemManager();
        }
        return this.itemManager;
    }

    public synchronized GroupListManager getGroupListManager() {
        if (this.groupListManager == null) {
            this.groupListManager = new GroupListManager();
        }
        return this.groupListManager;
    }

    public synchronized NormalGroupManager getNormalGroupManager() {
        if (this.normalGroupManager == null) {
            this.normalGroupManager = new NormalGroupManager();
        }
        return this.normalGroupManager;
    }

    public synchronized DisGroupListManager getDisGroupListManager() {
        if (this.disGroupListManager == null) {
            this.disGroupListManager = new DisGroupListManager();
        }
        return this.disGroupListManager;
    }

    public synchronized MemorandumManager getMemorandumManager() {
        if (this.memorandumManager == null) {
            this.memorandumManager = new MemorandumManager(this);
        }
        return this.memorandumManager;
    }

    public synchronized NetdiskFileListFG getFileSyncMgr() {
        if (this.fileSyncMgr == null) {
            this.fileSyncMgr = new NetdiskFileListFG(this);
        }
        return this.fileSyncMgr;
    }

    public synchronized WebFileListFG getWebFileListFG() {
        if (this.webFileListFG == null) {
            this.webFileListFG = new WebFileListFG();
        }
        return this.webFileListFG;
    }

    public synchronized CrmMainManager getCrmManager() {
        if (this.crmManager == null) {
            this.crmManager = new CrmMainManager();
        }
        return this.crmManager;
    }

    private com.norraVik.objmgr.attendance.AttendanceRuleMgr attendanceMgr = null;

    /**
     * The attendance rule being created or edited, and the address being picked for it.
     */
    public synchronized com.norraVik.objmgr.attendance.AttendanceRuleMgr getAttendanceMgr() {
        if (this.attendanceMgr == null) {
            this.attendanceMgr = new com.norraVik.objmgr.attendance.AttendanceRuleMgr();
        }
        return this.attendanceMgr;
    }

    public synchronized RealTimeVoiceStateManager getRealTimeVoice() {
        if (this.realTimeVoice == null) {
            this.realTimeVoice = new RealTimeVoiceStateManager(this);
        }
        return this.realTimeVoice;
    }

    public synchronized ChatImageListManager getChatImageListManager() {
        if (this.chatImageListManager == null) {
            this.chatImageListManager = new ChatImageListManager();
        }
        return this.chatImageListManager;
    }

    public synchronized GuideBubbleManager getAccountMgr() {
        if (this.accountMgr == null) {
            this.accountMgr = new GuideBubbleManager();
        }
        return this.accountMgr;
    }

    public synchronized VoicePlayManager getMiscCache() {
        if (this.miscCache == null) {
            this.miscCache = new VoicePlayManager();
        }
        return this.miscCache;
    }

    public synchronized HeadImageEngine getImageEngine() {
        if (this.imageEngine == null) {
            this.imageEngine = new GlideImageLoader(this);
        }
        return this.imageEngine;
    }

    public synchronized CCBitmapHead getCCBitmapHead() {
        if (this.cCBitmapHead == null) {
            this.cCBitmapHead = new CCBitmapHead(this);
        }
        return this.cCBitmapHead;
    }

    public synchronized NoGroupApplyManager getNoGroupApplyManager() {
        if (this.noGroupApplyManager == null) {
            this.noGroupApplyManager = new NoGroupApplyManager();
        }
        return this.noGroupApplyManager;
    }

    public synchronized DepartmentSelectionHolder getDepartmentSelectionHolder() {
        if (this.departmentSelectionHolder == null) {
            this.departmentSelectionHolder = new DepartmentSelectionHolder();
        }
        return this.departmentSelectionHolder;
    }

    public synchronized VideoSelectManager getVideoSelectManager() {
        if (this.videoSelectManager == null) {
            this.videoSelectManager = new VideoSelectManager();
        }
        return this.videoSelectManager;
    }

    public synchronized ShortVideoListManager getVideoMsgMgr() {
        if (this.videoMsgMgr == null) {
            this.videoMsgMgr = new ShortVideoListManager();
        }
        return this.videoMsgMgr;
    }

    public synchronized ImageSelectManager getImageSelectManager() {
        if (this.imageSelectManager == null) {
            this.imageSelectManager = new ImageSelectManager();
        }
        return this.imageSelectManager;
    }

    public synchronized WebBrowserManager getWebBrowserManager() {
        if (this.webBrowserManager == null) {
            this.webBrowserManager = new WebBrowserManager(this);
        }
        return this.webBrowserManager;
    }

    public synchronized VerifyMemberManager getVerifyMemberManager() {
        if (this.verifyMemberManager == null) {
            this.verifyMemberManager = new VerifyMemberManager();
        }
        return this.verifyMemberManager;
    }

    public synchronized EnterpriseSearchManager getEnterpriseSearchManager() {
        if (this.enterpriseSearchManager == null) {
            this.enterpriseSearchManager = new EnterpriseSearchManager();
        }
        return this.enterpriseSearchManager;
    }

    public synchronized GroupsMsgSettingObjMgr getGroupsMsgSettingFG() {
        if (this.groupsMsgSettingFG == null) {
            this.groupsMsgSettingFG = new GroupsMsgSettingObjMgr();
        }
        return this.groupsMsgSettingFG;
    }

    public synchronized AddStaffInputManager getAddStaffInputManager() {
        if (this.addStaffInputManager == null) {
            this.addStaffInputManager = new AddStaffInputManager();
        }
        return this.addStaffInputManager;
    }

    public synchronized ConferenceManager getConferenceManager() {
        if (this.conferenceManager == null) {
            this.conferenceManager = new ConferenceManager();
        }
        return this.conferenceManager;
    }

    public synchronized ViewDataMgr getViewDataMgr() {
        if (this.viewDataMgr == null) {
            this.viewDataMgr = new ViewDataMgr(this);
        }
        return this.viewDataMgr;
    }

    public synchronized AppViewDataManager getMemberMgr() {
        if (this.memberMgr == null) {
            this.memberMgr = new AppViewDataManager(this);
        }
        return this.memberMgr;
    }

    public synchronized AppGuideManager getActivityWatcher() {
        if (this.activityWatcher == null) {
            this.activityWatcher = new AppGuideManager(this);
        }
        return this.activityWatcher;
    }

    public synchronized PrefsHolder getDataLoader() {
        if (this.dataLoader == null) {
            this.dataLoader = new PrefsHolder(this);
        }
        return this.dataLoader;
    }

    public ContactSDK getContactSdk() {
        // With the custom server of the debug config, the contact SDK's card server is that one too.
        ApiUrls.setCustomServerUrl(DebugSettings.loginServer == 5 ? DebugSettings.customServerUrl : null);
        return ContactSDK.getInstance();
    }

    public synchronized BitmapUtils getBitmapUtils() {
        if (this.bitmapUtils == null) {
            this.bitmapUtils = new BitmapUtils(this);
        }
        return this.bitmapUtils;
    }

    /**
     * The image loader options of the lists: cached in memory and on disk, the default head while
     * loading or on failure.
     */
    public synchronized DisplayImageOptions getDisplayImageOptions() {
        if (this.displayImageOptions == null) {
            this.displayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.head_default)
                    .showImageOnFail(R.drawable.head_default)
                    .showImageForEmptyUri(R.drawable.head_default)
                    .build();
        }
        return this.displayImageOptions;
    }

    /**
     * The message as a bar at the foot of the top screen, for when the system shows no toasts
     * (notifications turned off): duration 0 is short, any other value long. Null while no screen
     * is shown.
     */
    public synchronized Snackbar createDownloadTask(String text, int duration) {
        BaseActivity top = this.getActivityTracker().getTopLiveActivity();
        View content = (top == null) ? null : top.findViewById(android.R.id.content);
        if (content == null) {
            return null;
        }
        return Snackbar.make(content, text, duration == 0 ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG);
    }

    public synchronized BitmapDisplayConfig getBitmapDisplayConfig() {
        if (this.bitmapDisplayConfig == null) {
            this.bitmapDisplayConfig = new BitmapDisplayConfig();
        }
        return this.bitmapDisplayConfig;
    }
}
