/*
 * Keeps one app-wide Tencent SDK handle and uses it to share a web page or a local image to QQ.
 * Call getInstance before the share methods, since they use the shared tencent field. Each share
 * method first reassigns tencent with createInstance for the passed context. It then fills a
 * Bundle and calls shareToQQ with a new QQEntryActivity as the listener. The passed context is
 * cast to Activity, so callers must supply one.
 */
package com.zallarix.iminc.qqapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.norraVik.misc.Logger2;
import com.tencent.tauth.Tencent;

public class QQApiManager {
	private Context appContext = null;
	private Tencent tencent = null;
	
	private QQApiManager(Context context) {
		appContext = context;
		initTencent(appContext);
	}
	
	public Tencent getTencent() {
		return tencent;
	}
	
	private void initTencent(Context context) {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
	}
	
	/**
	 * Tries creation once more when the handle is null, so false means createInstance itself
	 * returned null.
	 */
	public boolean isReady() {
		if(tencent == null) {
			initTencent(appContext);
		}
		return (tencent != null);
	}
	
	
	private static QQApiManager instance = null;
	
	/**
	 * The singleton stores the application context, not the caller's. Only the first caller's
	 * context is used; later arguments are ignored.
	 */
	public static QQApiManager getInstance(Context context) {
		if (instance == null) {
			synchronized (QQApiManager.class) {
				if (instance == null) {
					instance = new QQApiManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public void shareWebpage(Context activityContext, String title, String desc,
			String url, 
			int scene) {
		initTencent(activityContext);
		Bundle params = new Bundle();

		// Scene 0 adds cflag=1 and scene 1 adds req_type=1; any other value adds neither key.
		switch (scene) {
		case 0:
			params.putInt("cflag", 1);
			break;
		case 1:
			params.putInt("req_type", 1);
			break;
		}
		
		params.putString("imageUrl", "https://share.example/images/logo2x.png");
		params.putString("title", title);
		params.putString("summary", desc);
		StringBuilder sb = new StringBuilder();
		if(!url.startsWith("http://") && !url.startsWith("https://")) {
			sb.append("https://");
		}
		sb.append(url);
		params.putString("targetUrl", sb.toString());
		
		Logger2.info("recommendAppToFriend", "QQUtil, recommendAppToFriend, 分享到QQ, type= " + scene);
		tencent.shareToQQ((Activity) activityContext, params, new QQEntryActivity());
	}
	
	public void shareImage(Context context, String localPath){
		initTencent(context);
		String imageUrl = localPath;
		Bundle bundle = new Bundle();
        // req_type 5 with imageLocalUrl sends the caller's path unchanged, without checking that
        // the file exists.
        bundle.putInt("req_type", 5);
        bundle.putString("imageLocalUrl", imageUrl);
        
		tencent.shareToQQ((Activity)context, bundle, new QQEntryActivity());
		
	}
	
}
