/*
 * Lets the user rotate, crop and undo edits on one chosen image, then save the result and hand it
 * off for upload. Rotate and crop clicks push entries onto an undo stack, and each crop also saves
 * the bitmap it replaced, so the undo button can step back through them. Send writes the current
 * bitmap to a new file and posts an upload message. It then waits for a reply with command 7 and
 * sub-command 35. A success reply closes the progress dialog, clears the account's image state and
 * switches to the return target. If the save fails, it switches to the return target at once.
 */
package com.norraVik.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.CropPhotoActivity;
import com.norraVik.core.MessageCenter;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ImageSaver;
import com.norraVik.misc.ImageUtil;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.manager.AccountData;
import com.norraVik.processPM.ProcessMessage;
import com.norraVik.task.Md5Util;
import com.norraVik.widget.WaitingDialog;
import com.norraVik.widget.edmodo.cropper.CropImageView;
import com.norraVik.widget.edmodo.cropper.cropwindow.CropOverlayView;

import java.util.LinkedList;

public class CropPhotoView extends BaseView
{
    private CropPhotoActivity activity = null;
    private AccountData accountData = null;
    private String imagePath = null;
    private CropImageView cropImageView = null;
    private ImageButton rotateButton;
    private Button cropButton;
    private Button sendButton;
    private Button revokeButton;
    // Undo stack of operations: 0 = crop, 1 = rotate
    private LinkedList<Integer> operationStack = null;
    /**
     * Bitmaps shown just before each crop, newest first. Each crop entry (0) in operationStack has
     * one matching entry here; rotate entries have none.
     */
    private LinkedList<Bitmap> bitmapHistory = null;
    private WaitingDialog progressDialog = null;

    public CropPhotoView()
    {
        super();
        this.setContentLayout(R.layout.crop_photo_view);
    }

    public static CropPhotoView newInstance(CropPhotoActivity activity)
    {
        CropPhotoView cropPhotoView = new CropPhotoView();
        cropPhotoView.attachActivity(activity);
        return cropPhotoView;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // Re-attaching the same activity is a no-op. The cast means only a CropPhotoActivity can
        // be attached; any other BaseActivity throws ClassCastException.
        if (this.activity != activity)
        {
            super.attachActivity(activity);
            this.activity = (CropPhotoActivity) activity;
            this.accountData = this.activity.getMainApp().getAccountData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);

        this.cropImageView = (CropImageView) this.rootView.findViewById(R.id.CropImageView);
        this.rotateButton = (ImageButton) this.rootView.findViewById(R.id.imgbtn_roate);
        this.cropButton = (Button) this.rootView.findViewById(R.id.btn_crop);
        this.sendButton = (Button) this.rootView.findViewById(R.id.btn_send);
        this.revokeButton = (Button) this.rootView.findViewById(R.id.btn_revoke);

        // Both undo lists are created fresh on every view creation, so edit history never carries
        // over to a newly created view.
        this.operationStack = new LinkedList<Integer>();
        this.bitmapHistory = new LinkedList<Bitmap>();

        // Views must be looked up first, because loadImage calls updateCropEnabled, which uses
        // cropButton and cropImageView.
        this.bindListeners();
        this.loadImage();

        return this.rootView;
    }

    private void loadImage()
    {
        // Uses the selected image when there is one, otherwise the account's first image (index
        // 0).
        String strPath = accountData.hasSelectedImage() ? accountData.getSelectedImage().getImagePath() : accountData.getImage(0).getImagePath();
        Bitmap bitmap = ImageUtil.decodeFile(strPath);
        if (bitmap == null)
        {
            // On a decode failure the path is set to empty and a fallback drawable is shown; crop
            // enablement is left as the layout set it.
            this.imagePath = "";
            this.cropImageView.setImageResource(R.drawable.image_black_default_load_fail);
        } else
        {
            this.imagePath = strPath;
            this.cropImageView.setImageBitmap(bitmap);
            updateCropEnabled(bitmap);
        }
    }

    private void bindListeners()
    {
        this.rotateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Each rotate is a quarter turn; undo reverses it with a 270-degree turn, which is
                // the same as turning back 90 degrees.
                cropImageView.rotateImage(90);
                operationStack.addFirst(1);
                // White text on the undo button shows there is now something to undo.
                revokeButton.setTextColor(activity.getMainApp().getResources().getColor(R.color.white));
            }
        });

        cropButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The crop marker and the pre-crop bitmap are pushed before the image is replaced,
                // so undo can restore exactly what was on screen.
                operationStack.addFirst(0);
                bitmapHistory.addFirst(cropImageView.getmBitmap());
                Bitmap bitmap = cropImageView.getCroppedImage();
                cropImageView.setImageBitmap(cropImageView.getCroppedImage());
                updateCropEnabled(bitmap);
                // After a crop the selection is applied, so send replaces crop until the crop
                // window is moved again.
                cropButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                revokeButton.setTextColor(activity.getMainApp().getResources().getColor(R.color.white));
            }
        });

        this.sendButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // On a successful save the view waits for the upload reply behind a progress
                // dialog; on failure saveCroppedImage has already shown a toast, and the user is
                // sent to the return target.
                if (saveCroppedImage())
                {
                    showUploadProgress(true);
                } else
                {
                    openSendTarget();
                }
            }
        });

        this.revokeButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Undo always shows send rather than crop, even when the stack is empty.
                cropButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);

                if (operationStack.size() > 0)
                {
                    switch (operationStack.getFirst().intValue())
                    {
                        case 1:
                            // A 270-degree turn cancels the 90-degree turn made by the rotate
                            // button.
                            cropImageView.rotateImage(270);
                            operationStack.removeFirst();
                            break;
                        case 0:
                            // A crop entry is popped only together with its saved bitmap; if no
                            // bitmap is left, the entry stays on the stack and nothing changes.
                            if (bitmapHistory.size() > 0)
                            {
                                cropImageView.setImageBitmap(bitmapHistory.getFirst());
                                updateCropEnabled(bitmapHistory.getFirst());
                                bitmapHistory.removeFirst();
                                operationStack.removeFirst();
                            }
                            break;
                        default:
                            break;
                    }
                } else
                {
                    // The label only turns light gray on a click that finds nothing left to undo,
                    // not at the moment the last entry is undone.
                    revokeButton.setTextColor(activity.getMainApp().getResources().getColor(R.color.light_gray));
                }
            }
        });

        this.cropImageView.setOnViewChangedListener(new CropOverlayView.CropViewListener() {

            @Override
            public void onViewChanged()
            {
                // Moving the crop window means the selection has not been applied yet, so crop is
                // offered again instead of send.
                sendButton.setVisibility(View.GONE);
                cropButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void updateCropEnabled(Bitmap bitmap)
    {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // Both sides must be at least 40 pixels; for example 39x200 disables cropping, while 40x40
        // allows it.
        boolean isEnabledCrop = width >= 40 && height >= 40;
        this.cropButton.setEnabled(isEnabledCrop);
        cropImageView.setIsEnabledCrop(isEnabledCrop);
    }

    private boolean saveCroppedImage()
    {
        // Saves whatever bitmap the view holds now, which includes any crops and rotations already
        // applied.
        Bitmap bitmap = cropImageView.getmBitmap();
        String savePath = this.buildCropPath();
        boolean isSucceeded = ImageSaver.saveBitmap(bitmap, savePath);
        Logger2.debug("CropPhotoView, process, filepath=" + this.imagePath + " cropedPath=" + savePath + " result=" + isSucceeded);
        if (isSucceeded)
        {
            // The saved path is passed as both arguments of the upload message.
            ProcessMessage pm = this.accountData.createUploadMessage(savePath, savePath);
            activity.sendMessage(pm);
        } else
        {
            activity.showToast(activity.getStringRes(R.string.crop_img_save_fail));
        }
        return isSucceeded;
    }

    private void openSendTarget()
    {
        this.accountData.clear();
        // The return target is read as a two-element array, holding the two arguments passed to
        // switchToActivity.
        String[] sendTarget = activity.getMainApp().getAccountData().getReturnTarget();
        ActivityNavigator.switchToActivity(activity, sendTarget[0], sendTarget[1]);
    }

    private String buildCropPath()
    {
        // File name is the MD5 of the elapsed-seconds value concatenated with the source file's
        // name, placed in the "U_IMG" directory and given no extension. Crops of the same file
        // made in different seconds therefore get different names.
        return activity.getMainApp().getPathManager().getPath("U_IMG") +
                Md5Util.md5(TimeUtil.getElapsedSeconds() + ImageUtil.getFileName(this.imagePath));
    }

    private void showUploadProgress(boolean flag)
    {
        if (flag)
        {
            // The dialog is created lazily and reused; a second show request while it is visible
            // does nothing.
            if (progressDialog == null) progressDialog = new WaitingDialog(this.activity);
            if (!progressDialog.isShowing())
            {
                // A timeout argument of 10000 is passed; when it expires, the callback shows an
                // error toast and returns true.
                progressDialog.show(activity.getStringRes(R.string.image_is_uploading_please_wait),
                        10000, new WaitingDialog.ProgressCallback()
                {
                    @Override
                    public boolean onTimeout()
                    {
                        activity.showToast(activity.getStringRes(R.string.something_error_during_image_send));
                        return true;
                    }
                });
            }
        } else
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void registerMessageHandler()
    {
        this.registerHandler(7, new MessageCenter.MessageCallback()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Replies that arrive after onDestroy has nulled these fields are ignored.
                if (accountData == null || activity == null) return;
                ProcessMessage pm = ProcessMessage.fromBundle(msg.getData());
                switch (pm.getSubCMD())
                {
                    case 35:
                        boolean isSucceeded = pm.getResult() == 0;
                        // A success (result 0) is acted on only while the progress dialog is still
                        // showing; a failure result, or a reply with the dialog closed, changes
                        // nothing.
                        if (isSucceeded && progressDialog != null && progressDialog.isShowing())
                        {
                            showUploadProgress(false);
                            accountData.clear();
                            openSendTarget();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Lists are emptied before being dropped so the held bitmaps are no longer referenced from
        // here.
        if (this.operationStack != null) this.operationStack.clear();
        if (this.bitmapHistory != null) this.bitmapHistory.clear();

        this.operationStack = null;
        this.bitmapHistory = null;
        this.activity = null;
        this.accountData = null;
    }
}
