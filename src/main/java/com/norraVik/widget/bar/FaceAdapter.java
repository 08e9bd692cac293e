/*
 * Fills the pages of a GridPagerView with emoji cells, each showing either an image from the app
 * assets or one of three fixed icons. Asset images are decoded through the activity's AssetManager
 * on first bind and kept in an LRU cache keyed by file name, so returning to a page reuses them.
 * release drops the asset manager and empties the cache.
 */
package com.norraVik.widget.bar;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.BitmapUtils;
import com.norraVik.misc.Logger2;
import com.norraVik.widget.GridItemHolder;
import com.norraVik.widget.GridPagerView;
import com.norraVik.widget.PageItem;

import java.io.IOException;
import java.io.InputStream;

/**
 * App上表情表分页
 */
public class FaceAdapter extends GridPagerView {
	/**
	 * LruCache's default size counts entries, so at most 100 decoded faces are kept and the least
	 * recently used one is dropped first.
	 */
	private LruCache<String, Drawable> drawableCache = new LruCache<String, Drawable>(100);
	private AssetManager manager = null;

	@Override
	public int getLayoutRes() {
		return R.layout.face_item;
	}

	@Override
	public GridItemHolder createItemHolder(View convertView) {
		return new FaceViewHolder(convertView);
	}

	public void release() {
		manager = null;
		drawableCache.evictAll();
	}

	protected FaceAdapter(BaseActivity activity) {
		super(activity);
		manager = activity.getAssets();
	}

	class FaceViewHolder extends GridItemHolder {
		private ImageView faceView = null;

		FaceViewHolder(View itemView) {
			super(itemView);
			faceView = (ImageView) itemView.findViewById(R.id.face);
		}

		@Override
		public void bind(PageItem item) {
			Drawable face;
			FaceItem faceItem = (FaceItem) item;
			// Type 0 loads an asset and 1 to 3 pick fixed drawables; any other value leaves the
			// ImageView showing whatever the recycled holder last bound.
			switch (faceItem.getType()) {
			case 0: // 表情
				String fileName = faceItem.getFileName();
				face = drawableCache.get(fileName);
				if (face == null) {
					try {
						InputStream ims = manager.open(faceItem.getFileName());
						face = BitmapUtils.streamToDrawable(getActivity(), ims);
						drawableCache.put(fileName, face);
					} catch (IOException e) {
						// A failed open is only logged; face stays null and is not cached, so the
						// cell is cleared and the next bind tries the load again.
						Logger2.error("FaceGridPager IOException fileName="
								+ fileName);
					}
				}
				faceView.setImageDrawable(face);
				break;
			case 1: // 删除
				faceView.setImageResource(R.drawable.cc_btn_del_face);
				break;
			case 2: // 发送
				faceView.setImageResource(R.drawable.send_face);
				break;
			case 3: // 空
				faceView.setImageResource(R.drawable.blank_face);
				break;
			}
		}
	}

	class FaceItem extends PageItem {
		private String fileName;// 文件名
		private int type;

		String getFileName() {
			return fileName;
		}

		int getType() {
			return type;
		}
	}
}
