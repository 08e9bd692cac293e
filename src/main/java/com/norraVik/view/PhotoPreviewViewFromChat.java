/*
 * Shows a swipeable full-screen preview of images from a chat or from a URL list, with a page
 * counter, a button for loading the original image and an optional countdown that closes the
 * screen. A factory method sets the mode and attaches the activity, and onCreateView wires the
 * drag, page-change and button listeners. onShow then either sends a request message and waits for
 * the reply handled under listener 7, or builds pages at once from the URLs; both paths go through
 * setupAdapter. The pager, adapter, snap timer and loading flags are shared state, and release
 * tears them down.
 */
package com.norraVik.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatPhotoPreviewViewActivity;
import com.norraVik.adapter.NewImagePagerAdapter;
import com.norraVik.adapter.UploadCallback;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.ByteSizeUtils;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.processPM.QrCodeResultPM;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.task.DownloadThumImageTask;
import com.norraVik.viewData.ProfileInfo;
import com.norraVik.widget.PhotoProgressView;
import com.norraVik.widget.com.viewpagerindicator.CirclePageIndicator;
import com.norraVik.widget.com.viewpagerindicator.HackyViewPager;
import com.norraVik.widget.com.viewpagerindicator.PageIndicator;
import com.norraVik.widget.uk.co.senab.photoview.DragFrameLayout;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoPreviewViewFromChat extends BaseView {
	// 预览图片类型定义
	private final static int PREVIEW_FROM_CHAT = 1;

	private BaseActivity activity = null;

	private int previewType = PREVIEW_FROM_CHAT;

	private HackyViewPager viewPager;
	private PageIndicator pageIndicator;
	private NewImagePagerAdapter adapter = null;
	private int currentIndex = 0;
	private TextView indexText = null;
	private TextView originalButton = null;
	private DragFrameLayout dragLayout;

	private String senderId = "";
	private String senderName = "";
	private ArrayList<String> localPaths = new ArrayList<>();
	private ArrayList<Integer> imageSizes = new ArrayList<>();

	/**
	 * Both stay -1 until setSnapChat runs; the start time is compared with
	 * TimeUtil.getElapsedMillis(), so it must come from that clock.
	 */
	private long snapStartTime = -1;
	private long snapDuration = -1;
	private boolean isSnapChat = false;
	/**
	 * True while the pager is not idle; while set, an image stop event does not schedule the
	 * delayed close.
	 */
	private boolean isScrolling = false;
	/**
	 * Set by the adapter's start and finish events so that the next dismiss message is skipped
	 * once; dismissHandler clears it again.
	 */
	private boolean isLoadingOriginal = false;
	/**
	 * Non-null while a delayed close is queued, which keeps a second stop event from queueing
	 * another.
	 */
	private Runnable pendingDismiss = null;
	private Handler dismissHandler = null;
	private Timer progressTimer = null;
	private Handler progressHandler = null;
	private PhotoProgressView snapProgress = null;
	private RelativeLayout snapLayout = null;

	private String[] imageUrls = null;

	/** DESC:创建方法*/

	public static PhotoPreviewViewFromChat createFromChat(ChatPhotoPreviewViewActivity activity, String senderId, String senderName, int currentIndex) {
		PhotoPreviewViewFromChat view = new PhotoPreviewViewFromChat();
		view.previewType = PREVIEW_FROM_CHAT;
		view.senderId = senderId;
		view.senderName = senderName;
		view.currentIndex = currentIndex;
		view.attachActivity(activity);
		return view;
	}

	/**
	 * snapType becomes previewType, so onShow builds pages from imageUrls only when it is 4 or 5.
	 */
	public static PhotoPreviewViewFromChat createFromUrls(ChatPhotoPreviewViewActivity activity, int currentIndex, String[] imageUrl, int snapType) {
		PhotoPreviewViewFromChat view = new PhotoPreviewViewFromChat();
		view.previewType = snapType;
		view.currentIndex = currentIndex;
		view.imageUrls = imageUrl;
		view.attachActivity(activity);
		return view;
	}

	public PhotoPreviewViewFromChat() {
		setLayoutResId(R.layout.photo_preview_from_chat);
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		this.activity = activity;
	}

	/**
	 * Runs each time a page set is built: it re-inits the shared ImageLoader with LIFO task order
	 * and empties its memory cache.
	 */
	private void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(3).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		super.onCreateView(inflater, group, savedInstanceState);

		viewPager = (HackyViewPager)rootView.findViewById(R.id.pager);
		pageIndicator = (CirclePageIndicator)rootView.findViewById(R.id.indicator);
		indexText = (TextView)rootView.findViewById(R.id.textview_index);
		originalButton = (TextView)rootView.findViewById(R.id.tvReadOriginalImage);
		this.snapProgress = (PhotoProgressView)rootView.findViewById(R.id.snapProgress);
		this.snapLayout = (RelativeLayout)rootView.findViewById(R.id.snapchatRl);
		// isSnapChat is read here, so setSnapChat must be called before the view is created or the
		// countdown bar stays hidden.
		this.snapLayout.setVisibility(isSnapChat ? View.VISIBLE : View.GONE);

		this.dragLayout = (DragFrameLayout)this.rootView.findViewById(R.id.drag);
		setupListeners();

		// The accessibility reset is done only on API level 17.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
			activity.resetAccessibilityState();
		}

		return rootView;
	}

	private void setupListeners() {
		this.dragLayout.setListener(new DragFrameLayout.DragListener() {
			@Override
			public boolean canDrag(View view) {
				// Only a drag that starts on the pager is accepted; finishing it closes the screen
				// with the push animations.
				return (view instanceof HackyViewPager);
			}

			@Override
			public void onDragStart() {
				//no-op
			}

			@Override
			public void onDragEnd() {
				PhotoPreviewViewFromChat.this.activity.backAndRelease();
				PhotoPreviewViewFromChat.this.activity.overridePendingTransition(R.anim.push_enter, R.anim.push_exit);
			}
		});

		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				Logger2.verbose("test1, onPageSelected");
				currentIndex = index;
				updatePageInfo(index);
				dragLayout.setDragScale(currentIndex == index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				//no-op
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Any state other than idle (dragging or settling) counts as scrolling.
				isScrolling = (arg0 == ViewPager.SCROLL_STATE_IDLE) ? false : true;
			}

		});

		originalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 功能:加载原图
				// 操作点:点击查看原图按钮
				if (adapter != null) {
					// Reloads the current page with the original image; endLoadingOriginalCallback
					// later hides the button.
					adapter.reloadPage(currentIndex, true);
				}
			}
		});
	}

	/**
	 * The button shows only for pages with an original image, with the size when one above zero is
	 * known. The counter is one-based: for index 0 of 3 pages, 1 and 3 are passed to the n_of_all
	 * format.
	 */
	private void updatePageInfo(int index) {
		if (adapter.hasOriginalImage(index)) {
			originalButton.setVisibility(View.VISIBLE);
			String size = null;
			if (imageSizes != null) {
				// Requires imageSizes to hold an entry for every page index.
				Integer imageSize = imageSizes.get(index);
				if (imageSize.intValue() > 0) {
					size = ByteSizeUtils.formatSize(imageSize.intValue());
				}
			}
			if (TextUtils.isEmpty(size)) {
				originalButton.setText(activity.getStringRes(R.string.view_original));
			} else {
				originalButton.setText(String.format(activity.getStringRes(R.string.view_original_image_and_size), size));
			}
		} else {
			originalButton.setVisibility(View.GONE);
		}

		indexText.setText(String.format(activity.getStringRes(R.string.n_of_all), (index+1), adapter.getCount()));
	}

	@Override
	protected void registerMessageHandler() {
		// Reply to the request sent by onShow; subcommand 12 carries three parallel arrays of
		// thumbnail, local and original image URLs.
		registerListener(7, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				ProcessMsgPacket procPacket = ProcessMsgPacket.fromBundle(msg.getData());

				switch (procPacket.getSubCMD()) {
					case 12: {
						if (viewPager != null) {
							String[] imageFnUrls = procPacket.getImageFnUrls();
							String[] localImagePaths = procPacket.getLocalImageUrls();
							String[] oriImageUrls = procPacket.getOriImageUrls();

							initImageLoader(activity);
							ProfileInfo[] profileInfos = null;
							if (imageFnUrls != null) {
								profileInfos = new ProfileInfo[imageFnUrls.length];
								for (int i = 0; i < imageFnUrls.length; i++) {
									profileInfos[i] = new ProfileInfo(imageFnUrls[i]);
									// localImagePaths and oriImageUrls are indexed with the
									// imageFnUrls index, so they must be at least as long.
									profileInfos[i].setTitle(localImagePaths[i]);
									profileInfos[i].setDescription(oriImageUrls[i]);
									if (localPaths != null && i < localPaths.size()) {
										// A thumbnail file name is added only for pages that have
										// a matching entry in localPaths.
										profileInfos[i].setUrl(DownloadThumImageTask.getThumbFileName(localPaths.get(i)));
									}
								}
							}

							// Snap chats use adapter type 5 and ordinary chat images type 1.
							setupAdapter(profileInfos, (isSnapChat) ? 5 : 1);
							viewPager.setAdapter(adapter);
							viewPager.setCurrentItem(currentIndex);

							updatePageInfo(currentIndex);
							pageIndicator.setViewPager(viewPager);
							viewPager.setVisibility(View.VISIBLE);
						}
						break;
					}
				}
			}
		});

		this.registerListener(22, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				MemorandumPM memoPM = MemorandumPM.genProcessMsg(msg.getData());
				// 收藏
				switch(memoPM.getSubCMD()) {
					case MemorandumPM.SUB_ADD_MEMO: {
						// The toast is shown only when adding the memo succeeded and this activity
						// is on top.
						if (memoPM.getResult() && memoPM.isCCAddMemo() && activity.getMainApp().getActivityTracker().isTopActivity(activity)) {
							activity.showMemoAddedToast(memoPM.getMemoID(0));
						}
						break;
					}
					case MemorandumPM.SUB_JUMP_TO_DETAIL_FIRST: {
						if (memoPM.isNeedToast() && activity.getMainApp().getActivityTracker().isTopActivity(activity)) {
							activity.showMemoAddedToast(memoPM.getMemoID(0));
						}
						break;
					}

				}
			}
		});

		this.registerListener(46, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				QrCodeResultPM resultPacket = QrCodeResultPM.fromBundle(msg.getData());
				switch (resultPacket.getSubCMD()) {
					case 1: {
						String showName = resultPacket.getFirstText();
						String userId = resultPacket.getSecondText();
						// The option menu opens only for a non-empty user id.
						if (adapter != null && !TextUtils.isEmpty(userId)) {
							adapter.showOptionMenu(showName, userId);
						}
						break;
					}
				}
			}
		});
	}

	/**
	 * Builds a new adapter and dismiss handler. A stop event from the adapter posts pendingDismiss
	 * 500 ms later; it sends message 0, and the handler closes the screen unless an image load
	 * started or finished in between.
	 */
	private void setupAdapter(ProfileInfo[] profileInfos, int chatPhotoType) {
		// 功能:预览图片
		// 操作点:接收到图片地址
		this.dismissHandler = new Handler(activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (activity != null && !isLoadingOriginal) {
					activity.backAndRelease();
				}
				isLoadingOriginal = false;
			}
		};
		this.adapter = new NewImagePagerAdapter(activity, profileInfos, chatPhotoType);
		this.adapter.setSenderName(this.senderName);
		this.adapter.setSenderId(this.senderId);
		this.adapter.setImageEventListener(new UploadCallback() {
			@Override
			public void onResult(int progress, String url, File file) {}

			@Override
			public void onStop() {
				if (!isScrolling && pendingDismiss == null) {
					pendingDismiss = new Runnable() {
						@Override
						public void run() {
							pendingDismiss = null;
							if (dismissHandler != null) {
								dismissHandler.sendEmptyMessage(0);
							}
						}
					};
					activity.postDelayedOnView(pendingDismiss, 500L);
				}
			}

			@Override
			public void onStart() {
				isLoadingOriginal = true;
			}

			@Override
			public void onFinish() {
				isLoadingOriginal = true;
			}
		});
		this.adapter.setEndLoadingOriginalCallback(new NewImagePagerAdapter.EndLoadingOriginalCallback() {
			@Override
			public void endLoadingOriginalCallback(int currentIndex) {
				// Hides the button only if the user is still on the page whose original finished
				// loading.
				if (currentIndex == PhotoPreviewViewFromChat.this.currentIndex) {
					originalButton.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onShow() {
		super.onShow();
		// Does nothing until the view exists, because the pager and indicator are needed.
		if (isViewCreated()) {
			switch (previewType) {
				case PREVIEW_FROM_CHAT: {
					// Sends the request that listener 7 answers; setPreviewData must have run
					// first so the local paths go along.
					ProcessMsgPacket procPacket = ProcessMsgPacket.ofHashkey12(this.senderName);
					procPacket.setImageFnList(this.localPaths);
					activity.sendMessage(procPacket);
					// The pager stays hidden until the reply builds the adapter and makes it
					// visible.
					this.viewPager.setVisibility(View.GONE);
					break;
				}
				case 4:
				case 5: {
					initImageLoader(activity);
					ProfileInfo[] profileInfos = null;
					if (imageUrls != null) {
						profileInfos = new ProfileInfo[imageUrls.length];
						for (int i = 0; i < imageUrls.length; i++) {
							profileInfos[i] = new ProfileInfo(imageUrls[i]);
						}
					}

					// URL lists always use adapter type 3, whatever previewType is.
					setupAdapter(profileInfos, 3);
					if (viewPager != null) {
						viewPager.setAdapter(adapter);
						viewPager.setCurrentItem(currentIndex);

						updatePageInfo(currentIndex);
						pageIndicator.setViewPager(viewPager);
					}
					break;
				}
			}

			if (isSnapChat) {
				progressHandler = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						if (activity != null) {
							// Fraction of the duration that has passed: start 10000, duration 5000
							// and now 12500 give 0.5. Values above 1 are drawn as 1 and end the
							// preview.
							double progress = (double) (TimeUtil.getElapsedMillis() - snapStartTime) / snapDuration;
							snapProgress.setProgress( (progress > 1) ? 1 : progress);
							if (progress > 1) {
								// 倒计时结束，销毁该界面
								activity.backAndRelease();
								progressHandler.removeCallbacksAndMessages(null);
								// Stops both the queued ticks and the timer so no further tick
								// arrives after closing.
								progressTimer.cancel();
							}
						}
					}
				};

				progressTimer = new Timer();
				// The task ticks every 1000 ms from the start on the timer's own thread;
				// progressHandler moves each tick to the main thread.
				progressTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						progressHandler.sendEmptyMessage(0);
					}
				}, 0, 1000);
			}
		}
	}

	/**
	 * Stores the given lists themselves, so release() clearing them also empties the caller's
	 * lists.
	 */
	public void setPreviewData(ArrayList<String> imageFns, ArrayList<Integer> sizes) {
		this.localPaths = imageFns;
		this.imageSizes = sizes;
	}

	public void setSnapChat(long startTime, long duration){
		this.snapStartTime = startTime;
		this.snapDuration = duration;
		// Snap mode is on only for a start time above zero; call this before onCreateView and
		// onShow.
		this.isSnapChat = (this.snapStartTime > 0);
		Logger2.info("snapChat", "PhotoPreviewViewFromChat setSnapChat  mSnapDuration=" + this.snapDuration + ", mSnapStartTime=" + this.snapStartTime);
	}

	/**
	 * Detaches the pager, releases the adapter, stops the countdown and drops the lists.
	 */
	public void release() {
		if (viewPager != null) {
			viewPager.setAdapter(null);
			viewPager = null;
		}
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (progressHandler != null) {
			progressHandler.removeCallbacksAndMessages(null);
			progressHandler = null;
		}
		// With the activity null, the handlers' pending messages no longer close the screen or
		// update progress.
		activity = null;
		if (localPaths != null) {
			localPaths.clear();
			localPaths = null;
		}
		if (imageSizes != null) {
			imageSizes.clear();
			imageSizes = null;
		}
	}

	/**
	 * Passes the display's width and height to the adapter; does nothing before the adapter exists
	 * or after release.
	 */
	public void updateAdapterSize() {
		if (this.adapter == null) {
			return;
		}

		if (this.activity == null) {
			return;
		}

		int width = this.activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.activity.getWindowManager().getDefaultDisplay().getHeight();
		this.adapter.onLayoutChanged(width, height);
	}
}
