/*
 * Submits a violation report under command 0x894. The static sender stores the report data on the
 * registered instance and sends. onSend serializes the data to JSON together with the current user
 * id. onRespond posts the reply's result and desc as a LoginSettingsMessage of kind 11.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.serialization.ReportViolationData;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportViolationProtocol extends ProtocolBase {
    private ReportViolationData reportData;

    public ReportViolationProtocol(CoService coService) {
        super(0x894, coService);
    }

    public static void sendReportViolation(ReportViolationData data) {
        ReportViolationProtocol p = (ReportViolationProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(0x894);
        p.reportData = data;
        p.send();
    }

    @Override
    protected boolean onSend(WriteBuffer wb) {
        // With no report data stored, onSend returns false and writes nothing.
        if (reportData == null) {
            return false;
        }
        wb.writeUtf8String(reportData.toJsonString(m_service.getMsgKeyHolder().userId));
        return true;
    }

    @Override
    protected boolean onRespond(int subCmd, ReadBuffer rb) {
        String content = rb.readUtf8String();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
            Logger2.error("debugTest", "NsReportViolation,onRespond, " + content);
            // Content that is not JSON is only logged; true is returned and no message is posted.
            return true;
        }
        int result = jsonObject.optInt("result");
        String desc = jsonObject.optString("desc");
        Logger2.info("debugTest", "NsReportViolation,onRespond, " + result);

        // Kind 11 separates this reply from the state-check reply, which uses kind 12; both put
        // result under "/21" and desc under "/22".
        LoginSettingsMessage msg = LoginSettingsMessage.create(11);
        msg.setInt("/21", result);
        msg.setString("/22", desc);
        m_service.postProcessMessage(msg);
        return true;
    }
}
