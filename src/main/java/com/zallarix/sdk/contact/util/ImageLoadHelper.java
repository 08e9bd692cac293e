/*
 * Loads images into ImageViews through xUtils, treating a value that is neither an http(s) URL nor
 * a local path as an image id on the recognition service. Requests built from these options carry
 * the current account id, token and device id as headers. Those values are read when the options
 * are built, not when the request is sent.
 */
package com.zallarix.sdk.contact.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.zallarix.sdk.contact.api.ApiUrls;
import com.zallarix.sdk.contact.model.Account;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageLoadHelper {
	/**
	 * 加载图片，既非http地址也非本地路径时按图片id拼接请求地址
	 * @param view 目标控件
	 * @param imageUrl 图片地址、本地路径或图片id
	 * @param width 宽度
	 * @param height 高度
	 * @param resId 资源id
     */
	public static void bindImage(ImageView view, String imageUrl, int width, int height, int resId) {
		if(TextUtils.isEmpty(imageUrl)){
			return;
		}
		if(!FileUtils.isHttpUrl(imageUrl) && !FileUtils.isLocalPath(imageUrl)) {
			// Example: the id "abc" becomes the recognition URL followed by
			// ?act=bcard.image&id=abc. The id is appended without URL encoding.
			imageUrl = ApiUrls.getRecognitionUrl() + "?act=bcard.image&id=" + imageUrl;
		}
		x.image().bind(view, imageUrl, buildImageOptions(width, height, 0, resId));
	}
	
	public static ImageOptions buildImageOptions(int width, int height, int radius, int placeHolderResId) {
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("account", "" + Account.getCurrentAccountId());
		headers.put("token", Account.getCurrentAccountToken());
		headers.put("deviceid", Account.getCurrentDeviceId());
		ImageOptions.Builder builder = new ImageOptions.Builder()
				.setRadius(radius)
				.setCrop(true)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setLoadingDrawableId(placeHolderResId)
				.setFailureDrawableId(placeHolderResId)
				.setParamsBuilder(new ImageOptions.ParamsBuilder() {
					@Override
					public RequestParams buildParams(RequestParams params, ImageOptions options) {
						// Copies the header values captured at build time onto each request the
						// loader makes with these options.
						for (Map.Entry<String, String> header : headers.entrySet()) {
							params.addHeader(header.getKey(), header.getValue());
						}
						return params;
					}
				});
		
		// The size is set only when at least one side is positive; otherwise the builder keeps its
		// default.
		if(width > 0 || height > 0) {
			builder.setSize(width, height);
		}
		return builder.build();
	}
}
