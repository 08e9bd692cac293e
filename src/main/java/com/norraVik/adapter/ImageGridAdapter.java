/*
 * Binds a list of photo items to a grid of cells, each with an image and a selection checkbox.
 * getView reuses cells through Holder and loads each item's thumbnail through Universal Image
 * Loader when it has one, or else the full image. If a thumbnail fails, the full image is loaded
 * instead. Checkbox changes go into the shared PhotoSelectListFG, which caps how many photos can
 * be selected. The display options and loader configuration are static, so the first instance
 * builds them and later instances reuse them. notifyDataSetChanged also refreshes whichever of the
 * two attached select views is set.
 */
package com.norraVik.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.BitmapCache;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.objmgr.foreground.PhotoSelectListFG;
import com.norraVik.view.PhotoSelectView;
import com.norraVik.view.webdisk.FileSelectPhotoSelectView;
import com.norraVik.viewData.ImageItem;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.norraVik.widget.checkbox.OnCheckChangeListener;
import com.norraVik.widget.checkbox.PhotoSelectImageCheckBox;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.NotFitRoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Hashtable;
import java.util.LinkedList;

public class ImageGridAdapter extends BaseAdapter{
	/**
	 * The caller's list is held by reference, so changes to it appear in the grid after
	 * notifyDataSetChanged.
	 */
	private LinkedList<ImageItem> mList;
	private PhotoSelectView mSelectView;
	private FileSelectPhotoSelectView mFileSelectPhotoSelectView;
	private PhotoSelectListFG selectListFG;
	private BitmapCache cache;
	ImageLoader m_loader = null;
	private BaseActivity m_act = null;
	/**
	 * Maps each original image path to its thumbnail path. getView fills it for items that have a
	 * thumbnail, and the failure listener reads it to tell whether a failed URI was that cell's
	 * thumbnail.
	 */
	private Hashtable<String, String> mImageToThumTable;
	/**
	 * Shared by all instances: memory and disk caching, placeholder drawables for loading, empty
	 * URI and failure, and power-of-two downsampling.
	 */
	private static DisplayImageOptions m_imageOption = null;
	private static ImageLoaderConfiguration m_imageConfig = null;

	public ImageGridAdapter(BaseActivity act, LinkedList<ImageItem> _list) {
		mSelectView = null;
		mFileSelectPhotoSelectView = null;
		m_loader = null;
		mList = _list;
		mImageToThumTable = new Hashtable<String, String>();
		m_act = act;
		// The checkbox listener in Holder writes selections into this app-wide object, so the
		// selection is shared beyond this adapter.
		selectListFG = m_act.getMainApp().getPhotoSelectListFG();
		cache = selectListFG.getBitmapCache();

		m_loader = ImageLoader.getInstance();
		if (m_imageOption == null) {
			m_imageOption = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.showImageForEmptyUri(R.drawable.image_default_load_fail)
					.showImageOnFail(R.drawable.image_default_load_fail)
					.showImageOnLoading(R.drawable.image_default_loading)
					.resetViewBeforeLoading(true).cacheOnDisc(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.bitmapConfig(Bitmap.Config.ARGB_8888)
					.displayer(new NotFitRoundedBitmapDisplayer(0)).build();
		}

		if (m_imageConfig == null) {
			m_imageConfig = new ImageLoaderConfiguration.Builder(m_act)
					.threadPriority(3).denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.writeDebugLogs().build();
		}
		// Must run before the first displayImage call in getView.
		m_loader.init(m_imageConfig);
	}

	public void setPhotoSelectView(PhotoSelectView _view) {
		mSelectView = _view;
	}

	public void setFileSelectPhotoSelectView(FileSelectPhotoSelectView _view) {
		mFileSelectPhotoSelectView = _view;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return mList == null ? 0 : (mList.size());
	}

	@Override
	public Object getItem(int postion) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the anonymous loading listener below can reach this cell's ImageView.
		final Holder holder;

		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(m_act, R.layout.photo_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.imageView_photo);
			holder.setCheckbox((PhotoSelectImageCheckBox) (convertView
					.findViewById(R.id.checkbox_select_item)));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final ImageItem item = mList.get(position);
		// The checked state is set on every bind because a recycled cell still shows the previous
		// item's state.
		if (item.isSelected()) {
			holder.box.setChecked(true);
		} else {
			holder.box.setChecked(false);
		}
		// The single listener attached in Holder reads this tag to find which item a recycled
		// checkbox now belongs to.
		holder.box.setTag(item);
		// The failure listener reads this tag to build the fallback URI and to check that the view
		// still shows this item.
		holder.iv.setTag(item.getImagePath());

		// caution: original image path
		String _imagePath = item.getImagePath();
		String _thumImagePath = item.getThumbnailPath();
		Log.i("hmh", "ImageGridAdapter, loadImage, image=" + _imagePath
				+ ", thum=" + _thumImagePath);
		if ((_thumImagePath != null) && (_thumImagePath.length() != 0)) {
			mImageToThumTable.put(_imagePath, _thumImagePath);
			m_loader.displayImage("file://" + _thumImagePath, holder.iv,
					m_imageOption, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							Log.i("hmh", "ImageLoader, onLoadStarted, url="
									+ imageUri);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							String message = null;
							// The reason is turned into text for the log only. Any type not listed
							// leaves message null.
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							}
							Log.i("hmh", "ImageLoader, onLoadFailed, url="
									+ imageUri + ", failReason=" + message);

							// thumbnail failed: fall back to the original image
							String _tag = (String) view.getTag();
							if (_tag != null && _tag.length() != 0) {
								String _thumImagePath = "file://" + mImageToThumTable.get(_tag);
								if ((_thumImagePath != null)
										&& (_thumImagePath.equals(imageUri))) {
									// This load has no listener, so if the original also fails,
									// the options show the failure drawable.
									m_loader.displayImage("file://" + _tag,
											holder.iv, m_imageOption);
								}
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							Log.i("hmh", "ImageLoader, onLoadComplete, url="
									+ imageUri);
						}
					});
		} else {
			// Without a thumbnail the original is loaded directly, and failures are only logged.
			m_loader.displayImage("file://" + _imagePath, holder.iv,
					m_imageOption, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							Log.i("hmh", "ImageLoader, onLoadStarted, url="
									+ imageUri);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							Log.i("hmh", "ImageLoader, onLoadFailed, url="
									+ imageUri + ", failReason="
									+ failReason.getType());
						}
					});
		}

		return convertView;
	}

	/**
	 * Sets the bitmap only when the first param equals the ImageView's tag, the original path set
	 * in getView. A bitmap that finishes after its cell was rebound is therefore dropped.
	 */
	BitmapCache.LoadCallback callback = new BitmapCache.LoadCallback() {
		@Override
		public void onLoaded(ImageView imageView, Bitmap bitmap,
				Object... params) {
			if ((imageView == null) || (bitmap == null)){
				CCLog.e("callback, bmp null");
				return;
			}

			String url = (String) params[0];
			if ((url != null) && (url.equals((String) imageView.getTag()))) {
				imageView.setImageBitmap(bitmap);
			} else {
				CCLog.e("callback, bmp not match");
			}
		}
	};

	@Override
	public void notifyDataSetChanged() {
		// The attached pages are refreshed first, then the base class rebinds the grid's cells.
		if (mSelectView != null) {
			mSelectView.refreshPage();
		}

		if (mFileSelectPhotoSelectView != null) {
			mFileSelectPhotoSelectView.refreshPage();
		}

		super.notifyDataSetChanged();
	}

	/**
	 * Refreshes the attached pages without notifying the grid's observers, so the grid's cells are
	 * not rebound.
	 */
	public void notifyDataSetChangedOnlyMainView() {
		if (mSelectView != null) {
			mSelectView.refreshPage();
		}

		if (mFileSelectPhotoSelectView != null) {
			mFileSelectPhotoSelectView.refreshPage();
		}
	}

	/**
	 * Holds one cell's views. Its checkbox listener is attached once, when the cell is created,
	 * and finds the current item through the checkbox's tag.
	 */
	class Holder {
		private ImageView iv;
		private PhotoSelectImageCheckBox box;

		void setCheckbox(PhotoSelectImageCheckBox _box) {
			this.box = _box;
			box.setOnCheckChangeListener(new OnCheckChangeListener() {
				@Override
				public void onCheckChanged(BaseImageCheckBox imageCheckBox,
						boolean isChecked) {
					ImageItem _item = (ImageItem) imageCheckBox.getTag();
					// The size is read before adding. With 9 already selected, a tenth check is
					// reverted and a toast is shown. With 8 selected, the item is added.
					if (isChecked) {
						// at most 9 pictures can be selected
						if (selectListFG.getSelectedSize() >= 9) {
							box.setChecked(false);
							m_act.showToast(m_act
									.getStringRes(R.string.metion_max_upload_size));
						} else {
							selectListFG.addSelectedItemByImageCheckBox(_item);
						} 
					} else {
						selectListFG.removeSelectedItemByImageCheckBox(_item);
					}
				}
			});
		}
	}
}
