/*
 * Edits a group's name: initEditText loads the current name, and submit does nothing without
 * network, confirms at once when the text is unchanged, and otherwise sends a rename request
 * (command 39) with the group id. Replies arrive on callback channel 11. A subcommand 20 reply
 * with result code 100 confirms the edit on success or toasts the server's error text otherwise.
 */
package com.norraVik.objects.other.modifyPersonInfo;

import android.os.Message;
import android.widget.EditText;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MessageCenter;
import com.norraVik.misc.TextFilterUtil;
import com.norraVik.processPM.GroupProtocolMsg;

public class ModifyNorGroupName extends ModifyInfo{
	private int mGroupId;
	
	public ModifyNorGroupName(int groupId, String orgName){
		super(-1, orgName);
		
		this.mGroupId = groupId;
		this.mTitleRes = R.string.modify_group_name;
		this.mHintRes = R.string.create_group_name_hint;
		this.mIsAbleSubmitNone = false;
	}
	
	@Override
	public void initEditText(EditText editText) {
		// Names are capped at 20 characters, and the cursor starts after the name the filter kept.
		editText.setFilters(TextFilterUtil.getLengthFilters(20));
		editText.setText(this.mOldContent);
		editText.setSelection(editText.length());
	}

	@Override
	protected void registerBackgroundMsgHandler(BaseActivity act) {
		act.registerCallback(11, new MessageCenter.MessageCallback() {
			@Override
			public void onMessage(Message msg) {
				GroupProtocolMsg protocolMsg = GroupProtocolMsg.parse(msg.getData());
				switch (protocolMsg.getSubCMD()) {
					case 20: {
						// Replies with any other result code are ignored, so the screen stays open
						// with no feedback.
						if (protocolMsg.getResultCode() == 100) {
							if (protocolMsg.isSuccess()) {
								ModifyNorGroupName.this.mAct.onConfirm();
							}
							else {
								ModifyNorGroupName.this.mAct.showToast(protocolMsg.getErrorMsg());
							}
						}
						break;
					}
				}
			}
		});
	}

	@Override
	public void submit(String content) {
		if(mAct.checkNetState()){
			// The comparison is exact, so a name that differs only in case or spacing counts as
			// changed and is sent.
			if(content.equals(mOldContent)){
				mAct.onConfirm();
			}else{
				// unchanged names are confirmed directly, others are sent to the server
				GroupProtocolMsg msg = GroupProtocolMsg.obtain(39);
				msg.setGroupId(this.mGroupId);
				msg.setGroupName(content);
				mAct.sendProtocolMsg(msg);
			}
		}
	}
}
