/*
 * Shows the attachments of an AttachListData as list rows with an icon, upload time, decoded name,
 * raw size and, in edit mode 0, a delete button. getView reuses each row through a tagged
 * AttachViewHolder and rebinds it to the current position, so the holder's click handlers always
 * act on the item last bound. Delete asks for confirmation, removes the entry by id from the
 * shared AttachListData and then calls the AttachListener. The adapter does not call
 * notifyDataSetChanged itself. Tapping a row opens images in the image preview and other files as
 * web data through ActivitySwitcher.
 */
package com.norraVik.adapter.crm;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.parser.WebFileParser;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.AttachData;
import com.norraVik.objects.crm.AttachListData;
import com.norraVik.objects.other.WebDataHolder;
import com.norraVik.widget.newDialog.CommonDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AttachListAdapter extends BaseAdapter {
	/**
	 * Every use calls get() with no null check, so the adapter may only be used while the activity
	 * is still alive.
	 */
	private WeakReference<BaseActivity> activityRef;
	/**
	 * A value of 0 shows the delete button on every row; any other value hides it.
	 */
	private int editMode;
	private AttachListData attachList;
	/**
	 * May be null; the delete path checks it before calling.
	 */
	private AttachListener listener;

	public AttachListAdapter(BaseActivity activity, AttachListData attachList, int editMode, AttachListener listener) {
		this.editMode = editMode;
		this.listener = listener;
		this.attachList = attachList;
		this.activityRef = new WeakReference<>(activity);
	}

	@Override
	public int getCount() {
		// Count and items are read live from attachList, so a deletion changes both as soon as it
		// happens.
		return attachList.getAttachSize();
	}

	@Override
	public Object getItem(int position) {
		return attachList.getAttachByPosition(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when an earlier attachment is deleted.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AttachViewHolder holder;
		// A new row is inflated only when there is no view to recycle; otherwise the holder stored
		// in the tag is reused.
		if (null == convertView) {
			convertView = activityRef.get().getLayoutInflater().inflate(R.layout.common_attach_item, null);
			holder = new AttachViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AttachViewHolder) convertView.getTag();
		}
		// Binding runs on every call because a recycled row still shows the previous attachment.
		holder.bind(attachList.getAttachByPosition(position));
		return convertView;
	}

	public interface AttachListener {
		void onAttachDeleted();
	}

	class AttachViewHolder {
		private TextView timeText;
		private ImageView iconView;
		private TextView nameText;
		private TextView sizeText;
		private ImageView deleteButton;
		private RelativeLayout contentLayout;
		/**
		 * Set on each bind and read at click time, so listeners registered once in the constructor
		 * follow the current item.
		 */
		private AttachData attachData = null;

		AttachViewHolder(View rootView) {
			this.timeText = (TextView) rootView.findViewById(R.id.tv_time);
			this.iconView = (ImageView) rootView.findViewById(R.id.iv_attach_head);
			this.nameText = (TextView) rootView.findViewById(R.id.tv_attach_name);
			this.sizeText = (TextView) rootView.findViewById(R.id.tv_attach_size);
			this.deleteButton = (ImageView) rootView.findViewById(R.id.iv_delete);
			this.contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_edit_content);
			this.setupClickListeners();
		}

		void bind(AttachData attach) {
			this.attachData = attach;

			// 设置图标
			this.iconView.setImageResource(WebFileParser.getFileIcon(this.attachData.getFileName()));

			// 设置时间
			StringBuilder timeBuilder = new StringBuilder(activityRef.get().getStringRes(R.string.upload_at));
			// The text is the upload_at string followed by the creation time in year-month-day
			// hour:minute form.
			timeBuilder.append(TimeUtil.formatTime(this.attachData.getCreateTime(), "yyyy-MM-dd HH:mm"));
			this.timeText.setText(timeBuilder.toString());

			// 设置名称
			this.nameText.setText(this.attachData.getDecodeFileName());
			this.sizeText.setText(String.valueOf(this.attachData.getFileSize()));

			// 设置是否显示删除按钮
			this.deleteButton.setVisibility(editMode == 0 ? View.VISIBLE : View.GONE);
		}

		private void setupClickListeners() {
			// 点击删除
			this.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete();
				}
			});

			// 点击打开
			this.contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openAttachment();
				}
			});
		}

		/**
		 * The dialog message fills the confirm_delete_hint format with the raw file name, not the
		 * decoded one shown in the row.
		 */
		void confirmDelete() {
			new CommonDialog.CommonDialogBuilder(activityRef.get())
					.setGravity(2)
					.setMessage(String.format(activityRef.get().getStringRes(R.string.confirm_delete_hint), this.attachData.getFileName()))
					.setConfirmButton(R.string.delete, new CommonDialog.OnButtonClickListener() {
						@Override
						public boolean onButtonClick(CommonDialog dialog) {
							// Removal is by attach id rather than by position, so it targets the
							// right entry even if positions have changed.
							attachList.deleteAttachData(attachData.getAttachId());
							if (listener != null) {
								listener.onAttachDeleted();
							}
							return true;
						}
					})
					.show();
		}

		void openAttachment() {
			if (this.attachData.isImage()) {
				// 图片则调用图片展示
				ArrayList<String> fileStrs = new ArrayList<>();
				// A local copy of the file, when present on disk, is preferred over the remote
				// file string.
				String fileAddress = activityRef.get().getMainApp().getPathManager().getLocalPath(this.attachData.getFileId());
				if (!TextUtils.isEmpty(fileAddress) && new File(fileAddress).exists()) {
					// 本地文件存在
					fileStrs.add("file://" + fileAddress);
				} else {
					fileStrs.add(attachList.getFileStr(this.attachData));
				}

				// 文件ID
				ArrayList<String> fileIds = new ArrayList<>();
				// Each list holds exactly one entry, which is why the preview is opened at index
				// 0.
				fileIds.add(this.attachData.getFileId());

				// 放到fileCache
				activityRef.get().getMainApp().getChatImageListManager().updateImageUrls(false, fileStrs);

				// 显示
				ActivitySwitcher.openImagePreviewWithFiles(activityRef.get(), 0, fileIds);
			} else if (attachList.checkIsAbleToUpload()) {
				// 非图片，则通过WebDataHolder打开
				WebDataHolder holder = WebDataHolder.getDownloadDataHolder(this.attachData, attachList.getFileStr(this.attachData), attachList.getWangPanHosts());
				// Non-image files open only once checkIsAbleToUpload is true; otherwise the user
				// sees a "still initialising" toast instead.
				ActivitySwitcher.openFileWebData(activityRef.get(), 3, holder.m_fileID, holder);
			} else {
				activityRef.get().showToastRes(R.string.data_is_initing);
			}
		}
	}
}
