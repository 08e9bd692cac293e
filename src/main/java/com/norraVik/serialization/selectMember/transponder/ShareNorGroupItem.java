/*
 * Shares a group's name card to the selected chats the same way as the friend card, but carrying
 * the group id, the group name and an owner name. When the select fragment is set up, it sends a
 * ContactSortPM with sub-command 19 for the group id. The handler registered for message 11 stores
 * the returned prefix as the host name when the option matches this group. packSelectedCardItem
 * reads that field at send time, so a confirm before the reply arrives sends an empty owner.
 */
package com.norraVik.serialization.selectMember.transponder;

import android.os.Message;
import android.support.annotation.NonNull;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.ChatMsgCache;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objmgr.SelectMemberFG;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.UserViewData;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareNorGroupItem extends TransponderItemBase {
    private int mGroupId;
    /**
     * This throttle is static and separate from ShareFriendItem's, so a friend card and a group
     * card can go out in the same second.
     */
    private static long sLastSendTime = 0;
    private String mGroupName = "";

    /**
     * Filled only by the sub-command 19 reply for mGroupId, and read as the egowner value.
     */
    private String mHostName = "";



    public ShareNorGroupItem(int groupId,String groupName) {
        this.mTitleRes = R.string.select_share_object;
        this.mGroupId = groupId;
        this.mGroupName = groupName;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG) {
        super.initSelectMemberFG(selectMemberFG);
        // The request goes out once the base setup has run. The reply comes back asynchronously
        // through the message-11 handler.
        ContactSortPM pm = ContactSortPM.createType1(19);
        pm.setOption(mGroupId);
        mAct.sendMessage(pm);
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

        // A null result means the throttle blocked this send. transmit then returns false, so
        // there is no success toast and no screen switch.
        ChatMsgViewData data= packNameCardData();

        if (data != null) {
            for (int i = 0; i < members.size(); i++) {
                // One packet is sent per target, built exactly as in ShareFriendItem.
                ProcessMsgPacket pm = ProcessMsgPacket.ofHashkey30(members.getAt(i).getKey());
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
        this.mDialogStr = mAct.getStringRes(R.string.transmit_groupnamecard) + this.mGroupName;
        this.mSuccessToastStr = mAct.getStringRes(R.string.errcode_success);
    }


    @Override
    protected void registerBackgroundMsgHandler(BaseActivity act) {
        super.registerBackgroundMsgHandler(act);
        // Other sub-commands on message 11 are ignored.
        act.addMessageHandler(11, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ContactSortPM contactSort = ContactSortPM.fromBundle(msg.getData());
                switch (contactSort.getSubCMD()) {
                    case 19:
                        int groupId = contactSort.getOption();
                        Logger2.verbose("dev ShareNorGroupItem onBackGroundMsg  groupid=" +groupId +  " hostName=" +contactSort.getPrefix());
                        // The reply carries the group id in its option, and only a match updates
                        // mHostName. A reply for another group leaves the previous value in place.
                        if (groupId == mGroupId) {
                            mHostName = contactSort.getPrefix();
                        }

                        break;
                }
            }
        });

    }
    private ChatMsgViewData packNameCardData() {

        ChatMsgViewData data = null;
        UserViewData userViewData = mAct.getMainApp().getEnterpriseData();

        int chatId = -1;
        if(userViewData != null) {
            chatId = userViewData.getIndex();
        }
        // The two readings must differ by at least 1: with a last send at 10, a reading of 10 is
        // refused with a toast.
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
            cardObject.put("gid", this.mGroupId);
            cardObject.put("name", this.mGroupName);
            cardObject.put("egowner", this.mHostName);

        } catch (Exception e) {

        }

        JSONArray array = new JSONArray();
        array.put(cardObject);

        // Same layout as the friend card but with a different marker prefix, for example
        // [{"gid":3,"name":"G","egowner":""}] before the owner reply arrives.
        return "@!#16&" + array.toString() + "#!@";
    }

}
