/*
 * Sends a chosen location as a chat message. clickDone packs the address into JSON wrapped in
 * fixed marker strings. It builds a hidden ChatMsgViewData, sends it in a ProcessMsgPacket for the
 * stored chat hash key, then leaves the screen. A static timestamp shared by every instance allows
 * at most one send per elapsed second.
 */
package com.norraVik.serialization.location;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.ChatMsgCache;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.AddressData;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.viewData.UserViewData;
import com.norraVik.viewData.ChatMsgViewData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地理位置之后发送
 */

public class ShareLocationItem extends SelectLocationItemBase
{
    private String mHashKey = null;
    /**
     * A value above 0 marks the message as snapchat and sets the uploading flag; the value is
     * passed as the duration in every case.
     */
    private int mSnapchatDuration = -1;
    /**
     * Static, so all instances share it and it is not part of the serialized object.
     */
    private static long sLastSendTime = 0;


    public ShareLocationItem(String hashKey, int snapchatDuration)
    {
        mHashKey = hashKey;
        mSnapchatDuration = snapchatDuration;
    }

    @Override
    public int getDoneStringRes()
    {
        return R.string.send;
    }

    @Override
    public int getTitleRes()
    {
        return R.string.send_location;
    }

    @Override
    public void clickDone(BaseActivity activity, AddressData addressData)
    {
        notifyBGSendLocation(activity, packLocationData(addressData));
        // Runs even when the rate limit refused the send, so the screen closes in both cases.
        activity.backAndRelease();
    }

    private void notifyBGSendLocation(BaseActivity activity, String msgSendText)
    {
        ProcessMsgPacket retMsg = ProcessMsgPacket.ofHashkey48(mHashKey);
        UserViewData myself = activity.getMainApp().getEnterpriseData();
        int userId = -1;
        // Without enterprise data the chat id stays -1.
        if (myself != null) {
            userId = myself.getIndex();
        }
        long currentTime = TimeUtil.getElapsedSeconds();
        // Whole seconds: with sLastSendTime 100, a send at 100 is refused with a toast, while one
        // at 101 goes through and stores 101.
        if (currentTime - sLastSendTime < 1) {
            activity.showToastRes(R.string.please_slow_send_speed);
        } else {
            sLastSendTime = currentTime;
            ChatMsgViewData sendData = new ChatMsgViewData(activity.getMainApp());
            sendData.setChatId(userId);
            sendData.setHidden(true);
            sendData.setRawText(msgSendText);
            boolean isSnapchat = mSnapchatDuration > 0;
            sendData.setUploading(isSnapchat);
            sendData.setDuration(mSnapchatDuration);
            retMsg.setGroupTarget(0, ChatMsgCache.parseDigits(TimeUtil.formatTime(sendData.getTime(), "yyyy.MM.dd")));
            retMsg.setGpMsgNum(1);
            retMsg.copyFromChatViewData(0, sendData);
            retMsg.resetTargetNum();
            activity.sendMessage(retMsg);
        }
    }

    private String packLocationData(AddressData addressData)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("latitude", addressData.getLatitude());
            json.put("longitude", addressData.getLongitude());
            json.put("parse", true);
            json.put("country", "");
            json.put("province", addressData.getProvince());
            json.put("city", addressData.getCity());
            json.put("district", addressData.getDistrict());
            json.put("street", addressData.getStreet());
            json.put("placeName", addressData.getPlaceName());


        } catch (JSONException e)
        {
            // On a JSONException the keys added so far are still returned inside the markers.
            e.printStackTrace();
        }
        return "@!#13&" + json.toString() + "#!@";
    }

}
