package com.norraVik.view.webdisk;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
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
import com.norraVik.processPM.ChatMessageRequest;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.WebAttachManager;

/**
 * Online preview of the file of a FileView page, shown in a WebView. The preview url comes from
 * the background: for a web file (type 1) it is asked for with ChatMessageRequest sub 18 and
 * answered with sub 18; for a web attachment (type 2) the attachment query the FileView sends
 * already makes the background look it up, and the answer is WebFileMessage sub 9. Both answers
 * reach this view through the WebAttachManager's url listener.
 */
public class FilePreviewWebView extends FileViewBase {
    private BaseActivity activity = null;
    private WebView webView = null;
    private ProgressBar progressBar = null;
    private String pageUrl = null;

    public FilePreviewWebView() {
        super();
        this.setLayoutResId(R.layout.netdisk_detail_page_web);
    }

    public static FilePreviewWebView create(BaseActivity activity, WebAttachManager state) {
        FilePreviewWebView view = new FilePreviewWebView();
        view.setState(state);
        view.setFileType(state.getMode());
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (this.webView != null) {
            return this.rootView;
        }

        this.webView = (WebView) this.rootView.findViewById(R.id.webView);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.loadingProgress);

        if (Build.VERSION.SDK_INT == 17) {
            this.activity.resetAccessibilityState();
        }

        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (FilePreviewWebView.this.progressBar != null) {
                    FilePreviewWebView.this.progressBar.setProgress(newProgress);
                }
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (FilePreviewWebView.this.progressBar != null) {
                    FilePreviewWebView.this.progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (FilePreviewWebView.this.progressBar != null) {
                    FilePreviewWebView.this.progressBar.setVisibility(View.GONE);
                }
            }
        });

        WebSettings s = this.webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setSupportZoom(true);
        s.setBuiltInZoomControls(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setDomStorageEnabled(true);

        return this.rootView;
    }

    /**
     * Listens for the preview url and, for a web file, asks for it. Runs on every show; a url that
     * is already loaded is not loaded again.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (this.state == null) {
            return;
        }

        this.state.setUrlListener(new WebAttachManager.UrlListener() {
            @Override
            public void onUrlChanged(String url) {
                loadUrl(url);
            }
        });

        if (this.fileType == 1 && this.state.getFileId() != -1 && this.activity != null) {
            ChatMessageRequest request = ChatMessageRequest.fromSubCmd(18);
            request.setMsgKind(this.state.getFileId());
            this.activity.sendMessage(request);
        }
    }

    private void loadUrl(String url) {
        Logger2.info("FilePreviewWebView, previewUrl=" + url);
        if (this.webView == null || TextUtils.isEmpty(url) || url.equals(this.pageUrl)) {
            return;
        }
        this.pageUrl = url;
        this.webView.loadUrl(url);
    }

    /** The preview does not depend on the transfer state, so there is nothing to redraw. */
    @Override
    protected void refresh() {
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();
        if (this.state != null) {
            this.state.setUrlListener(null);
        }
        if (this.webView != null) {
            this.webView.stopLoading();
            this.webView.destroy();
            this.webView = null;
        }
        this.progressBar = null;
        this.activity = null;
    }
}
