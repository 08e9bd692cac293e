/*
 * Lets the user rotate and crop the picture whose path arrives in the protraitPath extra, then
 * returns the cropped result. onCreate runs three steps in order: registerHomeReceiver binds the
 * views, unregisterHomeReceiver decodes the image in the background once storage permission is
 * granted, and bindListeners wires the buttons. The bitmap field is shared by the decode, rotate
 * and save tasks. Saving writes the crop as a JPEG into the card cache directory and compresses
 * it. The path is then sent back in the same protraitPath extra with RESULT_OK.
 */
package com.zallarix.sdk.contact.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.base.BaseActivity;
import com.zallarix.sdk.contact.base.PermissionCallback;
import com.zallarix.sdk.contact.util.BitmapUtils;
import com.zallarix.sdk.contact.util.FileUtils;
import com.zallarix.sdk.contact.util.PermissionHelper;
import com.zallarix.sdk.contact.view.widget.ClipSquareImageView;
import com.zallarix.sdk.contact.view.widget.ClipSquareView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PhotoCutActivity extends BaseActivity {
    private Button backButton;  //返回按钮
    private Button useButton; //使用按钮
    private ImageView leftRotateButton;
    private ImageView rightRotateButton;
    private ClipSquareImageView clipImageView; //显示的图片
    private ClipSquareView clipView;//截取区域
    private Bitmap bitmap;    //图片
    private String imagePath;//图片路径
    private String resultPath;
    /**
     * A single task instance is used for saving; an AsyncTask can be executed only once, which is
     * why the use button is disabled before it runs.
     */
    AsyncTask<Void, Integer, String> saveTask = new AsyncTask<Void, Integer, String>() {
        @Override
        protected String doInBackground(Void... params) {
            resultPath = saveBitmapToFile();
            if (resultPath != null) {
                // Compression runs only when the raw crop was written, so a null path goes
                // straight back to the caller.
                resultPath = BitmapUtils.compressPicture(resultPath, true);
            }
            return resultPath;
        }

        @Override
        protected void onPostExecute(String o) {
            super.onPostExecute(o);
            dismissDialog();
            Intent intent = new Intent();
            // RESULT_OK is set even when resultPath is null, so the caller receives a null path
            // when saving failed.
            intent.putExtra("protraitPath", resultPath);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == ContactResources.IdRes.photo_cut_back_button) {
                finish();
            } else if (id == ContactResources.IdRes.photo_cut_use_button) {
                useButton.setEnabled(false);
                showProgressDialog("正在处理，请稍后......");
                saveTask.execute();
            } else if (id == ContactResources.IdRes.iv_left) {
                // Left rotates by -90 degrees and right by +90.
                rotateImage(-90);
            } else if (id == ContactResources.IdRes.iv_right) {
                rotateImage(90);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ContactResources.LayoutRes.sdk_contact_layout_activity_photo_cut);

        // The views must be found before unregisterHomeReceiver runs, because its decode callback
        // writes into clipImageView.
        registerHomeReceiver();
        unregisterHomeReceiver();
        bindListeners();
    }

    protected void registerHomeReceiver() {
        backButton = (Button) findViewById(ContactResources.IdRes.photo_cut_back_button);
        useButton = (Button) findViewById(ContactResources.IdRes.photo_cut_use_button);
        leftRotateButton = (ImageView) findViewById(ContactResources.IdRes.iv_left);
        rightRotateButton = (ImageView) findViewById(ContactResources.IdRes.iv_right);

        clipImageView = (ClipSquareImageView) findViewById(ContactResources.IdRes.photo_cut_imageview);
        clipView = (ClipSquareView) findViewById(ContactResources.IdRes.photo_cut_layout);
        clipImageView.setScale(1.6);
        clipView.setScale(1.6);

    }

    protected void unregisterHomeReceiver() {
        imagePath = getIntent().getStringExtra("protraitPath");
        // The image is read only after storage permission is granted; a denial shows a toast and
        // closes the screen.
        PermissionHelper.requestStoragePermission(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                AsyncTask<Void, Integer, Bitmap> task = new AsyncTask<Void, Integer, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        // The decoded bitmap is stored in the shared field that rotateImage and
                        // getClipBytes read, with 1440 by 1440 passed as the requested size.
                        bitmap = BitmapUtils.decodeSampledBitmap(imagePath, 1440, 1440);
                        return bitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        clipImageView.setIniting(false);
                        clipImageView.setImageBitmap(bitmap);
                    }
                };
                task.execute();
            }

            @Override
            public void onDenied() {
                Toast.makeText(getApplicationContext(), "没有读取存储空间的权限", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

    }

    /**
     * 绑定监听器
     */
    protected void bindListeners() {
        backButton.setOnClickListener(clickListener);
        useButton.setOnClickListener(clickListener);
        leftRotateButton.setOnClickListener(clickListener);
        rightRotateButton.setOnClickListener(clickListener);
    }

    /**
     * 转动图片
     *
     * @param degrees 旋转角度
     */
    private void rotateImage(final int degrees) {

        AsyncTask<Void, Integer, Bitmap> task = new AsyncTask<Void, Integer, Bitmap>() {
            private Bitmap oldBitmap;

            @Override
            protected Bitmap doInBackground(Void... params) {
                // If no image is loaded yet, nothing is rotated and null is shown.
                if (bitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degrees);
                    // A ±90° turn swaps the sides, so 800x600 becomes 600x800. The old bitmap is
                    // recycled only after the rotated copy is shown.
                    Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    oldBitmap = bitmap;
                    bitmap = tmpBitmap;
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                clipImageView.setIniting(false);
                // The field is shown rather than result; both hold the same rotated bitmap here.
                clipImageView.setImageBitmap(bitmap);
                if (oldBitmap != null) {
                    oldBitmap.recycle();
                }
            }
        };
        task.execute();

    }

    /**
     * 获取Bitmap对象，保存图片到文件中
     */
    private String saveBitmapToFile() {

        // When no bitmap is loaded, bytes is null and the method returns null without creating a
        // file.
        byte[] bytes = getClipBytes();
        File file;
        String fileName = null;

        if (bytes != null) {
            try {
                file = FileUtils.getCardCacheDir();
                // The file name is the current time in milliseconds plus .jpg, which keeps
                // successive saves from reusing a name.
                fileName = file.getAbsolutePath() + File.separator
                        + System.currentTimeMillis() + ".jpg";
                file = new File(fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }

                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(bytes);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while creating or writing the file returns null, which makes
                // saveTask skip compression.
                fileName = null;
            }
        }
        return fileName;
    }

    /**
     * 获取图片的字节数组
     *
     * @return 字节数组
     */
    private byte[] getClipBytes() {

        byte[] bytes = null;
        // The null check is on the loaded source bitmap, but the bytes come from the crop area
        // taken from clipImageView.
        if (bitmap != null) {
            Bitmap bm = clipImageView.getClipBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting; size reduction is left to compressPicture.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 输出图片
            bytes = baos.toByteArray();// 转为byte数组
        }
        return bytes;

    }

    @Override
    protected void onDestroy() {
        // The progress dialog from the use button is dismissed before the activity is torn down.
        dismissDialog();
        super.onDestroy();
        if (clipImageView != null) {
            // The image view is cleared so it no longer holds the displayed bitmap.
            clipImageView.setImageDrawable(null);
        }
    }


}
