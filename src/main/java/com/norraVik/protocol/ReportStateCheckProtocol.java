/*
 * Asks the server for the state of a report, identified by a chat-object hash key, under command
 * 0x895. The static sender stores the hash key on the registered instance and then sends. onSend
 * turns the key into a JSON body with the user id, report id and report type. onRespond posts the
 * reply's result and desc as a LoginSettingsMessage of kind 12.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.LoginSettingsMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportStateCheckProtocol extends ProtocolBase {
    /**
     * Set by sendReportStateCheck and read by onSend, so it must be assigned before send is
     * called; it stays set afterwards.
     */
    private String reportContent;

    public ReportStateCheckProtocol(CoService coService) {
        super(0x895, coService);
    }

    public static void sendReportStateCheck(String hashKey) {
        ReportStateCheckProtocol p = (ReportStateCheckProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(0x895);
        p.reportContent = hashKey;
        Logger2.wtf("debugTest", "NsReportStateCheck,sendNsCheckReportState, " + hashKey);
        p.send();
    }

    @Override
    protected boolean onSend(WriteBuffer wb) {
        // parseHashKey yields the object type at index 0 and the id at index 1, so element 0
        // becomes report_type and element 1 becomes report_id.
        int[] paramList = BaseChatObject.parseHashKey(reportContent);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", m_service.getMsgKeyHolder().userId);
            jsonObject.put("report_id", paramList[1]);
            jsonObject.put("report_type", paramList[0]);
        } catch (JSONException e) {
            // A JSONException makes onSend return false before anything is written to the buffer.
            return false;
        }
        wb.writeUtf8String(jsonObject.toString());
        return true;
    }

    @Override
    protected boolean onRespond(int subCmd, ReadBuffer rb) {
        String content = rb.readUtf8String();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
            Logger2.error("debugTest", "NsReportStateCheck,onRespond, " + content);
            // Content that is not JSON is only logged; true is still returned and no message is
            // posted.
            return true;
        }
        // optInt and optString give 0 and an empty string when a field is absent, so a reply of {}
        // posts result 0 with an empty desc.
        int result = jsonObject.optInt("result");
        String desc = jsonObject.optString("desc");
        Logger2.info("debugTest", "NsReportStateCheck,onRespond, " + result);

        LoginSettingsMessage msg = LoginSettingsMessage.create(12);
        msg.setInt("/21", result);
        msg.setString("/22", desc);
        m_service.postProcessMessage(msg);
        return true;
    }
}
