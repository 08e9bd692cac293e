/*
 * Crops a picture file with the uCrop GestureCropImageView at a 1.6 aspect ratio, and lets the
 * user turn it in 90-degree steps. The intent's "startMode" picks what happens after cropping. In
 * COMMON_START_MODE, set by launchForResult, the compressed path goes back to the caller as
 * "protraitPath" with RESULT_OK. In CARD_SCAN_START_MODE, set by launch, the path goes to
 * CardSyncApi.recognizeCard on CardParseTask, and success opens ScanAddClientActivity. The input
 * is loaded only after storage permission is granted, and the ok button stays disabled while a
 * crop or upload is running.
 */
package com.zallarix.sdk.contact.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.api.CardSyncApi;
import com.zallarix.sdk.contact.api.HttpException;
import com.zallarix.sdk.contact.base.BaseActivity;
import com.zallarix.sdk.contact.base.PermissionCallback;
import com.zallarix.sdk.contact.model.ScanResponseModel;
import com.zallarix.sdk.contact.util.BitmapUtils;
import com.zallarix.sdk.contact.util.DebugLog;
import com.zallarix.sdk.contact.util.FileUtils;
import com.zallarix.sdk.contact.util.NetworkUtil;
import com.zallarix.sdk.contact.util.PermissionHelper;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;

import org.json.JSONException;

public class PictureCropActivity extends BaseActivity {

    private static final String TAG = PictureCropActivity.class.getSimpleName();

    /**
     * Values of the "startMode" extra. Any other value crops the picture but then does nothing
     * with the result.
     */
    private static final int COMMON_START_MODE = 0;
    private static final int CARD_SCAN_START_MODE = 1;

    public static void launchForResult(Activity activity, String filePath, int requestCode) {
        Intent intent = new Intent(activity, PictureCropActivity.class);
        intent.putExtra("startMode", COMMON_START_MODE);
        intent.putExtra("filePath", filePath);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launch(Context context, String filePath) {
        Intent intent = new Intent(context, PictureCropActivity.class);
        intent.putExtra("startMode",CARD_SCAN_START_MODE);
        intent.putExtra("filePath", filePath);
        context.startActivity(intent);
    }

    private GestureCropImageView cropView;
    private OverlayView overlayView;
    private ImageView leftRotateButton, rightRotateButton;
    private Button okButton, cancelButton;
    private int startMode = COMMON_START_MODE;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ContactResources.LayoutRes.sdk_contact_activity_picture_crop);
        // Views must be found before loadImage and bindListeners use them.
        unregisterHomeReceiver();
        loadImage();
        bindListeners();
    }

    private void unregisterHomeReceiver() {
        initCropView();
        leftRotateButton = (ImageView)findViewById(ContactResources.IdRes.leftRotateIV);
        rightRotateButton = (ImageView)findViewById(ContactResources.IdRes.rightRotateIV);
        okButton = (Button)findViewById(ContactResources.IdRes.okBtn);
        cancelButton = (Button)findViewById(ContactResources.IdRes.cancelBtn);
    }
    private void initCropView() {
        UCropView cropWrapper = (UCropView)findViewById(ContactResources.IdRes.uCropView);
        cropView = cropWrapper.getCropImageView();
        overlayView = cropWrapper.getOverlayView();
        cropView.setTargetAspectRatio(1.6F);
        // 裁剪保存的图片最大尺寸
        cropView.setMaxResultImageSizeX(1440);
        cropView.setMaxResultImageSizeY(1440);
        // 设置限制加载的最大图片(bitmap)大小，单位为px
        cropView.setMaxBitmapSize(2048);

        overlayView.setShowCropFrame(true);
        overlayView.setShowCropGrid(false);
        // Integer.MIN_VALUE is 0x80000000, which as an ARGB colour is black at alpha 0x80, or
        // about half opacity.
        overlayView.setDimmedColor(Integer.MIN_VALUE);//设置裁切边界外阴影层颜色
        // For example, on a display with density 2.0 the frame is 2 px wide.
        overlayView.setCropFrameStrokeWidth(dpToPx(1));//设置边界大小
    }
    private void loadImage(){
        startMode = getIntent().getIntExtra("startMode", COMMON_START_MODE);
        final String filePath = getIntent().getStringExtra("filePath");
        // An empty path loads nothing, and the activity stays open with an empty crop view.
        if(!TextUtils.isEmpty(filePath)) {
            PermissionHelper.requestStoragePermission(this, new PermissionCallback() {
                @Override
                public void onGranted() {
                    File inputFile = new File(filePath);
                    // A missing file is skipped with no message.
                    if(inputFile.exists()) {
                        try {
                            File outputFile = createCropOutputFile();
                            // uCrop reads the input URI and will write the cropped image to the
                            // output URI. If setting it throws, a toast is shown and the screen
                            // closes.
                            cropView.setImageUri(Uri.fromFile(inputFile), Uri.fromFile(outputFile));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(PictureCropActivity.this, ContactResources.StringRes2.sdk_contact_picture_load_failed_info,
                                    Toast.LENGTH_SHORT).show();
                            PictureCropActivity.this.finish();
                        }
                    }
                }

                @Override
                public void onDenied() {
                    Toast.makeText(PictureCropActivity.this, ContactResources.StringRes2.sdk_contact_storage_permission_info,
                            Toast.LENGTH_SHORT).show();
                    PictureCropActivity.this.finish();
                }
            });
        }
    }
    private void bindListeners(){
        leftRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotate(-90);
            }
        });
        rightRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate(90);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSave();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    // 选择角度旋转图片
    private void rotate(int angle) {
        cropView.postRotate(angle);
        // After a turn, the image is fitted back so it still covers the crop bounds.
        cropView.setImageToWrapCropBounds();
    }
    private void cropAndSave(){
        // Enabled again on crop failure, on a parse failure or no network, or when the dialog is
        // already gone. It stays disabled on paths that finish the activity.
        okButton.setEnabled(false);
        showProgressDialog(getString(ContactResources.StringRes2.sdk_contact_card_crop_waiting_info));
        cropView.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 100, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY) {
                DebugLog.logDebug(TAG, "onBitmapCropped()");
                // The compressed file's path is passed on unchecked. In card mode an empty path
                // makes CardParseTask return null, which is reported as a parse failure.
                String targetPath = BitmapUtils.compressImageFile(resultUri.getPath(), true);
                if(startMode == COMMON_START_MODE) {
                    returnResult(targetPath);
                } else if(CARD_SCAN_START_MODE == startMode) {
                    parseCard(targetPath);
                }
            }
            @Override
            public void onCropFailure(@NonNull Throwable t) {
                DebugLog.logDebug(TAG, "onCropFailure()");
                t.printStackTrace();
                dismissDialog();
                okButton.setEnabled(true);
            }
        });
    }
    /**
     * The result key is "protraitPath", the same key PhotoScanActivity reads from its intent.
     */
    private void returnResult(String resultPath) {
        dismissDialog();
        Intent intent = new Intent();
        intent.putExtra("protraitPath", resultPath);
        setResult(RESULT_OK, intent);
        finish();
    }
    private void parseCard(String filePath){
        if(NetworkUtil.isNetworkAvailable(this)){
            // The dialog stays up until handleParseResult dismisses it.
            new CardParseTask().execute(filePath);
        } else {
            dismissDialog();
            okButton.setEnabled(true);

            Toast.makeText(this, ContactResources.StringRes2.sdk_contact_card_parse_no_network_info, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The name comes from the current time in milliseconds. A file already at that path is deleted
     * so the crop writes a fresh one.
     */
    private File createCropOutputFile() {
        String outputFile = FileUtils.getCardCacheDir().getAbsolutePath() + File.separator +
                System.currentTimeMillis() + ".jpg";
        File file = new File(outputFile);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }
    /**
     * Converts dp to pixels with the current display density and truncates to int.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private class CardParseTask extends AsyncTask<String, Void, ScanResponseModel> {
        @Override
        protected ScanResponseModel doInBackground(String... params) {
            String filePath = params[0];
            if (!TextUtils.isEmpty(filePath)) {
                try {
                    return CardSyncApi.recognizeCard(filePath);
                } catch (HttpException | JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(ScanResponseModel result) {
            handleParseResult(result);
        }

        protected void handleParseResult(ScanResponseModel result) {
            // The result is ignored once the activity is finishing.
            if(isFinishing()){
                return;
            }
            if (dialog != null) {
                dismissDialog();
                // Success opens ScanAddClientActivity with the contact info and closes this
                // screen. Any other result keeps the screen open so the user can retry.
                if (result != null && result.getCode() == 0) {
                    ScanAddClientActivity.start(PictureCropActivity.this,
                            4, result.getContactInfo());
                    finish();
                } else {
                    okButton.setEnabled(true);
                    Toast.makeText(PictureCropActivity.this, ContactResources.StringRes2.sdk_contact_card_parse_failed_info, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            okButton.setEnabled(true);
        }
    }

}
