/*
 * Shows a netdisk file's preview page inside a WebView. On first show it asks the file sync
 * manager for a preview URL and a child-list refresh for keyId. The reply comes back as message 39
 * with sub-command 27. When the reply is for this key and carries a new, non-empty URL, the page
 * is loaded. The inner WebViewClient and WebChromeClient drive the progress bar and the pageLoaded
 * flag. A failed reply or a WebView load error is passed to the LoadErrorListener, if one is set.
 */
package com.norraVik.view.netdisk;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.netdisk.NetdiskDetailActivity;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.NetdiskFileListFG;
import com.norraVik.processPM.MemberListPM;

public class NetdiskDetailWebView extends NetdiskDetailViewBase {

    private NetdiskDetailActivity activity = null;
    private NetdiskFileListFG dataManager = null;

    /**
     * Holds "-1" until setFileId is called. The first onShow sends its requests with whatever
     * value this holds at that moment.
     */
    private String keyId = "-1";
    /**
     * The last preview URL taken from a reply. It is compared against new replies so that a
     * repeated URL does not reload the page.
     */
    private String pageUrl = null;
    /**
     * Starts as pageUrl, then follows in-page navigation and is reset to the WebView's final URL
     * when a page finishes.
     */
    private String currentUrl = null;
    /**
     * Cleared when a page starts and set again when progress reaches 100 or the page finishes.
     */
    private boolean pageLoaded = false;

    private LoadErrorListener listener = null;

    private WebView webView = null;
    private ProgressBar progressBar = null;

    public interface LoadErrorListener {
        void onLoadFailed();
    }

    /**
     * Attaches the activity before createView, so the activity and dataManager fields are already
     * set when the view is built.
     */
    public static NetdiskDetailWebView create(BaseActivity baseAct) {
        NetdiskDetailWebView instance = new NetdiskDetailWebView();
        instance.attachActivity(baseAct);
        instance.createView();
        return instance;
    }

    public NetdiskDetailWebView() {
        super();
        setLayoutResId(R.layout.netdisk_detail_page_web);
    }

    @Override
    public void attachActivity(BaseActivity act) {
        super.attachActivity(act);
        // The cast throws ClassCastException unless the hosting activity is a
        // NetdiskDetailActivity.
        this.activity = (NetdiskDetailActivity) act;
        this.dataManager = this.activity.getMainApp().getFileSyncMgr();
        this.afterAttach();
    }

    public void setListener(LoadErrorListener listener) {
        this.listener = listener;
    }

    public boolean isPageLoaded() {
        return this.pageLoaded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.webView = (WebView) this.rootView.findViewById(R.id.webView);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.loadingProgress);

        // This call is made only on API level 17.
        if (Build.VERSION.SDK_INT == 17) {
            this.activity.resetAccessibilityState();
        }

        this.webView.setWebChromeClient(new ProgressChromeClient());
        this.webView.setWebViewClient(new PageWebViewClient());

        WebSettings s = this.webView.getSettings();
        s.setJavaScriptEnabled(true);// 可用JS

        s.setSupportZoom(true);// 设置可缩放
        s.setBuiltInZoomControls(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);

        s.setDomStorageEnabled(true);

        s.setSaveFormData(true);// 保存表单数据
        // Appends a fixed suffix to the platform's default user agent instead of replacing it.
        String str = s.getUserAgentString() + " DyMessenger/1.0";
        s.setUserAgentString(str);

        return rootView;
    }

    /**
     * Returns null whatever page is showing; currentUrl is not exposed here.
     */
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void setFileId(String keyId) {
        this.keyId = keyId;
    }

    @Override
    public void onShow() {
        super.onShow();
        // The requests go out only once per instance, because setShown clears the first-show
        // state.
        if (this.isFirstShow()) {
            this.dataManager.requestPreviewUrl(this.activity, this.keyId);
            this.dataManager.requestChildListRefresh(this.activity, this.keyId, true);
            this.setShown();
        }
    }

    private void notifyLoadFailed() {
        if (this.listener != null) {
            this.listener.onLoadFailed();
        }
    }

    @Override
    protected void registerMessageHandler() {
        this.registerListener(39, new ListenerCallback() {

            @Override
            public void onMessage(Message msg) {
                MemberListPM pm = MemberListPM.fromBundle(msg.getData());
                int subCMD = pm.getSubCMD();

                switch (subCMD) {
                case 27:
                    String keyId = pm.getStringAt(0);
                    int result = pm.getMode();
                    String previewUrl = pm.getAliasAt(0);
                    // A non-zero mode is reported as a failure before the key is checked, so a
                    // failed reply for any file triggers the listener.
                    if (result != 0) {
                        // error
                        notifyLoadFailed();
                    } else {
                        // Replies for other files and replies without a URL are ignored.
                        if (NetdiskDetailWebView.this.keyId.equals(keyId)
                                && !TextUtils.isEmpty(previewUrl)) {
                            if (!previewUrl.equals(NetdiskDetailWebView.this.pageUrl)) {
                                NetdiskDetailWebView.this.pageUrl = previewUrl;
                                NetdiskDetailWebView.this.currentUrl = NetdiskDetailWebView.this.pageUrl;
                                NetdiskDetailWebView.this.webView
                                        .loadUrl(NetdiskDetailWebView.this.currentUrl);

                                Logger2.wtf("netDiskInfo", "NetdiskDetailWebView, keyID=" + keyId
                                        + ", " + NetdiskDetailWebView.this.pageUrl);
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        });
    }

    class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the link itself; only the URL is recorded.
            currentUrl = url;
            Logger2.wtf("netDiskInfo", "webViewOpt, pageOverride, url=" + url);
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (NetdiskDetailWebView.this.activity == null)
                return;
            // Restarts the bar at 0 for every new page, including pages reached through links.
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);

            pageLoaded = false;

            Logger2.wtf("netDiskInfo", "webViewOpt, pageStart, url=" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (NetdiskDetailWebView.this.activity == null)
                return;
            // The bar is hidden only if loading really reached 100. onProgressChanged hides it
            // otherwise.
            if (webView.getProgress() >= 100) {
                progressBar.setVisibility(View.GONE);
            }

            currentUrl = webView.getUrl();
            pageLoaded = true;

            Logger2.wtf("netDiskInfo", "WebBroswerView, onPageFinished, progress= "
                    + webView.getProgress() + ", url= " + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            notifyLoadFailed();
            Logger2.wtf("netDiskInfo", "webViewOpt, pageError, errorCode=" + errorCode + ", desc="
                    + description + ", url=" + failingUrl);
        }
    }

    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (NetdiskDetailWebView.this.activity == null)
                return;
            // For example, progress 60 shows the bar at 60, and progress 100 hides it and sets
            // pageLoaded.
            pageLoaded = newProgress >= 100;
            progressBar.setVisibility(pageLoaded ? View.GONE : View.VISIBLE);
            progressBar.setProgress(pageLoaded ? 100 : newProgress);

            super.onProgressChanged(view, newProgress);
        }
    }
}
