/*
 * Lets the user crop an avatar picture and send it for upload. On the first resume, a delayed task
 * picks the image from the shared image-select manager. The static sourceType set by newInstance
 * decides which image. The task decodes the image at the size of the crop box and hands it to the
 * clip layout. The confirm button shows a wait dialog, then a second delayed task clips, scales
 * and compresses the selection to a file under the head directory and sends that path in a
 * user-info message. onDestroyState cancels any pending load and drops the activity, manager and
 * bitmap.
 */
package com.norraVik.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ModifyMyHeadActivity;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.FileUtils;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.processPM.UserInfoMessage;
import com.norraVik.task.DownloadThumImageTask;
import com.norraVik.viewData.ImageItem;
import com.norraVik.widget.dialog.WaitDialog;
import com.norraVik.widget.modifyselfhead.clipwindow.ClipImageLayout;
import com.norraVik.misc.SystemUtil;

import java.io.File;

public class ModifyMyHeadView extends BaseView {

	public ModifyMyHeadView() {
		setLayoutResId(R.layout.modify_my_head_layout);
	}

	/**
	 * sourceType is static, so every instance shares it and the last newInstance call decides
	 * which image any instance loads.
	 */
	public static ModifyMyHeadView newInstance(ModifyMyHeadActivity activity, int sourceType) {
		ModifyMyHeadView modifyView = new ModifyMyHeadView();
		modifyView.attachActivity(activity);
		ModifyMyHeadView.sourceType = sourceType;
		return modifyView;
	}

	private ModifyMyHeadActivity modifyMyHeadActivity = null;
	
	private ImageSelectManager headMgr = null;

	private ImageItem imageItem = null;
	private Bitmap clipBitmap = null;
	private static int sourceType;
	private String imagePath;
	private boolean loaded = false;
	private ClipImageLayout clipLayout = null;
	private Button confirmBtn = null;
	private WaitDialog loadingDialog = null;

	@Override
	public void attachActivity(BaseActivity activity) {
		// Attaching the same activity again does nothing; attaching a new one also fetches headMgr
		// again from that activity's app.
		if (modifyMyHeadActivity != activity) {
			super.attachActivity(activity);
			this.modifyMyHeadActivity = (ModifyMyHeadActivity) activity;

			headMgr = modifyMyHeadActivity.getMainApp().getImageSelectManager();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		clipLayout = (ClipImageLayout) rootView.findViewById(R.id.id_clipImageLayout);
		confirmBtn = (Button) rootView.findViewById(R.id.confim_btn);
		setupConfirmButton();
		return this.rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home leaves the screen and item_first opens the information page without uploading;
		// every item is reported as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			modifyMyHeadActivity.backAndRelease();
			break;
		case R.id.item_first:
			ActivitySwitcher.openMyInformation(modifyMyHeadActivity);
			break;
		default:
			break;
		}
		return true;
	}

	private void loadImage() {
		ImageItem imageItem = this.imageItem;
		// 0 takes the first item in the manager's list and 1 its current item; any other value
		// keeps whatever imageItem already holds.
		switch (sourceType) {
			case 0: {
				imageItem = headMgr.getItems().get(0);
				break;
			}
			case 1: {
				imageItem = headMgr.getCurrent();
				break;
			}
		}
		this.imageItem = imageItem;
		imagePath = this.imageItem.getImagePath();

		// 图片文件不存在 退出当前画面
		if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
			this.modifyMyHeadActivity.showToast(this.modifyMyHeadActivity.getResources().getString(R.string.obtain_modify_head_path_fail));
			return;
		}

		// 控件的宽度是屏幕宽度减去左右padding各60dp转成px
		int paddingInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, this.modifyMyHeadActivity.getResources().getDisplayMetrics());
		// Example: a 1080 px wide display at density 3 gives 180 px of padding per side, so width
		// is 1080 - 360 = 720 and the bitmap is decoded for a 720 x 720 target.
		int width = this.modifyMyHeadActivity.getWindowManager().getDefaultDisplay().getWidth() - paddingInPx*2;
		clipBitmap = SystemUtil.decodeSampledBitmap(imagePath, width, width);
		// Rotation is applied after decoding, so a null from either step reaches the check below
		// and the clip layout stays hidden.
		clipBitmap = FileUtil3.fixExifRotation(imagePath, clipBitmap);
		if (clipBitmap == null) {
			this.modifyMyHeadActivity.showToast(this.modifyMyHeadActivity.getResources().getString(R.string.obtain_modify_head_path_fail));
			return;
		} else {
			clipLayout.setVisibility(View.VISIBLE);
			clipLayout.setBitmap(clipBitmap);
		}
	}

	private void setupConfirmButton() {
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(modifyMyHeadActivity.getMainApp().getNetworkState().getState() == 0) {
					modifyMyHeadActivity.showToast(modifyMyHeadActivity.getStringRes(R.string.net_error_please_check));
					return;
				}

				if (loadingDialog == null) {
					loadingDialog = new WaitDialog(modifyMyHeadActivity);
				}
				loadingDialog.show(modifyMyHeadActivity.getStringRes(R.string.please_wait));

				// 等加载框显示后再 执行 耗时动作
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// onDestroyState sets the activity to null, so this skips the work if the
						// screen was torn down during the 100 ms delay.
						if (modifyMyHeadActivity != null) {
							Bitmap selectBitmap = clipLayout.clip();
							String uploadPath = getUploadPath();
							boolean ok = selectBitmap != null;
							if (ok) {
								//缩放
								selectBitmap = FileUtil3.scaleBitmapToSize(selectBitmap);
								if (selectBitmap == null) {
									ok = false;
								}
							}
							if (ok) {
								// 压缩 512KB
								FileUtil3.compressBitmapToFile(selectBitmap, 1024*512, uploadPath);

								File file = new File(uploadPath);
								ok = file.exists();
							}

							if (ok) {
								// 上传头像
								UserInfoMessage message = UserInfoMessage.createSubCmd(7);
								message.setSelfHead(uploadPath);
								modifyMyHeadActivity.sendMessage(message);
							} else {
								// 裁剪失败
								modifyMyHeadActivity.showToast(modifyMyHeadActivity.getResources().getString(R.string.obtain_modify_head_path_fail));
							}
							// The dialog is dismissed and the information page opened on success
							// and on failure alike; the upload result itself arrives later as a
							// message.
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							ActivitySwitcher.openMyInformation(modifyMyHeadActivity);
						}
					}
				};
				modifyMyHeadActivity.postDelayedOnView(runnable, 100);
			}
		});
	}

	private String getUploadPath() {
		// 上传的头像路径
		return modifyMyHeadActivity.getMainApp().getPathManager().getPath("U_HEAD") + "h_" + DownloadThumImageTask.getClipHeadFileName(TimeUtil.getElapsedSeconds() + FileUtils.getFileName(imagePath));
	}

	private Runnable loadRunnable;

	@Override
	public void onResume() {
		super.onResume();

		// loaded limits this to the first resume; later resumes keep the image already in the clip
		// layout.
		if (!loaded) {
			loaded = true;
			loadRunnable = new Runnable() {
				@Override
				public void run() {
					if (headMgr != null) {
						loadImage();
					}
					// Clearing the field marks the load as done, so onDestroyState has nothing
					// left to cancel.
					loadRunnable = null;
				}
			};

			View pr = this.rootView;
			if (pr != null) {
				pr.postDelayed(loadRunnable, 100);
			}
		}
	}

	@Override
	public void onDestroyState() {
		// Removing the queued load first keeps loadImage from running after headMgr and the
		// activity are cleared below.
		if (loadRunnable != null) {
			View pr = this.rootView;
			if (pr != null) {
				pr.removeCallbacks(loadRunnable);
			}
			loadRunnable = null;
		}

		super.onDestroyState();
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;

		modifyMyHeadActivity = null;
		headMgr = null;

		imageItem = null;
		// Checking isRecycled keeps the bitmap from being recycled twice.
		if (clipBitmap != null && !clipBitmap.isRecycled()) {
			clipBitmap.recycle();
		}
		confirmBtn = null;
	}

}
