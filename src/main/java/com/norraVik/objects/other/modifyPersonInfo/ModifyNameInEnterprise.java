/*
 * Edits the user's name within an enterprise, limited to 20 characters. Unlike the email and phone
 * editors, submit only sends the change and leaves the activity open. A NameChangeHandler is
 * registered for message type 8 when registerActivity runs.
 */
package com.norraVik.objects.other.modifyPersonInfo;

import android.widget.EditText;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.EditTextFilters;
import com.norraVik.processPM.ModifyInfoMsg;

public class ModifyNameInEnterprise extends ModifyInfo {
	private static final int MAX_NAME_IN_ENTERPRISE = 20;

	public ModifyNameInEnterprise(int enterprisId, String oldContent, String title) {
		super(enterprisId, oldContent, title);
	}

	@Override
	public void initEditText(EditText editText) {
		editText.setFilters(EditTextFilters.createMaxLengthFilters(MAX_NAME_IN_ENTERPRISE));
		editText.setText(this.mOldContent);
		// mOldContent must be non-null; the cursor goes after the text the filter kept.
		editText.setSelection(editText.length());
	}

	@Override
	protected void registerBackgroundMsgHandler(BaseActivity act) {
		// Runs from registerActivity, so the handler exists before submit can send anything.
		act.registerBackGroundMsgHandler(8, new NameChangeHandler(this));
	}

	@Override
	public void submit(String content) {
		// 网络状态为 0 表示没有连接
		if (this.mAct.getMainApp().getNetworkState().getState() == 0) {
			this.mAct.showToast(this.mAct.getStringRes(R.string.net_error_please_check));
		} else {
			// The enterprise id goes in slot 0, followed by the new name.
			ModifyInfoMsg msg = ModifyInfoMsg.genProcessMsg(9);
			msg.setEnterpriseId(0, this.mEnterpriseId);
			msg.setNameInEnterprise(content);
			this.mAct.sendMessageToBackGroundProcess(msg);
		}
	}
}
