/*
 * Runs the app's long-lived background service and connects UI processes, the network layer and
 * the data managers. The constructor builds the login state manager, the task managers and the
 * ServiceController, and registers handlers keyed by integer codes for messages that arrive from
 * client processes. onCreate then builds the network, database, object and chat managers, hands
 * every protocol object to the network loop, registers receivers and tries an automatic login.
 * Outgoing messages pass through postProcessMessage into ServiceController.enqueue, and pending
 * and deferred lists hold messages until a client binds. closeService does the teardown, and
 * onDestroy, shutdownService and the logout sub-commands all call it, so it can run more than
 * once.
 */
package com.norraVik.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.norraVik.activity.InitializeActivity;
import com.norraVik.activity.MainActivity;
import com.norraVik.chatMsg.ChatMsgManagerBg;
import com.norraVik.chatMsg.FakeSendingMsgManager;
import com.norraVik.chatMsg.SendingMsgManager;
import com.norraVik.database.CCDatabaseManager;
import com.norraVik.exceptiondata.BaseExceptionData;
import com.norraVik.login.InitLocalDataOp;
import com.norraVik.login.LoginOp;
import com.norraVik.loginstate.DuringLoginState;
import com.norraVik.loginstate.FinishLoginState;
import com.norraVik.loginstate.LoadingDataState;
import com.norraVik.loginstate.LoginStateManager;
import com.norraVik.loginstate.NetDownState;
import com.norraVik.misc.AudioVolumeObserver;
import com.norraVik.misc.CallHelper;
import com.norraVik.misc.ContactSearchSync;
import com.norraVik.misc.CoServiceHelper;
import com.norraVik.misc.CrashInfo;
import com.norraVik.misc.EmulatorDetector;
import com.norraVik.misc.IntentDeleteReceiver;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.SwitchStateCache;
import com.norraVik.misc.SystemUtil;
import com.norraVik.misc.abnormalReporter.AbnormalReporter;
import com.norraVik.misc.setting.DebugCommandHandler;
import com.norraVik.misc.download.PollingPool2;
import com.norraVik.misc.download.UrlList;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.NetWorkStateMgr;
import com.norraVik.net.NodeConnection;
import com.norraVik.net.ProgressListener;
import com.norraVik.objects.AppObject;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ChatSession;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.FriendList;
import com.norraVik.objects.GroupMemberEntry;
import com.norraVik.objects.GroupObject;
import com.norraVik.objects.MemberEntry2;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.CommandDispatcher;
import com.norraVik.objmgr.HistoryLoginUser;
import com.norraVik.objmgr.MsgKeyHolder;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.objmgr.SettingData2;
import com.norraVik.objmgr.VideoFloatManager;
import com.norraVik.objmgr.VoiceVibrateManager;
import com.norraVik.objmgr.background.NonObjDataBackground;
import com.norraVik.objmgr.background.WebAttachmentManager;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.prefs.AppInfoPrefs;
import com.norraVik.prefs.PrefsHolder;
import com.norraVik.processPM.ActivityCodeMessage;
import com.norraVik.processPM.ActivityInfoMessage;
import com.norraVik.processPM.ActivityQueryMessage;
import com.norraVik.processPM.AppLinkRequest;
import com.norraVik.processPM.BasePM;
import com.norraVik.processPM.EnterpriseInfoRequest;
import com.norraVik.processPM.FileProgressMessage;
import com.norraVik.processPM.GroupJoinPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.LoginCmd;
import com.norraVik.processPM.SearchRequest;
import com.norraVik.processPM.StaffListMessage;
import com.norraVik.processPM.StateMessage;
import com.norraVik.processPM.UserInfoData;
import com.norraVik.processPM.UserProfileData;
import com.norraVik.protocol.*;
import com.norraVik.protocol.appguide.*;
import com.norraVik.protocol.group.*;
import com.norraVik.protocol.group.GroupMemberProtocol;
import com.norraVik.protocol.memorandum.*;
import com.norraVik.protocol.remind.*;
import com.norraVik.protocol.videocall.*;
import com.norraVik.push.DeviceIDHandler;
import com.norraVik.push.PushNotifyCounter;
import com.norraVik.realTimeVoice.RealTimeAudioEngine;
import com.norraVik.realTimeVoice.RealTimeVoiceMgr;
import com.norraVik.task.CcUpdateTask;
import com.norraVik.task.DownloadHeadTask;
import com.norraVik.task.GetVerifyCodeTask;
import com.norraVik.task.ImageCodeTask;
import com.norraVik.task.taskMgr.CcStateTaskManager;
import com.norraVik.task.taskMgr.DelayedLoadTaskManager;
import com.norraVik.task.taskMgr.StateTaskManager;
import com.norraVik.task.taskMgr.TaskManager;
import com.norraVik.task.taskMgr.WpTransferTaskManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.slf4j.MDC;

public class CoService extends Service implements ProgressListener
{
	/**
	 * Set in onCreate to the id of the thread running onCreate; it stays 0 until onCreate has run.
	 */
	public static int mainThreadId = 0;

	/**
	 * Only the constructor assigns this, so it refers to the most recently constructed service;
	 * static sendMessage dereferences it and throws NullPointerException if no instance exists
	 * yet.
	 */
	private static CoService instance = null;

	/**
	 * Starts true and changes only through setServiceReady; since the setter takes a primitive,
	 * isServiceReady never unboxes a null.
	 */
	private static Boolean serviceReady = true;

	/**
	 * Holds the pid reported by the most recent client that bound with sub-command 0, not this
	 * process's pid. -1 means no client has reported one. onDestroy kills that process when the
	 * value is not -1 and is not this process.
	 */
	public static int servicePid = -1;

	/**
	 * Static and created lazily in the first onStartCommand, so onCreate and closeService copy the
	 * sound and vibrate settings into it only when a start command has already arrived in this
	 * process.
	 */
	private static PushNotifyCounter pushManager = null;

	/**
	 * Only read by the log line at the end of the enterprise-request handler.
	 */
	private static boolean debugEnabled = true;

	/**
	 * Holds the last update task created for a user-requested or forced update, so the stop
	 * request can reach it; the plain update started by sub-command 3 is not stored here.
	 */
	private CcUpdateTask updateTask = null;

	/**
	 * Read by updateSoundState, where it suppresses the message sound when the screen-state
	 * observer is also enabled.
	 */
	private boolean voiceActive = false;

	/**
	 * Messages held until a client named InitializeActivity binds; the bind handler then posts
	 * them in order and empties the list.
	 */
	private List<BasePM> pendingProcessMessages = new ArrayList<BasePM>();
	/**
	 * Messages held until any client binds with sub-command 0; unlike the pending list, these are
	 * flushed on every such bind.
	 */
	private List<BasePM> deferredProcessMessages = new ArrayList<BasePM>();

	private SwitchStateCache settingsHolder = null;
	/**
	 * Starts true and changes only in handler 6 sub-command 13, which sets it to the opposite of
	 * the reported recent-view flag.
	 */
	private boolean readyShowNotify = true;

	/**
	 * Created in onCreate's first-time setup, so it stays null if a handler or getter runs before
	 * onCreate.
	 */
	private NetWorkStateMgr netWorkStateMgr = null;
	private NetWorkMgrLoop netWorkMgrLoop = null;
	/**
	 * Built before the network loop in onCreate because the loop is constructed around it.
	 */
	private NodeConnection netConnector = null;

	private CCDatabaseManager cacheManager = null;
	private CCObjectManager objManager = null;
	private ChatMsgManagerBg chatMsgManager = null;
	private SendingMsgManager sendingMsgManager = null;
	private FakeSendingMsgManager incomingMsgHandler = null;
	private OfflineFileMgr offlineFileManager = null;
	private ContactSearchSync noticeManager = null;
	private RealTimeVoiceMgr realTimeVoiceManager = null;
	private VoiceVibrateManager voiceVibrateManager = null;
	private AudioVolumeObserver screenStateObserver = null;
	/**
	 * Serves both resolveUid, which looks up a stored uid index, and getUnreadInfo, which exposes
	 * it.
	 */
	private PrefsHolder uidResolver = null;
	private NonObjDataBackground backgroundDataMgr = null;
	private WebAttachmentManager backgroundSettings = null;
	/**
	 * Created in onCreate and unregistered in closeService, so it is registered only while the
	 * service is running.
	 */
	private IntentDeleteReceiver intentDeleteReceiver = null;
	/**
	 * Kept so onDestroy can unregister the anonymous screen receiver and then null it.
	 */
	private BroadcastReceiver screenOnOffReceiver = null;
	/**
	 * Receives the push-token broadcast registered in onCreate and is unregistered and nulled in
	 * onDestroy.
	 */
	private BroadcastReceiver tokenReceiver = null;

	/**
	 * Handlers branch on its current state id, comparing it with 0 to 3, to decide whether to
	 * reply with an existing login result or start a new login.
	 */
	private LoginStateManager processStateMgr;
	/**
	 * False after construction and set true at the end of onCreate's setup block; the block runs
	 * once for each new service object.
	 */
	private boolean initialized;
	/**
	 * Holds the logged-in user's session values read across the service: userId, retry, hidden,
	 * enabled, tokenLogin, rankIndex and the cached device check string.
	 */
	private MsgKeyHolder loginSession;
	private VideoFloatManager userGroupMgr;
	private ServiceController processRouter;
	private FileManager miscStorage;

	private TaskManager httpDownloadTask;
	private TaskManager thumbDownloadTask;
	private TaskManager updateDownloadTask;
	private CcStateTaskManager offlineFileTask;
	private CcStateTaskManager webAttachTask;
	private StateTaskManager logUploadTask;
	private TaskManager qrCodeTask;
	private TaskManager wpMoveTask;
	private TaskManager httpUploadTask;
	private TaskManager delayTask;
	private WpTransferTaskManager webTaskMgr;
	private TaskManager wpOptTask;
	private RealTimeAudioEngine realTimeVoiceTaskMgr;
	private DelayedLoadTaskManager taskMgrUploadDelayed;
	private UrlList statisticsMgr;
	private PollingPool2 statisticsReporter;
	private SettingData2 settingData;
	private TaskManager registerHttpJsonTask;
	private TaskManager oaLoginTask;
	private TaskManager chatImageTask;
	private CommandDispatcher contactListMgr;

	public CoService()
	{
		// Assigned before anything else so getInstance returns this object to code that runs later
		// in construction.
		instance = this;
		processStateMgr = new LoginStateManager(this);
		// The four login states are added in a fixed sequence before any handler can query the
		// current state id.
		processStateMgr.addState(new NetDownState());
		processStateMgr.addState(new DuringLoginState());
		processStateMgr.addState(new LoadingDataState());
		processStateMgr.addState(new FinishLoginState());

		this.initialized = false;
		this.loginSession = new MsgKeyHolder();
		this.userGroupMgr = new VideoFloatManager();

		// The controller is created before registerActivityHandlers, because registerMsgHandler
		// adds every listener to it.
		this.processRouter = new ServiceController(this);
		// Built in the constructor because onCreate calls loadHistoryUser, which reads its MISC
		// path, before any other setup.
		this.miscStorage = new FileManager(this);
		this.httpDownloadTask = new TaskManager(this, 1, "Http下载任务", 133);
		this.thumbDownloadTask = new TaskManager(this, 1, "缩略图下载任务", 133);
		this.updateDownloadTask = new TaskManager(this, 1, "更新下载", 133);
		this.offlineFileTask = new CcStateTaskManager(this, 1, "离线文件上传下载", 133, 1);
		this.webAttachTask = new CcStateTaskManager(this, 1, "网页附件任务", 133, 1);
		this.logUploadTask = new StateTaskManager(this, 1, "log上传任务", 133, 1);
		this.qrCodeTask = new TaskManager(this, 1, "二维码图片解析", 133);
		this.wpMoveTask = new TaskManager(this, 1, "WPMove", 133);
		// Only the HTTP upload manager gets 1500 where the others get 133; the verify-code and
		// image-code tasks from handler 6 are queued here.
		this.httpUploadTask = new TaskManager(this, 1, "Http上传", 1500, 1);
		this.delayTask = new TaskManager(this, 1, "应用图标下载任务", 133);
		this.webTaskMgr = new WpTransferTaskManager(this);
		this.wpOptTask = new TaskManager(this, 1, "WPOpt", 133, 0);
		this.realTimeVoiceTaskMgr = new RealTimeAudioEngine();
		this.taskMgrUploadDelayed = new DelayedLoadTaskManager(this);
		this.statisticsMgr = new UrlList();
		this.statisticsReporter = new PollingPool2();
		this.settingData = new SettingData2();
		this.registerHttpJsonTask = new TaskManager(this, 1, "register_http_json", 133);
		this.oaLoginTask = new TaskManager(this, 1, "OALogin", 133);
		this.chatImageTask = new TaskManager(this, 1, "聊天图片下载任务", 133);
		this.contactListMgr = new CommandDispatcher();

		// Handlers are registered at construction, ahead of onCreate; Android runs onCreate before
		// onBind, so the managers these handlers use exist before a client can send to the binder.
		this.registerActivityHandlers();
	}

	public UrlList getUrlList()
	{
		return this.statisticsMgr;
	}

	public PollingPool2 getPollingPool()
	{
		return this.statisticsReporter;
	}

	/**
	 * Returns null until onCreate has built the network manager.
	 */
	public NetWorkStateMgr getNetWorkStateMgr()
	{
		return this.netWorkStateMgr;
	}

	public FileManager getFileManager()
	{
		return this.miscStorage;
	}

	public NetWorkMgrLoop getNetWorkMgrLoop()
	{
		return this.netWorkMgrLoop;
	}

	/**
	 * Goes through the network loop's connector, so it needs onCreate to have run; before that
	 * netWorkMgrLoop is null.
	 */
	public CCProtocolHandler getProtocolHandler()
	{
		return this.netWorkMgrLoop.getNetConnector().getProtocolHandler();
	}

	public NodeConnection getNodeConnection()
	{
		return this.netConnector;
	}

	public CCDatabaseManager getDatabaseManager()
	{
		return this.cacheManager;
	}

	public CCObjectManager getObjectManager()
	{
		return this.objManager;
	}

	public ChatMsgManagerBg getChatMsgManager()
	{
		return this.chatMsgManager;
	}

	public MsgKeyHolder getMsgKeyHolder()
	{
		return this.loginSession;
	}

	public VideoFloatManager getVideoFloatManager()
	{
		return this.userGroupMgr;
	}

	public TaskManager getHttpDownloadTaskMgr()
	{
		return this.httpDownloadTask;
	}

	public TaskManager getThumbDownloadTaskMgr()
	{
		return this.thumbDownloadTask;
	}

	public CcStateTaskManager getOfflineFileTaskMgr()
	{
		return this.offlineFileTask;
	}

	public CcStateTaskManager getWebAttachTaskMgr()
	{
		return this.webAttachTask;
	}

	public TaskManager getWpMoveTaskMgr()
	{
		return this.wpMoveTask;
	}

	public TaskManager getHttpUploadTaskMgr()
	{
		return this.httpUploadTask;
	}

	public TaskManager getQrCodeTaskMgr()
	{
		return this.qrCodeTask;
	}

	public DelayedLoadTaskManager getDelayedLoadTaskMgr()
	{
		return this.taskMgrUploadDelayed;
	}

	public ServiceController getServiceController()
	{
		return this.processRouter;
	}

	public LoginStateManager getLoginStateManager()
	{
		return this.processStateMgr;
	}

	public SendingMsgManager getSendingMsgManager()
	{
		return this.sendingMsgManager;
	}

	public FakeSendingMsgManager getFakeSendingMsgManager()
	{
		return this.incomingMsgHandler;
	}

	public RealTimeVoiceMgr getRealTimeVoiceMgr()
	{
		return this.realTimeVoiceManager;
	}

	public SettingData2 getSettingData()
	{
		return this.settingData;
	}

	public VoiceVibrateManager getVoiceVibrateManager()
	{
		return this.voiceVibrateManager;
	}

	/**
	 * Returns the same PrefsHolder that resolveUid uses to map a uid to a stored session index.
	 */
	public PrefsHolder getUnreadInfo()
	{
		return this.uidResolver;
	}

	public CommandDispatcher getCommandDispatcher()
	{
		return this.contactListMgr;
	}

	public TaskManager getChatImageTaskMgr()
	{
		return this.chatImageTask;
	}

	public NonObjDataBackground getBackgroundDataMgr()
	{
		return this.backgroundDataMgr;
	}

	public OfflineFileMgr getOfflineFileMgr()
	{
		return this.offlineFileManager;
	}

	public WebAttachmentManager getWebAttachmentManager()
	{
		return this.backgroundSettings;
	}

	public IntentDeleteReceiver getIntentDeleteReceiver()
	{
		return this.intentDeleteReceiver;
	}

	public WpTransferTaskManager getWpTransferTaskMgr()
	{
		return this.webTaskMgr;
	}

	public TaskManager getWpOptTaskMgr()
	{
		return this.wpOptTask;
	}

	public RealTimeAudioEngine getRealTimeAudioEngine()
	{
		return this.realTimeVoiceTaskMgr;
	}

	public static CoService getInstance()
	{
		return instance;
	}

	/**
	 * Static shortcut that queues a message without the immediate flag; it needs a constructed
	 * instance.
	 */
	public static void sendMessage(BasePM _pm)
	{
		instance.postProcessMessage(_pm);
	}

	@Override
	public void onCreate()
	{
		Logger2.info("core service onCreate");
		// Garbage collection and finalization are requested before any managers are built.
		System.gc();
		System.runFinalization();
		// MDC values belong to the current thread in slf4j, so the process id tag applies only to
		// logging from the thread running onCreate.
		MDC.put("processID", String.valueOf(android.os.Process.myPid()));
		mainThreadId = android.os.Process.myTid();
		super.onCreate();

		// 提高主线程优先级
		android.os.Process.setThreadPriority(-2);

		// Clears the saved history user's background-login flag on disk; this runs before
		// autoLogin, which reads the same flag.
		loadHistoryUser();

		// These three objects are created outside the first-time guard, so each onCreate replaces
		// them.
		this.backgroundDataMgr = new NonObjDataBackground(this);
		this.backgroundSettings = new WebAttachmentManager(this);
		this.settingsHolder = new SwitchStateCache();

		AbnormalReporter.initWithService(this);

		// The constructor sets the flag false and onCreate runs once per service object, so this
		// block runs for each new instance.
		if(this.initialized == false)
		{
			NotificationMgr.init(this);

			// The service is passed twice; it is a Context and also implements ProgressListener,
			// whose onProgress handles network changes.
			this.netWorkStateMgr = new NetWorkStateMgr(this, this);
			this.intentDeleteReceiver = new IntentDeleteReceiver(this);

			this.realTimeVoiceManager = new RealTimeVoiceMgr();
			this.realTimeVoiceManager.registerMessageHandler();

			this.netConnector = new NodeConnection(this);
			// The loop must exist before registerProtocolHandlers runs, because sendNetMessage
			// hands every protocol object to it.
			this.netWorkMgrLoop = new NetWorkMgrLoop(this.netWorkStateMgr, this.netConnector);

			// Runs after the network loop is built and before the database and object managers are
			// created.
			this.registerProtocolHandlers();
			this.cacheManager = new CCDatabaseManager();
			this.offlineFileManager = new OfflineFileMgr(this);

			this.objManager = new CCObjectManager(this);
			this.chatMsgManager = new ChatMsgManagerBg(this);
			// registerAllMsgHandlers runs only after chatMsgManager exists.
			this.objManager.registerAllMsgHandlers();
			// Both background managers register their client-message handlers only after the
			// object manager has registered its own.
			this.backgroundDataMgr.registerActivityMsgHandlers();
			this.backgroundSettings.registerActivityMsgHandlers();
			// Loads the stored data whose msgVoice and msgVibrate flags are copied into the push
			// counter further down.
			this.backgroundDataMgr.loadMiscData(null);
			this.sendingMsgManager = new SendingMsgManager(this);
			this.incomingMsgHandler = new FakeSendingMsgManager(this);

			this.noticeManager = new ContactSearchSync(this);

			this.voiceVibrateManager = new VoiceVibrateManager(this);
			this.uidResolver = new PrefsHolder(this);
			this.screenStateObserver = new AudioVolumeObserver();
			this.tokenReceiver = new DeviceIDHandler(this);
			// The token receiver listens for one custom token-update action and is unregistered in
			// onDestroy.
			this.registerReceiver(this.tokenReceiver, new IntentFilter("com.zallarix.androidpushdemo.UPDATE_TOKEN_ACTION"));

			try
			{
				// Watches all of system settings, descendants included; any failure is only logged
				// so the rest of setup continues.
				this.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, screenStateObserver);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// Turns the settings observer on when the screen turns on and off when it turns off;
			// on screen-on it also re-checks the network.
			BroadcastReceiver screenReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context _context, Intent _intent)
				{
					String action = _intent.getAction();
					// A null or empty action is skipped, and any action other than the two
					// registered ones is ignored.
					if(!TextUtils.isEmpty(action))
					{
						if(action.equals("android.intent.action.SCREEN_ON"))
						{
							Logger2.error("debugTest", "CoService, phoneIs on the screen");
							CoService.this.screenStateObserver.setEnabled(true);
							// The network manager is checked for null here, although onCreate sets
							// it before this receiver is registered.
							if(null != CoService.this.netWorkStateMgr)
							{
								CoService.this.netWorkStateMgr.checkNetworkChange();
							}
						}
						else if(action.equals("android.intent.action.SCREEN_OFF"))
						{
							Logger2.error("debugTest", "CoService, phoneIs black");
							CoService.this.screenStateObserver.setEnabled(false);
						}
					}
				}
			};

			IntentFilter screenFilter = new IntentFilter();
			screenFilter.addAction("android.intent.action.SCREEN_ON");
			screenFilter.addAction("android.intent.action.SCREEN_OFF");
			this.registerReceiver(screenReceiver, screenFilter);
			this.screenOnOffReceiver = screenReceiver;

			// Set after every receiver is registered, so a failure thrown earlier leaves the flag
			// false.
			this.initialized = true;

			// The counter exists only if onStartCommand has already run in this process; muted is
			// the inverse of msgVoice and active mirrors msgVibrate.
			if(pushManager != null)
			{
				pushManager.setMuted(!this.backgroundDataMgr.getDataMgr().msgVoice);
				pushManager.setActive(this.backgroundDataMgr.getDataMgr().msgVibrate);
			}

			// The connected state is reported to the abnormal reporter only when the network is
			// already up at creation.
			if(this.netWorkStateMgr.isConnected())
			{
				AbnormalReporter.onAppStateChanged(true);
			}

			Logger2.info("init coService success");
		}

		// Runs on every onCreate, outside the first-time guard, and then loads the saved
		// needStartPush value.
		this.autoLogin();
		this.loadSettingData();
		CallHelper.init();
		CrashInfo.initFromService(this);
	}

	@Override
	public IBinder onBind(Intent _intent)
	{
		Logger2.info("core service onBind(Intent intent)");
		// Every client gets the controller's single binder; a client then registers by sending
		// code 50001 with sub-command 0.
		return this.processRouter.getBinder();
	}

	@Override
	public boolean onUnbind(Intent _intent)
	{
		Logger2.info("core service onUnbind(Intent intent) ");

		return super.onUnbind(_intent);
	}

	@Override
	public int onStartCommand(Intent _intent, int _flags, int _startId)
	{
		Logger2.info("core service onStartCommand " + _intent + ", needStartPush=" + (this.settingData == null ? "null" : this.settingData.needStartPush) + ", flag=" + _flags + ", startId=" + _startId);

		// Re-initialized on each start command, as well as in onCreate.
		NotificationMgr.init(this);

		// The first start command creates the static push counter, and later ones reuse it.
		if(pushManager == null)
		{
			pushManager = new PushNotifyCounter(this);
		}

		// Flags of 0 mean a normal start, not a redelivered or retried intent, so a push payload
		// is handled only once.
		if(_intent != null && _flags == 0)
		{
			String msgJson = _intent.getStringExtra("msg");
			if(!TextUtils.isEmpty(msgJson))
			{
				// A payload beginning with 0 or 1 resets the counter, cancels notification types 8
				// and 2 and shows one push notification; any other non-empty payload goes to
				// handlePushData.
				if(msgJson.startsWith("0") || msgJson.startsWith("1"))
				{
					pushManager.resetCount();
					NotificationMgr.cancelNotifyWithExtra(this, 8, null);
					NotificationMgr.cancelNotifyWithExtra(this, 2, null);
					NotificationMgr.showPushNotify(this, msgJson, pushManager.getCount());
				}
				else
				{
					pushManager.handlePushData(this, msgJson);
				}
			}
		}

		// The base Service implementation picks the default sticky restart mode.
		return super.onStartCommand(_intent, _flags, _startId);
	}

	@Override
	public void onDestroy()
	{
		Logger2.info("core service onDestroy");
		CoServiceHelper.onDestroyed();

		// Network, calls, tasks and messaging are torn down first; the observers and receivers
		// registered in onCreate are removed afterwards.
		this.closeService();

		// The update download manager is stopped only here, so the logout and shutdown paths that
		// call closeService leave it running.
		if(this.updateDownloadTask != null)
		{
			this.updateDownloadTask.stop();
		}

		// The observer is created only in onCreate's setup block, so the null check covers a
		// destroy that happens before setup.
		if(this.screenStateObserver != null)
		{
			this.getContentResolver().unregisterContentObserver(this.screenStateObserver);
		}
		if(this.screenOnOffReceiver != null)
		{
			// Nulled after unregistering so the receiver is never unregistered twice.
			this.unregisterReceiver(this.screenOnOffReceiver);
			this.screenOnOffReceiver = null;
		}
		if(this.tokenReceiver != null)
		{
			this.unregisterReceiver(this.tokenReceiver);
			this.tokenReceiver = null;
		}

		// Clears every notification, including type 7, which closeService kept.
		NotificationMgr.cancelAllNotify(this, null);
		AbnormalReporter.onAppStateChanged(false);
		super.onDestroy();
		// Kills the client process whose pid was reported at bind time, unless that client runs in
		// this same process. This runs after super.onDestroy.
		if(CoService.servicePid != -1 && CoService.servicePid != android.os.Process.myPid())
		{
			android.os.Process.killProcess(CoService.servicePid);
		}
	}

	private void closeService()
	{
		Logger2.debug("CoService, closeService, start");
		// Pending messages are dropped; the deferred list is cleared at the end of this method.
		this.clearPendingMessages();

		// Cancels any login operation still running under the name loginOP, so it cannot complete
		// after teardown.
		CoServiceHelper.cancelOp("loginOP");

		Logger2.trace("测试", "CoService, closeService, step RTV");
		// The null checks matter because closeService can run before onCreate's setup or again
		// after an earlier call, for example logout followed by onDestroy.
		if(null != this.realTimeVoiceManager)
		{
			this.realTimeVoiceManager.endRtvCall();
		}

		if(this.voiceVibrateManager != null)
		{
			this.voiceVibrateManager.stopRing();
		}

		if(null != this.netWorkStateMgr)
		{
			this.netWorkStateMgr.unregisterReceiver();
		}

		if(this.netWorkMgrLoop != null)
		{
			this.netWorkMgrLoop.stop();
		}

		if(this.netConnector != null)
		{
			this.netConnector.disconnect();
		}

		Logger2.trace("测试", "CoService, closeService, step long-connect");

		// 保留类型为7的通知
		NotificationMgr.cancelAllNotify(this, new NotificationMgr.NotifyFilter()
		{
			@Override
			public boolean accept(String _identifier, int _notifyType)
			{
				return _notifyType != 7;
			}
		});

		if(this.intentDeleteReceiver != null)
		{
			this.intentDeleteReceiver.unregister();
		}

		if(this.httpDownloadTask != null)
		{
			this.httpDownloadTask.setLoopsActive(true);
		}

		Logger2.trace("测试", "CoService, closeService, step taskMgr");
		if(this.thumbDownloadTask != null)
		{
			this.thumbDownloadTask.setLoopsActive(true);
		}

		Logger2.trace("测试", "CoService, closeService, step thumTaskMgr");
		if(this.offlineFileTask != null)
		{
			this.offlineFileTask.setLoopsActive(true);
		}

		Logger2.trace("测试", "CoService, closeService, step wpTaskMgr");
		if(this.webAttachTask != null)
		{
			this.webAttachTask.setLoopsActive(true);
		}

		Logger2.trace("测试", "CoService, closeService, step webAttachTaskMgr");

		// The transfer manager's tasks are cancelled outright instead of being stopped or toggled.
		if(this.webTaskMgr != null)
		{
			this.webTaskMgr.cancelAll();
		}

		Logger2.trace("测试", "CoService, closeService, step wpUDTaskMgr");
		if(this.wpOptTask != null)
		{
			this.wpOptTask.stop();
		}

		if(this.realTimeVoiceTaskMgr != null)
		{
			this.realTimeVoiceTaskMgr.releaseTimer();
		}

		Logger2.trace("测试", "CoService, closeService, step wpOptTaskMgr");
		if(this.logUploadTask != null)
		{
			// Pending log uploads are cancelled as well as stopped.
			this.logUploadTask.cancelAllAndStop();
		}

		Logger2.trace("测试", "CoService, closeService, step uploadLogTaskMgr");
		if(this.qrCodeTask != null)
		{
			this.qrCodeTask.stop();
		}

		Logger2.trace("测试", "CoService, closeService, step mImageQrCodeTaskMgr");
		if(this.wpMoveTask != null)
		{
			this.wpMoveTask.setLoopsActive(true);
		}

		Logger2.trace("测试", "CoService, closeService, step WPMoveTaskMgr");
		if(this.httpUploadTask != null)
		{
			this.httpUploadTask.setLoopsActive(true);
		}

		Logger2.trace("测试", "CoService, closeService, step uploadTaskMgr");
		if(this.taskMgrUploadDelayed != null)
		{
			this.taskMgrUploadDelayed.setLoopsActive(true);
		}

		Logger2.trace("测试", "CoService, closeService, step delayTaskMgr");
		if(this.delayTask != null)
		{
			this.delayTask.setLoopsActive(true);
		}

		Logger2.trace("测试", "CoService, closeService, step m_webAppIconTaskMgr");
		if(this.sendingMsgManager != null)
		{
			// Message sending stops before the session is reset further down.
			this.sendingMsgManager.stop();
		}
		if(this.registerHttpJsonTask != null)
		{
			this.registerHttpJsonTask.setLoopsActive(false);
		}

		if(this.oaLoginTask != null)
		{
			this.oaLoginTask.setLoopsActive(true);
		}
		if(this.chatImageTask != null)
		{
			this.chatImageTask.setLoopsActive(true);
		}

		Logger2.trace("测试", "CoService, closeService, step loadImgTaskMgr");
		if(this.incomingMsgHandler != null)
		{
			this.incomingMsgHandler.release();
		}
		if(this.loginSession != null)
		{
			// Clears the session values that the login handlers and getCurrentUser read.
			this.loginSession.resetAll();
		}
		if(this.userGroupMgr != null)
		{
			this.userGroupMgr.reset();
		}

		// Copies the current voice and vibrate settings into the push counter again, so
		// notifications shown after teardown follow them.
		if(pushManager != null)
		{
			pushManager.setMuted(!this.backgroundDataMgr.getDataMgr().msgVoice);
			pushManager.setActive(this.backgroundDataMgr.getDataMgr().msgVibrate);
		}

		if(this.settingData != null)
		{
			// The start-push setting is cleared here but not saved; handler 6 sub-command 12 saves
			// it separately.
			this.settingData.clearStartPush();
		}

		if(this.miscStorage != null)
		{
			this.miscStorage.release();
		}

		// Deferred messages do not survive a close, so a client that binds later cannot receive
		// them.
		if(this.deferredProcessMessages != null)
		{
			this.deferredProcessMessages.clear();
		}
		Logger2.debug("CoService, closeService, end");
	}

	/**
	 * 获取当前登录中的用户数据
	 */
	public GroupObject getCurrentUser()
	{
		// Looks up the account by the session's userId; it needs the object manager from onCreate.
		return this.objManager.getAccount(this.loginSession.userId);
	}

	public void sendStringCommand(String str)
	{
		// Command 18 carries the string as toast content to the bound clients.
		LoginCmd _cmd = LoginCmd.create(18);
		_cmd.setToastContent(str);
		this.postProcessMessage(_cmd);
	}

	private void setServicePid(int _pid)
	{
		// Records the pid a client reports on bind; onDestroy kills that process when it differs
		// from this one.
		CoService.servicePid = _pid;
	}

	private void sendNetMessage(ProtocolBase _prc)
	{
		// Every protocol object reaches the network loop through here, both at registration and
		// when sent.
		this.netWorkMgrLoop.sendProtocol(_prc);
	}

	public void postProcessMessage(BasePM _pm)
	{
		// Passes false as the immediate flag, unlike sendProcessMessageImmediate, which passes
		// true.
		this.processRouter.enqueue(_pm, false);
	}

	public void sendProcessMessageImmediate(BasePM _pm)
	{
		this.processRouter.enqueue(_pm, true);
	}

	public void registerMsgHandler(int _keyCode, NotifyDispatcher.NotifyCallback callback)
	{
		// Handlers are keyed by integer code; the constructor registers the client-message
		// handlers through this method.
		this.processRouter.addListener(_keyCode, callback);
	}

	public void shutdownService(int _errorCode)
	{
		// Command 14 is sent immediately with the error code as dialog type, before closeService
		// tears down messaging.
		LoginCmd _cmd = LoginCmd.create(14);
		_cmd.setDialogType(_errorCode);
		this.sendProcessMessageImmediate(_cmd);
		this.closeService();
		// stopSelf leads to onDestroy, which calls closeService a second time.
		this.stopSelf();
	}

	// 初始化各种protocol handler
	private void registerProtocolHandlers()
	{
		// Each protocol is built with the service and handed to the loop in this order; the loop
		// must already exist.
		this.sendNetMessage(new TokenProtocol(this));
		this.sendNetMessage(new FastAuthProtocol(this));
		this.sendNetMessage(new LoginProtocol(this));
		this.sendNetMessage(new VerifyLoginProtocol(this));
		this.sendNetMessage(new SelfInfoProtocol(this));
		this.sendNetMessage(new FriendVerifyModeProtocol(this));
		this.sendNetMessage(new QrCodeLoginProtocol(this));
		this.sendNetMessage(new CompanyLimitProtocol(this));
		this.sendNetMessage(new TopRecentlyTalkerProtocol(this));
		this.sendNetMessage(new GlobalSettingsProtocol(this));
		this.sendNetMessage(new QrCodeLoginCheckProtocol(this));
		this.sendNetMessage(new GetLsListProtocol(this));
		this.sendNetMessage(new PostLoginInitProtocol(this));
		this.sendNetMessage(new CreateDiscussGroupProtocol(this));
		this.sendNetMessage(new DisGroupExitProtocol(this));
		this.sendNetMessage(new GroupTitleProtocol(this));
		this.sendNetMessage(new DisGroupInviteProtocol(this));
		this.sendNetMessage(new GroupQuitProtocol(this));
		this.sendNetMessage(new NormalGroupQueryProtocol(this));
		this.sendNetMessage(new GroupFlagProtocol(this));
		this.sendNetMessage(new GroupDismissNoticeProtocol(this));
		this.sendNetMessage(new GroupMemberRemoveProtocol(this));
		this.sendNetMessage(new RecentContactProtocol(this));
		this.sendNetMessage(new CoGroupLoginProtocol(this));
		this.sendNetMessage(new ServerCloseNotifyProtocol(this));
		this.sendNetMessage(new FriendStateProtocol(this));
		this.sendNetMessage(new NsMutiPlatform(this));
		this.sendNetMessage(new ServerTimeProtocol(this));
		this.sendNetMessage(new HeartbeatProtocol(this));
		this.sendNetMessage(new EmptyRequestProtocol(this));
		this.sendNetMessage(new TriggerProtocol(this));
		this.sendNetMessage(new SendChatProtocol(this));
		this.sendNetMessage(new ReceiveChatProtocol(this));
		this.sendNetMessage(new RecallMsgProtocol(this));
		this.sendNetMessage(new MsgConfirmProtocol(this));
		this.sendNetMessage(new SendMsgConfirmProtocol(this));
		this.sendNetMessage(new RecallMsgNotifyProtocol(this));
		this.sendNetMessage(new QueryRecallChatProtocol(this));
		this.sendNetMessage(new ReadAudioProtocol(this));
		this.sendNetMessage(new UserInfoProtocol(this));
		this.sendNetMessage(new FindFriendGroupProtocol(this));
		this.sendNetMessage(new AddFriendVerifyProtocol(this));
		this.sendNetMessage(new AddFriendNotifyProtocol(this));
		this.sendNetMessage(new PropagandaBoxProtocol(this));
		this.sendNetMessage(new ModifyInfoProtocol(this));
		this.sendNetMessage(new GetContactBlackList(this));
		this.sendNetMessage(new RecommendFriendProtocol(this));
		this.sendNetMessage(new NormalGroupOperate(this));
		this.sendNetMessage(new GroupModInfoProtocol(this));
		// The single-type import of the group package's GroupMemberProtocol takes precedence over
		// the wildcard imports, so this name resolves to that class.
		this.sendNetMessage(new GroupMemberProtocol(this));
		this.sendNetMessage(new NorGroupJoinProtocol(this));
		this.sendNetMessage(new DisGroupJoinProtocol(this));
		this.sendNetMessage(new ContentProtocol(this));
		this.sendNetMessage(new PushTokenProtocol(this));
		this.sendNetMessage(new FriendSpProtocol(this));
		this.sendNetMessage(new SetCalendarFlagProtocol(this));
		this.sendNetMessage(new RemindAddProtocol(this));
		this.sendNetMessage(new RemindFetchProtocol(this));
		this.sendNetMessage(new RemindDeleteProtocol(this));
		this.sendNetMessage(new RemindModifyProtocol(this));
		this.sendNetMessage(new RemindDoneProtocol(this));
		this.sendNetMessage(new RemindLoadProtocol(this));
		this.sendNetMessage(new WebUrlProtocol(this));
		this.sendNetMessage(new NoopProtocol(this));
		this.sendNetMessage(new WebFileProtocol(this));
		this.sendNetMessage(new LoginQueryProtocol(this));
		this.sendNetMessage(new PhotoVoiceUrlProtocol(this));
		this.sendNetMessage(new ChatSessionProtocol(this));
		this.sendNetMessage(new TopRecentTalkerProtocol(this));
		this.sendNetMessage(new ChatRecordQueryProtocol(this));
		this.sendNetMessage(new FullNetChatRecordFriendProtocol(this));
		this.sendNetMessage(new ChatRecordQueryAltProtocol(this));
		this.sendNetMessage(new PushSettingProtocol(this));
		this.sendNetMessage(new ModMemoProtocol(this));
		this.sendNetMessage(new NsAddMemoProtocol(this));
		this.sendNetMessage(new NsDelMemoProtocol(this));
		this.sendNetMessage(new NsGetMemoIndexProtocol(this));
		this.sendNetMessage(new ModMemoContentProtocol(this));
		this.sendNetMessage(new NsGetMemoContentProtocol(this));
		this.sendNetMessage(new NsAddMemoLabelProtocol(this));
		this.sendNetMessage(new GetMemoLabelProtocol(this));
		this.sendNetMessage(new ModMemoLabelProtocol(this));
		this.sendNetMessage(new NsDelMemoLabelProtocol(this));
		this.sendNetMessage(new NotifySettingsProtocol(this));
		this.sendNetMessage(new UploadLogProtocol(this));
		this.sendNetMessage(new GroupMemberManageProtocol(this));
		this.sendNetMessage(new GroupInfoQueryProtocol(this));
		this.sendNetMessage(new GetCompanyInfo(this));
		this.sendNetMessage(new UserLimitCheckProtocol(this));
		this.sendNetMessage(new RequestShareBriefProtocol(this));
		this.sendNetMessage(new GetSpecialAccount(this));
		this.sendNetMessage(new NotifyRecordProtocolTypeOne(this));
		this.sendNetMessage(new UserSignInfoProtocol(this));
		this.sendNetMessage(new GetActiveUserCount(this));
		this.sendNetMessage(new GroupMemberIdsProtocol(this));
		this.sendNetMessage(new GroupSortProtocol(this));
		this.sendNetMessage(new QueryDelChatProtocol(this));
		this.sendNetMessage(new FriendVerifyModeProtocol2(this));
		this.sendNetMessage(new NotifyRecordProtocolTypeZero(this));
		this.sendNetMessage(new EnterpriseProfileProtocol(this));
		this.sendNetMessage(new ClientSettingProtocol(this));
		this.sendNetMessage(new NotifyRecordProtocolTypeTwo(this));
		this.sendNetMessage(new ChatFingerprintProtocol(this));
		this.sendNetMessage(new WebUrlProtocol2(this));
		this.sendNetMessage(new ContactInfoProtocol(this));
		this.sendNetMessage(new RecentChatProtocol(this));
		this.sendNetMessage(new ShortCodeProtocol(this));
		this.sendNetMessage(new CoGroupInfoProtocol(this));
		this.sendNetMessage(new NormalGroupInfoProtocol(this));
		this.sendNetMessage(new GroupMemberSyncProtocol(this));
		this.sendNetMessage(new FriendInfoProtocol(this));
		this.sendNetMessage(new GroupQueryProtocol(this));
		this.sendNetMessage(new DeleteWebFileProtocol(this));
		this.sendNetMessage(new DepartmentGroupProtocol(this));
		this.sendNetMessage(new GroupAllMemberProtocol(this));
		// Fully qualified because the unqualified name resolves to the group package's class; the
		// two are different protocols.
		this.sendNetMessage(new com.norraVik.protocol.GroupMemberProtocol(this));
		this.sendNetMessage(new GroupModFlagProtocol(this));
		this.sendNetMessage(new GroupMonitorProtocol(this));
		this.sendNetMessage(new ChatRecordQueryWithTimeProtocol(this));
		this.sendNetMessage(new OfficeAssistantChatProtocol(this));
		this.sendNetMessage(new AddFriendVerifyProtocol2(this));
		this.sendNetMessage(new QueryNickNamesProtocol(this));
		this.sendNetMessage(new LoginOptionProtocol(this));
		this.sendNetMessage(new WebVisitorInfoProtocol(this));
		this.sendNetMessage(new DisGroupQueryProtocol(this));
		this.sendNetMessage(new FriendQueryProtocol(this));
		this.sendNetMessage(new CompanyInfoProtocol(this));
		this.sendNetMessage(new BatchChatInfoProtocol(this));
		this.sendNetMessage(new UserInfoUpdateProtocol(this));
		this.sendNetMessage(new BackStagePrivilegeProtocol(this));
		this.sendNetMessage(new UserListQueryProtocol(this));
		this.sendNetMessage(new GetInactiveUser(this));
		this.sendNetMessage(new BatchActiveUserProtocol(this));
		this.sendNetMessage(new CreateNormalGroupProtocol(this));
		this.sendNetMessage(new SmsRemainProtocol(this));
		this.sendNetMessage(new UserCellPhoneProtocol(this));
		this.sendNetMessage(new FirstLoginNotifyProtocol(this));
		this.sendNetMessage(new WebVisitorShieldProtocol(this));
		this.sendNetMessage(new GetGroupBindInfo(this));
		this.sendNetMessage(new GetCompanyContactUids(this));
		this.sendNetMessage(new GetContactPhone(this));
		this.sendNetMessage(new SendStringProtocol(this));
		this.sendNetMessage(new AppBoardImagesProtocol(this));
		this.sendNetMessage(new UnremindMsgNotifyProtocol(this));
		this.sendNetMessage(new AutoAddGroupInfoProtocol(this));
		this.sendNetMessage(new AutoAddGroupSettingProtocol(this));
		this.sendNetMessage(new WebAppMaterialProtocol(this));
		this.sendNetMessage(new AttentionStatusProtocol(this));
		this.sendNetMessage(new SubmitSignProtocol(this));
		this.sendNetMessage(new SetInviteStatusProtocol(this));
		this.sendNetMessage(new WebTimeProtocol(this));
		this.sendNetMessage(new GetGroupSignInfo(this));
		this.sendNetMessage(new MemberStateProtocol(this));
		this.sendNetMessage(new StaffInviteProtocol(this));
		this.sendNetMessage(new GetInviteStatusProtocol(this));
		this.sendNetMessage(new SignSettingProtocol(this));
		this.sendNetMessage(new DeleteWebAppNotifyProtocol(this));
		this.sendNetMessage(new LockStateProtocol(this));
		this.sendNetMessage(new NsWorkTaskProtocol(this));
		this.sendNetMessage(new DeleteStaffProtocol(this));
		this.sendNetMessage(new SetSignSettingProtocol(this));
		this.sendNetMessage(new GetAppGuideInfo(this));
		this.sendNetMessage(new ModAppGuideInfo(this));
		this.sendNetMessage(new UpdateGuideMaxVersion(this));
		this.sendNetMessage(new ModifyStaffInfoProtocol(this));
		this.sendNetMessage(new SetPasswordProtocol(this));
		this.sendNetMessage(new ApplyGroupInfoProtocol(this));
		this.sendNetMessage(new WebChatMsgStateProtocol(this));
		this.sendNetMessage(new SetNameProtocol(this));
		this.sendNetMessage(new ApplyJoinCompanyProtocol(this));
		this.sendNetMessage(new GetJobListProtocol(this));
		this.sendNetMessage(new HkIdListProtocol(this));
		this.sendNetMessage(new LeaveEnterpriseProtocol(this));
		this.sendNetMessage(new PhoneInviteProtocol(this));
		this.sendNetMessage(new GetLoginDeviceProtocol(this));
		this.sendNetMessage(new PicInfoProtocol(this));
		this.sendNetMessage(new SearchCompanyProtocol(this));
		this.sendNetMessage(new ApplyFriendInfoProtocol(this));
		this.sendNetMessage(new QueryUidListProtocol(this));
		this.sendNetMessage(new RealTimeVoiceProtocol(this));
		this.sendNetMessage(new RtvChannelProtocol(this));
		this.sendNetMessage(new SearchChatMsgProtocol(this));
		this.sendNetMessage(new NotifyNewAdminProtocol(this));
		this.sendNetMessage(new PmForwardProtocol(this));
		this.sendNetMessage(new DeleteMessagesProtocol(this));
		this.sendNetMessage(new FilterWordCheckProtocol(this));
		this.sendNetMessage(new CommonTipsProtocol(this));
		this.sendNetMessage(new DeleteWebFileNotifyProtocol(this));
		this.sendNetMessage(new VideoCallCreateProtocol(this));
		this.sendNetMessage(new VideoCallInviteProtocol(this));
		this.sendNetMessage(new DismissEnterpriseVerifyProtocol(this));
		this.sendNetMessage(new AttendanceProtocol(this));
		this.sendNetMessage(new VideoCallDeleteProtocol(this));
		this.sendNetMessage(new CancelEnterpriseProtocol(this));
		this.sendNetMessage(new VideoCallDeleteNotifyProtocol(this));
		this.sendNetMessage(new VideoCallJoinProtocol(this));
		this.sendNetMessage(new VideoCallStartProtocol(this));
		this.sendNetMessage(new VideoCallRejectProtocol(this));
		this.sendNetMessage(new VideoCallOperatorProtocol(this));
		this.sendNetMessage(new DestructMsgProtocol(this));
		this.sendNetMessage(new QueryNoParamProtocol(this));
		this.sendNetMessage(new GlobalSettingsProtocol2(this));
		this.sendNetMessage(new HardwareStartProtocol(this));
		this.sendNetMessage(new QrCodeLoginCheckProtocol2(this));
		this.sendNetMessage(new QrCodeWebLoginProtocol(this));
		this.sendNetMessage(new QrCodeCommonLoginProtocol(this));
		this.sendNetMessage(new AppPayServiceProtocol(this));
		this.sendNetMessage(new CrmDataProtocol(this));
		this.sendNetMessage(new ReportViolationProtocol(this));
		this.sendNetMessage(new ReportStateCheckProtocol(this));
	}

	// 注册来自activity进程的消息处理
	private void registerActivityHandlers()
	{
		// Code 50000 is registered with a handler that does nothing.
		this.registerMsgHandler(50000, new NotifyDispatcher.NotifyCallback() {
			@Override
			public void onMessage(Message msg) {
			}
		});
		// activity 绑定/解绑
		this.registerMsgHandler(50001, new NotifyDispatcher.NotifyCallback() {
			@Override
			public void onMessage(Message msg) {
				// Sub-command 0 registers a client keyed by its activity code and replies to it;
				// any other sub-command removes the client with that code.
				ActivityInfoMessage _activityMsg = ActivityInfoMessage.fromBundle(msg.getData());
				String _actName = _activityMsg.getActivityName();
				int _actCode = _activityMsg.getActivityCode();
				if(_activityMsg.getSubCMD() == 0)
				{
					// The client's replyTo messenger is stored, so later posted messages can reach
					// that client.
					CoService.this.processRouter.addClient(_actCode, msg.replyTo);
					setServicePid(_activityMsg.getActivityProcessId());
					// Replies with this process's pid; the unqualified hashCode is the anonymous
					// callback's own, since that class has the method.
					postProcessMessage(ActivityInfoMessage.create(0, android.os.Process.myPid(), hashCode(), "CoService"));
					ActivityInfoMessage.sendSyncTime(CoService.this);

					// Only a bind from InitializeActivity flushes the pending list, while every
					// bind flushes the deferred list.
					if(_actName.equals(InitializeActivity.class.getName()))
					{
						Logger2.debug("CoService unbind sendAutoLoginPM _actName=" + _actName + ",_actCode=" + _actCode);
						sendPendingMessages();
					}
					sendDeferredMessages();
				}
				else
				{
					Logger2.debug("CoService unbind _actName=" + _actName + ",_actCode=" + _actCode);
					CoService.this.processRouter.removeClient(_actCode);
				}
			}
		});
		// 登录消息处理
		this.registerMsgHandler(5, new NotifyDispatcher.NotifyCallback() {
			@Override
			public void onMessage(Message msg) {
				// Login message: in states 1 or 3 the client gets the existing login result, and
				// in any other state local data is loaded for the given user.
				UserInfoData data = UserInfoData.fromBundle(msg.getData());
				String className = data.getClassName();
				if(processStateMgr.getCurrentStateId() == 1 || processStateMgr.getCurrentStateId() == 3)
				{
					UserProfileData.sendProfile(CoService.this);
					LoginCmd _cmd = LoginCmd.create(1);
					if(className != null)
					{
						_cmd.setClassName(className);
					}
					// The account must exist for the session userId in these states, because it is
					// dereferenced at once.
					GroupObject _lu = objManager.getAccount(loginSession.userId);
					_cmd.setDigitId(_lu.getDigitId());
					_cmd.setLoginReturnType(_lu.getLoginReturnType());
					_cmd.setPhone(_lu.getPhone());
					_cmd.setLoginType(loginSession.retry);
					// Unlike the login-input handler, this reply also requires the session's
					// rankIndex to be 1 before it reports a personal account.
					_cmd.setPersonalAccount(_lu.isPersonalAccount() && getMsgKeyHolder().rankIndex == 1);
					_cmd.setFlagThree(loginSession.hidden);
					postProcessMessage(_cmd);
					// The current state follows the login command, so a client receives the result
					// before the state.
					StateMessage _state = StateMessage.createWithState(processStateMgr.getCurrentStateId());
					postProcessMessage(_state);
				}
				else
				{
					// Loads the user's local data from the name and digit id, then prepares
					// contact search.
					InitLocalDataOp.run(
							data.getUserName(),
							data.getDigitId(),
							className,
							CoService.this);
					noticeManager.prepareSearch();
				}
			}
		});
		// 登录信息输入
		this.registerMsgHandler(0, new NotifyDispatcher.NotifyCallback() {
			@Override
			public void onMessage(Message msg) {
				// Login input: in state 2, or in state 3 without force, the existing result is
				// replayed; otherwise, with force or in state 0, a new LoginOp starts. In state 1
				// without force, neither branch runs and the request is ignored.
				int _state = processStateMgr.getCurrentStateId();
				UserProfileData data = UserProfileData.fromBundle(msg.getData());
				String _activityName = data.getTextTen();
				String _account = data.getTextTwo();
				String _phone = data.getTextSixteen();
				byte _retry = data.getByteSeventeen();
				byte _anonymity = data.getByteEighteen();
				byte _hidden = data.getByteNineteen();
				boolean _quick = data.isUserInputPassword();
				boolean _force = data.isFlagFifteen();
				if((!_force && _state == 3) || _state == 2)
				{
					UserProfileData.sendProfile(CoService.this);
					LoginCmd _cmd = LoginCmd.create(1);
					GroupObject _lu = objManager.getAccount(loginSession.userId);
					if(_activityName != null)
					{
						_cmd.setClassName(_activityName);
					}
					_cmd.setLoginReturnType(_lu.getLoginReturnType());
					_cmd.setDigitId(_lu.getDigitId());
					_cmd.setPhone(_lu.getPhone());
					_cmd.setLoginType(loginSession.retry);
					_cmd.setPersonalAccount(_lu.isPersonalAccount());
					_cmd.setFlagThree(loginSession.hidden);
					postProcessMessage(_cmd);
					StateMessage _pm = StateMessage.createWithState(processStateMgr.getCurrentStateId());
					postProcessMessage(_pm);
				}
				else if(_force || _state == 0)
				{
					// Reached only for state 0 or a forced login. A forced login is flagged as not
					// normal through isNetCheck.
					String _pass = data.getTextThree();
					boolean _remember = data.isFlagEleven();
					String _digitId = data.getTextTwelve();
					int _passType = data.getIntFourteen();
					Logger2.verbose("Coservice, LoginPM, _pass Type: " + _passType);
					// 需要获取一次网络状态，由于网络状况改变之后系统发广播可能会晚一点
					CoService.this.netWorkStateMgr.refreshNetworkState();
					LoginOp.LoginRequest request = new LoginOp.LoginRequest(_account, _pass, _digitId, _passType);
					request.clsName = _activityName;
					request.isUserInputPsd = _quick;
					request.isNetCheck = ! _force;
					request.isRelogin = false;
					request.isFirstLogin = _remember;
					request.extra = _phone;
					request.flagA = _retry;
					request.flagB = _hidden;
					request.flagC = _anonymity;
					// Pass types 1 and 2 mark a token login, and any other type clears it; for
					// example, type 0 gives false.
					loginSession.tokenLogin = _passType == 1 || _passType == 2;
					LoginOp.start(CoService.this, request);
				}
			}
		});
		this.registerMsgHandler(50004, new NotifyDispatcher.NotifyCallback() {
			@Override
			public void onMessage(Message msg) {
				// Objects are cleared and a trigger sent; then every other client gets an
				// ActivityCodeMessage in getClientIds order, with the requester last. For clients
				// 3, 5 and 7 asking from 5, the codes post as 3, 7, 5.
				clearObjectsIfNeeded();
				TriggerProtocol.sendTrigger(CoService.this);
				int _fromContext = ActivityQueryMessage.fromBundle(msg.getData()).getActivityCode();
				for(Integer _context: CoService.this.processRouter.getClientIds())
				{
					int _code = _context;
					if(_code != _fromContext)
					{
						postProcessMessage(ActivityCodeMessage.create(_code));
					}
				}
				postProcessMessage(ActivityCodeMessage.create(_fromContext));
			}
		});
		this.registerMsgHandler(2, new NotifyDispatcher.NotifyCallback() {
			@Override
			public void onMessage(Message msg) {
				// The sub-command is read for each item, so every entry in one message goes to the
				// same case.
				ItemListMessage _pm = ItemListMessage.fromBundle(msg.getData());
				int _size = _pm.getCount();
				for(int i = 0; i < _size; i++)
				{
					String _key = _pm.getText(i);
					switch(_pm.getSubCMD())
					{
					case 0:
						sendUserMessage(_key, _pm.isEnabled());
						break;
					case 1:
					{
						// Hash type 4 keys are app objects whose icons download on the delay
						// manager, skipped when the icon path is empty; other keys are cast to
						// ChatSession and their thumbnail goes to the HTTP download manager.
						if(BaseChatObject.parseHashType(_key) == 4)
						{
							AppObject _app = (AppObject)objManager.getObjectByKey(_key);
							if(!_app.getIconPath().equals(""))
							{
								DownloadHeadTask _iconTask = new DownloadHeadTask(CoService.this, _app.getHashKey(), _app.getIconPath(), _app.getIconKey());
								delayTask.addTask(_iconTask);
							}
							break;
						}
						ChatSession session = (ChatSession)objManager.getObjectByKey(_key);
						DownloadHeadTask _iconTask = new DownloadHeadTask(CoService.this, session.getHashKey(), session.getImagePath(), session.getThumbnailName());
						httpDownloadTask.addTask(_iconTask);
						break;
					}
					case 5:
						sendObjectMessage(_key, _pm.isEnabled());
						break;
					case 6:
					{
						int _msgHash = BaseChatObject.parseHashId(_key);
						// Sets the group's mode to the message's total count, then saves that
						// group to the database.
						objManager.getCoGroup(_msgHash).setMode(_pm.getTotalCount());
						cacheManager.getCogroupTable().saveGroup(objManager, _msgHash);
						break;
					}
					case 7:
					{
						int _len = _pm.getCount();
						// Acts only on the first pass, building one sub-command 3 message with
						// every item, so it is posted once. With a count of 3, pass 0 writes
						// entries 0 to 2 and passes 1 and 2 do nothing.
						if(i == 0 && _len >= 1)
						{
							ItemListMessage _insertPM = ItemListMessage.ofSubCmd(3);
							_insertPM.setCount(_len);
							for(int j = 0; j < _len; j++)
							{
								objManager.getObjectByKey(_pm.getText(j)).writeToPacketWithFlag(_insertPM, j, _pm.isEnabled());
							}
							postProcessMessage(_insertPM);
						}
						break;
					}
					case 8:
					{
						// Fields are read at index 0; the tag list is joined with "|", so a, b, c
						// becomes "a|b|c" before it is passed on.
						int msgHashId = _pm.getMeasureHeight(0);
						String msgId = _pm.getNickname(0);
						String dateTime = _pm.getAvatarUrl(0);
						ArrayList<String> imgList = _pm.getTagList(0);
						StringBuilder realImgs = new StringBuilder();
						for(int j = 0; j < imgList.size(); j++)
						{
							realImgs.append(imgList.get(j));
							if(j != imgList.size() - 1)
							{
								realImgs.append("|");
							}
						}
						Logger2.wtf("realTimeVoice ", "CoService(onActivityMsg) : pic=" + realImgs);
						FriendSpProtocol.setRealTimeVoice(CoService.this, msgHashId, msgId, dateTime, realImgs.toString());
						break;
					}
					default:
						break;
					}
				}
			}
		});
		this.registerMsgHandler(6, new NotifyDispatcher.NotifyCallback() {
			@Override
			public void onMessage(Message msg) {
				LoginCmd _pm = LoginCmd.fromBundle(msg.getData());
				switch(_pm.getSubCMD())
				{
				// Sub-command 7 disables the session, closes the service and wipes messages and
				// objects; sub-command 8 only wipes.
				case 7:
					loginSession.enabled = false;
					closeService();
					clearAllData();
					break;
				case 8:
					Logger2.debug("clean all data BG");
					clearAllData();
					break;
				case 10:
					shutdownService(_pm.getDialogType());
					break;
				case 11:
					// Sends an empty request and clears the saved background-login flag, so the
					// next onCreate does not log in automatically.
					EmptyRequestProtocol.sendRequest(CoService.this);
					clearHistoryLogin();
					break;
				case 12:
					EmptyRequestProtocol.sendRequest(CoService.this);
					clearHistoryLogin();
					// Full logout: the start-push flag is cleared and saved, the session disabled,
					// objects cleared, the service closed and the draft dropped.
					settingData.needStartPush = false;
					saveSettingData();
					loginSession.enabled = false;
					clearObjectsIfNeeded();
					closeService();
					CoServiceHelper.cancelOp("loginOP");
					objManager.clearCurrentDraft();
					break;
				case 13:
				{
					// State changes only when the flag equals readyShowNotify, which then becomes
					// its opposite; showing also cancels types 1 and 10. For example, with ready
					// true and show true, ready becomes false, while show false leaves ready true.
					boolean _show = _pm.isInRecentView();
					if(_show == readyShowNotify)
					{
						readyShowNotify = ! _show;
						if(_show)
						{
							NotificationMgr.cancelAllNotify(CoService.this, new NotificationMgr.NotifyFilter()
							{
								@Override
								public boolean accept(String _identifier, int _notifyType)
								{
									return _notifyType == 1 || _notifyType == 10;
								}
							});
						}
						Logger2.debug("CoService, front_in_recent_view, readyShowNotify=" + readyShowNotify);
					}
					break;
				}
				case 17:
					// Both counters are reset only when the push counter exists, but all
					// notifications are cancelled in either case.
					if(pushManager != null)
					{
						pushManager.resetCount();
						pushManager.clearTypeCounts();
					}
					NotificationMgr.cancelAllNotify(CoService.this, null);
					break;
				case 23:
				{
					String _phone = _pm.getPhone();
					GetVerifyCodeTask _task = new GetVerifyCodeTask(CoService.this, _phone);
					getHttpUploadTaskMgr().addTask(_task);
					break;
				}
				case 30:
				{
					ImageCodeTask imageTask = new ImageCodeTask(CoService.this);
					getHttpUploadTaskMgr().addTask(imageTask);
					break;
				}
				case 31:
					getFileManager().getStorage().deleteOldLogs(0);
					break;
				case 33:
				{
					// The account's draft text is used as the user name, and its digit id is
					// attached before the exception data is sent.
					BaseExceptionData data = _pm.getExceptionData();
					GroupObject account = objManager.getAccount(loginSession.userId);
					data.setUserName(account.getDraftText());
					data.setDigitId(account.getDigitId());
					Logger2.info("debugTest", "CoService(SUB_SEND_EXCEPTION_DATA) : " + (int) data.getExceptionType() + " , " + data.getExceptionDetail());
					SendChatProtocol.sendExceptionDetail(data);
					break;
				}
				case 34:
					voiceVibrateManager.vibrate();
					break;
				case 35:
					QueryNoParamProtocol.sendEmptyRequest();
					break;
				case 36:
					sendDeviceCheckInfo();
					break;
				default:
					break;
				}
			}
		});
		// 状态查询
		this.registerMsgHandler(12, new NotifyDispatcher.NotifyCallback() {
			@Override
			public void onMessage(Message msg) {
				int _state = processStateMgr.getCurrentStateId();
				postProcessMessage(StateMessage.createWithState(_state));
			}
		});
		this.registerMsgHandler(9, new NotifyDispatcher.NotifyCallback() {
			@Override
			public void onMessage(Message msg) {
				SearchRequest _operation = SearchRequest.fromBundle(msg.getData());
				noticeManager.handleRequest(_operation);
			}
		});
		this.registerMsgHandler(15, new NotifyDispatcher.NotifyCallback() {
			@Override
			public void onMessage(Message msg) {
				GroupJoinPM _groupPM = GroupJoinPM.fromBundle(msg.getData());

				switch(_groupPM.getSubCMD())
				{
				case 0:
					// Sub-command 1 resolves the user from the hash key and searches by that
					// user's digit id.
					FindFriendGroupProtocol.sendFindBySearchString(CoService.this, _groupPM);
					break;
				case 1:
				{
					FriendEntry _member = objManager.getUser(BaseChatObject.parseHashId(_groupPM.getHashKey()));
					FindFriendGroupProtocol.sendFindByDigitId(CoService.this, _member.getDigid());
					break;
				}
				case 2:
					// isNeedCheckOut chooses between sending the friend verification with a
					// message or without one.
					if(_groupPM.isNeedCheckOut())
					{
						AddFriendVerifyProtocol.sendVerifyWithMessage(CoService.this, _groupPM);
						break;
					}
					AddFriendVerifyProtocol.sendVerifyWithoutMessage(CoService.this, _groupPM);
					break;
				case 4:
				{
					String _remark = _groupPM.getHashKey();
					// Sub-commands 4 and 5 take the draft text of friend list 1 as the key and do
					// nothing when that list is absent.
					FriendList _list = objManager.getFriendSp(1);
					if(_list != null)
					{
						String _key = _list.getDraftText();
						AddFriendVerifyProtocol.sendVerifyByRemark(CoService.this, _key, _remark);
					}
					break;
				}
				case 5:
				{
					List<Integer> _digitList = _groupPM.getFidList();
					FriendList _lists = objManager.getFriendSp(1);
					if(_lists != null)
					{
						String _key = _lists.getDraftText();
						AddFriendVerifyProtocol.sendRecommendVerify(CoService.this, _key, _digitList);
					}
					break;
				}
				default:
					break;
				}
			}
		});
		// 更新
		this.registerMsgHandler(17, new NotifyDispatcher.NotifyCallback() {
			@Override
			public void onMessage(Message msg) {
				switch(FileProgressMessage.fromBundle(msg.getData()).getSubCMD())
				{
				case 1:
				{
					// In state 0 no update task starts; instead, notification 7 is cancelled,
					// progress sub-command 2 is posted and push notifications are cleared.
					if(processStateMgr.getCurrentStateId() == 0)
					{
						NotificationMgr.cancelNotifyWithExtra(CoService.this, 7, null);
						FileProgressMessage _text = FileProgressMessage.createWithSubCmd(2);
						postProcessMessage(_text);
						NotificationMgr.clearPushNotify(CoService.this);
						break;
					}
					Logger2.info("ccUpdateInfo", "CoService, handlePM, userOptUpdate.");
					// A user-requested update ignores the 3G check and is stored in updateTask so
					// sub-command 4 can stop it.
					CcUpdateTask.UpdateInfo _info = new CcUpdateTask.UpdateInfo(CoService.this);
					_info.set3GConsider(false);
					_info.setUserOpt(true);
					updateTask = new CcUpdateTask(CoService.this, _info);
					updateDownloadTask.addTask(updateTask);
					break;
				}
				case 3:
				{
					// Unlike sub-commands 1 and 5, this task is not stored in updateTask, so
					// sub-command 4 cannot reach it.
					CcUpdateTask.UpdateInfo _info = new CcUpdateTask.UpdateInfo(CoService.this);
					updateDownloadTask.addTask(new CcUpdateTask(CoService.this, _info));
					break;
				}
				case 4:
					Logger2.debug("更新 - 前台请求关闭下载更新的task");
					if(updateTask != null)
					{
						updateTask.stopKeepOnDownload();
					}
					break;
				case 5:
				{
					Logger2.info("ccUpdateInfo", "CoService, handlePM, forceUpdate.");
					CcUpdateTask.UpdateInfo _info = new CcUpdateTask.UpdateInfo(CoService.this);
					_info.setForceUpdate(true);
					updateTask = new CcUpdateTask(CoService.this, _info);
					updateDownloadTask.addTask(updateTask);
					break;
				}
				default:
					break;
				}
			}
		});
		// 网址处理
		this.registerMsgHandler(19, new NotifyDispatcher.NotifyCallback() {
			@Override
			public void onMessage(Message msg) {
				AppLinkRequest _pm = AppLinkRequest.fromBundle(msg.getData());
				switch(_pm.getSubCMD())
				{
				case 4:
				{
					String _url = _pm.getUrl();
					WebUrlProtocol.requestWpUrl(CoService.this, _url);
					break;
				}
				case 5:
					WebUrlProtocol2.requestMobileUrl(CoService.this);
					break;
				case 6:
					WebUrlProtocol2.requestPaidUrl(CoService.this);
					break;
				case 7:
					WebUrlProtocol2.requestSpecialUrl(CoService.this);
					break;
				case 9:
					WebUrlProtocol.requestAppUrl(
							_pm.getPriority(),
							BaseChatObject.parseHashId(_pm.getTitle()),
							_pm.getRequestSeq(),
							_pm.getAppId(),
							_pm.getApprovalFlag(),
							_pm.getAppUrlFix()
							);
					break;
				case 10:
					WebUrlProtocol.requestFlagValue(_pm.getCode());
					break;
				default:
					break;
				}
			}
		});

		this.registerMsgHandler(31, new NotifyDispatcher.NotifyCallback() {
			@Override
			public void onMessage(Message msg) {
				StaffListMessage _pm = StaffListMessage.fromBundle(msg.getData());
				// While offline, every staff request gets a sub-command 1 reply and is not
				// processed.
				if(!getNetWorkStateMgr().isConnected())
				{
					StaffListMessage text = StaffListMessage.createWithSubCmd(1);
					postProcessMessage(text);
				}
				else
				{
					switch(_pm.getSubCMD())
					{
					case 0:
					{
						int _len = _pm.getStaffSize();
						ArrayList<GroupMemberEntry> _memberList = new ArrayList<GroupMemberEntry>();
						for(int i = 0; i < _len; i++)
						{
							// Each member takes its position as its index, and the company id is
							// always read at index 0.
							_memberList.add(new GroupMemberEntry(i, _pm.getStaffName(i), _pm.getStaffPhone(i), _pm.getStaffDep(0, i), false));
						}
						int _type = _pm.getStaffType();
						int _id = _pm.getCompanyId(0);
						UserListQueryProtocol.sendUserList(CoService.this, _type, _id, _memberList);
						break;
					}
					case 3:
					{
						int _id = _pm.getCompanyId(0);
						GetInactiveUser.requestInactiveUser(CoService.this, _id);
						break;
					}
					case 4:
					{
						int _length = _pm.getStaffSize();
						int _id = _pm.getCompanyId(0);
						ArrayList<Integer> _userIdList = new ArrayList<Integer>();
						for(int i = 0; i < _length; i++)
						{
							_userIdList.add(_pm.getStaffUid(i));
						}
						BatchActiveUserProtocol.sendBatchActive(CoService.this, _userIdList, _id);
						break;
					}
					case 5:
					{
						int _length = _pm.getStaffSize();
						for(int i = 0; i < _length; i++)
						{
							String _phone = _pm.getStaffPhone(i);
							PhoneInviteProtocol.sendInvite(CoService.this, _phone);
						}
						break;
					}
					case 7:
					{
						int _inviteMode = _pm.getQrSize();
						int _companyId = _pm.getCompanyId(0);
						StaffInviteProtocol.sendStaffInvite(CoService.this, _inviteMode, _companyId);
						break;
					}
					case 8:
					{
						int _operation = _pm.getStatusType();
						int _count = _pm.getStaffSize();
						int _inviteeDigitId = _pm.getApplyId(0);
						int _companyId = _pm.getCompanyId(0);
						int _inviteId = _pm.getApplyTime(0);
						GetInviteStatusProtocol.sendRequest(CoService.this, (byte) _operation, _count, _inviteeDigitId, _inviteId, _companyId);
						break;
					}
					case 9:
					{
						// A staff status of 1 maps to 0 and any other value to 2; status 0, for
						// example, sends 2.
						int _accept = _pm.getStaffStatus(0) == 1 ? 0 : 2;
						SetInviteStatusProtocol.sendInviteStatus(CoService.this, _pm.getCompanyId(0), _pm.getApplyId(0), _accept);
						break;
					}
					case 10:
						objManager.getBgV().notifyPendingJobs(true, _pm.getCompanyId(0));
						break;
					case 12:
						ModifyStaffInfoProtocol.moveStaff(_pm.getCompanyId(0), _pm.getStaffUid(0), _pm.getStaffName(0));
						break;
					case 13:
						ModifyStaffInfoProtocol.addDepartment(CoService.this, _pm.getStaffUid(0), _pm.getStaffGender(0));
						break;
					case 14:
						try
						{
							JSONArray _jsArr = new JSONArray();
							int _length = _pm.getStaffDepartSize(0);
							for(int i = 0; i < _length; i++)
							{
								// Collects staff 0's departments into a JSON array; a
								// JSONException is only logged and nothing is sent.
								_jsArr.put(i, _pm.getStaffDep(0, i));
							}
							ModifyStaffInfoProtocol.sendStaffArray(CoService.this, _pm.getStaffUid(0), _pm.getCompanyId(0), _jsArr.toString());
						}
						catch(JSONException e)
						{
							Logger2.wtf("debug", "CoService(onActivityMsg) : jsArr is error");
							e.printStackTrace();
						}
						break;
					case 16:
						ModifyStaffInfoProtocol.setPermissions(CoService.this, _pm.getStaffUid(0), _pm.getCompanyId(0), _pm.getStaffJobId(0), _pm.getStaffJobName(0));
						break;
					case 17:
						GetLoginDeviceProtocol.sendRequest(getProtocolHandler());
						break;
					case 18:
					{
						ArrayList<Integer> _deleteList = new ArrayList<Integer>();
						int _size = _pm.getStaffSize();
						for(int i = 0; i < _size; i++)
						{
							_deleteList.add(_pm.getStaffUid(i));
						}
						// After deleting the staff, the login-device list is requested again.
						DeleteStaffProtocol.sendDeleteStaff(CoService.this, _pm.getCompanyId(0), _deleteList);
						GetLoginDeviceProtocol.sendRequest(getProtocolHandler());
						break;
					}
					case 19:
						FilterWordCheckProtocol.sendFilterWords(_pm.getFilterType(), _pm.getWords());
						break;
					case 20:
						ModifyStaffInfoProtocol.modifyNickname(_pm.getCompanyId(0), _pm.getStaffUid(0), _pm.getPrimaryText(0));
						break;
					case 21:
						ModifyStaffInfoProtocol.modifyPhone(_pm.getCompanyId(0), _pm.getStaffUid(0), _pm.getSecondaryText(0));
						break;
					default:
						break;
					}
				}
			}
		});
		// 企业信息请求
		this.registerMsgHandler(41, new NotifyDispatcher.NotifyCallback() {
			@Override
			public void onMessage(Message msg) {
				EnterpriseInfoRequest _requestEnterpriseInfo = EnterpriseInfoRequest.fromBundle(msg.getData());
				switch(_requestEnterpriseInfo.getSubCMD())
				{
					case 0:
						SearchCompanyProtocol.sendSearchCompanyList(CoService.this, _requestEnterpriseInfo.getSearchStr());
						break;
					case 1:
					{
						int _companyId = _requestEnterpriseInfo.getIntSlot1();
						String _verify = _requestEnterpriseInfo.getStringSlot21();
						ApplyJoinCompanyProtocol.sendApply(CoService.this, _companyId, _verify);
						break;
					}
					case 2:
						CancelEnterpriseProtocol.sendCancelEnterprise(CoService.this, _requestEnterpriseInfo.getIntSlot1());
						break;
					case 3:
						Logger2.wtf("debugTest", "TST CoService(onActivityMsg) : id=" + _requestEnterpriseInfo.getIntSlot1());
						// Leaving an enterprise is sent only when the session's user is found in
						// the object manager.
						if(objManager.getUser(loginSession.userId) != null)
						{
							LeaveEnterpriseProtocol.sendLeaveEnterprise(CoService.this, _requestEnterpriseInfo.getIntSlot1(), _requestEnterpriseInfo.getVerifyCode());
						}
						break;
					case 4:
						QueryUidListProtocol.sendQuery(CoService.this);
						break;
					case 5:
					{
						String _name = _requestEnterpriseInfo.getName();
						SetNameProtocol.sendName(CoService.this, _name);
						break;
					}
					case 7:
					{
						int _companyId = _requestEnterpriseInfo.getIntSlot1();
						GetCompanyInfo.sendGetCompanyInfo(CoService.this, _companyId);
						break;
					}
					case 10:
					{
						// Requests company info once for each entry id of the current account.
						for(int _companyId: getCurrentUser().getEntryIds())
						{
							GetCompanyInfo.sendGetCompanyInfo(CoService.this, _companyId);
						}
						break;
					}
					case 15:
						DismissEnterpriseVerifyProtocol.requestDismissVerify();
						break;
					default:
						break;
				}
				Logger2.verbose("debugTest", "CoService, onActivityMsg, " + debugEnabled);
			}
		});
		// Debug command handlers are registered last, after every client-message handler.
		DebugCommandHandler.registerHandler(this);
	}

	public void sendUserMessage(String id, boolean update)
	{
		// The screen asks for an object it shows; one still lacking its data is queried too.
		this.sendObjectMessage(id, update);
	}

	public void sendUserMessageDefault(String id)
	{
		sendUserMessage(id, false);
	}

	public void sendObjectUpdate(BaseChatObject _object)
	{
		sendObjectUpdateWithFlag(_object, false);
	}

	/**
	 * The packet is built and posted unconditionally, whereas sendObjectMessage posts only when
	 * the object returns a packet.
	 */
	public void sendObjectUpdateWithFlag(BaseChatObject _object, boolean _isBG)
	{
		BasePM _pm = _object.createPacket(_isBG);
		this.postProcessMessage(_pm);
	}

	private void sendObjectMessage(String _id, boolean _isBG)
	{
		// createPacketIfDirty returns null when there is nothing to send, and in that case nothing
		// is posted; the key must resolve to an object.
		ItemListMessage _pm = this.objManager.getObjectByKey(_id).createPacketIfDirty(_isBG);
		if(_pm != null)
		{
			this.postProcessMessage(_pm);
		}
	}

	public void sendObjectMessageRaw(BaseChatObject _object)
	{
		this.sendObjectUpdate(_object);
	}

	public void relogin()
	{
		// Goes through the synchronized performReLogin, so it serializes with relogins started
		// from onProgress.
		this.performReLogin();
	}

	private void loadHistoryUser()
	{
		// A missing history file leaves nothing to clear; otherwise the flag is cleared and the
		// file written back.
		String _path = this.getFileManager().getPath("MISC");
		HistoryLoginUser _hu = HistoryLoginUser.load(_path);
		if(_hu != null)
		{
			_hu.setNeedBGLogin(false);
			_hu.save(_path);
		}
	}

	private synchronized void performReLogin()
	{
		Logger2.info("CoService reLogin");
		// The offline-file login info is reset even when no relogin follows.
		this.offlineFileManager.getLoginInfo().reset();
		HistoryLoginUser _hu = HistoryLoginUser.load(this.getFileManager().getPath("MISC"));
		if(_hu == null)
		{
			Logger2.error("CoService history file not exit,can't reLogin");
		}
		else if(_hu.isNeedBGLogin() && this.netWorkStateMgr.isConnected())
		{
			LoginOp.LoginRequest _request = new LoginOp.LoginRequest(_hu.getDisplayAccount(), _hu.getPassword(), _hu.getDigitId(), 0);
			_request.clsName = MainActivity.class.getName();
			_request.isUserInputPsd = false;
			// Marked as a relogin only when a real-time voice channel is set, meaning its id is
			// not -1.
			_request.isRelogin = (this.getRealTimeVoiceMgr().getChannelId() == -1 ? false : true);
			_request.isNetCheck = true;
			LoginOp.start(this, _request);
		}
	}

	private void autoLogin()
	{
		int state = this.processStateMgr.getCurrentStateId();
		// Skipped in states 1 and 3; otherwise it logs in from the history file only when that
		// file requests background login.
		if(state == 1 || state == 3)
		{
			return;
		}
		String _path = this.miscStorage.getPath("MISC");
		HistoryLoginUser _hu = HistoryLoginUser.load(_path);
		if(_hu != null)
		{
			boolean needReLogin = _hu.isNeedBGLogin();
			Logger2.info("debug", "CoService(autoLogin) : " + needReLogin);
			if(needReLogin)
			{
				String account = _hu.getName();
				String password = _hu.getPassword();
				String digitId = _hu.getDigitId();
				// Local data is loaded from the stored name, while LoginOp receives the display
				// account; no target class is set.
				InitLocalDataOp.run(account, digitId, null, this);
				noticeManager.prepareSearch();
				LoginOp.LoginRequest _request = new LoginOp.LoginRequest(_hu.getDisplayAccount(), password, digitId, 0);
				_request.clsName = null;
				_request.isUserInputPsd = false;
				_request.isRelogin = false;
				_request.isNetCheck = true;
				LoginOp.start(this, _request);
			}
		}
	}

	private void loadSettingData()
	{
		SettingData2 data = SettingData2.load(this.miscStorage.getPath("MISC"));
		if(data != null)
		{
			// Only needStartPush is copied from the saved settings, and a missing file leaves the
			// defaults.
			this.settingData.needStartPush = data.needStartPush;
		}
		else
		{
			Logger2.debug("CoService, read SettingData from file, null");
		}
	}

	// 清除所有的消息和用户数据
	private void clearAllData()
	{
		// Chat state is reset before the object manager cleans up.
		this.chatMsgManager.resetChatState();
		this.objManager.cleanUp();
	}

	@Override
	public void onProgress(int _code, int _progress)
	{
		// Code -1 with a progress other than -1 takes the reconnect path: relogin if history
		// requests it, and stop the call's net-down timer. Any other pair starts that timer while
		// a call is active; for example, -1 and 0 reconnects, while -1 and -1 starts the timer.
		if(_code == -1 && _progress != -1)
		{
			HistoryLoginUser user = HistoryLoginUser.load(this.miscStorage.getPath("MISC"));
			if(user != null)
			{
				if(user.isNeedBGLogin())
				{
					this.performReLogin();
				}
			}
			else
			{
				Logger2.debug("relong HistoryLoginUserData is not exist");
			}
			Logger2.debug("realTimeVoice onNetWorkStateMgrChange cancelNetDownTimer state = " + this.getRealTimeVoiceMgr().getCallState());
			if(this.getRealTimeVoiceMgr().getCallState() != -1)
			{
				this.getRealTimeVoiceMgr().cancelNetDownTimer();
				this.getRealTimeVoiceMgr().setNetDownTimerActive(false);
			}
		}
		else if(this.getRealTimeVoiceMgr().getCallState() != -1)
		{
			this.getRealTimeVoiceMgr().startNetDownTimer();
		}
		// Runs after either branch, reporting connectivity and resetting the offline-file host's
		// network type.
		if(this.netWorkStateMgr.isConnected())
		{
			AbnormalReporter.onAppStateChanged(true);
		}
		this.offlineFileManager.getHostStore().resetNetworkType();
	}

	// 发送设备认证信息到activity端
	public void sendDeviceCheckInfo()
	{
		// No message is sent when no check string is known either in memory or in preferences.
		String _str = getDeviceCheckStr();
		if(_str == null)
		{
			Logger2.info("debugTest", "CoService(updateDeviceCheckInfo) : device check str is null");
		}
		else
		{
			LoginCmd _cmd = LoginCmd.create(36);
			// Command 36 carries the emulator check result computed from the stored string.
			_cmd.setFlagOne(EmulatorDetector.isAndroidEmulator(false, _str));
			this.postProcessMessage(_cmd);
		}
	}

	// 获取设备认证信息，内存中没有时从本地配置读取
	private String getDeviceCheckStr()
	{
		// The in-memory value wins; otherwise preferences are read and a found value is cached in
		// the session.
		String _str = this.loginSession.deviceCheckStr;
		if(_str != null)
		{
			Logger2.info("debugTest", "CoService(getDeviceCheckStr)1");
		}
		else
		{
			_str = AppInfoPrefs.create(this).getDeviceCheckFunctionStr();
			if(_str != null)
			{
				Logger2.info("debugTest", "CoService(getDeviceCheckStr)2");
				this.loginSession.deviceCheckStr = _str;
			}
			else
			{
				_str = null;
			}
		}
		return _str;
	}

	public void saveDeviceCheckStr(String _str)
	{
		Logger2.info("debugTest", "CoService(saveDeviceCheckStr)");
		// A null or empty string updates only memory and the emulator state; preferences are left
		// alone and no message goes out.
		if(TextUtils.isEmpty(_str))
		{
			this.loginSession.deviceCheckStr = "";
			EmulatorDetector.resetEmulatorState();
		}
		else if(_str.equals(this.loginSession.deviceCheckStr) == false)
		{
			this.loginSession.deviceCheckStr = _str;
			EmulatorDetector.resetEmulatorState();
			AppInfoPrefs.create(this).setDeviceCheckFunctionStr(_str);
			sendDeviceCheckInfo();
		}
	}

	public void joinCompany(MemberEntry2 member)
	{
		int companyId = member.getContactId();
		GroupObject user = this.objManager.getAccount(this.loginSession.userId);
		// The account picks a slot for the company, and the member takes that slot before it is
		// added.
		int slot = user.getEntrySlot(companyId);
		member.setSlot(slot);
		user.addEntry(member);
		Logger2.info("multipleEnterprise", "CoService(joinCompany) : " + companyId + " , " + slot);
		// The member and its company contact are saved in one transaction before the company
		// requests go out.
		this.cacheManager.beginTransaction(true);
		this.cacheManager.getShareTable().save(member);
		this.cacheManager.getPhoneContactTable().saveCompany(member.getContact());
		this.cacheManager.endTransaction();
		Logger2.debug("replaceFriends db end");

		// Fetches the new company's limits, privileges, info, sign settings, attendance rule,
		// web-app material and group login in turn.
		CompanyLimitProtocol.sendLimitType(companyId);
		BackStagePrivilegeProtocol.requestPrivilege(this, companyId);
		UserLimitCheckProtocol.sendUserLimitCheck(this, companyId);
		GetCompanyInfo.sendGetCompanyInfo(this, companyId);
		SignSettingProtocol.sendSignSettingRequest(this, companyId);
		AttendanceProtocol.getSimpleRuleData(companyId);
		WebAppMaterialProtocol.requestWebAppMaterial(this, companyId);
		CoGroupLoginProtocol.sendRequest(companyId);
	}

	public static boolean isServiceReady()
	{
		return CoService.serviceReady;
	}

	public static void setServiceReady(boolean _isReady)
	{
		CoService.serviceReady = _isReady;
	}

	public void clearHistoryLogin()
	{
		// Same steps as loadHistoryUser: clears the saved background-login flag when the file
		// exists.
		String _path = this.miscStorage.getPath("MISC");
		HistoryLoginUser _hu = HistoryLoginUser.load(_path);
		if(_hu != null)
		{
			_hu.setNeedBGLogin(false);
			_hu.save(_path);
		}
	}

	/**
	 * Objects are reset only when the recent list has been loaded.
	 */
	private void clearObjectsIfNeeded()
	{
		// The object manager is cleaned only after its background account reports it has loaded.
		if(this.objManager.getAccountBG().isLoaded())
		{
			this.objManager.cleanUp();
		}
	}

	public void updateSoundState(boolean _sound)
	{
		Logger2.info("dev settingData.msgVoice = " + this.backgroundDataMgr.getDataMgr().msgVoice + " / mediaOn = " + this.screenStateObserver.isVolumeOn() + ", " + this.voiceActive + ", " + this.screenStateObserver.isEnabled());
		// The ring stays off only when voiceActive is set and the observer is enabled; otherwise
		// the sound plays if msgVoice is on, and _sound becomes true either way. For example, with
		// voiceActive false, vibration follows msgVibrate whatever the caller passed.
		boolean _ringActive = this.voiceActive && this.screenStateObserver.isEnabled() ? false : true;
		if(_ringActive)
		{
			if(this.backgroundDataMgr.getDataMgr().msgVoice)
			{
				this.voiceVibrateManager.playMsgSound();
				_sound = _ringActive;
			}
			else
			{
				_sound = _ringActive;
			}
		}
		// When the ring is suppressed, vibration still happens if the caller passed true and
		// msgVibrate is on.
		if(_sound && this.backgroundDataMgr.getDataMgr().msgVibrate)
		{
			this.voiceVibrateManager.vibrate();
		}
	}

	public void startRingtone()
	{
		this.voiceVibrateManager.startRing();
	}

	public void stopSound()
	{
		this.voiceVibrateManager.stopRing();
	}

	public void saveSettingData()
	{
		// Saved under the same MISC path that loadSettingData reads at startup.
		this.settingData.saveForBackground(this.miscStorage.getPath("MISC"));
	}

	private void setVoiceActive(Boolean _voiceActive)
	{
		this.voiceActive = _voiceActive;
	}

	public boolean isVoiceActive()
	{
		return this.voiceActive;
	}

	public void addPendingMessage(BasePM _message)
	{
		// Queued until InitializeActivity binds; closeService drops the queue.
		this.pendingProcessMessages.add(_message);
	}

	private void clearPendingMessages()
	{
		if(this.pendingProcessMessages != null)
		{
			this.pendingProcessMessages.clear();
		}
	}

	public String getStringResource(int _id)
	{
		return getResources().getString(_id);
	}

	public void addDeferredMessage(BasePM _message)
	{
		// Queued until the next client bind with sub-command 0; closeService clears it.
		this.deferredProcessMessages.add(_message);
	}

	public boolean isReadyShowNotify()
	{
		return this.readyShowNotify;
	}

	public void sendPendingMessages()
	{
		// Posts in insertion order, then empties the list, so each message goes out once.
		for(int i = 0; i < this.pendingProcessMessages.size(); i++)
		{
			this.postProcessMessage(this.pendingProcessMessages.get(i));
		}
		this.pendingProcessMessages.clear();
	}

	public boolean hasProcessClients()
	{
		// True while at least one bound client is registered with the controller.
		return this.processRouter.getClientCount() > 0;
	}

	private void sendDeferredMessages()
	{
		for(int i = 0; i < this.deferredProcessMessages.size(); i++)
		{
			this.postProcessMessage(this.deferredProcessMessages.get(i));
		}
		this.deferredProcessMessages.clear();
	}

	public void resolveUid(String _newUid)
	{
		// Acts only when no user is selected, meaning userId is -1; a lookup result of -1 means
		// the uid is unknown and nothing changes.
		if(_newUid != null && this.loginSession.userId == -1)
		{
			int _index = this.uidResolver.getUserData().getUid(_newUid);
			if(_index != -1)
			{
				Logger2.info("debugTest", "CoService(readUidToLS) : " + _index);
				this.loginSession.select(_index);
			}
		}
	}

	public SwitchStateCache getSettingsHolder()
	{
		return this.settingsHolder;
	}

	public PushNotifyCounter getPushManager()
	{
		return CoService.pushManager;
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		Logger2.error("memoryInfo", "CoService(onLowMemory)");
		// The low-memory event is logged and available memory queried; nothing is released here.
		SystemUtil.getAvailableMemory(this);
	}
}
