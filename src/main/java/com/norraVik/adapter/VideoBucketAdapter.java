/*
 * Shows video folders sorted by name, each row with its video count, name and a cover thumbnail
 * loaded through a cache owned by this adapter. The cover is chosen on each bind by sorting the
 * folder's videos by modify date. The cache callback draws a bitmap only into an image view whose
 * tag still holds the matching video ID, so a recycled row does not show another folder's cover.
 */
package com.norraVik.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.BitmapCache;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.viewData.VideoGroup;
import com.norraVik.viewData.VideoItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoBucketAdapter extends BaseAdapter{

	List<VideoGroup> dataList;
	private BaseActivity m_act;
	BitmapCache cache;
	
	public VideoBucketAdapter(BaseActivity act, List<VideoGroup> list) {
		m_act = act;
		dataList = list;
		// Collections.sort reorders the caller's list in place, so the caller sees the name order
		// too.
		Collections.sort(list, new Comparator<VideoGroup>() {

			@Override
			public int compare(VideoGroup item1, VideoGroup item2) {
				return item1.getName().compareTo(item2.getName());
			}
		});
		cache = new BitmapCache();
		cache.clear();
	}
	
	@Override
	public int getCount() {
		return (dataList == null) ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	public VideoGroup getItemByPosition(int position) {
		// Positions here are one-based: position 1 returns the first folder, whereas getView
		// indexes dataList directly.
		return dataList.get(position - 1);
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

		VideoGroup item = dataList.get(position);
		holder.count.setText(item.getCount() + m_act.getStringRes(R.string.ge));
		holder.name.setText(item.getName());
		
		if (item.getVideos() != null && item.getVideos().size() > 0) {
			List<VideoItem> _list = item.getVideos();
			Collections.sort(_list, new Comparator<VideoItem>() {

                @Override
                public int compare(VideoItem lhs, VideoItem rhs) {
                    // The result is taken from the sign of the long difference rather than by
                    // casting it to int, so large date gaps cannot overflow. For example, dates
                    // 100 and 250 give -150 and so -1, which puts the earlier date first; the
                    // cover is therefore the video with the smallest modify date.
                    long _time = lhs.getModifyDate()- rhs.getModifyDate();
                    if(_time == 0){
                        return 0;
                    }
                    return _time < 0 ? -1 : 1;
                }
            });
			String videoID = _list.get(0).getVideoId();
			holder.iv.setTag(videoID);
			cache.load(holder.iv, m_act.getMainApp(), videoID, callback);
		}else{
			holder.iv.setImageBitmap(null);
			CCLog.e("no images in bucket " + item.getName());
		}

		return convertView;
	}
	
	BitmapCache.LoadCallback callback = new BitmapCache.LoadCallback() {

		@Override
		public void onLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				// params[0] is compared with the tag that getView set to the video ID before
				// loading. A mismatch means the view has since been bound to another folder, so
				// the bitmap is not drawn.
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					CCLog.e("callback, bmp not match");
				}
			} else {
				CCLog.e("callback, bmp null");
			}

		}
	};

	class Holder {
		private ImageView iv;
		private TextView name;
		private TextView count;
	}
}
