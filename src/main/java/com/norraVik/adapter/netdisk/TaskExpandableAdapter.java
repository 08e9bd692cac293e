/*
 * Shows transfer tasks from the download manager of the app's NetdiskFileListFG as an expandable
 * list of sections, each a group row over its file rows. Updates come in through sendTaskKeyUpdate
 * and sendStateUpdate, which post to a Handler on the activity's main looper, so rows are always
 * rebound on the UI thread. The handler finds the flat list position through SearchResultManager
 * and rebinds only that visible view. Groups are kept expanded, both after each
 * notifyDataSetChanged and whenever one collapses. A group's button stops or starts all of its
 * tasks and a row's progress control acts on one task; starts go through the TaskActionListener
 * when one is given.
 */
package com.norraVik.adapter.netdisk;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.list.NetdiskFileListFG;
import com.norraVik.objmgr.list.SearchResultManager;
import com.norraVik.viewData.FileItemData;
import com.norraVik.widget.RoundProgressBar;

public class TaskExpandableAdapter extends BaseExpandableListAdapter {
	private BaseActivity activity = null;
	private TaskActionListener actionListener = null;
	
	private SearchResultManager taskGroupList = null;
	private NetdiskFileListFG netDiskManager = null;
	
	private LayoutInflater inflater = null;
	private ExpandableListView listView = null;
	
	/**
	 * It is created in the constructor on the activity's main looper and set to null by release.
	 */
	private Handler handler = null;
	
	public TaskExpandableAdapter(BaseActivity activity, final TaskActionListener actionListener) {
		this.activity = activity;
	    this.actionListener = actionListener;
		
		this.netDiskManager = this.activity.getMainApp().getFileSyncMgr();
		this.taskGroupList = this.netDiskManager.getDownloadManager();
		this.inflater = this.activity.getLayoutInflater();
		
		this.handler = new Handler(this.activity.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				// A what of 0 or 1 names a section type, and locateType answers with {group, flat
				// position}. Any other what carries a key in obj, and locateKey answers with
				// {group, child, flat position}. A negative first entry means nothing was found,
				// so nothing is redrawn.
				if(msg.what == 1 || msg.what == 0) { //刷新整个spinner
					int[] ret = taskGroupList.locateType(msg.what);
					if(ret[0] >= 0) {
						refreshGroupItem(ret[0], ret[1]);
					}
				} else {
					int[] ret = taskGroupList.locateKey((String)msg.obj);
					if(ret[0] >= 0)  {
						refreshChildItem(ret[0], ret[1], ret[2]);
					}
				}
			}
			
		};
	}
	
	public void release() {
		this.activity = null;
		this.inflater = null;
		this.listView = null;
		this.handler = null;
	}
	
	public void setListView(ExpandableListView view) {
		this.listView = view;
	}
	
	private void expandAllGroups() {
		if(this.listView != null) {
			for (int i = 0; i < getGroupCount(); i++) {
				this.listView.expandGroup(i);
			}
		}
	}
	
	public void sendTaskKeyUpdate(String key) {
		// The what value is -1, so handleMessage treats obj as a task key.
		this.handler.sendMessage(Message.obtain(null, -1, 0, 0, key));
	}
	
	public void sendStateUpdate(int state) {
		// The state goes in what. Only 0 and 1 reach the group-refresh branch.
		this.handler.sendMessage(Message.obtain(null, state, 0, 0, "-1"));
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Groups are re-expanded after the base notification, so newly added sections also open.
		super.notifyDataSetChanged();
		this.expandAllGroups();
	}
	
	/**
	 * fpos is a flat position across the whole list. Subtracting the first visible position gives
	 * the child index, e.g. fpos 12 with first visible 10 gives child 2. Rows above the screen are
	 * skipped by the spos check and rows below it by the null child. If the view at that index
	 * holds a ChildViewHolder, the cast throws, and the catch logs it instead.
	 */
	private void refreshGroupItem(int gpos, int fpos) {
		if(this.listView != null) {
			int spos = fpos - this.listView.getFirstVisiblePosition(); 
			View itemView = null;
			if(spos >= 0) {
				itemView = this.listView.getChildAt(spos);
				if(itemView != null) {
					try {
						GroupViewHolder holder = (GroupViewHolder) itemView.getTag();
						if (holder != null) {
							holder.bind(this.taskGroupList.getSection(gpos));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Uses the same lookup as refreshGroupItem, but rebinds item cpos of section gpos.
	 */
	private void refreshChildItem(int gpos, int cpos, int fpos) {
		if(this.listView != null) {
			int spos = fpos - this.listView.getFirstVisiblePosition(); 
			View itemView = null;
			if(spos >= 0) {
				itemView = this.listView.getChildAt(spos);
				if(itemView != null) {
					try {
						ChildViewHolder holder = (ChildViewHolder) itemView.getTag();
						if (holder != null) {
							holder.bind(this.taskGroupList.getSection(gpos).getItem(cpos));
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.taskGroupList.getSection(groupPosition).getItem(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The ids are plain positions, which fits hasStableIds returning false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.taskGroupList.getSection(groupPosition).getItemCount();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildViewHolder holder = null;
		if(convertView == null) {
			convertView = this.inflater.inflate(R.layout.netdisk_task_item_layout, null);
			holder = new ChildViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder)convertView.getTag();
		}
		holder.bind(this.taskGroupList.getSection(groupPosition).getItem(childPosition));
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.taskGroupList.getSection(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.taskGroupList.getSectionCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if(convertView == null) {
			convertView = this.inflater.inflate(R.layout.netdisk_task_sp_layout, null);
			holder = new GroupViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder)convertView.getTag();
		}
		holder.bind(this.taskGroupList.getSection(groupPosition));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * The group is expanded again at once, so no group can stay collapsed.
	 */
	@Override
	public void onGroupCollapsed(int groupPosition) {
		if(this.listView != null) {
			this.listView.expandGroup(groupPosition);
		}
	}

	private class GroupViewHolder {
		private SearchResultManager.SearchSection group = null;
		
		private TextView titleText = null;
		private TextView optionButton = null;
		
		GroupViewHolder(View view) {
			this.titleText = (TextView)view.findViewById(R.id.tv);
			this.optionButton = (TextView)view.findViewById(R.id.tv_opt);
			
			// The click acts on the section last bound. If the section holds any items in state 1
			// or 5, it stops them all. Otherwise it starts the items in states 3, 4 and 10 as
			// downloads and those in 6, 7 and 11 as uploads.
			this.optionButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(GroupViewHolder.this.group != null) {
						SearchResultManager.SearchSection.SectionIndex index = GroupViewHolder.this.group.createIndex();
						if(index.countOfTypes(1, 5) > 0) { //停止全部
							String[] keyIDs = index.getKeysOfTypes(1);
							// This string is built before keyIDs is reused for the upload keys, so
							// the log reports both lists.
							String debugStr = "stopDownCount=" + keyIDs.length + " " + StringUtils.joinStringArray(keyIDs);
							if(keyIDs.length > 0) {
								netDiskManager.requestStopDownload(activity, keyIDs);
							}
							
							keyIDs = index.getKeysOfTypes(5);
							if(keyIDs.length > 0) {
								netDiskManager.requestStopUpload(activity, keyIDs);
							}
							
							
							Logger2.debug("netDiskInfo", "onSpOptBtnClick. stop_all, " + debugStr + ", stopUploadCount=" + keyIDs.length + " "+StringUtils.joinStringArray(keyIDs));
							
						} else { //全部启动
							// With a listener, both key arrays go to onBatchAction even when they
							// are empty. Without one, requests go straight to the manager and only
							// for non-empty arrays.
							if(actionListener != null) {
								String[] downwardKeys = index.getKeysOfTypes(3, 4, 10);
								String[] upwardKeys = index.getKeysOfTypes(7, 6, 11);
								actionListener.onBatchAction(downwardKeys, upwardKeys);
							}else{
								String[] startDownKeyID = index.getKeysOfTypes(3, 4, 10);
								String debugStr = "startDownCount=" + startDownKeyID.length + " " + StringUtils.joinStringArray(startDownKeyID);
								if(startDownKeyID.length > 0) {
									netDiskManager.requestDownload(activity, startDownKeyID);
								}
								
								
								String[] startUploadKeyID = index.getKeysOfTypes(7, 6, 11);
								if(startUploadKeyID.length > 0) {
									netDiskManager.requestContinueUpload(activity, startUploadKeyID);
								}
								
								Logger2.debug("netDiskInfo", "transView_onSpOptBtnClick. start_all, " + debugStr + ", startUploadCount=" + startUploadKeyID.length + " "+StringUtils.joinStringArray(startUploadKeyID));
							}
							
						}
					}
				}
				
			});
		}
		
		/**
		 * The title is the section name for types 0 and 1, or empty for other types, followed by
		 * the item count, e.g. "(3)". The button only shows for a non-empty type 0 section. It is
		 * disabled while countMarkedItems is above zero; otherwise it reads all_stop when
		 * countSpecialItems is above zero and all_start if not.
		 */
		void bind(SearchResultManager.SearchSection group) {
			this.group = group;
			if(this.group != null) {
				int itemCount = group.getItemCount();
				int type = group.getType();
				String sectionTitle = "";
				if(type == 0) {
					sectionTitle = activity.getStringRes(R.string.on_going);
				} else if(type == 1) {
					sectionTitle = activity.getStringRes(R.string.finished);
				}
				this.titleText.setText(sectionTitle + "(" + itemCount + ")");
				
				boolean showOptionButton = ((type == 0) && (itemCount > 0));
				
				this.optionButton.setVisibility(showOptionButton ? View.VISIBLE : View.GONE);
				
				if(showOptionButton) {
					int markCount = group.countMarkedItems();
					if(markCount > 0) {
						this.optionButton.setEnabled(false);
					} else {
						this.optionButton.setEnabled(true);
						if(group.countSpecialItems() > 0) {
							this.optionButton.setText(activity.getStringRes(R.string.all_stop));
						} else {
							this.optionButton.setText(activity.getStringRes(R.string.all_start));
						}
					}
				}
			}
		}
	}
	
	private class ChildViewHolder {
		private FileItemData item = null;
		
		private ImageView logoImage = null;
		private ImageView stateImage = null;
		private TextView nameText = null;
		private TextView sizeText = null;
		private TextView timeText = null;
		private TextView stateText = null;
		private RelativeLayout rightPart = null;
		private ImageView selectImage = null;
		private RoundProgressBar progressBar = null;
		
		ChildViewHolder(View view) {
			this.logoImage = (ImageView)view.findViewById(R.id.iv_logo);
			this.stateImage = (ImageView)view.findViewById(R.id.iv_state);
			this.nameText = (TextView)view.findViewById(R.id.tv_name);
			this.sizeText = (TextView)view.findViewById(R.id.tv_file_size);
			this.timeText = (TextView)view.findViewById(R.id.tv_file_time);
			this.stateText = (TextView)view.findViewById(R.id.tv_file_state);
			this.rightPart = (RelativeLayout)view.findViewById(R.id.rl_rightpart);
			this.selectImage = (ImageView)view.findViewById(R.id.iv_select);
			this.progressBar = (RoundProgressBar)view.findViewById(R.id.round_progress);
			
			// States 1 and 5 stop the task directly. States 3, 4 and 10, and 6, 7 and 11, are
			// resumed through onBatchAction with the other array null, or directly when there is
			// no listener. Other states are ignored.
			this.progressBar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(item != null) {
						String keyID = item.getKey();
						int state = item.getDayKeys();
						Logger2.debug("netDiskInfo", "transView_onProgressClick. keyID=" + keyID + ", state=" + state);
						switch(state) {
						case 1: //下载中
							netDiskManager.requestStopDownload(activity, new String[]{keyID});
							break;							
						case 4: //取消下载
						case 3: //下载失败
						case 10: //非 wifi 网络下暂停的下载
							if(actionListener != null) {
								actionListener.onBatchAction(new String[]{keyID}, null);
							}else{
								netDiskManager.requestDownload(activity, new String[]{keyID});
							}
							
							break;
							
						case 5: //上传中
							netDiskManager.requestStopUpload(activity, new String[]{keyID});
							break;
							
						case 6: //取消上传
						case 7: //上传失败
						case 11: //非 wifi 网络下暂停的上传
							if(actionListener != null) {
								actionListener.onBatchAction(null, new String[]{keyID});
							}else{
								netDiskManager.requestContinueUpload(activity, new String[]{keyID});
							}
							break;
						}
					}
				}
				
			});
		}
		
		void bind(FileItemData data) {
			this.item = data;
			if(this.item != null) {
				int state = this.item.getDayKeys();
				int imageType = this.item.getImageType();
				int errorCode = this.item.isExpanded();
				// toCategory sorts the state into type 0 rows, which show a status line and a
				// progress part, and type 1 rows, which show a time stamp.
				int type = SearchResultManager.toCategory(state);
				
				this.logoImage.setImageResource(this.item.getIconResId());
				// Falls back to the file name when getExtra is empty.
				String name = TextUtils.isEmpty(this.item.getExtra()) ? this.item.getFileName() : this.item.getExtra();
				this.nameText.setText(name);
				
				if(state == 1){
					this.stateImage.setImageResource(R.drawable.ico_state_downloading);
				} else if(state == 5) {
					this.stateImage.setImageResource(R.drawable.ico_state_upload);
				} else if (state == 2 ||
						state == 8
						) {
					this.stateImage.setImageResource(R.drawable.ico_state_downloaded);
				} else if (state == 4 ||
						state == 6 ||
						state == 11 ||
						state == 10) {
					this.stateImage.setImageResource(R.drawable.ico_state_stop);
				} else {
					this.stateImage.setImageDrawable(null);
				}
				
				String subText = this.item.getDayItemMap();
				
				// For type 0 rows, the size line is prefixed with getDayCount and a slash.
				if(type == 0) {
					subText = this.item.getDayCount() + "/" + subText;
				}
				this.sizeText.setText(subText);
				
				this.timeText.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
				
				// The time comes from getDisplayTitle, formatted as yyyy-MM-dd HH:mm, with a
				// download or upload label after it.
				if(type == 1) {
					String appendText = this.item.setPinned(false) ? activity.getStringRes(R.string.download) : activity.getStringRes(R.string.upload);
					this.timeText.setText(TimeUtil.formatTime(this.item.getDisplayTitle(), "yyyy-MM-dd HH:mm") + " " + appendText);
				}
				
				this.stateText.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
				
				if(type == 0) {
					switch (state) {
					case 1:
					case 5:
						// 下载中 || 上传中
						if(imageType == 1) {
							this.stateText.setText(this.item.getDisplayName());
						} else {
							this.stateText.setText(activity.getStringRes(R.string.waiting));
						}
						this.stateText.setTextColor(activity.getColorRes(R.color.gray));
						break;
						
					case 4:
						// 取消下载
						this.stateText.setText(activity.getStringRes(R.string.stop_download));
						this.stateText.setTextColor(activity.getColorRes(R.color.gray));
						break;
						
					case 6:
						// 取消上传
						this.stateText.setText(activity.getStringRes(R.string.stop_upload));
						this.stateText.setTextColor(activity.getColorRes(R.color.gray));
						break;
						
					case 3:
					case 7:
						// 下载失败 || 上传失败
						boolean useRedText = true;
						String errorText = "";
						// The error code from isExpanded refines failed states 3 and 7. Codes 1
						// and 4 give a gray network message. Codes 2, 6 and 8 give a red specific
						// message. Any other code gives a red generic message chosen by state.
						switch(errorCode) {
						case 1:
						case 4:
							useRedText = false;
							errorText = activity.getStringRes(R.string.waiting_for_network);
							break;
							
						case 6:
							errorText = activity.getStringRes(R.string.file_is_inexist);
							break;
							
						case 8:
							errorText = activity.getStringRes(R.string.file_is_occupied);
							break;
							
						case 2:
							errorText = activity.getStringRes(R.string.not_enough_space);
							break;
						default:
							if(state == 3) {
								errorText = activity.getStringRes(R.string.error_in_download);
							} else if (state == 7) {
								errorText = activity.getStringRes(R.string.error_in_upload);
							} 
							break;
						}
						this.stateText.setText(errorText);
						this.stateText.setTextColor(activity.getColorRes(useRedText ? R.color.red : R.color.gray));
						break;
						
					case 10:
						this.stateText.setText(activity.getStringRes(R.string.stop_download_under_not_wifi_net));
						this.stateText.setTextColor(activity.getColorRes(R.color.gray));
						break;
						
					case 11:
						this.stateText.setText(activity.getStringRes(R.string.stop_upload_under_not_wifi_net));
						this.stateText.setTextColor(activity.getColorRes(R.color.gray));
						break;
						
					default:
						this.stateText.setText("");
						this.stateText.setTextColor(activity.getColorRes(R.color.gray));
						break;
					}
				}
				
				// The right part shows for type 0 rows, and for every row while isListLoaded is
				// true. In that mode the select image takes the place of the progress control, so
				// the progress control only shows on type 0 rows outside it.
				boolean showRightPart = (type == 0) || netDiskManager.isListLoaded();
				this.rightPart.setVisibility(showRightPart ? View.VISIBLE : View.GONE);
				
				boolean showSelectImage = netDiskManager.isListLoaded();
				this.selectImage.setVisibility(showSelectImage ? View.VISIBLE : View.GONE);
				
				if(showSelectImage) {
					this.selectImage.setImageResource(netDiskManager.isSelected(this.item.getKey())
							? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
				}
				
				boolean showProgress = showRightPart && !showSelectImage;
				this.progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
				
				if(showProgress) {
					// Image type 2 holds the control unclickable in state 4. Otherwise it is
					// clickable, with state 2 for codes 1 and 5 and state 3 for all other codes.
					if(imageType == 2) {
						this.progressBar.setClickable(false);
						this.progressBar.setState(4);
					}else{
						this.progressBar.setClickable(true);
						boolean isUploading = (state == 1) || (state == 5);
						this.progressBar.setState(isUploading ? 2 : 3);
					}
					this.progressBar.setProgress(data.getBigHeadFileUrl());
				}
			}
		}
	}
	
}
