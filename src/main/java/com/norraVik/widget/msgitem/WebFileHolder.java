/*
 * Shows an offline file message as a card with icon, name, size, state text and progress, mostly
 * read from a cached file item kept by the app's web file list. Binding links the message id to
 * the file key, fetches or creates the file item and requests file info once per item. Click opens
 * the file and long press shows an options menu, both after a permission check. Both use the file
 * item stored by the last bind, so gestures before any bind do nothing.
 */
package com.norraVik.widget.msgitem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatActivity;
import com.norraVik.activity.ChatMsgRecordActivity;
import com.norraVik.chatMsg.parser.WebFileParser;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objmgr.list.WebFileListFG;
import com.norraVik.view.ChatView;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.CCEllipszingTextView;
import com.norraVik.widget.menu.WebFileMenu;
import com.norraVik.widget.menu.optionmenu.WebFileOptionMenu;

/**
 * 离线文件消息显示
 *
 */
public class WebFileHolder extends MsgItemBase {

	private int layoutType = -1; // 信息项的背景类型(位于左边:receive,位于右边:send)
	private RelativeLayout container = null; // 离线文件消息容器
	private ImageView fileIcon = null; // 文件图标
	private CCEllipszingTextView fileNameView = null; // 文件名字
	private TextView fileSizeView = null; // 文件尺寸
	private TextView fileStateView = null; // 文件状态
	private ProgressBar progressBar = null; // 离线文件进度
	private WebFileListFG.WebFileItem fileInfo = null; // 离线文件的缓存信息
	private ChatMsgViewData msgData = null; // 离线文件消息数据

	/**
	 * constructor
	 *
	 * @param activity BaseActivity实例
	 * @param itemView 消息项实例
	 * @param layoutType 布局类型
	 */
	public WebFileHolder(BaseActivity activity, View itemView, int layoutType) {
		super(activity, itemView, 1);
		this.layoutType = layoutType;

		initViews();
		bindListeners();
	}

	/** 初始化消息项中的视图 */
	private void initViews() {
		container = (RelativeLayout) this.itemView;
		fileIcon = (ImageView) this.itemView.findViewById(R.id.web_file_type);
		fileNameView = (CCEllipszingTextView) this.itemView.findViewById(R.id.web_file_name);
		fileSizeView = (TextView) this.itemView.findViewById(R.id.web_file_size);
		fileStateView = (TextView) this.itemView.findViewById(R.id.web_file_state);
		progressBar = (ProgressBar) this.itemView.findViewById(R.id.web_file_progress);

		int backgroundId = 0;
		// Layout type 0 uses the received background and 1 the sent one; any other value passes 0,
		// so no background is set.
		switch(layoutType) {
			case 0: // receive
				backgroundId = R.drawable.cc_msg_item_bg_rec;
				break;

			case 1: // send
				backgroundId = R.drawable.cc_msg_item_bg_send;
				break;
		}
		container.setBackgroundResource(backgroundId);
	}

	/** 消息项中的监听器相关 */
	private void bindListeners() {
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(fileInfo != null) {
					UserViewData user = activity.getMainApp().getEnterpriseData();
					if(user != null && !user.checkPermission(activity)) {
						showToast(activity.getString(R.string.has_no_permission_to_process_file));
					} else {
						int fileKey = fileInfo.getNsId();
						ActivitySwitcher.openWebFile(activity, fileKey);
					}
				}
			}
		});

		container.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(fileInfo != null) {
					UserViewData user = activity.getMainApp().getEnterpriseData();
					if(user != null && !user.checkPermission(activity)) {
						showToast(activity.getString(R.string.has_no_permission_to_process_file));
					} else {
						int keyId = fileInfo.getNsId();
						int state = fileInfo.getCount();
						int roleType = fileInfo.getShareDays();
						Logger2.info("离线文件测试", "onLongClick, fp=" + fileInfo.getFileKey() + ", keyID=" + keyId);

						if(activity instanceof ChatActivity) { // 弹出操作选项菜单
							// In the chat screen, no menu appears when send state is 1 and the
							// file state is 5 or 10 or the getShareDays value is 3. The record
							// screen skips the menu for those file values whatever the send state.
							// The long press is consumed in every case.
							if((ValueUtil.contains(state, new int[] { 5, 10 }) || roleType == 3) && msgData.getSendState() == 1) {
								return true;
							}

							((ChatView) activity.getCurrentView()).closeInputPanel();
							WebFileOptionMenu.newInstance(activity, msgData);
						} else if(activity instanceof ChatMsgRecordActivity) {
							if(state == 5 || state == 10 || roleType == 3) { return true; }

							WebFileMenu.create(activity, keyId, false);
						}
					}
				}
				return true;
			}
		});
	}

	/**
	 * 弹出系统提示
	 *
	 * @param hint 提示内容
	 */
	private void showToast(String hint) {
		activity.showToast(hint);
	}

	public void setVisible(boolean visibly) {
		container.setVisibility(visibly ? View.VISIBLE : View.GONE);
	}

	@Override
	public void bind(ChatMsgViewData newData) {
		// A file key of -1 means there is nothing to bind, and the holder keeps its previous file
		// item and message.
		if(newData == null || newData.getFileKey() == -1) { return; }

		// get key id of offline file
		int msgId = newData.getFileKey();
		this.activity.getMainApp().getWebFileListFG().addOfflineFile(newData.getMsgId(), msgId);

		this.fileInfo = this.activity.getMainApp().getWebFileListFG().getOrCreateFileItem(msgId);
		// update msgData
		this.msgData = newData;

		// The file item getters are used as shown: getCount as the file state, getShareDays as the
		// role, getDirPath and getDirPathTrimmed as the name, getFileName as the size text, and
		// getNetResult as progress.
		int fileRole = this.fileInfo.getCount();
		int perProcess = this.fileInfo.getShareDays();
		String fileName = this.fileInfo.getDirPath();
		String trimName = this.fileInfo.getDirPathTrimmed();
		String hint = this.msgData.getRawText();
		String fileSize = this.fileInfo.getFileName();
		int progress = this.fileInfo.getNetResult();
		int stateId = 0;

		int normalColor = activity.getColorRes(R.color.black);
		int alertColor = activity.getColorRes(R.color.red);
		boolean progressVisible = false;
		boolean idle = false;

		this.fileIcon.setImageResource(WebFileParser.getFileIcon(fileName));
		this.fileNameView.setMaxLines(2);
		if(!TextUtils.isEmpty(trimName)) {
			this.fileNameView.setText(trimName);
		} else {
			// Without a trimmed name, the name is taken from the raw message text after the prefix
			// string resource and cached in the file item. If the prefix is absent, the whole raw
			// text is shown and nothing is cached.
			String keyword = activity.getStringRes(R.string.webfile_msg_hint_prefix);
			int start = hint.indexOf(keyword);
			if(start >= 0) {
				hint = hint.substring(start + keyword.length());
				this.fileInfo.setDirPath(hint);
			}
			this.fileNameView.setText(hint);
		}

		this.fileSizeView.setText(fileSize);
		int contentRole = this.layoutType;
		// Received cards get state text from the file values alone; other layouts use the send
		// variant, which also takes the message.
		if(contentRole == 0) {
			stateId = WebFileParser.getStateText(fileRole, perProcess);
			this.fileStateView.setText(activity.getStringRes(stateId));
		} else {
			stateId = WebFileParser.getSendStateText(fileRole, perProcess, newData);
			this.fileStateView.setText(activity.getStringRes(stateId));
		}
		int color = 0;
		switch(fileRole) {
			case 9:
			case 13:
				color = alertColor;
				break;
			default:
				color = normalColor;
		}
		this.fileStateView.setTextColor(color);
		// States 2 and 6 show progress. Otherwise the bar is INVISIBLE, keeping its space, and
		// reset to 0 so a reused row shows no old value.
		switch(fileRole) {
			case 2:
			case 6:
				progressVisible = true;
				break;
		}
		this.progressBar.setVisibility(progressVisible ? View.VISIBLE : View.INVISIBLE);
		this.progressBar.setProgress(progressVisible ? progress : 0);

		// request info if have not do
		if(!this.fileInfo.isChecked()) {
			idle = (this.msgData.getSendState() == 1) ? false : true;
			this.fileInfo.setChecked(true);
			this.activity.getMainApp().getWebFileListFG().requestFileInfo(activity, msgId, idle);
		}

	}

}
