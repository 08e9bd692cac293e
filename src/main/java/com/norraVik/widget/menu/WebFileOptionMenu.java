/*
 * Shows an option dialog for the shared web file at a list position. The constructor fetches the
 * file item from the app's WebFileListFG and builds the labels from its count, status and key. It
 * then shows a CommonDialog whose index callback goes to onItemSelected. Each action is handed to
 * WebFileListFG or to member selection with the same position.
 */
package com.norraVik.widget.menu;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.WebFileListFG;
import com.norraVik.serialization.selectMember.transponder.TransponderWebFileItem;
import com.norraVik.widget.newDialog.CommonDialog.CommonDialogBuilder;
import com.norraVik.widget.newDialog.CommonDialog.OnIndexChangedListener;
import com.norraVik.widget.menu.optionmenu.BaseOptionMenu;

public class WebFileOptionMenu extends BaseOptionMenu {

	private int position = -1;
	private WebFileListFG shareManager = null;
	private WebFileListFG.WebFileItem shareItem = null;

	private WebFileOptionMenu(BaseActivity activity, int position) {
		super(activity);

		this.position = position;
		this.shareManager = this.activity.getMainApp().getWebFileListFG();
		this.shareItem = shareManager.getOrCreateFileItem(position);

		buildItems();
		dialog = new CommonDialogBuilder(this.activity)
		.setGravity(2)
		.setItemLabels(items)
		.setOnIndexChangedListener(new OnIndexChangedListener() {
			@Override
			public void onIndexChanged(int newIdx) {
				onItemSelected(newIdx);
			}
		})
		.show();

	}

	public static WebFileOptionMenu create(BaseActivity activity, int position) {
		return new WebFileOptionMenu(activity, position);
	}


	@Override
	protected void onItemSelected(int index) {
		switch (index) {
			case 0:
				shareManager.requestDownload(activity, position);
				break;
			case 1:
				ActivitySwitcher.openSelectMember(activity, new TransponderWebFileItem(position));
				break;
			case 2:
				shareManager.showSaveMenu(activity, position, -1);
				break;
			case 3:
				shareManager.requestSaveToWebDisk(activity, position);
				break;
		}
	}

	@Override
	protected void buildItems() {
		String hk = shareItem.getShareKey();
		// A null or empty share key leaves the list empty, so the dialog shows no options.
		if (hk == null || hk.length() == 0) {
			return;
		}
		// nsId stays -1 without enterprise data, so the sharing-time entry then needs an item
		// status of -1.
		int nsId = -1;
		int hkType = BaseChatObject.parseHashType(shareItem.getShareKey());
		if (activity.getMainApp().getEnterpriseData() != null) {
			nsId = activity.getMainApp().getEnterpriseData().getIndex();
		}

		// The item's count acts as the state that picks entries. States 0 and 4 add Download, and
		// states 0 to 4 and 8 add Forward and Save to web disk. For example, state 2 gives Forward
		// and Save but no Download.
		int state = shareItem.getCount();

		// 下载按钮
		if (state == 0 || state == 4) {
			items.append(Integer.valueOf(0),
			activity.getStringRes(R.string.download));
		}

		// 转发按钮
		if (state == 1 || state == 2 || state == 3
			|| state == 0 || state == 4 || state == 8) {
			items.append(Integer.valueOf(1),
			activity.getStringRes(R.string.transmit));
		}

		// 设置分享时间按钮
		if ((state == 1 || state == 2 || state == 3
			|| state == 0 || state == 4 || state == 8)
			&& shareItem.getStatus() == nsId
			&& (hkType == 3 || hkType == 1)) {
			items.append(Integer.valueOf(2),
			activity.getStringRes(R.string.set_sharing_time));
		}

		// "保存到网盘"
		if (state == 1 || state == 2 || state == 3
			|| state == 0 || state == 4 || state == 8) {
			items.append(Integer.valueOf(3),
			activity.getStringRes(R.string.save_to_wangpan));
		}
	}
}
