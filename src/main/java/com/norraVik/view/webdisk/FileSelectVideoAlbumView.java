package com.norraVik.view.webdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.VideoBucketAdapter;
import com.norraVik.misc.MediaAlbumHelper;
import com.norraVik.objmgr.list.VideoSelectManager;
import com.norraVik.viewData.VideoGroup;
import com.norraVik.viewData.VideoItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The video folders of the phone. Tapping a folder hands its videos to the VideoSelectManager and
 * opens the video picker with the select type this screen was opened with (the type says where
 * the chosen videos go: chat, web page, work task, netdisk, attachment...).
 */
public class FileSelectVideoAlbumView extends com.norraVik.view.BaseView {
	private BaseActivity hostActivity = null;
	private PullToRefreshListView listView = null;
	private VideoBucketAdapter adapter = null;
	private VideoSelectManager videoSelector = null;
	private int selectType = 1;

	public FileSelectVideoAlbumView() {
		super();
		this.setLayoutResId(R.layout.photoalbum);
	}

	public static FileSelectVideoAlbumView create(BaseActivity activity) {
		FileSelectVideoAlbumView view = new FileSelectVideoAlbumView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);
		this.hostActivity = activity;
		this.videoSelector = activity.getMainApp().getVideoSelectManager();
		MediaAlbumHelper.getInstance().init(activity.getApplicationContext());
	}

	/** The select type passed on to the video picker. */
	public void setSelectedPosition(int selectType) {
		this.selectType = selectType;
	}

	public int getSelectType() {
		return this.selectType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		this.listView = (PullToRefreshListView) this.rootView.findViewById(R.id.ambum_pull);

		List<VideoGroup> groups = MediaAlbumHelper.getInstance().getVideoBuckets(true);

		RelativeLayout noDataPageRl = (RelativeLayout) this.rootView.findViewById(R.id.noDataPageRl);
		noDataPageRl.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
		((ImageView) this.rootView.findViewById(R.id.noDataIv)).setImageResource(R.drawable.ic_no_image);
		((TextView) this.rootView.findViewById(R.id.noDataTextTv)).setText(R.string.no_album_data);

		this.adapter = new VideoBucketAdapter(this.hostActivity, groups);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh header is row 0, so the adapter maps position 1 to the
				// first folder.
				if (position < 1 || position > adapter.getCount()) {
					return;
				}
				VideoGroup group = adapter.getItemByPosition(position);
				List<VideoItem> videos = group.getVideos();
				videoSelector.setVideos(videos == null ? new ArrayList<VideoItem>() : new ArrayList<VideoItem>(videos));
				videoSelector.setKeyword(group.getName());
				ActivitySwitcher.openFileSelectVideoSelect(hostActivity, selectType);
			}
		});
		return this.rootView;
	}

	@Override
	public void onShow() {
		super.onShow();
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.hostActivity.backAndRelease();
		}
		return true;
	}
}
