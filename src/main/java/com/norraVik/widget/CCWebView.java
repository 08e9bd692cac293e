/*
 * LinearLayout that holds one full-size com.tencent.smtt WebView, created in code, and adds a
 * "save image" context menu item. The context must be a BaseActivity, which registers this view
 * for context menus. When saving is enabled and a long press hits an image, onCreateContextMenu
 * adds the item, and tapping it passes the hit test's extra string to the ImageSaveListener.
 */
package com.norraVik.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.tencent.smtt.sdk.WebView;

/**
 * webView继承只要有：	
 * 1、文件类型相关的操作--如 保存图片
 * 2、通用接口--设置图片保存相关的一些接口
 */
public class CCWebView extends LinearLayout {
	private BaseActivity activity = null;
	private WebView webView = null;

	private MenuItem.OnMenuItemClickListener menuClickListener = null;
	private boolean isEnableSaveImage = false;

	private ImageSaveListener imageSaveListener = null;

	// ------------------------------------------------------------------------------通用接口
	interface ImageSaveListener {
		/**
		 * Package-private, so only classes in this package can implement it.
		 */
		void onSaveImage(String imgUrl);
	}

	// ------------------------------------------------------------------------------初始化相关函数
	public CCWebView(Context context) {
		super(context);
		// The context is cast directly, so passing any Context other than a BaseActivity throws
		// ClassCastException.
		init((BaseActivity) context);
	}

	public CCWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init((BaseActivity) context);
	}

	public CCWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init((BaseActivity) context);
	}

	private void init(BaseActivity activity) {
		this.activity = activity;

		create();

		// 注册上下文菜单
		activity.registerForContextMenu(CCWebView.this);
		// 保存图片菜单的点击监听
		menuClickListener = new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Reads the hit test again at click time instead of keeping the one taken when the
				// menu was built.
				WebView.HitTestResult hitTestResult = webView.getHitTestResult();
				if (imageSaveListener != null) {
					imageSaveListener.onSaveImage(hitTestResult.getExtra());
				}
				// Returning true marks the click handled even when no listener is set.
				return true;
			}
		};
	}

	private void create() {
		webView = new WebView(activity);
		LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(lp);

		this.addView(webView);
	}

	// ------------------------------------------------------------------------------Menu相关函数

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
		if (isEnableSaveImage) {

			WebView.HitTestResult hitTestResult = webView.getHitTestResult();
			int type = hitTestResult.getType();

			// The item is added only when the hit has a non-empty extra and is an image or an
			// image inside a link.
			if (!TextUtils.isEmpty(hitTestResult.getExtra())) {
				if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					MenuItem mi = menu.add(0, 0, 0, activity.getStringRes(R.string.save_image));
					mi.setOnMenuItemClickListener(menuClickListener);
				}
			}
		}
	}

	public void setIsEnableSaveImage(boolean isEnableSaveImage) {
		this.isEnableSaveImage = isEnableSaveImage;
	}

	public void setOnImageSaveListener(ImageSaveListener listener) {
		imageSaveListener = listener;
	}

	public WebView getWebView() {
		return webView;
	}

}
