/*
 * Builds and shows the action dialog for a large-file chat message, keyed by the view data's file
 * key. The constructor fetches the file record, stores the view data, runs buildItems and shows a
 * CommonDialog whose selection returns to onItemSelected. buildItems reads the record's share key,
 * count and share days, plus the message's send state. onItemSelected forwards the chosen key to a
 * download, upload or sharing request on the web file list, or opens another screen. For delete,
 * it opens a confirm dialog that removes the message through the view data. viewData must be set
 * before buildItems runs.
 */
package com.norraVik.widget.menu.optionmenu;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objmgr.list.WebFileListFG;
import com.norraVik.serialization.selectMember.transponder.TransponderWebFileItem;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.widget.menu.OptionSelectListener;
import com.norraVik.widget.menu.TwoOptionMenu;
import com.norraVik.widget.newDialog.ButtonOrientation;
import com.norraVik.widget.newDialog.CommonDialog;

/**
 * 聊天界面中大文件消息的操作菜单。
 */
public class WebFileOptionMenu extends BaseOptionMenu {

	// -----与labels对应的数组的序号---------
	final private int itemDownload = 0;		//下载
	/**
	 * Each key pairs a label in items with a case in onItemSelected. They are final constants so
	 * that the switch can use them as case labels.
	 */
	final private int itemStopDownload = 1;
	final private int itemRestartDownload = 2;
	final private int itemOpenFile = 3;		//打开本地文件
	final private int itemOpenWithOtherApp = 4;
	final private int itemShowDownloaded = 5;
	final private int itemStopSending = 6;
	final private int itemContinueSending = 7;
	final private int itemResend = 8;
	final private int itemCancelSending = 9;
	final private int itemReserved = 10;
	final private int itemTransmit = 11;
	final private int itemDrawback = 12;
	final private int itemSaveToCloud = 13;
	final private int itemResendReceived = 14;
	final private int itemCancelReceived = 15;
	final private int itemDelete = 16;
	// ------------------------------------

	private WebFileListFG fileManager = null;
	private int messageId = -1;	// 文件ID也就是消息ID
	private WebFileListFG.WebFileItem fileInfo = null;	// 文件的相关数据

	/**
	 * Used twice: for the send-state check when building entries, and to delete the message from
	 * the confirm dialog.
	 */
	private ChatMsgViewData viewData = null;


	private WebFileOptionMenu(BaseActivity act, ChatMsgViewData vd){
		super(act);

		// The message id is the view data's file key and is the id given to every web file list
		// request.
		messageId = vd.getFileKey();
		fileManager = act.getMainApp().getWebFileListFG();
		fileInfo = fileManager.getOrCreateFileItem(messageId);

		// Must be assigned before buildItems, which calls viewData.getSendState() and would throw
		// on a null viewData.
		viewData = vd;
		buildItems();

		dialog = new CommonDialog.CommonDialogBuilder(act)
				.setGravity(2)
				.setItemLabels(items)
				.setOnIndexChangedListener(new CommonDialog.OnIndexChangedListener() {
					@Override
					public void onIndexChanged(int index) {
						onItemSelected(index);
					}
				})
				.show();

	}

	/**
	 * 构造实例
	 */
	public static WebFileOptionMenu newInstance(BaseActivity act, ChatMsgViewData vd){
		return new WebFileOptionMenu(act, vd);
	}

	/**
	 * 根据当前的状态来创建恰当的操作项
	 */
	@Override
	protected void buildItems() {
		// With a null or empty share key, no entries are added at all, and the dialog is shown
		// with an empty list.
		if (fileInfo.getShareKey() == null || fileInfo.getShareKey().length() == 0) {
			return;
		}

		int count = fileInfo.getCount();
		// state comes from the same getter as count, so the wf_states check below is a check on
		// count.
		int state = fileInfo.getCount();    // 当前的状态（下载、上传、发送等）
		int expire = fileInfo.getShareDays();

		int[] wf_states = new int[]{5, 10};
		// commonCondition holds when ValueUtil.contains reports state among {5, 10}, or when the
		// share days equal 3.
		boolean commonCondition = ValueUtil.contains(state, wf_states) || expire == 3;

		// In that case the only possible entry is delete, and none at all when the send state is
		// 1. The early return skips every check below.
		if (commonCondition) {
			// 这些状态下只能删除该消息
			if (viewData.getSendState() != 1) {
				items.append(itemDelete, activity.getStringRes(R.string.delete));
			}
			return;
		}

		// uid is the file's status. It is compared with the account index mid to decide whether
		// the drawback entry appears; mid stays -1 without enterprise data.
		int uid = fileInfo.getStatus();
		int mid = -1;
		if (activity.getMainApp().getEnterpriseData() != null) {
			mid = activity.getMainApp().getEnterpriseData().getIndex();// 当前登录账号的id
		}

		// Entries are appended in key order. Trace for count 2: stop download, restart download,
		// transmit, drawback if uid equals mid, save to cloud, and delete unless the send state is
		// 1.
		if (count == 0 || count == 4) {
			items.append(itemDownload, activity.getStringRes(R.string.download));
		}

		if (count == 2) {
			// 正在下载中，暂停按钮
			items.append(itemStopDownload, activity.getStringRes(R.string.stop_download));
		}

		if (count == 2) {
			items.append(itemRestartDownload, activity.getStringRes(R.string.restart_download));
		}

		if (count == 1) {
			// 下载完成
			// 用第三方应用打开
			items.append(itemOpenWithOtherApp, activity.getStringRes(R.string.open_with_other_app));
		}

		// 发送状态的几个条件判断---start---

		if (count == 6) {
			// Counts 6, 7 and 9 each get their own sending action. Every one of them also gets
			// cancel sending below.
			items.append(itemStopSending, activity.getStringRes(R.string.stop_sending));
		}

		if (count == 7) {
			// 继续发送的选项
			items.append(itemContinueSending, activity.getStringRes(R.string.continue_send));
		}

		if (count == 9) {
			// 重新发送的选项
			items.append(itemResend, activity.getStringRes(R.string.resend));
		}

		// Cancel sending is offered for each of the three sending counts.
		if (count == 6
			|| count == 7
			|| count == 9) {
			items.append(itemCancelSending, activity.getStringRes(R.string.cancel_send));
		}
		// 发送状态的几个条件判断---end---

		if (count == 1
			|| count == 2
			|| count == 3
			|| count == 0
			|| count == 4
			|| count == 8) {
			// Transmit, drawback and save to cloud share the same count list: 0, 1, 2, 3, 4 and 8.
			// Only drawback adds the ownership check.
			items.append(itemTransmit, activity.getStringRes(R.string.transmit));
		}

		if ((count == 1
			|| count == 2
			|| count == 3
			|| count == 0
			|| count == 4
			|| count == 8) && uid == mid) {
			items.append(itemDrawback, activity.getStringRes(R.string.web_file_sharing_time_drawback));
		}

		if (count == 1
			|| count == 2
			|| count == 3
				|| count == 0
				|| count == 4
				|| count == 8) {
			items.append(itemSaveToCloud, activity.getStringRes(R.string.save_to_wangpan));
		}

		if (count == 13){
			// For count 13, this resend entry calls requestRemoveOffline, not an upload request.
			items.append(itemResendReceived, activity.getStringRes(R.string.resend));
		}

		if (count == 12 || count == 13){
			// Counts 12 and 13 get a cancel entry that calls requestRemoveFile.
			items.append(itemCancelReceived, activity.getStringRes(R.string.cancel_send));
		}

		// Delete is appended last in every case, unless the message's send state is 1.
		if (viewData.getSendState() != 1) {
			items.append(itemDelete, activity.getStringRes(R.string.delete));
		}

	}

	/**
	 * 处理点击事件
	 */
	@Override
	protected void onItemSelected(int itemIndex) {
		switch(itemIndex){
			//下载
			case itemDownload:  // 下载就是先发送下载请求
			{
				fileManager.requestDownload(activity, messageId);
			}
				break;
			//停止下载
			case itemStopDownload: {
				fileManager.requestPauseDownload(activity, messageId);
			}
				break;
			//重新下载
			case itemRestartDownload: {
				// Restart uses the same requestDownload call as a fresh download.
				fileManager.requestDownload(activity, messageId);
			}
				break;
			//浏览源文件
			case itemOpenFile: {
				ActivitySwitcher.openWebFilePreviewById(activity, messageId);
			}
				break;
			//打开第三方
			case itemOpenWithOtherApp: {
				fileManager.openWithThirdParty(activity, messageId);
			}
				break;
			// 查看下载文件
			case itemShowDownloaded: {
				String path = activity.getMainApp().getPathManager().getPath("U_DOWNLOAD");
				String title = activity.getStringRes(R.string.downloaded_file);
				ActivitySwitcher.openFileSelect(activity, 1, 2, path, title, path);
			}
				break;
			case itemStopSending: {
				fileManager.requestPauseUpload(activity, messageId);
			}
				break;
			// Continue sending and resend both call requestResumeUpload; only their labels differ.
			case itemContinueSending: {
				fileManager.requestResumeUpload(activity, messageId);
			}
				break;
			case itemResend: {
				fileManager.requestResumeUpload(activity, messageId);
			}
				break;
			case itemCancelSending: {
				fileManager.requestCancelUpload(activity, messageId);
			}
				break;
			// 保存到群、讨论组
			case itemReserved: {
				fileManager.showSaveMenu(activity, messageId, -1);
			}
				break;
			// 转发
			case itemTransmit: {
				// Forwarding wraps the message id in a TransponderWebFileItem, which the
				// member-selection screen receives.
				ActivitySwitcher.openSelectMember(activity, new TransponderWebFileItem(messageId));
			}
				break;
			// 撤回该文件
			case itemDrawback: {
				// 消息提示框
				TwoOptionMenu.create(activity,
					activity.getStringRes(R.string.whether_to_drawback_this_file),
					activity.getStringRes(R.string.confirm),
					activity.getStringRes(R.string.cancel),
					new OptionSelectListener() {
						@Override
						public void onOptionSelected(int idx) {
							// Index 0 is the confirm option; it passes 3 and -1 to
							// requestSetShareTime, the same call the shared-file menu uses for
							// recall.
							if(idx == 0) {
								fileManager.requestSetShareTime(activity, messageId, 3, -1);
							}
						}
					});
			}
				break;
			// 保存到网盘
			case itemSaveToCloud: {
				fileManager.requestSaveToWebDisk(activity, messageId);
			}
				break;
			case itemResendReceived: {
				fileManager.requestRemoveOffline(activity, messageId);
			}
				break;
			case itemCancelReceived: {
				fileManager.requestRemoveFile(activity, messageId);
			}
				break;
			// 删除此条消息
			case itemDelete: {
				if (viewData != null) {
					// Starts with two buttons in a horizontal row: delete the message only, and
					// cancel.
					CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity)
						.setGravity(2)
						.setMessageRes(R.string.confirm_delete_selected_msg)
						.setTitleRes(R.string.delete_hint)
						.setButtonOrientation(ButtonOrientation.HORIZONTAL)
						.setConfirmButton(R.string.delete, new CommonDialog.OnButtonClickListener() {
							@Override
							public boolean onButtonClick(CommonDialog dialog) {
								if (viewData != null) {
									viewData.deleteMessage(activity, false);
								}
								return true;
							}
						});
					// When checkLocalFile reports a local copy, a third button deletes the message
					// together with the loaded file, and the buttons switch to a vertical layout.
					if (viewData.checkLocalFile(activity, false)) {
						builder.setNeutralButton(R.string.delete_msg_and_loaded_file, new CommonDialog.OnButtonClickListener() {
							@Override
							public boolean onButtonClick(CommonDialog dialog) {
								if (viewData != null) {
									viewData.deleteMessage(activity, true);
								}
								return true;
							}
						}).setButtonOrientation(ButtonOrientation.VERTICAL);
					}
					// Cancel only returns true; it performs no deletion.
					builder.setCancelButton(R.string.cancel, new CommonDialog.OnButtonClickListener() {
							@Override
							public boolean onButtonClick(CommonDialog dialog) {
								return true;
							}
						});
					builder.show();
				}
			}
				break;
		}
	}

}
