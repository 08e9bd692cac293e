/*
 * Lists the device's photo folders and, when one is tapped, hands its images sorted newest first
 * to the app-wide image selection manager, then opens the photo selection screen. The folder list
 * is read once in onCreateView from the MediaAlbumHelper singleton, which attachActivity
 * initialises with the application context. An empty list shows the no-data panel, but the adapter
 * is still built and attached. onShow clears the manager's refresh flag and redraws the list.
 */
package com.norraVik.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.PhotoFolderAdapter2;
import com.norraVik.misc.MediaAlbumHelper;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.viewData.ImageFolder;
import com.norraVik.viewData.ImageItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("ValidFragment")
public class PhotoAlbumView extends BaseView {
	private BaseActivity hostActivity = null;
	private PullToRefreshListView listView = null;
	private PhotoFolderAdapter2 adapter = null;// 相册列表适配器
	/**
	 * Shared selection state taken from the main app; it receives the tapped folder's sorted
	 * images and its folder path.
	 */
	private ImageSelectManager albumController = null;
	private MediaAlbumHelper albumLoader;

	public PhotoAlbumView() {
		super();
		this.setLayoutResId(R.layout.photoalbum);
	}

	public static PhotoAlbumView newInstance(BaseActivity ba) {
		PhotoAlbumView newAcF = new PhotoAlbumView();
		newAcF.attachActivity(ba);
		return newAcF;
	}

	@Override
	public void attachActivity(BaseActivity baseActivity) {
		super.attachActivity(baseActivity);
		this.hostActivity = baseActivity;
		this.albumController = this.hostActivity.getMainApp().getImageSelectManager();

		// The helper is a singleton initialised on every attach, and it receives the application
		// context rather than the activity.
		this.albumLoader = MediaAlbumHelper.getInstance();
		this.albumLoader.init(this.hostActivity.getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.listView = (PullToRefreshListView) this.rootView.findViewById(R.id.ambum_pull); //相片夹清單
		
		RelativeLayout noDataPageRl = (RelativeLayout) this.rootView.findViewById(R.id.noDataPageRl);
		
		// Buckets are read synchronously here with argument true, and the same list feeds both the
		// empty-state check and the adapter.
		List<ImageFolder> imageFolderList = albumLoader.getImageBuckets(true);

		// Only the panel's visibility depends on the data; its icon and text below are set whether
		// or not the list is empty.
		noDataPageRl.setVisibility(imageFolderList.isEmpty() ? View.VISIBLE : View.GONE);

		ImageView noDataIv = (ImageView) this.rootView.findViewById(R.id.noDataIv);

		noDataIv.setImageResource(R.drawable.ic_no_image);

		TextView noDataTextTv = (TextView) this.rootView.findViewById(R.id.noDataTextTv);
		noDataTextTv.setText(R.string.no_album_data);

		// The adapter must exist before initAdapterListener runs, because that method registers
		// the click listener on it.
		this.createAdapter(imageFolderList);
		this.initAdapterListener();
		this.listView.setAdapter(this.adapter);
		return this.rootView;
	}

	private void createAdapter(List<ImageFolder> imageFolders) {
		this.adapter = new PhotoFolderAdapter2(this.hostActivity, imageFolders);
	}

	private void initAdapterListener() {
		this.adapter.setFolderClickListener(new PhotoFolderAdapter2.FolderClickListener() {
			@Override
			public void onFolderClick(int position) {
				ImageFolder clickFolder = PhotoAlbumView.this.adapter.getFolder(position);

				LinkedList<ImageItem> list = clickFolder.getImages();
				
				// The folder's own list is sorted in place, so the new order also stays on the
				// ImageFolder held by the adapter.
				Collections.sort(list, new Comparator() { //前处理，让来源的相片依取得时间排序
					
		            @Override
		            public int compare(Object arg0, Object arg1) {
		                return compareByDateAdded((ImageItem) arg0, (ImageItem) arg1);
		            }

					public int compareByDateAdded(ImageItem previous, ImageItem next) {
						// Negating the difference puts larger dateAdded values first: for 100 and
						// 200 the result is -(100-200)=100, so the item with 200 comes first.
						return -(int) (previous.getDateAdded() - next.getDateAdded());
					}
				});

				// Both values are set on the shared manager before the selection screen is opened.
				PhotoAlbumView.this.albumController.setImageList(list);
				PhotoAlbumView.this.albumController.setFolderPath(clickFolder.getFolderPath());
				ActivitySwitcher.openPhotoSelect(PhotoAlbumView.this.hostActivity);
			}
		});
	}

	@Override
	public void onShow() {
		// Each time the view is shown, the manager's refresh flag is cleared and the folder list
		// is redrawn.
		this.albumController.setNeedRefresh(false);
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: //返回箭头 按下后的行为
			this.hostActivity.backAndRelease();
			break;

		default:
			break;
		}
		// Returns true for every item, including IDs the switch ignores, so the menu event is
		// always reported as handled here.
		return true;
	}
}
