/*
 * Shares one user's name card, built from the id, name and digit id given to the constructor, to
 * every selected chat as a hidden chat message. On confirm, transmit asks packNameCardData for the
 * message and sends one ProcessMsgPacket per target. packNameCardData is throttled by a timestamp
 * shared by all instances. The card text is a one-element JSON array wrapped in fixed markers.
 */
package com.norraVik.serialization.selectMember.transponder;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsgCache;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtil;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.UserViewData;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareFriendItem extends TransponderItemBase {
    private int mUserId;
    private String mName;
    private String mDigitId;
    /**
     * Static, so the throttle spans every ShareFriendItem. It is separate from the one in
     * ShareNorGroupItem.
     */
    private static long sLastSendTime = 0;

    public ShareFriendItem(int userId,String name,String digitId) {
        this.mTitleRes = R.string.select_share_object;
        this.mUserId = userId;
        this.mName = name;
        this.mDigitId = digitId;
    }

    @Override
    protected void initGetMemberFilter() {
        super.initGetMemberFilter();
        this.mRecentFilter.mIsAcceptMyDevice = false;
        this.mSearchFilter.mIsAcceptMyDevice = false;
    }

    @Override
    protected boolean transmit(HashList<String, ImageViewData> members) {

        boolean isSuccess = false;

        ChatMsgViewData data= packNameCardData();

        // A null result means the throttle blocked this send. transmit then returns false, so the
        // base dialog shows no success toast and does not switch screens, though it still sends
        // any typed note.
        if (data != null) {
            for (int i = 0; i < members.size(); i++) {
                ProcessMsgPacket pm = ProcessMsgPacket.ofHashkey30(members.getAt(i).getKey());
                // Each target gets its own packet, addressed by its hash key. The group target is
                // the message date, formatted as yyyy.MM.dd and passed through
                // ChatMsgCache.parseDigits.
                pm.setGroupTarget(0, ChatMsgCache.parseDigits(TimeUtil.formatTime(data.getTime(),"yyyy.MM.dd")));
                pm.setGpMsgNum(1);
                pm.copyFromChatViewData(0, data);
                pm.resetTargetNum();
                this.mAct.sendMessage(pm);
            }
            isSuccess = true;
        }
        return isSuccess;
    }



    @Override
    protected void initDialog() {
        this.mDialogStr = mAct.getStringRes(R.string.transmit_namecard) + this.mName;
        this.mSuccessToastStr = mAct.getStringRes(R.string.errcode_success);
    }

    private ChatMsgViewData packNameCardData() {

        ChatMsgViewData data = null;
        UserViewData userViewData = mAct.getMainApp().getEnterpriseData();

        // The chat id stays -1 when the app has no enterprise data.
        int chatId = -1;
        if(userViewData != null) {
            chatId = userViewData.getIndex();
        }
        // The two elapsed-second readings must differ by at least 1. With a last send at 10, a
        // reading of 10 shows the slow-down toast and returns null; a reading of 11 builds the
        // message.
        if (TimeUtil.getElapsedSeconds() - sLastSendTime >= 1) {
            sLastSendTime = TimeUtil.getElapsedSeconds();
            data = new ChatMsgViewData(mAct.getMainApp());
            data.setChatId(chatId);
            data.setHidden(true);
            data.setRawText(this.packSelectedCardItem());
        } else {
            this.mAct.showToastRes(R.string.please_slow_send_speed);
        }

        return data;
    }

    private String packSelectedCardItem() {
        JSONObject cardObject = new JSONObject();

        try {
            cardObject.put("uid", this.mUserId);
            cardObject.put("name", this.mName);
            cardObject.put("digitId", this.mDigitId);

        } catch (Exception e) {

        }

        JSONArray array = new JSONArray();
        array.put(cardObject);
        
        // The result is the JSON array between the markers, for example
        // [{"uid":5,"name":"A","digitId":"9"}].
        return "@!#10&" + array.toString() + "#!@";
    }
}
