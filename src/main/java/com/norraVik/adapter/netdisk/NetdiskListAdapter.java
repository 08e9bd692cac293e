/*
 * Shows the files of one net-disk list in a ListView, with a state icon, size, date, selection
 * mark and round progress control on each row. loadList picks the list by key from the file sync
 * manager and redraws everything. sendKeyUpdate posts a key to a main-looper handler, which finds
 * that row by key and rebinds only its visible view. Rows reuse convertView and keep their
 * ItemViewHolder in the tag, which both refreshItem and findViewByKey rely on. Taps on the
 * progress control start, stop or resume transfers, going through the TaskActionListener when one
 * is set.
 */
package com.norraVik.adapter.netdisk;

import android.os.Handler;
import android.os.Message;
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
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.list.NetdiskFileListFG;
import com.norraVik.viewData.FileItemData;
import com.norraVik.widget.RoundProgressBar;

public class NetdiskListAdapter extends BaseAdapter {
	private BaseActivity activity = null;
	private TaskActionListener listener = null;
	private NetdiskFileListFG netdiskMgr = null;
	private LayoutInflater inflater = null;
	
	/**
	 * The list that loadList chose; while it is null, getCount is 0 and rows bind null.
	 */
	private FileItemData fileList = null;
	private Handler handler = null;			// 异步更新
	private ListView listView = null;

	public NetdiskListAdapter(BaseActivity activity, TaskActionListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.netdiskMgr = this.activity.getMainApp().getFileSyncMgr();
		this.inflater = this.activity.getLayoutInflater();
		
		this.handler = new Handler(this.activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only String keys are handled, and with no list loaded the update is dropped.
				if ( fileList != null && msg.obj instanceof String ) {
					String keyID = (String)msg.obj;
					int position = fileList.indexOfChild(keyID);
					if (position >= 0) {
						refreshItem(position, keyID);
					}
				}
			}
		};
	}
	
	public void setListView(ListView listView) {
		this.listView = listView;
	}
	
	public ListView getListView() {
		return this.listView;
	}
	
	public void loadList(String keyID) {
		// The key "-1" clears the list. Any other key is looked up through onMemberDelete, whose
		// result may also be null. In every case all rows are rebound.
		if ("-1".equals(keyID)) {
			this.fileList = null;
		} else {
			this.fileList = this.netdiskMgr.onMemberDelete(keyID);
		}
		this.notifyDataSetChanged();
	}
	
	public void sendKeyUpdate(String keyID) {
		// The key travels as the message object, and the row is redrawn later on the main looper,
		// not during this call.
		Message msg = Message.obtain(null, 0, 0, 0, keyID);
		this.handler.sendMessage(msg);
	}
	
	private void refreshItem(int position, String keyID) {
		if (this.listView != null) {
			// Turns the list position into a child index by subtracting the first visible position
			// and adding the header count, e.g. position 12 with first visible 10 and one header
			// gives child 3. The item is fetched again by key so the row shows its latest data,
			// and an off-screen row has no child and is skipped.
			position = position - this.listView.getFirstVisiblePosition();
			position = position + listView.getHeaderViewsCount();
			View itemView = this.listView.getChildAt(position);
			if (itemView != null) {
				final FileItemData obj = this.netdiskMgr.onMemberDelete(keyID);
				ItemViewHolder itemHolder = (ItemViewHolder)itemView.getTag();
				if ( obj != null && itemHolder != null ) {
					itemHolder.bind(obj);
				}
			}
		}
	}

	private class ItemViewHolder {
		/**
		 * Set on every bind so the progress click handler acts on the row's current file.
		 */
		private FileItemData fileInfo = null;
		private ImageView iconView = null;
		private ImageView stateView = null;
		private TextView nameView = null;
		private RelativeLayout introPart = null;
		private TextView sizeView = null;
		private TextView timeView = null;
		private TextView countView = null;
		private RelativeLayout rightPart = null;
		private ImageView selectView = null;
		private RoundProgressBar progressView = null;

		ItemViewHolder(View view) {
			this.iconView = (ImageView)view.findViewById(R.id.iv_logo);
			this.stateView = (ImageView)view.findViewById(R.id.iv_state);
			this.nameView = (TextView)view.findViewById(R.id.tv_name);
			this.introPart = (RelativeLayout)view.findViewById(R.id.rl_intropart);
			this.sizeView = (TextView)view.findViewById(R.id.tv_file_size);
			this.timeView = (TextView)view.findViewById(R.id.tv_file_time);
			this.countView = (TextView)view.findViewById(R.id.tv_file_count);
			this.rightPart = (RelativeLayout)view.findViewById(R.id.rl_rightpart);
			this.selectView = (ImageView)view.findViewById(R.id.iv_select);
			this.progressView = (RoundProgressBar)view.findViewById(R.id.round_progress);
			
			this.progressView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (fileInfo != null) {
						String keyID = fileInfo.getKey();
						int state = fileInfo.getDayKeys();
						
						Logger2.debug("netDiskInfo", "NetdiskListView_onItemProgressClick. keyID=" + keyID + ", state=" + state);
						
						// States 3, 4 and 10 request a download and 6, 7 and 11 continue an
						// upload. Both go through the listener's batch action when a listener
						// exists (download keys as the first argument, upload keys as the second),
						// and otherwise straight to the manager. 1 and 5 stop the running download
						// or upload, and any other state does nothing.
						switch (state) {
							case 3:
							case 4:
							case 10:							// 重新下载
								if (listener != null) {
									listener.onBatchAction(new String[]{keyID}, null);
								} else {
									netdiskMgr.requestDownload(activity, new String[]{keyID});
								}
								break;

							case 1:								// 下载中
								netdiskMgr.requestStopDownload(activity, new String[]{keyID});
								break;

							case 6:
							case 7:
							case 11:							// 继续上传
								if (listener != null) {
									listener.onBatchAction(null, new String[]{keyID});
								} else {
									netdiskMgr.requestContinueUpload(activity, new String[]{keyID});
								}
								break;
								
							case 5:								// 上传中
								netdiskMgr.requestStopUpload(activity, new String[]{keyID});
								break;
								
							default:
								break;
						}
					}
				}
			});
		}
		
		void bind(FileItemData fileInfo) {
			this.fileInfo = fileInfo;
			if (fileInfo != null) {
				int state = fileInfo.getDayKeys();
				int folderFlag = fileInfo.getFolderFlag();
				int type = fileInfo.getImageType();
				
				this.iconView.setImageResource(fileInfo.getIconResId());
				
				ViewGroup.LayoutParams iconParams = this.iconView.getLayoutParams();
				// Keys that TransferTask.isValidKey accepts keep the icon's own size; others get
				// 35 dp converted with the screen density, e.g. density 2.0 gives 70 by 70 pixels.
				if (TransferTask.isValidKey(fileInfo.getKey())) {
					iconParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					iconParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else {
					float scale = activity.getResources().getDisplayMetrics().density; //屏幕密度比例
					iconParams.width = (int)(35 * scale);
					iconParams.height = (int)(35 * scale);
				}
				this.iconView.setLayoutParams(iconParams);
				
				this.nameView.setText(fileInfo.getFileName());
				
				// State icon precedence: 1 shows downloading and 5 uploading. Next comes the
				// downloaded icon, when setPinned(true) or setExpanded(true) returns true, then
				// the stopped icon for 4 or 10. Anything else clears the icon.
				if (state == 1) {
					this.stateView.setImageResource(R.drawable.ico_state_downloading);
					
				} else if (state == 5) {
					this.stateView.setImageResource(R.drawable.ico_state_upload);
					
				} else if (fileInfo.setPinned(true) || fileInfo.setExpanded(true)) {
					this.stateView.setImageResource(R.drawable.ico_state_downloaded);
					
				} else if (state == 4 ||
						   state == 10) 
				{
					this.stateView.setImageResource(R.drawable.ico_state_stop);
					
				} else {
					this.stateView.setImageDrawable(null);
				}
				
				// The size and date block shows only for keys isValidKey rejects. Inside it, size
				// shows only for folder flag 0, and the count shows only for flag 2 with a
				// non-negative count, e.g. 12 followed by the string resource text.
				boolean bIntroVisible = (! TransferTask.isValidKey(fileInfo.getKey()));
				this.introPart.setVisibility( bIntroVisible ? View.VISIBLE : View.GONE );
				if (bIntroVisible) {
					boolean bSizeVisible = (folderFlag == 0);
					this.sizeView.setVisibility( bSizeVisible ? View.VISIBLE : View.GONE );
					this.sizeView.setText( fileInfo.getDayItemMap() );
					
					this.timeView.setText( TimeUtil.formatTime(fileInfo.getDayTextMap(), "yyyy-MM-dd") );
					
					boolean bCountVisible = (folderFlag == 2 && fileInfo.getDayItems() >= 0);
					this.countView.setVisibility( bCountVisible ? View.VISIBLE : View.GONE );
					this.countView.setText( fileInfo.getDayItems() + activity.getStringRes(R.string.zhang));
				}
				
				// Selection marks need the manager to report the list loaded, while the progress
				// part needs it not loaded, so for one isListLoaded result a row shows at most one
				// of the two.
				boolean bSelectVisible = (netdiskMgr.isListLoaded() && ! TransferTask.isValidKey(fileInfo.getKey()));
				this.selectView.setVisibility( bSelectVisible ? View.VISIBLE : View.GONE );
				if (bSelectVisible) {
					this.selectView.setImageResource(netdiskMgr.isSelected(fileInfo.getKey()) 
													? R.drawable.photo_item_selected 
													: R.drawable.photo_item_unselected);
				}
				
				// Progress also needs folder flag 0 and a state other than 0, 2 or 8.
				boolean bProgressVisible = (! netdiskMgr.isListLoaded() && 
											state != 0 && 
											state != 2 && 
											state != 8 &&
											folderFlag == 0);
				this.rightPart.setVisibility( bProgressVisible ? View.VISIBLE : View.GONE );
				if (bProgressVisible) {
					this.progressView.setProgress(fileInfo.getBigHeadFileUrl());
					// Image type 2 makes the control unclickable and puts it in state 4. Otherwise
					// it shows state 2 while the file state is 1 or 5, and state 3 for every other
					// file state.
					this.progressView.setClickable(type != 2);
					
					if (type == 2) {
						this.progressView.setState(4);
					} else {
						boolean bDownloading = (state == 1 || state == 5);
						this.progressView.setState( bDownloading ? 2 : 3 );
					}
				}
			}
		}
	};
	
	//------------------------------------------------------------------
	
	@Override
	public int getCount() {
		return (this.fileList == null ? 0 : this.fileList.getChildCount());
	}

	@Override
	public Object getItem(int position) {
		return (this.fileList == null ? null : this.fileList.getDayItem(position) );
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = null;
		ItemViewHolder itemHolder = null;
		
		if (convertView == null) {
			view = this.inflater.inflate(R.layout.netdisk_item_layout, null);
			itemHolder = new ItemViewHolder(view);
			view.setTag(itemHolder);
		} else {
			view = convertView;
			itemHolder = (ItemViewHolder)view.getTag();
		}
		// A null list binds null, which leaves the recycled row's widgets as they were but clears
		// its stored file, so a progress tap then does nothing.
		itemHolder.bind( (this.fileList != null ? this.fileList.getDayItem(position) : null) );
		
		return view;
	}
	
	//------------------------------------------------------------------
	
	public View findViewByKey(String keyID) {
		// Returns the on-screen view of the row with this key, using the same index arithmetic as
		// refreshItem. It gives null when no list is loaded, the key is absent, no ListView is
		// set, or the row is off screen.
		View view = null;
		
		if (this.fileList != null) {
			int position = this.fileList.indexOfChild(keyID);
			if (position >= 0 && this.listView != null) {
				position = position - this.listView.getFirstVisiblePosition();
				position = position + this.listView.getHeaderViewsCount();
				view = this.listView.getChildAt(position);
			}
		}
		
		return view;
	}
}
