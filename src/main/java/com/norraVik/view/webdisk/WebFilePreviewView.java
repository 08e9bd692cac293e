/*
 * Previews an image or GIF either from a local path (type 0) or from a web-disk file id (type 1).
 * For type 1, onShow sends a sub-command 0 request for the id, and the message 21 handler takes
 * the returned local path, draws it and marks the preview loaded. The same handler also reports
 * save results, closes on sub-command 11 and swaps in a new id on sub-command 6. Drawing tries the
 * GIF path first, then falls back to the shared image loader writing into the zoomable PhotoView.
 * A background thread advances GIF frames only while the playing flag is set.
 */
package com.norraVik.view.webdisk;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.webdisk.WebFilePreviewActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.ChatMessageRequest;
import com.norraVik.serialization.selectMember.transponder.TransponderLocalFileItem;
import com.norraVik.view.BaseView;
import com.norraVik.widget.GifView;
import com.norraVik.widget.menu.WebFileMenu;
import com.norraVik.widget.menu.FileSelectLongClickMenu;
import com.norraVik.widget.uk.co.senab.photoview.PhotoView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class WebFilePreviewView extends BaseView {

	private static final long MSEC_PER_FRAME = 66;		// 15 fps

	private WebFilePreviewActivity previewActivity = null;

	/**
	 * Type 1 works from fileId and type 0 from filePath. Any other value makes onShow and the
	 * menu do nothing.
	 */
	private int previewType = -1;
	private int fileId = -1;
	private String filePath = "";

	/**
	 * Set by the first sub-command 0 reply for this id, whether or not a file could be drawn.
	 * Until then the type-1 menu refuses to open.
	 */
	private boolean loaded = false;

	// GIF 相关
	private boolean playing = false;

	// 控件
	private GifView gifView = null;
	private ImageView imageView = null;
	private PhotoView photoView = null;
	private ProgressBar progressBar = null;

	// 图片相关
	private DisplayImageOptions displayOptions = null;
	private ImageLoader imageLoader = null;

	public static WebFilePreviewView newInstance(BaseActivity activity) {
		WebFilePreviewView result = new WebFilePreviewView();

		result.attachActivity(activity);

		return result;
	}

	public WebFilePreviewView() {
		super();

		setLayoutResId(R.layout.file_preview_page);
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);

		this.previewActivity = (WebFilePreviewActivity) activity;

		// 初始化图片加载管理类
		initImageLoader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// 标准模式
		this.imageView = (ImageView) this.rootView.findViewById(R.id.image_pic);
		this.gifView = (GifView) this.rootView.findViewById(R.id.image_gif);

		// 拖动模式
		this.photoView = (PhotoView) this.rootView.findViewById(R.id.image);

		// 进度条
		this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progressBar);

		// Double tap zooms to 2x and pinch stops at 5x.
		this.photoView.setMidScale(2);
		this.photoView.setMaxScale(5);

		return this.rootView;
	}

	private void initImageLoader() {
		// Configures the process-wide ImageLoader singleton each time an activity is attached.
		// Queued loads run newest-first (LIFO), and disk-cache files are named by MD5 of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.previewActivity).
				threadPriority(3).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).
				tasksProcessingOrder(QueueProcessingType.LIFO).
				writeDebugLogs().build();
		this.imageLoader = ImageLoader.getInstance();
		this.imageLoader.init(config);

		// The empty-URI and failure drawables, a 300 ms fade-in and exact scaling apply to every
		// load made by loadImage.
		this.displayOptions = new DisplayImageOptions.Builder().
				showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).
				resetViewBeforeLoading(true).cacheOnDisc(true).
				imageScaleType(ImageScaleType.EXACTLY).
				bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.previewActivity.backAndRelease();
			break;

		case R.id.item_first:

			// A web-disk preview has no path until the first reply arrives, so the menu waits for
			// it.
			if (this.previewType == 1 && !this.loaded) {
				this.previewActivity.showToast(this.previewActivity.getStringRes(R.string.wait_until_data_loaded));
				break;
			}

			// The menu needs a readable local file in both modes.
			if (this.filePath == null || this.filePath.equals("") || !(new File(this.filePath).exists())) {
				this.previewActivity.showToast(this.previewActivity.getStringRes(R.string.web_file_miss_or_broken));
				break;
			}

			if (this.previewType == 1) {
				// Type 1 gets the web-file menu for the id. Type 0 gets a local menu whose entry
				// tagged 0 sends the file to selected members.
				this.optionsMenu = WebFileMenu.create(this.previewActivity, this.fileId, false);

			} else if (this.previewType == 0) {
				this.optionsMenu = FileSelectLongClickMenu.show(this.previewActivity, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Object tag = view.getTag();
						if (tag instanceof Integer) {
							Integer index = (Integer) tag;
							switch (index.intValue()) {
							case 0:
                                String[] files = new String[] { filePath, };
                                ActivitySwitcher.openSelectMember(previewActivity, new TransponderLocalFileItem(files));
								break;
							}
						}
					}
				});
			}

			break;
		}

		return true;
	}

	@Override
	public void onShow() {
		super.onShow();

		// Only a visible view starts loading. Type 1 asks for the file and type 0 draws straight
		// from filePath.
		if (this.isVisibleState()) {
			if (this.previewType == 1) {
				this.requestSaveToWebDisk();

			} else if (this.previewType == 0) {
				this.showLocalFile();
			}
		}
	}

	public void setPreviewType(int previewType) {
		this.previewType = previewType;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	protected void registerMessageHandler() {
		this.registerListener(21, new ListenerDispatcher.ListenerCallback() {

			@Override
			public void onMessage(Message msg) {
				ChatMessageRequest request = ChatMessageRequest.fromBundle(msg.getData());
				switch (request.getSubCMD()) {
				case 0:
					// Replies for another file id, or arriving before any id is set, are ignored.
					if (fileId == -1 || fileId != request.getMsgKind()) {
						break;
					}

					boolean isChanged = false;
					if (filePath == null || !filePath.equals(request.getLabel(0))) {
						filePath = request.getLabel(0);
						isChanged = true;
					}

					if (isChanged) {
						// Redraws only when the path changed. The miss-or-broken toast appears
						// only if drawing fails on the first reply.
						if (!showLocalFile() && !loaded) {
							previewActivity.showToast(previewActivity.getStringRes(R.string.web_file_miss_or_broken));
						}
					}

					loaded = true;
					break;

				case 1:
					// 存网盘反馈
					if (fileId == -1 || fileId != request.getMsgKind()) {
						break;
					}

					// For sub-command 1, count 105 means the file was withdrawn. Count 0 is a
					// completed save, with getEnabled telling success from failure; other counts
					// show nothing.
					switch (request.getCount()) {
					case 105:
						previewActivity.showToast(previewActivity.getStringRes(R.string.file_was_drawback));
						break;

					case 0:
						if (request.getEnabled()) {
							previewActivity.showToast(previewActivity.getStringRes(R.string.success_to_save_in_webdisk));
						} else {
							previewActivity.showToast(previewActivity.getStringRes(R.string.fail_to_save_in_webdisk));
						}
						break;
					}

					break;

				case 11:
					if (fileId == -1 || fileId != request.getMsgKind()) {
						break;
					}

					previewActivity.backAndRelease();
					break;

				case 6:
					// Here the old id travels in getIndex and the new one in getMsgKind. onShow
					// then re-requests using the new id.
					if (fileId == -1 || fileId != request.getIndex()) {
						break;
					}

					// 将存入的网盘件的原id替换为新id
					fileId = request.getMsgKind();

					onShow();
					break;
				}
			}
		});
	}

	private boolean showGif() {
		boolean result = false;

		try {
			// Any exception from decoding returns false so showLocalFile falls back to
			// showPicture. Out-of-memory also hides the GIF view.
			this.gifView.setGifImage(this.filePath);

		} catch (Exception e) {
			return result;

		} catch (OutOfMemoryError oom) {
			Logger2.error("加载gif OOM异常");
			this.gifView.setVisibility(View.GONE);
			return result;
		}

		this.gifView.setPause(false);
		this.gifView.resume();

		this.gifView.setVisibility(View.VISIBLE);
		this.imageView.setVisibility(View.GONE);
		this.photoView.setVisibility(View.GONE);
		this.progressBar.setVisibility(View.GONE);

		// Runs on the main looper so each tick can touch the view; every message draws one frame.
		final Handler handler = new Handler(this.previewActivity.getMainLooper()) {
			@Override
			public void dispatchMessage(Message msg) {
				if (gifView != null) {
					gifView.invalidate();
					gifView.advanceFrame();
				}
			}
		};

		// 播放期间按固定间隔通知主线程刷新帧
		new Thread() {
			@Override
			public void run() {
				// The loop checks playing once per 66 ms tick. If playing is false when showGif
				// starts, the thread ends at once and the GIF stays on its first frame.
				while (playing) {
					SystemClock.sleep(MSEC_PER_FRAME);
					handler.sendMessage(handler.obtainMessage());
				}
			}
		}.start();

		result = true;
		return result;
	}

	private boolean showPicture() {
		// Always returns true; a load failure surfaces later through onLoadingFailed rather than
		// through this result.
		boolean result = true;

		this.gifView.setVisibility(View.GONE);
		this.imageView.setVisibility(View.VISIBLE);
		this.photoView.setVisibility(View.GONE);

		// 加载图片
		this.loadImage();

		return result;
	}

	private void loadImage() {
		// 清空缓存图片
		this.imageLoader.clearMemoryCache();

		String url = "file://" + this.filePath ;
		Logger2.debug("WebFilePreviewView, loadImage, path=" + url);
		// The decoded bitmap goes into photoView. imageView only shows the placeholder while
		// loading and the error image on failure.
		this.imageLoader.displayImage(url, this.photoView, this.displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String uri, View view) {
				imageLoader.clearMemoryCache();
				imageView.setImageResource(R.drawable.icon_list_image);
				imageView.setVisibility(View.INVISIBLE);
				photoView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				Logger2.debug("WebFilePreviewView, loadImage, start");
			}

			@Override
			public void onLoadingFailed(String uri, View view, FailReason failReason) {
				previewActivity.showToast(previewActivity.getStringRes(R.string.image_load_fail));
				imageView.setImageResource(R.drawable.ic_error);
				imageView.setVisibility(View.VISIBLE);
				photoView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				Logger2.debug("WebFilePreviewView, loadImage, fail, code=" + failReason.getType());
			}

			@Override
			public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
				imageView.setVisibility(View.GONE);
				photoView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				Logger2.debug("WebFilePreviewView, loadImage, success");
			}
		});
	}

	private boolean showLocalFile() {
		boolean result = false;

		if (this.filePath == null || this.filePath.equals("")) {
			return result;
		}

		File file = new File(this.filePath);
		if (!file.exists() || file.isDirectory()) {
			return result;
		}

		// GIF 显示失败时按普通图片显示
		if (FileUtil3.isGif(new File(this.filePath)) && this.showGif()) {
			result = true;

		} else {
			result = this.showPicture();
		}

		return result;
	}

	/**
	 * Must be true before showGif for frames to advance. Setting it false ends the frame thread at
	 * its next tick.
	 */
	public void setPlaying(boolean playing) {
		this.playing = playing;
    }

	private void requestSaveToWebDisk() {
		if (this.fileId == -1) {
			return ;
		}

		// Sub-command 0 with the id as msgKind. The answer arrives as a sub-command 0 message
		// handled in registerMessageHandler.
		ChatMessageRequest request = ChatMessageRequest.fromSubCmd(0);
		request.setMsgKind(this.fileId);

		this.previewActivity.sendMessage(request);
	}
}
