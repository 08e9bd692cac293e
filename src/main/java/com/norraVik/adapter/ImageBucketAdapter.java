/*
 * Lists local photo folders with a cover image, a name and a picture count, and loads the covers
 * through the Universal Image Loader singleton. The constructor sorts the given list in place and
 * builds display options and a loader configuration. These are kept in static fields and built
 * only while those fields are still null, then the loader is initialised. For each folder, getView
 * sorts its images newest first and uses the newest as the cover. It shows that image's thumbnail
 * when a path exists and falls back to the full image if the thumbnail fails to load. The fallback
 * is checked against a table from source path to thumbnail path that fills as rows are bound.
 */
package com.norraVik.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.BitmapCache;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.viewData.ImageBucket;
import com.norraVik.viewData.ImageItem;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.NotFitRoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * 显示本地照片文件夹列表
 */
public class ImageBucketAdapter extends BaseAdapter {
	private BaseActivity m_act = null;
	/**
	 * Static, so the first adapter builds the options and configuration and later instances reuse
	 * them.
	 */
	private static DisplayImageOptions m_imageOption = null;
	private static ImageLoaderConfiguration m_imageConfig = null;
	ImageLoader m_loader = null;

	/**
	 * Maps a cover's source path to its thumbnail path; the failure listener uses it to check that
	 * a failed URI is the thumbnail for the view's current tag.
	 */
	Hashtable<String, String> mImageToThumTable;


	/** 显示的列表 . */
	List<ImageBucket> dataList;
	/** 图片缓存类. */
	BitmapCache cache;

	/**
	 * 初始化显示类.
	 * 
	 * @param act
	 *            the act
	 * @param list
	 *            the list
	 */
	public ImageBucketAdapter(BaseActivity act, List<ImageBucket> list) {
		m_act = act;
		dataList = list;
		mImageToThumTable = new Hashtable<String, String>();

		// Sorts by rank: id "-1" ranks 0, name "Camera" ranks 1, all others 1000 and then compare
		// by name. For example, buckets Zoo, Camera and id -1 end up as id -1, Camera, Zoo.
		Collections.sort(list, new Comparator<ImageBucket>() {
			// A null id or a null name keeps rank 1000, and the id test comes before the name
			// test, so a bucket with id -1 named Camera ranks 0.
			private int getCompareNumber(String _id, String _name) {
				int _number = 1000;
				if (_name == null || _id == null) {
				} else if (_id.equals("-1")) {
					_number = 0;
				} else if (_name.equals("Camera")) {
					_number = 1;
				}
				return _number;
			}

			@Override
			public int compare(ImageBucket item1, ImageBucket item2) {
				int _number1 = getCompareNumber(item1.getBucketID(), item1.getBucketName());
				int _number2 = getCompareNumber(item2.getBucketID(), item2.getBucketName());

				if (_number1 == 1000 && _number2 == 1000) {
					String _name1 = item1.getBucketName();
					String _name2 = item2.getBucketName();
					if (_name1 == null || _name2 == null) {
						// With ranks equal, a null name sorts after a non-null one (1 - 0 = 1),
						// and two null names compare as equal.
						return (_name1 == null ? 1 : 0) - (_name2 == null ? 1 : 0);
					}
					return _name1.compareTo(_name2);
				}

				// Ranks only lie between 0 and 1000, so the subtraction cannot overflow.
				return (_number1 - _number2);
			}
		});

		cache = new BitmapCache();
		cache.clear();

		// The shared loader is initialised below with the shared configuration.
		m_loader = ImageLoader.getInstance();
		if (m_imageOption == null) {

			// Caches in memory and on disc, and shows image_default_loading while loading and
			// image_default_load_fail for an empty or failed URI. It decodes at power-of-two
			// sample sizes in ARGB_8888.
			m_imageOption = new DisplayImageOptions.Builder().cacheInMemory(true)
					.showImageForEmptyUri(R.drawable.image_default_load_fail).showImageOnFail(R.drawable.image_default_load_fail)
					.showImageOnLoading(R.drawable.image_default_loading).resetViewBeforeLoading(true).cacheOnDisc(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new NotFitRoundedBitmapDisplayer(0)).build();
		}

		if (m_imageConfig == null) {
			// LIFO order makes the most recently queued request run first, so the rows just
			// scrolled into view load before older ones.
			m_imageConfig = new ImageLoaderConfiguration.Builder(m_act).threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();

		}
		m_loader.init(m_imageConfig);

	}

	@Override
	public int getCount() {
		// Returns zero for a null list instead of throwing.
		int _count = 0;
		if (dataList != null) {
			_count = dataList.size();
		}
		return _count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null; buckets are read through getItemByPosition instead.
		return null;
	}

	public ImageBucket getItemByPosition(int position) {
		// Maps a list position to index position - 1, so callers must pass positions from 1 up;
		// position 1 gives the first bucket.
		return dataList.get(position - 1); // 去除第一行
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(m_act, R.layout.photo_folder_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.imageView_folder);
			holder.name = (TextView) convertView.findViewById(R.id.textView_folder_name);
			holder.count = (TextView) convertView.findViewById(R.id.textView_folder_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Here the position indexes dataList directly, unlike getItemByPosition.
		ImageBucket item = dataList.get(position);

		holder.count.setText(item.getCount() + m_act.getStringRes(R.string.zhang));
		holder.name.setText(item.getBucketName());

		if (item.getImageList() != null && item.getImageList().size() > 0) {
			List<ImageItem> _list = item.getImageList();
			// Sorts the bucket's own image list in place, newest date first, because the
			// comparison is negated; index 0 then becomes the cover. This runs on every bind.
			Collections.sort(_list, new Comparator<ImageItem>() {
				@Override
				public int compare(ImageItem lhs, ImageItem rhs) {
					return -(lhs.getDateAdded().compareTo(rhs.getDateAdded()));
				}
			});
			String thumbPath = _list.get(0).getThumbnailPath();
			String sourcePath = _list.get(0).getImagePath();

			// The tag holds the source path; the failure listener reads it back to decide whether
			// to fall back.
			holder.iv.setTag(sourcePath);

			if (thumbPath == null || thumbPath.length() == 0) {
				m_loader.displayImage("file://" + sourcePath, holder.iv, m_imageOption, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						Log.i("hmh", "ImageLoader, onLoadFail, url=" + imageUri);
					}

				});
			} else {
				// Recorded before loading so the failure listener can find the thumbnail for this
				// source path.
				mImageToThumTable.put(sourcePath, thumbPath);

				// Final copy so the anonymous listener can reach the row's image view.
				final Holder holder1 = holder;

				m_loader.displayImage("file://" + thumbPath, holder.iv, m_imageOption, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						Log.i("hmh", "ImageLoader, onLoadStarted, url=" + imageUri);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						String message = null;
						// Turns the failure type into a log message; any type not listed leaves
						// the message null.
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
						default:
							break;
						}
						Log.i("hmh", "ImageLoader, onLoadFailed, url=" + imageUri + ", failReason=" + message);

						// 缩略图失败时切换回原图
						String _tag = (String) view.getTag();
						// With no source path tagged, there is nothing to fall back to.
						if (_tag == null || _tag.length() == 0) {
							return;
						}
						String _thumImage = "file://" + mImageToThumTable.get(_tag);
						if (_thumImage == null || !_thumImage.equals(imageUri)) {
							return;
						}

						// The fallback load has no listener, so its own failure triggers no
						// further retry.
						m_loader.displayImage("file://" + _tag, holder1.iv, m_imageOption);

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Log.i("hmh", "ImageLoader, onLoadComplete, url=" + imageUri + ", bitmap=" + loadedImage);
					}
				});

			}

		} else {
			// A folder with no images gets a cleared cover, so a recycled view does not show
			// another folder's image.
			holder.iv.setImageBitmap(null);
			CCLog.e("no images in bucket " + item.getBucketName());
		}
		return convertView;
	}

	/**
	 * 图片缓存的回调方法
	 */
	BitmapCache.LoadCallback callback = new BitmapCache.LoadCallback() {
		@Override
		public void onLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
			// Applies the bitmap only when the first parameter equals the view's current tag, so a
			// result for a recycled view that now shows another path is dropped.
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals((String) imageView.getTag())) {
					(imageView).setImageBitmap(bitmap);
				} else {
					CCLog.e("callback, bmp not match");
				}
			} else {
				CCLog.e("callback, bmp null");
			}
		}
	};

	/**
	 * Caches a row's views, looked up once when the row is inflated and read back from the tag on
	 * reuse.
	 */
	class Holder {
		private ImageView iv;
		private TextView count;
		private TextView name;
	}

}
