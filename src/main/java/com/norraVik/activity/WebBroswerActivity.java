package com.norraVik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norraVik.activity.base.BaseActivityWithToolBar;
import com.norraVik.view.WebBroswerView;
import com.norraVik.serialization.webShowCallback.BaseWebShowCallback;
import com.zallarix.iminc.R;

/**
 * The in-app browser. What it shows comes from the extras written by the ActivitySwitcher
 * openWeb* methods: "web_browser_type" (0 a url, 1 html content, 9 an enterprise web app, 15 a
 * group's info page, ...), "web_url", "web_title", "web_content", "group_id", and for web apps
 * "enterprise_id", "web_app_hash_key", "request_seq", "app_id", "approval_flag", "url_fix" and
 * "web_show_callback".
 */
public class WebBroswerActivity extends BaseActivityWithToolBar {

    private WebBroswerView browserView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(WebBroswerActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        browserView = WebBroswerView.newInstance(this);
        applyExtras(getIntent().getExtras());
        showContentView(browserView);
    }

    private void applyExtras(Bundle extras) {
        if (extras == null || browserView == null) {
            return;
        }
        browserView.createPage(extras.getInt("web_browser_type", 0));
        browserView.setPageUrl(extras.getString("web_url"));
        browserView.setHtmlContent(extras.getString("web_content"));
        browserView.setGroupId(extras.getInt("group_id", -1));
        browserView.setWebAppSession(extras.getInt("enterprise_id", -1), extras.getString("web_app_hash_key"));
        browserView.setRequestSeq(extras.getInt("request_seq", -1));
        browserView.setAppId(extras.getInt("app_id", -1));
        browserView.setApprovalFlag(extras.getInt("approval_flag", -1));
        browserView.setExtraData(extras.getString("url_fix"));
        Object callback = extras.getSerializable("web_show_callback");
        if (callback instanceof BaseWebShowCallback) {
            browserView.setShowCallback((BaseWebShowCallback) callback);
        }
        String title = extras.getString("web_title");
        if (!TextUtils.isEmpty(title)) {
            setToolbarTitle(title);
        }
    }

    @Override
    protected boolean hasHeadMenu() {
        return true;
    }

    /**
     * Style 2 (a page opened from a link): the third button shares the page, or offers the link
     * actions of html content (WebBroswerView.handleThirdMenuItem).
     */
    @Override
    protected void setupHeadMenuButtons() {
        if (getIntent().getIntExtra("web_browser_style", 0) == 2) {
            headMenu.setMenuItem(2, true, R.drawable.bar_btn_more);
        }
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (browserView != null) {
            browserView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back first goes back in the page history (or lets the page intercept it); the page leaves
     * through backAndRelease when there is nothing to go back to.
     */
    @Override
    protected boolean handleBackKey() {
        if (browserView != null) {
            browserView.goBackOrExit(false);
            return true;
        }
        return super.handleBackKey();
    }

    @Override
    public void backAndRelease() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (browserView != null) {
            browserView.pauseWebView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        browserView = null;
    }
}
