/*
 * Submits a sign-in under 0x784. sendSign copies a ChatGroupCmd into a SignData snapshot. onSend
 * writes the enterprise id, a JSON string of remark, location, address parts and image URLs, then
 * the sign type. The reply posts a toggle command with the enterprise id and a success flag. A
 * non-zero result also builds an exception report and passes it to SendChatProtocol.
 */
package com.norraVik.protocol;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.exceptiondata.SubmissionExceptionData;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.NetWorkStateMgr;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.ChatGroupCmd;
import com.norraVik.objects.GroupObject;
import com.norraVik.objmgr.MsgKeyHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitSignProtocol extends ProtocolBase {

    /**
     * Replaced on each sendSign and read by onSend.
     */
    private SignData signData = null;

    public SubmitSignProtocol(CoService service) {
        super(0x784, service);
    }

    public static void sendSign(CCProtocolHandler CCPHandler, ChatGroupCmd data) {
        SubmitSignProtocol protocol = (SubmitSignProtocol) CCPHandler.getCCProtocol(0x784);
        protocol.setSignData(data);
        protocol.send();
    }

    @Override
    public boolean onSend(WriteBuffer send) {
        // Wire layout: enterprise id int, UTF-8 JSON string, sign type int.
        send.writeInt(this.signData.enterpriseId);
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("remark", this.signData.remark);
            json.put("longitude", this.signData.longitude);
            json.put("latitude", this.signData.latitude);
            json.put("country", this.signData.country);
            json.put("province", this.signData.province);
            json.put("city", this.signData.city);
            json.put("district", this.signData.district);
            json.put("street", this.signData.street);
            json.put("placeName", this.signData.placeName);
            // The image URLs become a JSON array through AttendanceProtocol.toJsonArray.
            json.put("imageUrls", AttendanceProtocol.toJsonArray(this.signData.imageUrls));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send.writeUtf8String(json.toString());
        send.writeInt(this.signData.signType);
        return true;
    }

    @Override
    public boolean onRespond(int subCmd, ReadBuffer read) {
        //注意，不验证sendId

        int enterpriseId = 0;
        // The reply is read as result byte, a skipped int and the enterprise id int.
        byte result = read.readByte();
        read.readInt();
        enterpriseId = read.readInt();

        Logger2.info("sign~", "NsSubmitSign(onRespond) : " + result);

        // The toggle is posted for every result, with true only when the result is 0.
        m_service.postProcessMessage(ChatGroupCmd.createToggle(enterpriseId, (result == 0)));

        // The report carries the enterprise, the current network name, this class's simple name,
        // the error code and the logged-in account's draft text and digit id.
        if (result != 0) {
            SubmissionExceptionData data = new SubmissionExceptionData();
            data.setEnterpriseId(enterpriseId);
            data.setNetName(NetWorkStateMgr.getApnName(m_service));//当前网络
            data.setExceptionPosition(getClass().getSimpleName());
            // The byte result is boxed as a signed int before formatting, so a byte of -1 shows as
            // -1.
            data.setExtraData(String.format(m_service.getStringResource(R.string.submit_sign_error_code), Integer.valueOf(result)));
            MsgKeyHolder loginSession = m_service.getMsgKeyHolder();
            GroupObject group = m_service.getObjectManager().getAccount(loginSession.userId);
            data.setUserName(group.getDraftText());
            data.setDigitId(group.getDigitId());
            SendChatProtocol.sendExceptionDetail(data);
        }
        return true;
    }

    private void setSignData(ChatGroupCmd data) {
        this.signData = new SignData(data);
    }


    /**
     * Holds a snapshot of one request, so onSend does not read the ChatGroupCmd again.
     */
    private class SignData {
        private int enterpriseId = -1;//企业ID
        private int signType = -1;//签到类型
        private String remark = "";//备注
        private String longitude = "";//签到的经度
        private String latitude = "";//签到的纬度
        private String country = "";//行政区 - 国家
        private String province = "";//行政区 - 省/直辖市
        private String city = "";//行政区 - 市
        private String district = "";//行政区 - 区
        private String street = "";//行政区 - 街道
        private String placeName = "";//签到地点名称
        private String[] imageUrls = null;

        /**
         * getType becomes the enterprise id and getSlotB(0) the sign type. The index-0 getters
         * fill remark, longitude, latitude, country, province, city, district, street and place
         * name in that order.
         */
        SignData(ChatGroupCmd data) {
            enterpriseId = data.getType();
            signType = data.getSlotB(0);
            remark = data.getNameAt(0);
            longitude = data.getDescAt(0);
            latitude = data.getHintAt(0);
            country = data.getTitleAt(0);
            province = data.getUrlAt(0);
            city = data.getIconAt(0);
            district = data.getColorAt(0);
            street = data.getFooterAt(0);
            placeName = data.getRemarkAt(0);
            // getList supplies the image URL array.
            imageUrls = data.getList();
        }
    }
}
