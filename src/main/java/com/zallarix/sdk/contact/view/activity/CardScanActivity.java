/*
 * Runs a full-screen camera screen that captures business card photos, crops each photo to an
 * on-screen guide frame, and then either returns the saved image path or sends the image for
 * recognition. The surface callback opens the camera once permission is granted. The camera
 * controller then reports the chosen preview size, which sizes the surface, draws the guide frame
 * and enables the shutter. Each shot goes to ScanTask, which maps the frame into image
 * coordinates, saves and compresses the picture off the UI thread, and routes the result by mode
 * and by single or continuous shooting. Gallery picks, crops and edits come back through
 * onActivityResult under request codes 1001 to 1003.
 */
package com.zallarix.sdk.contact.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.api.CardSyncApi;
import com.zallarix.sdk.contact.api.HttpException;
import com.zallarix.sdk.contact.base.BaseActivity;
import com.zallarix.sdk.contact.base.PermissionCallback;
import com.zallarix.sdk.contact.camera.CameraCallback;
import com.zallarix.sdk.contact.camera.CameraController;
import com.zallarix.sdk.contact.camera.ICamera;
import com.zallarix.sdk.contact.model.ContactInfo;
import com.zallarix.sdk.contact.model.ScanResponseModel;
import com.zallarix.sdk.contact.model.VCardInfo;
import com.zallarix.sdk.contact.util.BitmapUtils;
import com.zallarix.sdk.contact.util.BroadcastUtils;
import com.zallarix.sdk.contact.util.FileUtils;
import com.zallarix.sdk.contact.util.NetworkUtil;
import com.zallarix.sdk.contact.util.PermissionHelper;
import com.zallarix.sdk.contact.util.SdkLog;
import com.zallarix.sdk.contact.view.widget.MaskView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.xutils.common.util.FileUtil;

/**
 * 扫描主界面
 *
 */
@SuppressWarnings("deprecation")
public class CardScanActivity extends BaseActivity implements SurfaceHolder.Callback, CameraCallback {
	/**
	 * 扫描结果
	 */
	public static ArrayList<ScanResponseModel> sharedScanResults = null;
	/**
	 * Holds the running recognition task so cancelScan can stop it; it is cleared when shooting
	 * resumes and when the task is cancelled.
	 */
	private ScanTask scanTask;
	/**
	 * 摄像头预览宽度
	 */
	private int previewWidth;
	/**
	 * 摄像头预览高度
	 */
	private int previewHeight;
	/**
	 * 摄像头拍摄的照片宽度
	 */
	private int imageWidth;
	/**
	 * 摄像头拍摄的照片高度
	 */
	private int imageHeight;
	/**
	 * 摄像头控制者
	 */
	private ICamera camera;
	/**
	 * 显示摄像头画面的控件
	 */
	private SurfaceView surfaceView;
	/**
	 * 当前的扫描模式
	 */
	private int mode;
	/** 底部按钮布局 */
	private RelativeLayout bottomLayout;
	/** 蒙版，引导用户将名片放在合适的位置上 */
	private MaskView maskView;
	/** 连续拍摄按钮 */
	private TextView continuousShootView;
	/** 单张拍摄按钮 */
	private TextView onceShootView;
	/** 从相册选取 */
	private TextView albumView;
	/** 拍照按钮 */
	private ImageView shootButton;
	/** 取消按钮 */
	private TextView cancelView;
	/** 重拍按钮 */
	private TextView reshootView;
	/** 下一张 */
	private TextView nextView;
	/** 完成按钮 */
	private TextView completeView;
	/** 闪光灯按钮 */
	private ImageView flashView;
	/** 引导框内的矩形 */
	private Rect centerRect;
	/** 获取摄像头的图片中对应的矩形 */
	private Rect mappedRect;
	/** 拍摄成功后，存放名片的位置 */
	private String imagePath = "";
	/** 当前是否是连续拍摄模式 */
	private boolean continuousMode = true;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private ScanFinishReceiver receiver;
	
	/**
	 * Closes the screen on any delivered intent without reading its contents.
	 */
	class ScanFinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
	/**
	 * Results gathered in continuous mode: next refuses to add more once it holds 10, reshoot
	 * drops the newest, switching to single mode clears it, and complete hands it on.
	 */
	private ArrayList<ScanResponseModel> scanResultList = new ArrayList<>();
	/** 闪光灯类型：0 关闭，1 打开，2 自动 */
	private int flashMode = 2;
	/** 摄像头方向 */
	private int cameraRotation = 0;
	/** 保存识别失败次数 */
	private int failureCount = 0;
	/** 最近一次识别的图片路径 */
	private String lastRecognizedText;
	
	/**
	 * 打开扫描界面
	 * @param activity
	 */
	public static void start(Activity activity, int mode, Bundle bundle) {
		// Modes outside 0 to 3 are ignored and no screen opens; mode 4 is only used internally as
		// a layout choice.
		if (mode >= 0 && mode <= 3) {
			Intent intent = new Intent(activity, CardScanActivity.class);
			intent.putExtra("mode", mode);
			if (bundle != null) {
				// The bundle is merged after mode is set, so a bundle carrying its own mode key
				// replaces it.
				intent.putExtras(bundle);
			}
			activity.startActivity(intent);
		}
	}
	/**
	 * Same mode check as start; mode 3 callers need this variant because results come back as
	 * RESULT_OK, 1000 or 1002.
	 */
	public static void startForResult(Activity activity, int mode, Bundle bundle, int requestCode) {
		if (mode >= 0 && mode <= 3) {
			Intent intent = new Intent(activity, CardScanActivity.class);
			intent.putExtra("mode", mode);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			activity.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 屏幕方向不随传感器旋转
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		
		// The layout must be set before initViews, since every view is looked up by id.
		super.setContentView(ContactResources.LayoutRes.sdk_contact_layout_activity_camera_scan);
		// Without the extra, mode 0 applies and all shooting options are shown.
		mode = getIntent().getIntExtra("mode", 0);
		initViews();
		bindListeners();
		
		// Only the controller is built here; the camera opens later, once the surface exists and
		// permission is granted.
		camera = new CameraController(this);
		camera.setCameraCallback(this);
		
		// 注册完成后finish的广播
		receiver = new ScanFinishReceiver();
		BroadcastUtils.registerReceiverForAction(this, receiver, "ACTION_FINISH_ACTIVITY");
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		bottomLayout = (RelativeLayout) findViewById(ContactResources.IdRes.rl_bottom);
		maskView = (MaskView) findViewById(ContactResources.IdRes.iv_border);
		continuousShootView = (TextView) findViewById(ContactResources.IdRes.tv_continuous_shoot);
		onceShootView = (TextView) findViewById(ContactResources.IdRes.tv_once_shoot);
		albumView = (TextView) findViewById(ContactResources.IdRes.tv_album);
		shootButton = (ImageView) findViewById(ContactResources.IdRes.iv_shoot_button);
		cancelView = (TextView) findViewById(ContactResources.IdRes.tv_cancel);
		reshootView = (TextView) findViewById(ContactResources.IdRes.tv_reshoot);
		nextView = (TextView) findViewById(ContactResources.IdRes.tv_next);
		completeView = (TextView) findViewById(ContactResources.IdRes.tv_complete);
		flashView = (ImageView) findViewById(ContactResources.IdRes.iv_flash);

		// The surface is inserted at index 0 so the mask and buttons from the layout draw above
		// it; its height is set in onPreviewSizeChosen.
		surfaceView = new SurfaceView(this);
		surfaceView.getHolder().addCallback(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		((FrameLayout) findViewById(ContactResources.IdRes.root)).addView(surfaceView, 0, params);
		
		// 更新UI
		setContinuousMode(false);
		// Runs after the mode switch, so it has the final say over which buttons are visible.
		setModeUi(mode);
	}
	
	/**
	 * Every branch hides the complete bar. Modes 1 and 3 offer only shoot and cancel, mode 2 adds
	 * the album, mode 4 shows both shooting toggles without the album, and any other mode shows
	 * everything.
	 */
	private void setModeUi(int mode) {
		if (1 == mode || 3 == mode) {
			continuousShootView.setVisibility(View.GONE);
			onceShootView.setVisibility(View.GONE);
			albumView.setVisibility(View.GONE);
			shootButton.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.VISIBLE);
			setCompleteBarVisible(true);
		} else if (2 == mode) {
			continuousShootView.setVisibility(View.GONE);
			onceShootView.setVisibility(View.GONE);
			albumView.setVisibility(View.VISIBLE);
			shootButton.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.VISIBLE);
			setCompleteBarVisible(true);
		} else if (4 == mode) {
			// 继续拍摄下一张
			continuousShootView.setVisibility(View.VISIBLE);
			onceShootView.setVisibility(View.VISIBLE);
			albumView.setVisibility(View.GONE);
			shootButton.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.VISIBLE);
			setCompleteBarVisible(true);
		} else {
			continuousShootView.setVisibility(View.VISIBLE);
			onceShootView.setVisibility(View.VISIBLE);
			albumView.setVisibility(View.VISIBLE);
			shootButton.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.VISIBLE);
			setCompleteBarVisible(true);
		}
	}
	
	// false 显示完成区域， true隐藏
	private void setCompleteBarVisible(boolean isHidden) {
		if (isHidden) {
			reshootView.setVisibility(View.GONE);
			nextView.setVisibility(View.GONE);
			completeView.setVisibility(View.GONE);
		} else {
			continuousShootView.setVisibility(View.GONE);
			onceShootView.setVisibility(View.GONE);
			albumView.setVisibility(View.GONE);
			shootButton.setVisibility(View.GONE);
			cancelView.setVisibility(View.GONE);
			reshootView.setVisibility(View.VISIBLE);
			nextView.setVisibility(View.VISIBLE);
			completeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 绑定事件监听器
	 */
	private void bindListeners() {
		continuousShootView.setOnClickListener(clickListener);
		onceShootView.setOnClickListener(clickListener);
		albumView.setOnClickListener(clickListener);
		shootButton.setOnClickListener(clickListener);
		cancelView.setOnClickListener(clickListener);
		completeView.setOnClickListener(clickListener);
		nextView.setOnClickListener(clickListener);
		reshootView.setOnClickListener(clickListener);
		flashView.setOnClickListener(clickListener);
	}
	
	/**
	 * One listener serves every button and dispatches on the view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == ContactResources.IdRes.iv_flash) { // 切换闪光灯
				toggleFlash();
			} else if (id == ContactResources.IdRes.tv_continuous_shoot) { // 连续拍摄
				setContinuousMode(true);
			} else if (id == ContactResources.IdRes.tv_once_shoot) { // 单张拍摄
				// 切换到单张前，处理是否提示清空队列
				if (continuousMode && scanResultList.size() > 0) {
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 清空列表，切换单张扫描
							scanResultList.clear();
							setContinuousMode(false);
						}
					};
					showAlertDialog(null, "是否放弃您已扫描的名片，切换到单张扫描", "取消", null, "确定",
							listener);
				} else {
					setContinuousMode(false);
				}
			} else if (id == ContactResources.IdRes.tv_cancel) { // 取消
				onBackPressed();
			} else if (id == ContactResources.IdRes.tv_album) { // 相册选取
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				// Request code 1001 is resolved to a file path in onActivityResult.
				startActivityForResult(intent, 1001);
			} else if (id == ContactResources.IdRes.iv_shoot_button) { // 拍摄
				// Stays disabled until preview restarts or the task finishes, so repeated taps
				// cannot start overlapping captures.
				shootButton.setEnabled(false);
				camera.takePicture();
			} else if (id == ContactResources.IdRes.tv_next) { // 下一张
				// Once 10 results are queued, next is refused and the screen stays on the complete
				// bar.
				if (scanResultList != null && scanResultList.size() >= 10) {
					Toast.makeText(getApplication(), "一次最多只能扫描10张", Toast.LENGTH_SHORT).show();
				} else {
					// Mode 4 changes only the layout; the mode field keeps its launch value.
					setModeUi(4);
					camera.startPreview();
					shootButton.setEnabled(true);
				}
			} else if (id == ContactResources.IdRes.tv_complete) { // 完成->进入确认添加详情界面
				Intent intent = new Intent(CardScanActivity.this, ScanResultActivity.class);
				Bundle bundle = new Bundle();
				// The same list object is also stored in the static field before this screen
				// finishes.
				sharedScanResults = scanResultList;
				bundle.putSerializable("resultList", scanResultList);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else if (id == ContactResources.IdRes.tv_reshoot) { // 重拍
				// 删了最后一张，然后切换到camera预览状态
				if (scanResultList != null && scanResultList.size() > 0) {
					// Only the most recent result is removed before preview restarts.
					scanResultList.remove(scanResultList.size()-1);
				}
				setModeUi(4);
				camera.startPreview();
				shootButton.setEnabled(true);
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the gallery pick.
		if (requestCode == 1001) {
			if (data != null) {
				String filePath = null;
				String dataString = data.getDataString();
				// Content URIs are resolved through the media store data column; anything else is
				// treated as a file URI with its scheme prefix stripped. If the cursor is empty,
				// the path stays null.
				if (dataString.startsWith("content")) {
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
					if (null != cursor && cursor.moveToFirst()) {
						// 图片路径
						filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					}
					if (null != cursor) {
						cursor.close();
					}
				} else {
					filePath = data.getDataString().replace("file://", "");
				}
				// Mode 2 waits for the crop result under 1002; other modes hand off to the crop
				// screen and close.
				if (mode == 2) { // 裁剪后返回结果
					PictureCropActivity.launchForResult(CardScanActivity.this, filePath, 1002);
				} else {
					PictureCropActivity.launch(CardScanActivity.this, filePath);
					finish();
				}
			}
		} else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// The crop screen's path is read under the key protraitPath and passed back under
				// filePath, the same key that mode 2 shooting uses.
				String path = data.getStringExtra("protraitPath");
				Intent intent = new Intent();
				intent.putExtra("filePath", path);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		} else if (requestCode == 1003) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					ContactInfo contactInfo = (ContactInfo) data.getSerializableExtra("contactInfo");
					Intent intent = new Intent();
					// Code 0 marks the edited contact as a success; the position is echoed from
					// this screen's launching intent and defaults to 0.
					ScanResponseModel responseModel = new ScanResponseModel();
					responseModel.setContactInfo(contactInfo);
					responseModel.setCode(0);
					if (contactInfo.getVCardInfo() != null) {
						responseModel.setFilePath(contactInfo.getVCardInfo().getPath());
					}
					intent.putExtra("scanResponseModel", responseModel);
					intent.putExtra("position", getIntent().getIntExtra("position", 0));
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			} else if (resultCode == 2000) {
				shootButton.setEnabled(true);
				albumView.setVisibility(View.GONE);
				continuousShootView.setVisibility(View.GONE);
			} else if (resultCode == 2001) {
				Intent intent = new Intent();
				intent.putExtra("position", getIntent().getIntExtra("position", 0));
				setResult(1002, intent);
				finish();
			} else if (resultCode == 2002) {
				setResult(1000);
				finish();
			}
		}
	}
	
	/**
	 * 设置成连续识别还是单张识别
	 * @param isContinuous 是否是连续拍摄
	 */
	private void setContinuousMode(boolean isContinuous) {
		// Does nothing when the mode is unchanged, so a repeated tap does not repaint.
		if (continuousMode != isContinuous) {
			continuousMode = isContinuous;
			if (continuousMode) { // 连续
				albumView.setVisibility(View.GONE);
				continuousShootView.setTextColor(Color.parseColor("#FFC900"));
				onceShootView.setTextColor(Color.parseColor("#FFFFFF"));
			} else { // 单张
				// Mode 3 never shows the album, even in single mode.
				if (mode != 3) {
					albumView.setVisibility(View.VISIBLE);
				} else {
					albumView.setVisibility(View.GONE);
				}
				continuousShootView.setTextColor(Color.parseColor("#FFFFFF"));
				onceShootView.setTextColor(Color.parseColor("#FFC900"));
			}
		}
	}

	/**
	 * 显示中间的矩形引导图
	 */
	private void showGuideFrame() {
		// Computed only once, so later calls keep the first rectangle, and computePreviewRect maps
		// from that same rectangle.
		if (centerRect == null) {
			int width = maskView.getWidth();
			int height = maskView.getHeight();
			
			int bottom = maskView.getBottom();
			int top = bottomLayout.getTop();
			
			// 中间矩形与左右两侧的边距
			int rectPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					getResources().getDisplayMetrics());
			int rectWidth = width - rectPadding * 2;
			// Height is 3/5 of width. For example, a 360 px mask at density 2 gives 20 px padding,
			// a width of 320 and a height of 192.
			int rectHeight = rectWidth * 3 / 5; // 根据名片宽高比例设置框框宽高
			int left = rectPadding;
			int top2 = 0;
			// When the mask reaches below the top of the bottom bar, the overlap is left out so
			// the frame centres in the visible part.
			if (bottom > top) {
				top2 = bottom - top;
			} 
			// For example, mask height 640, overlap 100, frame height 192 and mask top 0 give a
			// top of (640-100-192)/2 = 174.
			top2 = (height - top2 - rectHeight) / 2 + maskView.getTop();
			centerRect = new Rect(left, top2, left + rectWidth, top2 + rectHeight);
			maskView.setCenterRect(centerRect);
			maskView.setTips("请保持框内拍摄");
			maskView.setVisibility(View.VISIBLE);
			maskView.invalidate();
		}
	}
	
	/**
	 * 获取照相机权限后，处理业务
	 */
	private void openCameraWithPermission() {
		// Opening needs both a ready surface and permission; if permission is denied, the screen
		// closes.
		PermissionHelper.requestCameraPermission(this, new PermissionCallback() {
			
			@Override
			public void onGranted() {
				// The surface width is passed so the controller can choose sizes for it.
				camera.open(surfaceView.getHolder(), surfaceView.getWidth());
			}
			
			@Override
			public void onDenied() {
				Toast.makeText(getBaseContext(), ContactResources.StringRes2.sdk_contact_camera_permission_info, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the camera, then unregisters the finish receiver registered in onCreate.
		camera.close();
		camera = null;
		BroadcastUtils.unregisterReceiver(this, receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shutter stays off until onPreviewSizeChosen; if the surface is not valid yet,
		// surfaceCreated opens the camera instead.
		shootButton.setEnabled(false);

		if (surfaceView.getHolder().getSurface().isValid()) {
			openCameraWithPermission();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the camera while in the background and cancels any scan in progress.
		camera.close();
		cancelScan();
	}

	/**
	 * Wraps the given path in a VCardInfo for manual entry. On confirm, modes 0 and 1 open the
	 * editor and close, mode 3 waits for result 1003, and mode 2 does nothing.
	 */
	private void promptManualEdit(final String text) {
		showAlertDialog(null, "是否前往手动编辑页面?", "否", null, "是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mode == 0 || mode == 1) {
					ContactInfo contactInfo = new ContactInfo();
					contactInfo.setVCardInfo(new VCardInfo(text));
					ScanAddClientActivity.start(CardScanActivity.this, 4, contactInfo);
					finish();
				} else if (mode == 3) {
					ContactInfo contactInfo = new ContactInfo();
					contactInfo.setVCardInfo(new VCardInfo(text));
					ScanAddClientActivity.startForResult(CardScanActivity.this, 6, contactInfo, 1003);
				}
			}
		});
	}

	/**
	 * 切换闪光灯：自动 -> 打开 -> 关闭 -> 自动
	 */
	public void toggleFlash() {
		// Cycles 2 (auto) to 1 (on) to 0 (off) and back to 2, updating the icon and the controller
		// together.
		if (flashMode == 0) {
			flashMode = 2;
			flashView.setImageResource(ContactResources.DrawableResources.sdk_contact_drawable_icon_flashauto);
		} else if (1 == flashMode) {
			flashMode = 0;
			flashView.setImageResource(ContactResources.DrawableResources.sdk_contact_drawable_icon_flashoff);
		} else if (2 == flashMode) {
			flashMode = 1;
			flashView.setImageResource(ContactResources.DrawableResources.sdk_contact_drawable_icon_flash);
		}
		camera.setFlashMode(flashMode);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes any open dialog.
		if (dialog != null && dialog.isShowing()) {
			dismissDialog();
		} else {
			// The result is set before the confirm dialog, so it stays set even if the user
			// declines to leave.
			if (mode == 3) {
				setResult(1000);
			}
			
			if (scanResultList != null && scanResultList.size() > 0) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				};
				showAlertDialog(null, "是否放弃扫描?", "否", null, "是", listener);
			} else {
				finish();
			}
		}
	}
	
	/* 接口回调处理 */

	@Override
	public void onPreviewSizeChosen(int previewWidth, int previewHeight, int imageWidth,
			int imageHeight, int rotation) {

		// Sizes and rotation are kept for computePreviewRect.
		this.cameraRotation = rotation;
		this.previewWidth = previewWidth;
		this.previewHeight = previewHeight;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;

		int screenWidth = surfaceView.getWidth();
		// Preview width is treated as the vertical extent. For example, a surface 1080 wide with a
		// 1920x1080 preview gets a height of 1080*1920/1080 = 1920.
		int screenHeight = screenWidth * previewWidth / previewHeight;
		surfaceView.getLayoutParams().height = screenHeight;
		// The guide frame needs the laid-out mask and bottom bar, which are measured by this
		// point.
		showGuideFrame();
		shootButton.setEnabled(true);
	}

	@Override
	public void onError(Throwable t) {
		// Closes and reopens the camera unless finishing; the shutter stays off until a new
		// preview size is reported.
		SdkLog.logErrorWithThrowable("CameraScanActivity", "camera error", t);
		camera.close();
		if (!isFinishing()) {
			shootButton.setEnabled(false);

			if (surfaceView.getHolder().getSurface().isValid()) {
				openCameraWithPermission();
			}
		}
	}

	@Override
	public void onPictureTaken(byte[] data) {
		// The preview stays frozen on the captured frame while the task runs.
		camera.stopPreview();

		// 如果是其它模式并且无网络
		if (mode != 2 && !NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(getApplication(), ContactResources.StringRes2.sdk_contact_card_parse_no_network_info, Toast.LENGTH_LONG)
					.show();
			camera.startPreview();
			shootButton.setEnabled(true);
		} else {
			scanTask = new ScanTask();
			scanTask.execute(data);
		}
	}

	/**
	 * 扫描行为
	 */
	private class ScanTask extends AsyncTask<byte[], Integer, Object> {
		// 错误码 0代表正常 -1代表存储卡剩余空间不足 -2代表图片保存或压缩失败 -3代表名片识别失败
		private int errorCode = 0;

		@Override
		protected Object doInBackground(byte[]... params) {
			return recognizeImage(params);
		}

		@Override
		protected void onPreExecute() {
			showProgress(getString(ContactResources.StringRes2.sdk_contact_card_crop_waiting_info));
			// Runs on the UI thread before the background work, so mappedRect is ready when
			// recognizeImage crops.
			computePreviewRect();
		}

		protected Object recognizeImage(byte[]... bytes) {
			// The file is named by timestamp in the card cache directory; the imagePath field is
			// overwritten on each shot.
			imagePath = FileUtils.getCardCacheDir().getAbsolutePath() + File.separator
					+ System.currentTimeMillis() + ".jpg";

			// The picture is rotated and cropped to mappedRect while saving; a missing file
			// afterwards is the only failure signal.
			BitmapUtils.saveCameraPicture(bytes[0], imagePath, cameraRotation, mappedRect);
			if (!FileUtils.fileExists(imagePath)) {
				// 保存图片失败
				errorCode = -2;
				return null;
			} else {
				String filePath = BitmapUtils.compressPicture(imagePath, true);
				if (filePath == null) {
					// A failed compression counts as full storage when the helper reports 1000 or
					// less, and as a processing failure otherwise.
					if (FileUtil.getDiskAvailableSize() <= 1000) {
						// 空间不足
						errorCode = -1;
					} else {
						// 压缩失败
						errorCode = -2;
					}
					return null;
				} else {
					if (2 == mode) { // 返回文件路径
						return filePath;
					} else {
						try {
							// The compressed path is kept so manual entry can use it after
							// repeated failures.
							lastRecognizedText = filePath;
							ScanResponseModel responseModel = CardSyncApi.recognizeCard(filePath);

							// 单张模式下识别结果有错误则视为识别失败
							if (responseModel.getCode() != 0 && !continuousMode) {
								errorCode = -3;
								return null;
							}
							return responseModel;
						} catch (HttpException | JSONException e) {
							e.printStackTrace();
							errorCode = -3;
						}
						return null;
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Object filePath) {
			// Nothing runs once finishing, so neither the shutter nor the preview is restored.
			if (!isFinishing()) {
				dismissDialog();
				if (filePath == null) { // 处理失败，在toast上显示请稍后再试
					if (-1 == errorCode) {
						Toast.makeText(CardScanActivity.this, "手机容量不足，文件保存失败。",
								Toast.LENGTH_SHORT).show();
					} else if (-2 == errorCode) {
						Toast.makeText(CardScanActivity.this, "处理失败，请稍后再试。",
								Toast.LENGTH_SHORT).show();
					} else if (-3 == errorCode) {
						// A continuous-mode failure shows nothing and falls through to resume
						// shooting.
						if (!continuousMode) {
							Toast.makeText(getApplication(), "名片识别失败！", Toast.LENGTH_SHORT).show();
							// 如果连续3次识别失败，就提示用户手动录入
							failureCount++;
							// Counts single-mode recognition failures and resets only after the
							// third, which prompts manual entry; successes do not reset it.
							if (failureCount == 3) {
								promptManualEdit(lastRecognizedText);
								failureCount = 0;
							}
						}
					}
				} else {
					if (2 == mode) {
						// 直接设置数据，返回
						Intent intent = new Intent();
						intent.putExtra("filePath", (String) filePath);
						setResult(RESULT_OK, intent);
						finish();
						return;
					} else {
						// Mode 3 opens the editor for a result and then resumes preview below;
						// other modes either open the editor and close (single) or queue the
						// result (continuous).
						if (mode != 3) {
							if (!continuousMode) {
								ScanAddClientActivity.start(CardScanActivity.this, 4,
										((ScanResponseModel) filePath).getContactInfo());
								finish();
								return;
							} else {
								// 连续拍摄模式
								if (scanResultList != null) {
									scanResultList.add(((ScanResponseModel) filePath));
								} else {
									scanResultList = new ArrayList<ScanResponseModel>();
									scanResultList.add(((ScanResponseModel) filePath));
								}
								// 更新完成上面的标题个数
								completeView.setText("完成(" + scanResultList.size() + ")");
								// Shows reshoot, next and complete; preview stays stopped until
								// next or reshoot.
								setCompleteBarVisible(false);
								scanTask = null;
								return;
							}
						} else {
							ScanAddClientActivity.startForResult(CardScanActivity.this, 6,
									((ScanResponseModel) filePath).getContactInfo(), 1003);
						}
					}
				}
				// 恢复拍摄状态
				shootButton.setEnabled(true);
				camera.startPreview();
				scanTask = null;
			}
		}

		@Override
		protected void onCancelled(Object filePath) {
			SdkLog.logDebug("CameraScanActivity", "onCancelled()");

			if (filePath != null) {
				// delete file
				String path = null;
				if (filePath instanceof String) {
					path = (String) filePath;
				} else {
					path = ((ScanResponseModel) filePath).getFilePath();
				}
				if (!TextUtils.isEmpty(path)) {
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * 获取摄像头的图片中对应的矩形，right、bottom 存放的是宽和高
	 * @return
	 */
	private Rect computePreviewRect() {
		// Cached after the first call, so every shot reuses the frame and image sizes known at
		// that time.
		if (mappedRect == null) {
			int left; // 图片中选择区域的left值
			int top; // 图片中选择区域的top值
			int cropWidth; // 图片中选择区域的width值
			int cropHeight; // 图片中选择区域的height值
			
			// Scales screen pixels to image pixels, with the top measured from the surface. For
			// example, image width 1080 over mask width 540 gives a ratio of 2, so a frame left of
			// 20 maps to 40.
			if (cameraRotation == 0 || 180 == cameraRotation) {
				float ratio = (float) imageWidth / maskView.getWidth();
				left = (int) (centerRect.left * ratio);
				cropWidth = (int) (centerRect.width() * ratio);
				
				top = (int) ((centerRect.top - surfaceView.getTop()) * ratio);
				cropHeight = (int) (ratio * centerRect.height());
			} else {
				// 图片相对预览画面旋转，横纵方向互换
				float ratio = (float) imageHeight / maskView.getWidth();
				left = (int) ((centerRect.top - surfaceView.getTop()) * ratio);
				cropWidth = (int) (centerRect.height() * ratio);
				
				top = (int) (centerRect.left * ratio);
				cropHeight = (int) (ratio * centerRect.width());
			}
			
			// For 180 and 270, offsets are measured from the opposite corner. For example, width
			// 1920, crop 600 and left 100 give 1920-600-100 = 1220.
			if (cameraRotation == 0 || 90 == cameraRotation) {
				mappedRect = new Rect(left, top, cropWidth, cropHeight);
			} else {
				mappedRect = new Rect(imageWidth - cropWidth - left, imageHeight - cropHeight
						- top, cropWidth, cropHeight);
			}
		}
		return mappedRect;
	}

	/* progress dialog */
	private void showProgress(String message) {
		// Any dialog already shown is replaced, so the dialog field tracks only one.
		if (dialog != null) {
			dialog.dismiss();
		}
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(null);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		// Back cancels the dialog, and with it the scan; touching outside does not.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelScan();
			}
		});

		dialog = progressDialog;
		dialog.show();
	}

	private void cancelScan() {
		// The checks make a second call do nothing.
		if (scanTask != null && !scanTask.isCancelled()) {
			dismissDialog();
			camera.startPreview();
			shootButton.setEnabled(true);
			// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute.
			scanTask.cancel(true);
			scanTask = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The first camera open goes through here; onResume handles returns when the surface is
		// already valid.
		openCameraWithPermission();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
}
