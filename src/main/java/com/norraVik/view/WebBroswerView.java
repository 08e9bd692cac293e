/*
 * Hosts an embedded web view inside a WebBroswerActivity and, according to actType, either loads a
 * given URL, wraps HTML text, or first asks the backend for a URL with an AppLinkRequest and loads
 * it when the matching reply arrives on listener 19. Load watching is shared by a 15-second Timer,
 * the page and chrome clients and a MessageDispatcher: a page start arms the timer, progress or
 * page finish disarms it, and if it fires first the dispatcher callback tries the next URL from
 * urlList or shows the refresh panel. Page scripts reach native code through JsBridge objects
 * registered per actType, and native events (menu taps, title taps, upload and image replies) go
 * back into the page as script calls built by JsBridge.buildCallScript. attachActivity, createPage
 * and the setters must run before onCreateView, which wires the listeners, starts the load and
 * then registers the JS interfaces.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.WebBroswerActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.IntIntObjectListener;
import com.norraVik.misc.MediaAlbumHelper;
import com.norraVik.misc.MessageDispatcher;
import com.norraVik.misc.ServerUrls;
import com.norraVik.misc.ShareHelper;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.TitleClickListener;
import com.norraVik.misc.UrlHelper;
import com.norraVik.misc.ValueUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.other.WebDataHolder;
import com.norraVik.objmgr.WebBrowserManager;
import com.norraVik.prefs.AppInfoPrefs;
import com.norraVik.processPM.AppLinkRequest;
import com.norraVik.processPM.ChatGroupCmd;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.processPM.WebFileMessage;
import com.norraVik.serialization.webShowCallback.BaseWebShowCallback;
import com.norraVik.viewData.SettingItem;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.CCWebView;
import com.norraVik.widget.HeadMenuHelper;
import com.norraVik.widget.list.JsBridge;
import com.norraVik.widget.menu.LinkActionMenu;
import com.norraVik.widget.menu.WebViewFileChooseMenu;
import com.norraVik.widget.newDialog.CommonDialog;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers setJavaScriptEnabled(true) in onCreateView. The fields below hold
 * the load state of one page session and are read by the clients, bridges and listeners declared
 * further down.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebBroswerView extends BaseView
{
	/**
	 * Same activity the base class holds, kept here already cast so that activity-specific calls
	 * need no cast.
	 */
	private WebBroswerActivity activity = null;
	private ProgressBar loadingSpinner = null;
	private RelativeLayout refreshLayout = null;
	private TextView refreshTitleText = null;
	private TextView refreshHintText = null;
	private TextView refreshContentText = null;
	private ProgressBar progressBar = null;
	private View titleRightView = null;
	/**
	 * Selects the load path in loadContent, the layer type, which JS interfaces exist and what the
	 * menu items do; it stays 0 unless createPage is called, and 0 loads pageUrl directly.
	 */
	private int actType = 0;

	/**
	 * Never null after setPageUrl, which turns null into an empty string and trims it.
	 */
	private String pageUrl = null;
	private String htmlContent = null;
	/**
	 * Hash-key string parsed by BaseChatObject in onShow and onPageFinished, and sent as the title
	 * of the web-app request.
	 */
	private String webAppData = null;
	/**
	 * Sent as the priority of the web-app request; a sub-command 9 reply is accepted only when its
	 * priority equals this value.
	 */
	private int sessionId = -1;
	/**
	 * Sent as the code of the group request; a sub-command 10 reply is accepted only when its code
	 * equals this value.
	 */
	private int groupId = -1;
	/**
	 * URL last loaded or navigated to; the refresh link reloads it when non-empty, otherwise it
	 * resends the backend request.
	 */
	private String currentUrl = null;
	/**
	 * Candidate URLs from a sub-command 9 or 10 reply, keyed 0..n-1; urlIndex is the cursor
	 * consumed by nextActionUrl and only ever grows.
	 */
	private HashList<Integer, String> urlList = null;
	private int urlIndex = 0;
	/**
	 * Guards the reply listeners so only the first matching reply loads a URL; it is set false
	 * each time a backend request goes out.
	 */
	private boolean isLoaded = false;
	private MessageDispatcher messageHandler = null;
	/**
	 * Read and replaced only while holding this object's monitor, so at most one timer is pending
	 * at a time.
	 */
	private Timer timeoutTimer = null;
	/**
	 * Pending callback from the page's file chooser; it is answered once and then nulled in
	 * handleActivityResult or by the chooser menu.
	 */
	private ValueCallback<Uri> fileCallback = null;
	/**
	 * Absolute path handed to the camera as its output file, read back when request code 2
	 * returns.
	 */
	private String cameraPath = null;

	/**
	 * Request sequence; the values 3 and 4 change which fields sendWebAppRequest adds to the
	 * web-app request.
	 */
	private int m_requestSeq = -1;
	private int appId = -1;
	private int appType = -1;
	private int approvalFlag = -1;
	private String extraData = null;
	/**
	 * Copied from the enabled flag of the last sub-command 9 or 10 reply.
	 */
	private boolean approved = false;

	private WebBrowserManager webAppManager = null;
	private WebView webView = null;
	private CCWebView webContainer;
	/**
	 * Callback names for the three toolbar slots, index 0..2 matching item_first..item_third;
	 * created on first use by setRightBarButtons.
	 */
	private String[] actionUrls = null;
	private CommonDialog uploadDialog = null;
	/**
	 * One-shot callback, run and cleared in onShow.
	 */
	private BaseWebShowCallback showCallback;
	/**
	 * When true, back navigation is forwarded to the page's clickBackEvent instead of being
	 * handled natively; set by needInterceptBackEvent and cleared by closeAllPage and goBackPage.
	 */
	private boolean needIntercept;
	/**
	 * Last visibility asked for by setTitleRight; while false, a title tap on actType 9 is
	 * forwarded to the page.
	 */
	private boolean titleRightVisible;

	/**
	 * Only records the layout; the base onCreateView inflates it later.
	 */
	public WebBroswerView()
	{
		setLayoutResId(R.layout.webbroswer);
	}

	public static WebBroswerView newInstance(BaseActivity activity)
	{
		WebBroswerView webBrowserView = new WebBroswerView();
		webBrowserView.attachActivity(activity);
		return webBrowserView;
	}

	@Override
	public void attachActivity(BaseActivity activity)
	{
		// Re-attaching the same activity is a no-op, so urlList and the manager survive; a
		// different activity gets a fresh, empty urlList.
		if (this.activity != activity) {
			super.attachActivity(activity);
			this.activity = (WebBroswerActivity) activity;
			this.webAppManager = this.activity.getMainApp().getWebBrowserManager();
			this.urlList = new HashList<>();
		}
	}

	/**
	 * Only stores the type; it must run before onCreateView, which reads actType to pick the
	 * layer, load path and JS interfaces.
	 */
	public void createPage(int actType)
	{
		this.actType = actType;
	}

	public int getActType()
	{
		return actType;
	}

	public void setShowCallback(BaseWebShowCallback callback)
	{
		this.showCallback = callback;
	}

	/**
	 * A null URL becomes "" and any value is trimmed, e.g. "  abc " becomes "abc", so loadContent
	 * never passes null to loadUrl.
	 */
	public void setPageUrl(String url)
	{
		this.pageUrl = url;
		if (this.pageUrl == null) {
			this.pageUrl = "";
		}
		this.pageUrl = this.pageUrl.trim();
	}

	/**
	 * Both values are read by registerJsInterfaces and loadContent during onCreateView, so they
	 * must be set before it.
	 */
	public void setWebAppSession(int sessionId, String data)
	{
		this.sessionId = sessionId;
		this.webAppData = data;
	}

	public void setGroupId(int groupId)
	{
		this.groupId = groupId;
	}

	public void setHtmlContent(String content)
	{
		this.htmlContent = content;
	}

	public void setRequestSeq(int seq)
	{
		this.m_requestSeq = seq;
	}

	public int getRequestSeq()
	{
		return this.m_requestSeq;
	}

	public void setAppId(int appID)
	{
		this.appId = appID;
	}

	public int getAppId()
	{
		return this.appId;
	}

	/**
	 * Filled from the sub-command 9 reply in the listener below.
	 */
	private void setAppType(int appType)
	{
		this.appType = appType;
	}

	public int getAppType()
	{
		return this.appType;
	}

	public void setApprovalFlag(int appFlag)
	{
		this.approvalFlag = appFlag;
	}

	public int getApprovalFlag()
	{
		return this.approvalFlag;
	}

	private void setApproved(boolean approved)
	{
		this.approved = approved;
	}

	public boolean isApproved()
	{
		return this.approved;
	}

	public void setExtraData(String extraData)
	{
		this.extraData = extraData;
	}

	/**
	 * Finds the views, configures the web view, then wires listeners before the first load so the
	 * clients see its page start and errors.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loading_progressbar);
		refreshLayout = (RelativeLayout) rootView.findViewById(R.id.rl_refresh);
		refreshTitleText = (TextView) rootView.findViewById(R.id.tv_refresh_title);
		refreshHintText = (TextView) rootView.findViewById(R.id.tv_refresh_content_hint);
		refreshContentText = (TextView) rootView.findViewById(R.id.tv_refresh_content);
		// Taken from the activity's toolbar, not from rootView; showDialogDownTitle uses its
		// position to place its dialog.
		titleRightView = activity.canStop().findViewById(R.id.iv_toolbar_right);

		// Starts with the refresh panel hidden.
		showLoadError(false, false);

		if (android.os.Build.VERSION.SDK_INT == 17) {
			activity.resetAccessibilityState();
		}

		webContainer = (CCWebView) rootView.findViewById(R.id.webbroswer);
		webView = webContainer.getWebView();

		// Falls back to a software layer unless the preference and actType allow hardware layers.
		if (!useHardwareLayer()) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// This plain client is replaced by WebChromeHandler in setupListeners.
		webView.setWebChromeClient(new WebChromeClient());
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		settings.setSaveFormData(true);
		// Appends a fixed app token to the default user agent instead of replacing it, so servers
		// still see the engine's own string.
		String ua = settings.getUserAgentString();
		ua = ua + " DyMessenger/1.0";
		settings.setUserAgentString(ua);

		progressBar = (ProgressBar) rootView.findViewById(R.id.loading_progress);
		progressBar.setProgress(0);
		progressBar.setVisibility(View.GONE);

		setupListeners();

		// The JS interfaces are added only after the load has been started.
		loadContent();

		registerJsInterfaces();

		return rootView;
	}

	/**
	 * True only when the hardware preference is on and actType is 0 or 9; with the preference on
	 * and actType 2 it returns false and the caller picks a software layer.
	 */
	private boolean useHardwareLayer()
	{
		boolean useHardware = false;
		AppInfoPrefs prefs = AppInfoPrefs.create(activity.getMainApp());
		boolean isOn = prefs.isStartWebHardware();
		Logger2.debug("WebBrowser", "WebBroswerView(isStartWebHardware)web hardware: " + isOn + " , " + actType);
		if (isOn) {
			switch (actType) {
				case 0:
					useHardware = true;
					break;
				case 9:
					useHardware = true;
					break;
				default:
					break;
			}
		}
		return useHardware;
	}

	/**
	 * Claims a key event only for the session this view was opened with; with the default
	 * sessionId of -1 only -1 matches.
	 */
	@Override
	public boolean onKeyEvent(int currentSessionId)
	{
		return sessionId == currentSessionId;
	}

	/**
	 * For actType 9 with a web-app key whose first parsed id is 4: if the second id is 1 or the
	 * feature is off for this session, the pending showCallback runs once in the page; otherwise
	 * the main screen opens and this page is backed out.
	 */
	@Override
	public void onShow()
	{
		super.onShow();
		Logger2.wtf("debugTest", "WebBroswerView,onShow, " + actType);
		switch (actType) {
			case 9:
				if (!TextUtils.isEmpty(webAppData)) {
					int[] ids = BaseChatObject.parseHashKey(webAppData);
					if (ids[0] == 4) {
						if (ids[1] == 1 || !activity.isFeatureEnabled(sessionId)) {
							if (showCallback != null) {
								webView.loadUrl(JsBridge.buildCallScript(showCallback.getCallbackFunction(), showCallback.getCallbackContent()));
								Logger2.wtf("WebBrowser", "WebBroswerView,onShow, " + showCallback.getCallbackFunction());
								showCallback = null;
							}
						} else {
							ActivitySwitcher.openMainDefault(activity);
							activity.onBackPressed();
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * closeAllPage and goBackPage are always registered; openMsgManager only for actType 15; the
	 * manager's own interfaces and five more only for actType 9. The second argument is the name
	 * the page's scripts see.
	 */
	@SuppressLint("AddJavascriptInterface")
	private void registerJsInterfaces()
	{
		webView.addJavascriptInterface(createCloseAllPageJsKit(), "closeAllPage");
		webView.addJavascriptInterface(createGoBackPageJsKit(), "goBackPage");
		if (actType == 15) {
			webView.addJavascriptInterface(createOpenMsgManagerJsKit(), "openMsgManager");
		}
		if (actType == 9) {
			this.webAppManager.registerJsInterfaces(activity, webView, sessionId, webAppData);
			webView.addJavascriptInterface(createRightBarButtonsJsKit(), "setRightBarButtons");
			webView.addJavascriptInterface(createSetTitleRightJsKit(), "setTitleRight");
			webView.addJavascriptInterface(createDialogDownTitleJsKit(), "showDialogDownTitle");
			webView.addJavascriptInterface(createPreviewImagesJsKit(), "previewImages");
			webView.addJavascriptInterface(createNeedInterceptJsKit(), "needInterceptBackEvent");
		}
	}

	/**
	 * Expects {"needIntercept":bool}; a missing key gives false, while an empty or malformed
	 * message leaves the flag unchanged.
	 */
	private JsBridge createNeedInterceptJsKit()
	{
		return new JsBridge(activity) {
			@Override
			public void onMessage(String holder)
			{
				if (!TextUtils.isEmpty(holder)) {
					try {
						JSONObject json = new JSONObject(holder);
						needIntercept = json.optBoolean("needIntercept", false);
						Logger2.wtf("WebBrowser", "WebBroswerView,getNeedInterceptBackEvent, " + needIntercept);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * Needs integer gid and uid; if either is missing the JSONException is caught and nothing
	 * opens. The group id is turned into a session key with makeHashKey(1, gid).
	 */
	private JsBridge createOpenMsgManagerJsKit()
	{
		return new JsBridge(activity) {
			@Override
			public void onMessage(String holder)
			{
				try {
					JSONObject json = new JSONObject(holder);
					int gid = json.getInt("gid");
					int uid = json.getInt("uid");
					ActivitySwitcher.openSearchChatMsgByMember(activity, BaseChatObject.makeHashKey(1, gid), uid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * The images value is read as a string and parsed again as a JSON array; index is passed on
	 * unchecked, e.g. two images with index 1 open the preview on the second.
	 */
	private JsBridge createPreviewImagesJsKit()
	{
		return new JsBridge(activity) {
			@Override
			public void onMessage(String holder)
			{
				try {
					JSONObject json = new JSONObject(holder);
					JSONArray jsonArray = new JSONArray(json.getString("images"));
					int index = json.getInt("index");
					String[] images = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						images[i] = jsonArray.getString(i);
					}
					ActivitySwitcher.openWebImagePreview(activity, index, images);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Clears needIntercept first so goBackOrExit leaves natively instead of sending the back event
	 * straight back to the page.
	 */
	private JsBridge createCloseAllPageJsKit()
	{
		return new JsBridge(activity) {
			@Override
			public void onMessage(String holder)
			{
				Logger2.debug("WebBrowser", "WebBroswerView,getCloseAllPageJsKit");
				needIntercept = false;
				goBackOrExit(true);
			}
		};
	}

	/**
	 * Same as closeAllPage but with exit false: it steps back in history, or leaves when there is
	 * none.
	 */
	private JsBridge createGoBackPageJsKit()
	{
		return new JsBridge(activity) {
			@Override
			public void onMessage(String holder)
			{
				needIntercept = false;
				Logger2.debug("WebBrowser", "WebBroswerView,getGoBackPageJsKit");
				goBackOrExit(false);
			}
		};
	}

	/**
	 * Takes a JSON array of {isImage, title, callback}; only the first three entries are read.
	 * Entries with an empty callback, an icon id that getToolbarIconRes maps to -1, or an empty
	 * text title are skipped without using a slot, so slots fill from 0. For [text "A" cb "a", cb
	 * "", image 7 cb "b"], slot 0 shows "A" for "a", slot 1 shows icon 7 for "b" if it maps, and
	 * slot 2 is hidden.
	 */
	private JsBridge createRightBarButtonsJsKit()
	{
		return new JsBridge(activity) {
			@Override
			public void onMessage(String holder)
			{
				if (TextUtils.isEmpty(holder)) {
					Logger2.debug("WebBrowser", "WebBroswerView, _rightButton , msg is Empty");
				} else {
					HeadMenuHelper headMenu = activity.getHeadMenu();
					int imageStyle, index = 0;
					try {
						JSONArray array = new JSONArray(holder);
						int len = array.length();
						if (len > 0) {
							// Allocated once and reused by later calls; entries beyond the filled
							// slots keep earlier values but their slots are hidden below.
							if (actionUrls == null) {
								actionUrls = new String[3];
							}
						}
						if (len > 3) {
							len = 3;
						}
						for (int i = 0; i < len; i++) {
							JSONObject command = array.getJSONObject(i);
							boolean isImageBtn = command.optBoolean("isImage", false);
							String actionKey = command.optString("callback", null);
							if (!TextUtils.isEmpty(actionKey)) {
								if (isImageBtn) {
									int resKey = command.optInt("title", -1);
									Logger2.wtf("WebBrowser", "WebBroswerView(preForLoadingWebView) imageStyle: " + index + " ,  , " + resKey + " , " + actionKey);
									imageStyle = WebBrowserManager.getToolbarIconRes(resKey);
									if (imageStyle == -1) {
										continue;
									}
									headMenu.setMenuItem(index, true, imageStyle);
								} else {
									String title = command.optString("title", null);
									Logger2.wtf("WebBrowser", "WebBroswerView(preForLoadingWebView) textStyle: " + index + " ,  , " + title + " , " + actionKey);
									if (TextUtils.isEmpty(title)) {
										continue;
									}
									headMenu.setTextItem(index, title);
								}
								actionUrls[index++] = actionKey;
							}
						}
					} catch (JSONException e) {
						Logger2.error("WebBrowser", e);
					} catch (Exception e) {
						Logger2.error("WebBrowser", e);
					}
					// Also runs after an exception, so slots filled before the failure stay and
					// all later ones are hidden.
					for (int i = index; i < 3; i++) {
						headMenu.setItemVisible(i, false);
					}
				}
			}
		};
	}

	/**
	 * Takes {"key":[labels]} and shows a list dialog; the chosen index goes to the page's
	 * dialogListSelected and a cancel sends "-1". A missing or empty key array shows nothing.
	 */
	@SuppressLint("AddJavascriptInterface")
	private JsBridge createDialogDownTitleJsKit()
	{
		return new JsBridge(activity) {
			@Override
			public void onMessage(String holder)
			{
				Logger2.wtf("debugTest", "XYZ WebBroswerView(onClickCallBack) : showDialogDownTitle msg=" + holder);
				if (TextUtils.isEmpty(holder)) {
					Logger2.debug("WebBrowser", "WebBroswerView, showDialogDownTitle , msg is Empty");
				} else {
					try {
						JSONObject obj = new JSONObject(holder);
						JSONArray array = obj.optJSONArray("key");
						int count = 0;
						if (array != null) {
							count = array.length();
						}
						if (count > 0) {
							HashList<Integer, String> list = new HashList<>();
							for (int i = 0; i < count; i++) {
								list.append(i, array.getString(i));
							}
							CommonDialog dialog = new CommonDialog.CommonDialogBuilder(activity).setGravity(2).setItemLabels(list)
									.setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
										@Override
										public void onIndexChanged(int which)
										{
											webView.loadUrl(JsBridge.buildCallScript("dialogListSelected", String.valueOf(which)));
										}
									}).setOnShowListener(new DialogInterface.OnShowListener() {
										@Override
										public void onShow(DialogInterface dialog)
										{
										}
									}).build();
							dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog)
								{
									webView.loadUrl(JsBridge.buildCallScript("dialogListSelected", "-1"));
								}
							});

							// place the list right below the title's right view
							Window window = dialog.getWindow();
							WindowManager.LayoutParams lp = window.getAttributes();
							window.setGravity(Gravity.LEFT | Gravity.TOP);
							// With LEFT|TOP gravity, x and y are offsets from the window's
							// top-left; for an icon at x=900, y=20 and 96 high the dialog's corner
							// lands at (900, 116).
							lp.x = (int) titleRightView.getX();
							lp.y = (int) (titleRightView.getY() + titleRightView.getHeight());
							lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
							window.setAttributes(lp);
							dialog.show();
						}
					} catch (JSONException e) {
						Logger2.error("WebBrowser", e);
					}
				}
			}
		};
	}

	/**
	 * isVisibleTitleRight false or missing hides and disables the icon; true enables it and maps
	 * iconId through getArrowIconRes, and an unmapped id hides the icon again while it stays
	 * clickable.
	 */
	@SuppressLint("AddJavascriptInterface")
	private JsBridge createSetTitleRightJsKit()
	{
		return new JsBridge(activity) {
			@Override
			public void onMessage(String holder)
			{
				if (TextUtils.isEmpty(holder)) {
					Logger2.debug("WebBrowser", "WebBroswerView, setTitleRight , msg is Empty");
				} else {
					try {
						JSONObject json = new JSONObject(holder);
						titleRightVisible = json.optBoolean("isVisibleTitleRight", false);
						activity.setRightIconVisible(titleRightVisible);
						if (!titleRightVisible) {
							activity.canStop().findViewById(R.id.iv_toolbar_right).setClickable(false);
						} else {
							activity.canStop().findViewById(R.id.iv_toolbar_right).setClickable(true);
							int iconId = json.optInt("iconId", -1);
							if ((iconId = WebBrowserManager.getArrowIconRes(iconId)) == -1) {
								activity.setRightIconVisible(false);
							} else {
								activity.setRightIconRes(iconId);
							}
						}
					} catch (JSONException e) {
						Logger2.error("WebBrowser", e);
					}
				}
			}
		};
	}

	/**
	 * Clears the web view's data through the manager, then picks a load path. Types 0, 5, 7, 11,
	 * 13 and 14 load pageUrl; 1 wraps htmlContent; 2 asks for an auth URL when the network state
	 * is 3; 4, 6, 8, 9 and 15 send a backend request unless the state is 0, which shows the
	 * no-network panel. Other values load nothing.
	 */
	public void loadContent()
	{
		webAppManager.clearWebViewData(activity, webView);
		if (webView != null) {
			switch (actType) {
				case 0:
					currentUrl = pageUrl;
					webView.loadUrl(currentUrl);
					break;
				case 1:
					webView.getSettings().setDefaultTextEncodingName("utf-8");
					// htmlContent is inserted as-is at a 40px font; a null value shows the text
					// "null".
					String data = "<html><head></head><body><span style=\"font-size:40px\">" + htmlContent + "</span></body></html>";
					webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
					break;
				case 2:
					currentUrl = pageUrl;
					// Any other state loads the URL directly and marks it loaded, so a late
					// sub-command 4 reply is ignored.
					if (activity.getMainApp().getNetworkState().getState() == 3) {
						isLoaded = false;
						sendAuthUrlRequest();
					} else {
						isLoaded = true;
						webView.loadUrl(currentUrl);
					}
					break;
				case 4:
					if (activity.getMainApp().getNetworkState().getState() != 0) {
						isLoaded = false;
						// Armed before the request: if neither a reply nor a page start comes
						// within 15 s, the dispatcher callback in setupListeners runs.
						scheduleTimeout(true);
						sendReloadRequest();
					} else {
						isLoaded = true;
						showLoadError(true, true);
					}
					break;
				case 6:
					if (activity.getMainApp().getNetworkState().getState() != 0) {
						isLoaded = false;
						scheduleTimeout(true);
						sendOpenRequest();
					} else {
						isLoaded = true;
						showLoadError(true, true);
					}
					break;
				case 8:
					if (activity.getMainApp().getNetworkState().getState() != 0) {
						isLoaded = false;
						scheduleTimeout(true);
						sendCmd6Request();
					} else {
						isLoaded = true;
						showLoadError(true, true);
					}
					break;
				case 9:
					if (activity.getMainApp().getNetworkState().getState() != 0) {
						isLoaded = false;
						scheduleTimeout(true);
						sendWebAppRequest();
						// A second message with sub-command 6 goes out as well; listener 37 stores
						// a sub-command 6 file-id map in the manager.
						WebFileMessage msg = WebFileMessage.createWithSubCmd(6);
						activity.sendMessage(msg);
					} else {
						isLoaded = true;
						showLoadError(true, true);
					}
					break;
				case 15:
					if (activity.getMainApp().getNetworkState().getState() != 0) {
						isLoaded = false;
						scheduleTimeout(true);
						sendGroupWebRequest();
					} else {
						isLoaded = true;
						showLoadError(true, true);
					}
					break;
				case 5:
				case 7:
				case 11:
				case 13:
				case 14:
					currentUrl = pageUrl;
					webView.loadUrl(currentUrl);
					break;
			}
		}
	}

	/**
	 * Always returns true, so every item, including unknown ids, counts as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case android.R.id.home:
				goBackOrExit(true);
				break;
			case R.id.item_first:
				handleFirstMenuItem();
				break;
			case R.id.item_second:
				handleSecondMenuItem();
				break;
			case R.id.item_third:
				handleThirdMenuItem();
				break;
		}

		return true;
	}

	/**
	 * For actType 11, a non-zero sort index from the enterprise data switches to the chat with
	 * that friend and finishes this activity; otherwise the user sees a wait toast and a user-info
	 * request with sub-command 24 is sent. Other types run the page callback stored for slot 0.
	 */
	private void handleFirstMenuItem()
	{
		switch (actType) {
			case 11:
				UserViewData user = activity.getMainApp().getEnterpriseData();
				boolean needLoading = true;
				if (user != null) {
					int bgFrom = user.getSortIndex();
					if (bgFrom != 0) {
						String bgSesKey = BaseChatObject.makeHashKey(0, bgFrom);
						SettingItem item = activity.getMainApp().getLoginMgr().getFriend(bgFrom);
						String bgName = item != null ? item.getDisplayName() : "";
						activity.setReleaseOnSwitchOut(true);
						ActivitySwitcher.switchToChat(activity, bgSesKey, bgName);
						activity.finish();
						needLoading = false;
					}
				}
				if (needLoading) {
					activity.showToast(activity.getStringRes(R.string.msg_loading_please_hold_on));

					UserInfoMessage msg = UserInfoMessage.createSubCmd(24);
					activity.sendMessage(msg);
				}
				break;
			default:
				if (actionUrls != null && !TextUtils.isEmpty(actionUrls[0])) {
					webView.loadUrl(JsBridge.buildCallScript(actionUrls[0]));
				}
				break;
		}
	}

	/**
	 * Runs slot 1's page callback only for actType 9 and only when one was set.
	 */
	private void handleSecondMenuItem()
	{
		if (actType == 9) {
			if (actionUrls != null) {
				if (!TextUtils.isEmpty(actionUrls[1])) {
					webView.loadUrl(JsBridge.buildCallScript(actionUrls[1]));
				}
			}
		}
	}

	/**
	 * For actType 9 it runs slot 2's callback; otherwise it shows a link menu for actType 1 or
	 * shares the page, using the URL as the title when the page has none.
	 */
	private void handleThirdMenuItem()
	{
		if (actType == 9) {
			if (actionUrls != null) {
				if (!TextUtils.isEmpty(actionUrls[2])) {
					webView.loadUrl(JsBridge.buildCallScript(actionUrls[2]));
				}
			}
		} else {
			activity.closeSoftInput(rootView);
			if (actType == 1) {
				// Stored in optionsMenu, the same field showFileChooser reuses and casts to
				// WebViewFileChooseMenu.
				optionsMenu = LinkActionMenu.create(activity, htmlContent, false);
			} else {
				String title = webView.getTitle();
				if (TextUtils.isEmpty(title)) {
					title = currentUrl;
				}
				ShareHelper.share(activity, title, currentUrl);
			}
		}
	}

	/**
	 * Wires toolbar, long-press and refresh listeners, the three web view clients, and the
	 * dispatcher callback that the load timeout triggers.
	 */
	private void setupListeners()
	{
		activity.setToolbarClickListener(new TitleClickListener() {
			@Override
			public void onTitleClick()
			{
				// Forwarded to the page only for actType 9 and only while the right icon is
				// hidden.
				if (actType == 9 && !titleRightVisible) {
					webView.loadUrl(JsBridge.buildCallScript("doubleClickTitleBarCallback"));
				}
			}
		});
		activity.canStop().findViewById(R.id.iv_toolbar_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (actType == 9) {
					webView.loadUrl(JsBridge.buildCallScript("clickTitleCallback"));
				}
			}
		});
		// Always returns true, so every long press is consumed; a dialog appears only on image hit
		// types.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v)
			{
				final WebView.HitTestResult hitTest = webView.getHitTestResult();
				if (ValueUtil.contains(hitTest.getType(), new int[] { WebView.HitTestResult.IMAGE_TYPE, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE })) {
					HashList<Integer, String> item = new HashList<>();
					item.append(1, activity.getStringRes(R.string.save_to_phone));
					new CommonDialog.CommonDialogBuilder(activity).setGravity(2).setItemLabels(item).setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
						@Override
						public void onIndexChanged(int which)
						{
							switch (which) {
								case 1:
									Logger2.wtf("debugTest", "WebBroswerView,onListSelection, " + hitTest.getExtra());
									break;
							}
						}
					}).show();
				}
				return true;
			}
		});
		// Hides the panel and clears the title, then reloads currentUrl if one is known; otherwise
		// it resends the request for types 4, 6, 8, 9 and 15 with a fresh timeout, and any other
		// type shows the generic failure panel again.
		this.refreshContentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				showLoadError(false, false);
				activity.setToolbarTitle("");

				if (currentUrl != null && currentUrl.length() != 0) {
					webView.loadUrl(currentUrl);
				} else {
					switch (actType) {
						case 4:
							isLoaded = false;
							scheduleTimeout(true);
							sendReloadRequest();
							break;
						case 6:
							isLoaded = false;
							scheduleTimeout(true);
							sendOpenRequest();
							break;
						case 8:
							isLoaded = false;
							scheduleTimeout(true);
							sendCmd6Request();
							break;
						case 9:
							isLoaded = false;
							scheduleTimeout(true);
							sendWebAppRequest();
							break;
						case 15:
							isLoaded = false;
							scheduleTimeout(true);
							sendGroupWebRequest();
							break;
						default:
							showLoadError(true, false);
							break;
					}
				}
			}
		});
		webView.setWebViewClient(new WebPageClient());
		webView.setWebChromeClient(new WebChromeHandler());
		webView.setDownloadListener(new DownloadHandler());

		// Runs when the 15-second timeout fires. A page at progress 100 is left alone; otherwise
		// actType 9 moves on to the next candidate URL and every other type shows the panel. With
		// two candidates and the cursor at 1, one timeout loads the second and the next finds null
		// and shows the panel.
		messageHandler = new MessageDispatcher();
		messageHandler.registerCallback(new IntIntObjectListener() {
			@Override
			public void onEvent(int arg0, int arg1, Object arg2)
			{
				if (webView != null) {
					if (webView.getProgress() >= 100) {
						Logger2.wtf("WebBrowser", "WebBroswerView(onHandler) :web view load finished");
					} else {
						boolean foundNextUrl = false;
						if (actType == 9) {
							currentUrl = nextActionUrl();
							foundNextUrl = true;
						}
						if (currentUrl == null || !foundNextUrl) {
							loadingSpinner.setVisibility(View.INVISIBLE);
							progressBar.setVisibility(View.GONE);
							showLoadError(true, !isNetworkConnected());
						} else {
							webView.loadUrl(currentUrl);
						}
					}
				}
			}
		});
	}

	/**
	 * Returns the entry at the cursor and advances it, or null once the cursor reaches the list
	 * size; the cursor is never rewound.
	 */
	private String nextActionUrl()
	{
		String nextUrl = null;
		int count = urlList.size();
		if (urlIndex < count) {
			nextUrl = urlList.get(urlIndex++);
		}
		return nextUrl;
	}

	/**
	 * Always cancels the pending timer first; with true it starts a new Timer whose single task
	 * fires after 15000 ms. Both onPageStarted and the request paths arm it, and progress, page
	 * finish and leaving disarm it.
	 */
	private synchronized void scheduleTimeout(boolean toSchedule)
	{
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer.purge();
			timeoutTimer = null;
		}

		if (toSchedule) {
			final Timer timer = new Timer();
			timeoutTimer = timer;

			TimerTask task = new TimerTask() {
				@Override
				public void run()
				{
					synchronized (WebBroswerView.this) {
						// A task from a timer that was replaced in the meantime sees a different
						// timeoutTimer and does nothing.
						if (timeoutTimer != timer) {
							return;
						}
						timeoutTimer = null;
					}

					if (webView != null) {
						messageHandler.sendEmpty();
					}

					// Cancelling the timer after its one task ends its background thread.
					timer.cancel();
					timer.purge();

				}
			};

			timer.schedule(task, 15000);
		}
	}

	/**
	 * The subject carries the query string from buildAuthUrl, not the raw URL.
	 */
	private void sendAuthUrlRequest()
	{
		String url = buildAuthUrl(currentUrl);
		AppLinkRequest req = AppLinkRequest.fromSubCmd(4);
		req.setSubject(url);
		activity.sendMessage(req);
	}

	private void sendReloadRequest()
	{
		AppLinkRequest req = AppLinkRequest.fromSubCmd(5);
		activity.sendMessage(req);
	}

	private void sendOpenRequest()
	{
		AppLinkRequest req = AppLinkRequest.fromSubCmd(7);
		activity.sendMessage(req);
	}

	private void sendCmd6Request()
	{
		AppLinkRequest req = AppLinkRequest.fromSubCmd(6);
		activity.sendMessage(req);
	}

	/**
	 * The group id travels as the code and is compared when the sub-command 10 reply returns.
	 */
	private void sendGroupWebRequest()
	{
		AppLinkRequest req = AppLinkRequest.fromSubCmd(10);
		req.setCode(groupId);
		activity.sendMessage(req);
	}

	/**
	 * Sends webAppData as the title and sessionId as the priority, which the sub-command 9
	 * listener compares. Sequence 3 with a known appId adds app id and approval flag; sequence 4
	 * adds extraData as the URL fix and the app id; any other case uses the elapsed seconds as the
	 * sequence.
	 */
	private void sendWebAppRequest()
	{
		AppLinkRequest req = AppLinkRequest.fromSubCmd(9);
		req.setTitle(webAppData);
		req.setPriority(sessionId);
		Logger2.wtf("officeAssistant", "WebBroswerView, m_requestSeq= " + m_requestSeq + ", appID= " + appId);
		if (m_requestSeq == 3 && appId != -1) {
			req.setRequestSeq(m_requestSeq);
			req.setAppId(appId);
			req.setApprovalFlag(approvalFlag);
		} else if (m_requestSeq == 4) {
			req.setRequestSeq(m_requestSeq);
			req.setAppUrlFix(extraData);
			req.setAppId(appId);
		} else {
			req.setRequestSeq(TimeUtil.getElapsedSeconds());
		}
		activity.sendMessage(req);
	}

	/**
	 * Returns null, "" or a URL matching no known host prefix unchanged. Otherwise it builds
	 * "uid=..&acct=..&nick=..&sh=.." where sh is the rest after the prefix, e.g. a 12-character
	 * prefix leaves "/doc?id=5" as sh. Only the nickname is URL-encoded, and a missing user gives
	 * empty values.
	 */
	private String buildAuthUrl(String url)
	{
		if (url == null || url.equals("")) {
			return url;
		}

		String hostPrefix = ServerUrls.matchHostPrefix(url);
		if (hostPrefix == null) {
			return url;
		}

		String subHost = url.substring(hostPrefix.length());

		UserViewData user = activity.getMainApp().getEnterpriseData();
		return "uid=" + (user == null ? "" : user.getIndex()) + "&acct=" + (user == null ? "" : user.getAccount()) + "&nick=" + (user == null ? "" : URLEncoder.encode(user.getDisplayName())) + "&sh=" + subHost;
	}

	/**
	 * With exit or no history: an actType 9 page first drops uploaded files and calls
	 * removeCreateAttachs, the timeout is cancelled, then the page gets clickBackEvent if it
	 * intercepts, or the activity goes back. Otherwise it steps back in history unless the page
	 * intercepts. isGoBackPage is the negation of exit, so goBackPage with no history sends true.
	 */
	public void goBackOrExit(boolean exit)
	{
		JSONObject json = new JSONObject();
		try {
			json.put("isGoBackPage", !exit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (exit || !webView.canGoBack()) {
			if (actType == 9) {
				if (webAppManager.hasUploadedFiles()) {
					webAppManager.clearUploadedFiles();
					webView.loadUrl(JsBridge.buildCallScript("removeCreateAttachs"));
					Logger2.trace("测试", "WebBroswerView, onBack, removeCreateAttachs");
				}
			}
			scheduleTimeout(false);

			if (needIntercept) {
				webView.loadUrl(JsBridge.buildCallScript("clickBackEvent", json.toString()));
			} else {
				activity.backAndRelease();
			}
		} else {
			if (needIntercept) {
				webView.loadUrl(JsBridge.buildCallScript("clickBackEvent", json.toString()));
			} else {
				webView.goBack();
			}
		}
	}

	/**
	 * Looks up onPause by reflection and drops any failure, so a web view without that method is
	 * simply not paused.
	 */
	public void pauseWebView()
	{
		if (webView != null) {
			try {
				Method pauseMethod = webView.getClass().getMethod("onPause");
				pauseMethod.invoke(webView, (Object[]) null);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Clears any pending file-chooser callback before resuming; handleActivityResult ignores
	 * results once it is null.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		if (webView != null) {
			try {
				fileCallback = null;

				Method resumeMethod = webView.getClass().getMethod("onResume");
				resumeMethod.invoke(webView, (Object[]) null);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Empties the activity's decor view and the dispatcher, so a late timeout posts to no
	 * callback, then stops and destroys the web view and nulls it; callbacks that check webView
	 * for null then do nothing.
	 */
	@Override
	public void onDestroyState()
	{
		super.onDestroyState();

		if (activity != null) {
			ViewGroup layout = (ViewGroup) activity.getWindow().getDecorView();
			if (layout != null) {
				layout.removeAllViews();
			}
		}

		if (messageHandler != null) {
			messageHandler.removeAll();
		}

		if (webView != null) {
			webView.stopLoading();
			webView.clearView();
			webView.removeAllViews();

			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			try {
				webView.destroy();
			} catch (IllegalArgumentException e) {
				Logger2.error("WebBrowser", "WebBroswerView(releaseAllResource) : IllegalArgumentException");
			}
			webView = null;
		}

	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		String dataStr = "null";
		if (data != null && data.getData() != null) {
			dataStr = data.getData().toString();
		}
		Logger2.debug("WebBrowser", "onActResult, requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + dataStr + ", handleMsg=" + fileCallback
				+ ", cameraPath=" + cameraPath);

		if (requestCode == 1 || requestCode == 65537) {
			if (fileCallback != null) {
				Uri result = null;
				if (data != null && data.getData() != null && resultCode == Activity.RESULT_OK) {
					result = data.getData();

					if (result.toString().startsWith("content://")) {
						result = MediaAlbumHelper.getPathFromUri(activity, result);
					}
				}
				fileCallback.onReceiveValue(result);
				fileCallback = null;
			}
		} else if (requestCode == 2 || requestCode == 65538) {
			if (fileCallback != null) {
				Uri result = null;
				if (resultCode == Activity.RESULT_OK) {
					String cacheFile = cameraPath;
					if (new File(cacheFile).exists()) {
						result = Uri.parse("file://" + cacheFile);
					}
				}

				// Cleared only when a callback was waiting; with no callback the photo path stays
				// set.
				cameraPath = null;
				fileCallback.onReceiveValue(result);
				fileCallback = null;
			}
		}
	}

	/**
	 * The first argument already holds the file name that DownloadHandler took from the header,
	 * not the raw header. An empty name falls back to the last URL segment, e.g. "/dl/a.zip" gives
	 * "a.zip"; both go through baseFileName.
	 */
	private void startDownload(String contentDisposition, String url)
	{
		int index = url.lastIndexOf("/");
		String title = null;
		String urlTitle = url.substring(index + 1);

		if (contentDisposition != null) {
			title = baseFileName(contentDisposition);
		}
		if (TextUtils.isEmpty(title)) {
			title = baseFileName(urlTitle);
		}

		webAppManager.showDownloadDialog(activity, url, title);
		Logger2.debug("WebBrowser", "activateDownloadFile, actType=" + actType + ", url=" + url + ", title=" + title);
	}

	/**
	 * Treats backslashes as separators and keeps the last path segment, so "..\\..\\x.txt" gives
	 * "x.txt"; a last segment of "." or "..", as in "dir/..", gives "".
	 */
	private static String baseFileName(String name)
	{
		String fileName = new File(name.replace('\\', '/')).getName();
		if (".".equals(fileName) || "..".equals(fileName)) {
			return "";
		}
		return fileName;
	}

	/**
	 * The menu is built once and reused; an existing one is dismissed and shown again for the new
	 * accept type. Items 0 and 1 both open the picker, 2 opens the camera, and any other index
	 * answers the page with null.
	 */
	private void showFileChooser(String acceptType)
	{
		if (optionsMenu == null) {
			optionsMenu = new WebViewFileChooseMenu(activity, new WebViewFileChooseMenu.FileChooseListener() {
				@Override
				public void onItemChosen(int index)
				{
					Logger2.debug("WebBrowser", "choose file mode = " + index);
					switch (index) {
						case 0:
							launchFilePicker(((WebViewFileChooseMenu) optionsMenu).getAcceptType());
							break;
						case 2:
							launchCamera();
							break;
						case 1:
							launchFilePicker(((WebViewFileChooseMenu) optionsMenu).getAcceptType());
							break;
						default:
							if (fileCallback != null) {
								fileCallback.onReceiveValue(null);
								fileCallback = null;
							}
							break;
					}
				}
			});
		} else {
			optionsMenu.dismiss();
		}
		activity.closeSoftInput(rootView);
		((WebViewFileChooseMenu) optionsMenu).showForType(acceptType);
		Logger2.debug("WebBrowser", "activateFileChoose, actType=" + actType + ", acceptType=" + acceptType);
	}

	private void launchFilePicker(String acceptType)
	{
		String chooseType = "*/*";
		if (acceptType != null && !acceptType.equals("")) {
			chooseType = acceptType;
		}
		Intent i = new Intent();
		i.setAction(Intent.ACTION_PICK);
		i.setType(chooseType);
		activity.startActivityForResult(i, 1);
	}

	private void launchCamera()
	{
		// The directory comes from the path manager under the key "U_IMG" and is created if
		// missing.
		String dir = this.activity.getMainApp().getPathManager().getPath("U_IMG");
		try {
			File tempFile = new File(dir);
			if (!tempFile.exists()) {
				tempFile.mkdirs();
			}
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// cameraPath briefly holds just the "p<millis>.jpg" name before being replaced by the
			// full path below.
			cameraPath = "p" + System.currentTimeMillis() + ".jpg";
			tempFile = new File(tempFile, cameraPath);
			cameraPath = tempFile.getAbsolutePath();
			Uri fileUri = Uri.fromFile(tempFile);
			i.putExtra("orientation", 0);
			i.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			activity.startActivityForResult(i, 2);
		} catch (Exception e) {
			activity.showToast(activity.getStringRes(R.string.sdcard_not_found));
		}
	}

	/**
	 * The first flag shows or hides the panel. When shown, the second picks the no-network wording
	 * with the hint visible, or the generic failure wording without it; hiding leaves the texts as
	 * they were.
	 */
	private void showLoadError(boolean offline, boolean no_net)
	{
		this.refreshLayout.setVisibility(offline ? View.VISIBLE : View.GONE);

		if (offline) {
			this.activity.setToolbarTitle(this.activity.getStringRes(R.string.fail_to_open_a_website));

			if (no_net) {
				this.refreshTitleText.setText(this.activity.getStringRes(R.string.cannot_connect_to_net));
				this.refreshHintText.setVisibility(View.VISIBLE);
				this.refreshContentText.setText(StringUtils.underline(this.activity.getStringRes(R.string.refresh_the_website)));
			} else {
				this.refreshTitleText.setText(this.activity.getStringRes(R.string.fail_to_open_a_website));
				this.refreshHintText.setVisibility(View.GONE);
				this.refreshContentText.setText(StringUtils.underline(this.activity.getStringRes(R.string.click_to_refresh_website)));
			}
		}
	}

	/**
	 * Any exception while asking the system counts as not connected.
	 */
	private boolean isNetworkConnected()
	{
		NetworkInfo info = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) activity.getMainApp().getSystemService(Context.CONNECTIVITY_SERVICE);
			info = cm.getActiveNetworkInfo();
		} catch (Exception e) {
		}
		return info != null && info.isConnected();
	}

	/**
	 * Listener 19 carries AppLinkRequest replies, 37 web-file upload events, and 29 image-upload
	 * events for the page.
	 */
	@Override
	protected void registerMessageHandler()
	{
		this.registerListener(19, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg)
			{
				Bundle b = msg.getData();
				AppLinkRequest pm = AppLinkRequest.fromBundle(b);

				// Sub-commands 4, 5, 7 and 6 answer actTypes 2, 4, 6 and 8; each is taken once
				// through isLoaded. Sub-command 4 is also dropped if currentUrl no longer matches
				// a known host prefix.
				switch (pm.getSubCMD()) {
					case 4:
						if (actType == 2 && !isLoaded) {
							if (ServerUrls.matchHostPrefix(currentUrl) != null) {
								loadingSpinner.setVisibility(View.GONE);

								isLoaded = true;
								String url = pm.getUrl();
								currentUrl = url;
								webView.loadUrl(currentUrl);
							}
						}
						break;
					case 5:
						if (actType == 4 && !isLoaded) {
							isLoaded = true;
							loadingSpinner.setVisibility(View.GONE);

							currentUrl = pm.getUrl();
							webView.loadUrl(currentUrl);
						}
						break;
					case 7:
						if (actType == 6 && !isLoaded) {
							isLoaded = true;
							loadingSpinner.setVisibility(View.GONE);

							currentUrl = pm.getUrl();
							webView.loadUrl(currentUrl);
						}
						break;
					case 6:
						if (actType == 8 && !isLoaded) {
							isLoaded = true;
							loadingSpinner.setVisibility(View.GONE);

							currentUrl = pm.getUrl();
							webView.loadUrl(currentUrl);
						}
						break;
					// Accepted for any actType, once, and only when the echoed priority equals
					// sessionId. The reply's type is the URL count: with 3 URLs, keys 0..2 are
					// stored, the first is loaded and the cursor moves to 1, leaving two fallbacks
					// for errors and timeouts. A disabled reply shows the failure panel instead.
					case 9: {
						if (isLoaded) {
							Logger2.debug("officeAssistant", "WebBroswerView, WebUrlPM.SUB_GET_WEBAPP_URL, m_isLoaded is true, return.");
							break;
						}

						int priority = pm.getPriority();
						boolean enabled;

						if (sessionId != priority) {
							Logger2.info("WebBrowser", "WebBroswerView(onBackGroundMsg) : " + sessionId + " , " + priority);
							break;
						}

						isLoaded = true;
						loadingSpinner.setVisibility(View.GONE);
						int count = pm.getType();
						for (int i = 0; i < count; i++) {
							urlList.append(i, pm.getUrlAt(i));
						}

						currentUrl = nextActionUrl();
						enabled = pm.getEnabled();
						setApproved(enabled);
						setAppType(pm.getAppType());
						setAppId(pm.getAppId());
						setApprovalFlag(pm.getApprovalFlag());
						Logger2.debug("officeAssistant", " " + enabled + ", appType= " + pm.getAppType() + ", appID= " + pm.getAppId() + ", approvalFlag= "
								+ pm.getApprovalFlag() + ", url= " + currentUrl);
						if (enabled) {
							webView.loadUrl(currentUrl);
						} else {
							showLoadError(true, false);
						}
					}
						break;
					// Same flow as sub-command 9 but matched on the echoed group id, and without
					// app data.
					case 10: {
						if (isLoaded) {
							Logger2.error("dev_trace", "WebBroswerView:onBackGroundMsg:1341:m_isLoaded is true, return");
							break;
						}

						int gid = pm.getCode();
						if (groupId != gid) {
							Logger2.error("dev_trace", "WebBroswerView:onBackGroundMsg:1342:mGroupID=" + groupId + ",gid=" + gid);
							break;
						}

						isLoaded = true;
						loadingSpinner.setVisibility(View.GONE);
						int count = pm.getType();
						for (int i = 0; i < count; i++) {
							urlList.append(i, pm.getUrlAt(i));
						}
						currentUrl = nextActionUrl();

						boolean enabled = pm.getEnabled();
						setApproved(enabled);
						if (enabled) {
							webView.loadUrl(currentUrl);
						} else {
							showLoadError(true, false);
						}
					}
						break;
					// Ends the wait for actTypes 6 and 8 with the generic failure panel.
					case 8:
						if (actType == 8 || actType == 6) {
							if (!isLoaded) {
								isLoaded = true;
								loadingSpinner.setVisibility(View.GONE);
								showLoadError(true, false);
							}
						}
						break;
				}
			}
		});
		// Acts only for actType 9 pages with web-app data. Sub-command 4 stores the file list and
		// opens the upload dialog at file 1 of N, whose cancel sends sub-command 2; 8 updates
		// progress as index+1; 0 reports one file's result.
		this.registerListener(37, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg)
			{
				if (actType == 9 && !TextUtils.isEmpty(webAppData)) {
					Bundle b = msg.getData();
					WebFileMessage fileMsg = WebFileMessage.fromBundle(b);
					switch (fileMsg.getSubCMD()) {
						case 4: {
							webAppManager.extraList = fileMsg.getPathList();
							if (webAppManager.extraList != null && !webAppManager.extraList.isEmpty()) {
								if (uploadDialog != null) {
									uploadDialog.dismiss();
								}
								uploadDialog = new CommonDialog.CommonDialogBuilder(activity).setGravity(0).setMessageRes(R.string.file_is_uploading).setCancelable()
										.setTitle(String.format(activity.getStringRes(R.string.web_attach_upload_count_hint), webAppManager.extraList.size(), 1))
										.setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
											@Override
											public boolean onButtonClick(CommonDialog dialog)
											{
												WebFileMessage cancelMsg = WebFileMessage.createWithSubCmd(2);
												activity.sendMessage(cancelMsg);
												return true;
											}
										}).show();
								Logger2.trace("测试", "WebBroswerView, onBackGroundMsg, SUB_UPLOAD_HINT, paths=" + StringUtils.listToString(webAppManager.extraList));
							}
						}
							break;
						case 8: {
							int index = fileMsg.getCurIndex();
							int percent = fileMsg.getProgress();
							if (uploadDialog != null) {
								uploadDialog.showProgress(String.format(activity.getStringRes(R.string.web_attach_upload_count_hint), webAppManager.extraList.size(), index + 1), percent);
							}
						}
							break;
						case 0: {
							String localPath = fileMsg.getPathList().get(0);
							int ret = fileMsg.getRet();
							WebDataHolder holder = fileMsg.getWebData();
							if (ret == 0) {
								// A result code of 0 passes the packed attachment data to the
								// page's setAttach.
								webView.loadUrl(JsBridge.buildCallScript("setAttach", holder.m_packStr));
								Logger2.trace("测试", "WebBroswerView, onBackGroundMsg, SUB_UPLOAD, packStr=" + holder.m_packStr);
							} else {
								Logger2.trace("测试", "WebBroswerView, onBackGroundMsg, failRet=" + ret);
							}
							if (uploadDialog != null && uploadDialog.isShowing()) {
								if (ret != 0) {
									// Failures are counted only while the dialog is showing. With
									// 3 files and the second failing, the count is 1 when the
									// third result, index 2, closes the dialog with a toast; the
									// count then returns to 0.
									webAppManager.extraCount++;
								}
								if (fileMsg.getCurIndex() + 1 >= webAppManager.extraList.size()) {
									uploadDialog.dismiss();
									if (webAppManager.extraCount > 0) {
										activity.showToast(String.format(activity.getStringRes(R.string.some_files_fail_to_upload), webAppManager.extraCount));
									}
									webAppManager.extraCount = 0;
								}
							}
						}
							break;
						// Sub-command 5 stores one id-to-path pair and 6 a whole id map in the
						// manager.
						case 5: {
							if (webAppManager != null) {
								webAppManager.putAttachPath(fileMsg.getId(), fileMsg.getAttachment().getFilePath());
							}
						}
							break;
						case 6: {
							if (webAppManager != null) {
								webAppManager.putAttachPaths(fileMsg.getFileIdMap());
							}
						}
							break;
					}
				} else {
					Logger2.trace("测试", "WebBroswerView, onBackGroundMsg, actType=" + actType + ", appID=" + appId);
				}
			}
		});
		// Not filtered by actType. Sub-command 8 reports one image upload, success when the weight
		// is KIND_1; 14 passes the image list to startUploadImage, skipping a null or empty list;
		// 15 passes one image's key and data to setOneImageData.
		this.registerListener(29, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg)
			{
				Bundle b = msg.getData();
				ChatGroupCmd cg = ChatGroupCmd.fromBundle(b);
				switch (cg.getSubCMD()) {
					case 8:
						String key = cg.getLabel();
						if (cg.getWeight() == ChatGroupCmd.KIND_1) {
							try {
								JSONObject json = new JSONObject();
								json.put("key", key);
								json.put("url", cg.getAlias());
								webView.loadUrl(JsBridge.buildCallScript("uploadImageSuccess", json.toString()));
								Logger2.wtf("WebBrowser", "WebBroswerView(UPLOAD_RESULT_OK) : " + json.toString());
							} catch (JSONException e) {
								Logger2.error("WebBrowser", "WebBroswerView(SUB_UPLOAD_SIGN_IMAGE_RESULT) error1");
							}
						} else {
							try {
								JSONObject json = new JSONObject();
								json.put("key", key);
								webView.loadUrl(JsBridge.buildCallScript("uploadImageFail", json.toString()));
								Logger2.wtf("WebBrowser", "WebBroswerView(UPLOAD_RESULT_ERROR) : " + json.toString());
							} catch (JSONException e) {
								Logger2.error("WebBrowser", "WebBroswerView(SUB_UPLOAD_SIGN_IMAGE_RESULT) error2");
							}
						}
						break;
					case 14:
						String[] compressionImages = cg.getList();
						if (compressionImages != null && compressionImages.length >= 1) {
							try {
								JSONObject json = new JSONObject();
								JSONArray jsonArray = new JSONArray();
								for (int i = 0; i < compressionImages.length; i++) {
									jsonArray.put(i, compressionImages[i]);
								}
								json.put("imageData", jsonArray);
								webView.loadUrl(JsBridge.buildCallScript("startUploadImage", json.toString()));
								Logger2.wtf("WebBrowser", "WebBroswerView(SUB_START_UPLOAD_IMAGE) : " + json.toString());
							} catch (JSONException e) {
								Logger2.error("WebBrowser", "WebBroswerView(SUB_START_UPLOAD_IMAGE) error");
							}
						}
						break;
					case 15:
						String compressionImageKs = cg.getLabel();
						String compressionImageVs = cg.getExtraLabel();
						try {
							JSONObject json = new JSONObject();
							json.put("key", compressionImageKs);
							json.put("data", compressionImageVs);
							webView.loadUrl(JsBridge.buildCallScript("setOneImageData", json.toString()));
							Logger2.wtf("WebBrowser", "WebBroswerView(SUB_START_UPLOAD_EVERY_IMAGE_DATA) : " + json.toString());
						} catch (JSONException e) {
							Logger2.error("WebBrowser", "WebBroswerView(SUB_START_UPLOAD_EVERY_IMAGE_DATA) error");
						}
						break;
				}
			}
		});
	}

	//----子类----
	class WebPageClient extends WebViewClient
	{
		/**
		 * One client instance per view, so recents are updated at most once, on the first page
		 * that is not about:blank.
		 */
		boolean firstLoad = true;

		/**
		 * URLs with scheme kind 4 go to an external ACTION_VIEW activity (a failure is ignored)
		 * and the web view does not load them; others return false so the web view loads them,
		 * after currentUrl is recorded.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean result = false;

			if (UrlHelper.hasScheme(url, 4)) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(intent);
				} catch (Exception e) {
				}
				result = true;
			} else {
				currentUrl = url;
				view.requestFocus();
				Logger2.wtf("WebBrowser", "webViewOpt, pageOverride, url=" + url);
			}

			return result;
		}

		/**
		 * Cancels the timeout and hides progress when done. The title is copied only when both it
		 * and the URL are non-empty and the URL does not end with it, e.g. a title "index.html" on
		 * a URL ending in it is ignored. A URL containing the login-address resource hands it to
		 * the manager and closes the page.
		 */
		@Override
		public void onPageFinished(WebView view, String url)
		{
			scheduleTimeout(false);

			if (webView != null) {
				if (webView.getProgress() >= 100) {
					loadingSpinner.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
				}

				if (!"about:blank".equals(url)) {
					currentUrl = webView.getUrl();
					String title = webView.getTitle();
					if (!TextUtils.isEmpty(currentUrl) && !TextUtils.isEmpty(title) && !currentUrl.endsWith(title)) {
						activity.setToolbarTitle(title);
					}
				}

				Logger2.wtf("WebBrowser", "WebBroswerView, onPageFinished, progress= " + webView.getProgress() + ", url= " + url + ", m_actType= " + actType);
				if (url != null && url.contains(activity.getStringRes(R.string.webbroswerview_login_address))) {
					webAppManager.loadLoginInfo(activity, url);
					webAppManager.closeWebPage(activity);
				}

				if (firstLoad && !"about:blank".equals(url)) {
					firstLoad = false;
					if (actType == 9) {
						if (!TextUtils.isEmpty(webAppData)) {
							int key = BaseChatObject.parseHashId(webAppData);
							activity.getMainApp().getSyncMgr().addRecent(activity, key);
						}
					}
				}
			}
		}

		/**
		 * Each page start, redirects included, hides the panel, resets progress and re-arms the
		 * 15-second timeout.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			showLoadError(false, false);
			loadingSpinner.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			progressBar.setVisibility(View.VISIBLE);
			scheduleTimeout(true);

			Logger2.wtf("WebBrowser", "webViewOpt, pageStart, url=" + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// -10 and -3 are unsupported (auth) scheme errors; those are handed to the system instead
			boolean doLoad = errorCode != -10 && errorCode != -3;
			// Any other error tries the next candidate URL; with none left the user sees a toast,
			// loading stops and the panel appears 200 ms later, choosing its wording from a fresh
			// network check.
			if (doLoad) {
				currentUrl = nextActionUrl();
				if (TextUtils.isEmpty(currentUrl)) {
					activity.showToast(activity.getString(R.string.net_error_please_check));
					webView.stopLoading();
					loadingSpinner.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.GONE);
					webView.postDelayed(new Runnable() {
						@Override
						public void run()
						{
							showLoadError(true, !isNetworkConnected());
						}
					}, 200);
				} else {
					super.onReceivedError(view, errorCode, description, failingUrl);
					webView.loadUrl(currentUrl);
				}
			} else {
				// Hands the failing URL to an external ACTION_VIEW activity, falling back to the
				// default handling if that throws.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl));
					activity.startActivity(intent);
				} catch (Exception e) {
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			}

			Logger2.wtf("WebBrowser", "webViewOpt, pageError," + " errorCode=" + errorCode + ", desc=" + description + ", url=" + failingUrl);
		}

		/**
		 * The user chooses: confirm proceeds with the load, cancel leaves the page through
		 * backAndRelease.
		 */
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
		{
			new CommonDialog.CommonDialogBuilder(activity).setGravity(0).setMessageRes(R.string.ssl_error_tips).setConfirmButton(R.string.ssl_continue, new CommonDialog.OnButtonClickListener() {
				@Override
				public boolean onButtonClick(CommonDialog dialog)
				{
					handler.proceed();
					return true;
				}
			}).setCancelButton(new CommonDialog.OnButtonClickListener() {
				@Override
				public boolean onButtonClick(CommonDialog dialog)
				{
					activity.backAndRelease();
					return true;
				}
			}).show();
		}
	}

	class WebChromeHandler extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			// Any progress report cancels the timeout, so it only fires when 15 s pass after a
			// page start or a request with no progress at all.
			if (newProgress >= 100) {
				loadingSpinner.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setProgress(newProgress);
			}

			scheduleTimeout(false);

			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed)
		{
			super.onReceivedTouchIconUrl(view, url, precomposed);
		}

		/**
		 * Stores the callback before showing the menu so the menu and handleActivityResult can
		 * answer it.
		 */
		void startFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
		{
			fileCallback = uploadMsg;
			WebBroswerView.this.showFileChooser(acceptType);
		}

		/**
		 * The capture hint is ignored; only the accept type reaches the menu.
		 */
		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
		{
			startFileChooser(uploadMsg, acceptType);
		}
	}

	/**
	 * Downloads start only when the network state is 3; otherwise the user sees a network toast.
	 */
	private class DownloadHandler implements DownloadListener
	{
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String minetype, long contentLength)
		{
			if (activity.getMainApp().getNetworkState().getState() != 3) {
				activity.showToast(activity.getString(R.string.net_error_please_check));
			} else {
				String title = null;

				if (contentDisposition != null) {
					// Case-insensitive and greedy, so the name runs to the last quote;
					// filename="a%20b.txt" gives "a b.txt" after URL decoding, and a header
					// without a quoted filename leaves the title null.
					Pattern pattern = Pattern.compile("filename=\"([\\s\\S]+)\"", Pattern.CASE_INSENSITIVE);
					Matcher matcher = pattern.matcher(contentDisposition);
					if (matcher.find()) {
						title = URLDecoder.decode(matcher.group(1));
					}
				}

				Logger2.debug("WebBrowser", "webViewOpt, onDownloadStart, userAgent=" + userAgent + ", contentDisposition=" + contentDisposition + ", minetype="
						+ minetype + ", url=" + url + ", fileName=" + title);
				startDownload(title, url);
			}
		}
	}
}
