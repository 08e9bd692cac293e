/*
 * Builds the action pop-up for one web-shared file, showing only the actions that suit the file's
 * current state. The constructor fetches the item from the application's web file list, pairs
 * every action id with its label, and collects the ids that apply; those ids and labels become the
 * menu entries. The click switch uses the action ids as cases. Most cases forward to the web file
 * list with the item id. Preview, forwarding and file selection open other screens, and drawback
 * asks for confirmation first.
 */
package com.norraVik.widget.menu;

import android.annotation.SuppressLint;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.WebFileListFG;
import com.norraVik.serialization.selectMember.transponder.TransponderWebFileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebFileMenu extends RoundCornerButtonsMenu
{
	/**
	 * Each action constant equals its own position in actionIds, so actionIds[actionX] yields the
	 * id for action X; keep the two in step when adding an action.
	 */
	private final int actionDownload = 0;
	private final int actionStopDownload = 1;
	private final int actionRestartDownload = 2;
	private final int actionPreview = 3;
	private final int actionOpenWithApp = 4;
	private final int actionCheckDownloaded = 5;
	private final int actionStopSending = 6;
	private final int actionContinueSend = 7;
	private final int actionResend = 8;
	private final int actionCancelSend = 9;
	private final int actionSetSharingTime = 10;
	private final int actionSaveToWangpan = 11;
	private final int actionTransmit = 12;
	private final int actionResendWeb = 13;
	private final int actionCancelWeb = 14;
	private final int actionDrawback = 15;

	private final int[] actionIds = { 0, actionStopDownload, actionRestartDownload, actionPreview, actionOpenWithApp, actionCheckDownloaded, actionStopSending, actionContinueSend, actionResend, actionCancelSend, actionSetSharingTime, actionSaveToWangpan, actionTransmit,
			actionResendWeb, actionCancelWeb, actionDrawback };
	/**
	 * Labels pair with actionIds by position; resend and cancel_send each appear twice, for ids 8
	 * and 13 and for ids 9 and 14.
	 */
	private final int[] actionLabels = { R.string.download, R.string.stop_download, R.string.restart_download, R.string.preview, R.string.open_with_other_app, R.string.check_downloaded_file, R.string.stop_sending, R.string.continue_send, R.string.resend, R.string.cancel_send,
			R.string.set_sharing_time, R.string.save_to_wangpan, R.string.transmit, R.string.resend, R.string.cancel_send, R.string.web_file_sharing_time_drawback };

	private HashMap<Integer, Integer> labelMap = null;
	private List<Integer> visibleActions = new ArrayList<Integer>();

	private WebFileListFG itemOperator = null;
	private int itemId = -1;
	private WebFileListFG.WebFileItem item = null;
	private boolean canPreview = false;

	@SuppressLint("UseSparseArrays")
	private WebFileMenu(BaseActivity activity, int itemId, boolean canPreview)
	{
		super(activity);

		this.itemId = itemId;
		this.itemOperator = this.activity.getMainApp().getWebFileListFG();
		this.item = this.itemOperator.getOrCreateFileItem(this.itemId);
		this.canPreview = canPreview;

		// 预处理
		this.labelMap = new HashMap<Integer, Integer>();
		int[] availableIds = null;
		int[] availableResRefs = null;
		// When the two arrays differ in length, the label map stays empty and setItems gets null
		// arrays instead of an entry list.
		if (this.fillLabelMap())
		{
			this.collectVisibleActions();

			// 准备列表
			availableIds = new int[this.visibleActions.size()];
			availableResRefs = new int[this.visibleActions.size()];
			// Copies the collected ids in order and looks up each label, so the menu lists actions
			// in the order collectVisibleActions added them.
			for (int i = 0; i < this.visibleActions.size(); i++)
			{
				availableIds[i] = this.visibleActions.get(i);
				availableResRefs[i] = this.labelMap.get(this.visibleActions.get(i));
			}
		}
		this.setItems(availableIds, availableResRefs);
	}

	public static WebFileMenu create(BaseActivity activity, int itemId, boolean canPreview)
	{
		WebFileMenu menu = new WebFileMenu(activity, itemId, canPreview);
		menu.show();
		return menu;
	}

	private boolean fillLabelMap()
	{
		boolean result = false;
		if (this.actionIds.length == this.actionLabels.length)
		{
			result = true;
			for (int i = 0; i < this.actionIds.length; i++)
			{
				this.labelMap.put(this.actionIds[i], this.actionLabels[i]);
			}
		}
		return result;
	}

	private void collectVisibleActions()
	{
		// With a null or empty share key no actions are collected and the menu has no entries.
		// Otherwise the item's count value decides each action below, and the sharing-time and
		// drawback actions also need status -1.
		if (this.item.getShareKey() != null && this.item.getShareKey().length() != 0)
		{
			this.visibleActions = new ArrayList<Integer>();
			int count = this.item.getCount();
			int status = this.item.getStatus();

			int hashType = BaseChatObject.parseHashType(this.item.getShareKey());

			// Example: count 1 with canPreview true, status -1 and hash type 1 yields preview,
			// open with app, check downloaded, set sharing time, save to wangpan, transmit and
			// drawback, in that order. Count 6 yields stop sending and cancel send.
			boolean cond1 = (count == 0 || count == 4);
			if (cond1)
			{// 下载按钮
				this.visibleActions.add(this.actionIds[this.actionDownload]);
			}

			boolean cond2 = (count == 2);
			if (cond2)
			{// 停止下载按钮
				this.visibleActions.add(this.actionIds[this.actionStopDownload]);
			}

			boolean cond3 = (count == 3);
			if (cond3)
			{// 重新下载按钮
				this.visibleActions.add(this.actionIds[this.actionRestartDownload]);
			}

			boolean condPreview = (count == 1 && this.canPreview);
			if (condPreview)
			{// 预览
				this.visibleActions.add(this.actionIds[this.actionPreview]);
			}

			boolean cond4 = (count == 1);
			if (cond4)
			{// 打开按钮
				this.visibleActions.add(this.actionIds[this.actionOpenWithApp]);
				this.visibleActions.add(this.actionIds[this.actionCheckDownloaded]);
			}

			boolean cond5 = (count == 6);
			if (cond5)
			{// 停止发送按钮
				this.visibleActions.add(this.actionIds[this.actionStopSending]);
			}

			boolean cond6 = (count == 7);
			if (cond6)
			{// 继续发送按钮
				this.visibleActions.add(this.actionIds[this.actionContinueSend]);
			}

			boolean cond7 = (count == 9);
			if (cond7)
			{// 重发按钮
				this.visibleActions.add(this.actionIds[this.actionResend]);
			}

			boolean cond8 = (count == 6 || count == 7 || count == 9);
			if (cond8)
			{// 取消按钮
				this.visibleActions.add(this.actionIds[this.actionCancelSend]);
			}

			// Set sharing time needs one of the counts 0, 1, 2, 3, 4 or 8, status -1, and a hash
			// type of 1 or 3. Save, transmit and drawback use the same count set, and drawback
			// also requires status -1.
			boolean cond9 = ((count == 1 || count == 2 || count == 3 || count == 0 || count == 4 || count == 8) && status == -1 && (hashType == 3 || hashType == 1));
			if (cond9)
			{// 设置共享时间
				this.visibleActions.add(this.actionIds[this.actionSetSharingTime]);
			}

			boolean cond10 = (count == 1 || count == 2 || count == 3 || count == 0 || count == 4 || count == 8);
			if (cond10)
			{// 保存至网盘
				this.visibleActions.add(this.actionIds[this.actionSaveToWangpan]);
			}

			boolean cond11 = (count == 1 || count == 2 || count == 3 || count == 0 || count == 4 || count == 8);
			if (cond11)
			{// 转发按钮
				this.visibleActions.add(this.actionIds[this.actionTransmit]);
			}

			// Counts 12 and 13 use the separate resend and cancel ids 13 and 14, which call
			// different list methods from ids 8 and 9.
			boolean cond12 = (count == 13);
			if (cond12)
			{// 重发按钮
				this.visibleActions.add(this.actionIds[this.actionResendWeb]);
			}

			boolean cond13 = (count == 12 || count == 13);
			if (cond13)
			{// 取消按钮
				this.visibleActions.add(this.actionIds[this.actionCancelWeb]);
			}

			boolean cond14 = ((count == 1 || count == 2 || count == 3 || count == 0 || count == 4 || count == 8) && status == -1);
			if (cond14)
			{
				this.visibleActions.add(this.actionIds[this.actionDrawback]);
			}
		}
	}

	@Override
	protected void onItemClick(int index)
	{
		// Ids 0 and 2 both request a download, and ids 7 and 8 both resume the upload.
		switch (index)
		{
			case 0:
				this.itemOperator.requestDownload(this.activity, this.itemId);
				break;
			case 1:
				this.itemOperator.requestPauseDownload(this.activity, this.itemId);
				break;
			case 2:
				this.itemOperator.requestDownload(this.activity, this.itemId);
				break;
			case 3:
			{
				ActivitySwitcher.openWebFilePreviewById(this.activity, this.itemId);
				break;
			}
			case 4:
				this.itemOperator.openWithThirdParty(this.activity, this.itemId);
				break;
			case 5:
			{
				// Opens file selection on the path registered under U_DOWNLOAD, passing that path
				// twice.
				String selectedPath = this.activity.getMainApp().getPathManager().getPath("U_DOWNLOAD");
				String title = this.activity.getStringRes(R.string.downloaded_file);
				ActivitySwitcher.openFileSelect(this.activity, 1, 2, selectedPath, title, selectedPath);
				break;
			}
			case 6:
				this.itemOperator.requestPauseUpload(this.activity, this.itemId);
				break;
			case 7:
				this.itemOperator.requestResumeUpload(this.activity, this.itemId);
				break;
			case 8:
				this.itemOperator.requestResumeUpload(this.activity, this.itemId);
				break;
			case 9:
				this.itemOperator.requestCancelUpload(this.activity, this.itemId);
				break;
			case 10:
			{
				this.itemOperator.showSaveMenu(this.activity, this.itemId, -1);
				break;
			}
			case 11:
				this.itemOperator.requestSaveToWebDisk(this.activity, this.itemId);
				break;
			case 12:
			{
				ActivitySwitcher.openSelectMember(this.activity, new TransponderWebFileItem(this.itemId));
				break;
			}
			case 13:
				this.itemOperator.requestRemoveOffline(this.activity, this.itemId);
				break;
			case 14:
			{
				this.itemOperator.requestRemoveFile(this.activity, this.itemId);
				break;
			}
			case 15:
			{
				// The confirmation reports 0 for its confirm option and 7 for cancel; only 0 sends
				// the share-time request, so cancelling or any other result does nothing.
				TwoOptionMenu.create(this.activity, this.activity.getStringRes(R.string.whether_to_drawback_this_file), this.activity.getStringRes(R.string.confirm), this.activity.getStringRes(R.string.cancel), new OptionSelectListener()
				{

					@Override
					public void onOptionSelected(int optionIndex)
					{
						switch (optionIndex)
						{
							case 0:
							{
								WebFileMenu.this.itemOperator.requestSetShareTime(WebFileMenu.this.activity, WebFileMenu.this.itemId, 3, -1);
								break;
							}
						}
					}
				});
				break;
			}
		}
	}

	@Override
	protected boolean isItemVisible(int index)
	{
		// Every entry stays visible, since filtering already happened in collectVisibleActions;
		// the drawback entry's text is only recoloured red.
		if (index == this.actionDrawback)
		{
			this.getItem(index).contentText.setTextColor(this.activity.getColorRes(R.color.red));
		}
		return true;
	}
}
