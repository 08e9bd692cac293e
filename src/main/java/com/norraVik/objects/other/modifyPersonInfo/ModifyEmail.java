/*
 * Edits an enterprise working email. initEditText caps input at 50 characters and preloads the old
 * value, and submit sends the new text to the background process, then closes the activity.
 * registerActivity must run before submit, because submit reads mAct.
 */
package com.norraVik.objects.other.modifyPersonInfo;

import android.widget.EditText;

import com.zallarix.iminc.R;
import com.norraVik.misc.EditTextFilters;
import com.norraVik.processPM.ModifyInfoMsg;

public class ModifyEmail extends ModifyInfo {
	private static final int MAX_WORKING_MAIL_LENGTH = 50;

	public ModifyEmail(int enterprisId, String oldContent, String title) {
		super(enterprisId, oldContent, title);
	}

	@Override
	public void initEditText(EditText editText) {
		editText.setFilters(EditTextFilters.createMaxLengthFilters(MAX_WORKING_MAIL_LENGTH));
		editText.setText(this.mOldContent);
		// mOldContent must be non-null; the cursor goes after the text the filter kept.
		editText.setSelection(editText.length());
	}

	@Override
	public void submit(String content) {
		// 网络状态为 0 表示没有连接
		if (this.mAct.getMainApp().getNetworkState().getState() == 0) {
			this.mAct.showToast(this.mAct.getStringRes(R.string.net_error_please_check));
		} else {
			// When offline, only a toast shows and the activity stays open. Otherwise the message
			// goes out before the activity closes.
			ModifyInfoMsg msg = ModifyInfoMsg.genProcessMsg(4);
			msg.setEnterpriseId(0, this.mEnterpriseId);
			msg.setWorkingEmail(content);
			this.mAct.sendMessageToBackGroundProcess(msg);
			this.mAct.closeActivity();
		}
	}
}
