package com.norraVik.widget.bar;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.CCMacro;
import com.norraVik.misc.ImageProcess;
import com.norraVik.widget.GridPager;
import com.norraVik.widget.GridPagerItem;
import com.norraVik.widget.GridPagerItemViewHolder;
import com.norraVik.widget.GridPagerOnClickListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Face picker with 7 by 3 = 21 cells per page. The last cell of every page is a delete item.
 */
public class FaceGridPager extends GridPager {
	private static final int COLUMNS = 7;
	private static final int LINES = 3;

	private AssetManager m_assetManager = null;

	public FaceGridPager(BaseActivity _context) {
		super(_context);

		m_assetManager = _context.getAssets();
		
		ArrayList<GridPagerItem> _items = new ArrayList<GridPagerItem>();
		String[] _fnList = null;
		try {
			_fnList = m_assetManager.list("png_face");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// the last cell of every page is the delete button
		int _pageItemNum = COLUMNS * LINES;
		int _index = 0;
		int _pageIndex = 0;
		// Every asset name listed advances _index. A page's last slot gets the delete item, and
		// the face that would fall there moves to the first slot of the next page.
		for (String _str : _fnList) {
			if (_index == _pageItemNum - 1) {
				_items.add(new FaceItem(FaceItem.DELETE, "delete"));
				_items.add(new FaceItem(FaceItem.NORMAL, CCMacro.getPngFaceAssertPath(_str)));
				++_pageIndex;
				_index = 0;
				
			} else {
				_items.add(new FaceItem(FaceItem.NORMAL, CCMacro.getPngFaceAssertPath(_str)));
				
			}
			++_index;
			if (_index == _pageItemNum) {
				++_pageIndex;
				_index = 0;
			}
		}
		// Pads the last page with blanks up to slot 19 and puts delete in slot 20. With 45 names,
		// two pages take 40 faces and five faces start page 3, so 15 blanks and one delete follow,
		// 63 cells in all. If the count is a nonzero multiple of 20, the last page is already full
		// of faces and only its delete is added.
		for (int i = _index; i < _pageItemNum; ++i) {
			if (i == _pageItemNum - 1) {
				_items.add(new FaceItem(FaceItem.DELETE, "delete"));
				
			} else {
				_items.add(new FaceItem(FaceItem.BLANK, "blank"));
				
			}
		}

		init(COLUMNS, LINES, _items);

		this.setOnClickListener(new GridPagerOnClickListener() {

			@Override
			public void onItemClick(GridPagerItem _item) {
				FaceItem _faceItem = (FaceItem) _item;

				switch (_faceItem.getType()) {
				case FaceItem.DELETE:

					break;
				case FaceItem.SEND:
					break;
				}
			}
		});
	}

	@Override
	public GridPagerItemViewHolder newGridPagerItemViewHolder(View _view) {
		return new FaceItemViewHolder(_view);
	}

	@Override
	public int getGridPagerItemLayoutID() {
		return R.layout.face_item;
	}

	/**
	 * The type decides how the cell is drawn. m_fn is an asset path only for NORMAL items and a
	 * fixed label for the others.
	 */
	class FaceItem extends GridPagerItem {
		public static final int NORMAL = 0;
		public static final int DELETE = 1;
		public static final int SEND = 2;
		public static final int BLANK = 3;

		private int m_type = NORMAL;
		private String m_fn = null;

		public FaceItem(int _type, String _fn) {
			super();

			m_type = _type;
			m_fn = _fn;
		}

		public String getFileName() {
			return m_fn;
		}

		/**
		 * Every "png" in the stored name is replaced, so "a/png/1.png" gives "a/gif/1.gif".
		 */
		public String getFileGifName() {
			return m_fn.replace("png", "gif");
		}

		public int getType() {
			return m_type;
		}
	}

	class FaceItemViewHolder extends GridPagerItemViewHolder {

		private ImageView m_image = null;

		public FaceItemViewHolder(View _view) {
			super(_view);

			m_image = (ImageView) _view.findViewById(R.id.face);
		}

		@Override
		public void setValue(GridPagerItem _item) {
			FaceItem _faceItem = (FaceItem) _item;

			switch (_faceItem.getType()) {
			case FaceItem.NORMAL:
				Drawable _dr = null;
				try {
					// If opening or decoding the asset fails, the ImageView keeps whatever image
					// it last showed.
					InputStream _is = m_assetManager.open(_faceItem.getFileName());
					_dr = ImageProcess.decodeDrawableInputStream(FaceGridPager.this.getBaseActivity(), _is);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (_dr != null) {
					m_image.setImageDrawable(_dr);
				}
				break;
			case FaceItem.DELETE:
				m_image.setImageResource(R.drawable.del_face);
				break;
			case FaceItem.SEND:
				m_image.setImageResource(R.drawable.send_face);
				break;
			case FaceItem.BLANK:
				m_image.setImageResource(R.drawable.blank_face);
				break;
			}
		}

	}
}
