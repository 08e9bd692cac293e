/*
 * Forms the common base for the app's screens: it starts and binds a background service, talks to
 * it through a per-activity messenger, and reacts to service messages about login, enterprise
 * data, voice calls, file progress and settings. onCreate sets things up in a fixed order: it
 * records the class name, starts and binds the service, registers message handlers, builds views
 * through initViews, then registers with the app's activity tracker. onServiceConnected announces
 * the activity to the service before calling flushPending. Lifecycle callbacks are forwarded to
 * the current BaseView fragment and keep MainApp's activity stack current, and finish and
 * onDestroy tell the service the activity is leaving. The navigation helpers push the target onto
 * the tracker before starting it, and MainApp holds the shared state that the handlers of every
 * instance read and write.
 */
package com.norraVik.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.zallarix.iminc.R;
import com.zallarix.pushservice.sdk.ZallarixPushProxy;
import com.zallarix.pushservice.sdk.object.ZallarixPushClient;
import com.zallarix.pushservice.sdk.object.PushParam;
import com.norraVik.activity.remind.RemindDetailActivity;
import com.norraVik.core.CoService;
import com.norraVik.core.MainApp;
import com.norraVik.core.ProcessMessenger;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.misc.CrashInfo;
import com.norraVik.misc.FileTypeUtil;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.StatusBarTint;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.SystemUtil;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.toast.CustomToast;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.objmgr.StateHolder;
import com.norraVik.objmgr.list.AccountAuthStatus;
import com.norraVik.objmgr.list.KeyedListenerRegistry;
import com.norraVik.prefs.CcSettingPrefs;
import com.norraVik.prefs.UserLoginHistory;
import com.norraVik.processPM.ActivityCodeMessage;
import com.norraVik.processPM.ActivityInfoMessage;
import com.norraVik.processPM.ActivityQueryMessage;
import com.norraVik.processPM.BasePM;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.processPM.EnterpriseUrlData;
import com.norraVik.processPM.FileProgressMessage;
import com.norraVik.processPM.GroupCreateRequest;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.processPM.RealTimeVoicePM;
import com.norraVik.processPM.StateMessage;
import com.norraVik.processPM.UserInfoData;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.processPM.UserProfileData;
import com.norraVik.push.PushMsgHandler;
import com.norraVik.realTimeVoice.RealTimeVoiceStateManager;
import com.norraVik.serialization.selectMember.CreateDisGroupItem;
import com.norraVik.task.taskMgr.BaseTask;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.AttendanceGroupData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.list.JsFunctionHandler;
import com.norraVik.widget.newDialog.CommonDialog;
import com.github.johnpersano.supertoasts.SuperToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Subclasses implement initViews and usually install their UI through setContentView or
 * setCurrentView, which host a BaseView fragment inside the base_frame layout.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Returned by getPageName; nothing in this class assigns it, so it stays null unless a
     * subclass sets it.
     */
    protected String pageName;
    /**
     * Set first thing in onCreate; log lines, tracker calls and every ActivityInfoMessage read it,
     * so anything that runs before onCreate sees null.
     */
    private String activityClassName = null;
    /**
     * When true, switchToActivity and switchToActivityWithTransition finish this activity after
     * starting the target; backAndRelease turns it on.
     */
    private boolean m_releaseOnSwitchOut = false;
    /**
     * Built once in the constructor and reused by the bindService calls in onCreate and
     * onNewIntent and by unbindService in onDestroy.
     */
    private ServiceConnection m_coServiceConnection = null;
    /**
     * Lifecycle callbacks, clicks and postDelayedOnView are forwarded to this fragment; it is null
     * until a subclass installs a view, and each forwarding site checks for null.
     */
    protected BaseView currentView = null;
    /**
     * The per-activity channel to the service: sendMessage and addMessageHandler both go through
     * it, and it receives the service's messenger only in onServiceConnected.
     */
    private ProcessMessenger coServiceClient = null;
    /**
     * Created in onCreate after initViews has run; getDataRegistry creates one on demand if it is
     * asked for while the field is still null. onDestroy dispatches "onDestroy" to its listeners.
     */
    private KeyedListenerRegistry dataRegistry = null;
    /**
     * Set by the type 6, sub-command 14 handler; from then on both switchTo methods return without
     * navigating.
     */
    private boolean isErrorExit = false;
    /**
     * Static, so it is shared by every instance; it starts at -1 and is overwritten with the
     * process id field of a type 50001, sub-command 0 message.
     */
    public static int lastCoServiceSubState = -1;
    /**
     * One-shot flag set by setNeedsRefresh; onResume consumes it only when currentView is
     * non-null, so the flag survives a resume that has no view.
     */
    private boolean needRefreshOnResume = false;

    /**
     * The constructor only builds the messenger client and the connection callbacks; nothing is
     * bound until onCreate.
     */
    public BaseActivity() {
        this.coServiceClient = new ProcessMessenger();

        this.m_coServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // A connection that arrives while the activity is finishing is ignored, so a
                // closing screen never registers itself with the service.
                boolean v_isFinished = BaseActivity.this.isFinishing();
                Logger2.error("Activity " + BaseActivity.this.activityClassName + " onServiceConnected,isFinish " + v_isFinished);
                if (v_isFinished) {
                    return;
                }
                // The service's messenger is set first, so the sendMessage call below and
                // flushPending both have the service's binder to use.
                BaseActivity.this.coServiceClient.setServiceMessenger(new Messenger(service));
                // Sub-command 0 carries this process id, this instance's hash code and its class
                // name. The hash code is what later messages are matched against, as in the type
                // 50003 handler.
                ActivityInfoMessage v_message =
                    ActivityInfoMessage.create(0, android.os.Process.myPid(), BaseActivity.this.hashCode(), BaseActivity.this.activityClassName);
                BaseActivity.this.sendMessage(v_message);
                // Runs only after the registration message has been handed to the client.
                BaseActivity.this.coServiceClient.flushPending();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Tears down everything that depended on the service, in this order: the client,
                // notifications, real-time voice state, the login, all tracked activities and
                // finally the network state.
                Logger2.error(
                        "BaseActivity: Activity " + BaseActivity.this.activityClassName + " onServiceDisconnected, CoService is killed，foreground is exit, not deal for this action");
                BaseActivity.this.coServiceClient.unbind();
                NotificationMgr.cancelAllNotify(BaseActivity.this, null);
                BaseActivity.this.getMainApp().getRealTimeVoice().resetState();
                BaseActivity.this.getMainApp().logout();
                BaseActivity.this.getMainApp().getActivityTracker().finishAllAndClear();
                // The sub-command 7 login handler writes the same state 0 when the server closes
                // the session.
                BaseActivity.this.getMainApp().getNetworkState().setState(0);
                // The start screen is relaunched only if a screen of the app is in the foreground.
                if (!BaseActivity.this.getMainApp().isActivityStackEmpty()) {
                    ActivitySwitcher.switchToStartAfterKill(BaseActivity.this);
                }
            }
        };
    }

    private void startCoService() {
        // 启动CoService
        Intent v_intent = new Intent(this, CoService.class);
        try {
            this.startService(v_intent);
        } catch (Exception e) {
            Logger2.error("errorPoint", "BaseActivity, startBackgroundSreviceProcess, fail to startService, " + e.getMessage());
        }
    }

    /**
     * Deprecated no-op: calling it has no effect.
     */
    @Deprecated
    protected void ignoreActivityClass(Class<?> v_class) {
    }

    public void setReleaseOnSwitchOut(boolean v_value) {
        this.m_releaseOnSwitchOut = v_value;
    }

    /**
     * Package-private, so only classes in this package can read the flag.
     */
    boolean isReleaseOnSwitchOut() {
        return m_releaseOnSwitchOut;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must come first, because the log lines, the ActivityInfoMessage sent on connection
        // and the tracker registration all read this name.
        this.activityClassName = this.getClass().getName();
        Logger2.info("activity onCreate() " + this.activityClassName);
        // The constructor always creates the client, so this branch always runs; the client
        // receives this activity before any handler is registered on it.
        if (this.coServiceClient != null) {
            this.coServiceClient.bindActivity(this);
        }

        // The service is started before it is bound, so it is already running when bindService
        // asks for it.
        this.startCoService();

        // Raises the calling (main) thread to display priority for the UI work that follows.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);

        ScreenInfo.init(this);

        // Login history is imported before any message handler is registered or any view is built.
        UserLoginHistory.importFromSp(getMainApp(), getMainApp().getPathManager());

        // requestWindowFeature has to run before any content is set. Calling it ahead of
        // super.onCreate keeps it ahead of the setContentView that initViews may call.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // ActionBar无效
        super.onCreate(savedInstanceState);

        // 绑定CoService
        Logger2.info("activity onCreate bindCoService " + this.activityClassName);
        Intent v_intent = new Intent(this, CoService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. onServiceConnected arrives
        // later and asynchronously, so handlers are registered and initViews runs before the
        // connection exists.
        this.bindService(v_intent, this.m_coServiceConnection, Context.BIND_AUTO_CREATE);

        // 注册消息处理函数
        this.registerMessageHandlers();

        // initViews runs after the handlers exist but before the restart check, the tracker
        // registration and the data registry, so it must not depend on those.
        this.initViews();

        // StartActivity is never put into the tracker; every other subclass is registered under
        // its class name.
        if (!(this instanceof StartActivity)) {
            this.getMainApp().getActivityTracker().putActivity(this.activityClassName, this);
        }

        // The return value is ignored here; when a restart is pending, only non-start screens are
        // redirected.
        this.checkAppRestart();  // 检查是否需要重启应用
        this.dataRegistry = new KeyedListenerRegistry();


        // Reapplied in onRestart as well.
        this.initScaledDensity();

    }

    /* ----------------------------------- 初始化视图 ----------------------------------- */

    private void initScaledDensity() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Makes sp sizes ignore the user's font scale. For example, density 3.0 with font scale
        // 1.3 gives scaledDensity 3.9, so 14sp would be 54.6 px; after this line it is 42 px, the
        // same as 14dp.
        dm.scaledDensity = dm.density;
    }

    protected void setCurrentView(BaseView v_currentView) {
        // The field is set before the transaction, so currentView is valid when lifecycle
        // callbacks check it, even though the commit attaches the fragment later and
        // asynchronously.
        this.currentView = v_currentView;

        // Each call inflates base_frame again and replaces the whole content view; the fragment
        // then goes into its R.id.base_frame container.
        super.setContentView(R.layout.base_frame);

        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.base_frame, this.currentView);
        // commitAllowingStateLoss does not throw when called after the state has been saved, but
        // such a transaction can be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }


    public BaseView getCurrentView(){
         return  this.currentView;
    }

    @Override
    public void setContentView(int v_layoutId) {
        // Overrides the platform method, so a subclass that passes a layout id still gets the
        // fragment host: BaseView.create wraps the layout, and the result replaces whatever
        // fragment base_frame held.
        this.currentView = BaseView.create(this, v_layoutId);

        super.setContentView(R.layout.base_frame);

        FragmentManager fm = this.getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.base_frame, this.currentView);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent; the service is then started and bound
        // again with the same connection object.
        setIntent(intent);

        this.startCoService();
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);

        // 绑定CoService
        Logger2.info("activity onNewIntent() " + "bindCoService " + this.activityClassName);
        Intent v_intent = new Intent(this, CoService.class);
        this.bindService(v_intent, this.m_coServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onRestart() {

        // The sp override is reapplied before super.onRestart.
        this.initScaledDensity();
        super.onRestart();
        // Called with true here and with false from onStop.
        this.getMainApp().checkSwitchSecurityCodeView(this.activityClassName, true, false);


        Logger2.info("activity onRestart() " + this.activityClassName);
    }

    protected boolean checkAppRestart() {
        // The flag is cleared before anything else, so only the first activity that sees it acts.
        // The method returns true whenever the flag was set, including for StartActivity, which is
        // not redirected.
        if (this.getMainApp().isAppNeedRestart()) {
            this.getMainApp().setAppNeedRestart(false);
            Logger2.info("BaseActivity, className, appNeedRestart: " + this.activityClassName);
            if (!(this instanceof StartActivity)) {
                ActivitySwitcher.switchToStartAfterKill(this);
            }
            return true;
        }
        return false;
    }

    protected boolean shouldRefreshMisc() {
        // Hook for subclasses: returning false skips updateLoginState in onStart.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (this.shouldRefreshMisc()) {
            this.updateLoginState();
        }

        // The stack is updated with true here and in onResume, and with false in onStop.
        this.getMainApp().updateActivityStack(this.activityClassName, true, this);

        // The view gets onShow and refreshData here and again in onResume, so a normal start runs
        // both twice.
        if (this.currentView != null) {
            this.currentView.onShow();
            this.currentView.refreshData();
        }

        Logger2.info("activity onStart() " + this.activityClassName);
    }

    private void updateLoginState() {
        MainApp v_app = this.getMainApp();
        // Saved login history is loaded from the "MISC" path. The method does nothing unless
        // history exists and holds a password.
        String v_path = v_app.getPathManager().getPath("MISC");
        HistoryLoginUser historyUser = HistoryLoginUser.load(v_path);

        if (historyUser == null || !historyUser.hasPassword()) {
            return;
        }

        // UserInfoData gets an empty string for a missing digit id, while the UserProfileData
        // below receives getDigitId() unchanged.
        UserInfoData userInfoData = UserInfoData.create();
        userInfoData.setUserName(historyUser.getName());
        String digitId = historyUser.getDigitId();
        if (digitId == null) {
            digitId = "";
        }
        userInfoData.setDigitId(digitId);
        userInfoData.setClassName(this.activityClassName);
        this.sendMessage(userInfoData);

        UserProfileData userProfileData = UserProfileData.create();
        userProfileData.setTextTen(this.activityClassName);
        userProfileData.setTextTwo(historyUser.getDisplayAccount());
        userProfileData.setTextThree(historyUser.getPassword());
        userProfileData.setTextTwelve(historyUser.getDigitId());
        // 2 for a dynamic password, otherwise 0. For example, isDynaPass() true sends intFourteen
        // = 2.
        int type =
            historyUser.isDynaPass() ? 2 : 0;
        userProfileData.setIntFourteen(type);
        this.sendMessage(userProfileData);
    }
    
    @Override
    public void onResume() {
        super.onResume();

        this.getMainApp().updateActivityStack(this.activityClassName, true, this);

        if (this.currentView != null) {
            this.currentView.onResume();

            this.currentView.onShow();
            this.currentView.onViewResume();
            this.currentView.refreshData();

            // The float message is sent at most once for each setNeedsRefresh(true) call.
            if (this.needRefreshOnResume) {
                this.getMainApp().getRealTimeVoice().sendFloatPM(this);
                this.needRefreshOnResume = false;
            }
        }

        Logger2.info("activity onResume() " + this.activityClassName);
        // This class is recorded as the last resumed one after the view callbacks have run.
        this.getMainApp().setLastActivityName(this.activityClassName);

        Logger2.debug("m_releaseOnSwitchOut " + this.m_releaseOnSwitchOut);

        SystemUtil.getAvailableMemory(this);
    }


    @Override
    public void onStop() {
        // onBaseStop runs only while the tracker reports a current activity (see
        // isSwitchingOutOfApp), and it runs before super.onStop.
        if (!this.isSwitchingOutOfApp()) {
           this.onBaseStop();
        }

        super.onStop();

        // Runs after super.onStop, so the stack change follows the platform's own stop handling.
        this.getMainApp().updateActivityStack(this.activityClassName, false, this);

        this.getMainApp().checkSwitchSecurityCodeView(this.activityClassName, false, false);


        if (this.currentView != null) {
            this.currentView.onViewStop();
        }

        Logger2.info("activity onStop() " + this.activityClassName);
    }

    @Override
    protected void onPause() {
        // Same rule as onStop: the hook runs only while the tracker has a current activity, and
        // before super.onPause.
        if (!this.isSwitchingOutOfApp()) {
            this.onBasePause();
        }

        super.onPause();
        Logger2.info("activity onPause() " + this.activityClassName);
    }

    @Override
    public void finish() {
        // 通知CoService该Activity即将finish
        ActivityInfoMessage v_message = ActivityInfoMessage.create(1, 0, this.hashCode(), this.activityClassName);
        // Sent before super.finish, while the messenger is still bound.
        this.sendMessage(v_message);
        super.finish();

        Logger2.info("activity finish() " + this.activityClassName);
    }

    public void clearActivityHistory() {
        // Pops the top name from the tracker without finishing any activity.
        this.getMainApp().getActivityTracker().popTopName();
    }

    @Override
    public void onDestroy() {
        // The view is torn down first. The service is then told (sub-command 1, as in finish, so a
        // destroy that did not go through finish is reported too) and unbound. After that the
        // tracker entry is removed and registry listeners hear "onDestroy", all before
        // super.onDestroy.
        if (this.currentView != null) {
            this.currentView.onViewDestroy();
            this.currentView.onDestroyState();
        }

        ActivityInfoMessage v_message =
            ActivityInfoMessage.create(1, 0, this.hashCode(), this.activityClassName);
        this.sendMessage(v_message);
        // unbindService comes after the message, so the message is sent while still bound.
        this.unbindService(this.m_coServiceConnection);
        this.coServiceClient.clear();
        this.getMainApp().getActivityTracker().removeActivity(this);

        this.dataRegistry.dispatchToListeners(this, "onDestroy");

        super.onDestroy();

        Logger2.info("activity onDestroy() " + this.activityClassName);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Logger2.wtf("debugTest", "BaseActivity,onKeyDown, 点击回退+" + event.getAction());
                // With the default handleBackKey this returns true without calling super.
                // onBackPressed here only sets the exit animation, so the activity stays open
                // unless a subclass finishes it.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    boolean v_result = this.handleBackKey();
                    if (!v_result) {
                        v_result = super.onKeyDown(keyCode, event);
                    }
                    // onBackPressed runs whether or not the key was handled; with the default
                    // handleBackKey it runs twice, once from backAndRelease and once here.
                    this.onBackPressed();
                    return v_result;
                }
                // A back event with any other action falls through to return true, so it is
                // consumed without reaching super.
                break;
            case KeyEvent.KEYCODE_MENU:
                // The default onMenuKey returns false, so super handles the key; a subclass
                // returns true to consume it.
                boolean v_result = this.onMenuKey();

                if (!v_result) {
                    v_result = super.onKeyDown(keyCode, event);
                }

                return v_result;
            case KeyEvent.KEYCODE_HOME:
                // The home key is only logged before being passed to super.
                Logger2.info("home 按键触发---");
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 子类使用该键取代返回键
     *
     * @return 是否取代成功，成功返回true，失败返回false
     */
    protected boolean handleBackKey() {
        Logger2.info("debugTest", "回退键");
        // The default always returns true, so super.onKeyDown is never reached for the back key.
        this.backAndRelease();
        return true;
    }

    public void backAndRelease() {
        // Sets the release flag, so the next switchToActivity also finishes this screen;
        // onBackPressed itself only sets the transition.
        this.setReleaseOnSwitchOut(true);
        this.onBackPressed();
    }

    /**
     * 当菜单键被点击时调用
     */
    protected boolean onMenuKey() {
        // The default returns false, so the platform handles the key.
        Logger2.info("physicsMenu");
        return false;
    }

    public MainApp getMainApp() {
        // The cast throws ClassCastException if the application object is not a MainApp.
        return (MainApp) this.getApplication();
    }

    public void showToast(String v_hint) {
        // Uses the application context, so the toast does not hold this activity.
        CustomToast.showMessage(this.getMainApp(), v_hint);
    }

    public void showToastRes(int v_hintId) {
        String v_hint = this.getStringRes(v_hintId);
        this.showToast(v_hint);
    }

    public void showFormattedToast(int v_hintId, Object... v_args) {
        String v_hint = this.getStringRes(v_hintId);
        // For example, a resource "%1$d files" with argument 3 gives "3 files"; String.format
        // throws if the arguments do not fit the format.
        v_hint = String.format(v_hint, v_args);
        CustomToast.showMessage(this.getMainApp(), v_hint);
    }

    public boolean isBackSettingEnabled() {
        // Delegates to checkFlag(true), which returns MainApp.checkNetworkAvailable(true).
        return this.checkFlag(true);
    }

    public boolean checkFlag(boolean v_flag) {
        return this.getMainApp().checkNetworkAvailable(v_flag);
    }

    public boolean isFlagSet() {
        // Delegates to queryFlag(true), which returns MainApp.checkNetworkStable(true).
        return this.queryFlag(true);
    }

    private boolean queryFlag(boolean v_flag) {
        return this.getMainApp().checkNetworkStable(v_flag);
    }

    public void sendExitRequest() {
        // The task manager is stopped first. The query then carries this instance's hash code, the
        // same code the type 50003 handler compares before it finishes the activity and stops the
        // service.
        this.getMainApp().getTaskManager().stop();

        ActivityQueryMessage v_message = ActivityQueryMessage.create();
        v_message.setActivityCode(this.hashCode());
        this.sendMessage(v_message);
    }

    public void switchToActivityWithTransition(Intent v_intent, View v_view) {
        // The soft input is closed even when the intent turns out to be null.
        this.closeSoftInput(this.findViewById(android.R.id.content));
        if (v_intent == null) {
            return;
        }
        ComponentName v_component = v_intent.getComponent();
        // Returns without doing anything for implicit intents, which have no component, and after
        // the fatal data-error dialog has set isErrorExit.
        if (v_component == null || this.isErrorExit) {
            return;
        }
        String v_className = v_component.getClassName();
        Class<?> v_class;
        try {
            // Class.forName only confirms that the target class loads; an unknown name ends the
            // call before anything is pushed or started.
            v_class = Class.forName(v_className);
        } catch (ClassNotFoundException e) {
            return;
        }
        Logger2.info("BaseActivity, fromAct " + this.activityClassName + " changeToAct " + v_className);
        // The target is pushed before it starts, so the tracker already lists it while it
        // launches.
        this.getMainApp().getActivityTracker().pushActivity(v_class, v_intent);
        // The shared view is matched in the target screen by the transition name "123".
        ActivityCompat.startActivity(this, v_intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(this, v_view, "123").toBundle());
        if (this.m_releaseOnSwitchOut) {
            this.finish();
        }
    }

    public void switchToActivity(Intent v_intent) {
        this.closeSoftInput(this.findViewById(android.R.id.content));
        if (v_intent == null) {
            return;
        }
        ComponentName v_component = v_intent.getComponent();
        // Same guards as switchToActivityWithTransition: no intent, no component, isErrorExit set
        // or an unloadable class all end the call.
        if (v_component == null || this.isErrorExit) {
            return;
        }
        String v_className = v_component.getClassName();
        Class<?> v_class;
        try {
            v_class = Class.forName(v_className);
        } catch (ClassNotFoundException e) {
            return;
        }
        Logger2.info("BaseActivity, fromAct " + this.activityClassName + " changeToAct " + v_className);
        this.getMainApp().getActivityTracker().pushActivity(v_class, v_intent);
        this.startActivity(v_intent);
        // The new screen slides in from the right while this one stays in place; finish follows
        // only when the release flag is set.
        this.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
        if (this.m_releaseOnSwitchOut) {
            this.finish();
        }
    }

    public void switchBack(boolean v_checkMain) {
        ActivityStackManager v_tracker = this.getMainApp().getActivityTracker();
        // For example, with v_checkMain true and no MainActivity in the tracker, the default main
        // screen opens; otherwise the screen below the top is restored.
        if (v_checkMain && !v_tracker.containsName(MainActivity.class.getName())) {
            ActivitySwitcher.openMainDefault(this);
        } else {
            this.switchToLastActivity();
        }
    }

    public void switchToLastActivity() {
        // Uses the second tracker entry, the one below the current top. If either its name or its
        // intent is missing, the default main screen opens instead.
        String v_lastName = this.getMainApp().getActivityTracker().getSecondName();
        Intent v_intent = this.getMainApp().getActivityTracker().getSecondIntent();
        Logger2.info("debugTest", "BaseActivity(switchToLastActivity) : " + v_lastName + " , "
                + (v_intent == null) + " , " + Logger2.callerStackTrace());
        if (v_lastName != null && v_intent != null) {
            this.switchToActivity(v_intent);
            // This only replaces the pending transition with the back-slide animation; it does not
            // finish this activity.
            this.onBackPressed();
        } else {
            Logger2.error("switchToLastActivity error");
            ActivitySwitcher.openMainDefault(this);
        }
    }

    public void closeActivity() {
        // Goes through this class's finish, so the service is notified.
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity by itself; only the exit
        // animation is set, with no enter animation.
        this.overrideBackTransition(true);
    }

    public void overrideBackTransition(boolean v_slideRight) {
        // true slides out to the right, false uses out_to_left_new; the enter resource 0 means no
        // enter animation.
        this.overridePendingTransition(0, v_slideRight ? R.anim.base_slide_right_out : R.anim.out_to_left_new);
    }

    public void postDelayedOnView(Runnable v_runnable, long v_delay) {
        // Needs a fragment with a created view; otherwise the runnable is dropped after a log line
        // and is never queued.
        if (this.currentView != null && this.currentView.getView() != null) {
            this.currentView.getView().postDelayed(v_runnable, v_delay);
        } else {
            Logger2.info("m_currentView is null，can't postDelay");
        }
    }

    public void sendMessage(BasePM v_message) {
        // Every outgoing message passes through the per-activity client.
        this.coServiceClient.send(v_message);
    }

    public void addMessageHandler(int v_messageType, ListenerCallback v_callback) {
        // Handlers are keyed by message type; the types below are registered in
        // registerMessageHandlers.
        this.coServiceClient.addListener(v_messageType, v_callback);
    }

    private void registerMessageHandlers() {
        // App managers first register their own handlers on this activity, then the base handlers
        // are added. Every instance runs this in onCreate, so each screen's client carries the
        // same handlers, and several of them check isCurrentActivity or isActivityOf before
        // acting.
        this.getMainApp().getSyncMgr().registerHandlers(this);
        this.getMainApp().getLoginMgr().registerHandlers(this);


        this.getMainApp().getItemManager().registerHandlers(this);
        this.getMainApp().getWebFileListFG().registerCallbacks(this);
        this.getMainApp().getMemorandumManager().registerMessageHandler(this);
        this.getMainApp().getGroupListManager().registerHandlers(this);
        this.getMainApp().getNormalGroupManager().registerHandlers(this);
        this.getMainApp().getCrmManager().registerHandlers(this);
        this.getMainApp().getFileSyncMgr().bindBackgroundMsgHandler(this);

        this.getMainApp().getRealTimeVoice().registerBackgroundHandlers(this);
        this.getMainApp().getNoGroupApplyManager().registerListeners(this);
        this.getMainApp().getDisGroupListManager().registerHandlers(this);
        this.getMainApp().getGroupsMsgSettingFG().registerMessageListener(this);// 文件下载上传
        this.getMainApp().getMemberMgr().registerHandlers(this);
        this.getMainApp().getActivityWatcher().registerMessageListener(this);

        this.addMessageHandler(50001, new ListenerCallback() {

            @Override
            public void onMessage(Message v_message) {
                Bundle v_bundle = v_message.getData();
                ActivityInfoMessage v_infoMessage = ActivityInfoMessage.fromBundle(v_bundle);
                // Type 50001: sub-command 0 stores the process id field in the static
                // lastCoServiceSubState, and SUB_CMD_SYNC_TIME sets TimeUtil's base time from the
                // message.
                switch (v_infoMessage.getSubCMD()) {
                    case 0:
                        BaseActivity.lastCoServiceSubState = v_infoMessage.getActivityProcessId();
                        break;
                    case ActivityInfoMessage.SUB_CMD_SYNC_TIME:
                        TimeUtil.setBaseTime(v_infoMessage.getSynTime());
                        break;
                    default:
                        break;
                }
            }
        });

        this.addMessageHandler(50003, new ListenerCallback() {

            @Override
            public void onMessage(Message v_message) {
                Bundle v_bundle = v_message.getData();
                ActivityCodeMessage v_message2 = new ActivityCodeMessage(v_bundle);
                int v_code = BaseActivity.this.hashCode();
                // Only the instance whose hashCode equals the code in the message reacts: it
                // finishes, then stops the service.
                if (v_message2.getActivityCode() == v_code) {
                    BaseActivity.this.finish();

                    Intent v_intent = new Intent(BaseActivity.this, CoService.class);
                    BaseActivity.this.stopService(v_intent);
                }
            }
        });

        this.addMessageHandler(0, new ListenerCallback() {

            @Override
            public void onMessage(Message v_message) {
                // Type 0 carries the logged-in user's profile. The handler prepares per-user paths
                // and settings, switches enterprise, copies the profile into the enterprise view
                // data, rebuilds the attendance group entries and saves login history when it no
                // longer matches.
                Bundle v_bundle = v_message.getData();
                UserProfileData v_profile = new UserProfileData(v_bundle);

                int v_enterprfiseId = v_profile.getIntFour();
                String v_digitId = v_profile.getTextTwelve();

                MainApp v_app = BaseActivity.this.getMainApp();
                // An empty digit id skips initUserPath, but CcSettingPrefs.getInstance still runs
                // with it.
                if (!TextUtils.isEmpty(v_digitId)) {
                    v_app.getPathManager().initUserPath(v_digitId);
                }
                CcSettingPrefs.getInstance(v_app, v_digitId, true);
                v_app.switchEnterprise(v_profile.getIntNine());

                UserViewData v_data = v_app.getEnterpriseData();
                // the offline-file right may have come before this user's data: ask for it again
                v_data.checkPermission(BaseActivity.this);

                boolean v_flag = false;


                HistoryLoginUser v_userData = BaseActivity.this.getMainApp().getHistoryUserData();

                String v_headPath = BaseActivity.this.getMainApp().getPathManager().getPath("U_HEAD");
                v_headPath += v_data.getFileName();

                // The comparison uses the account and head file name still held in v_data, before
                // the setters below overwrite the account. When there is no history, v_flag stays
                // false.
                if (v_userData != null && !v_userData.matchesCredentials(v_data.getAccount(), v_headPath)) {
                    v_flag = true;
                }

                v_data.setDigitId(v_digitId);
                v_data.setDisplayName(v_profile.getTextOne());
                v_data.setRealName(v_profile.getTextFive());
                v_data.setPhone(v_profile.getTextSix());
                v_data.setEmail(v_profile.getTextTwentyFour());
                v_data.setAccount(v_profile.getTextTwo());
                v_data.setLoggedIn(true);
                v_data.setSignature(v_profile.getTextThirteen());

                // For example, a count of 2 with group ids 5 and 9 processes both groups and logs
                // "2 , 5 , 9".
                int v_count = v_profile.getIntTwentyOne();
                HashList<Integer, AttendanceDayItem> v_daysList = v_data.getDayItemMap();
                String v_temp = String.valueOf(v_count);

                for (int i = 0; i < v_count; i++) {
                    int v_groupid = v_profile.getIntTwentyTwo(i);
                    // Each returned id is removed from v_daysList before its entry is fetched or
                    // created; the second loop then walks whatever keys remain in v_daysList.
                    v_daysList.remove(Integer.valueOf(v_groupid));
                    AttendanceGroupData v_groupData = v_data.getOrCreateDayItem(v_groupid).getDetail();
                    v_groupData.setName(v_profile.getTextTwentyThree(i));
                    v_groupData.setCode(v_profile.getTextTwentySeven(i));
                    v_groupData.setSortOrder(v_profile.getIntTwentyNine(i));
                    v_data.setSignStatus(v_groupid, v_profile.getByteThirtyThree(i));
                    v_data.setHumanStatus(v_groupid, v_profile.getByteThirtyFour(i));
                    // the back-end privileges may have come before this user's data: ask for them again
                    v_data.isFlaggedWithPrompt(v_groupid, BaseActivity.this, true);
                    v_temp += " , " + v_groupid;

                }

                // 移除本次未返回的组
                int v_size = v_daysList.size();
                // Walks the remaining keys by index, with the size read once before the loop.
                for (int i = 0; i < v_size; i++) {
                    int v_groupId = v_daysList.keyAt(i);
                    v_data.hasDayItem(v_groupId);
                }
                // The selected list is set from getDayKeys only after both loops have run.
                v_app.setSelectedEnterpriseList(v_data.getDayKeys());

                Logger2.info("multipleEnterprise", "BaseActivity(LoginPM) : " + v_temp);

                // History is saved only when it did not match, so an unchanged profile causes no
                // write.
                if (v_flag) {
                    Logger2.trace("debugTest", "BaseActivity, onBackGroundMsg, LoginPM");
                    v_app.saveHistoryLoginUserData();
                }
                // Storage and crash info are set up last, after the digit id has been copied into
                // v_data.
                v_app.getPathManager().initStorage(v_app, v_data.getDigitId());
                CrashInfo.initFromApp(v_app);

            }
        });
        this.addMessageHandler(30, new ListenerCallback() {

            @Override
            public void onMessage(Message v_message) {
                Bundle v_bundle = v_message.getData();
                EnterpriseUrlData v_enterpriseData = new EnterpriseUrlData(v_bundle);
                UserViewData v_data = BaseActivity.this.getMainApp().getEnterpriseData();
                // Type 30: nothing happens when there is no enterprise data, and only sub-command
                // 1 is handled.
                if (v_data != null) {
                    switch (v_enterpriseData.getSubCMD()) {
                        case 1:
                            int v_enterpriseId = v_enterpriseData.getEnterpriseId();
                            // The enterprise's visibility is set from isStaffInvite for the same
                            // enterprise id.
                            v_data.setVisible(v_enterpriseId, v_enterpriseData.isStaffInvite(v_enterpriseId));
                            break;
                        default:
                            break;
                    }
                }

            }
        });
        this.addMessageHandler(6, new ListenerCallback() {

            @Override
            public void onMessage(Message v_message) {
                Bundle v_bundle = v_message.getData();
                LoginCmd v_cmd = LoginCmd.fromBundle(v_bundle);
                // Type 6 carries login commands. Each case handles one sub-command, and a return
                // inside a case ends the whole handler.
                switch (v_cmd.getSubCMD()) {
                    case 19: { // SUB_FIRST_LOGIN
                        // Sub-command 19 marks the app as being in the background.
                        BaseActivity.this.getMainApp().setInBackground(true);
                        Logger2.info("recommendFriList", "BaseActivity, SUB_FIRST_LOGIN, act=" + BaseActivity.this.activityClassName);
                        break;
                    }
                    case 36: {
                        // Sub-command 36 stores flagOne as the pending state.
                        BaseActivity.this.getMainApp().setPendingState(v_cmd.isFlagOne());
                        break;
                    }
                    case 34: { // PC端在线状态
                        BaseActivity.this.getMainApp().getLoginState().setFreeLogin(v_cmd.isPcOnline());
                        break;
                    }
                    case 0: { // SUB_NOTIFYLOGIN
                        // Sub-command 0 is ignored on LoginActivity. History is read from storage
                        // if it is not in memory; if there is still none, nothing changes.
                        if (BaseActivity.this.isActivityOf(LoginActivity.class)) { // 如果当前所在的是LoginActivity则直接返回
                            return;
                        }
                        Logger2.info(
                                "BaseActivity,SUB_NOTIFICATION,className:" + BaseActivity.this.getClass().getName());
                        MainApp v_mainApp = BaseActivity.this.getMainApp();
                        if (v_mainApp.getHistoryUserData() == null) {
                            v_mainApp.readHistoryLoginUserData();
                        }

                        HistoryLoginUser v_userData = BaseActivity.this.getMainApp().getHistoryUserData();
                        if (v_userData == null) {
                            Logger2.debug("BaseActivity, SUB_NOTIFICATION, history is null.");
                            return;
                        }

                        String v_oldDigitId = v_userData.getDigitId();
                        // The digit id in AccountAuthStatus and NeedBGLogin are set on every pass,
                        // even when nothing below is saved; setNeedBGLogin changes only the
                        // in-memory object.
                        BaseActivity.this.getMainApp().getAccountAuthStatus().setDigitId(v_userData.getDigitId());
                        v_userData.setNeedBGLogin(true);
                        String v_username = v_cmd.getUserName();
                        String v_digitid = v_cmd.getDigitId();
                        String v_phoneNum = v_cmd.getPhone();
                        int v_loginType = v_cmd.getLoginType();
                        Logger2.debug(
                                "BaseActivity, SUB_NOTIFICATION, userName= " + v_username + ", hisName= "
                                        + v_userData.getName() + ", DigitID= " + v_digitid + ", loginType= " + v_loginType + ", "
                                        + v_oldDigitId + " , " + v_phoneNum);

                        boolean v_flag = false;
                        // digitid相同才进行更新
                        if (v_loginType != 0 && !TextUtils.isEmpty(v_digitid)
                                && v_digitid.equals(v_oldDigitId)) {
                            if (v_username != null && !v_username.equals(v_userData.getName())) {
                                v_userData.setName(v_username);
                                v_flag = true;
                            }
                            if (!TextUtils.isEmpty(v_phoneNum) && !v_phoneNum.equals(v_userData.getPhoneNum())) {
                                v_userData.setPhoneNum(v_phoneNum);
                                v_flag = true;
                            }
                            // Saves when the login type changed or when the name or phone changed.
                            // For example, same type with a new phone sets v_flag and saves; same
                            // type with nothing changed skips the save.
                            boolean v_needSave = true;
                            if (v_loginType != v_userData.getRecentLoginUseType()) {
                                v_userData.setRecentLoginUseType(v_loginType);
                            } else {
                                v_needSave = v_flag;
                            }
                            if (v_needSave) {
                                Logger2.trace("debugTest", "BaseActivity, onBackGroundMsg, SUB_NOTIFYLOGIN");
                                BaseActivity.this.getMainApp().saveHistoryLoginUserData();
                            }
                        }
                        // Runs whether or not the update block ran; the stored digit id goes
                        // through stripLeadingDollar before initUserPath.
                        if (!TextUtils.isEmpty(v_oldDigitId))
                            v_mainApp.getPathManager().initUserPath(HistoryLoginUser.stripLeadingDollar(v_oldDigitId));
                    }
                    break;
                    case 7: { // SUB_SERVER_CLOSE
                        MainApp v_app = BaseActivity.this.getMainApp();
                        // Sub-command 7 is ignored on the login and start screens.
                        if (BaseActivity.this.isActivityOf(LoginActivity.class, StartActivity.class)) {
                            return;
                        }
                        int v_type = v_cmd.getLoginReturnType();
                        // A non-zero return type is stored in AccountAuthStatus together with the
                        // fail reason.
                        if (v_type != 0) {
                            Logger2.verbose("BaseActivity,SUB_SERVER_CLOSE,CancelAuthorityLoginType:" + v_type);
                            AccountAuthStatus v_accountAuth = v_app.getAccountAuthStatus();
                            v_accountAuth.setType(v_type);
                            String v_loginFailReason = v_cmd.getLoginFailReason();
                            v_accountAuth.setMessage(v_loginFailReason);
                        }
                        // On SettingPasswordActivity the stack is left as it is and no login
                        // screen opens, but logout, the reply and the network reset below still
                        // run.
                        if (!BaseActivity.this.isActivityOf(SettingPasswordActivity.class)) {
                            BaseActivity.this.getMainApp().getActivityTracker().finishAllExceptLogin();
                            ActivitySwitcher.openLogin(BaseActivity.this);
                        }
                        v_app.logout();
                        // A LoginCmd with sub-command 7 is sent back to the service.
                        BaseActivity.this.sendMessage(LoginCmd.create(7));
                        v_app.getNetworkState().setState(0);
                        break;
                    }
                    case 37: { // SUB_UPDATE_THIRD_ENCRYPTION
                        MainApp v_app = BaseActivity.this.getMainApp();
                        HistoryLoginUser v_userData = v_app.getHistoryUserData();
                        // Sub-command 37 stores isFlagFour as the encryption flag and saves;
                        // without history it does nothing.
                        boolean v_flag = v_cmd.isFlagFour();
                        Logger2.info("debugTest", "BaseActivity,SUB_UPDATE_THIRD_ENCRYPTION," + v_flag + " , "
                                + (v_userData == null));
                        if (v_userData == null)
                            return;
                        v_userData.setEncryption(v_flag);

                        v_app.saveHistoryLoginUserData();
                        break;
                    }

                    case 1: // SUB_ALREADYLOGIN 已经登录

                    {
                        // Sub-command 1 applies the same update rule as sub-command 0, but without
                        // the auth status, NeedBGLogin or user path steps.
                        HistoryLoginUser v_userData = BaseActivity.this.getMainApp().getHistoryUserData();
                        if (v_userData == null) {
                            Logger2.debug("BaseActivity, SUB_ALREADYLOGIN, history is null.");
                            return;
                        }
                        String v_oldDigitId = v_userData.getDigitId();
                        boolean v_flag = false;
                        String v_username = v_cmd.getUserName();
                        String v_digitid = v_cmd.getDigitId();
                        String v_phoneNum = v_cmd.getPhone();
                        int v_loginType = v_cmd.getLoginType();
                        Logger2.debug("BaseActivity, SUB_ALREADYLOGIN, hisDigitID= " + v_oldDigitId + ", digitID= "
                                + v_digitid + ", userName= " + v_username + ", loginType= " + v_loginType);

                        if (v_loginType != 0 && !TextUtils.isEmpty(v_digitid) && v_digitid.equals(v_oldDigitId)) {
                            if (v_username != null && !v_username.equals(v_userData.getName())) {
                                v_userData.setName(v_username);
                                v_flag = true;
                            }
                            if (!TextUtils.isEmpty(v_phoneNum) && !v_phoneNum.equals(v_userData.getPhoneNum())) {
                                v_userData.setPhoneNum(v_phoneNum);
                                v_flag = true;
                            }
                            if (v_userData.getRecentLoginUseType() != v_loginType) {
                                v_userData.setRecentLoginUseType(v_loginType);
                            } else {
                                // This break leaves the switch and skips the save when the login
                                // type is unchanged and no field changed.
                                if (!v_flag)
                                    break;
                            }
                            Logger2.trace("debugTest", "BaseActivity, onBackGroundMsg, SUB_ALREADYLOGIN");
                            BaseActivity.this.getMainApp().saveHistoryLoginUserData();
                        }


                        break;
                    }
                    case 14: {
                        // Types 1 and 2 have fixed texts. Any other type is formatted into
                        // local_file_error; for example, type 7 formats the resource with 7.
                        int v_type = v_cmd.getDialogType();

                        String v_hint = null;
                        switch (v_type) {
                            case 1:
                                v_hint = BaseActivity.this.getMainApp().getString(R.string.data_init_fail1);
                                break;
                            case 2:
                                v_hint = BaseActivity.this.getMainApp().getString(R.string.data_init_fail2);
                                break;
                            default:
                                v_hint = String.format(BaseActivity.this.getStringRes(R.string.local_file_error), v_type);
                                break;
                        }
                        // isErrorExit is set before the dialog, so navigation stops even if no
                        // dialog appears.
                        BaseActivity.this.isErrorExit = true;
                        // Confirming finishes every tracked activity and exits the process with
                        // status 0.
                        showHintDialog(v_hint, new OnConfirmCallback() {

                            @Override
                            public void onConfirm() {
                                BaseActivity.this.getMainApp().getActivityTracker().finishAll();
                                System.exit(0);

                            }

                        });

                        break;
                    }
                    case 2:
                        // Sub-command 2 is ignored on LoginActivity. The toast appears only on the
                        // current screen, and not for return types -1, -10 and -12 or an empty
                        // message.
                        if (BaseActivity.this.isActivityOf(LoginActivity.class)) { // 如果当前所在的是LoginActivity则直接返回
                            return;
                        }

                        if (BaseActivity.this.isCurrentActivity()) {
                            int v_autoLoginType = v_cmd.getLoginReturnType();
                            String v_autoLoginErrorMessage = v_cmd.getLoginFailReason();
                            if (v_autoLoginType != -1
                                    && v_autoLoginType != -10
                                    && v_autoLoginType != -12
                                    && !TextUtils.isEmpty(v_autoLoginErrorMessage)) {
                                BaseActivity.this.showToast(v_autoLoginErrorMessage);
                            }
                        }
                        break;
                    case 21: {
                        String v_digit =v_cmd.getDigitId();
                        HistoryLoginUser v_historyLoginUser = BaseActivity.this.getMainApp().getHistoryUserData();

                        // Sub-command 21 clears the saved password only when the digit id matches
                        // the history's and a password is stored; history is then saved.
                        if (!TextUtils.isEmpty(v_digit) && v_historyLoginUser != null && v_digit.equals(v_historyLoginUser.getDigitId()) && !TextUtils.isEmpty(v_historyLoginUser.getPassword())) {
                            v_historyLoginUser.clearPassword();
                            BaseActivity.this.getMainApp().saveHistoryLoginUserData();
                        }
                    }
                    break;
                    case 32: // SUB_REFRESH_PERSONAL_ACCOUNT
                        boolean v_containsDS = BaseActivity.this.getMainApp().getActivityTracker().containsName(PersonalIndexActivity.class.getName());
                        Logger2.debug("personalAccount",
                                "BaseActivity(onBackGroundMsg): SimplePM.SUB_REFRESH_PERSONAL_ACCOUNT " + v_containsDS + " history="
                                        + (BaseActivity.this.getMainApp().getHistoryUserData() == null ? "NULL" : BaseActivity.this.getMainApp().getHistoryUserData().isRememberPassword()));
                        // Sub-command 32 opens the personal account screen only when
                        // PersonalIndexActivity is not in the tracker and there is either no
                        // history or history that remembers the password. No isCurrentActivity
                        // check applies here.
                        if (!v_containsDS && (BaseActivity.this.getMainApp().getHistoryUserData() == null
                                || BaseActivity.this.getMainApp().getHistoryUserData().isRememberPassword())) {
                            ActivitySwitcher.openPersonalAccount(BaseActivity.this);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        this.addMessageHandler(12, new ListenerCallback() {

            @Override
            public void onMessage(Message v_message) {
                Bundle v_bundle = v_message.getData();
                StateMessage v_stateMessage = StateMessage.fromBundle(v_bundle);
                // Type 12 copies the reported state into the app's network state.
                BaseActivity.this.getMainApp().getNetworkState().setState(v_stateMessage.getState());
            }
        });

        // 实时语音
        this.addMessageHandler(14, new ListenerCallback() {

            @Override
            public void onMessage(Message v_message) {
                Bundle v_bundle = v_message.getData();
                RealTimeVoicePM v_rtvPM = RealTimeVoicePM.fromBundle(v_bundle);
                // Type 14: the sub-command drives the real-time voice state and which call screen
                // opens.
                int v_subCmd = v_rtvPM.getSubCMD();
                RealTimeVoiceStateManager v_rtvicemgr = BaseActivity.this.getMainApp().getRealTimeVoice();

                switch (v_subCmd) {
                    case 1: {
                        // Sub-command 1 acts only on the current screen. The call type's state is
                        // set to 1, onMemberDelete runs with the group id, then a screen opens by
                        // type: 0 single call, 1 conference calling, 2 video call with the id.
                        // Other types only change state.
                        if (!BaseActivity.this.isCurrentActivity()) {
                            return;
                        }
                        int v_type = v_rtvPM.getIndex8();
                        String v_gid = v_rtvPM.getIdRangeText();

                        v_rtvicemgr.setRTVState(v_type, 1);
                        v_rtvicemgr.onMemberDelete(v_gid);
                        switch (v_type) {
                            case 0:
                                ActivitySwitcher.openRTVSingle(BaseActivity.this);
                                break;
                            case 1:
                                ActivitySwitcher.openRTVConferenceCalling(BaseActivity.this);
                                break;
                            case 2:
                                ActivitySwitcher.openVideoCall(BaseActivity.this, v_gid);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                    case 22:
                    case 26:
                        // Sub-commands 22 and 26 relaunch StartActivity with extras notify=3, the
                        // chat hash key, the call type and the call state; this case has no
                        // isCurrentActivity check.
                        Bundle v_bundle2 = new Bundle();
                        v_bundle2.putInt("notify", 3);
                        v_bundle2.putString("hashkey", BaseActivity.this.getMainApp().getRealTimeVoice().getChatHashKey());
                        v_bundle2.putInt("rtv_type", v_rtvPM.getIndex8());
                        v_bundle2.putInt("rtv_state", v_rtvPM.getCallState());
                        Intent v_intent = new Intent();
                        v_intent.setClass(BaseActivity.this, StartActivity.class);
                        v_intent.putExtras(v_bundle2);
                        BaseActivity.this.startActivity(v_intent);
                        break;
                    case 2:
                    case 30: {
                        // Sub-commands 2 and 30 clear all notifications and all voice data.
                        NotificationMgr.cancelAllNotify(BaseActivity.this, null);
                        BaseActivity.this.getMainApp().getRealTimeVoice().cleanAllData();
                        break;
                    }
                    case 4: {
                        int v_type = v_rtvPM.getIndex8();
                        int v_state = v_rtvPM.getCallState();

                        // Sub-command 4 copies the call type and state into the voice state
                        // manager.
                        BaseActivity.this.getMainApp().getRealTimeVoice().setRTVState(v_type, v_state);
                        break;
                    }
                    default:
                        break;
                }

            }
        });

        this.addMessageHandler(7, new ListenerCallback() {

            @Override
            public void onMessage(Message v_message) {
                Bundle v_bundle = v_message.getData();
                ProcessMsgPacket v_processPM = ProcessMsgPacket.fromBundle(v_bundle);
                // Type 7: only sub-command 2 is handled, by returning to a pending chat if there
                // is one.
                switch (v_processPM.getSubCMD()) {
                    case 2: {
                        ActivitySwitcher.returnToChatIfPending(BaseActivity.this);

                        break;
                    }
                    default:
                        break;
                }

            }
        });
        this.addMessageHandler(17, new ListenerCallback() {

            @Override
            public void onMessage(Message v_message) {
                Bundle v_bundle = v_message.getData();
                FileProgressMessage v_message2 = FileProgressMessage.fromBundle(v_bundle);
                StateHolder v_stuteHolder = BaseActivity.this.getMainApp().getStateHolder();
                // Type 17 maps sub-commands onto StateHolder states: 0 becomes 1 with the failing
                // file path as text, 1 becomes 2, 2 becomes 4 and 5 stays 5; other sub-commands
                // are ignored.
                switch (v_message2.getSubCMD()) {
                    case 0: {
                        String v_errorPath = v_message2.getFilePath();
                        v_stuteHolder.setState(1);
                        v_stuteHolder.setText(v_errorPath);
                        break;
                    }
                    case 1: {
                        v_stuteHolder.setState(2);
                        break;
                    }
                    case 2:
                        v_stuteHolder.setState(4);
                        break;
                    case 5:
                        Logger2.debug("BaseActivity, update - forceUpdateSignal");
                        v_stuteHolder.setState(5);
                        break;
                    default:
                        break;
                }
            }
        });
        this.addMessageHandler(13, new ListenerCallback() {

            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                GroupCreateRequest createGroupPM = GroupCreateRequest.fromBundle(bundle);
                int subCmd = createGroupPM.getSubCMD();
                switch (subCmd) {
                    case 9:
                        // Type 13, sub-command 9: the result is stored as the realtime state. The
                        // pending-create flag is cleared before the isCurrentActivity check, so
                        // once one instance has cleared it, the others skip the block.
                        boolean isUnlimited = createGroupPM.isResult();
                        BaseActivity.this.getMainApp().setRealtimeState(isUnlimited);
                        if (BaseActivity.this.getMainApp().getDisGroupListManager().isPendingCreate()) {

                            BaseActivity.this.getMainApp().getDisGroupListManager().setPendingCreate(false);
                            if (BaseActivity.this.isCurrentActivity()) {
                                if (isUnlimited) { // 不限制直接进入选择成员页
                                    ActivitySwitcher.openSelectMember(BaseActivity.this, new CreateDisGroupItem());
                                } else {
                                    BaseActivity.this.showToast(BaseActivity.this.getString(R.string.has_not_limit_to_create_disgroup));
                                }
                            }

                        }
                        break;
                    default:
                        break;
                }

            }
        });

        this.addMessageHandler(8, new ListenerCallback() {

            @Override
            public void onMessage(Message v_message) {
                Bundle v_bundle = v_message.getData();
                UserInfoMessage v_cmd = UserInfoMessage.fromBundle(v_bundle);
                int v_subCmd = v_cmd.getSubCMD();
                switch (v_subCmd) {
                    case 6: {
                        boolean v_result = v_cmd.getModifyPasswordResult();
                        String v_newPassword = v_cmd.getNewPassword();
                        // Type 8, sub-command 6: a failed change or a null or empty new password
                        // is ignored; otherwise the password is set with two false arguments and
                        // history is saved.
                        if (!v_result || v_newPassword == null || v_newPassword.equals("")) {
                            return;
                        }
                        if (BaseActivity.this.getMainApp().getHistoryUserData() == null) {
                            BaseActivity.this.getMainApp().readHistoryLoginUserData();
                        }
                        HistoryLoginUser v_userData = BaseActivity.this.getMainApp().getHistoryUserData();
                        if (v_userData == null) {
                            return;
                        }

                        v_userData.setPassword(v_newPassword, false, false);
                        BaseActivity.this.getMainApp().saveHistoryLoginUserData();
                        break;
                    }
                    default:
                        break;
                }
            }

        });
        this.addMessageHandler(41, new ListenerCallback() {
            @Override
            public void onMessage(Message v_message) {
                Bundle v_bundle = v_message.getData();
                EnterpriseInfoRequest v_request = EnterpriseInfoRequest.fromBundle(v_bundle);
                UserViewData v_viewData = BaseActivity.this.getMainApp().getEnterpriseData();
                // Type 41, sub-command 8: nothing happens without enterprise data or without a day
                // item for the group id; otherwise intSlot13 becomes the detail sort order.
                if (v_viewData == null)
                    return;
                int v_subCmd = v_request.getSubCMD();
                switch (v_subCmd) {
                    case 8: {
                        int v_groupId = v_request.getIntSlot1();
                        AttendanceDayItem v_item = v_viewData.getDayItem(v_groupId);
                        if (v_item == null)
                            return;
                        v_item.setDetailSortOrder(v_request.getIntSlot13());
                        break;
                    }
                    default:
                        break;

                }

            }
        });
        // 登录设置
        this.addMessageHandler(25, new ListenerCallback() {
            @Override
            public void onMessage(Message v_message) {
                Bundle bundle = v_message.getData();
                LoginSettingsMessage v_loginSettingPM = LoginSettingsMessage.fromBundle(bundle);
                switch (v_loginSettingPM.getSubCMD()) {
                    case 2: {

                        // Type 25, sub-command 2 sets the selected seconds of the snap chat
                        // manager from the sdmsg period.
                        BaseActivity.this.getMainApp().getChatMsgMgr().getSnapChatManager().setSelectedSeconds(v_loginSettingPM.getSdmsgPeriod());
                        break;
                    }
                    // Sub-command 5 binds the push service, with PushMsgHandler as the message
                    // handler and parameters built from this activity; push mixing is enabled and
                    // out test is disabled.
                    case 5: // SETTING_LOGIN_FINISH_START_PUSH_SERVICE
                        // 注册推送
                        ZallarixPushClient.bindPushService(
                                PushMsgHandler.class,

                                new PushParam.Builder(BaseActivity.this)
                                        .addXiaomiPush("YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY")
                                        .addHuaweiPush(true)
                                        .addMeizuPush("YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY")
                                        .setEnablePushMix(true)
                                        .setEnableOutTest(false)
                                        .build()
                        );
                        Logger2.debug("BaseActivity(SETTING_LOGIN_FINISH_START_PUSH_SERVICE): Start push service " + ZallarixPushProxy.getVersionName());
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Confirm-button callback for showHintDialog; a null callback is allowed and simply skipped.
     */
    interface OnConfirmCallback {

        void onConfirm();
    }

    private void showHintDialog(String v_hintStr, final OnConfirmCallback callback) {
        BaseActivity v_activity;
        MainApp v_app = this.getMainApp();
        // An app-wide flag allows a single hint dialog: once it is set, later calls from any
        // instance return at once.
        if (v_app.isHintDialogShown()) {
            return;
        }
        v_app.setHintDialogShown(true);
        // The dialog is built on the tracker's top live activity, which need not be this one.
        v_activity = v_app.getActivityTracker().getTopLiveActivity();
        if (v_activity == null) {
            Logger2.error("BaseActivity showHintDialog getRecentlyBaseActivity = null !!!");
            return;
        }
        new CommonDialog.CommonDialogBuilder(v_activity)
                .setGravity(Gravity.NO_GRAVITY)
                .setMessage(v_hintStr)
                .setConfirmButton(R.string.i_know, new CommonDialog.OnButtonClickListener() {

                    @Override
                    public boolean onButtonClick(CommonDialog v_dlg) {

                        if (callback != null) {
                            callback.onConfirm();
                        }

                        return false;
                    }
                })
                .show();
    }


    protected void onBasePause() {

        // Hook run from onPause before super.onPause, only while isSwitchingOutOfApp is false; the
        // base version only logs.
        Logger2.info("activity onBasePause() " + this.activityClassName);
    }

    protected void onBaseStop() {

        // Hook run from onStop before super.onStop under the same condition; the base version only
        // logs.
        Logger2.info("activity onBaseStop() " + this.activityClassName);
    }

    public void closeSoftInput(View view) {
        if (view == null)
            return;
        // Focus is cleared before hiding; flag 0 hides the keyboard however it was shown. A null
        // view returns at once.
        view.clearFocus();
        InputMethodManager inputMethod = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethod.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * 展示软件盘
     */
    public void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        // Focus is requested first so the keyboard has a target; SHOW_FORCED keeps it open until
        // it is hidden explicitly.
        view.requestFocus();
        InputMethodManager inputMethod = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethod.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }


    /**
     * 获取已安装的输入法
     */
    public List<InputMethodInfo> getInputMethodList() {
        InputMethodManager inputMethod = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Lists every installed input method, enabled or not.
        return inputMethod.getInputMethodList();

    }

    /**
     * 获取当前输入法
     */
    public String getDefaultInputMethod() {
        // Returns the current input method's id string from secure settings, or null when the
        // setting is absent.
        return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
    }

    public void addTask(BaseTask task) {
        // Queued on the app-wide task manager, the same one sendExitRequest stops.
        this.getMainApp().getTaskManager().addTask(task);
    }



    public Intent getLastIntent() {
        // Top of the tracker, which after a switchToActivity call is the target just pushed.
        return this.getMainApp().getActivityTracker().getTopIntent();
    }

    public void addNavigationItem(JsFunctionHandler jsFunctionHandler) {
        // Delegates to the tracker's finishByHandler.
        this.getMainApp().getActivityTracker().finishByHandler(jsFunctionHandler);
    }


    public boolean isCurrentActivity() {
        // Compares class names, so two live instances of the same class both return true when that
        // class is current.
        return this.getClass().getName().equals(this.getMainApp().getActivityTracker().getCurrentName());
    }

    /**
     * 判断当前页面是否为所列页面之一
     */
    protected boolean isActivityOf(Class<?>... v_classes) {
        // Matches exact classes only: a subclass of a listed class does not match, and an empty
        // argument list returns false.
        for (Class<?> v_class : v_classes) {
            if (this.getClass().equals(v_class)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void startActivityForResult(Intent v_intent, int v_requestCode) {
        // Adds nothing to the platform behaviour.
        super.startActivityForResult(v_intent, v_requestCode);
    }

    public void moveToBackground() {

        // false means the task moves back only when this activity is the root of its task.
        this.moveToBackgroundSafely(false);
    }

    void moveToBackgroundSafely(boolean v_flag) {
        try {
            // Exceptions are logged here, and the override below also turns them into false.
            this.moveTaskToBack(v_flag);
        } catch (Exception v_e) {
            Logger2.error("debugTest", "BaseActivity,goBackground,error " + v_e.getLocalizedMessage());
        }
    }

    @Override
    public boolean moveTaskToBack(boolean v_flag) {
        try {
            // Any exception from the platform call is turned into a false result.
            return super.moveTaskToBack(v_flag);
        } catch (Exception v_e) {

            return false;
        }
    }

    public void bringToForeground(Intent v_intent) {
        Logger2.debug("BaseActivity, activity background to foreground");
        // Does nothing while a screen of the app is in the foreground. The PendingIntent uses
        // request code 0 and no flags.
        if (!this.getMainApp().isActivityStackEmpty()) {
            return;
        }
        PendingIntent v_pendingIntent = PendingIntent.getActivity(BaseActivity.this, 0, v_intent, 0);
        try {
            // A cancelled PendingIntent is only printed.
            v_pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    public String getActivityClassName() {
        return this.activityClassName;
    }

    public synchronized String getStringRes(int v_resId) {
        // Synchronized on this activity instance.
        return this.getResources().getString(v_resId);
    }

    public int getColorRes(@ColorRes int v_resId) {
        // ContextCompat resolves the colour on older API levels as well.
        return ContextCompat.getColor(this, v_resId);
    }

    public Drawable getDrawableRes(@DrawableRes int v_resId) {
        return ContextCompat.getDrawable(this, v_resId);
    }

    /**
     * 安装apk
     *
     * @param apkPath
     */
    public void installApk(String apkPath) {
        try {
            Intent v_intent = new Intent();
            v_intent.setAction(Intent.ACTION_VIEW);
            File v_file = new File(apkPath);
            v_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            v_intent.setDataAndType(Uri.fromFile(v_file), "application/vnd.android.package-archive");
            this.startActivity(v_intent);
        } catch (Exception v_e2) {
            try {
                Intent v_intent = new Intent();
                v_intent.setAction(Intent.ACTION_VIEW);
                File v_file = new File(apkPath);
                v_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v_intent.setDataAndType(Uri.fromFile(v_file), "application/vnd.android.package-archive");
                v_intent.setComponent(
                        new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity"));
                this.startActivity(v_intent);
            } catch (Exception v_e1) {
                Intent v_intent = new Intent();
                v_intent.setAction(Intent.ACTION_VIEW);
                File v_file = new File(apkPath);
                v_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v_intent.setDataAndType(Uri.fromFile(v_file), "*/*");
                this.startActivity(v_intent);
                Logger2.error("baseactivity installAPKFile failed:" + v_e1.getMessage());
            }
            Logger2.error("baseactivity installAPKFile failed:" + v_e2.getMessage());
            v_e2.printStackTrace();
        }
    }

    private boolean isSwitchingOutOfApp() {
        // Extra stack logging applies only to RemindDetailActivity.
        if (this.isActivityOf(RemindDetailActivity.class)) {
            Logger2.info("-----------------------------");
            this.getMainApp().getActivityTracker().logStack();
            Logger2.info("-----------------------------");
        }
        // Returns false whenever the tracker has a current name, and true only when it has none.
        if (this.getMainApp().getActivityTracker().getCurrentName() != null) {
            return false;
        }

        return true;
    }

    /**
     * 自动旋转跟随系统设置
     */
    protected void checkScreenOrientation() {
        try {
            // A setting of 1 follows the sensor; 0 or any other value locks portrait. A missing
            // setting is logged, and any other exception is ignored.
            int autoRotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            boolean isAutoRotate = autoRotate == 1;
            if (isAutoRotate) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Settings.SettingNotFoundException e) {
            Logger2.wtf("debugTest", "BaseActivity(checkScreenOrientation) : setting not found");
        } catch (Exception e) {
        }
    }

    public KeyedListenerRegistry getDataRegistry() {
        // Creates the registry on demand if it is requested while the field is still null.
        if (this.dataRegistry == null) {
            this.dataRegistry = new KeyedListenerRegistry();
        }
        return this.dataRegistry;
    }

    /**
     * 显示跳转到备忘的轻提醒
     */
    public void showMemoAddedToast(final int v_memoId) {
        // The click text is appended after the success text, and its span uses a fixed colour;
        // SPAN_EXCLUSIVE_INCLUSIVE extends the colour to any text inserted at its end.
        SpannableStringBuilder v_ssb = new SpannableStringBuilder(this.getStringRes(R.string.success_add_memo));
        SpannableString v_clickString = new SpannableString(getStringRes(R.string.click_to_check));
        v_clickString.setSpan(new ForegroundColorSpan(Color.parseColor("#3d8df0")), 0, v_clickString.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        v_ssb.append(v_clickString);
        com.github.johnpersano.supertoasts.SuperActivityToast v_toast =
                new com.github.johnpersano.supertoasts.SuperActivityToast(BaseActivity.this, SuperToast.Type.BUTTON);
        // Shown for 1500 ms.
        v_toast.setDuration(1500);
        v_toast.setButtonIcon(SuperToast.Icon.Dark.UNDO, null);
        v_toast.setText(v_ssb);
        v_toast.show();
        // The click wrapper is attached after show; a tap stores the memo id and opens the memo
        // editor with 1.
        v_toast.setOnClickWrapper(new com.github.johnpersano.supertoasts.util.OnClickWrapper("superactivitytoast", new SuperToast.OnClickListener() {
            @Override
            public void onClick(View v_v, Parcelable v_token) {
                BaseActivity.this.getMainApp().getMemorandumManager().setCurrentMemoId(v_memoId);
                ActivitySwitcher.openMemorandumRichEditText(BaseActivity.this, 1);
            }
        }));
    }

    protected void setMenuKeyFlag() {
        // For example, SDK 21 reads FLAG_NEEDS_MENU_KEY by reflection and adds it to the window
        // flags, while SDK 22 or higher calls the hidden Window.setNeedsMenuKey with
        // NEEDS_MENU_SET_TRUE. Reflection failures are only printed.
        int v_version = android.os.Build.VERSION.SDK_INT;
        if (v_version < 22)
            try {
                Field v_field = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
                int v_flag = v_field.getInt(null);
                this.getWindow().addFlags(v_flag);
            } catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException e) {
                e.printStackTrace();
            }
        else {
            try {
                Method v_method =
                    Window.class.getDeclaredMethod("setNeedsMenuKey", new Class[] { int.class });
                v_method.setAccessible(true);
                int v_value = WindowManager.LayoutParams.class.getField("NEEDS_MENU_SET_TRUE").getInt(null);
                v_method.invoke(this.getWindow(), v_value);
            } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | NoSuchFieldException
                    | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public void openFile(String filePath) {
        File v_file = new File(filePath);
        // APK files go to installApk. Anything else opens in a viewer with the MIME type from
        // FileTypeUtil, and a toast appears when no app can handle it.
        if (FileTypeUtil.isApk(v_file.getAbsolutePath())) {
            this.installApk(v_file.getAbsolutePath());
        } else {
            /* 取得MIME类型 */
            String v_end = FileTypeUtil.getMimeType(v_file.getAbsolutePath());
            Intent v_intent = new Intent();
            v_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            /* 设置intent的Action属性 */
            v_intent.setAction(Intent.ACTION_VIEW);
            Uri v_uri = Uri.fromFile(v_file);
            v_intent.setDataAndType(v_uri, v_end);
            try {
                this.startActivity(v_intent);
            } catch (Exception v_e2) {
                this.showToast(this.getStringRes(R.string.no_app_for_this_file));
            }
        }
    }

    /**
     * 发送短信
     *
     * @param v_phoneNum
     * @param v_content
     */
    public void sendSms(String v_phoneNum, String v_content) {
        // 使用系统短信发送消息
        try {
            Uri v_uri = Uri.parse("smsto:");
            Intent v_intent = new Intent(Intent.ACTION_VIEW, v_uri);
            v_intent.putExtra("sms_body", v_content);
            // The phone number is added only when it is non-empty.
            if (!TextUtils.isEmpty(v_phoneNum)) {
                v_intent.putExtra("address", v_phoneNum);
            }
            v_intent.setType("vnd.android-dir/mms-sms");
            this.startActivity(v_intent);
        } catch (android.content.ActivityNotFoundException v_e1) {
            // Only ActivityNotFoundException leads to this ACTION_SENDTO fallback, which puts the
            // number into the URI; a failure here shows a toast.
            Intent v_intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("smsto:" + (TextUtils.isEmpty(v_phoneNum) ? "" : v_phoneNum)));
            v_intent.putExtra("sms_body", v_content);
            try {
                this.startActivity(v_intent);
            } catch (Exception v_e2) {
                this.showToast(this.getStringRes(R.string.current_environment_not_support_send_sms));
            }
        }
    }

    protected void setCurrentViewOnly(BaseView v_currentView) {
        // No fragment transaction is made: lifecycle forwarding then goes to this view, although
        // nothing here attaches it.
        this.currentView = v_currentView;
    }

    public ProcessMessenger getCoServiceClient() {
        return this.coServiceClient;
    }

    protected void setStatusBarColor(int v_color) {
        // Translucency is turned on only from KitKat upward, but the tint is applied on every
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.setTranslucentStatusBar(true);
        }
        StatusBarTint tint = new StatusBarTint(this);
        tint.setEnabled(true);
        tint.setTintColor(v_color);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatusBar(boolean v_on) {
        Window v_window = this.getWindow();
        WindowManager.LayoutParams v_winParams = v_window.getAttributes();
        final int v_bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (v_on) {
            // For example, with flags 0 turning it on gives exactly FLAG_TRANSLUCENT_STATUS;
            // turning it off clears only that bit and leaves other flags unchanged.
            v_winParams.flags |= v_bits;
        } else {
            v_winParams.flags &= ~v_bits;
        }
        v_window.setAttributes(v_winParams);
    }

    public void setNeedsRefresh(boolean v_needsRefresh) {
        this.needRefreshOnResume = v_needsRefresh;
    }

    public boolean isFeatureEnabled(int v_feature) {
        // hasFeature below returns the same result; isFeatureOn calls a different MainApp method.
        return this.getMainApp().isFeatureEnabled(v_feature);
    }

    public boolean isFeatureOn(int v_feature) {
        return this.getMainApp().isFeatureOn(v_feature);
    }

    public boolean hasFeature(int v_feature) {
        return this.getMainApp().isFeatureEnabled(v_feature);
    }

    /**
     * 重置无障碍服务状态
     */
    public void resetAccessibilityState() {
        // Acts only when accessibility is enabled, by calling the hidden setState(0) through
        // reflection; any Throwable is swallowed.
        try {
            AccessibilityManager am =
                (AccessibilityManager) this.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (am.isEnabled()) {
                Method m =
                    AccessibilityManager.class.getDeclaredMethod("setState", new Class[] { Integer.TYPE });
                m.setAccessible(true);
                m.invoke(am, Integer.valueOf(0));
            }
        } catch (Throwable t) {
        }
    }

    public void onClickView(View v_view) {
        // Does nothing until a view has been installed.
        if (this.currentView != null) {
            this.currentView.onClickView(v_view);
        }
    }

    public String getPageName() {
        return this.pageName;
    }

    /* --------------------------- 抽象函数 --------------------------- */

    /**
     * 初始化视图。在解决APP重启之前执行。所以执行起来应当要简单。
     */
    protected abstract void initViews();

    /* --------------------------- Utils --------------------------- */

    protected String hashString(String in) {
        // Delegates to StringUtils.ellipsize with a limit of 16.
        return StringUtils.ellipsize(in, 16);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 千万不要在super之前就对outState做些什么事，这样会导致状态未能保存
        super.onSaveInstanceState(outState);
        // The view's state goes into the same bundle, after the activity's own state.
        if (this.currentView != null) {
            this.currentView.onSaveInstanceState(outState);
        }
    }
}
