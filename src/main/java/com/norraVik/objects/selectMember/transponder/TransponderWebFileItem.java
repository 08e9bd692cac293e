/*
 * Sends one web file, known by its key id, to all selected members in a single handler call, and
 * names that file in the confirm dialog.
 */
package com.norraVik.objects.selectMember.transponder;

import com.zallarix.iminc.R;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.manager.WebFile;
import com.norraVik.viewData.MemberItem;

import java.util.LinkedList;
import java.util.List;

public class TransponderWebFileItem extends TransponderItemBase {
	private int mKeyId;

	public TransponderWebFileItem(int keyId) {
		mKeyId = keyId;
	}

	@Override
	protected boolean transmit(HashList<String, MemberItem> members) {
		List<String> keys = new LinkedList<String>();
		for(int i = 0; i < members.size(); i++) {
			// Collects the HashList keys, not the members' ids, as the recipient list.
			keys.add(members.getKey(i));
		}

		mAct.getObjectManager().getWebFileHandler().sendWebFiles(mAct, mKeyId, keys);
		return true;
	}

	@Override
	protected void initDialog() {
		super.initDialog();
		WebFile webFile = mAct.getObjectManager().getWebFileHandler().getFile(mKeyId);
		// An unknown key id leaves the dialog text as the base class set it.
		if(webFile != null) {
			mDialogStr = mAct.getStringRes(R.string.transmit_file) + webFile.getFileName();
		}
	}
}
