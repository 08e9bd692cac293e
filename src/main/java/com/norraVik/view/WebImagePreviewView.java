/*
 * Shows a swipeable preview of a list of image URLs, starting at a chosen page and labelling the
 * current page as "n of all". newInstance stores the start page and URLs. onCreateView finds the
 * pager, indicator and label and puts the page listener on the indicator. Each visible onShow
 * configures the image loader, builds a fresh adapter and handler, and binds the pager and
 * indicator. The adapter's image events drive a delayed close: onStop schedules a 500 ms runnable
 * that messages the handler, which closes the activity unless onStart or onFinish set skipNextHide
 * first. Listeners 22 and 46 show a memo toast and the adapter's QR option menu.
 */
package com.norraVik.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.WebImagePreviewActivity;
import com.norraVik.adapter.NewImagePagerAdapter;
import com.norraVik.adapter.UploadCallback;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.processPM.QrCodeResultPM;
import com.norraVik.viewData.ProfileInfo;
import com.norraVik.widget.com.viewpagerindicator.CirclePageIndicator;
import com.norraVik.widget.com.viewpagerindicator.HackyViewPager;
import com.norraVik.widget.com.viewpagerindicator.PageIndicator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class WebImagePreviewView extends BaseView{

	private NewImagePagerAdapter adapter = null;
	private HackyViewPager pager;
	private PageIndicator indicator;
	private TextView indexText = null;
	/**
	 * True while the pager is dragging or settling; onStop reads it so a touch that ends during a
	 * swipe does not schedule a close.
	 */
	private boolean scrolling = false;
	/**
	 * Set by the adapter's onStart and onFinish, read and reset by the handler on its next
	 * message, so it cancels at most one pending close.
	 */
	private boolean skipNextHide = false;
	/**
	 * Non-null while a close is pending; onStop checks it so two closes are never queued at once.
	 */
	private Runnable hideRunnable = null;
	private Handler handler = null;
	/**
	 * Kept up to date by onPageSelected, so a later onShow returns to the page last viewed rather
	 * than the start page.
	 */
	private int currentPosition = 0;
	private String[] imageUrls = null;

	public WebImagePreviewView() {
		setLayoutResId(R.layout.web_photo_preview_from_chat);
	}

	public static WebImagePreviewView newInstance(WebImagePreviewActivity activity, int currentPosition, String[] imageUrls) {
		WebImagePreviewView view = new WebImagePreviewView();
		// Fields are set before attachActivity so they are in place before any lifecycle call that
		// reads them.
		view.currentPosition = currentPosition;
		view.imageUrls = imageUrls;
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
	}

	private void initImageLoader(Context context) {
	    // Runs on every visible onShow. LIFO processing loads the most recently requested image
	    // first, so the page just swiped to is served before older requests.
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	            .threadPriority(3)
	            .denyCacheImageMultipleSizesInMemory()
	            .discCacheFileNameGenerator(new Md5FileNameGenerator())
	            .tasksProcessingOrder(QueueProcessingType.LIFO)
	            .writeDebugLogs()
	            .build();
        ImageLoader.getInstance().init(config);
        // The memory cache is cleared right after init, so bitmaps held from an earlier show are
        // dropped on each visible onShow.
        ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		pager = (HackyViewPager) rootView.findViewById(R.id.pager);
		indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
		indexText = (TextView) rootView.findViewById(R.id.textview_index);
		addPageChangeListener();
		// The accessibility reset runs only on API 17 (JELLY_BEAN_MR1); every other version skips
		// it.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
			activity.resetAccessibilityState();
		}
		return rootView;
	}

	/**
	 * The listener is set on the indicator, not the pager. onShow later calls
	 * indicator.setViewPager, and page events reach this listener through the indicator.
	 */
	private void addPageChangeListener() {
		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Logger2.verbose("test1, onPageSelected");
				// Storing the position here lets onShow restore it; the label is then refreshed
				// for the new page.
				currentPosition = position;
				createPage(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				// Both SCROLL_STATE_DRAGGING and SCROLL_STATE_SETTLING count as scrolling; only
				// IDLE clears it.
				scrolling = state != ViewPager.SCROLL_STATE_IDLE;
			}
		};
		indicator.setOnPageChangeListener(listener);
	}

	private void createPage(int position) {
		// The label is one-based: position 0 in a 5-image adapter gives the arguments 1 and 5.
		// adapter must already exist, which onShow ensures by calling setupAdapter first.
		indexText.setText(String.format(activity.getStringRes(R.string.n_of_all), (position + 1), adapter.getCount()));
	}

	@Override
	protected void registerMessageHandler() {
		registerListener(22, new ListenerDispatcher.ListenerCallback() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void onMessage(Message msg) {
				MemorandumPM processMsg = MemorandumPM.genProcessMsg(msg.getData());
				switch (processMsg.getSubCMD()) {
				case MemorandumPM.SUB_ADD_MEMO:
					if (processMsg.getResult()) {
						if (processMsg.isCCAddMemo()) {
							// Both memo cases toast only while this activity is on top, always
							// with the memo ID at index 0.
							if (activity.getMainApp().getActivityTracker().isTopActivity(activity)) {
								activity.showMemoAddedToast(processMsg.getMemoID(0));
							}
						}
					}
					break;
				// Unlike SUB_ADD_MEMO, this case is gated on isNeedToast and not on the result
				// flag.
				case MemorandumPM.SUB_JUMP_TO_DETAIL_FIRST:
					if (processMsg.isNeedToast()) {
						if (activity.getMainApp().getActivityTracker().isTopActivity(activity)) {
							activity.showMemoAddedToast(processMsg.getMemoID(0));
						}
					}
					break;
				default:
					break;
				}
			}
		});
		registerListener(46, new ListenerDispatcher.ListenerCallback() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void onMessage(Message msg) {
				QrCodeResultPM processMsg = QrCodeResultPM.fromBundle(msg.getData());
				switch (processMsg.getSubCMD()) {
				// Sub-command 1 carries the type as the first text and the QR content as the
				// second; the menu opens only when the adapter exists and the content is
				// non-empty.
				case 1:
					String type = processMsg.getFirstText();
					String qrCodeInfo = processMsg.getSecondText();
					if (adapter != null && !TextUtils.isEmpty(qrCodeInfo)) {
						adapter.showOptionMenu(type, qrCodeInfo);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	private void setupAdapter(String[] imageUrls) {
		// A new handler on the main looper is built each time the adapter is rebuilt, replacing
		// the one used by earlier runnables.
		handler = new Handler(activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (activity != null && !skipNextHide) {
					activity.backAndRelease();
				}
				// The flag is reset whether or not the close ran, so one onStart or onFinish
				// suppresses only the next close.
				skipNextHide = false;
			}
		};

		ProfileInfo[] profileArray = null;
		// With null URLs the adapter receives a null array; otherwise entry i wraps imageUrls[i],
		// keeping page index and URL index equal.
		if (imageUrls != null) {
			profileArray = new ProfileInfo[imageUrls.length];
			for (int i = 0; i < imageUrls.length; i++) {
				profileArray[i] = new ProfileInfo(imageUrls[i]);
			}
		}
		adapter = new NewImagePagerAdapter(activity, profileArray, 3);
		adapter.setImageEventListener(new UploadCallback() {
			@Override
			public void onStart() {
				skipNextHide = true;
			}
			@Override
			public void onResult(int result, String tips, File headPihcFile) {
			}
			@Override
			public void onStop() {
				if (!scrolling && hideRunnable == null) {
					hideRunnable = new Runnable() {
						@Override
						public void run() {
							// Cleared before messaging so a later onStop can schedule a new close.
							hideRunnable = null;
							if (handler != null) {
								handler.sendEmptyMessage(0);
							}
						}
					};
					// The 500 ms delay leaves room for onStart or onFinish to set skipNextHide
					// before the handler checks it.
					activity.postDelayedOnView(hideRunnable, 500L);
				}
			}
			@Override
			public void onFinish() {
				skipNextHide = true;
			}
		});
	}

	@Override
	public void onShow() {
		super.onShow();
		// An invisible onShow does nothing, so the loader and adapter are built only when the view
		// is visible.
		if (!isVisibleState()) {
			return;
		}
		initImageLoader(activity);
		setupAdapter(imageUrls);
		if (pager != null) {
			pager.setAdapter(adapter);
			pager.setCurrentItem(currentPosition);
			// The label is set directly because the indicator, which carries the page listener, is
			// bound only on the next line.
			createPage(currentPosition);
			indicator.setViewPager(pager);
		}
	}
}
