/*
 * Lists the device's image albums in a pull-to-refresh list and, when one is tapped, hands its
 * images to the shared photo-selection state before opening the photo picker. attachActivity
 * resolves the activity, clears earlier selections and cached bitmaps in the shared
 * PhotoSelectListFG, and initialises the AlbumHelper. onCreateView then builds the adapter from
 * that helper's buckets, so it relies on attachActivity having run first. Tapping an album sorts
 * its images newest first, stores the list and album name in PhotoSelectListFG, and switches
 * activity, passing m_type on.
 */
package com.norraVik.view.webdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.webdisk.FileSelectAlbumActivity;
import com.norraVik.adapter.ImageBucketAdapter;
import com.norraVik.misc.AlbumHelper;
import com.norraVik.objmgr.foreground.PhotoSelectListFG;
import com.norraVik.view.BaseView;
import com.norraVik.viewData.ImageBucket;
import com.norraVik.viewData.ImageItem;
import com.norraVik.widget.bar.PageHeaderBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileSelectAlbumView extends BaseView
{
	public FileSelectAlbumView()
	{
		super.setResID(RES_ID);
	}

	@Override
	public void attachActivity(BaseActivity _activity)
	{
		super.attachActivity(_activity);
		m_act = (FileSelectAlbumActivity)_activity;
		mPhotoFG = m_act.getMainApp().getPhotoSelectListFG();
		// Clearing here means every entry into the album list starts with no photos selected and
		// an empty bitmap cache.
		mPhotoFG.clearAllSelectedMapAndList();
		mPhotoFG.getBitmapCache().clear();
		helper = AlbumHelper.getHelper();
		helper.init(m_act.getApplicationContext());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// 初始化Header
		m_header = new PageHeaderBar(m_view);
		m_header.setRightBtnVisibility(false);
		m_header.setLeftBtnBackGroundResWithoutChange(R.drawable.cc_btn_return_nor);
		
		pullListView = (PullToRefreshListView)m_view.findViewById(R.id.ambum_pull);
		
		// initListener may run before initAdapter because the item listener reads m_adapter only
		// when a row is clicked.
		initListener();
		initAdapter();
		pullListView.setAdapter(m_adapter);
		
		return m_view;
	}
	
	private void initAdapter()
	{
		m_adapter = new ImageBucketAdapter(m_act,helper.getImagesBucketList(true));
	}

	private static final int RES_ID = R.layout.photoalbum;
	private FileSelectAlbumActivity m_act = null;
	private PageHeaderBar m_header = null;
	private AlbumHelper helper ;
	private PullToRefreshListView pullListView = null;
	private ImageBucketAdapter m_adapter;
	private PhotoSelectListFG mPhotoFG = null;
	private int m_type = 0;

	public static FileSelectAlbumView newFileSelectAlbumView(BaseActivity _act)
	{
		FileSelectAlbumView _ret = new FileSelectAlbumView();
		_ret.attachActivity(_act);
		
		return _ret;
	}

	

	
	private void initListener()
	{
		m_header.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_act.backAndRelease();
			}
		});
		
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				ImageBucket item = m_adapter.getItemByPosition(position);
			
				
			    List<ImageItem> list = item.getImageList();
                // newest first
                Collections.sort(list, new Comparator<ImageItem>() {

					@Override
					public int compare(ImageItem _item1, ImageItem _item2) {
						// Negating the natural comparison reverses ascending order, so an image
						// added later sorts ahead of an earlier one; Collections.sort reorders the
						// returned list in place, and that same list object is stored next.
						return - _item1.getDateAdded().compareTo(_item2.getDateAdded());
					}
		
				});
				// The select and preview views later read this list as the current album's images.
				mPhotoFG.setCurrentImageList(list);
				mPhotoFG.setCurrentAlbumName(item.getBucketName());
				// m_type is forwarded unchanged; it stays 0 unless setType was called.
				ActivitySwitcher.switchToFileSelectPhotoSelectActivity(m_act, m_type);
			}

		
			
		});
	}

	@Override
	public void onShow() 
	{
		// Resets the original-photo flag each time the album list is shown.
		mPhotoFG.setIsUploadOriginalPhoto(false);
	}

	public void setType(int _type) 
	{
		m_type = _type;
	}




	
}
