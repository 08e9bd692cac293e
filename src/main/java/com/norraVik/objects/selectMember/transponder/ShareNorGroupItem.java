/*
 * Shares a normal group's card as a chat message with each picked target. When the fragment is set
 * up, it queues a DepartMoveMsg of kind 19 for the group and registers a NorGroupMsgHandler for
 * message 11. transmit then builds one ChatMsgItem holding the group id, name and mHostName.
 * Unless sending is throttled, it queues one send packet per target.
 */
package com.norraVik.objects.selectMember.transponder;

import android.support.annotation.NonNull;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.ChatTimeUtils;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtils;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.DepartMoveMsg;
import com.norraVik.processPM.PacketBuilder;
import com.norraVik.viewData.ChatMsgItem;
import com.norraVik.viewData.ChatSessionData;
import com.norraVik.viewData.MemberItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareNorGroupItem extends TransponderItemBase {

	int mGroupId;
	private String mGroupName = "";
	/**
	 * Package-visible and empty until something assigns it; whatever it holds at packing time is
	 * sent as egowner.
	 */
	String mHostName = "";

	public ShareNorGroupItem(int gId, String gName) {
		mTitleRes = R.string.select_share_object;
		mGroupId = gId;
		mGroupName = gName;
	}
	
	@Override
	public void initSelectMemberFG(@NonNull SelectMemberFG fg){
		super.initSelectMemberFG(fg);
		DepartMoveMsg eMsg = DepartMoveMsg.create(19);
		eMsg.setGroupId(mGroupId);
		mAct.sendToBackground(eMsg);
	}

	@Override
	protected void initGetMemberFilter() {
		super.initGetMemberFilter();

		// 转发的时候，屏蔽设备
		mRecentFilter.mIsAcceptMyDevice = false;
		mSearchFilter.mIsAcceptMyDevice = false;
	}

	@Override
	protected boolean transmit(HashList<String, MemberItem> shareItemMap) {
		ChatMsgItem chatMsgItem = packNameCardData();
		if (chatMsgItem == null) {
			// Throttled sending yields null; no packet is built and false is returned.
			return false;
		}

		for (int i = 0; i < shareItemMap.size(); i++) {
			MemberItem item = shareItemMap.getByIndex(i);
			String destHashKey = item.getHashKey();
			PacketBuilder p = PacketBuilder.createSendChatMsg(destHashKey);
			// Every target gets its own packet with one message and a date label from the send
			// time; the message object itself is shared.
			p.setTimeText(0, ChatTimeUtils.toChatTimeText(TimeUtils.formatTime(chatMsgItem.getSendTime(), "yyyy.MM.dd")));
			p.setMsgCount(1);
			p.setChatMsg(0, chatMsgItem);
			p.finishPack();

			mAct.sendToBackground(p);
		}
		return true;
	}

	@Override
	protected void initDialog() {
		// Dialog text is the localized prefix followed by the group name.
		mDialogStr = mAct.getStringRes(R.string.transmit_groupnamecard) + mGroupName;
		mSuccessToastStr = mAct.getStringRes(R.string.errcode_success);
	}
	
	@Override
    protected void registerBackgroundMsgHandler(BaseActivity mAct) {
		super.registerBackgroundMsgHandler(mAct);
		// The base handlers are registered first, then the group handler for message 11.
		mAct.registerMsgHandler(11, new NorGroupMsgHandler(this));
    }
	
	private ChatMsgItem packNameCardData() {
		ChatMsgItem chatMsgItem = null;
		ChatSessionData csd = mAct.getMainApp().getCurrentSessionData();
		int sessionType = -1;
		// Without a current session the sender id stays -1.
		if (csd != null) {
			sessionType = csd.getId();
		}

		long sendTime = TimeUtils.getRemainSendCount();
		if (sendTime < 1) {
			mAct.showToast(R.string.please_slow_send_speed);
		} else {
			chatMsgItem = new ChatMsgItem(mAct.getMainApp());
			chatMsgItem.setSenderId(sessionType);
			chatMsgItem.setSendBySelf(true);
			chatMsgItem.setContent(packSelectedCardItem());
		}

		return chatMsgItem;
	}

	private String packSelectedCardItem() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("gid", mGroupId);
			obj.put("name", mGroupName);
			obj.put("egowner", mHostName);
		} catch (Exception e) {
		}

		JSONArray jArray = new JSONArray();
		jArray.put(obj);

		// The group object is placed in a one-element array and wrapped in the literal markers
		// shown.
		return "@!#16&" + jArray.toString() + "#!@";
	}

}
