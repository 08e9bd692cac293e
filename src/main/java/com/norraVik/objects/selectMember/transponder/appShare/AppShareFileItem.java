/*
 * Shares files received from another app with the selected members through the web file handler.
 * It uses the same file cap as TransponderLocalFileItem.
 */
package com.norraVik.objects.selectMember.transponder.appShare;

import android.support.annotation.NonNull;

import com.zallarix.iminc.R;
import com.norraVik.misc.FileNameUtils;
import com.norraVik.misc.HashList;
import com.norraVik.objects.selectMember.transponder.TransponderLocalFileItem;
import com.norraVik.viewData.MemberItem;

import java.util.List;

public class AppShareFileItem extends AppShareItemBase {

	private String[] mFilePaths;

	AppShareFileItem(@NonNull List<String> fileList) {
		// Copies the list into an array; an empty list yields a zero-length array.
		this.mFilePaths = fileList.toArray(new String[0]);

	}

	@Override
	void share(HashList<String, MemberItem> members) {
		// Above the cap, keeps the first entries and shows the limit toast right away; with four
		// files only three are sent.
		if(mFilePaths.length > TransponderLocalFileItem.MAX_FILE_COUNT) {
			String[] tmpFilePaths = new String[TransponderLocalFileItem.MAX_FILE_COUNT];
			System.arraycopy(mFilePaths, 0, tmpFilePaths, 0, TransponderLocalFileItem.MAX_FILE_COUNT);
			mFilePaths = tmpFilePaths;
			mAct.showToast(String.format(mAct.getStringRes(R.string.max_share_files), TransponderLocalFileItem.MAX_FILE_COUNT));
		}

		for(int i = 0; i < members.size(); i++) {
			MemberItem memberItem = members.getAt(i);
			mAct.getObjectManager().getWebFileHandler().sendFiles(mAct, mFilePaths, memberItem.getMemberId());
		}
	}

	@Override
	protected void initDialog() {
		super.initDialog();

		// Counts the array as it stands when called, so the text reflects any truncation only if
		// share ran first.
		if(mFilePaths.length == 1) {
			mDialogStr = mAct.getStringRes(R.string.transmit_file) + FileNameUtils.getFileName(mFilePaths[0]);
		}
		else {
			mDialogStr = mFilePaths.length + mAct.getStringRes(R.string.multi_share_file_suffix);
		}
	}
}
