/*
 * Sends one global setting, sdmsg_period, to the server as JSON text under protocol id 2179 and
 * applies the value the server returns. setSdmsgPeriod builds the JSON into jsonBody and sends
 * only if that succeeded, and onSend writes jsonBody as a GBK string. onRespond parses the reply
 * as UTF-8 JSON, stores a returned sdmsg_period in the background data manager and posts
 * LoginSettingsMessage 3; a build or parse failure posts LoginSettingsMessage 4.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.LoginSettingsMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改全局设置（sdmsg_period），请求与回应均为JSON字符串
 */
public class GlobalSettingsProtocol2 extends ProtocolBase {
    private static final String TAG = GlobalSettingsProtocol2.class.getSimpleName();
    private String jsonBody = null;

    public GlobalSettingsProtocol2(CoService cs) {
        super(2179, cs);
    }

    public static void setSdmsgPeriod(int sdmsgPeriod) {
        GlobalSettingsProtocol2 protocol = (GlobalSettingsProtocol2) CoService.getInstance().getProtocolHandler().getCCProtocol(2179);
        // A failed build has already posted the failure message, so nothing is sent; for example
        // 30 produces {"sdmsg_period":30}.
        if (protocol.buildRequest(sdmsgPeriod)) {
            protocol.send();
        }
    }

    /**
     * 准备数据
     *
     * @return boolean 成功失败
     */
    private boolean buildRequest(int sd) {
        boolean buildSuccess = true;

        JSONObject obj;
        try {
            obj = new JSONObject();
            obj.put("sdmsg_period", sd);

            jsonBody = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();

            // 数据准备失败，通知数据修改失败
            LoginSettingsMessage msg = LoginSettingsMessage.create(4);
            m_service.postProcessMessage(msg);
            buildSuccess = false;
        }
        return buildSuccess;
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        buffer.writeGbkString(this.jsonBody);
        return true;
    }

    @Override
    public boolean onRespond(int ret, ReadBuffer buffer) {
        JSONObject obj;
        try {
            obj = new JSONObject(buffer.readUtf8String());
            Logger2.trace("protocolInfo", "NsModifyGlobalSettings(onRespond): " + obj.toString());

            // A reply without the key changes nothing and posts no message; onRespond returns true
            // either way.
            if (obj.has("sdmsg_period")) {
                int sdPeriod = obj.getInt("sdmsg_period");
                m_service.getBackgroundDataMgr().getDataMgr().setSdmsgPeriod(sdPeriod);

                // 响应数据，通知更新
                LoginSettingsMessage msg = LoginSettingsMessage.create(3);
                msg.setSdmsgPeriod(sdPeriod);
                m_service.postProcessMessage(msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();

            // 响应数据解析失败，通知数据修改失败
            LoginSettingsMessage msg = LoginSettingsMessage.create(4);
            m_service.postProcessMessage(msg);

        }
        return true;
    }
}
