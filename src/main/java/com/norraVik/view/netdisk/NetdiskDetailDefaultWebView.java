/*
 * Chooses, for one file id, between a web preview and a fallback default view, showing one of them
 * at a time inside a single RelativeLayout. On refreshData, when the base class reports that a
 * refresh is due, the web view is shown only when the network state equals 3; otherwise the
 * default view is shown. Showing the web view also posts this object as a 10-second timeout.
 * Either that timeout, if the page has not loaded, or a load-failure callback replaces the web
 * view with the default view. The stored file id is handed to whichever child is built, so
 * setFileId must come before refreshData.
 */
package com.norraVik.view.netdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.netdisk.NetdiskDetailActivity;
import com.norraVik.misc.Logger2;

public class NetdiskDetailDefaultWebView extends NetdiskDetailViewBase implements NetdiskDetailWebView.LoadErrorListener, Runnable{
	private NetdiskDetailActivity activity = null;
	/**
	 * "-1" is kept until setFileId is called and is passed unchanged to the child views.
	 */
	private String fileId = "-1";

	private RelativeLayout layoutContainer = null;
	private NetdiskDetailWebView webView = null;
	private NetdiskDetailDefaultView defaultView = null;


	public NetdiskDetailDefaultWebView(){
		setLayoutResId(R.layout.netdisk_detail_page_default_web);
	}

	/**
	 * 创建一个Fragment对象
	 *
	 * @param activity 依附的Activity
	 * @return 创建的Fragment
	 */
	public static NetdiskDetailDefaultWebView createFor(BaseActivity activity){
		NetdiskDetailDefaultWebView fragment = new NetdiskDetailDefaultWebView();
		fragment.attachActivity(activity);
		fragment.createView();
		return fragment;
	}

	@Override
	public void attachActivity(BaseActivity activity){
		super.attachActivity(activity);
		this.activity = (NetdiskDetailActivity)activity;
		this.afterAttach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		this.layoutContainer = (RelativeLayout)rootView.findViewById(R.id.layout);
		return rootView;
	}

	@Override
	public void setFileId(String id){
		this.fileId = id;
	}

	@Override
	public String getUrl(){
		// Always null, so NetdiskDetailView's download button falls back to startSingleTransfer
		// for this content type.
		return null;
	}

	@Override
	public void onLoadFailed(){
		// Clearing the listener stops any further failure callbacks from the discarded web view.
		if(this.webView != null){
			this.webView.setListener(null);
		}

		if(this.layoutContainer != null){
			// Cancels the pending 10-second check so run cannot rebuild the default view a second
			// time.
			this.layoutContainer.removeCallbacks(this);
			this.showDefaultLayout();
		}
	}

	@Override
	public void refreshData(){
		super.refreshData();

		if(needsRefresh()){
			// 页面加载
			if(this.activity.getMainApp().getNetworkState().getState() != 3){
				this.showDefaultLayout();
			}else{
				this.showWebLayout();
			}

			// Without this, every later refreshData would rebuild and re-add a child view.
			this.markRefreshed();
		}
	}

	/**
	 * Builds a new default view on each call and replaces whatever child the container held.
	 */
	private void showDefaultLayout(){
		defaultView = NetdiskDetailDefaultView.newInstance(activity);
		defaultView.setFileId(fileId);

		this.layoutContainer.removeAllViews();
		this.layoutContainer.addView(defaultView.getView());
		this.defaultView.onShow();

		Logger2.verbose("debugTest", "NetdiskDetailDefaultWebView, initDefaultLayout, " + this.fileId);
	}

	private void showWebLayout(){
		this.webView = NetdiskDetailWebView.create(this.activity);
		this.webView.setListener(this);
		this.webView.setFileId(this.fileId);

		this.layoutContainer.removeAllViews();
		this.layoutContainer.addView(this.webView.getView());
		this.webView.onShow();
		// Schedules run on the container's handler after 10000 ms, giving the page that long to
		// report it has loaded.
		this.layoutContainer.postDelayed(this, 10000);

		Logger2.verbose("debugTest", "NetdiskDetailDefaultWebView, initWebLayout, " + this.fileId);
	}

	@Override
	public void refreshContent(){
		// do nothing
	}

	@Override
	public void run(){
		// Falls back to the default view only if the page still has not loaded when the timeout
		// fires.
		if(this.layoutContainer != null && !this.webView.isPageLoaded()){
			this.showDefaultLayout();
		}
	}
}
