/*
 * Shares net disk files, given as key ids, with one chosen member. The constructor turns on single
 * selection, and transmitSingle starts the share and shows a wait dialog. A background handler is
 * registered for message 39, and the user's own device is filtered out of the member lists.
 */
package com.norraVik.objects.selectMember.transponder;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.CollectionUtils;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.viewData.MemberItem;
import com.norraVik.widget.dialog.WaitDialog;

public class TransponderNetDiskFileItem extends TransponderItemBase {

	WaitDialog mWaitDialog;
	private String[] mKeyIds;

	public TransponderNetDiskFileItem(String[] keyIds) {
		this.mKeyIds = keyIds;
		mIsSingleSelect = true;
	}

	@Override
	protected boolean transmitSingle(MemberItem memberItem) {
		// With null key ids nothing is shared and no dialog shows; both transmit paths return
		// false.
		if(mKeyIds != null){
			String memberId = memberItem.getMemberId();
			mAct.getObjectManager().getNetDiskHandler().share(mAct, mKeyIds, memberId);
			displayWaitDialog();
		}
		return false;
	}

	@Override
	protected boolean transmit(HashList<String, MemberItem> members) {
		return false;
	}

	@Override
	protected void initDialog() {
		super.initDialog();
		// No keys give an empty text, one key gives the file name from the handler's file info,
		// and several give a formatted count.
		if(CollectionUtils.isEmpty((Object[]) mKeyIds)){
			mDialogStr = "";
		} else if (mKeyIds.length == 1){
			String keyId = mKeyIds[0];
			mDialogStr = mAct.getStringRes(R.string.transmit_file)+mAct.getObjectManager().getNetDiskHandler().getFileInfo(keyId).getName();
		} else {
			mDialogStr = String.format(mAct.getStringRes(R.string.multi_share_files), mKeyIds.length);
		}

		Logger2.debug("qlx TransponderNetDiskFileItem initDialog  mDialogStr=" +mDialogStr);
	}

	@Override
	protected void initGetMemberFilter(){
		super.initGetMemberFilter();
		// Leaves the user's own device out of both the recent and the search member lists.
		mRecentFilter.mIsAcceptMyDevice = false;
		mSearchFilter.mIsAcceptMyDevice = false;
	}

	private void displayWaitDialog(){
		// The dialog is created once and reused; a second call while it is showing does nothing,
		// so dialogs are not stacked.
		if(mWaitDialog == null){
			mWaitDialog = new WaitDialog(mAct);
		}

		if(!mWaitDialog.isShowing()){
			mWaitDialog.show(mAct.getStringRes(R.string.the_data_is_loading_please_wait), 5000, new WaitDialogCancelListener(this), new WaitDialogTimeoutListener(this));
		}

	}

	@Override
	protected void registerBackgroundMsgHandler(BaseActivity act) {
		super.registerBackgroundMsgHandler(act);
		act.addBackgroundMsgHandler(39, new BackgroundMsgHandler(this));
	}
}
