/*
 * Shows a swipeable full-screen image preview with a circle indicator and an "n/total" label, and
 * closes itself through a delayed handler after an image stops. Images come from the chat image
 * list, built at once, or, when the initial index value is 2, from the current memo. Memo images
 * are requested by message and built when the reply reaches registerMessageHandler; both paths end
 * in setupPager. create stores its arguments before attaching, and attaching also configures the
 * shared ImageLoader singleton. Downloaded images not yet stored locally are copied to their local
 * path and reported with a file message.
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
import com.norraVik.activity.ImagePreviewActivity;
import com.norraVik.adapter.ImagePagerFromAllImgAdapter;
import com.norraVik.adapter.NewImagePagerAdapter;
import com.norraVik.adapter.UploadCallback;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.UrlHelper;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.processPM.QrCodeResultPM;
import com.norraVik.processPM.WebFileMessage;
import com.norraVik.viewData.ProfileInfo;
import com.norraVik.widget.com.viewpagerindicator.CirclePageIndicator;
import com.norraVik.widget.com.viewpagerindicator.HackyViewPager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;

public class ImagePreviewView extends BaseView
{
	private ImagePreviewActivity activity = null;
	private HackyViewPager pager;
	private NewImagePagerAdapter pagerAdapter = null;
	private CirclePageIndicator indicator;
	/**
	 * Zero-based page shown; updated on each page selection and applied to the pager in
	 * setupPager.
	 */
	private int currentIndex;
	/**
	 * File ids by page index, read in onResult to choose where a downloaded image is stored; may
	 * be null.
	 */
	private ArrayList<String> imageUrls = null;
	/**
	 * When true, onResult never copies or reports downloaded files.
	 */
	private boolean localOnly = false;
	/**
	 * Chooses the image source in loadImages, where 2 means the current memo, and is also passed
	 * to each adapter built.
	 */
	private int initialIndex = -1;
	private TextView indexText = null;
	/**
	 * Set by the adapter's onStart and onFinish and cleared after each handler message; while set,
	 * the pending close is cancelled.
	 */
	private boolean loadFinished = false;
	/**
	 * No close is scheduled while this is true.
	 */
	private boolean scrolling = false;
	/**
	 * Non-null while a close is pending, which stops onStop from posting a second one.
	 */
	private Runnable hideRunnable = null;
	private Handler handler = null;

	public ImagePreviewView()
	{
		super();
		setLayoutResId(R.layout.photo_preview_from_chat);
	}

	public static ImagePreviewView create(ImagePreviewActivity pActivity, int pCurrentIndex, boolean pLocalOnly, ArrayList<String> pImageUrls, int pInitialIndex)
	{
		ImagePreviewView view = new ImagePreviewView();
		view.currentIndex = pCurrentIndex;
		view.localOnly = pLocalOnly;
		view.imageUrls = pImageUrls;
		view.initialIndex = pInitialIndex;
		view.attachActivity(pActivity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity pActivity)
	{
		// Runs unconditionally, so every call also reinitializes the image loader and clears its
		// memory cache.
		super.attachActivity(pActivity);
		this.activity = ((ImagePreviewActivity) pActivity);
		initImageLoader(this.activity);
	}

	private void initImageLoader(Context pContext)
	{
		// Universal Image Loader settings: lower thread priority, one cached size per image in
		// memory, MD5-named disk cache files and last-in-first-out task order, so the most
		// recently requested image loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(pContext).threadPriority(3).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		this.pager = ((HackyViewPager) this.rootView.findViewById(R.id.pager));
		this.indicator = ((CirclePageIndicator) this.rootView.findViewById(R.id.indicator));
		this.indexText = ((TextView) this.rootView.findViewById(R.id.textview_index));

		setListeners();

		// Only on API level 17 does the activity reset its accessibility state before the pager is
		// filled.
		if (Build.VERSION.SDK_INT == 17)
		{
			this.activity.resetAccessibilityState();
		}

		loadImages(this.initialIndex);
		return this.rootView;
	}

	private void setListeners()
	{
		this.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state)
			{
				// Any state other than idle (0) counts as scrolling.
				ImagePreviewView.this.scrolling = (state != 0);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position)
			{
				ImagePreviewView.this.currentIndex = position;
				ImagePreviewView.this.updateIndexText();
			}
		});
	}

	private void updateIndexText()
	{
		if (this.pagerAdapter != null)
		{
			// Arithmetic runs before concatenation: page index 0 with 5 images gives 1/5. Nothing
			// is shown until an adapter exists, which for memo images means until the URL reply
			// arrives.
			this.indexText.setText(this.currentIndex + 1 + "/" + this.pagerAdapter.getCount());
		}
	}

	private void loadImages(int item)
	{
		// Memo images are requested asynchronously, and the pager stays empty until the
		// SUB_GET_IMAGE_URLS reply. Chat images get one ProfileInfo per path, and a null path list
		// gives the adapter a null array.
		if (item == 2)
		{
			MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_GET_IMAGE_URLS);
			pm.setImageFnArray(this.activity.getMainApp().getMemorandumManager().getCurrentMemo().getImageFnList());
			this.activity.sendMessage(pm);
		}
		else
		{
			ArrayList<String> compressPathList = this.activity.getMainApp().getChatImageListManager().getImageUrls();
			ProfileInfo[] profileInfoArray = null;
			if (compressPathList != null)
			{
				int imageArrayLen = compressPathList.size();
				profileInfoArray = new ProfileInfo[imageArrayLen];
				for (int i = 0; i < imageArrayLen; i++)
				{
					profileInfoArray[i] = new ProfileInfo(compressPathList.get(i));
				}
			}
			this.pagerAdapter = new NewImagePagerAdapter(this.activity, profileInfoArray, this.initialIndex);
			setupPager();
		}
	}

	private void setupPager()
	{
		// Closes the preview after a click unless another gesture followed within the delay
		this.handler = new Handler(this.activity.getMainLooper())
		{
			@Override
			public void handleMessage(Message pMsg)
			{
				// Closes and stops GIF animation only when no start or finish event set
				// loadFinished after the close was scheduled; either way the flag is reset for the
				// next one.
				if (!ImagePreviewView.this.loadFinished)
				{
					ImagePreviewView.this.activity.backAndRelease();
					ImagePagerFromAllImgAdapter.stopGifAnimation();
				}
				ImagePreviewView.this.loadFinished = false;
			}
		};
		this.pagerAdapter.setImageEventListener(new UploadCallback()
		{
			@Override
			public void onStop()
			{
				// Ignored mid-swipe or while a close is already pending; otherwise a close is
				// scheduled 500 ms later.
				if ((!ImagePreviewView.this.scrolling) && (ImagePreviewView.this.hideRunnable == null))
				{
					ImagePreviewView.this.hideRunnable = new Runnable()
					{
						@Override
						public void run()
						{
							// Cleared before messaging so a later stop can schedule again.
							ImagePreviewView.this.hideRunnable = null;
							if (ImagePreviewView.this.handler != null)
							{
								ImagePreviewView.this.handler.sendEmptyMessage(0);
							}
						}
					};
					ImagePreviewView.this.activity.postDelayedOnView(ImagePreviewView.this.hideRunnable, 500L);
				}
			}

			@Override
			public void onStart()
			{
				ImagePreviewView.this.loadFinished = true;
			}

			@Override
			public void onFinish()
			{
				ImagePreviewView.this.loadFinished = true;
			}

			@Override
			public void onResult(int index, String url, File localFile)
			{
				// Stores only remote results: skipped in local-only mode, for urls UrlHelper
				// reports as having scheme 3, or when the downloaded file is absent.
				if (!ImagePreviewView.this.localOnly && !UrlHelper.hasScheme(url, 3) && localFile != null && localFile.exists())
				{
					String fileId = null;
					if (ImagePreviewView.this.imageUrls != null)
					{
						// index is the page index and must be valid for imageUrls.
						fileId = ImagePreviewView.this.imageUrls.get(index);
					}
					if (!TextUtils.isEmpty(fileId))
					{
						String compressPath = ImagePreviewView.this.activity.getMainApp().getPathManager().getLocalPath(fileId);
						// Copies only when the local path has no file yet, and sends the file
						// message only if the copy succeeds, carrying one path and id pair.
						if (!new File(compressPath).exists() && FileUtil3.copyFile(localFile.getAbsolutePath(), compressPath))
						{
							WebFileMessage pm = WebFileMessage.createWithSubCmd(7);
							pm.setPath(0, compressPath);
							pm.setFileId(0, fileId);
							pm.setSize(1);
							ImagePreviewView.this.activity.sendMessage(pm);
						}
					}
				}
			}
		});
		this.pager.setAdapter(this.pagerAdapter);
		// currentIndex comes from create and follows page changes, so rebuilding the pager after
		// the memo reply opens on the same page.
		this.pager.setCurrentItem(this.currentIndex);
		this.indicator.setViewPager(this.pager);
	}

	@Override
	public void onShow()
	{
		super.onShow();
		updateIndexText();
	}

	public void release()
	{
		if (this.pager != null)
		{
			// The adapter is detached from the pager before being released, and both references
			// are dropped so later calls skip them.
			this.pager.setAdapter(null);
			this.pager = null;
		}
		if (this.pagerAdapter != null)
		{
			this.pagerAdapter.release();
			this.pagerAdapter = null;
		}
	}

	@Override
	protected void registerMessageHandler()
	{
		registerListener(22, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message pMsg)
			{
				MemorandumPM memorandumPM = MemorandumPM.genProcessMsg(pMsg.getData());
				switch (memorandumPM.getSubCMD())
				{
					case MemorandumPM.SUB_ADD_MEMO:
						if (memorandumPM.getResult())
						{
							if (memorandumPM.isCCAddMemo())
							{
								// Toasts only for successful memo adds flagged by isCCAddMemo, and
								// only while this activity is on top.
								if (ImagePreviewView.this.activity.getMainApp().getActivityTracker().isTopActivity(ImagePreviewView.this.activity))
								{
									ImagePreviewView.this.activity.showMemoAddedToast(memorandumPM.getMemoID(0));
								}
							}
						}
						break;

					case MemorandumPM.SUB_JUMP_TO_DETAIL_FIRST:

						if (memorandumPM.isNeedToast())
						{
							if (ImagePreviewView.this.activity.getMainApp().getActivityTracker().isTopActivity(ImagePreviewView.this.activity))
							{
								ImagePreviewView.this.activity.showMemoAddedToast(memorandumPM.getMemoID(0));
							}
						}
						break;

					case MemorandumPM.SUB_GET_IMAGE_URLS:

						String pictureArray[] = memorandumPM.getImageUrlArray();
						String compressArray[] = memorandumPM.getCompressPathArray();

						ProfileInfo[] profileInfoArray = null;
						if (pictureArray != null)
						{
							profileInfoArray = new ProfileInfo[pictureArray.length];
							for (int i = 0; i < pictureArray.length; i++)
							{
								profileInfoArray[i] = new ProfileInfo(pictureArray[i]);
								// Titles come from the compressed-path array at the same index, so
								// that array must be at least as long as the URL array.
								profileInfoArray[i].setTitle(compressArray[i]);
							}
						}
						String pictureArrayLen = pictureArray == null ? "null" : Integer.toString(pictureArray.length);
						String compressArrayLen = compressArray == null ? "null" : Integer.toString(compressArray.length);
						Logger2.debug("richEditText", "ImagePreviewView, register, imageUrls= " + pictureArrayLen + ", localImages= " + compressArrayLen);

						// Replaces any adapter built earlier, reinstalls the pager and then
						// refreshes the label.
						ImagePreviewView.this.pagerAdapter = new NewImagePagerAdapter(ImagePreviewView.this.activity, profileInfoArray, ImagePreviewView.this.initialIndex);
						ImagePreviewView.this.setupPager();
						ImagePreviewView.this.updateIndexText();
						break;

					default:
						break;
				}

			}
		});
		registerListener(46, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message pMsg)
			{
				QrCodeResultPM pm = QrCodeResultPM.fromBundle(pMsg.getData());
				switch (pm.getSubCMD())
				{
					case 1:
						String url = pm.getFirstText();
						String typeDesc = pm.getSecondText();
						// The option menu needs both a built adapter and a non-empty type
						// description; the url itself is passed through unchecked.
						if ((ImagePreviewView.this.pagerAdapter != null) && (!TextUtils.isEmpty(typeDesc)))
						{
							ImagePreviewView.this.pagerAdapter.showOptionMenu(url, typeDesc);
						}
						break;
					default:
						break;
				}
			}
		});
	}
}
