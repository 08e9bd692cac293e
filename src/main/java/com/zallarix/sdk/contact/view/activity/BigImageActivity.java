/*
 * Shows one image at the screen's width and can save the displayed picture to external storage.
 * onCreate reads the "image_name" and "customer_name" extras, hides the action bar, and has
 * ImageLoadHelper load the named image at the screen width and three fifths of that as height. One
 * shared click listener serves three views. A tap on the background closes the screen. The save
 * button asks for storage permission and then writes the bitmap currently in the ImageView as a
 * JPEG into a folder under the external storage root. After writing, it broadcasts a media scan
 * request for the new file.
 */
package com.zallarix.sdk.contact.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallarix.sdk.contact.ContactResources;
import com.zallarix.sdk.contact.base.BaseActivity;
import com.zallarix.sdk.contact.base.PermissionCallback;
import com.zallarix.sdk.contact.util.ImageLoadHelper;
import com.zallarix.sdk.contact.util.PermissionHelper;
import com.zallarix.sdk.contact.util.SdkLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 显示查看大图
 */
public class BigImageActivity extends BaseActivity {

    private View backgroundView;
    private ImageView imageView;
    private TextView saveButton;

    private String imageName;
    private String customerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ContactResources.LayoutRes.sdk_contact_layout_activity_big_image);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        backgroundView = findViewById(ContactResources.IdRes.big_image_bg);
        imageView = (ImageView) findViewById(ContactResources.IdRes.big_image_img);
        saveButton = (TextView) findViewById(ContactResources.IdRes.save_iamge);
        backgroundView.setOnClickListener(clickListener);
        imageView.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);

        imageName = getIntent().getStringExtra("image_name");
        customerName = getIntent().getStringExtra("customer_name");
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int imageWidth = windowManager.getDefaultDisplay().getWidth();
        // The height is three fifths of the width; for example, a width of 1080 gives 1080 * 3 / 5
        // = 648.
        int imageHeight = imageWidth * 3 / 5;
        ImageLoadHelper.bindImage(imageView, imageName, imageWidth, imageHeight, 0);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int viewId = v.getId();
            // The image view also uses this listener, but no branch matches its id, so a tap on
            // the image itself does nothing.
            if (viewId == ContactResources.IdRes.big_image_bg) {
                //关闭界面
                finish();
            } else if (viewId == ContactResources.IdRes.save_iamge) {
                //保存图片到相册
                PermissionHelper.requestStoragePermission(BigImageActivity.this,
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // With a null or empty image name the save does nothing, without
                                // any toast.
                                if (!TextUtils.isEmpty(imageName)) {
                                    // The bitmap currently on screen is saved; nothing is saved
                                    // while the drawable is not a BitmapDrawable.
                                    if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
                                        Toast.makeText(BigImageActivity.this, "保存到相册失败", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Bitmap bitmap = ((BitmapDrawable) (imageView.getDrawable())).getBitmap();
                                    // The folder sits directly under the external storage root. If
                                    // mkdir fails, createNewFile below throws an IOException,
                                    // which is logged and reported by the catch.
                                    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                            + File.separator + "示例名片";
                                    try {
                                        File dir = new File(filePath);
                                        if (!dir.exists()) {
                                            dir.mkdir();
                                        }

                                        // The name starts from the current time in milliseconds.
                                        // If "t.jpg" already exists, the loop tries "t_2.jpg",
                                        // then "t_3.jpg", and so on until it finds a free name.
                                        StringBuilder fileName = new StringBuilder(String.valueOf(System.currentTimeMillis()));
                                        int i = 1;
                                        File file;
                                        do {
                                            String temp = fileName.toString();
                                            if (i > 1) {
                                                temp += "_" + i + ".jpg";
                                            } else {
                                                temp += ".jpg";
                                            }
                                            i++;
                                            file = new File(dir, temp);
                                        } while (file.exists());

                                        file.createNewFile();
                                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                                        try {
                                            // The bitmap is written at JPEG quality 100; the
                                            // finally block closes the stream even when compress
                                            // or flush throws.
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
                                            bufferedOutputStream.flush();
                                        } finally {
                                            bufferedOutputStream.close();
                                        }

                                        // The media scanner broadcast asks the system to index the
                                        // new file so that it shows up in the gallery.
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        Uri uri = Uri.fromFile(file);
                                        intent.setData(uri);
                                        sendBroadcast(intent);

                                        Toast.makeText(BigImageActivity.this, "已保存到相册", Toast.LENGTH_SHORT).show();
                                    } catch (IOException e) {
                                        SdkLog.logErrorWithThrowable("BigImageActivity", "保存名片到本地出错", e);
                                        Toast.makeText(BigImageActivity.this, "保存到相册失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onDenied() {
                                // On denial only a toast is shown and no file is written.
                                Toast.makeText(BigImageActivity.this, "没有写存储空间的权限", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    };

}
