/*
 * Shows a work task's attachments, each with its uploader's image, name and upload time, and
 * handles two taps per row: deleting the file and opening it. Files come from a RepeatRemindData
 * and uploaders from a WorkTaskMemberList. setActivity must run before the first getView, since it
 * supplies the inflater and the WorkTaskActivity. Deleting removes the item locally, refreshes,
 * then sends a command: with no prompt while the task is being created, and through a
 * network-checked dialog otherwise. Opening builds a download URL from the file's fields, sending
 * images to the preview (local copy first) and other files to openFileWebData.
 */
package com.norraVik.adapter.work;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.workCalendar.WorkTaskActivity;
import com.norraVik.chatMsg.parser.WebFileParser;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.other.WebDataHolder;
import com.norraVik.objmgr.workcalendar.WorkTaskMemberList;
import com.norraVik.processPM.ChatCommand;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.viewData.FileViewData;
import com.norraVik.viewData.RepeatRemindData;
import com.norraVik.widget.newDialog.ButtonOrientation;
import com.norraVik.widget.newDialog.CommonDialog;

import java.io.File;
import java.util.ArrayList;

public class TaskAttachAdapter extends BaseAdapter {
	private WorkTaskActivity activity = null;
	private LayoutInflater inflater = null;
	private RepeatRemindData attachData = null;
	private WorkTaskMemberList dataSource = null;
	
	public TaskAttachAdapter(WorkTaskMemberList dataSource, RepeatRemindData data) {
		this.attachData = data;
		this.dataSource = dataSource;
	}

	
	/**
	 * A BaseActivity that is not a WorkTaskActivity throws ClassCastException at the cast.
	 */
	public void setActivity(BaseActivity activity) {
		this.activity = (WorkTaskActivity) activity;
		this.inflater = activity.getLayoutInflater();
	}
	
	
	@Override
	public int getCount() {
		return this.attachData.getItemCount();
	}

	@Override
	public Object getItem(int position) {
		return this.attachData.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AttachViewHolder holder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.work_task_attach_item, null);
			holder = new AttachViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AttachViewHolder) convertView.getTag();
		}
		holder.bind(position);
		return convertView;
	}

	
	/**
	 * One listener serves both the delete icon and the edit area. The position saved by bind tells
	 * onClick which file was tapped, since the holder is reused across rows.
	 */
	public class AttachViewHolder implements View.OnClickListener {
		/**
		 * This stays -1 until the first bind, and onClick treats -1 as nothing to act on.
		 */
		private int position = -1;
		
		private ImageView headImage = null;
		private TextView nameText = null;
		private TextView timeText = null;
		private ImageView attachHeadImage = null;
		private TextView attachNameText = null;
		private TextView attachSizeText = null;
		private ImageView deleteImage = null;
		private RelativeLayout editLayout = null;
		
		AttachViewHolder(View convertView) {
			this.headImage = (ImageView) convertView.findViewById(R.id.iv_head);
			this.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			this.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			this.attachHeadImage = (ImageView) convertView.findViewById(R.id.iv_attach_head);
			this.attachNameText = (TextView) convertView.findViewById(R.id.tv_attach_name);
			this.attachSizeText = (TextView) convertView.findViewById(R.id.tv_attach_size);
			this.deleteImage = (ImageView) convertView.findViewById(R.id.iv_delete);
			this.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_edit_content);
			this.deleteImage.setOnClickListener(this);
			this.editLayout.setOnClickListener(this);
		}
		
		
		/**
		 * Stores the position for onClick. The uploader is looked up by the file's level.
		 */
		void bind(int pos) {
			this.position = pos;
			FileViewData data = TaskAttachAdapter.this.attachData.getItem(this.position);
			
			// The result of getMember is used without a null check, so each file's level has to
			// match a member in the list.
			AttendanceDayMapViewData member = TaskAttachAdapter.this.dataSource.getMember(data.getLevel());
			member.loadInto(TaskAttachAdapter.this.activity, this.headImage);
			this.attachHeadImage.setImageResource(WebFileParser.getFileIcon(data.getDecodedPath()));
			this.nameText.setText(member.getDisplayTextOrDay(TaskAttachAdapter.this.attachData.getRemindTime()));
			// The upload time is the upload_at string followed by the file's state value formatted
			// as yyyy-MM-dd HH:mm.
			StringBuilder timeBuilder = new StringBuilder(TaskAttachAdapter.this.activity.getStringRes(R.string.upload_at));
			timeBuilder.append(TimeUtil.formatTime(data.getState(), "yyyy-MM-dd HH:mm"));
			this.timeText.setText(timeBuilder.toString());
			this.attachNameText.setText(data.getDecodedPath());
			this.attachSizeText.setText(data.getDisplayName());
			// The delete icon shows only on the user's own tasks.
			this.deleteImage.setVisibility(TaskAttachAdapter.this.activity.isHandleMyWork() ? View.VISIBLE : View.GONE);
			
			// The uploader's details are requested only when the member is neither paused nor
			// loading, and startLoading is called before the message is sent.
			if (!member.isPaused() && !member.isLoading()) {
				member.startLoading();
				TaskAttachAdapter.this.activity.sendMessage(ItemListMessage.createWithTextFlag(0, member.getKey(), true));
			}
		}


		@Override
		public void onClick(View v) {
			// Ignores a click on a holder never bound, and a saved position left past the end
			// after the list has shrunk.
			if (this.position == -1 || this.position >= TaskAttachAdapter.this.attachData.getItemCount()) {
				return;
			}
			
			FileViewData data = TaskAttachAdapter.this.attachData.getItem(this.position);
			if (v == this.deleteImage) {
				// While the task is being created the file is removed without asking. The local
				// list is updated first, then a command with the attachment's full file fields
				// goes out.
				if (TaskAttachAdapter.this.activity.isCreateWorkTask()) {
					// 直接删除
					TaskAttachAdapter.this.attachData.removeItem(data.getKind());
					TaskAttachAdapter.this.notifyDataSetChanged();
					
					// Both the local removal above and setIntAt51 use the file's kind.
					ChatCommand cmd = ChatCommand.newWithSubCmd(20);
					cmd.setValue62(TaskAttachAdapter.this.attachData.getRemindTime());
					cmd.setIntAt51(0, 0, data.getKind());
					cmd.setIntAt52(0, 0, data.getProgress());
					cmd.setStringAt53(0, 0, data.getName());
					cmd.setStringAt54(0, 0, data.getEncodedPathValue());
					cmd.setIntAt55(0, 0, data.getSourceId());
					cmd.setIntAt56(0, 0, data.getState());
					cmd.setStringAt59(0, 0, data.getEncodedPath());
					cmd.setIntAt57(0, 0, data.getLevel());
					
					TaskAttachAdapter.this.activity.sendMessage(cmd);
				} else {
					// 先弹框确认
					final FileViewData clickedData = data;
					StringBuilder confirmBuilder = new StringBuilder(TaskAttachAdapter.this.activity.getStringRes(R.string.confirm_delete));
					confirmBuilder.append(data.getName());
					confirmBuilder.append(TaskAttachAdapter.this.activity.getStringRes(R.string.confirm_delete_end));
					
					new CommonDialog.CommonDialogBuilder(TaskAttachAdapter.this.activity)
							.setButtonOrientation(ButtonOrientation.AUTO)
							.setMessage(confirmBuilder.toString())
							.setTitleRes(R.string.delete_other_will_cannot_see_this_file)
							.setConfirmButton(R.string.delete, new CommonDialog.OnButtonClickListener() {
								
								@Override
								public boolean onButtonClick(CommonDialog dialog) {
									// A network state of 0 shows a toast and leaves the file in
									// place. Both branches return true.
									if (TaskAttachAdapter.this.activity.getMainApp().getNetworkState().getState() == 0) {
										// 没网，显示提示
										TaskAttachAdapter.this.activity.showToastRes(R.string.net_error_please_check);
									} else {
										// 发送删除请求
										FileViewData data = clickedData;
										// As on the create path, the local list changes first.
										// This command carries only the remind time, the task's
										// source id as user id, a fixed 1 and the file's kind.
										TaskAttachAdapter.this.attachData.removeItem(data.getKind());
										TaskAttachAdapter.this.notifyDataSetChanged();
										
										ChatCommand cmd = ChatCommand.newWithSubCmd(9);
										cmd.setValue62(TaskAttachAdapter.this.attachData.getRemindTime());
										cmd.setUserIdAt(0, TaskAttachAdapter.this.attachData.getSourceId());
										cmd.setIntAt58(0, 1);
										cmd.setIntAt51(0, 0, data.getKind());
										
										TaskAttachAdapter.this.activity.sendMessage(cmd);
									}
									return true;
								}
							}).setCancelButton(new CommonDialog.OnButtonClickListener() {
								
								@Override
								public boolean onButtonClick(CommonDialog dialog) {
									return true;
								}
							}).show();
				}
			} else if (v == this.editLayout) {
				// Category 2 picks the image route. Only that route prefixes the URL with the
				// first entry of getWangPanHost.
				boolean isImageType = WebFileParser.getFileCategory(data.getDecodedPath()) == 2;
				
				StringBuilder cSB = new StringBuilder();
				if (isImageType) {
					cSB.append(TaskAttachAdapter.this.activity.getWangPanHost()[0]);
				}
				cSB.append(TaskAttachAdapter.this.activity.getWangPanUrl());
				// Query values come straight from the file. hDirId is its progress, fileId its
				// name, fileName its encoded path value, createTime its state, sendId its encoded
				// path and fileSize its source id. keyver is fixed at 0 and appType at 5.
				cSB.append("?o=EaffixDownLoadFile");
				cSB.append("&key=");
				cSB.append(TaskAttachAdapter.this.activity.getWangPanKey());
				cSB.append("&keyver=");
				cSB.append(0);
				cSB.append("&hDirId=");
				cSB.append(data.getProgress());
				cSB.append("&fileId=");
				cSB.append(data.getName());
				cSB.append("&fileName=");
				cSB.append(data.getEncodedPathValue());
				cSB.append("&createTime=");
				cSB.append(data.getState());
				cSB.append("&sendId=");
				cSB.append(data.getEncodedPath());
				cSB.append("&fileSize=");
				cSB.append(data.getSourceId());
				cSB.append("&appId=");
				cSB.append(TaskAttachAdapter.this.attachData.getSourceId());
				cSB.append("&appType=");
				cSB.append(5);

				if (isImageType) {
					ArrayList<String> urlList = new ArrayList<String>();
					// A cached copy found by the file's name is shown as a file URI. The network
					// URL is used only when that path is empty or no file exists there.
					String filePathInLocalCache = TaskAttachAdapter.this.activity.getMainApp().getPathManager().getLocalPath(data.getName());
					if (!TextUtils.isEmpty(filePathInLocalCache) && (new File(filePathInLocalCache).exists())) {
						// 如果存在本地缓存，直接查看
						urlList.add("file://" + filePathInLocalCache);
					} else {
						// 本地缓存不存在，走网络下载
						urlList.add(cSB.toString());
					}

					ArrayList<String> msgIdList = new ArrayList<String>();
					msgIdList.add(data.getName());
					// The URL list goes to the image list manager before the preview opens. The
					// file's name is the single id and 0 is the start index.
					TaskAttachAdapter.this.activity.getMainApp().getChatImageListManager().updateImageUrls(false, urlList);

					ActivitySwitcher.openImagePreviewWithFiles(TaskAttachAdapter.this.activity, 0, msgIdList);
				} else {
					// Non-image files go through WebDataHolder with the same URL and the host
					// array, and openFileWebData receives the holder's m_fileID.
					WebDataHolder holder = WebDataHolder.getDownloadDataHolder(data, cSB.toString(), TaskAttachAdapter.this.activity.getWangPanHost());
					ActivitySwitcher.openFileWebData(TaskAttachAdapter.this.activity, 2, holder.m_fileID, holder);
				}
			}
		}
		
	}
	
}
