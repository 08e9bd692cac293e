/*
 * Wraps a WeChat IWXAPI held in a static field. It shares a web page card through that API, or
 * shares an image by starting WeChat's share screen with an explicit intent. shareWebpage
 * recreates and re-registers the API with the activity context. It then builds a request with a
 * PNG thumbnail of the share icon, records it in lastRequest and sends it. WXEntryActivity gets
 * the same API through getApi to dispatch responses.
 */
package com.zallarix.iminc.wxapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zallarix.iminc.R;
import com.norraVik.misc.Logger2;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class WXApiManager {
	/**
	 * Application context from getInstance; used only when isAvailable finds api null.
	 */
	private Context context = null;
	/**
	 * Static, so it is shared across instances; every initApi call overwrites it.
	 */
	private static IWXAPI api = null;
	/**
	 * Set by every buildRequest call, so it holds the most recently built request.
	 */
	public SendMessageToWX.Req lastRequest = null;
	
	private WXApiManager(Context context){
		this.context = context;
		initApi(this.context);
	}
	
	public IWXAPI getApi() {
		return api;
	}
	
	private void initApi(Context context) {
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * True only when WeChat is installed and also supports the API.
	 */
	public boolean isAvailable() {
		if (api == null) {
			initApi(context);
		}
		return (api.isWXAppInstalled() && api.isWXAppSupportAPI());
	}
	
	private static WXApiManager instance = null;

	/**
	 * The lock is taken on every call, so only one instance is ever created. It keeps the first
	 * caller's application context.
	 */
	public static WXApiManager getInstance(Context context) {
		synchronized (WXApiManager.class) {
			if (instance == null) {
				instance = new WXApiManager(context.getApplicationContext());
			}
			return instance;
		}
	}
	
	private SendMessageToWX.Req buildRequest(Context activityContext, String title, String description,
			String clickActionArgs, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = clickActionArgs;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;

		Bitmap bitmap = BitmapFactory.decodeResource(activityContext.getResources(),
				R.drawable.share_ico);
		
		Logger2.info("recommendAppToFriend", "WXUtil, initReq, " 
				+ "bitmap = " 
				+ (bitmap == null ? "null" : "[" + bitmap.getWidth() + ", " + bitmap.getHeight() + "]"));
		// The decoded bitmap is recycled after compression only for scene 1. For other scenes it
		// is left to the garbage collector.
		msg.thumbData = compressThumb(bitmap, (scene == 1 ? true : false));

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction ID is the current time in milliseconds as a decimal string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		
		lastRequest = req;
		
		return req;
	}

	/**
	 * Encodes the whole bitmap as PNG; the quality value 100 has no effect for PNG. A null bitmap
	 * from decodeResource throws here, and the log line above shows which case occurred.
	 */
	private static byte[] compressThumb(Bitmap bitmap, boolean isRecyle) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		if (isRecyle) {
			bitmap.recycle();
		}
		byte[] result = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void shareWebpage(Context activityContext, String title, String description,
			String clickActionArgs, int scene) {
		
		initApi(activityContext);
		SendMessageToWX.Req req = buildRequest(activityContext, title, description, clickActionArgs, scene);
		// Only scene 0 selects the timeline. Any other value leaves req.scene as the SDK set it.
		switch (scene) {
		case 0:
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			break;
		default:
			break;
		}

		Logger2.info("recommendAppToFriend", "WXUtil, 分享到微信, type= " + scene);
		api.sendReq(req);
	}

	/**
	 * Does not use the API object, so it needs no registration. startActivity throws
	 * ActivityNotFoundException if the WeChat share screen is missing.
	 */
	public void shareImage(Context context,String localPath){		
		Uri uri = Uri.parse(localPath);
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");       
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("image/*");
		
		context.startActivity(intent);  
		
	}
	
}
