/*
 * Displays one image, given by URL, in a zoomable WebView inside a pull-to-refresh layout, with a
 * header whose back button goes to PhotoPreviewBackClickListener. The page is built once in
 * onCreateView, so setUrl must be called before the view is created; a later setUrl does not
 * reload it.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.widget.bar.PageHeaderBar;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;


public class PhotoPreviewOrignalView
	extends BaseView
{

	BaseActivity activity;
	
	private PageHeaderBar titleBar = null;
	private WebView webView = null;
	private PullToRefreshWebView refreshLayout = null;
	private String url;
	
	public static PhotoPreviewOrignalView newInstance(BaseActivity activity)
	{
		PhotoPreviewOrignalView instance = new PhotoPreviewOrignalView();
		instance.attachActivity(activity);
		return instance;
	}
	

	public PhotoPreviewOrignalView()
	{
		this.setLayoutResId(R.layout.photo_preview_orignal);
	}
	
	@Override
	public void attachActivity(BaseActivity activity)
	{
		super.attachActivity(activity);
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);

		this.titleBar = new PageHeaderBar(this.rootView);
		this.refreshLayout = (PullToRefreshWebView) this.rootView.findViewById(R.id.view_orignal_pull);
		this.webView = refreshLayout.getRefreshableView();
		
		loadImage();
		bindBackButton();
		
		return this.rootView;
	}

	private void loadImage()
	{
		// Zoom controls together with the wide viewport and overview mode let the page open scaled
		// to the screen width and then be pinched larger.
		WebSettings settings = webView.getSettings();
		// 设置出现缩放工具
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// 设置 wap 适应手机
		settings.setUseWideViewPort(true);
		// 内容缩放至屏幕宽度
		settings.setLoadWithOverviewMode(true);
		
		// img标签 用center标签居中
		String encodingUrl = url == null ? "" : TextUtils.htmlEncode(url);
		CCLog.d("PhotoPreviewOriginalView, url=" + url);
		String data = "<center><img src=\"" + encodingUrl + "\"/></center>";
		// The markup is passed as data rather than loaded from the URL, so the WebView only sees
		// the img tag wrapping it.
		this.webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		
	}
	
	private void bindBackButton()
	{
		this.titleBar.setLeftClickListener(new PhotoPreviewBackClickListener(this));
	}

	public void setUrl(String url)
	{
		this.url = url;
		
	}


}
