/*
 * Lets the user turn a picture, crop it to the clip frame and send it for card recognition.
 * onCreate finds the views, loads the bitmap from the "protraitPath" extra once storage permission
 * is granted, and then wires one shared click listener. The left and right buttons rotate
 * cropBitmap on a background task. The use button saves the clipped area to a JPEG in the card
 * cache folder and compresses that file into a string. It then calls CardSyncApi.recognizeCard
 * and, on code 0, opens ScanAddClientActivity and finishes.
 */
package com.zallarix.sdk.contact.view.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zallarix.sdk.contact.util.FileUtils;
import com.zallarix.sdk.contact.util.NetworkUtil;
import com.zallarix.sdk.contact.util.PermissionHelper;
import com.zallarix.sdk.contact.view.widget.ClipSquareImageView;
import com.zallarix.sdk.contact.view.widget.ClipSquareView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;

public class PhotoScanActivity extends BaseActivity {
	/** 图片裁剪控件 */
	private ClipSquareImageView cropImageView;
	private ClipSquareView clipLayout;
	private ImageView rightRotateButton, leftRotateButton;
	/**
	 * Full decoded picture. It is replaced on each rotation, and getCropBytes checks that it is
	 * not null before clipping from the view.
	 */
	private Bitmap cropBitmap;
	private  String portraitPath;
	private Button backButton,useButton ;
	private String encodedImage,savedImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ContactResources.LayoutRes.sdk_contact_layout_activity_photo_cut);
		// Order matters: the views must be found first, because the permission callback and
		// bindListeners both use them.
		registerHomeReceiver();
		unregisterHomeReceiver();
		bindListeners();
	}

	protected void registerHomeReceiver() {
		backButton = (Button) findViewById(ContactResources.IdRes.photo_cut_back_button);
		useButton = (Button) findViewById(ContactResources.IdRes.photo_cut_use_button);
		cropImageView = (ClipSquareImageView) findViewById(ContactResources.IdRes.photo_cut_imageview);
		clipLayout = (ClipSquareView) findViewById(ContactResources.IdRes.photo_cut_layout);
		leftRotateButton = (ImageView) findViewById(ContactResources.IdRes.iv_left);
		rightRotateButton = (ImageView) findViewById(ContactResources.IdRes.iv_right);

		cropImageView.setScale(1.6);
		clipLayout.setScale(1.6);
	}

	protected void unregisterHomeReceiver() {
		// When the extra is absent, portraitPath is null and the decode result is not checked for
		// null here.
		portraitPath = getIntent().getStringExtra("protraitPath");

		PermissionHelper.requestStoragePermission(this, new PermissionCallback() {
			@Override
			public void onGranted() {
				new AsyncTask<Void, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Void... arg0) {
						// The decode asks for a 1440 by 1440 size and stores the bitmap in the
						// field so that rotation and saving can use it later.
						cropBitmap = BitmapUtils
								.decodeSampledBitmap(portraitPath, 1440,
										1440);
						return cropBitmap;
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						// The view is told that loading is over before it gets the bitmap.
						cropImageView.setIniting(false);
						cropImageView.setImageBitmap(cropBitmap);
					}
				}.execute();
			}

			@Override
			public void onDenied() {
				Toast.makeText(getApplicationContext(), "没有读取存储空间的权限", Toast.LENGTH_SHORT).show();
				// Without storage access the picture cannot be read, so the screen closes.
				PhotoScanActivity.this.finish();
			}
		});
	}

	protected void bindListeners() {
		backButton.setOnClickListener(clickListener);
		useButton.setOnClickListener(clickListener);
		leftRotateButton.setOnClickListener(clickListener);
		rightRotateButton.setOnClickListener(clickListener);
	}

	// 旋转图片
	private void rotateBitmap(final int angle) {
		// A 90 or -90 turn swaps width and height, e.g. 1440×900 becomes 900×1440. The old bitmap
		// is recycled only after the rotated copy is shown.
		new AsyncTask<Void, Void, Bitmap>() {
			private Bitmap oldBitmap;

			@Override
			protected Bitmap doInBackground(Void... voids) {
				// While cropBitmap is still null, because it is not yet decoded or decoding
				// failed, nothing is turned and the view is given null.
				if (cropBitmap != null) {
					Matrix matrix = new Matrix();

					matrix.postRotate(angle);
					Bitmap rotatedBitmap = Bitmap.createBitmap(cropBitmap, 0, 0,
							cropBitmap.getWidth(), cropBitmap.getHeight(), matrix,
							true);
					oldBitmap = cropBitmap;
					cropBitmap = rotatedBitmap;
				}
				return cropBitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// If the activity is finishing, the view is not touched and the old bitmap is not
				// recycled.
				if (!PhotoScanActivity.this.isFinishing()) {
					cropImageView.setIniting(false);
					cropImageView.setImageBitmap(cropBitmap);
					if (oldBitmap != null) {
						oldBitmap.recycle();
					}
				}
			}
		}.execute();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == ContactResources.IdRes.photo_cut_back_button) {
				finish();
			} else if (id == ContactResources.IdRes.photo_cut_use_button) {
				// Disabled so a second tap cannot start a second upload. It is enabled again in
				// onPostExecute or in the no-network branch.
				useButton.setEnabled(false);
				if (NetworkUtil.isNetworkAvailable(PhotoScanActivity.this)) {
					PhotoScanActivity.this.showProgressDialog("正在处理，请稍后......");
					AsyncTask<Void, Void, ScanResponseModel> parseTask = new AsyncTask<Void, Void, ScanResponseModel>() {
						@Override
						protected ScanResponseModel doInBackground(Void... path) {

							// Each step can end the chain with null: no bitmap or a write error,
							// an empty compressed string, or an HttpException or JSONException
							// from the request. Any of these reaches onPostExecute as null and
							// shows the failure toast.
							savedImagePath = saveCropToFile();

							if (savedImagePath != null) {
								encodedImage = BitmapUtils.compressPicture(savedImagePath, true);

								if (!TextUtils.isEmpty(encodedImage)) {
									try {
										return CardSyncApi.recognizeCard(encodedImage);
									} catch (HttpException | JSONException e) {
										e.printStackTrace();
									}
								}
							}
							return null;
						}

						@Override
						protected void onPostExecute(ScanResponseModel result) {
							super.onPostExecute(result);
							if (!isFinishing()) {
								useButton.setEnabled(true);
								// The result is acted on only while the dialog field from
								// BaseActivity is set. Otherwise the button is enabled again and
								// the result is dropped.
								if (dialog != null) {
									dismissDialog();
									// A response counts as a success only when it is non-null and
									// has code 0.
									if (result != null && result.getCode() == 0) {
										ScanAddClientActivity.start(PhotoScanActivity.this, 4, result.getContactInfo());
										finish();
									} else {
										Toast.makeText(PhotoScanActivity.this, "识别失败", Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					};

					parseTask.execute();
				} else {
					useButton.setEnabled(true);
					Toast.makeText(PhotoScanActivity.this, "没有网络，无法识别名片", Toast.LENGTH_SHORT).show();
				}
			} else if (id == ContactResources.IdRes.iv_left) {
				rotateBitmap(-90);
			} else if (id == ContactResources.IdRes.iv_right) {
				rotateBitmap(90);
			}
		}
	};

	/**
	 * Returns the absolute path of a new JPEG named by System.currentTimeMillis() in the card
	 * cache folder. It returns null when there are no crop bytes or when any step throws.
	 */
	private String saveCropToFile() {
		String path = null;
		File file = null;
		byte[] bytes = getCropBytes();
		if (bytes != null) {
			try {
				path = FileUtils.getCardCacheDir().getAbsolutePath() + File.separator +
						System.currentTimeMillis() + ".jpg";
				file = new File(path);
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
				path = null;
			}
		}
		return path;
	}

	/**
	 * The bytes come from the view's clipped bitmap at JPEG quality 100, not from cropBitmap
	 * itself. The null check only guards against no picture being loaded.
	 */
	private byte[] getCropBytes(){
		if(cropBitmap == null){
			return null;
		}
		byte[] bytes = null;
		Bitmap bitmap = cropImageView.getClipBitmapFromDrawable();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bytes = bos.toByteArray();
		return bytes;
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so that its window does not outlive the
		// activity.
		dismissDialog();
		super.onDestroy();
		if (cropImageView != null) {
			// Removes the drawable so the view stops holding the bitmap.
			cropImageView.setImageDrawable(null);
		}
	}
}
