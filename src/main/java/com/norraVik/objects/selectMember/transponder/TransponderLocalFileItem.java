/*
 * Shares up to MAX_FILE_COUNT local files with each selected member through the web file handler.
 * The confirm dialog text names the file when there is one and gives the count otherwise.
 */
package com.norraVik.objects.selectMember.transponder;

import com.zallarix.iminc.R;
import com.norraVik.misc.FileNameUtils;
import com.norraVik.misc.HashList;
import com.norraVik.viewData.MemberItem;

public class TransponderLocalFileItem extends TransponderItemBase{
	public static final int MAX_FILE_COUNT = 3;
	private String[] mFilePaths;

	public TransponderLocalFileItem(String[] filePaths) {
		mFilePaths = filePaths;
	}

	@Override
	protected boolean transmit(HashList<String, MemberItem> members) {
		// Keeps only the first MAX_FILE_COUNT paths; with five paths only the first three are
		// sent, and the field keeps the shortened array.
		if(mFilePaths.length > MAX_FILE_COUNT) {
			String[] tmpFilePaths = new String[MAX_FILE_COUNT];
			System.arraycopy(mFilePaths, 0, tmpFilePaths, 0, MAX_FILE_COUNT);
			mFilePaths = tmpFilePaths;
		}

		for(int i = 0; i < members.size(); i++) {
			MemberItem memberItem = members.getAt(i);
			mAct.getObjectManager().getWebFileHandler().sendFiles(mAct, mFilePaths, memberItem.getMemberId());
		}
		return true;
	}

	@Override
	protected void initDialog() {
		super.initDialog();

		// When there are more files than the cap, the success toast is replaced with a notice of
		// the limit.
		if(mFilePaths.length > MAX_FILE_COUNT) {
			mSuccessToastStr = String.format(mAct.getStringRes(R.string.max_share_files), MAX_FILE_COUNT);
		}

		if(mFilePaths.length == 1) {
			mDialogStr = mAct.getStringRes(R.string.transmit_file) + FileNameUtils.getFileName(mFilePaths[0]);
		}
		else {
			mDialogStr = mFilePaths.length + mAct.getStringRes(R.string.multi_share_file_suffix);
		}
	}
}
