/*
 * Shows one avatar full screen. onShow downloads the large image through BitmapUtils from the main
 * app and shows percent progress. The file found in the disk cache is then decoded on a background
 * executor, and the avatar's own loader is the fallback when the download fails. A long press or
 * the action-menu item opens a dialog whose entries depend on state: camera and album appear only
 * from the menu and only for the main user's own avatar, and save appears only once a cached file
 * path is known. The view closes itself 500 ms after an onStop callback unless onFinish or a long
 * press marks interaction first, and onDestroyState resets every field so late load and timer
 * callbacks find null and do nothing.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.HeadPhotoPreviewActivity;
import com.norraVik.adapter.UploadCallback;
import com.norraVik.annotation.ViewLayoutId;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.SystemUtil;
import com.norraVik.task.CCImageAsyncTask;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.newDialog.CommonDialog;
import com.norraVik.widget.uk.co.senab.photoview.PhotoView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@ViewLayoutId(R.layout.act_photo_view_for_head)
public class PhotoPreviewViewForHead extends BaseView implements
        View.OnLongClickListener, UploadCallback {

    /**
     * Set by casting in attachActivity and nulled in onDestroyState; the load callbacks test it to
     * detect that the view was destroyed.
     */
    private HeadPhotoPreviewActivity previewActivity = null;
    private PhotoView photoView = null;
    private ProgressBar progressBar = null;
    private TextView loadingText = null;
    /**
     * Close timer posted by onStop; it is non-null while a close is pending and cleared when it
     * runs or the view is destroyed.
     */
    private Runnable hideRunnable = null;
    private Handler handler = null;
    /**
     * Set by onFinish and long presses, and cleared by onStart and after each handled close
     * message; the handler closes the screen only while it is false.
     */
    private boolean userInteracted = false;
    private AvatarViewData headPhotoData = null;
    private BitmapUtils bitmapUtils = null;
    private BitmapDisplayConfig displayConfig = null;
    /**
     * Absolute path of the downloaded image in the disk cache; it is set only in onLoadCompleted
     * and controls both the save entry and saveToPhone.
     */
    private String localPath = null;
    /**
     * Reused between dialogs; buildOptions dismisses any open dialog before clearing and refilling
     * it.
     */
    private HashList<Integer, String> optionItems = null;
    private CommonDialog optionDialog = null;

    public static PhotoPreviewViewForHead newInstance(BaseActivity ba) {

        PhotoPreviewViewForHead newAcF = new PhotoPreviewViewForHead();
        newAcF.attachActivity(ba);
        return newAcF;
    }

    @Override
    public void attachActivity(BaseActivity baseActivity) {
        super.attachActivity(baseActivity);
        this.previewActivity = (HeadPhotoPreviewActivity) baseActivity;
        // Loaders are taken from the main app at attach time, so they already exist when onShow
        // starts a load.
        this.initLoaders();
    }

    /**
     * Must be called before onShow, because loadImage reads the big avatar URL from this object
     * without a null check.
     */
    public void setPhotoData(AvatarViewData headPhotoData) {
        this.headPhotoData = headPhotoData;
    }

    private void initLoaders() {
        this.bitmapUtils = this.previewActivity.getMainApp().getBitmapUtils();
        this.displayConfig = this.previewActivity.getMainApp().getBitmapDisplayConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.photoView = (PhotoView) this.rootView.findViewById(R.id.image);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.loading);
        this.loadingText = (TextView) this.rootView.findViewById(R.id.textView_loading);

        this.initHandler();
        return this.rootView;
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();

        // The app-level preview avatar is cleared while the activity reference is still usable, so
        // this step must come before the assignment below.
        this.previewActivity.getMainApp().setPreviewAvatar((AvatarViewData) null);
        this.previewActivity = null;

        if (this.bitmapUtils != null) {
            this.bitmapUtils.clearMemoryCache();
            this.bitmapUtils = null;
        }

        this.displayConfig = null;
        this.photoView = null;
        this.progressBar = null;
        this.loadingText = null;
        this.hideRunnable = null;

        if (this.handler != null) {
            // Removing all callbacks and messages drops a pending close message; a close runnable
            // still queued on the activity then finds handler null and sends nothing.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        this.userInteracted = false;
        this.headPhotoData = null;
        this.localPath = null;
        this.optionItems = null;

        if (this.optionDialog != null) {
            this.optionDialog.dismiss();
            this.optionDialog = null;
        }
    }

    @Override
    public void onStart() {
        // A new interaction window starts with the flag cleared.
        this.userInteracted = false;
    }

    @Override
    public void onStop() {

        // Only one close timer is scheduled at a time, and repeated onStop calls before it fires
        // are ignored.
        if (this.hideRunnable != null) {
            return;
        }

        this.hideRunnable = new Runnable() {
            @Override
            public void run() {
                // The field is cleared first so that a later onStop can schedule a new timer.
                PhotoPreviewViewForHead.this.hideRunnable = null;

                if (PhotoPreviewViewForHead.this.handler != null) {
                    PhotoPreviewViewForHead.this.handler.sendEmptyMessage(0);
                }
            }

        };

        // closes the preview after 500 ms unless another event marks user interaction
        this.previewActivity.postDelayedOnView(this.hideRunnable, 500);
    }

    @Override
    public void onFinish() {
        // Marking interaction here makes a pending close message do nothing except reset the flag.
        this.userInteracted = true;
    }

    /**
     * The empty body means upload results have no effect on this view.
     */
    @Override
    public void onResult(int code, String url, File file) {
    }

    private void initHandler() {
        // The handler is bound to the activity's main looper, so close messages are handled on the
        // UI thread.
        this.handler = new Handler(this.previewActivity.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                // Example: onStop at 0 ms, long press at 200 ms, so the flag is true when the
                // message arrives at 500 ms and the screen stays open; in either case the flag is
                // reset for the next cycle.
                if (!PhotoPreviewViewForHead.this.userInteracted) {

                    if (PhotoPreviewViewForHead.this.previewActivity != null) {
                        PhotoPreviewViewForHead.this.previewActivity.backAndRelease();
                    }
                }

                PhotoPreviewViewForHead.this.userInteracted = false;
            }

        };
    }

    @Override
    public boolean onLongClick(View v) {

        // Marking interaction stops a pending close, and the dialog is built with isFromActionMenu
        // false, so it can offer only the save entry.
        this.userInteracted = true;
        this.showOptionDialog(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                this.previewActivity.backAndRelease();
                break;

            case R.id.item_first:
                // The menu path is the only one that can offer the camera and album entries.
                this.showOptionDialog(true);
                break;

            default:
                break;
        }

        return true;
    }

    private void showOptionDialog(boolean isFromActionMenu) {

        HashList<Integer, String> options = this.buildOptions(isFromActionMenu);

        // With no entries, for example before any image is cached when opened by long press, no
        // dialog is shown; the previous dialog was already dismissed in buildOptions.
        if (options.size() >= 1) {
            this.optionDialog = new CommonDialog.CommonDialogBuilder(this.previewActivity)
                    .setGravity(2)
                    .setItemLabels(options)
                    .setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
                        @Override
                        public void onIndexChanged(int index) {

                            // Cases 0 and 1 set the shared image-select source type to 2 before
                            // opening the camera or the album; case 2 saves the cached file.
                            switch (index) {
                                case 0:
                                    PhotoPreviewViewForHead.this.previewActivity.getMainApp().getImageSelectManager().setSourceType(2);
                                    ActivitySwitcher.openTakePhotoTmpEmpty(PhotoPreviewViewForHead.this.previewActivity);
                                    break;

                                case 1:
                                    PhotoPreviewViewForHead.this.previewActivity.getMainApp().getImageSelectManager().setSourceType(2);
                                    ActivitySwitcher.openPhotoAlbum(PhotoPreviewViewForHead.this.previewActivity);
                                    break;

                                case 2:
                                    PhotoPreviewViewForHead.this.saveToPhone();
                                    break;

                                default:
                                    break;
                            }
                        }

                    }).show();
        }
    }

    private HashList<Integer, String> buildOptions(boolean isFromActionMenu) {

        // Every build dismisses the previous dialog first, so a new dialog replaces the old one
        // instead of stacking on it.
        if (this.optionDialog != null) {
            this.optionDialog.dismiss();
        }

        if (this.optionItems == null) {
            this.optionItems = new HashList<Integer, String>();
        } else {
            this.optionItems.clear();
        }

        // Without photo data the list stays empty, and showOptionDialog then shows nothing.
        if (this.headPhotoData == null) {
            return this.optionItems;
        }

        if (isFromActionMenu) {
            UserViewData mainUser = this.previewActivity.getMainApp().getEnterpriseData();

            if (mainUser != null) {

                // Camera and album entries are added only when the shown avatar's index equals the
                // main enterprise user's index.
                if (mainUser.getIndex() == this.headPhotoData.getIndex()) {
                    this.optionItems.append(0,
                            this.previewActivity.getStringRes(R.string.take_photo));
                    this.optionItems
                            .append(1,
                                    this.previewActivity
                                            .getStringRes(R.string.modify_head_icon_from_album));
                }
            }
        }

        // The save entry needs localPath, which is set only after a completed download that was
        // found in the disk cache.
        if (!TextUtils.isEmpty(this.localPath)) {
            this.optionItems.append(2,
                    this.previewActivity.getStringRes(R.string.save_to_phone));
        }

        return this.optionItems;
    }

    @Override
    public void onShow() {
        this.loadImage();
    }

    private void loadImage() {
        // Results arrive through the callback below: failure falls back to the avatar's own
        // loader, completion decodes the disk-cached file, and progress events drive the bar and
        // the percent label.
        String url = this.headPhotoData.getBigHeadFileUrl();
        this.bitmapUtils.display(this.photoView, url, url,
                this.displayConfig, new com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack<PhotoView>() {
                    @Override
                    public void onLoadFailed(PhotoView container,
                                  String uri, Drawable drawable) {

                        // Each callback returns early once onDestroyState has nulled the activity,
                        // because the widgets it touches are null by then.
                        if (PhotoPreviewViewForHead.this.previewActivity == null) {
                            return;
                        }

                        PhotoPreviewViewForHead.this.progressBar.setVisibility(View.GONE);
                        PhotoPreviewViewForHead.this.loadingText.setVisibility(View.GONE);
                        // On failure the avatar object draws itself into the photo view, and the
                        // image-event and long-click listeners are attached so the close timer and
                        // the option dialog still work.
                        PhotoPreviewViewForHead.this.headPhotoData.loadInto(
                                PhotoPreviewViewForHead.this.previewActivity,
                                PhotoPreviewViewForHead.this.photoView);
                        PhotoPreviewViewForHead.this.photoView
                                .setOnImageEventOccurListener(PhotoPreviewViewForHead.this);
                        PhotoPreviewViewForHead.this.photoView
                                .setOnLongClickListener(PhotoPreviewViewForHead.this);
                    }

                    @Override
                    public void onLoadCompleted(PhotoView container,
                                  String uri, Bitmap bitmap,
                                  BitmapDisplayConfig config,
                                  BitmapLoadFrom from) {

                        if (PhotoPreviewViewForHead.this.previewActivity == null) {
                            return;
                        }

                        // The bitmap passed to this callback is not shown; the cached file is
                        // looked up instead so it can be decoded in the background and later
                        // copied by saveToPhone.
                        File imageFile = PhotoPreviewViewForHead.this.bitmapUtils
                                .getBitmapFileFromDiskCache(uri);

                        if (imageFile == null) {
                            // With no cached file, a centred failure image is shown and no
                            // listeners are attached, so on this path long press and auto-close do
                            // nothing.
                            container.setScaleType(ImageView.ScaleType.CENTER);
                            container.setImageResource(R.drawable.image_default_load_fail);
                        } else {
                            PhotoPreviewViewForHead.this.localPath = imageFile
                                    .getAbsolutePath();
                            PhotoPreviewViewForHead.this
                                    .loadLocalImage(PhotoPreviewViewForHead.this.localPath);
                            PhotoPreviewViewForHead.this.photoView
                                    .setOnImageEventOccurListener(PhotoPreviewViewForHead.this);
                            PhotoPreviewViewForHead.this.photoView
                                    .setOnLongClickListener(PhotoPreviewViewForHead.this);
                        }
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onLoading(PhotoView container,
                                  String uri, BitmapDisplayConfig config,
                                  long total, long current) {
                        super.onLoading(container, uri,
                                config, total, current);

                        if (PhotoPreviewViewForHead.this.previewActivity != null) {

                            // A zero total hides the indicators and also keeps the percent formula
                            // below from dividing by zero.
                            if (total == 0) {
                                PhotoPreviewViewForHead.this.progressBar.setVisibility(View.GONE);
                                PhotoPreviewViewForHead.this.loadingText.setVisibility(View.GONE);
                            } else {
                                // Percent is computed as a double and truncated: current 512 of
                                // total 2048 gives 0.25*100 = 25, shown as "25%".
                                int progress = (int) ((double) current / (double) total * 100);
                                PhotoPreviewViewForHead.this.progressBar.setProgress(progress);
                                PhotoPreviewViewForHead.this.loadingText.setText(String
                                        .valueOf(progress) + "%");
                            }
                        }
                    }

                    @Override
                    public void onLoadStarted(PhotoView container,
                                  String uri, BitmapDisplayConfig config) {
                        super.onLoadStarted(container, uri,
                                config);

                        if (PhotoPreviewViewForHead.this.previewActivity != null) {
                            PhotoPreviewViewForHead.this.progressBar.setVisibility(View.VISIBLE);
                            PhotoPreviewViewForHead.this.loadingText.setVisibility(View.VISIBLE);
                            // The maximum is 100 to match the percent computed in onLoading.
                            PhotoPreviewViewForHead.this.progressBar.setMax(100);
                        }
                    }

                });
    }

    private void loadLocalImage(final String path) {
        // Decoding runs on the image executor, away from the UI thread, and the result is applied
        // in onPostExecute.
        new CCImageAsyncTask<Void, Bitmap, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {

                try {
                    return SystemUtil.decodeSampledBitmap(path, 2000, 3000);
                } catch (OutOfMemoryError e) {
                    // On OutOfMemoryError, bitmapUtils.clearMemoryCache() is called and the decode is retried
                    // once. A second failure is logged and null returned.
                    PhotoPreviewViewForHead.this.bitmapUtils.clearMemoryCache();
                    try {
                        return SystemUtil.decodeSampledBitmap(path, 2000, 3000);
                    } catch (OutOfMemoryError e2) {
                        Logger2.error("NewImagePreviewView",
                                "Read picture out of memory error");
                    }
                }

                // Null is returned only after both decode attempts fail, and onPostExecute then
                // shows the failure image.
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                // photoView is null after onDestroyState, so a decode that finishes late changes
                // nothing.
                if (PhotoPreviewViewForHead.this.photoView != null) {

                    if (bitmap != null) {
                        PhotoPreviewViewForHead.this.photoView.setVisibility(View.VISIBLE);
                        PhotoPreviewViewForHead.this.photoView.setImageBitmap(bitmap);
                    } else {
                        PhotoPreviewViewForHead.this.photoView
                                .setScaleType(ImageView.ScaleType.CENTER);
                        PhotoPreviewViewForHead.this.photoView
                                .setImageResource(R.drawable.image_default_load_fail);
                    }
                }
            }

        }.executeOnExecutor(CCImageAsyncTask.IMAGE_EXECUTOR);

        // The progress indicators are hidden as soon as the task is started, not when decoding
        // finishes.
        this.progressBar.setVisibility(View.GONE);
        this.loadingText.setVisibility(View.GONE);
    }

    private void saveToPhone() {
        // localPath stays null until a download completes with a disk-cache file, so a save before
        // then only shows an error toast.
        if (this.localPath == null) {
            this.previewActivity.showToast(this.previewActivity
                    .getStringRes(R.string.save_head_error));
        } else {
            String dirPath = this.previewActivity.getMainApp().getPathManager()
                    .getPath("U_IMAGE");
            File localFile = new File(this.localPath);

            if (localFile.exists()) { // 从缓存中拷贝

                // The name is "p" plus the cached file's last path segment plus ".jpg", appended
                // to dirPath without adding a separator: dirPath "/x/img/" and localPath "/c/ab12"
                // give "/x/img/pab12.jpg".
                String dstPath = dirPath + "p"
                        + this.localPath.substring(this.localPath.lastIndexOf("/") + 1)
                        + ".jpg";

                // If the copy fails, the source size from available() is compared with the free
                // space to choose a lack-of-space or unknown-error toast, and the method returns
                // without a media scan.
                if (!FileUtil3.copyFile(this.localPath, dstPath)) {
                    FileInputStream fileInputStream = null;

                    try {
                        fileInputStream = new FileInputStream(localFile);

                        /** 本地可用空间不够，提示空间不足 */
                        if (fileInputStream.available() > this.previewActivity
                                .getMainApp().getPathManager().getAvailableSize()) {
                            this.previewActivity.showToast(this.previewActivity
                                    .getResources().getString(R.string.save_fail_lack));
                        } else {
                            this.previewActivity.showToast(this.previewActivity
                                    .getResources().getString(
                                            R.string.save_fail_unknown));
                        }
                    } catch (IOException e1) {
                        this.previewActivity.showToast(this.previewActivity.getResources()
                                .getString(R.string.save_fail_unknown));
                    } finally {
                        if (fileInputStream != null) { // 关闭流
                            try {
                                fileInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return;
                }

                // After a successful copy, a media-scanner broadcast asks the system to index the
                // new file so media apps can list it.
                Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(dstPath)));
                this.previewActivity.sendBroadcast(intent);
                this.previewActivity.showToast(this.previewActivity.getResources().getString(R.string.copy_success));
            } else {
                // When the cached file no longer exists, the user gets a file-missing toast and
                // the same message is logged.
                this.previewActivity.showToast(this.previewActivity.getResources()
                        .getString(R.string.file_is_inexist));
                Logger2.error("WEX " + this.previewActivity.getStringRes(R.string.file_is_inexist));
            }
        }
    }
}
