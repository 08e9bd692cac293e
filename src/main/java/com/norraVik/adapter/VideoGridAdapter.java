/*
 * Shows videos in a grid, each cell with a name, a thumbnail and a selection box. Selection is
 * kept in the VideoSelectListFG held by the main app, and thumbnails load through that object's
 * bitmap cache, so both are shared beyond this adapter. Ticking a box adds the video to the shared
 * selection up to a limit of 9, and unticking removes it. Type 1 hides the boxes, and an attached
 * FileSelectVideoSelectView is refreshed whenever the data set changes.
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
import com.norraVik.objmgr.foreground.VideoSelectListFG;
import com.norraVik.view.webdisk.FileSelectVideoSelectView;
import com.norraVik.viewData.VideoItem;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.norraVik.widget.checkbox.OnCheckChangeListener;
import com.norraVik.widget.checkbox.PhotoSelectImageCheckBox;

import java.util.ArrayList;

public class VideoGridAdapter extends BaseAdapter{
	private BaseActivity m_act;
	private ArrayList<VideoItem> mList;
	private BitmapCache cache;
	private VideoSelectListFG selectListFG;
	private FileSelectVideoSelectView mFileSelectVideoSelectView = null;
	private int m_type = 0;

	public VideoGridAdapter(BaseActivity act, ArrayList<VideoItem> _list, int _type) {
		mList = _list;
		m_act = act;
		selectListFG = m_act.getMainApp().getVideoSelectListFG();
		cache = selectListFG.getBitmapCache();
		
		m_type = _type;
	}
	
	public void setFileSelectVideoSelectView(FileSelectVideoSelectView _view) {
		mFileSelectVideoSelectView = _view;
	}

	@Override
	public void notifyDataSetChanged() {
		// The attached page is refreshed before the grid views are redrawn; with no view attached,
		// this behaves like the base method.
		if (mFileSelectVideoSelectView != null) {
			mFileSelectVideoSelectView.refreshPage();
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mList == null) ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(m_act, R.layout.video_item, null);

			holder.iv = (ImageView) convertView.findViewById(R.id.imageView_video);
			holder.tv = (TextView) convertView.findViewById(R.id.textView_video);
			holder.setCheckbox((PhotoSelectImageCheckBox) convertView.findViewById(R.id.checkbox_select_item));

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		VideoItem item = mList.get(position);
		// The box state comes from the item on each bind, so a recycled cell shows the selection
		// of the video it now holds.
		if (item.isSelected()) {
			holder.box.setChecked(true);
		} else {
			holder.box.setChecked(false);
		}
		// The box is tagged with its current item because its listener is set once per holder and
		// reads the item from the tag when the state changes.
		holder.box.setTag(item);
		// 类型为1时隐藏选择框
		holder.box.setVisibility(m_type == 1 ? View.GONE : View.VISIBLE);
		holder.tv.setText(item.getFileName());
		// The tag lets the load callback check that a finished bitmap still belongs to the video
		// this cell now shows.
		holder.iv.setTag(item.getVideoId());

		cache.load(holder.iv, m_act.getMainApp(), item.getVideoId(), callback);
		return convertView;
	}
	
	
	BitmapCache.LoadCallback callback = new BitmapCache.LoadCallback() {

		@Override
		public void onLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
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
		private TextView tv;
		private PhotoSelectImageCheckBox box;

		void setCheckbox(PhotoSelectImageCheckBox _box) {
			box = _box;

			box.setOnCheckChangeListener(new OnCheckChangeListener() {

				@Override
				public void onCheckChanged(BaseImageCheckBox imageCheckBox, boolean isChecked) {
					VideoItem _item = (VideoItem) imageCheckBox.getTag();
					if (isChecked) {
						// When 9 or more videos are already selected, the tick is undone and a
						// toast is shown instead of adding the item. For example, with 9 chosen, a
						// tenth tick leaves the count at 9.
						if (selectListFG.getSelectedSize() >= 9) {
							box.setChecked(false);
							m_act.showToast(m_act.getStringRes(R.string.metion_max_upload_size));
						} else {
							selectListFG.addSelectedItemByImageCheckBox(_item);
						}
					} else{
					    selectListFG.removeSelectedItemByImageCheckBox(_item);
					}
				}
			});
		}
	}
}
