package com.norraVik.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.zallarix.iminc.R;
import com.zallarix.videomodule.camera.VideoQualityUtil;
import com.zallarix.videomodule.camera.CameraListener;
import com.zallarix.videomodule.recordViewGroup.RecordVideoView;
import com.norraVik.activity.base.BaseActivityProxy;
import com.norraVik.core.FileUtil;
import com.norraVik.core.MainApp;
import com.norraVik.core.message.MessageHandler;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.MediaUtil;
import com.norraVik.misc.RandomUtil;
import com.norraVik.objmgr.tool.ViewDataHolder;
import com.norraVik.processPM.ProcessMessage;
import com.norraVik.viewData.base.MediaViewData;
import com.norraVik.viewData.media.VideoViewData;
import com.norraVik.viewData.ImageItem;
import com.norraVik.widget.LoadingDialog;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Camera screen that takes a photo or records a short video for the VideoViewData in the view-data
 * holder.
 */
public class TakePhotoOrRecordActivity extends BaseActivityProxy{
	private RecordVideoView recordView = null;
	
	private String photoPath = null;
	private String videoPath = null;
	private String thumbnailPath = null;

    private LoadingDialog progressDialog = null;
	private ViewDataHolder viewDataHolder = null;

	@Override
	protected boolean initContentView(Bundle savedInstanceState) {
		viewDataHolder = getMainApp().getViewDataHolder();
		// Without a VideoViewData, no view is set up and false is returned.
		if(!(viewDataHolder.getViewData() instanceof VideoViewData)){
			return false;
		}
		
		setReleaseOnSwitchOut(false);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		View camView = getLayoutInflater().inflate(R.layout.custom_camera_view, null);
		this.setContentView(camView);
		recordView = (RecordVideoView) camView.findViewById(R.id.camera_view);
		initMediaPaths();
		setupCameraListener();
		return true;
	}

    /********************************************************
     * title: showSendingDialog
     * description: 显示或关闭发送中的提示框
     ********************************************************/
    private void showSendingDialog(boolean is_show_dialog){
        // One dialog is reused. If it is already showing, it is hidden before being shown again
        // with the sending text.
        if(is_show_dialog){
            if(progressDialog == null)
                progressDialog = new LoadingDialog(this);
            if(progressDialog.isShowing())
                progressDialog.dismiss();
            String tips = getStringRes(R.string.sending);
            progressDialog.show(tips, 5000, null);
        }else{
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

	private void initMediaPaths() {
		String photoDir;
        if (this.getMainApp().isSaveToAlbum()) {
            photoDir = this.getMainApp().getPathManager().getPath("U_IMAGE");
        } else {
            photoDir = this.getMainApp().getPathManager().getPath("U_IMG");
        }
		String videoDir = this.getMainApp().getPathManager().getPath("U_VIDEO");
		// createFileName is called twice, so the video and thumbnail names get different random
		// suffixes. The photo and video share one base name in the video directory and differ only
		// by extension.
		String videoFileName = "SV_"+ createFileName();
		String thumbnailName = "t_photo_"+ createFileName();
		
		photoPath = videoDir+ videoFileName +".jpg";
		videoPath = videoDir+ videoFileName +".mp4";
		thumbnailPath = photoDir + thumbnailName +".jpg";
	}
	
	/**
	 * 生成"时间_8位随机串"形式的文件名
	 */
    private String createFileName() {
        String fileName = TimeUtil.formatMillisTime(System.currentTimeMillis(), "yyyyMMdd_hhmmss");
        return fileName + "_" + RandomUtil.randomString(8);
    }

	private final static String logTag = "errorPoint";
	private void setupCameraListener() {
		recordView.initPaths(videoPath, photoPath, thumbnailPath,
                this.getMainApp().getPathManager().getPath("LOG_SHORT_VIDEO"));
		
		recordView.setCameraListener(new CameraListener() {
			@Override
			public void onTakePhoto(String path, boolean isCompleted, boolean isPhotoOrVideo) {
				// A completed capture goes to preview. Otherwise the image is added and sent
				// straight to the current chat.
				if(isCompleted){
					if(processCapturedImage(isPhotoOrVideo)){
						setReleaseOnSwitchOut(false);
						ActivityLauncher.switchToPhotoPreview(TakePhotoOrRecordActivity.this, path, 0);
					}
				}else{
                    showSendingDialog(true);
					if (MainApp.getMainApp().isSaveToAlbum()) {
                        MediaUtil.refreshMediaFile(path);
                    }

					//相机处理完图片,image才有path
					MediaViewData data = viewDataHolder.getViewData();
					// The cast assumes item 0 is an ImageItem. Nothing is sent when the chat ID is
					// empty or createAddMedia returns null.
					if(processCapturedImage(isPhotoOrVideo) && data != null){
						ImageItem item = (ImageItem) data.getMediaList().getItem(0);
						String fromUserID = viewDataHolder.getChatID();
						if(!TextUtils.isEmpty(fromUserID)){
							ProcessMessage pm = ProcessMessage.createAddMedia(fromUserID, item);
							if(pm != null) {
								sendProcessMessage(pm);
							}
						}
					}
				}
			}

			@Override
			public void onRecordVideo(String recordPath, int width, int height, int videoSize) {
                String dir;
				// The video is copied to the album directory only if no file of that name is there
				// yet. The media refresh uses the source path.
				if (MainApp.getMainApp().isCopyVideoToAlbum()) {
                    dir = getMainApp().getPathManager().getPath("U_IMAGE");
					File thumbnailFile = new File(recordPath);
					File targetFile = new File(dir + thumbnailFile.getName());
					if(!targetFile.exists()){
						FileUtil.copyFile(thumbnailFile,targetFile, false);
						MediaUtil.refreshMediaFile(recordPath);
					}
				}
                // In snap-chat mode the video is not sent and the screen stays open.
                if (getMainApp().getChatSetting().isSnapChatMode()) {
                    showToast(R.string.snap_chat_cannot_send_short_video);
                } else {
                    showSendingDialog(true);
                    String toUserID = viewDataHolder.getChatID();
                    getMainApp().getVideoSender().sendShortVideo(TakePhotoOrRecordActivity.this, recordPath,
                            photoPath, VideoQualityUtil.getQuality(videoSize), width, height, toUserID);
                    //TODO 可能还没有发送完成就结束这个activity了
                    TakePhotoOrRecordActivity.this.onBackClick();
                }
			}
			@Override
			public void onRecordState(int timeStamp) {
				// Only a timestamp of 0 can trigger the snap-chat warning; every other value is
				// ignored.
				if (timeStamp != 0) {
					return;
				} else {
					if (getMainApp().getChatSetting().isSnapChatMode()) {
						showToast(R.string.snap_chat_cannot_send_short_video);
					}
				}

			}

			@Override
			public void onClose() {
				TakePhotoOrRecordActivity.this.onBackClick();
			}
		});
	}
	
	/**
	 * Always checks thumbnailPath, never the path given to the callback. Returns true only when
	 * that file exists and view data is present.
	 */
	private boolean processCapturedImage(boolean isPhotoOrVideo){
		boolean result = false;
		if(TextUtils.isEmpty(thumbnailPath)){
			Logger2.error(logTag, "takePhoto, processImage, null path.");
		}else{
			File photoFile = new File(thumbnailPath);
			if(!photoFile.exists()){
				Logger2.error(logTag, "takePhoto, processImage, file is not exists. path=" + thumbnailPath);
			}else{
				MediaViewData data = viewDataHolder.getViewData();
				if(data != null){
					data.getMediaList().addPath(photoFile.getAbsolutePath());
					data.setPhotoOrVideo(isPhotoOrVideo);
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// KitKat and later get sticky immersive fullscreen. Jelly Bean only hides the status bar.
		// Older versions are left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	@Override
	public void onResume() {
		// The record view is notified before the super call, here and in onPause.
		recordView.onActivityResume();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		recordView.onActivityPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if(recordView != null){
			recordView.onActivityDestroy();			
		}
		// release() is also called on back and after a successful send, so it can run more than
		// once.
		viewDataHolder.release();
		super.onDestroy();
	}

	@Override
	public void onBackClick() {
		// Once the view data is gone, back does nothing. The cast relies on the VideoViewData
		// check in initContentView.
		if(viewDataHolder!=null && viewDataHolder.getViewData()!=null){
			setReleaseOnSwitchOut(true);			
			VideoViewData data = (VideoViewData) viewDataHolder.getViewData();
			if (data != null) {
				data.onRecordCanceled(new WeakReference<>(this));
			}
			getMainApp().getActivityTracker().removeActivity(getActivityClassName());
			onBackPressed();
			viewDataHolder.release();
		}

	}

	@Override
	protected void initViews() {
		// Sub-command 35 with result 0 closes the screen and opens the chat, but only while the
		// sending dialog is showing. The chat ID is read before release() is called.
		registerHandler(7, new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				ProcessMessage pm = ProcessMessage.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
				case 35:
					int result = pm.getResult();
					if (result == 0) {
                        if(progressDialog!=null && progressDialog.isShowing()) {
                            showSendingDialog(false);
                            String fromUserID = viewDataHolder.getChatID();
                            viewDataHolder.release();
                            closeActivity();
                            ActivityLauncher.switchToChat(TakePhotoOrRecordActivity.this, fromUserID, "");
                        }
					}
					break;
				}
			}
		});
	}

}
