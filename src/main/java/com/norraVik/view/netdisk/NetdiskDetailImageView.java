package com.norraVik.view.netdisk;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.netdisk.NetdiskDetailActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.NetdiskFileListFG;
import com.norraVik.processPM.MemberListPM;
import com.norraVik.viewData.FileItemData;
import com.norraVik.widget.GifView;
import com.norraVik.widget.uk.co.senab.photoview.PhotoView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class NetdiskDetailImageView extends NetdiskDetailViewBase{
	private NetdiskDetailActivity activity = null;
	private NetdiskFileListFG netdiskManager = null;

	private FileItemData currentFile = null;
	/**
	 * Path from the URL reply; while empty, refreshData may request the URL again.
	 */
	private String loadedPath = null;
	/**
	 * True while a URL request is outstanding; it blocks duplicate requests and makes the holder
	 * show the loading placeholder instead of the failure one.
	 */
	private boolean loading = false;

	private PreviewHolder imageHolder = null;
	private ProgressHolder progressHolder = null;


	public NetdiskDetailImageView(){
		super();
		setLayoutResId(R.layout.netdisk_detail_page_image);
	}

	public static NetdiskDetailImageView createFor(BaseActivity activity){
		NetdiskDetailImageView view = new NetdiskDetailImageView();
		view.attachActivity(activity);
		view.createView();
		return view;
	}

	@Override
	public void setFileId(String id){
		// State is reset only when the id changes, so setting the same id again keeps loadedPath
		// and sends no new request; "-1" clears the file.
		if(this.currentFile == null || !this.currentFile.getKey().equals(id)){
			if("-1".equals(id)){
				this.currentFile = null;
			}else{
				this.currentFile = this.activity.getMainApp().getFileSyncMgr().onMemberDelete(id);
			}

			this.loadedPath = null;
			this.loading = false;
		}
	}

	@Override
	public void attachActivity(BaseActivity activity){
		// Attaching the same activity again does nothing, so afterAttach runs once per activity.
		if(this.activity != activity){
			super.attachActivity(activity);

			this.activity = (NetdiskDetailActivity)activity;
			this.netdiskManager = this.activity.getMainApp().getFileSyncMgr();
			this.afterAttach();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);

		// Both holders look up children of rootView, so they must be built after
		// super.onCreateView; refreshContent assumes both exist.
		imageHolder = new PreviewHolder();
		progressHolder = new ProgressHolder();

		refreshContent();
		return this.rootView;
	}

	@Override
	public String getUrl(){
		// filePath is set only for local paths or once a remote image is found in the disk cache,
		// so this is null while a remote image is still loading.
		return this.imageHolder == null ? null : this.imageHolder.getPath();
	}

	@Override
	public void refreshContent(){
		this.progressHolder.updateProgress();
		this.imageHolder.updateView();
	}

	@Override
	public void refreshData(){
		if(this.currentFile == null){
			refreshContent();
		}else{
			String id = this.currentFile.getKey();

			if(needsRefresh()){
				this.netdiskManager.requestChildListRefresh(this.activity, id, true);
			}

			// 读取加载
			boolean load = !this.loading && TextUtils.isEmpty(this.loadedPath) && !this.currentFile.isRunnable();

			if(load){
				this.loading = true;
				this.netdiskManager.requestFileUrl(this.activity, id);
			}

			this.refreshContent();

			// gif播放
			if(this.imageHolder != null){
				// Restarts the frame thread if a GIF is loaded and no thread is running.
				this.imageHolder.startAnimation();
			}
		}
	}

	public void stopGif(){
		if(this.imageHolder != null){
			this.imageHolder.stopAnimation();
		}
	}


	// 监听BackMgr发来的更新消息
	@Override
	protected void registerMessageHandler(){
		registerListener(39, new ListenerDispatcher.ListenerCallback(){
			@Override
			public void onMessage(Message msg){
				MemberListPM pm = MemberListPM.fromBundle(msg.getData());

				if(currentFile != null){
					switch(pm.getSubCMD()){
						// 回应文件Url
						case 8:
							String id = pm.getStringAt(0);
							int state = pm.getMode();
							String path = pm.getAliasAt(0);

							// Replies for other ids are ignored. Mode 0 with a non-empty path is
							// accepted; anything else shows a toast and clears loadedPath. In both
							// cases loading is reset, so a failed reply lets the next refreshData
							// request again.
							if(currentFile.getKey().equals(id)){
								loading = false;
								if(state == 0 && !TextUtils.isEmpty(path)){
									loadedPath = path;
								}else{
									activity.showToast(activity.getStringRes(R.string.image_load_fail));
									loadedPath = null;
								}

								refreshContent();
							}
							break;
					}
				}
			}
		});
	}


	// class ProgressHolder
	private class ProgressHolder{
		private RelativeLayout progressLayout = null;
		private TextView progressText = null;

		ProgressHolder(){
			this.progressLayout = (RelativeLayout)rootView.findViewById(R.id.rl_progress);
			this.progressText = (TextView)rootView.findViewById(R.id.tv_progress);
		}

		void updateProgress(){
			if(currentFile == null){
				this.progressLayout.setVisibility(View.GONE);
			}else{
				boolean show = currentFile.getDayKeys() == 1;
				this.progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
				// Appends "%" to the value returned by getBigHeadFileUrl().
				this.progressText.setText(currentFile.getBigHeadFileUrl() + "%");
			}
		}
	}


	// class PreviewHolder
	private class PreviewHolder{
		private GifView gifView = null;
		private ImageView picView = null;
		private PhotoView photoView = null;
		private ProgressBar progressBar = null;

		private String filePath = null;
		private String fileUrl = null;
		/**
		 * Separate from the outer loading flag, which is reached below as
		 * NetdiskDetailImageView.this.loading. This one becomes true only once a GIF has loaded,
		 * and it gates the frame thread.
		 */
		private boolean loading = false;
		/**
		 * Read by the frame thread on each loop; stopAnimation clears it and the thread exits
		 * after its current sleep.
		 */
		private boolean playing = true;

		private Handler animHandler = null;
		private Thread animThread = null;


		PreviewHolder(){
			this.gifView = (GifView)rootView.findViewById(R.id.image_gif);
			this.picView = (ImageView)rootView.findViewById(R.id.image_pic);
			this.photoView = (PhotoView)rootView.findViewById(R.id.image);
			this.progressBar = (ProgressBar)rootView.findViewById(R.id.progress_loading);

			// Runs on the main looper, so each message redraws and advances the GIF on the UI
			// thread.
			this.animHandler = new Handler(activity.getMainLooper()){
				@Override
				public void dispatchMessage(Message msg){
					if(gifView != null){
						gifView.invalidate();
						gifView.advanceFrame();
					}
				}
			};
		}

		String getPath(){
			return this.filePath;
		}


		void stopAnimation(){
			this.playing = false;
			// Dropping the reference lets a later startAnimation create a fresh thread.
			this.animThread = null;
		}

		void startAnimation(){
			this.playing = true;
			// Starts a thread only when a GIF is loaded and none is held, so repeated calls do not
			// stack threads.
			if(this.loading && this.animThread == null){
				this.animThread = new Thread(){
					@Override
					public void run(){
						while(playing){
							// A 66 ms sleep gives roughly 15 frames per second.
							SystemClock.sleep(66);
							animHandler.sendMessage(animHandler.obtainMessage());
						}
					}
				};
				this.animThread.start();
			}
		}

		private void clearState(){
			this.filePath = null;
			this.loading = false;
			this.fileUrl = null;
		}

		void updateView(){
			if(currentFile == null){
				clearState();

				this.gifView.setVisibility(View.GONE);
				this.photoView.setVisibility(View.GONE);

				this.picView.setVisibility(View.VISIBLE);
				this.picView.setImageResource(R.drawable.image_default_load_fail);
				this.progressBar.setVisibility(View.GONE);
			}else{
				// A non-empty isClickable() value wins over the path from the URL reply.
				String newUrl = currentFile.isClickable();
				newUrl = TextUtils.isEmpty(newUrl) ? loadedPath : newUrl;

				if(TextUtils.isEmpty(newUrl)){
					clearState();

					this.gifView.setVisibility(View.GONE);
					this.photoView.setVisibility(View.GONE);

					this.picView.setVisibility(View.VISIBLE);
					// Shows the loading placeholder and spinner while a URL request is
					// outstanding, and the failure image once none is pending.
					this.picView.setImageResource(NetdiskDetailImageView.this.loading ? R.drawable.image_default_loading : R.drawable.image_default_load_fail);
					this.progressBar.setVisibility(NetdiskDetailImageView.this.loading ? View.VISIBLE : View.GONE);
				}else{
					// Reloads when nothing has loaded yet or when fileUrl matches neither source.
					// Example: if fileUrl equals loadedPath and isClickable() later returns a
					// different path, the second test is false, so no reload happens.
					boolean reload = this.fileUrl == null || (!this.fileUrl.equals(currentFile.isClickable()) && !this.fileUrl.equals(loadedPath));

					if(reload){
						clearState();
						this.fileUrl = newUrl;

						this.loadPath(newUrl);
					}
				}
			}
		}

		void loadPath(String path){
			// Any string not starting with "http" is treated as a local path; filePath is set
			// before the GIF test, so getPath returns it either way.
			if(!path.startsWith("http")){
				this.filePath = path;
				if(FileUtil3.isGif(new File(path))){
					// If the GIF fails to decode, control falls through to the still-image loader.
					if(this.loadGif(path)){
						return;
					}
				}

				this.loadLocal(path);
			}else{
				this.loadRemote(path);
			}
		}

		//----------
		// 从远程加载图片
		private boolean loadRemote(String path){
			// picView shows the placeholder while ImageLoader fills photoView in the background.
			this.gifView.setVisibility(View.GONE);
			this.picView.setVisibility(View.VISIBLE);
			this.photoView.setVisibility(View.GONE);

			final ImageLoader loader = ImageLoader.getInstance();
			loader.clearMemoryCache();
			loader.displayImage(path, this.photoView, activity.getMainApp().getDisplayImageOptions(), new SimpleImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view){
					loader.clearMemoryCache();
					picView.setImageResource(R.drawable.image_default_loading);
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String str, View view, FailReason failReason){
					progressBar.setVisibility(View.GONE);
					picView.setImageResource(R.drawable.image_default_load_fail);

					activity.showToast(activity.getStringRes(R.string.image_load_fail));
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap){
					// 查看图片或GIF加载
					File file = loader.getDiskCache().get(imageUri);
					if(file != null && file.exists()){
						filePath = file.getAbsolutePath();

						if(FileUtil3.isGif(file) && loadGif(file.getAbsolutePath())){
							return;
						}
					}

					progressBar.setVisibility(View.GONE);
					picView.setVisibility(View.GONE);
					photoView.setVisibility(View.VISIBLE);
				}
			});

			// Always true; loadPath ignores the result.
			return true;
		}

		// 加载gif播放
		private boolean loadGif(String path){
			// Any Exception or OutOfMemoryError returns false so loadPath falls back to the
			// still-image loader; the OutOfMemoryError case also hides gifView.
			try{
				this.gifView.setGifImage(path);
			}catch(Exception e){
				return false;
			}catch(OutOfMemoryError oomError){
				gifView.setVisibility(View.GONE);

				return false;
			}

			// Marks a GIF as loaded so startAnimation may run; animation starts only if stopGif
			// has not cleared playing.
			this.loading = true;

			gifView.setPause(false);
			gifView.resume();
			gifView.setVisibility(View.VISIBLE);

			picView.setVisibility(View.GONE);
			photoView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);

			if(this.playing){
				this.startAnimation();
			}

			return true;
		}

		// 加载本地图片
		private void loadLocal(String orgLocalUrl){
			this.gifView.setVisibility(View.GONE);
			this.picView.setVisibility(View.VISIBLE);
			this.photoView.setVisibility(View.GONE);
			this.progressBar.setVisibility(View.GONE);

			// 读取图片
			final ImageLoader loader = ImageLoader.getInstance();
			loader.clearMemoryCache();

			String localUrl = "file://" + orgLocalUrl;
			Logger2.info("WebFilePreviewView, loadImage, path=" + localUrl);
			loader.displayImage(localUrl, this.photoView, activity.getMainApp().getDisplayImageOptions(), new SimpleImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view){
					loader.clearMemoryCache();
					picView.setImageResource(R.drawable.image_default_loading);
				}

				@Override
				public void onLoadingFailed(String str, View view, FailReason failReason){
					picView.setImageResource(R.drawable.image_default_load_fail);
					activity.showToast(activity.getStringRes(R.string.image_load_fail));
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap){
					picView.setVisibility(View.GONE);
					photoView.setVisibility(View.VISIBLE);
				}
			});
		}
	}
}
