/*
 * Pager adapter that shows one image per page, taking the download URL and a local file path from
 * two parallel arrays indexed by page position. instantiateItem takes a view holder from a recycle
 * queue or inflates a new one, then bind shows a local thumbnail while BitmapUtils loads the URL
 * into the zoomable view. When the loaded or cached file is a GIF, a background thread posts a
 * message every 66 ms to a Handler that redraws the GifView, until the shared static gifPlaying
 * flag turns false. Page, load and click events are reported through the UploadCallback passed in.
 */
package com.norraVik.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.widget.GifView;
import com.norraVik.widget.menu.optionmenu.PhotoPreviewMenu;
import com.norraVik.widget.uk.co.senab.photoview.PhotoView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.util.LinkedList;

/**
 * 这个图集里面的消息图片
 */

@SuppressLint("HandlerLeak")
public class ImagePagerFromAllImgAdapter extends PagerAdapter{
	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	private int currentPosition = 0;
	
	/**
	 * Holders whose pages were destroyed; instantiateItem pops from the head while destroyItem
	 * appends at the tail, so they are reused oldest first.
	 */
	private LinkedList<ImageHolder> recycledHolders = null;
	/**
	 * Maps each page root view to its holder, so destroyItem can find a holder from the view
	 * object and finishUpdate can walk every holder by index.
	 */
	private HashList<View, ImageHolder> holders = null;
	
	private UploadCallback listener = null;
	private BitmapUtils bitmapUtils = null;
	/**
	 * Static, so one flag is shared by every holder and every animation thread, and a single
	 * stopGifAnimation call ends them all.
	 */
	private static boolean gifPlaying = false; // 记录gif是否正在播放, 暂停播放的时候要改为false

	private BitmapDisplayConfig bitmapDisplayConfig = null;

	private String[] urls;
	private String[] filePaths;
	
	/**
	 * Longest side in pixels a static bitmap may keep before it is scaled down; read from a
	 * dimension resource and truncated to int.
	 */
	private int maxImageSize = 0;
	
	public ImagePagerFromAllImgAdapter(BaseActivity activity, UploadCallback listener, BitmapUtils bitmapUtils, String[] downloadUrls, String[] localPaths){
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		this.listener = listener;
		
		this.bitmapUtils = bitmapUtils;
	    bitmapDisplayConfig = new BitmapDisplayConfig();
		
		urls = downloadUrls;
		filePaths = localPaths;
		
		recycledHolders = new LinkedList<ImagePagerFromAllImgAdapter.ImageHolder>();
		holders = new HashList<View, ImagePagerFromAllImgAdapter.ImageHolder>();
		maxImageSize = (int)activity.getResources().getDimension(R.dimen.size_max_image_width);
	}



	/**
	 * Runs after each pager update; only when the current item has changed does it reset the zoom
	 * of every tracked PhotoView, so a page scrolled back into view is not left zoomed.
	 */
	@Override
	public void finishUpdate(View container) {
		ViewPager pager = (ViewPager) container;
		int newPosition = pager.getCurrentItem();
		if(newPosition != currentPosition){
			currentPosition = newPosition;
			
			for(int i = 0; i < holders.size(); i++){
				ImageHolder holder = holders.getAt(i);
				holder.photoView.resetScale();
			}
		}
	}
	
	@Override
	public void startUpdate(View container) {
		
	}
	
	/**
	 * The destroyed view's holder goes to the recycle queue so a later instantiateItem can rebind
	 * it rather than inflate a new layout.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View)object;
		container.removeView(view);
		
		recycledHolders.addLast(holders.get(view));
	}
	
	@Override
	public int getCount() {
		// The page count comes from urls alone, so filePaths must have at least as many entries or
		// instantiateItem throws for the later positions.
		return urls.length;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the root view itself as the page key, so identity of view and
		// key is enough.
		return view.equals(object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageHolder holder = null;
		
		if(recycledHolders.size() > 0){
			holder = recycledHolders.pop();
			
		} else {
			holder = new ImageHolder(container);
		}
		
		View view = holder.rootView;
		// Registering before bind keeps the view findable by destroyItem and included in
		// finishUpdate's zoom reset.
		holders.put(view, holder);
		String webUrl = urls[position];
		String localPath = filePaths[position];
		holder.bind(position, webUrl, localPath);
		// Index 0 adds the page beneath any views already in the container.
		container.addView(view, 0);
		return view;
	}
	
	public static void stopGifAnimation(){
		gifPlaying = false;
	}
	
	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
		
	}
	
	@Override
	public Parcelable saveState() {
		// Returning null, together with the empty restoreState, means no adapter state is kept
		// across a save and restore.
		return null;
	}
	
	private class ImageHolder{
		View rootView = null;
		
		PhotoView photoView = null;
		
		RelativeLayout gifContainer = null;//gif容器
		GifView gifView = null;
		
		RelativeLayout thumbContainer = null;
		ImageView thumbView = null;
		
		ProgressBar loadingBar = null;
		TextView loadingText = null;
		
		/**
		 * Inflates the page layout without attaching it; instantiateItem adds it to the container
		 * after binding. Mid zoom is 2x and the largest is 5x.
		 */
		ImageHolder(ViewGroup parent){
			rootView = inflater.inflate(R.layout.item_pager_image, parent, false);
		    photoView = (PhotoView)rootView.findViewById(R.id.image);
		    
		    gifContainer = (RelativeLayout)rootView.findViewById(R.id.rl_gifview_image);
			gifView = (GifView)rootView.findViewById(R.id.gifview_image);
			
			thumbContainer = (RelativeLayout)rootView.findViewById(R.id.rl_thum_photo);
			thumbView = (ImageView)rootView.findViewById(R.id.imageView_thum_photo);
		    
		    photoView.setMidScale(2.0f);
		    photoView.setMaxScale(5);
		    
		    loadingBar = (ProgressBar)rootView.findViewById(R.id.loading);
		    loadingText = (TextView)rootView.findViewById(R.id.textView_loading);
		    
		    // Progress is shown as a percentage, matching the 0 to 100 values onLoading computes.
		    loadingBar.setMax(100);
		}
		
		/**
		 * Resets the reused holder to the thumbnail state, then starts the asynchronous load whose
		 * callbacks pick GIF, static or failure display.
		 */
		void bind(int index, final String url, String localPath){
			//生成一个handler与gif显示相协调
			final Handler handler = new Handler(){
				public void dispatchMessage(Message msg) {
					gifView.invalidate();
					gifView.advanceFrame();
				}
			};
			
			final int position = index;
			
			
			Bitmap loadingPic = null;
			// The thumbnail comes only from a non-empty path to an existing file; if decoding
			// returns null the placeholder is used and the click handlers left by an earlier
			// binding are cleared.
			if(localPath != null && !"".equals(localPath)){
				File file = new File(localPath);
				if(file.exists()){
					loadingPic = BitmapFactory.decodeFile(localPath);
				}
			}
			if(loadingPic == null){
				Logger2.info("不存在图片 :" + localPath);
				thumbContainer.setOnClickListener(null);
				thumbView.setOnClickListener(null);
			}else{
				thumbView.setImageBitmap(loadingPic);
				
				// Tapping the thumbnail reports onStop to the callback, if one was given.
				thumbContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null) {
							listener.onStop();
						}
					}
				});
				thumbView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null) {
							listener.onStop();
						}
					}
				});
			}
			if(loadingPic == null){
				thumbView.setImageResource(R.drawable.image_black_default_loading);
			}
			
			// Hides the GIF area left by an earlier binding so only the thumbnail and progress
			// show until a load callback runs.
			gifContainer.setVisibility(View.GONE);
			thumbContainer.setVisibility(View.VISIBLE);
			thumbView.setVisibility(View.VISIBLE);
			
			photoView.setTag(url);
			loadingBar.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.VISIBLE);
			
			bitmapUtils.display(photoView, url, bitmapDisplayConfig, new BitmapLoadCallBack(){
				@Override
				public void onPreLoad(View view, String uri, BitmapDisplayConfig config) { //开始加载
					loadingText.setVisibility(View.VISIBLE);
					loadingBar.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadCompleted(final View view,final String uri, final Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) { //加载成功
					// Whether the page shows as a GIF is decided from the disk-cached file, not
					// from the decoded bitmap.
					File imageFile = bitmapUtils.getBitmapFileFromDiskCache(uri);
				
					if (imageFile != null && FileUtil3.isGif(imageFile)) {
						try{
							gifView.setGifImage(imageFile.getAbsolutePath());
						}catch(OutOfMemoryError e){
							Logger2.error("加载gif的时候 OOM异常 "+e.getMessage());
							gifContainer.setVisibility(View.GONE);//使其保持隐藏的状态
							thumbView.setVisibility(View.VISIBLE);
							loadingBar.setVisibility(View.GONE);
							loadingText.setVisibility(View.GONE);
							return;
						}

						/**
						 * gif图片显示,需要另线程重绘view
						 */
						gifView.setPause(false);
						gifView.resume();
						// 启动动画线程
						Thread goifThread = new Thread() {
							public void run() {
								while (true) {
									SystemClock.sleep(66);
									if (gifPlaying) {
										handler.sendMessage(handler.obtainMessage());//这里分发消息
									} else {
										break;
									}
								}
							};
						};
						gifContainer.setVisibility(View.VISIBLE);
						final float scale;
						
						/**
						 * 如果gif宽度太大,需要对gif图片进行缩放
						 * 宽于屏幕的,缩小到屏幕宽度;
						 * 太窄,放大到thirdWidth
						 */
						final float imgScale = 0.5F;

						// Narrow GIFs grow to a third of the screen and wide ones shrink to the
						// screen width. For example, with thirdWidth 360 a 120 px wide GIF gets
						// 360 / 120 = 3.0, and on a 1080 px screen a 2160 px wide GIF gets 1080 /
						// 2160 = 0.5. Other widths, and a first width of 0, get half the picture
						// scale.
						if(gifView.getFirstWidth() > 0 && gifView.getFirstWidth() < ScreenInfo.thirdWidth){
							float widthScaler = (float) ScreenInfo.thirdWidth / gifView.getFirstWidth();
							scale = widthScaler;
						} else if(gifView.getFirstWidth() > ScreenInfo.getScreenWidth()){
							float widthScaler = (float)ScreenInfo.getScreenWidth() / gifView.getFirstWidth();
							scale = widthScaler;
						}else{
							scale = ScreenInfo.getPicScale() * imgScale;
						}

						gifView.setScale(scale);
						gifPlaying = true;
						goifThread.start();
						// INVISIBLE keeps the PhotoView in the layout while the GIF is shown on
						// top.
						photoView.setVisibility(View.INVISIBLE);

						// Long press on the GIF opens the preview menu with the URL and the cached
						// file path.
						View.OnLongClickListener cl = new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								PhotoPreviewMenu.create(activity, 1,
										activity.getMainApp().getChatImageListManager().getSessionId(), null, url, imageFile.getAbsolutePath(),
										1);
								return true;
							}
						};
						gifContainer.setOnLongClickListener(cl);
						gifView.setOnLongClickListener(cl);
						gifView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(listener != null) {
									listener.onStop();
								}
							}
						});
						gifContainer.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(listener != null) {
									listener.onStop();
								}
							}
						});
					} else {
						gifContainer.setVisibility(View.GONE);
						photoView.setVisibility(View.VISIBLE);

						//要进行缩放的时候，才进行缩放
						if(bitmap.getWidth() > maxImageSize || bitmap.getHeight() > maxImageSize){
							((ImageView) view).setImageBitmap(FileUtil3.scaleBitmapToFit(bitmap, maxImageSize));
						}else{
							((ImageView) view).setImageBitmap(bitmap);
						}

						photoView.setOnLongClickListener(
								new View.OnLongClickListener(){
									// Long press reports onFinish first, then opens the preview
									// menu only if a cached file was found.
									@Override
									public boolean onLongClick(View v) {
										if(listener != null) {
											listener.onFinish();
										}
										if(imageFile != null) {
											PhotoPreviewMenu.create(activity, 1, activity.getMainApp().getChatImageListManager().getSessionId(), null,
													url, imageFile.getAbsolutePath(), 1);
										}

										return true;
									}
								}
						);

						photoView.setOnImageEventOccurListener(listener);
					}
					
					// After a successful GIF or static display the thumbnail and progress are
					// hidden and the result, with the cached file (possibly null), is reported for
					// this page position.
					thumbView.setVisibility(View.GONE);
					thumbContainer.setVisibility(View.GONE);
					loadingBar.setVisibility(View.GONE);
					loadingText.setVisibility(View.GONE);

					if(listener != null) {
						listener.onResult(position, uri, imageFile);
					}
				}
							
				@Override
				public void onLoading(View view, String uri, BitmapDisplayConfig config, long total, long current) { //显示当前加载进度
					// A total of 0 would make the ratio meaningless, so the bar is hidden instead.
					// Otherwise, for example, 512 of 2048 bytes gives (int)(0.25 * 100) = 25,
					// shown as "25%".
					if(total == 0){
						loadingBar.setVisibility(View.GONE);
						
					}else{
						int progress = (int) ((double)current / (double)total * 100);
						
						loadingBar.setProgress(progress);
						loadingText.setText(progress + "%");
					}
				}
				
				@Override
				public void onLoadFailed(View view, String url, Drawable drawable) { //加载失败的时候
					// A failed bitmap load may still leave a cached file; if it is a GIF it is
					// played here with a fixed half picture scale instead of the width rules used
					// on success.
					File gifFile = bitmapUtils.getBitmapFileFromDiskCache(url);

					if(gifFile != null && FileUtil3.isGif(gifFile)){
						thumbView.setVisibility(View.GONE);
						try{
							gifView.setGifImage(gifFile.getAbsolutePath());
						}catch(OutOfMemoryError e){
							// Here the OOM path also shows the load-failed image, since no display
							// succeeded.
							Logger2.error("加载gif的时候 OOM异常");
							gifContainer.setVisibility(View.GONE);//使其保持隐藏的状态
							thumbView.setVisibility(View.VISIBLE);
							thumbView.setImageResource(R.drawable.image_black_default_load_fail);//加载失败图
							loadingBar.setVisibility(View.GONE);
							loadingText.setVisibility(View.GONE);
							return;
						}

						/**
						 * gif图片显示,需要另线程重绘view
						 */
						gifView.setPause(false);
						gifView.resume();
						// 启动动画线程
						Thread goifThread = new Thread() {
							public void run() {
								while (true) {
									SystemClock.sleep(66);
									if (gifPlaying) {
											handler.sendMessage(handler.obtainMessage());//这里分发消息
									} else {
										break;
									}
								}
							};
						};
						gifContainer.setVisibility(View.VISIBLE);
						float scale = ScreenInfo.getPicScale() * 0.5F;//对所有的gif都进行缩放

						gifView.setScale(scale);
						gifPlaying = true;
						goifThread.start();

						photoView.setVisibility(View.GONE);

						View.OnLongClickListener cl = new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								PhotoPreviewMenu.create(activity, 1,
										activity.getMainApp().getChatImageListManager().getSessionId(), null, url,
										gifFile.getAbsolutePath(), 1);
								return true;
							}
						};
						gifContainer.setOnLongClickListener(cl);
						gifView.setOnLongClickListener(cl);
						gifView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(listener != null) {
									listener.onStop();
								}
							}
						});
						gifContainer.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(listener != null) {
									listener.onStop();
								}
							}
						});
					}else {
						// Neither a bitmap nor a cached GIF is available, so the thumbnail area
						// shows the load-failed image and the zoom view is hidden.
						thumbContainer.setVisibility(View.VISIBLE);
						thumbView.setVisibility(View.VISIBLE);
						photoView.setVisibility(View.INVISIBLE);
						thumbView.setImageResource(R.drawable.image_black_default_load_fail);//加载失败图
					}

					// Runs in both failure branches, except after the GIF OOM return, which hides
					// the progress itself.
					loadingBar.setVisibility(View.GONE);
					loadingText.setVisibility(View.GONE);
				}
			});
		}
	}
}
