/*
 * Fills a search-result list with rows for the files held by a NetdiskFileListManager, and keeps
 * each row's views in a ViewHolder stored as the row's tag. getView binds rows as the list
 * scrolls. updateItemView rebinds one visible row in place, which only works after setListView has
 * been called. Matching parts of file names are shown in red and cached by name in highlightCache
 * until clearCache runs. Taps on a row's progress control become download or upload requests on
 * the NetdiskFileListFG, chosen by the item's state code.
 */
package com.norraVik.adapter.netdisk;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.list.NetdiskFileListFG;
import com.norraVik.objmgr.list.NetdiskFileListManager;
import com.norraVik.viewData.FileItemData;
import com.norraVik.widget.RoundProgressBar;

public class SearchFileAdapter extends BaseAdapter {
	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	
	private NetdiskFileListFG netDiskManager = null;
	private NetdiskFileListManager fileList = null;
	private ListView listView = null;
	
	/**
	 * Maps a file name to its displayed text. It is keyed by name alone, so an entry keeps the
	 * search key it was built with until clearCache empties it.
	 */
	private HashList<String, CharSequence> highlightCache = null;
	
	public SearchFileAdapter(BaseActivity activity, NetdiskFileListFG netDiskManager, NetdiskFileListManager fileList) {
		this.activity = activity;
		this.inflater = this.activity.getLayoutInflater();
		this.netDiskManager = netDiskManager;
		this.fileList = fileList;
		this.highlightCache = new HashList<String, CharSequence>();
	}
	
	public void clearCache() {
		if(this.highlightCache != null) {
			this.highlightCache.clear();
		}
	}
	
	/**
	 * Highlighting only happens when the list's parent key is "-1" or passes
	 * TransferTask.isValidKey; otherwise the plain name is returned and nothing is cached. Only
	 * the first case-insensitive match is marked. For example, name "MyReport.pdf" with key
	 * "report" gives startPos 2 and a red range from 2 to 8.
	 */
	private CharSequence buildHighlightedName(String name) {
		CharSequence target = name;
		String parentKey = this.fileList.getParentKey();
		if ("-1".equals(parentKey) || TransferTask.isValidKey(parentKey)) {
			target = this.highlightCache.get(name);
			// An empty cached value counts as a miss, so an empty name is worked out again on
			// every call.
			if (TextUtils.isEmpty(target)) {
				String key = this.fileList.getSearchKey();
				int startPos = -1;
				if (null != key && null != name) {
					startPos = name.toLowerCase().indexOf(key.toLowerCase());
				}
				// A null key, a null name or no match leaves the name unmarked, and that plain
				// name is still cached.
				if (startPos < 0) {
					target = name;
				} else {
					target = StringUtils.highlightRange(name, startPos, startPos + key.length(), Color.RED);
				}
				this.highlightCache.append(name, target);
			}
		}
		return target;
	}
	
	public void setListView(ListView view) {
		this.listView = view;
	}
	
	public void release() {
		this.activity = null;
		this.inflater = null;
		this.listView = null;
	}

	@Override
	public int getCount() {
		return this.fileList.getCount();
	}

	@Override
	public Object getItem(int position) {
		return this.fileList.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Rebinds one row without a full notifyDataSetChanged. The adapter position becomes a child
	 * index, e.g. position 15 with first visible 12 gives child 3; off-screen rows give a null
	 * child and are skipped. The data is looked up again by itemKey.
	 */
	public void updateItemView(int position, String itemKey) {
		if(this.listView != null) {
			int screenPos = position - this.listView.getFirstVisiblePosition(); 
			View itemView = this.listView.getChildAt(screenPos);
			if(itemView != null) {
				FileItemData fileItem = this.fileList.findItem(itemKey);
				ViewHolder holder = (ViewHolder)itemView.getTag();
				if(fileItem != null && holder != null) {
					holder.bind(fileItem);
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null; 
		if(convertView == null) {
			// The view is inflated without a parent. The holder is kept as its tag, so recycled
			// rows skip the findViewById calls.
			convertView = this.inflater.inflate(R.layout.netdisk_searchfile_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.bind(this.fileList.getItem(position));
		return convertView;
	}
	
	class ViewHolder {
		private FileItemData data = null;
		
		private ImageView thumbImage = null;
		private TextView nameText = null;
		private TextView sizeText = null;
		private TextView timeText = null;
		private ImageView stateImage = null;
		private RelativeLayout rightPart = null;
		private ImageView selectImage = null;
		private RoundProgressBar progressBar = null;
		
		ViewHolder(View view) {
			thumbImage = (ImageView)view.findViewById(R.id.iv_image);
			nameText = (TextView)view.findViewById(R.id.tv_name);
			sizeText = (TextView)view.findViewById(R.id.tv_filesize);
			timeText = (TextView)view.findViewById(R.id.tv_send_time);
			stateImage = (ImageView)view.findViewById(R.id.iv_state);
			rightPart = (RelativeLayout)view.findViewById(R.id.rl_rightpart);
			selectImage = (ImageView)view.findViewById(R.id.iv_multiselect);
			progressBar = (RoundProgressBar)view.findViewById(R.id.round_progress);
			
			// The listener reads the holder's data field, so it acts on the item last bound to
			// this row. State 1 stops a download and 5 stops an upload. States 3, 4 and 10 request
			// a download, and 6, 7 and 11 continue an upload. Any other state does nothing.
			progressBar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(data != null) {
						String keyID = data.getKey();
						int state = data.getDayKeys();
						switch(state){
						case 1: //下载中
							netDiskManager.requestStopDownload(activity, new String[]{keyID});
							break;
							
						case 4: //取消下载
							netDiskManager.requestDownload(activity, new String[]{keyID});
							break;
						case 3: //下载失败
							netDiskManager.requestDownload(activity, new String[]{keyID});
							break;
						case 10:
							netDiskManager.requestDownload(activity, new String[]{keyID});
							break;
							
						case 5: //上传中
							netDiskManager.requestStopUpload(activity, new String[]{keyID});
							break;
						case 6: //取消上传
							netDiskManager.requestContinueUpload(activity, new String[]{keyID});
							break;
						case 7: //上传失败
							netDiskManager.requestContinueUpload(activity, new String[]{keyID});
							break;
						case 11:
							netDiskManager.requestContinueUpload(activity, new String[]{keyID});
							break;
						}
					}
				}
			});
		}
		
		void bind(FileItemData data) {
			this.data = data;
			if(this.data != null) {
				this.thumbImage.setImageResource(this.data.getIconResId());
				ViewGroup.LayoutParams params = this.thumbImage.getLayoutParams();
				// Items whose key passes TransferTask.isValidKey keep their icon's own size.
				// Others are fixed at 35 dp, e.g. 70 pixels at density 2.0.
				if (TransferTask.isValidKey(this.data.getKey())) {
					params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					float density = activity.getResources().getDisplayMetrics().density;
					params.width = (int)(35*density);
					params.height = (int)(35*density);
				}
				thumbImage.setLayoutParams(params);
				
				int state = this.data.getDayKeys();
				//设置状态
				if(state == 1){
					this.stateImage.setImageResource(R.drawable.ico_state_downloading);
				} else if(state == 5) {
					this.stateImage.setImageResource(R.drawable.ico_state_upload);
				} else if(this.data.setPinned(true)
						|| this.data.setExpanded(true)
						){
					this.stateImage.setImageResource(R.drawable.ico_state_downloaded);
				} else if (state == 4
						|| state == 10) {
					this.stateImage.setImageResource(R.drawable.ico_state_stop);
				} else {
					// Clearing matters because a recycled row may still show an old icon.
					this.stateImage.setImageDrawable(null);
				}
				
				this.nameText.setText(buildHighlightedName(this.data.getFileName()));
				
				String subText = this.data.getDayItemMap();
				if(subText == null) {
					subText = "";
				}
				
				// The size line is hidden for items whose folder flag is 1 and whenever the text
				// is null or empty.
				boolean showSubText = (this.data.getFolderFlag() != 1) && (subText.length() != 0);
				this.sizeText.setVisibility(showSubText ? View.VISIBLE : View.GONE);
				this.sizeText.setText(this.data.getDayItemMap());
				
				int imageType = data.getImageType();
				
				// A negative value from getDayTextMap leaves the time blank.
				this.timeText.setText(this.data.getDayTextMap() < 0 ? "" : TimeUtil.formatTime(this.data.getDayTextMap(), "yyyy-MM-dd HH:mm"));
				
				// While isListLoaded is true, the row shows a check image from fileList.isChecked
				// in place of the right part. Otherwise states 0, 2 and 8 show neither, and every
				// other state shows the progress control.
				if(netDiskManager.isListLoaded()) {
					this.rightPart.setVisibility(View.GONE);
					this.selectImage.setVisibility(View.VISIBLE);
					this.selectImage.setImageResource( fileList.isChecked(this.data.getKey())
															? R.drawable.photo_item_selected
															: R.drawable.photo_item_unselected);
				} else if(state == 0 || 
						state == 2 || 
						state == 8){
					this.rightPart.setVisibility(View.GONE);
					this.selectImage.setVisibility(View.GONE);
					
				} else {
					this.rightPart.setVisibility(View.VISIBLE);
					this.selectImage.setVisibility(View.GONE);
					this.progressBar.setProgress(data.getBigHeadFileUrl());
					
					// Image type 2 gets the unclickable state 4. Other types get state 2 for codes
					// 1 and 5, and state 3 for all other codes.
					this.progressBar.setClickable(imageType != 2);
					
					if(imageType == 2) {
						this.progressBar.setState(4);
					}else {
						boolean isUploading = (state == 1) 
								|| (state == 5);
						this.progressBar.setState(isUploading
												? 2
												: 3);
					}
				}
			}
		}
	}
}
