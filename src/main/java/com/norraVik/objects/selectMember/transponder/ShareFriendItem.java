/*
 * Shares one user's name card as a chat message with each picked target. The card's uid, name and
 * digit id are fixed at construction. transmit builds a single ChatMsgItem through
 * packNameCardData. Unless sending is throttled, it packs that message into one send packet per
 * target and queues each packet to the background.
 */
package com.norraVik.objects.selectMember.transponder;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatTimeUtils;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtils;
import com.norraVik.processPM.PacketBuilder;
import com.norraVik.viewData.ChatMsgItem;
import com.norraVik.viewData.ChatSessionData;
import com.norraVik.viewData.MemberItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareFriendItem extends TransponderItemBase {
    private String mName;
    private int mUserId;
    private String mDigitId;

    public ShareFriendItem(int userId, String name, String digitId) {
        mTitleRes = R.string.select_share_object;
        mUserId = userId;
        mName = name;
        mDigitId = digitId;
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
            // A null message means sending is throttled; nothing is sent and false is returned.
            return false;
        }

        for (int i = 0; i < shareItemMap.size(); i++) {
            String destHashKey = shareItemMap.getByIndex(i).getHashKey();
            PacketBuilder p = PacketBuilder.createSendChatMsg(destHashKey);
            // Each packet carries one message, with a date label built from its send time in
            // year.month.day form.
            p.setTimeText(0, ChatTimeUtils.toChatTimeText(TimeUtils.formatTime(chatMsgItem.getSendTime(), "yyyy.MM.dd")));
            p.setMsgCount(1);
            // The same ChatMsgItem object goes into every packet.
            p.setChatMsg(0, chatMsgItem);
            p.finishPack();

            mAct.sendToBackground(p);
        }
        return true;
    }

    @Override
    protected void initDialog() {
        // The confirm dialog text is the localized prefix followed by the shared user's name.
        mDialogStr = mAct.getStringRes(R.string.transmit_namecard) + mName;
        mSuccessToastStr = mAct.getStringRes(R.string.errcode_success);
    }

    private ChatMsgItem packNameCardData() {
        ChatMsgItem chatMsgItem = null;
        ChatSessionData csd = mAct.getMainApp().getCurrentSessionData();
        int sessionType = -1;
        if (csd != null) {
            // The sender id is the current session's id, or -1 when there is no current session.
            sessionType = csd.getId();
        }

        long sendTime = TimeUtils.getRemainSendCount();
        // A remaining count below 1 shows a slow-down toast and leaves the message null.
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
            obj.put("uid", mUserId);
            obj.put("name", mName);
            obj.put("digitId", mDigitId);
        } catch (Exception e) {
        }

        JSONArray jArray = new JSONArray();
        jArray.put(obj);

        // The card object is put in a one-element array and wrapped in the literal prefix and
        // suffix shown.
        return "@!#10&" + jArray.toString() + "#!@";
    }

}
