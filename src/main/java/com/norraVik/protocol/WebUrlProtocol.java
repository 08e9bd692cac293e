/*
 * Looks up server URLs for several features through command 0x573, with the sub command choosing
 * the feature. Each static request method stores its inputs on the one registered instance and
 * calls sendWithSub. packBody writes the body for that sub command. onRespond reads the sub
 * command back and posts the result as an AppLinkRequest or an AppListMessage, or, for the IP
 * list, stores it in the host store. The office-assistant reply reads seqNo, appId, approvalFlag
 * and extraUrlSuffix from the fields, so it sees the values from the latest request call that set
 * them.
 */
package com.norraVik.protocol;

import android.text.TextUtils;

import com.norraVik.chatMsg.OfficeAssistantInfo;
import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.AppLinkRequest;
import com.norraVik.processPM.AppListMessage;

import java.util.Arrays;

import org.json.JSONObject;

public class WebUrlProtocol extends MultiSubProtocol {
    /**
     * Sub command codes shared by packBody and onRespond; packBody returns false for any other
     * code, and onRespond ignores it.
     */
    private final static int SUB_WEB_URL = 3;
    private final static int SUB_OA_URL = 7;
    private final static int SUB_IP_LIST = 12;
    private final static int SUB_WEB_CHAT_URL = 19;
    private final static int SUB_URL_BY_FLAG = 21;

    /**
     * Request fields start at -1 or null. Each sub command sets only the fields it uses, and the
     * others keep their last values.
     */
    private int appType;
    private int typeCode;
    private int seqNo;
    private int appId;
    private int approvalFlag;
    private String urlParam;
    private String extraUrlSuffix;
    private String remarkText;
    private int flagValue;

    public WebUrlProtocol(CoService coService) {
        super(0x573, coService);
        this.appType = -1;
        this.urlParam = null;
        this.typeCode = 0;
        this.seqNo = -1;
        this.appId = -1;
        this.approvalFlag = -1;
        this.extraUrlSuffix = null;
        this.remarkText = null;
        this.flagValue = -1;
    }

    public static void requestWpUrl(CoService service, String param) {
        WebUrlProtocol protocol = (WebUrlProtocol) service.getProtocolHandler().
                getCCProtocol(0x573);
        protocol.setUrlParam(param);
        protocol.sendWithSub(SUB_WEB_URL);
    }

    public static void requestFlagValue(int flagValue) {
        WebUrlProtocol protocol = (WebUrlProtocol) CoService.getInstance().getProtocolHandler().
                getCCProtocol(0x573);
        protocol.setFlagValue(flagValue);
        protocol.sendWithSub(SUB_URL_BY_FLAG);
    }

    /**
     * appType is assigned directly. seqNo chooses how the reply URLs are extended: 3 adds query
     * parameters built from the stored app record, and 4 adds the caller's suffix.
     */
    public static void requestAppUrl(int appType, int typeCode, int seqNo, int appId, int approvalFlag, String suffix) {
        WebUrlProtocol protocol = (WebUrlProtocol) CoService.getInstance().getProtocolHandler().
                getCCProtocol(0x573);
        protocol.appType = appType;
        protocol.setTypeCode(typeCode);
        protocol.setSeqNo(seqNo);
        protocol.setAppId(appId);
        protocol.setApprovalFlag(approvalFlag);
        protocol.setExtraUrlSuffix(suffix);
        protocol.sendWithSub(SUB_OA_URL);
    }

    public static void requestIpList(CoService service) {
        WebUrlProtocol protocol = (WebUrlProtocol) service.getProtocolHandler()
                .getCCProtocol(0x573);
        protocol.sendWithSub(SUB_IP_LIST);
    }

    /**
     * appId travels in the typeCode field and name as remarkText. seqNo is overwritten too, and
     * the office-assistant reply also reads that field.
     */
    public static void requestApprovalStatus(CoService service, int appId, String name, int seqNo) {
        WebUrlProtocol protocol = (WebUrlProtocol) service.getProtocolHandler()
                .getCCProtocol(0x573);
        protocol.setTypeCode(appId);
        protocol.setRemarkText(name);
        protocol.setSeqNo(seqNo);
        protocol.sendWithSub(SUB_WEB_CHAT_URL);
    }

    private void setUrlParam(String param) {
        this.urlParam = param;
    }

    private void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    private void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    private void setAppId(int appId) {
        this.appId = appId;
    }

    private void setApprovalFlag(int flag) {
        this.approvalFlag = flag;
    }

    private void setExtraUrlSuffix(String suffix) {
        this.extraUrlSuffix = suffix;
    }

    private void setRemarkText(String remarkText) {
        this.remarkText = remarkText;
    }

    private void setFlagValue(int flagValue) {
        this.flagValue = flagValue;
    }

    @Override
    public boolean packBody(int subCommand, WriteBuffer wb) {
        switch (subCommand) {
            case SUB_WEB_URL:
                wb.writeUtf8String(urlParam);
                // The sequence sent is the current elapsed seconds; the reply echoes a sequence
                // that is only logged.
                int seq = TimeUtil.getElapsedSeconds();
                wb.writeInt(seq);
                Logger2.wtf("WebBrowser", "0x573-0x3, getWPUrl, send, seq=" + seq + ", param=" + urlParam);
                return true;
            case SUB_OA_URL:
                wb.writeInt(appType);
                wb.writeInt(typeCode);
                wb.writeInt(seqNo);
                // The body ends with an empty GBK string. appId, approvalFlag and the suffix are
                // not sent and are used only when the reply arrives.
                wb.writeGbkString("");
                Logger2.wtf("officeAssistant", "NsGetWebUrl, onSend, 0x573-0x7, getWPUrl, " +
                            "type= " + typeCode + ", seq= " + seqNo);
                return true;
            case SUB_WEB_CHAT_URL:
                wb.writeInt(typeCode);
                wb.writeGbkString(remarkText);
                wb.writeInt(seqNo);
                Logger2.verbose("debugTest", "NsGetWebUrl, onSend, " + StringUtils.arrayToString(typeCode, remarkText,
                                0));
                return true;
            case SUB_URL_BY_FLAG:
                wb.writeInt(flagValue);
                return true;
            case SUB_IP_LIST:
                // The IP list request carries only the current elapsed seconds.
                wb.writeInt(TimeUtil.getElapsedSeconds());
                return true;
            default:
                // Unknown sub commands produce no body and report false.
                return false;
        }
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        // The local appType shadows the field, so appType below is the value from the reply, not
        // the stored request value.
        int appType, seq;
        byte result, number;
        String url;
        byte subCmd = rb.readByte();
        switch (subCmd) {
            case SUB_WEB_URL:
                url = rb.readUtf8String();
                // The echoed sequence is read inside the log call, and that read still consumes it
                // from the buffer.
                Logger2.info("WebBrowser", "0x573-0x3, getWPUrl, respond, seq=" + rb.readInt() + ", url=" + url);
                AppLinkRequest pm = AppLinkRequest.fromSubCmd(4);
                pm.setUrl(url);
                m_service.postProcessMessage(pm);
                break;
            case SUB_OA_URL:
                String[] urls;
                result = rb.readByte();
                int priority = rb.readInt();
                appType = rb.readInt();
                number = rb.readByte();
                // One URL is read per count byte, and the sequence and remark follow after all of
                // them.
                urls = new String[number];
                String desUrl = "";
                for (int i = 0; i < number; i++) {
                    urls[i] = rb.readUtf8String();
                }
                seq = rb.readInt();
                String remark = rb.readUtf8String();
                AppLinkRequest temPM = AppLinkRequest.fromSubCmd(9);
                temPM.setPriority(priority);
                temPM.setEnabled(result == 0);
                temPM.setType(number);
                // With a non-zero result no suffix is built, and the URLs are posted as received
                // with enabled set to false.
                if (result == 0) {
                    if (this.seqNo == 3) {
                        temPM.setAppType(appType);
                        temPM.setAppId(this.appId);
                        // The approval flag is passed only for app type 14; other types get -1.
                        temPM.setApprovalFlag(appType == 14 ? this.approvalFlag : -1);

                        OfficeAssistantInfo oaItemData = m_service.getDatabaseManager().getMsgSendTable().
                                getByApp(m_service, appType, this.appId);
                        if (oaItemData != null) {
                            if (appType == 2) {
                                // With appId 42 and tag 7 this gives
                                // "&noticeid=42&createdigitid=7" on every URL.
                                desUrl += "&noticeid=" + appId + "&createdigitid=" + oaItemData.getAppTag();
                            } else if (appType == 1) {
                                desUrl += "&voteid=" + appId + "&createdigitid=" + oaItemData.getAppTag();
                            } else if (appType == 14) {
                                desUrl += "&applyid=" + appId + "&creatorid=" + oaItemData.getAppTag() +
                                          "&flag=" + oaItemData.getApprovalFlag() + "&isSingle=1";
                            }
                        }
                    } else if (this.seqNo == 4) {
                        // The suffix is used when seqNo is 4, or an empty string when the suffix
                        // is null or empty. Any other seqNo leaves desUrl empty and sets neither
                        // app type nor app id.
                        desUrl = TextUtils.isEmpty(extraUrlSuffix) ? "" : extraUrlSuffix;
                        temPM.setAppType(appType);
                        temPM.setAppId(this.appId);
                    }
                }
                for (int i = 0; i < number; i++) {
                    // The same desUrl is appended to every URL in the reply.
                    temPM.setUrlAt(i, urls[i] + desUrl);
                    Logger2.wtf("debugTest", "XYZ NsGetWebUrl(onRespond) : _pm.getUrl=" + temPM.getUrlAt(i));
                }
                temPM.setRemark(remark);
                Logger2.wtf("officeAssistant", "NsGetWebUrl, onRespond, 0x573-0x7, result= " + result +
                            ", appType= " + appType + ", number= " + number + ", seq= " + seq +
                            ", requestSeq= " + this.seqNo + ", appID= " + this.appId + ", approvalFlag= " + this.approvalFlag);
                m_service.postProcessMessage(temPM);
                return;
            case SUB_WEB_CHAT_URL:
                int resultCode = rb.readByte();
                int code = rb.readInt();
                int msgId = rb.readInt();
                String ret = rb.readUtf8String();
                String resultMsg = "";
                try {
                    JSONObject object = new JSONObject(ret);
                    // The JSON result, when present, overrides the byte code. A parse failure
                    // keeps the byte code and an empty message.
                    resultCode = object.optInt("result", resultCode);
                    resultMsg = object.optString("desc", "");
                } catch (Exception ignored) {

                }
                boolean success = resultCode == 0 ? true : false;
                AppListMessage pm1 = AppListMessage.createWithSubCmd(8);
                pm1.setOptRet(success);
                pm1.setResultMsg(resultMsg);
                m_service.postProcessMessage(pm1);
                // Only a successful reply with a positive message id requests that single message,
                // using sub command 3.
                if (success && msgId > 0) {
                    ConcurrentObjectList<Integer> ids = new ConcurrentObjectList<Integer>();
                    ids.add(msgId);
                    OfficeAssistantChatProtocol.sendAppMsgRequest(m_service, 3, ids);
                }
                Logger2.verbose("debugTest", "NsGetWebUrl, onRespond, " + StringUtils.arrayToString(success,
                                code, msgId, ret));
                return;
            case SUB_URL_BY_FLAG:
                result = rb.readByte();
                code = rb.readInt();
                number = rb.readByte();
                AppLinkRequest pm2 = AppLinkRequest.fromSubCmd(10);
                pm2.setCode(code);
                pm2.setEnabled(result == 0);
                pm2.setType(number);
                for (int i = 0; i < number; i++) {
                    // Flag-lookup URLs are read as GBK strings, unlike the UTF-8 URLs in the other
                    // replies.
                    pm2.setUrlAt(i, rb.readGbkString());
                }
                m_service.postProcessMessage(pm2);
                return;
            case SUB_IP_LIST:
                number = rb.readByte();
                // A zero or negative count is logged and returns, and the host store is not
                // touched.
                if (number <= 0) {
                    Logger2.error("protocol_info", "0x573-0xc, onRespond, no IP from net");
                    return;
                }
                urls = new String[number];
                for (int i = 0; i < number; i++) {
                    String addr = rb.readUtf8String();
                    if (!addr.startsWith("http")) {
                        addr = "https://" + addr;
                    }
                    urls[i] = addr;
                }
                // The whole array is passed to the host store as its primary URLs in one call.
                m_service.getOfflineFileMgr().getHostStore().setPrimaryUrls(urls);
                Logger2.wtf("protocol_info", "0x573-0xc, onRespond, ips=" + Arrays.toString(urls));
                return;
            default:
        }
    }
}
