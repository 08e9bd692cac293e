/*
 * Shares plain text from another app: the confirm dialog shows the text itself, and share sends it
 * to the selected members through the inherited notifyBGSendTextMsg.
 */
package com.norraVik.objects.selectMember.transponder.appShare;

import android.support.annotation.NonNull;

import com.norraVik.misc.HashList;
import com.norraVik.viewData.MemberItem;

class AppShareTextItem extends AppShareItemBase {

	private String mText;

	AppShareTextItem(@NonNull String text) {
		this.mText = text;
	}

	@Override
	void share(HashList<String, MemberItem> members) {
		notifyBGSendTextMsg(members, mText);
	}

	@Override
	protected void initDialog() {
		super.initDialog();
		mDialogStr = mText;
	}
}
