/*
 * Parses one office-assistant segment whose payload is a UTF-8 JSON string into a
 * CustomAppSpanData, which it adds to MsgData with a range covering the JSON text, and then sets a
 * bracketed one-line summary as the MsgData original text. JSON with a version of 3 or higher is
 * handed to OfficeAssistantParser instead. The app type, state and enterprise id are not read from
 * the JSON but from the message-send table, looked up by the message fingerprint. The app type
 * then picks which JSON keys are read and which CustomAppSpanData setters receive them. The
 * ReadBuffer and CoService are static fields, so every parse call shares them and overwrites
 * coService.
 */
package com.norraVik.chatMsg.parser;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.CustomAppSpanData;
import com.norraVik.core.CoService;
import com.norraVik.misc.ByteSizeUtils;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.ReadBuffer;

import org.json.JSONArray;
import org.json.JSONObject;

class OfficeAssistantSegParser extends MsgHandlerBase {
    /**
     * Created once and reused; each parse call replaces its data through setData.
     */
    private static ReadBuffer netClient = null;
    private static CoService coService = null;


    public static void parse(ByteSegment seg, MsgData msgData, int seq, ChatMsg msg) {
        if (netClient == null) {
            netClient = new ReadBuffer(null);
        }

        netClient.setData(seg.getPayload());
        // The whole payload is read as one UTF-8 string; both the span range and the visible text
        // depend on it.
        String newJsonString = netClient.readUtf8String();
        coService = msg.getCoService();
        // version >= 3 的消息交给 OfficeAssistantParser 解析
        try {
            // JSON that fails to parse here falls through to the path below, which parses the
            // string again.
            if (new JSONObject(newJsonString).optInt("version", 0) >= 3) {
                OfficeAssistantParser.parse(seg, msgData, seq, msg);
                return;
            }
        } catch (Exception e) {
        }

        int _appType = -1;
        int _appState = -1;
        int _uid = -1;

        // The cache array is read as [appType, appState, uid]. Without a cache entry all three
        // stay -1.
        // OfficeAssistantDB (getMsgSendTable) keeps {appType, appState, enterpriseId} per message.
        if (coService != null && coService.getDatabaseManager().getMsgSendTable() != null) {
            int[] ids = coService.getDatabaseManager().getMsgSendTable().getTypeStateEnterprise(msg.getFingerprint());
            if (ids != null) {
                _appType = ids[0];
                _appState = ids[1];
                _uid = ids[2];
            }
        }

        String appName = "";
        CustomAppSpanData spanData = new CustomAppSpanData();
        // The app type and app state travel in the span's left and right margin fields.
        spanData.setLeftMargin(_appType);
        spanData.setRightMargin(_appState);

        // Only ids above 2 are looked up; -1, meaning no cache entry, and 0 to 2 leave appName
        // empty.
        if (_uid > 2) {
            // The third value is the enterprise id; the item shows the enterprise's name.
            appName = coService.getObjectManager().getEnterpriseInfo(_uid).getName();
        }

        spanData.setRichTypeAndValue(_uid, appName);


        String createTimeStr = "";

        String appTitle = "";

        // A missing key or a bad number below jumps to the catch, but the span is still added with
        // whatever fields were set before the throw.
        try {
            JSONObject obj = new JSONObject(newJsonString);
            Logger2.verbose("OfficeAssistantSegParser, appType= " + _appType + ", appState= " + _appState + ", obj= " + obj);
            int mid = mid = obj.getInt("id");
            appTitle = obj.getString("title");
            String appCreator = obj.getString("creator");

            spanData.setTopMargin(mid);
            spanData.setTitle(appTitle);
            spanData.setSubtitle(appCreator);

            String detail = "";

            if (_appType == 1) // 投票
            {
                // OfficeAssistantMsgItemLayout shows the vote deadline from iconSize and the
                // sponsor from iconUrl.
                spanData.setIconSize(obj.getInt("end_time"));
                // createTimeStr actually holds the "nick" value, which later becomes the sponsor
                // in the vote summary.
                createTimeStr = obj.getString("nick");
                spanData.setIconUrl(createTimeStr);

            } else if (_appType == 2) // 公告
            {
                detail = obj.getString("detail");
                spanData.setIconPath(detail);

            } else if (_appType == 14) // 审批
            {
                String bgColor = obj.getString("flag");
                // "flag" must be a decimal string; anything else throws and ends the JSON reading
                // through the outer catch.
                int bgColorInt = Integer.valueOf(bgColor);
                spanData.setBgColor(bgColorInt);

                String textColor = null;
                // 3 is kept when "type" is missing or not a number.
                int textColorInt = 3;
                try {
                    textColor = obj.getString("type");
                    textColorInt = Integer.valueOf(textColor);

                } catch (Exception e) {
                }
                spanData.setTextColor(textColorInt);

                // "pattern" selects which keys follow: values 0 to 4 each read a different set,
                // and any other value reads nothing more.
                int clickEventPattern = obj.getInt("pattern");
                spanData.setTextSize(clickEventPattern);

                if (clickEventPattern == 0) {
                    String buttonContent = obj.getString("content");
                    detail = obj.getString("detail");
                    spanData.setButtonText(buttonContent);
                    spanData.setButtonUrl(detail);

                } else if (clickEventPattern == 1) {
                    // The local names do not match the keys: begin_time goes to border width,
                    // end_time to border colour and days to shadow level.
                    int akind = obj.getInt("holiday_type");
                    int status = obj.getInt("begin_time");
                    int begintime = obj.getInt("end_time");
                    int endtime = obj.getInt("days");
                    detail = obj.getString("detail");
                    spanData.setCornerRadius(akind);
                    spanData.setBorderWidth(status);
                    spanData.setBorderColor(begintime);
                    spanData.setShadowLevel(endtime);
                    spanData.setImageUrl(detail);

                } else if (clickEventPattern == 2) {

                    JSONArray arr = obj.getJSONArray("money_arr");
                    String akind = "";
                    String starttime = "";
                    int totalMoney = 0;

                    // Amounts are summed as integers. A single entry copies its type and detail as
                    // is, while with several entries each non-empty one gets a trailing ';';
                    // entries ("100","A","x") and ("50","B","") give 150, "A;B;" and "x;".
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jsonObj = arr.getJSONObject(i);
                        String moneyStr = jsonObj.getString("money");
                        totalMoney += Integer.valueOf(moneyStr).intValue();
                        String akindStr = jsonObj.getString("apply_type");
                        String starttimeStr = jsonObj.getString("detail");
                        if (arr.length() == 1) {
                            akind = akindStr;
                            starttime = starttimeStr;

                        } else {
                            if (!akindStr.isEmpty()) // 多个时候添加';'号
                            {
                                akind += akindStr + ";";
                            }
                            if (!starttimeStr.isEmpty()) {
                                starttime += starttimeStr + ";";
                            }
                        }
                    }
                    // The total is followed by the yuan resource string.
                    spanData.setImagePath(totalMoney + coService.getResources().getString(R.string.yuan));
                    spanData.setLinkUrl(akind);
                    spanData.setLinkText(starttime);

                } else if (clickEventPattern == 3) {
                    JSONArray arr = obj.getJSONArray("trip_arr");
                    String title = "";
                    String timeTrip = "";

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jsonObj = arr.getJSONObject(i);
                        String titleStr = jsonObj.getString("location");
                        int beginTime = jsonObj.getInt("begin_time");
                        int overTime = jsonObj.getInt("end_time");
                        // A single trip gives one "begin 至 end" range. With several, the locations
                        // are prepended, so P then Q give "Q;P;", and each date range ends with a
                        // newline.
                        if (arr.length() == 1) {
                            String begin = TimeUtil.formatTime(beginTime, "yyyy-MM-dd");
                            String over = TimeUtil.formatTime(overTime, "yyyy-MM-dd");
                            timeTrip += begin + " 至 " + over;
                            title = titleStr;
                        } else {
                            if (!titleStr.isEmpty()) // 多个时候添加';'号
                            {
                                title = titleStr + ";" + title;
                            }
                            String begin = TimeUtil.formatTime(beginTime, "yyyy-MM-dd");
                            String over = TimeUtil.formatTime(overTime, "yyyy-MM-dd");
                            timeTrip += begin + " 至 " + over + "\n";
                        }
                    }
                    // days stays -1 and actionName stays "" when their keys are absent.
                    int days = -1;
                    try {
                        days = obj.getInt("days");

                    } catch (Exception e) {
                    }

                    String actionName = "";
                    try {
                        actionName = obj.getString("detail");
                    } catch (Exception e) {
                    }

                    spanData.setLinkTitle(title);
                    spanData.setContentDesc(timeTrip);
                    spanData.setGravity(days);
                    spanData.setActionName(actionName);
                } else if (clickEventPattern == 4) {
                    int mrnType = obj.getInt("begin_time");
                    int ruanExt = obj.getInt("end_time");
                    int punchDate = obj.getInt("hour");
                    detail = obj.getString("detail");
                    spanData.setActionType(mrnType);
                    spanData.setActionCode(ruanExt);
                    spanData.setActionFlag(punchDate);
                    spanData.setExtraData(detail);
                }
            } else if (_appType == 20) // 工作日历
            {
                // starttime comes from the nested "extra" object if present and otherwise from the
                // top level; firstValid is only read from "extra".
                JSONObject extra = obj.optJSONObject("extra");
                String strtime = "";
                if (extra != null) {
                    strtime = extra.optString("starttime");
                    int firstValid = extra.optInt("firstValid");
                    spanData.setMode(firstValid);
                } else {
                    strtime = obj.optString("starttime");
                }

                if (!TextUtils.isEmpty(strtime)) {
                    spanData.setExtraTag(strtime);
                }

                String task = obj.optString("task", "");
                spanData.setTagName(task);
                // The "uid" key feeds the span status, and a missing "count" gives 0.
                int status = obj.optInt("uid");
                spanData.setStatus(status);
                int unreadCount = obj.optInt("count", 0);
                spanData.setFlags(unreadCount);
            } else if (_appType == 12) // 定时提醒
            {
                JSONArray targetArray = obj.getJSONArray("targets");
                int reminderTime = obj.getInt("notify_time");
                // The targets array is stored as its JSON text.
                spanData.setPreviewUrl(targetArray.toString());
                spanData.setPriority(reminderTime);
            } else if (_appType == 16){
                // The title is a '|'-separated descriptor, replaced by a success or failure
                // string, with the file link kept separately.
                String[] downloadInfo = parseDownloadTask(coService,appTitle);
                appTitle = downloadInfo[0];
                spanData.setTitle(downloadInfo[0]);
                spanData.setDownloadUrl(downloadInfo[1]);
            }else if (_appType == 11) {
                 // "new_title" overrides the title when present.
                 appTitle = obj.optString("new_title", appTitle);
                spanData.setTitle(appTitle);
            } else {
                // A missing cache entry is only logged; the JSON is still read with the generic
                // model keys.
                if (_appType == -1) {
                    Logger2.error("officeAssistant", "OfficeAssistantSegParser,OfficeAssistantSegParser _appType error !");
                }

                // Only model_id 2 reads "media", setting it both on the span and on the ChatMsg as
                // its custom image.
                int _rightMargin = obj.getInt("model_id");
                spanData.setBadgeColor(_rightMargin);
                int actionTaskId = obj.getInt("id");
                String appTitle2 = obj.getString("title");
                String appIconUrl = "";

                spanData.setTitle(appTitle2);
                spanData.setCustomAppName(obj.getString("content"));
                spanData.setBadgeText(obj.getString("arg"));
                if (_rightMargin == 1) {
                    appIconUrl = "";
                } else if (_rightMargin == 2) {
                    appIconUrl = obj.getString("media");
                    spanData.setCustomAppImageUrl(appIconUrl);
                    msg.setCustomImageUrl(appIconUrl);

                }
            }

        } catch (Exception e) {
            Logger2.info("officeAssistant", "OfficeAssistantSegParser, JSON exception.");
        }

        // The range runs from seq over the JSON string's length, the same string passed to
        // appendText below.
        spanData.setRange(seq, seq + newJsonString.length());
        msgData.addSegment(spanData);
        appendText(newJsonString, msgData);

        String originStr = "";

        // Each summary is the type tag, an optional fixed phrase and the title; the vote summary
        // also carries the "nick" value. Cases 20, 14, 16 and default produce the same form.
        switch (_appType) {
            case 1:
                originStr = getAppTypeTag(_appType) + createTimeStr + "发起投票：" + appTitle;
                break;

            case 2:
                originStr = getAppTypeTag(_appType) + "您收到新的公告：" + appTitle;
                break;

            case 20:
                originStr = getAppTypeTag(_appType) + appTitle;
                break;

            case 12:
                originStr = getAppTypeTag(_appType) + "定时提醒已发出：" + appTitle;
                break;

            case 11:
                originStr = getAppTypeTag(_appType) + "备忘录提醒：" + appTitle;
                break;

            case 14:
                originStr = getAppTypeTag(_appType) + appTitle;
                break;
            case 16:
                originStr = getAppTypeTag(_appType)+ appTitle;
                break;
            default:
                originStr = getAppTypeTag(_appType) + appTitle;
                break;
        }

        // Replaces any earlier summary on msgData.
        msgData.setOriginalText(originStr);
    }

    /**
     * Needs at least 5 '|' fields: field 0 equal to "1" picks the success text, field 2 is the
     * size, field 3 a template with a FILENAME placeholder, and field 4 the name, cut at its first
     * '*'. With fewer fields it returns the content and "".
     */
    private static String[] parseDownloadTask(CoService coService, String content){
        String[] downloadInfo = {content,""};
        if (!TextUtils.isEmpty(content)){
            String[] s = content.split("\\|");
            if(s!=null && s.length>=5){
                String filename= s[4];
                if(filename.contains("*")){
                    filename=filename.substring(0,filename.indexOf("*"));
                }
                long filesize=0;
                try {
                    // A non-numeric or non-positive size leaves the name without a size suffix.
                    filesize= Long.valueOf(s[2]);
                    if(filesize>0){
                        filename+="("+ByteSizeUtils.formatSizeWithPattern(filesize,"0.0")+")";
                    }
                }catch (Exception e){

                }
                // For "1|x|2048|Saved FILENAME|a.txt*9" this picks the success string and builds
                // "Saved a.txt(...)", with the size formatted using the "0.0" pattern.
                downloadInfo[0]=coService.getResources().getString(
                        "1".equals(s[0]) ? R.string.offline_download_task_success : R.string.offline_download_task_fail);
                downloadInfo[1]= s[3].replace("FILENAME",filename); }}

        return downloadInfo;
    }

    /**
     * Reads the static coService, so it relies on parse having set it first.
     */
    private static String getAppTypeTag(int app_type) {
        String app_name = null;
        // A draft text registered for this type takes precedence over the built-in names.
        if (coService.getObjectManager().hasMisc(app_type)) {
            app_name = coService.getObjectManager().getMisc(app_type).getDraftText();
        }

        if (TextUtils.isEmpty(app_name)) {
            switch (app_type) {
                case 1:
                    app_name = "投票";
                    break;
                case 2:
                    app_name = "公告";
                    break;
                case 20:
                    app_name = "工作日历";
                    break;
                case 12:
                    app_name = "定时提醒";
                    break;
                case 11:
                    app_name = "备忘录";
                    break;

                case 14:
                    app_name = "审批";
                    break;
                case 16:
                    app_name = "多益云盘";
                    break;
                default:
                    app_name = "";
                    break;
            }
        }

        // Type 12 without a registered draft text gives "[定时提醒] "; an unknown type gives "", so
        // the summary has no tag.
        if (TextUtils.isEmpty(app_name)) {
            return "";
        } else {
            return "[" + app_name + "] ";
        }
    }
}
