/*
 * Short-lived screen that opens the system camera to take one photo, hands it to the shared image
 * picker and closes. canCreate sets the picker's target chat and arms pendingCapture.
 * updateLoginState then starts the camera and clears the flag, so later calls do not start it
 * again. The photo is written to a timestamped file in one of two image directories, chosen by the
 * save-photo mode. onActivityResult checks that the file exists, puts it in the picker and opens
 * the head editor or the preview; a failed start or a cancel closes the screen without adding a
 * picture.
 */
package com.norraVik.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.base.BaseActivityProxy;
import com.norraVik.annotation.NotPushToActivityStack;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.viewData.ImageItem;

import java.io.File;
import java.util.LinkedList;

@NotPushToActivityStack
public class TakePhotoTmpActivity extends BaseActivityProxy{	
	/**
	 * Directory and file name of the current capture, joined as they stand to form the path read
	 * back in onActivityResult.
	 */
	private String localTmpDir = "";	
	private String localTmpImgFileName = "";
	/**
	 * True until the camera has been started or the capture has returned, so updateLoginState does
	 * not start a second capture.
	 */
	private boolean pendingCapture = true;
	private ImageSelectManager selectManager = null;
	
	/**
	 * A chat given as hash_key and name becomes the target of the taken photo.
	 */
	@Override
	protected boolean canCreate(Bundle savedInstanceState) {
		selectManager = MainApp.getMainApp().getImageSelectManager();
		String hashKey = getIntent().getStringExtra("hash_key");
		if (!TextUtils.isEmpty(hashKey)) {
			selectManager.setTarget(hashKey, getIntent().getStringExtra("name"));
		}
		pendingCapture = true;
		return true;
	}

	/**
	 * Returns false, so updateLoginState goes straight to starting the camera unless a subclass
	 * overrides this.
	 */
	protected boolean isCacheNotEnough() {
		return false;
	}

	@Override
	protected boolean updateLoginState() {
		// Runs only while a capture is pending. Once startCamera succeeds the flag is cleared, so
		// later calls just return true.
		if(pendingCapture) {
			boolean shouldClose = false;
			boolean cacheNotEnough = this.isCacheNotEnough();
			if(cacheNotEnough) {
				showToast(getStringRes(R.string.not_enough_cache_cc_restart));
			} else {
				if(startCamera()) {
					shouldClose = false;
					pendingCapture = false;
				} else {
					shouldClose = true;
				}
			}
			if(shouldClose) {
				cancelCapture();
			}
		}
		return true;
	}
	
	/**
	 * Returns true only when the capture intent was sent. Unmounted storage, or any exception
	 * while choosing the directory or starting the camera, shows a toast and returns false, which
	 * makes updateLoginState close the screen.
	 */
	private boolean startCamera() {
		boolean flag = false;
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){
            try {
                if (this.getMainApp().isSavePhotoMode()) {
                    localTmpDir = this.getMainApp().getPathManager().getPath("U_IMAGE");
                } else {
                    localTmpDir = this.getMainApp().getPathManager().getPath("U_IMG");
                }
				
				File imgDir = new File(localTmpDir);
				
				if (!imgDir.exists()) {
					Logger2.trace("debugTest", "TakePhotoTmpActivity(startTakePhoto) : " + imgDir.mkdirs());
				}
				
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
				// A capture at time t milliseconds is named p<t>.jpg, so two captures in the same
				// millisecond would share a name.
				localTmpImgFileName = "p" + String.valueOf(System.currentTimeMillis()) + ".jpg";
				Uri imgUri = Uri.fromFile(new File(imgDir, localTmpImgFileName));		   				
				intent.putExtra("orientation", 0);    				
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
				// Request code 1 is the only one onActivityResult acts on.
				startActivityForResult(intent, 1);
				flag = true;
			} catch (ActivityNotFoundException e) {
				showToast(getStringRes(R.string.save_path_not_found));	
				e.printStackTrace();
				Logger2.error("TakePhotoTmpActivity", "ActivityNotFoundException " + e.getMessage());
			} catch (Exception e) {
				showToast(getString(R.string.save_path_not_found));	
				e.printStackTrace();
				Logger2.error("TakePhotoTmpActivity", "Exception " + e.getMessage());
			}
		} else {
			showToast(getStringRes(R.string.sdcard_not_found));	
			Logger2.error("没有存储卡");
		}

		return flag;
	}

	@Override
	protected void initViews() {
    
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {    	
		String log = "TakePhotoTmpActivity, onActivityResult, result= " + resultCode + ", request=" + requestCode; 
		// Any result other than RESULT_OK, for any request code, closes the screen. RESULT_OK with
		// a request code other than 1 does nothing.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1:
				pendingCapture = false;
				String fullPath = localTmpDir + localTmpImgFileName;

                if (this.getMainApp().isSavePhotoMode()) {
                    // In save-photo mode the media scanner is asked to index the new file.
                    Intent flashScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					File file = new File(fullPath);
					Uri contentUri = Uri.fromFile(file);
					flashScan.setData(contentUri);
					sendBroadcast(flashScan);
				}
				goToNextActivity(processImage(fullPath));
				break;

			default:
				break;
			}

		}else{
			cancelCapture();
		}
        Logger2.info(log);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns the absolute path of the file at path, or null when it does not exist. photoFilePath
	 * only feeds the log line.
	 */
	private String processImage(String path) {
		String photoFilePath = localTmpDir + localTmpImgFileName;	

		String log = "TakePhotoActivity, processImage, localTmpDir= " + localTmpDir + ", localTmpImgFileName= " + localTmpImgFileName
				+ ", filePath= " + photoFilePath + ",fullPath=" + path;

		File photoFile = new File(path);
		if (!photoFile.exists()) {
			Logger2.error(log + ", photo file does not exist.");
			return null;
		} else {
			Logger2.debug(log);
			return photoFile.getAbsolutePath();
		}
	}
	
	private void goToNextActivity(String path) {
		String log = "TakePhotoTmpActivity, goToNextActivity, path= " + path;
		// A null or empty path only shows a toast. The activity still closes below.
		if (TextUtils.isEmpty(path)) {
			showToast(getStringRes(R.string.file_is_inexist));
		} else {
			// The photo becomes the picker's only picture and is selected. The head picture goes
			// straight to its editor; every other mode previews the photo, whose send acts by mode.
			ImageItem item = new ImageItem();
			item.setImagePath(path);
			LinkedList<ImageItem> list = new LinkedList<>();
			list.add(item);
			selectManager.setImageList(list);
			selectManager.select(item);
			selectManager.setCurrent(item);
			if (selectManager.getMode() == 2) {
				ActivitySwitcher.openModifyMyHeadFromCamera(this);
			} else {
				ActivitySwitcher.openPhotoPreview(this, 1, 0);
			}
		}
        Logger2.info(log);
		
		onBackPressed();
		closeActivity();
	}

	/**
	 * Nothing was added to the picker, so closing is enough.
	 */
	private void cancelCapture() {
		onBackPressed();
		closeActivity();
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
