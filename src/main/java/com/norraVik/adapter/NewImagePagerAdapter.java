/*
 * Pages through a set of chat images, one ProfileInfo per page, inflating each page once and
 * keeping it in pageViews until the pager destroys it. bindPageView picks each page's source and
 * placeholder and starts a BitmapUtils load. When the load completes, the cached file is shown in
 * a zoomable PhotoView, a GIF WebView or a large-image WebView. Both WebViews render generated
 * HTML that calls back through ProgressJsBridge to hide the progress views. A shared touch
 * listener turns a lone tap on a WebView into activity.backAndRelease, and a long press builds the
 * option menu that showOptionMenu needs.
 */
package com.norraVik.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.span.CacheImageSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.SystemUtil;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objects.other.QRCode.QRCodeData;
import com.norraVik.objects.other.QRCode.QRCodeDataHandler;
import com.norraVik.processPM.QrCodeResultPM;
import com.norraVik.serialization.QRScan.QRScanBase;
import com.norraVik.task.CCImageAsyncTask;
import com.norraVik.task.DownloadThumImageTask;
import com.norraVik.viewData.ProfileInfo;
import com.norraVik.widget.menu.optionmenu.PhotoPreviewMenu;
import com.norraVik.widget.uk.co.senab.photoview.PhotoView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;

public class NewImagePagerAdapter extends PagerAdapter {
	private final static String TAG = NewImagePagerAdapter.class.getSimpleName();

	/**
	 * Backing data indexed by pager position. bindPageView reads key, title (a local path),
	 * description (the source used when the original is requested) and url (the thumbnail).
	 * onLoadCompleted rewrites title and description after a download.
	 */
	private ProfileInfo[] items = null;
	private UploadCallback imageEventListener;
	private PhotoPreviewMenu.ImageUrlCallback optionMenuCallback;
	/**
	 * Set only by a long press on a loaded page; showOptionMenu does nothing until then.
	 */
	private PhotoPreviewMenu optionMenu;
	/**
	 * A value of 1 makes completed http downloads be copied into the U_IMG folder. A long press
	 * tests this value with ValueUtil.contains against 0, -1 and 5 before building the menu.
	 */
	private int displayType = 0;
	private String senderName = "";
	private String senderId = "";
	private BitmapUtils bitmapUtils;
	/**
	 * One object serves every page of this adapter, so bindPageView resets its loading drawable on
	 * each bind before setting the page's own placeholder.
	 */
	private BitmapDisplayConfig displayConfig;
	/**
	 * Both maps are keyed by position and filled on each bind. destroyItem empties them and stops
	 * any load still running in the removed WebViews.
	 */
	private HashList<Integer, WebView> gifWebViews;
	private HashList<Integer, WebView> largeWebViews;
	/**
	 * Inflated pages by position. instantiateItem reuses an entry, and reloadPage can only rebind
	 * positions still present here.
	 */
	private SparseArray<View> pageViews;
	BaseActivity activity;
	private View.OnTouchListener touchListener;
	private QRCodeDataHandler qrCodeHandler;
	private EndLoadingOriginalCallback endLoadingOriginalCallback; // 下载原图之后掉的回调

	public interface EndLoadingOriginalCallback {
		/**
		 * 下载原图之后调用的回调结束
		 */
		void endLoadingOriginalCallback(int position);
	}

	public void setEndLoadingOriginalCallback(EndLoadingOriginalCallback endLoadingOriginalCallback) {
		this.endLoadingOriginalCallback = endLoadingOriginalCallback;
	}

	public NewImagePagerAdapter(BaseActivity context, ProfileInfo[] urls, int displayType) {
		this.activity = context;
		items = urls;
		this.displayType = displayType;
		init();
	}

	/**
	 * Runs from the constructor after activity is set, because the BitmapUtils and display config
	 * are fetched through the activity's MainApp.
	 */
	private void init() {
		pageViews = new SparseArray<View>();
		largeWebViews = new HashList<Integer, WebView>();
		gifWebViews = new HashList<Integer, WebView>();
		bitmapUtils = activity.getMainApp().getBitmapUtils();
		displayConfig = activity.getMainApp().getBitmapDisplayConfig();
		qrCodeHandler = new QRCodeDataHandler(activity);
		// Detects a single tap on the WebViews. A down more than the double-tap timeout plus 100
		// ms after the previous down schedules a check after that same delay. The check closes the
		// viewer only if the finger is up and no second down, move or cancel has cleared
		// tapPending.
		touchListener = new View.OnTouchListener() {

			long lastTapTime = 0;
			boolean pressed;
			boolean tapPending;
			float[] downPosition = new float[2];
			TapTimeoutTask tapTask;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					tapTask = new TapTimeoutTask(v);
					pressed = true;
					// With a 300 ms double-tap timeout the window is 400 ms. A second down 250 ms
					// after the first clears tapPending, which also voids the check already
					// scheduled for the first tap, since both share the flag.
					if (System.currentTimeMillis() - lastTapTime > ViewConfiguration.getDoubleTapTimeout() + 100) {
						// 不能是短时间双击
						tapPending = true;
						new Handler().postDelayed(tapTask, ViewConfiguration.getDoubleTapTimeout() + 100);
					} else {
						tapPending = false;
					}
					// Recorded on every down, so a third tap soon after a double tap also counts
					// as part of the double tap.
					lastTapTime = System.currentTimeMillis();
					downPosition[0] = event.getRawX();
					downPosition[1] = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					pressed = false;
					break;
				case MotionEvent.ACTION_MOVE:
					float xPosition = event.getRawX();
					float yPosition = event.getRawY();
					// 移动超过5px，不再算做单击
					if (Math.abs(downPosition[0] - xPosition) > 5
							|| Math.abs(downPosition[1] - yPosition) > 5) {
						tapPending = false;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					tapPending = false;
					break;
				}
				// Returning false leaves the event to the WebView, so zoom and scroll still work
				// alongside tap detection.
				return false;
			}

			class TapTimeoutTask implements Runnable {
				View view;

				TapTimeoutTask(View v) {
					view = v;
				}

				/**
				 * pressed still true means the finger is held, which is not a tap. activity is
				 * null after release(), so a late check does nothing.
				 */
				public void run() {
					if (activity != null && !pressed && tapPending) {
						activity.backAndRelease();
					}
				}
			}
		};
	}

	/**
	 * Drops the data and the activity; the load callbacks and the tap check that test activity for
	 * null then skip their UI work.
	 */
	public void release() {
		items = null;
		activity = null;
	}

	public void setImageEventListener(UploadCallback listener) {
		imageEventListener = listener;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName == null ? "" : senderName;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId == null ? "" : senderId;
	}

	public void onLayoutChanged(int width, int height) {

	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public boolean isViewFromObject(View collection, Object obj) {
		return collection.equals(obj);
	}

	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		// The container view is removed only when the object is a ViewGroup. The cached page is
		// dropped either way, so returning to this position inflates a fresh page.
		if (object instanceof ViewGroup) {
			view.removeView((View) object);
		}
		pageViews.delete(position);
		WebView webView = gifWebViews.remove(position);
		if (webView != null) {
			webView.stopLoading();
		}
		webView = largeWebViews.remove(position);
		if (webView != null) {
			webView.stopLoading();
		}
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		// A page still cached for this position is reused instead of inflated; either way it is
		// rebound without the original image.
		View pageView = pageViews.get(position);
		if (pageView == null) {
			pageView = activity.getLayoutInflater().inflate(R.layout.item_pager_image, collection, false);
			pageViews.put(position, pageView);
		}
		bindPageView(position, false, pageView);
		collection.addView(pageView);
		Logger2.trace("TimeCost", "NewImagePagerAdapter(instantiateItem): " + (position + 1));
		return pageView;
	}

	/**
	 * Returns true when the item has a non-empty description. onLoadCompleted clears the
	 * description after saving a compressed copy, so this turns false for that position.
	 */
	public boolean hasOriginalImage(int currItem) {
		boolean resValue = false;
		if (items != null && items.length > currItem) {
			Logger2.wtf("debugTest", "NewImagePagerAdapter,isCurrentImageHaveOriginal, " + items[currItem].getDescription());
			if (!TextUtils.isEmpty(items[currItem].getDescription())) {
				resValue = true;
			}
		}
		return resValue;
	}

	/**
	 * Rebinds a page that is still cached. Returns false when the pager has not created that page
	 * or has already destroyed it.
	 */
	public boolean reloadPage(int position, boolean isLoadOriginal) {
		if (pageViews == null) {
			return false;
		}
		View pageView = pageViews.get(position);
		if (pageView == null) {
			return false;
		}
		bindPageView(position, isLoadOriginal, pageView);
		return true;
	}

	/**
	 * Resets the page to its loading state, picks the image source, sets the placeholder and
	 * starts the load. The load callbacks then decide how the finished file is shown.
	 */
	private void bindPageView(final int position, final boolean isLoadOriginal, View pageView) {
		if (pageView != null) {
			final PhotoView photoView = (PhotoView) pageView.findViewById(R.id.image);
			photoView.setMidScale(2f);
			photoView.setMaxScale(5f);
			ImageView thumbView = (ImageView) pageView.findViewById(R.id.imageView_thum_photo);
			thumbView.setImageResource(R.drawable.image_black_default_loading);
			thumbView.setVisibility(View.VISIBLE);
			ProgressBar progressBar = (ProgressBar) pageView.findViewById(R.id.loading);
			progressBar.setMax(100);
			TextView loadingText = (TextView) pageView.findViewById(R.id.textView_loading);
			final WebView gifWebView = (WebView) pageView.findViewById(R.id.gif);
			gifWebView.setBackgroundColor(activity.getColorRes(R.color.transparent));
			gifWebView.setVisibility(View.GONE);
			final WebView largeWebView = (WebView) pageView.findViewById(R.id.wv_large);
			largeWebView.setBackgroundColor(activity.getColorRes(R.color.transparent));
			largeWebView.setVisibility(View.GONE);
			largeWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);

			final String key = items[position].getKey();
			String imageUrl = items[position].getDescription();
			boolean isConfigLocalImage = false;
			// The description is used only when the original is requested and is non-empty.
			// Otherwise a title path whose file exists wins, else the key. For example,
			// isLoadOriginal false and a title naming a deleted file make imageUrl the key, with
			// the remote thumbnail as placeholder.
			if (!isLoadOriginal || TextUtils.isEmpty(imageUrl)) {
				// 有缩率图：如果当前图片本地有缩略图
				imageUrl = items[position].getTitle();
				if (!TextUtils.isEmpty(imageUrl)) {
					if (FileUtil3.fileExists(imageUrl)) {
						// 优先本地历史新
						isConfigLocalImage = true;
					} else {
						imageUrl = key;
					}
				} else {
					imageUrl = key;
				}
			}

			// morder long click callback
			photoView.setOnImageEventOccurListener(imageEventListener);
			// Tap-to-close is attached only to the two WebViews; the PhotoView reports its events
			// through imageEventListener instead.
			gifWebView.setOnTouchListener(touchListener);
			largeWebView.setOnTouchListener(touchListener);
			// 新图片显示
			final ProgressBar localBar = progressBar;
			final TextView localText = loadingText;
			// One bridge per bind, shared by both WebViews under the name their generated script
			// calls, androidRender.
			ProgressJsBridge progressJsBridge = new ProgressJsBridge(progressBar, loadingText);
			gifWebView.addJavascriptInterface(progressJsBridge, "androidRender");
			largeWebView.addJavascriptInterface(progressJsBridge, "androidRender");
			gifWebViews.append(position, gifWebView);
			largeWebViews.append(position, largeWebView);

			// load msg image
			final MainApp mainApp = activity.getMainApp();
			// Cleared first because displayConfig is shared by all pages; otherwise a page could
			// show the previous page's placeholder.
			displayConfig.setLoadingDrawable(null);
			if (isLoadOriginal) {
				// original image need not set default image
				displayConfig.setLoadingDrawable(photoView.getDrawable());
			} else {
				if (isConfigLocalImage == false) {
					// load remote thum
					String thumUrl = items[position].getUrl();
					if (!TextUtils.isEmpty(thumUrl)) {
						Drawable drawable = mainApp.getChatMsgMgr().getDrawableFromCache(thumUrl);
						if (drawable == null) {
							drawable = CacheImageSpan.toDrawable(mainApp, CacheImageSpan.loadScaledBitmap(mainApp, items[position].getUrl(), CacheImageSpan.getScale()));
							if (drawable != null) {
								mainApp.getChatMsgMgr().addDrawableToCache(thumUrl, drawable);
							}
						}
						displayConfig.setLoadingDrawable(drawable);
					}
				}
			}
			bitmapUtils.display(photoView, imageUrl, displayConfig, new BitmapLoadCallBack<PhotoView>() {

				@Override
				public void onLoadStarted(PhotoView thooView, String url, BitmapDisplayConfig displayConfig) {
					super.onLoadStarted(thooView, url, displayConfig);
					// activity is null once release() has run, and the views are then left alone.
					if (activity != null) {
						localBar.setVisibility(View.VISIBLE);
						localText.setVisibility(View.VISIBLE);
						localBar.setMax(100);
					}
				}

				@Override
				public void onPreLoad(PhotoView thooView, String url, BitmapDisplayConfig displayConfig) {
					super.onPreLoad(thooView, url, displayConfig);
				}

				@Override
				public void onLoading(PhotoView target, String uri, BitmapDisplayConfig config, long total, long current) {
					super.onLoading(target, uri, config, total, current);
					if (activity != null) {
						// A total of 0 gives no percentage, so the indicators are hidden. For
						// example, current 512 of total 2048 gives 25.0, shown as progress 25 and
						// the text 25%.
						if (total == 0) {
							localBar.setVisibility(View.GONE);
							localText.setVisibility(View.GONE);
						} else {
							double dData = (double) current / (double) total * 100;
							localBar.setProgress((int) dData);
							localText.setText(( (int) dData) + "%");
						}
					}
				}

				@Override
				public void onLoadCompleted(PhotoView thooView, String url, final Bitmap bitmap, BitmapDisplayConfig displayConfig, BitmapLoadFrom from) {
					if (activity != null) {
						// All three display paths read this disk cache file; a null file is
						// treated as a failed load.
						final File file = bitmapUtils.getBitmapFileFromDiskCache(url);
						View.OnLongClickListener longPress = new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (activity != null) {
									if (imageEventListener != null) {
										imageEventListener.onFinish();
									}
									Logger2.error("NewImagePagerAdapter, photoView, onLongItemClick, mDisplayType=" + displayType);
									// The menu is built only outside the excluded display types
									// and only when a cache file exists. A QrCodeResultPM for the
									// file is then sent to the activity, and the long press is
									// consumed in every case.
									if (!ValueUtil.contains(displayType, 0, -1, 5)) {
										if (file == null) {
											return true;
										}
										optionMenu = PhotoPreviewMenu.create(activity, 0, senderName, senderId, key, file.getAbsolutePath(), displayType);
										QrCodeResultPM pm = QrCodeResultPM.createWithFirstText(file.getAbsolutePath());
										activity.sendMessage(pm);
									}
								}
								return true; // 返回true，不再执行短按时间
							}
						};

						if (file == null) {
							thooView.setScaleType(ScaleType.CENTER);
							thooView.setImageResource(R.drawable.image_default_load_fail);
							Logger2.error(TAG, "NewImagePagerAdapter(onLoadCompleted): Load failed(" + url + ")" + position);
						} else {
							// For display type 1, a remote image is copied into the U_IMG folder.
							// A file name with the original- prefix is kept and reported to
							// endLoadingOriginalCallback; any other name is converted by
							// getCompressFileName.
							if (displayType == 1 && url.startsWith("http")) {
								boolean isOriginalImage = false;
								String fileName = DownloadThumImageTask.getImageFileNameFromUrl(url);
								String toParentDirectory = activity.getMainApp().getPathManager().getPath("U_IMG");
								if (fileName.startsWith("original-")) {
									isOriginalImage = true;
									// 载完原图之后，需要告诉外面一下，可以把下载原图按钮嘎掉了
									if (endLoadingOriginalCallback != null) {
										endLoadingOriginalCallback.endLoadingOriginalCallback(position);
									}
								} else {
									fileName = DownloadThumImageTask.getCompressFileName(fileName);
								}
								String localPath = toParentDirectory + fileName;
								FileUtil3.copyFile(file.getAbsolutePath(), localPath);
								// 替换数据源中原有的数据
								if (items != null) {
									items[position].setTitle(localPath);
									if (!isOriginalImage) {
										items[position].setDescription("");
									}
								}
							}
							// GIF files take the size-dependent WebView path. Other files go to a
							// decoded PhotoView or, when too large, to the large WebView.
							if (FileUtil3.isGif(file)) {
								// 表情显示
								loadImageDisplay(photoView, gifWebView, largeWebView, file.getAbsolutePath());
							} else {
								loadPreviewImage(photoView, largeWebView, file.getAbsolutePath(), localBar, localText);
							}
							// Attached only when a cache file exists, so a long press does nothing
							// on a page whose load failed.
							photoView.setOnLongClickListener(longPress);
							gifWebView.setOnLongClickListener(longPress);
							largeWebView.setOnLongClickListener(longPress);
						}
					}
				}

				@Override
				public void onLoadFailed(PhotoView view, String url, Drawable bitmap) {
					localBar.setVisibility(View.GONE);
					localText.setVisibility(View.GONE);
					view.setScaleType(ScaleType.CENTER);
					view.setImageResource(R.drawable.image_default_load_fail);
					Logger2.error(TAG, "NewImagePagerAdapter(onLoadFailed): Load failed(" + url + ")" + position);
				}

			});
		}
	}

	/**
	 * Works only after a long press has created optionMenu. The QR callback is built once and
	 * reused; qrCodeHandler takes any result QRCodeData.parse recognises, and the default handler
	 * takes the rest with a flag for displayType 1.
	 */
	public void showOptionMenu(String filePath, String forwardDescription) {
		if (optionMenu == null) {
			return;
		}
		if (optionMenuCallback == null) {
			optionMenuCallback = new PhotoPreviewMenu.ImageUrlCallback() {
				@Override
				public void onResult(String contents) {
					// 【Tag:处理二维码解析结果】
					QRCodeData qrData = QRCodeData.parse(contents);
					if (qrData == null) {
						QRScanBase.defaultDealResultActivity(activity, contents,
								displayType == 1 ? true : false);
					} else {
						qrCodeHandler.handle(qrData);
					}
				}

			};
		}
		optionMenu.showQrCodeOption(filePath, forwardDescription, optionMenuCallback);
	}

	/**
	 * WebView calls JavaScript interface methods off the UI thread. onLoadFinish therefore posts
	 * the hiding of the progress views through the activity, 100 ms later.
	 */
	class ProgressJsBridge {
		ProgressBar progressBar;
		TextView loadingText;

		ProgressJsBridge(ProgressBar progressBar, TextView loadingText) {
			this.progressBar = progressBar;
			this.loadingText = loadingText;
		}

		@JavascriptInterface
		public void onLoadFinish() {
			Logger2.trace("TimeCost", "JavaScriptInterface(onLoadFinish)");
			activity.postDelayedOnView(new Runnable() {

				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
					loadingText.setVisibility(View.GONE);
				}

			}, 100);
		}

	}

	/**
	 * Files that SystemUtil.isBitmapTooLarge rejects skip decoding and go to the HTML viewer.
	 * Others are decoded on CCImageAsyncTask's pool and set on the PhotoView in onPostExecute. The
	 * progress views are hidden as soon as the task starts, not when decoding ends.
	 */
	private void loadPreviewImage(final PhotoView webview, WebView largeWebView, final String url, final ProgressBar progressBar, final TextView loadingText) {
		if (SystemUtil.isBitmapTooLarge(url)) {
			loadHtmlImage(webview, largeWebView, url);
		} else {
			new CCImageAsyncTask<Void, Bitmap, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Void... params) {
					Bitmap bitmap = null;
					try {
						// Decoding is bounded by 2000 x 3000. After an OutOfMemoryError,
						// bitmapUtils.clearMemoryCache() is called and the decode is tried once more. A second
						// failure leaves the bitmap null, which shows the failure image.
						bitmap = SystemUtil.decodeSampledBitmap(url, 2000, 3000);
					} catch (OutOfMemoryError e) {
						// handle out of memory
						bitmapUtils.clearMemoryCache();
						try {
							bitmap = SystemUtil.decodeSampledBitmap(url, 2000, 3000);
						} catch (OutOfMemoryError e1) {
							// handle again
							Logger2.error("NewImagePreviewView", "Read picture out of memory error");
						}
					}
					return bitmap;
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					super.onPostExecute(bitmap);
					if (bitmap != null) {
						webview.setVisibility(View.VISIBLE);
						webview.setImageBitmap(bitmap);
					} else {
						webview.setScaleType(ScaleType.CENTER);
						webview.setImageResource(R.drawable.image_default_load_fail);
					}
				}

			}.executeOnExecutor(CCImageAsyncTask.THREAD_POOL_EXECUTOR);
			// 去掉loading提示
			progressBar.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
		}

	}

	/**
	 * Decides how a GIF is shown by comparing its size with the screen. The available width is the
	 * screen width minus both GIF margins. A side reaching that width or the screen height sends
	 * the file to loadHtmlImage; a smaller image is drawn at 25, 50 or 100 percent of the page
	 * width.
	 */
	private void loadImageDisplay(PhotoView webview, WebView gifWebView, WebView largeWebView, String imagePath) {
		// 读取图片尺寸
		float showWeb = 100; // 向js传报比例， 100表示不缩小
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the bounds are read, so the size is known without loading pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		// If the bounds cannot be read, BitmapFactory reports -1 for both sides, so the file takes
		// the small path at 25%.
		int iImageWidth = opts.outWidth;
		int iImageHeight = opts.outHeight;
		int iScreenWidth = ScreenInfo.getScreenWidth() - activity.getResources().getDimensionPixelOffset(R.dimen.normal_gif_webview_margin_left) - activity.getResources().getDimensionPixelOffset(R.dimen.normal_gif_webview_margin_right);
		int iScreenHeight = ScreenInfo.getScreenHeight();
		// With an available width of 1000 and a screen height of 2000, a 200 x 300 GIF gives rates
		// of 20 and 15, both under 25, and is drawn at 25%. A 400 x 600 GIF gives 40 and 30 and
		// gets 50%; a 600 x 300 one stays at 100%.
		if (iImageWidth >= iScreenWidth || iImageHeight >= iScreenHeight) {
			// 长图片或放大图按大图展示
			loadHtmlImage(webview, largeWebView, imagePath);
		} else {
			// 不是长图片或放大图，按表情方式显示
			if (iImageWidth <= iScreenWidth || iImageHeight <= iScreenHeight) {
				// 按图片相对屏幕的比例设置显示宽度
				float fWidthRate = iImageWidth / (float) iScreenWidth * 100;
				float fHeightRate = iImageHeight / (float) iScreenHeight * 100;
				if (fWidthRate < 25 && fHeightRate < 25) {
					showWeb = 25;
				} else if (fWidthRate < 50 && fHeightRate < 50) {
					showWeb = 50;
				}
			}
			webview.setVisibility(View.GONE);
			gifWebView.setVisibility(View.VISIBLE);
			gifWebView.getSettings().setJavaScriptEnabled(true);
			gifWebView.getSettings().setUseWideViewPort(true);
			gifWebView.getSettings().setLoadWithOverviewMode(true);
			gifWebView.getSettings().setBuiltInZoomControls(true);
			gifWebView.getSettings().setDisplayZoomControls(false);
			gifWebView.setVerticalScrollBarEnabled(false);
			gifWebView.setHorizontalScrollBarEnabled(false);

			// The page first loads the file into a hidden Image to learn its natural size, then
			// shows it in gagImg. onResize sizes the transparent hiddenBar to 30 px times the
			// ratio of natural to shown width, pulls it up over the image's bottom with a negative
			// margin, and then calls androidRender.onLoadFinish. For example, natural width 800
			// shown at 400 gives a ratio of 2 and a 60 px bar.
			StringBuffer buffer = new StringBuffer();
			buffer.append("<html>\n");
			buffer.append("<head>\n");
			buffer.append("     <style>\n");
			buffer.append("          html,body{background:transparent;margin:0;padding:0;}");
			buffer.append("          *{-webkit-tap-highlight-color:rgba(0, 0, 0, 0);}\n");
			buffer.append("     </style>\n");
			buffer.append("     <script type=\"text/javascript\">\n");
			// The path is embedded in the script as a file URL, with /mnt/sdcard/ rewritten to
			// /sdcard/.
			buffer.append("     var imgUrl = \"file://" + new File(imagePath).getAbsolutePath().replace("/mnt/sdcard/", "/sdcard/") + "\";");
			buffer.append("     var objImage = new Image();\n");
			buffer.append("     var realWidth = 0;\n");
			buffer.append("     var realHeight = 0;\n");
			buffer.append("\n");
			buffer.append("     function onLoad() {\n");
			buffer.append("          objImage.onload = function() {\n");
			buffer.append("               realWidth = objImage.width;\n");
			buffer.append("               realHeight = objImage.height;\n");
			buffer.append("\n");
			buffer.append("               document.gagImg.src = imgUrl;\n");
			buffer.append("               onResize();\n");
			buffer.append("          }\n");
			buffer.append("          objImage.src = imgUrl;\n");
			buffer.append("     }\n");
			buffer.append("\n");
			buffer.append("     function onResize() {\n");
			buffer.append("          var scale = 1;\n");
			buffer.append("          var newWidth = document.gagImg.width;\n");
			buffer.append("          if (realWidth > newWidth) {\n");
			buffer.append("               scale = realWidth / newWidth;\n");
			buffer.append("          } else {\n");
			buffer.append("               scale = newWidth / realWidth;\n");
			buffer.append("          }\n");
			buffer.append("\n");
			buffer.append("          hiddenHeight = Math.ceil(30 * scale);\n");
			buffer.append("          document.getElementById('hiddenBar').style.height = hiddenHeight + \"px\";\n");
			buffer.append("          document.getElementById('hiddenBar').style.marginTop = -hiddenHeight + \"px\";\n");
			buffer.append("          androidRender.onLoadFinish();\n");
			buffer.append("     }\n");
			buffer.append("     </script>\n");
			buffer.append("</head>\n");
			buffer.append("<body onload=\"onLoad()\" onresize=\"onResize()\" onclick=\"Android.toggleOverlayDisplay();\">\n");
			buffer.append("     <table style=\"width: 100%;height:100%;\">\n");
			buffer.append("          <tr style=\"width: 100%;\">\n");
			buffer.append("               <td valign=\"middle\" align=\"center\" style=\"width: 100%;\">\n");
			buffer.append("                    <div style=\"display:block\">\n");
			buffer.append("                         <img name=\"gagImg\" src=\"\" width=\"" + showWeb + "%\" style=\"\" />\n");
			buffer.append("                    </div>\n");
			buffer.append("                    <div id=\"hiddenBar\" style=\"position:absolute; width: 100%; background: transparent;\"></div>\n");
			buffer.append("               </td>\n");
			buffer.append("          </tr>\n");
			buffer.append("     </table>\n");
			buffer.append("</body>\n");
			buffer.append("</html>");
			// The asset base URL lets the page refer to files under android_asset.
			gifWebView.loadDataWithBaseURL("file:///android_asset/", buffer.toString(), "text/html", "utf-8", null);
			gifWebView.setTag(new Object());
		}
	}

	/**
	 * Builds the same page as the GIF path, except the image starts on an asset placeholder at
	 * full width. The large WebView is shown and the PhotoView hidden.
	 */
	private void loadHtmlImage(PhotoView webview, WebView largeWebView, String imagePath) {
		largeWebView.getSettings().setJavaScriptEnabled(true);
		largeWebView.getSettings().setUseWideViewPort(true);
		largeWebView.getSettings().setLoadWithOverviewMode(true);
		largeWebView.getSettings().setBuiltInZoomControls(true);
		largeWebView.getSettings().setDisplayZoomControls(false);
		largeWebView.setVerticalScrollBarEnabled(false);
		largeWebView.setHorizontalScrollBarEnabled(false);

		StringBuffer buffer = new StringBuffer();
		buffer.append("<html>\n");
		buffer.append("<head>\n");
		buffer.append("     <style>\n");
		buffer.append("          html,body{background:transparent;margin:0;padding:0;}");
		buffer.append("          *{-webkit-tap-highlight-color:rgba(0, 0, 0, 0);}\n");
		buffer.append("     </style>\n");
		buffer.append("     <script type=\"text/javascript\">\n");
		buffer.append("     var imgUrl = \"file://" + new File(imagePath).getAbsolutePath().replace("/mnt/sdcard/", "/sdcard/") + "\";");
		buffer.append("     var objImage = new Image();\n");
		buffer.append("     var realWidth = 0;\n");
		buffer.append("     var realHeight = 0;\n");
		buffer.append("\n");
		buffer.append("     function onLoad() {\n");
		buffer.append("          objImage.onload = function() {\n");
		buffer.append("               realWidth = objImage.width;\n");
		buffer.append("               realHeight = objImage.height;\n");
		buffer.append("\n");
		buffer.append("               document.gagImg.src = imgUrl;\n");
		buffer.append("               onResize();\n");
		buffer.append("          }\n");
		buffer.append("          objImage.src = imgUrl;\n");
		buffer.append("     }\n");
		buffer.append("\n");
		buffer.append("     function onResize() {\n");
		buffer.append("          var scale = 1;\n");
		buffer.append("          var newWidth = document.gagImg.width;\n");
		buffer.append("          if (realWidth > newWidth) {\n");
		buffer.append("               scale = realWidth / newWidth;\n");
		buffer.append("          } else {\n");
		buffer.append("               scale = newWidth / realWidth;\n");
		buffer.append("          }\n");
		buffer.append("\n");
		buffer.append("          hiddenHeight = Math.ceil(30 * scale);\n");
		buffer.append("          document.getElementById('hiddenBar').style.height = hiddenHeight + \"px\";\n");
		buffer.append("          document.getElementById('hiddenBar').style.marginTop = -hiddenHeight + \"px\";\n");
		buffer.append("          androidRender.onLoadFinish();\n");
		buffer.append("     }\n");
		buffer.append("     </script>\n");
		buffer.append("</head>\n");
		buffer.append("<body onload=\"onLoad()\" onresize=\"onResize()\" onclick=\"Android.toggleOverlayDisplay();\">\n");
		buffer.append("     <table style=\"width: 100%;height:100%;\">\n");
		buffer.append("          <tr style=\"width: 100%;\">\n");
		buffer.append("               <td valign=\"middle\" align=\"center\" style=\"width: 100%;\">\n");
		buffer.append("                    <div style=\"display:block\">\n");
		buffer.append("                         <img name=\"gagImg\" src=\"file:///android_asset/image/blank_bg.png\" width=\"100%\" style=\"\" />\n");
		buffer.append("                    </div>\n");
		buffer.append("                    <div id=\"hiddenBar\" style=\"position:absolute; width: 100%; background: transparent;\"></div>\n");
		buffer.append("               </td>\n");
		buffer.append("          </tr>\n");
		buffer.append("     </table>\n");
		buffer.append("</body>\n");
		buffer.append("</html>");
		largeWebView.loadDataWithBaseURL("file:///android_asset/", buffer.toString(), "text/html", "utf-8", null);
		largeWebView.setVisibility(View.VISIBLE);
		webview.setVisibility(View.GONE);
		largeWebView.setTag(new Object());
	}
}
