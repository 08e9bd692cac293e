/*
 * Shows the photos currently selected in the shared PhotoSelectListFG, reading the count and each
 * item from it by position. Bitmaps load through this adapter's own BitmapCache, and the callback
 * sets a bitmap only when it still matches the cell's item.
 */
package com.norraVik.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.BitmapCache;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.objmgr.foreground.PhotoSelectListFG;
import com.norraVik.viewData.ImageItem;

public class ImageSelectedAdapter extends BaseAdapter{
	private BaseActivity m_act;
	private PhotoSelectListFG selectedFG;
	private BitmapCache cache;
	
	public ImageSelectedAdapter(BaseActivity _act) {
		m_act = null;
		selectedFG = null;
		
		m_act = _act;
		selectedFG = m_act.getMainApp().getPhotoSelectListFG();
		// A private cache, so clearing it affects only this adapter.
		cache = new BitmapCache();
		cache.clear();
	}

	@Override
	public int getCount() {
		// A null selected map counts as no items.
		return selectedFG.getSelectedMap() == null ? 0 : selectedFG.getSelectedSize();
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
		Holder holder = null;

		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(m_act, R.layout.photo_selected_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.imageView_photo);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ImageItem item = selectedFG.getSelectedItem(position);
		convertView.setTag(holder);
		// The ImageView carries its item so the load callback can check that the bitmap still
		// belongs to this cell.
		holder.iv.setTag(item);
		// The thumbnail path, original path and current album name all go to the cache. The
		// callback then compares its first param with the original path.
		cache.displayBmp(holder.iv, item.getThumbnailPath(), item.getImagePath(), selectedFG.getCurrentAlbumName(), callback);
		return convertView;
	}
	
	BitmapCache.LoadCallback callback = new BitmapCache.LoadCallback() {
		@Override
		public void onLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
			if ((imageView == null) || (bitmap == null)){
				CCLog.e("callback, bmp null");
				return;
			}

			String url = (String) params[0];
			ImageItem _item = (ImageItem) imageView.getTag();
			// A mismatch means the ImageView was rebound to another item while the load was
			// running, so the bitmap is dropped.
			if ((url != null) && (url.equals(_item.getImagePath()))) {
				imageView.setImageBitmap(bitmap);
			} else {
				CCLog.e("callback, bmp not match");
			}
		}
	};

	public class Holder {
		private ImageView iv;

		public ImageView getImageView() {
			return iv;
		}
	}
}
