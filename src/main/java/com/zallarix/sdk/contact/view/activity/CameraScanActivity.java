/*
 * Drives a full-screen camera screen that captures a business-card photo, crops it to an on-screen
 * frame and sends it for recognition, or returns the image directly when mode is 2. The preview
 * surface, the permission-gated CameraManager and the CameraCallback feed the chosen sizes into
 * the mask and crop rectangles. A captured JPEG is rotated, cropped and compressed off the UI
 * thread, then handed to CardSyncApi, whose scanCallback routes results to single-card or
 * continuous-batch handling. ActivityHandler messages 0, 1 and 2 serialize shutter and flash
 * changes. Album picks and child-activity results come back through onActivityResult under request
 * codes 1001, 1002 and 1003.
 */
package com.zallarix.sdk.contact.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.ContactResources.DrawableResources;
import com.zallarix.sdk.contact.ContactResources.IdRes;
import com.zallarix.sdk.contact.api.CardSyncApi;
import com.zallarix.sdk.contact.base.BaseActivity;
import com.zallarix.sdk.contact.base.PermissionCallback;
import com.zallarix.sdk.contact.model.ContactInfo;
import com.zallarix.sdk.contact.model.ScanResponseModel;
import com.zallarix.sdk.contact.model.VCardInfo;
import com.zallarix.sdk.contact.util.BitmapUtils;
import com.zallarix.sdk.contact.util.BroadcastUtils;
import com.zallarix.sdk.contact.util.FileUtils;
import com.zallarix.sdk.contact.util.PermissionHelper;
import com.zallarix.sdk.contact.util.SdkLog;
import com.zallarix.sdk.contact.util.camera.CameraCallback;
import com.zallarix.sdk.contact.util.camera.CameraManager;
import com.zallarix.sdk.contact.util.camera.PreviewListener;
import com.zallarix.sdk.contact.util.camera.PreviewWrapper;
import com.zallarix.sdk.contact.util.camera.Size2;
import com.zallarix.sdk.contact.view.widget.MaskView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.FileUtil;

/**
 * Description: 拍摄名片Activity
 */
public class CameraScanActivity extends BaseActivity implements PreviewListener {

    /**
     * Set to true in onPause but not read anywhere in this class.
     */
    private boolean paused = false;

    protected LinearLayout topLayout;
    protected FrameLayout borderLayout;
    private FrameLayout surfaceContainer;
    private LinearLayout bottomLayout;
    protected TextView continuousShootText;
    protected TextView onceShootText;
    protected TextView albumText;
    protected ImageView shootButton;
    protected TextView cancelText;
    protected RelativeLayout switchLayout;
    protected RelativeLayout shootLayout;
    protected TextView reshootText;
    protected TextView nextText;
    protected TextView completeText;
    protected RelativeLayout completeLayout;
    protected ImageView flashButton;

    /**
     * Static hand-off of the continuous batch, assigned when the user taps complete, alongside the
     * same list passed as a Serializable extra.
     */
    public static ArrayList<ScanResponseModel> scanResults = null;

    // 拍摄模式，2：拍摄头像
    private int mode;

    // 视图尺寸
    private Size2 previewSize;
    /**
     * Camera picture resolution reported in onPreviewSizeChosen; computePictureRect scales the
     * on-screen frame into this space.
     */
    private Size2 pictureSize;
    /**
     * Width and height given to borderLayout, recomputed on each preview-size callback.
     */
    private Size2 displaySize = new Size2(-1, -1);
    /**
     * On-screen crop frame in borderLayout pixels, built once by updateMaskRect and never reset,
     * so later size callbacks keep the first frame.
     */
    private Rect previewRect;
    /**
     * Crop region in picture pixels where right and bottom hold width and height, cached on first
     * capture by computePictureRect.
     */
    private Rect pictureRect;

    private CameraManager cameraManager;
    private PreviewWrapper cameraPreview;
    private MaskView maskView;

    private boolean isCameraReady = false;
    /**
     * Path of the rotated crop written in the background task, named after the capture time in
     * milliseconds under the card cache dir.
     */
    private String capturedPath = "";
    /**
     * Starts true so that the setContinuousMode(false) call in initViews passes its changed-value
     * check and applies the single-shot colors and album visibility.
     */
    private boolean continuousMode = true;
    /**
     * Cards collected in continuous mode; next caps it at 10, reshoot drops the last entry and
     * switching back to single mode clears it after confirmation.
     */
    private ArrayList<ScanResponseModel> scannedCards = new ArrayList<>();
    /**
     * Cycled by toggleFlash in the order 2, 0, 1, 2 and pushed to the camera when one is open;
     * starts at 2.
     */
    private int flashMode = 2;

    private ShotReceiver cameraReceiver;

    /**
     * Finishes this screen when the "ACTION_FINISH_ACTIVITY" broadcast registered in onCreate
     * arrives, so other screens can close it.
     */
    class ShotReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CameraScanActivity.this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen, screen kept on and a fixed orientation, so preview geometry stays stable
        // while the user frames a card.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        super.setContentView(ContactResources.LayoutRes.sdk_contact_layout_activity_scan_card);
        mode = getIntent().getIntExtra("mode", 0);
        initViews();
        bindListeners();
        // Created after the listeners are bound; this is safe because clicks are delivered through
        // the main looper only after onCreate returns.
        handler = new ActivityHandler(this);
        cameraReceiver = new ShotReceiver();
        // Unregistered in onDestroy, which pairs with this registration.
        BroadcastUtils.registerReceiverForAction(this, cameraReceiver, "ACTION_FINISH_ACTIVITY");
    }

    /**
     * Looks up the layout views, inserts the preview view into surfaceContainer with this activity
     * as its surface listener, and then shows the mode switches according to the "mode" extra.
     */
    private void initViews() {
        // 找出布局控件
        topLayout = (LinearLayout) findViewById(IdRes.rl_top);
        borderLayout = (FrameLayout) findViewById(IdRes.rl_border);
        surfaceContainer = (FrameLayout) findViewById(IdRes.surface_container);
        bottomLayout = (LinearLayout) findViewById(IdRes.rl_bottom);
        maskView = (MaskView) findViewById(IdRes.iv_border);
        continuousShootText = (TextView) findViewById(IdRes.tv_continuous_shoot);
        onceShootText = (TextView) findViewById(IdRes.tv_once_shoot);
        albumText = (TextView) findViewById(IdRes.tv_album);
        shootButton = (ImageView) findViewById(IdRes.iv_shoot_button);
        cancelText = (TextView) findViewById(IdRes.tv_cancel);
        // 第二层
        switchLayout = (RelativeLayout) findViewById(IdRes.rl_switch);
        shootLayout = (RelativeLayout) findViewById(IdRes.rl_shoot);
        reshootText = (TextView) findViewById(IdRes.tv_reshoot);
        nextText = (TextView) findViewById(IdRes.tv_next);
        completeText = (TextView) findViewById(IdRes.tv_complete);
        completeLayout = (RelativeLayout) findViewById(IdRes.rl_complete);
        flashButton = (ImageView) findViewById(IdRes.iv_flash);
        // 预览画面
        cameraPreview = new PreviewWrapper(this);
        cameraPreview.setListener(this);
        surfaceContainer.addView(cameraPreview.getView());
        // Mode 0 shows continuous, single and album options; modes 1 and 3 hide all three; mode 2
        // shows only the album; any other value leaves the layout defaults.
        setContinuousMode(false);
        switch (mode) {
            case 0:
                continuousShootText.setVisibility(View.VISIBLE);
                albumText.setVisibility(View.VISIBLE);
                onceShootText.setVisibility(View.VISIBLE);
                break;
            case 1:
                continuousShootText.setVisibility(View.GONE);
                albumText.setVisibility(View.GONE);
                onceShootText.setVisibility(View.GONE);
                break;
            case 2:
                continuousShootText.setVisibility(View.GONE);
                albumText.setVisibility(View.VISIBLE);
                onceShootText.setVisibility(View.GONE);
                break;
            case 3:
                continuousShootText.setVisibility(View.GONE);
                albumText.setVisibility(View.GONE);
                onceShootText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Every button shares one listener that dispatches on the view id.
     */
    private void bindListeners() {
        continuousShootText.setOnClickListener(clickListener);
        onceShootText.setOnClickListener(clickListener);
        albumText.setOnClickListener(clickListener);
        shootButton.setOnClickListener(clickListener);
        cancelText.setOnClickListener(clickListener);
        completeText.setOnClickListener(clickListener);
        nextText.setOnClickListener(clickListener);
        reshootText.setOnClickListener(clickListener);
        flashButton.setOnClickListener(clickListener);
    }

    /**
     * Shutter and flash requests go through the handler as messages 0, 1 and 2, while mode
     * switches and navigation run directly in this listener.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == IdRes.iv_flash) {
                // Message 2 runs toggleFlash on the main thread via ActivityHandler.
                handler.sendEmptyMessage(2);
            } else if (id == IdRes.tv_continuous_shoot) {
                setContinuousMode(true);
            } else if (id == IdRes.tv_once_shoot) {
                // Leaving continuous mode with cards already scanned asks first, and the batch is
                // cleared only on confirmation; with an empty batch it switches at once.
                if (continuousMode) {//如果之前是连拍模式
                    if (scannedCards.size() > 0) {
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                scannedCards.clear();
                                setContinuousMode(false);
                            }
                        };
                        showAlertDialog(null, "是否放弃您已扫描的名片，切换到单张扫描", "取消", null, "确定", listener);
                    } else {
                        setContinuousMode(false);
                    }
                } else {
                    setContinuousMode(false);
                }

            } else if (id == IdRes.tv_cancel) {
                onBackPressed();
            } else if (id == IdRes.tv_album) {
                // Result comes back in onActivityResult as request code 1001.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1001);
            } else if (id == IdRes.iv_shoot_button) {
                // 拍摄时，禁用拍摄按钮
                shootButton.setEnabled(false);
                // The shutter stays disabled if no camera is open; it is enabled again by a later
                // message 1 or a 2000 result.
                if (cameraManager == null) {
                    return;
                }
                cameraManager.takePicture();
            } else if (id == IdRes.tv_next) {
                // With 10 cards collected the next shot is refused; otherwise message 1 restarts
                // the preview and restores the shooting controls.
                if (scannedCards != null && scannedCards.size() >= 10) {
                    Toast.makeText(getApplication(), "一次最多只能扫描10张", Toast.LENGTH_SHORT).show();
                } else {
                    handler.sendEmptyMessage(1);
                    completeLayout.setVisibility(View.GONE);
                    shootLayout.setVisibility(View.VISIBLE);
                    switchLayout.setVisibility(View.VISIBLE);
                }
            } else if (id == IdRes.tv_complete) {
                Intent intent = new Intent(CameraScanActivity.this, ScanResultActivity.class);
                Bundle bundle = new Bundle();
                // Both the static field and the bundle extra carry the same list instance to
                // ScanResultActivity before this screen finishes.
                scanResults = scannedCards;
                bundle.putSerializable("resultList", scannedCards);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            } else if (id == IdRes.tv_reshoot) {
                // Discards the most recent card, so reshoot replaces the last capture rather than
                // adding another one.
                handler.sendEmptyMessage(1);
                if (scannedCards != null && scannedCards.size() > 0) {
                    scannedCards.remove(scannedCards.size() - 1);
                }
                completeLayout.setVisibility(View.GONE);
                shootLayout.setVisibility(View.VISIBLE);
                switchLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Camera rotation read in onPreviewSizeChosen; 0 or 180 treats the picture as
     * landscape-aligned with the screen width, 90 or 270 swaps axes.
     */
    private int rotateDegree = 0;
    /**
     * Consecutive single-mode recognition failures; at 3 the user is offered manual editing and
     * the count resets to 0.
     */
    private int failCount = 0;
    /**
     * Last compressed image sent for recognition, reused as the card image when the user chooses
     * manual editing.
     */
    private String lastImagePath;

    /**
     * Handles the album pick (1001), the portrait crop (1002) and the add-client screen (1003);
     * the last one can return RESULT_OK or the custom codes 2000, 2001 and 2002.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String picturePath = null;
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (data != null) {
                if (data.getDataString().startsWith("content")) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                picturePath = cursor.getString(columnIndex);
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                } else {
                    picturePath = data.getDataString().replace("file://", "");
                }
                // Mode 2 waits for the crop result under 1002; other modes hand off to the crop
                // screen and close this one.
                if (mode == 2) {
                    PictureCropActivity.launchForResult(CameraScanActivity.this, picturePath, 1002);
                } else {
                    PictureCropActivity.launch(CameraScanActivity.this, picturePath);
                    CameraScanActivity.this.finish();
                }
            }
        } else if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The cropped path under the "protraitPath" extra is returned to the caller as
                    // "filePath".
                    String photoPath = data.getStringExtra("protraitPath");
                    Intent intent = new Intent();
                    intent.putExtra("filePath", photoPath);
                    CameraScanActivity.this.setResult(RESULT_OK, intent);
                    CameraScanActivity.this.finish();
                }
            }
        } else if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Wraps the edited contact in a response with code 0 and its vCard path, and
                    // echoes the caller's "position" extra back with the result.
                    ContactInfo contactInfo = (ContactInfo) data.getSerializableExtra("contactInfo");
                    Intent intent = new Intent();
                    ScanResponseModel model = new ScanResponseModel();
                    model.setContactInfo(contactInfo);
                    model.setCode(0);
                    if (contactInfo.getVCardInfo() != null) {
                        model.setFilePath(contactInfo.getVCardInfo().getPath());
                    }
                    intent.putExtra("scanResponseModel", model);
                    intent.putExtra("position", getIntent().getIntExtra("position", 0));
                    CameraScanActivity.this.setResult(RESULT_OK, intent);
                    CameraScanActivity.this.finish();
                }
            } else if (resultCode == 2000) {
                // Code 2000 returns to shooting with the shutter enabled and the album and
                // continuous options hidden.
                shootButton.setEnabled(true);
                albumText.setVisibility(View.GONE);
                continuousShootText.setVisibility(View.GONE);
            } else if (resultCode == 2001) {
                // Code 2001 is reported to the caller as result 1002, with the same position.
                Intent intent = new Intent();
                intent.putExtra("position", getIntent().getIntExtra("position", 0));
                CameraScanActivity.this.setResult(1002, intent);
                CameraScanActivity.this.finish();
            } else if (resultCode == 2002) {
                // Code 2002 is reported to the caller as result 1000.
                CameraScanActivity.this.setResult(1000);
                CameraScanActivity.this.finish();
            }
        }
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it highlights the active option in
     * yellow, and in single mode shows the album except in mode 3.
     */
    private void setContinuousMode(boolean continuous) {
        if (continuousMode != continuous) {
            continuousMode = continuous;
            if (continuous) {
                albumText.setVisibility(View.GONE);
                continuousShootText.setTextColor(Color.parseColor("#FFC900"));
                onceShootText.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                if (mode != 3) {
                    albumText.setVisibility(View.VISIBLE);
                } else {
                    albumText.setVisibility(View.GONE);
                }
                continuousShootText.setTextColor(Color.parseColor("#FFFFFF"));
                onceShootText.setTextColor(Color.parseColor("#FFC900"));
            }
        }
    }


    /**
     * Enabling restarts the preview and disabling stops it, so the captured frame stays frozen on
     * screen while the picture is processed.
     */
    private void setShutterEnabled(boolean enabled) {
        if (enabled) {
            shootButton.setEnabled(true);
            if (cameraManager != null) {
                cameraManager.startPreview();
            }
        } else {
            shootButton.setEnabled(false);
            if (cameraManager != null) {
                cameraManager.stopPreview();
            }
        }

    }

    /**
     * 更新取景框
     */
    private void updateMaskRect() {
        // 取景框：左右各留10dp边距，高为宽的3/5，在可见区域内垂直居中
        if (previewRect == null) {
            // Example with a 1080x1440 borderLayout and a 10 dp margin of 30 px: width is 1080 -
            // 60 = 1020, right is 1050, height is 1020 * 3 / 5 = 612 and top is (1440 - 612) / 2 =
            // 414, giving the rect (30, 414, 1050, 1026).
            int fullWidth = borderLayout.getWidth();
            int fullHeight = borderLayout.getHeight();
            int topLayoutBottom = borderLayout.getBottom();
            int bottomLayoutTop = bottomLayout.getTop();
            int pxMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            int previewWidth = fullWidth - pxMargin * 2;
            int right = pxMargin + previewWidth;
            int cornerHeight = 0;
            // When borderLayout's bottom lies below bottomLayout's top, the overlap is taken out
            // of the height used for centering, which shifts the frame up by half the overlap.
            if (topLayoutBottom > bottomLayoutTop) {
                cornerHeight = topLayoutBottom - bottomLayoutTop;
            }
            int previewHeight = previewWidth * 3 / 5;
            int top = (fullHeight - cornerHeight - previewHeight) / 2;
            int bottom = top + previewHeight;
            previewRect = new Rect(pxMargin, top, right, bottom);
            maskView.setCenterRect(previewRect);
            maskView.setTips("请保持框内拍摄");
            maskView.invalidate();
        }

    }

    /**
     * Stops the preview before releasing, then nulls the manager so openCamera creates a fresh one
     * on the next resume or surface creation.
     */
    private void releaseCamera() {
        if (cameraManager != null) {
            cameraManager.stopPreview();
            cameraManager.release();
            cameraManager = null;
            SdkLog.logDebug("CameraScanActivity", "Camera->closed");
        }
    }

    /**
     * Runs only when no camera is open. The camera is created and started only after the
     * permission is granted, and denial or a RuntimeException while opening shows a toast and
     * finishes the screen.
     */
    private void openCamera() {
        if (cameraManager == null) {
            PermissionHelper.requestCameraPermission(this, new PermissionCallback() {
                @Override
                public void onGranted() {
                    try {
                        cameraManager = new CameraManager(CameraScanActivity.this);
                        cameraManager.setCallback(cameraCallback);
                        cameraManager.bindPreview(cameraPreview, DensityUtil.getScreenWidth());
                        cameraManager.startPreview();
                        SdkLog.logDebug("CameraScanActivity", "Camera->started");
                    } catch (RuntimeException re) {
                        re.printStackTrace();
                        Toast.makeText(getBaseContext(), "没有使用相机的权限，请在设置中打开", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }

                @Override
                public void onDenied() {
                    Toast.makeText(getBaseContext(), "没有使用相机的权限，请在设置中打开", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }

    /**
     * 相机生命周期的所有回调
     */
    private CameraCallback cameraCallback = new CameraCallback() {

        // The open, release, start and stop notifications need no action here; only
        // onPreviewSizeChosen and onPictureTaken do work.
        @Override
        public void onCameraOpened() {

        }

        @Override
        public void onCameraReleased() {

        }

        // Stores the chosen sizes, then sizes borderLayout to the screen width at the preview's
        // aspect ratio and rebuilds the mask frame from it.
        @Override
        public void onPreviewSizeChosen(Size2 previewSize, Size2 pictureSize) {
            CameraScanActivity.this.previewSize = previewSize;
            CameraScanActivity.this.pictureSize = pictureSize;
            SdkLog.logDebug("CameraScanActivity", "preview size:" + previewSize.width + "x" + previewSize.height);
            SdkLog.logDebug("CameraScanActivity", "picture size:" + pictureSize.width + "x" + pictureSize.height);

            // cameraManager is non-null here because this callback is registered on the manager
            // just created in openCamera.
            rotateDegree = cameraManager.getRotation();
            SdkLog.logDebug("CameraScanActivity", "rotateDegree:" + rotateDegree);
            int screenWidth = DensityUtil.getScreenWidth();
            int containWidth;
            int containHeight;
            int tmpHeight;
            // Example at 1080 px screen width with a 1920x1080 preview: rotation 0 gives 1080 *
            // 1080 / 1920 = 607 px of height, and rotation 90 gives 1920 * 1080 / 1080 = 1920 px.
            if (rotateDegree == 0 || rotateDegree == 180) {
                tmpHeight = previewSize.height * screenWidth / previewSize.width;
                containWidth = screenWidth;
                containHeight = tmpHeight;
            } else {
                tmpHeight = previewSize.width * screenWidth / previewSize.height;
                containWidth = screenWidth;
                containHeight = tmpHeight;
            }
            displaySize.width = containWidth;
            displaySize.height = containHeight;

            // Keeps the preview area directly below topLayout in the RelativeLayout parent.
            android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(containWidth, containHeight);
            params.addRule(RelativeLayout.BELOW, topLayout.getId());
            borderLayout.setLayoutParams(params);
            SdkLog.logDebug("CameraScanActivity", "screen：" + DensityUtil.getScreenWidth() + "*" + DensityUtil.getScreenHeight());
            SdkLog.logDebug("CameraScanActivity", "size set：" + containWidth + "*" + containHeight);
            SdkLog.logDebug("CameraScanActivity", "FrameLayout：" + borderLayout.getWidth() + "*" + borderLayout.getHeight());

            // The new layout params take effect in a later layout pass, so the sizes
            // updateMaskRect reads are those of the current layout.
            updateMaskRect();
        }

        @Override
        public void onPreviewStarted() {

        }

        @Override
        public void onPreviewStopped() {

        }

        // Runs the capture pipeline: freeze the preview, check the network except in mode 2, then
        // crop and compress in an AsyncTask and send the file for recognition.
        @Override
        public void onPictureTaken(final byte[] byteArray) {
            // Message 0 disables the shutter and stops the preview until a later message 1.
            handler.sendEmptyMessage(0);
            // Mode 2 returns the file directly and never calls recognition, so it skips the
            // network check.
            if (mode != 2) {
                if (!isNetworkAvailable(CameraScanActivity.this)) {
                    Toast.makeText(getApplication(), "没有网络，无法识别名片", Toast.LENGTH_LONG).show();
                    handler.sendEmptyMessage(1);
                    return;
                }
            }
            showProgressDialog("正在处理，请稍候......");
            new AsyncTask<byte[], Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Runs on the UI thread before the background work, so pictureRect is filled
                    // from the view sizes before doInBackground reads it.
                    computePictureRect();
                }

                @Override
                protected String doInBackground(byte[]... params) {
                    SdkLog.logDebug("CameraScanActivity", "take picture handle begin");
                    capturedPath = FileUtils.getCardCacheDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
                    // 图片处理
                    BitmapUtils.saveRotatedCrop(byteArray, capturedPath, rotateDegree, pictureRect);
                    // A missing output file makes the task return null, which onPostExecute
                    // reports as a failure and answers by re-enabling the shutter.
                    if (!FileUtils.fileExists(capturedPath)) {
                        return null;
                    } else {
                        // The compressed output path, not capturedPath, is what gets returned,
                        // recognized or handed back to the caller.
                        String output = BitmapUtils.compressPicture(capturedPath, true);
                        SdkLog.logDebug("CameraScanActivity", "take picture handle end: " + output);
                        return output;
                    }
                }

                @Override
                protected void onPostExecute(String filePath) {
                    super.onPostExecute(filePath);
                    // Skips the result if the screen is already closing, so no dialog or UI change
                    // runs on a finishing activity.
                    if (isFinishing()) {
                        return;
                    }
                    if (filePath == null) {
                        CameraScanActivity.this.dismissDialog();
                        // The threshold of 1000 on FileUtil.getDiskAvailableSize selects the
                        // storage-full message over the generic failure message.
                        if (FileUtil.getDiskAvailableSize() <= 1000) {
                            Toast.makeText(CameraScanActivity.this, "手机容量不足，文件保存失败。", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CameraScanActivity.this, "处理失败，请稍后再试。", Toast.LENGTH_SHORT).show();
                        }
                        handler.sendEmptyMessage(1);
                    } else {
                        // Mode 2 returns the image path to the caller at once; other modes
                        // remember the path for manual editing and start async recognition.
                        if (mode == 2) {
                            Intent intent = new Intent();
                            intent.putExtra("filePath", filePath);
                            CameraScanActivity.this.setResult(RESULT_OK, intent);
                            CameraScanActivity.this.finish();
                        } else {
                            lastImagePath = filePath;
                            // The response arrives in scanCallback, which dismisses the progress
                            // dialog shown before the task.
                            CardSyncApi.recognizeCardAsync(filePath, scanCallback);
                        }
                    }
                }
            }.execute(byteArray);
        }
    };

    /**
     * Handles the recognition response for both single and continuous shooting; cancel and finish
     * events are not used.
     */
    public CommonCallback<ScanResponseModel> scanCallback = new CommonCallback<ScanResponseModel>() {
        @Override
        public void onCancelled(CancelledException arg0) {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onSuccess(ScanResponseModel model) {
            if (isFinishing()) {
                return;
            }
            CameraScanActivity.this.dismissDialog();
            // The failure branch applies only in single mode: a null model or non-zero code shows
            // a toast, re-enables the shutter and counts toward the three-failure prompt. In
            // continuous mode the response takes the other branch.
            if (!continuousMode && (model == null || model.getCode() != 0)) {
                Toast.makeText(getApplication(), "名片识别失败！", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(1);
                if (!continuousMode) {
                    // Example: the third failure in a row calls confirmManualEdit with
                    // lastImagePath and resets the count to 0 whether or not the user accepts.
                    failCount++;
                    if (failCount == 3) {
                        confirmManualEdit(lastImagePath);
                        failCount = 0;
                    }
                }
            } else {
                // Mode 3 opens the add-client screen for a 1003 result and stays open. Single mode
                // opens it directly and finishes. Continuous mode appends the card and shows the
                // complete/next bar with the running count.
                if (mode == 3) {
                    ScanAddClientActivity.startForResult(CameraScanActivity.this, 6, model.getContactInfo(), 1003);
                } else if (!continuousMode) {
                    ScanAddClientActivity.start(CameraScanActivity.this, 4, model.getContactInfo());
                    CameraScanActivity.this.finish();
                } else {
                    // In continuous mode the shutter stays disabled until next or reshoot sends
                    // message 1.
                    if (continuousMode) {
                        if (scannedCards != null) {
                            scannedCards.add(model);
                        } else {
                            scannedCards = new ArrayList<>();
                            scannedCards.add(model);
                        }
                        completeText.setText("完成(" + scannedCards.size() + ")");
                        completeLayout.setVisibility(View.VISIBLE);
                        shootLayout.setVisibility(View.GONE);
                        switchLayout.setVisibility(View.INVISIBLE);
                    }
                }
                // Single mode in mode 3 re-enables the shutter here. For other modes this screen
                // is already finishing.
                if (!continuousMode) {
                    shootButton.setEnabled(true);
                }
            }
        }

        // Transport errors dismiss the progress dialog and re-enable the shutter, but they do not
        // count toward failCount.
        @Override
        public void onError(Throwable arg0, boolean arg1) {
            if (isFinishing()) {
                return;
            }
            CameraScanActivity.this.dismissDialog();
            Toast.makeText(getApplication(), "名片识别失败！", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessage(1);
        }

    };

    /**
     * Created in onCreate; its pending messages are removed in onDestroy.
     */
    private ActivityHandler handler;

    // 0：禁用拍摄按钮，1：启用拍摄按钮，2：切换闪光灯
    private static class ActivityHandler extends Handler {

        /**
         * A weak reference so that queued messages do not keep a destroyed activity alive;
         * messages arriving after collection are dropped.
         */
        private WeakReference<CameraScanActivity> activityRef;

        public ActivityHandler(CameraScanActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraScanActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Example: what 0 calls setShutterEnabled(false), what 1 calls
            // setShutterEnabled(true), and what 2 calls toggleFlash.
            switch (msg.what) {
                case 0:
                case 1:
                    activity.setShutterEnabled(msg.what == 1);
                    break;
                case 2:
                    activity.toggleFlash();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Releases the camera, drops queued shutter and flash messages and unregisters the finish
     * receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        BroadcastUtils.unregisterReceiver(this, cameraReceiver);
    }

    /**
     * If the surface already exists the camera opens now; otherwise onSurfaceCreated opens it once
     * the surface is ready.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (cameraPreview.isReady()) {
            this.openCamera();
        } else {
            cameraPreview.setListener(this);
        }
    }

    /**
     * The camera is released whenever the screen leaves the foreground and reopened in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
        paused = true;
    }

    /**
     * Opening here covers the first launch, when the surface is not yet ready during onResume.
     */
    @Override
    public void onSurfaceCreated() {
        this.openCamera();
    }

    @Override
    public void onSurfaceDestroyed() {
    }

    @Override
    public void onSurfaceChanged() {

    }

    /**
     * Offers manual editing with the failed image wrapped as the contact's vCard. Modes 0 and 1
     * open the editor and finish; mode 3 waits for a 1003 result; other modes do nothing on
     * confirm.
     */
    private void confirmManualEdit(final String path) {
        showAlertDialog(null, "是否前往手动编辑页面?", "否", null, "是",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mode == 0 || mode == 1) {
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.setVCardInfo(new VCardInfo(path));
                            ScanAddClientActivity.start(CameraScanActivity.this, 4, contactInfo);
                            CameraScanActivity.this.finish();
                        } else if (mode == 3) {
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.setVCardInfo(new VCardInfo(path));
                            ScanAddClientActivity.startForResult(CameraScanActivity.this, 6, contactInfo, 1003);
                        }
                    }
                });
    }

    /**
     * Returns true when the active network is connected or connecting, and false when none is
     * active.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (null != info && info.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Cycles 2 to 0 to 1 and back to 2, updating the icon each time, and applies the mode to the
     * camera if one is open; otherwise only the stored value and icon change.
     */
    public void toggleFlash() {
        if (flashMode == 1) {
            flashMode = 2;
            flashButton.setImageResource(DrawableResources.sdk_contact_drawable_icon_flashauto);
        } else if (flashMode == 0) {
            flashMode = 1;
            flashButton.setImageResource(DrawableResources.sdk_contact_drawable_icon_flashoff);
        } else if (flashMode == 2) {
            flashMode = 0;
            flashButton.setImageResource(DrawableResources.sdk_contact_drawable_icon_flash);
        }
        if (cameraManager != null) {
            cameraManager.setFlashMode(flashMode);
        }
    }

    /**
     * Back closes an open dialog first. Otherwise mode 3 sets result 1000, and a non-empty batch
     * requires confirmation before finishing.
     */
    @Override
    public void onBackPressed() {
        if (dialog != null && dialog.isShowing()) {
            dismissDialog();
        } else {
            if (mode == 3) {
                setResult(1000);
            }
            if (scannedCards != null && scannedCards.size() > 0) {
                showAlertDialog(null, "是否放弃扫描?", "否", null, "是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CameraScanActivity.this.finish();
                    }
                });
            } else {
                CameraScanActivity.this.finish();
            }
        }
    }

    /**
     * Maps the on-screen frame into picture pixels, scaling by picture extent over mask width; for
     * 90 or 270 degrees the axes are swapped before scaling. The result is computed once and
     * cached.
     */
    private Rect computePictureRect() {
        if (pictureRect == null) {
            int top, left, bottom, right;
            // 将取景框换算到照片坐标，right、bottom 存放的是宽和高
            if (rotateDegree == 0 || rotateDegree == 180) {
                // Example at rotation 0 with a 4000-wide picture and a 1080-wide mask: ratio 3.70,
                // so the frame (30, 414, 1050, 1026) maps to left 111, top 1533, width 3777 and
                // height 2266.
                float ratio = (float) pictureSize.width / maskView.getWidth();
                left = (int) (previewRect.left * ratio);
                right = (int) (previewRect.width() * ratio);
                top = (int) (previewRect.top * ratio);
                bottom = (int) (ratio * previewRect.height());
            } else {
                // Example at rotation 90 with a picture 3000 high and a 1080-wide mask: ratio
                // 2.78, so left 1150 and width 1700 come from the frame's top and height, and top
                // 83 and height 2833 come from its left and width.
                float ratio = (float) pictureSize.height / maskView.getWidth();
                left = (int) (previewRect.top * ratio);
                right = (int) (previewRect.height() * ratio);
                top = (int) (previewRect.left * ratio);
                bottom = (int) (ratio * previewRect.width());
            }
            // For 180 and 270 degrees the offsets are mirrored from the far edges, because the
            // picture is stored flipped relative to the preview.
            if (rotateDegree != 0 && rotateDegree != 90) {
                left = pictureSize.width - right - left;
                top = pictureSize.height - bottom - top;
            }
            // Passed to BitmapUtils.saveRotatedCrop as (left, top, width, height) instead of as
            // corner coordinates.
            pictureRect = new Rect(left, top, right, bottom);
        }
        return pictureRect;
    }
}
