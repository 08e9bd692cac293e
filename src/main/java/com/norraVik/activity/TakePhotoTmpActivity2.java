/*
 * Full-screen camera screen built on RecordVideoView that captures a photo or a short video for
 * one chat. canFinishCreate resets the shared image picker, targets the chat, computes the output
 * paths and registers the record listener. onResume, onPause and onDestroy pass the lifecycle on
 * to the view. A saved photo is read back from thumbnailPath into the picker, then either
 * previewed or sent at once as a packet. A finished video gets a cover frame and goes to the video
 * message manager for upload. A message of type 7, sub-command 35, chat signal 0 that arrives
 * while the sending dialog shows clears the selection and returns to the chat.
 */
package com.norraVik.activity;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.zallarix.iminc.R;
import com.zallarix.videomodule.camera.RecordEventListener;
import com.zallarix.videomodule.camera.VideoUtils;
import com.zallarix.videomodule.recordViewGroup.RecordVideoView;
import com.norraVik.activity.base.BaseActivityProxy;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.viewData.ImageItem;
import com.norraVik.widget.LoadingDialog;

import java.io.File;
import java.util.LinkedList;
import java.util.Random;

/**
 * Camera screen of a chat that takes a photo or records a short video and sends it to the chat
 * given as hash_key and name.
 */
public class TakePhotoTmpActivity2 extends BaseActivityProxy{
	private RecordVideoView recordView = null;
	
	/**
	 * Output paths are fixed once per screen in initMediaPaths. The recorder writes to them and
	 * the callbacks read them back.
	 */
	private String photoPath = null;
	private String videoPath = null;
	private String thumbnailPath = null;

    private LoadingDialog progressDialog = null;
	private ImageSelectManager selectManager = null;
	/**
	 * Chat ID from the extras, used as upload target, preview target and the chat returned to. It
	 * is null when no hash_key extra was given.
	 */
	private String chatID = null;

	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState) {
		// The picker starts over in chat mode, with the chat of the extras as target.
		chatID = getIntent().getStringExtra("hash_key");
		selectManager = getMainApp().getImageSelectManager();
		selectManager.reset();
		selectManager.setTarget(chatID, getIntent().getStringExtra("name"));
		
		setReleaseOnSwitchOut(false);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		View camView = getLayoutInflater().inflate(R.layout.custom_camera_view, null);
		this.setContentView(camView);
		recordView = (RecordVideoView) camView.findViewById(R.id.camera_view);
		// Paths must be set before setupCameraListener hands them to the recorder.
		initMediaPaths();
		setupCameraListener();
		return true;
	}

    /********************************************************
     * title: showSendingDialog
     * description: 显示或关闭发送中的提示框
     ********************************************************/
    private void showSendingDialog(boolean is_show_dialog){
        if(is_show_dialog){
            if(progressDialog == null)
                progressDialog = new LoadingDialog(this);
            // A dialog that is already showing is dismissed and shown again with the sending text
            // and the same 5000 argument.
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
        if (this.getMainApp().isSavePhotoMode()) {
            photoDir = this.getMainApp().getPathManager().getPath("U_IMAGE");
        } else {
            photoDir = this.getMainApp().getPathManager().getPath("U_IMG");
        }
		String videoDir = this.getMainApp().getPathManager().getPath("U_VIDEO");
		// createFileName is called twice, so the video and thumbnail names carry different random
		// suffixes.
		String videoFileName = "SV_"+ createFileName();
		String thumbnailName = "t_photo_"+ createFileName();
		
		// The cover photo and the video share the video directory and base name and differ only by
		// extension: base SV_X gives SV_X.jpg and SV_X.mp4.
		photoPath = videoDir+ videoFileName +".jpg";
		videoPath = videoDir+ videoFileName +".mp4";
		thumbnailPath = photoDir + thumbnailName +".jpg";
	}
	
	/**
	 * 生成"时间_8位随机串"形式的文件名
	 */
    private String createFileName() {
        String fileName = TimeUtil.formatMillisTime(System.currentTimeMillis(), "yyyyMMdd_hhmmss");
        StringBuilder suffix = new StringBuilder();
        Random random = new Random();
        // Each of the 8 letters is drawn uniformly from a to z, giving 26^8, about 2.1e11,
        // possible suffixes for each second-resolution timestamp.
        for (int i = 0; i < 8; i++) {
            suffix.append((char) ('a' + random.nextInt(26)));
        }
        return fileName + "_" + suffix;
    }

	private final static String logTag = "errorPoint";
	private void setupCameraListener() {
		// The audio track goes beside the video with .aac appended, as in SV_X.mp4.aac. The last
		// argument is the LOG_SHORT_VIDEO path.
		recordView.saveRecordFiles(videoPath, videoPath + ".aac", thumbnailPath,
                this.getMainApp().getPathManager().getPath("LOG_SHORT_VIDEO"));
		
		recordView.setCameraListener(new RecordEventListener() {
			@Override
			public void onSaved(String path, boolean isCompleted, boolean isOriginal) {
				// A completed save opens the preview. Otherwise the sending dialog shows and the
				// photo is sent straight away.
				if(isCompleted){
					if(processCapturedImage(isOriginal)){
						setReleaseOnSwitchOut(false);
						ActivitySwitcher.openChatPhotoPreview(TakePhotoTmpActivity2.this, 1, 0, chatID,
								selectManager.getChatInfo()[1]);
					}
				}else{
                    showSendingDialog(true);
					if (MainApp.getMainApp().isSavePhotoMode()) {
                        FileUtil3.scanMediaFile(path);
                    }

					//相机处理完图片,image才有path
					// Nothing is sent when the chat ID is empty.
					if(processCapturedImage(isOriginal) && !TextUtils.isEmpty(chatID)){
						sendMessage(selectManager.buildPacket(true));
					}
				}
			}

			@Override
			public void onFinish(String recordPath, int width, int height, int rotation) {
                String dir;
				// The video is copied to the album directory only if no file of that name is there
				// yet. The media refresh uses the album copy.
				if (MainApp.getMainApp().isSavePhotoMode()) {
                    dir = getMainApp().getPathManager().getPath("U_IMAGE");
					File thumbnailFile = new File(recordPath);
					File targetFile = new File(dir + thumbnailFile.getName());
					if(!targetFile.exists()){
						FileUtil3.copyFile(recordPath, targetFile.getPath());
						FileUtil3.scanMediaFile(targetFile.getPath());
					}
				}
                // In snap chat mode the video is not sent and the screen stays open. Otherwise the
                // upload starts and the screen is left at once.
                if (getMainApp().getChatMsgMgr().isSnapChatMode()) {
                    showToastRes(R.string.snap_chat_cannot_send_short_video);
                } else {
                    showSendingDialog(true);
                    // The first frame is the cover sent with the video.
                    VideoUtils.generateThumbnail(recordPath, photoPath);
                    getMainApp().getVideoMsgMgr().uploadVideo(TakePhotoTmpActivity2.this, recordPath,
                            photoPath, readDuration(recordPath), width, height, chatID);
                    //TODO 可能还没有发送完成就结束这个activity了
                    TakePhotoTmpActivity2.this.backAndRelease();
                }
			}
			@Override
			public void onProgress(int timeStamp) {
				// Only a progress call with timestamp 0 is acted on, so the snap chat warning does
				// not repeat on later ticks.
				if (timeStamp != 0) {
					return;
				} else {
					if (getMainApp().getChatMsgMgr().isSnapChatMode()) {
						showToastRes(R.string.snap_chat_cannot_send_short_video);
					}
				}

			}

			@Override
			public void onStart() {
				// Starting a recording takes the same exit path as back.
				TakePhotoTmpActivity2.this.backAndRelease();
			}
		});
	}

	/**
	 * Length of the recorded video in whole seconds (the unit the video message and its row carry),
	 * 0 when it cannot be read.
	 */
	private long readDuration(String recordPath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(recordPath);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// A duration string of 12500 ms becomes 12 seconds, since the division truncates. An
			// empty value gives 0, and a non-numeric one throws NumberFormatException, which is
			// caught below as a RuntimeException.
			return TextUtils.isEmpty(duration) ? 0 : Long.parseLong(duration) / 1000;
		} catch (RuntimeException e) {
			Logger2.error(logTag, "readDuration, " + e.getMessage());
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// ignore
			}
		}
	}
	
	/**
	 * Always checks thumbnailPath, never the path given to the callback. Returns true only when
	 * that file exists; it then becomes the picker's only, selected picture.
	 */
	private boolean processCapturedImage(boolean isOriginal){
		boolean result = false;
		if(TextUtils.isEmpty(thumbnailPath)){
			Logger2.error(logTag, "takePhoto, processImage, null path.");
		}else{
			File photoFile = new File(thumbnailPath);
			if(!photoFile.exists()){
				Logger2.error(logTag, "takePhoto, processImage, file is not exists. path=" + thumbnailPath);
			}else{
				ImageItem item = new ImageItem();
				item.setImagePath(photoFile.getAbsolutePath());
				LinkedList<ImageItem> list = new LinkedList<>();
				list.add(item);
				selectManager.clearSelection();
				selectManager.setImageList(list);
				selectManager.select(item);
				selectManager.setOriginalPhoto(isOriginal);
				result = true;
			}
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// KitKat and later get immersive sticky full screen with hidden navigation. Jelly Bean up
		// to KitKat only hides the status bar, and older versions keep the default.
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
		// The record view is resumed, or paused below, before the base activity handles the event.
		recordView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		recordView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// recordView is null when the screen is torn down before canFinishCreate set it.
		if(recordView != null){
			recordView.release();			
		}
		super.onDestroy();
	}

	@Override
	public void backAndRelease() {
		// Back goes to the chat this screen was opened from.
		setReleaseOnSwitchOut(true);
		getMainApp().getActivityTracker().removeActivity(this);
		ActivitySwitcher.switchToChat(this, chatID, selectManager.getChatInfo()[1]);
		onBackPressed();

	}

	@Override
	protected void initViews() {
		addMessageHandler(7, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				ProcessMsgPacket pm = ProcessMsgPacket.fromBundle(msg.getData());
				switch (pm.getSubCMD()) {
				case 35:
					int result = pm.getChatSignal();
					// Any other signal, or a reply that comes while no sending dialog is showing,
					// leaves the screen as it is.
					if (result == 0) {
                        if(progressDialog!=null && progressDialog.isShowing()) {
                            showSendingDialog(false);
                            // The chat ID is copied before the screen closes, then used to switch
                            // back to that chat with an empty name.
                            String fromUserID = chatID;
                            selectManager.clearSelection();
                            closeActivity();
                            ActivitySwitcher.switchToChat(TakePhotoTmpActivity2.this, fromUserID, "");
                        }
					}
					break;
				}
			}
		});
	}

}
