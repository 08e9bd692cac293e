/*
 * Holds what is reported about a chat target and turns it into a JSON string for a given user. The
 * target's two ids come from its hash key, and the content and picture URLs are Base64-encoded.
 */
package com.norraVik.serialization;

import Decoder.BASE64Encoder;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.norraVik.objects.BaseChatObject;

/**
 * 举报 违规群/用户等
 */

public class ReportViolationData implements Serializable {

    public static final int TYPE_OTHER = 0;

    private String hashKey;
    private int reportType;
    private String reportContent;
    private String[] urlList;


    public ReportViolationData(String hashKey, int type) {
        this.hashKey = hashKey;
        this.reportType = type;
    }

    public void setReportContent(String content) {
        this.reportContent = content;
    }

    public void setUrlList(String[] urlList) {
        this.urlList = urlList;
    }


    /**
     * The second parsed hash-key id becomes report_id and the first becomes report_type.
     * setReportContent must be called first, because calling getBytes on null content throws.
     */
    public String toJsonString(int uid) {
        BASE64Encoder base64Encoder = new BASE64Encoder();
        int[] hashKeyIds = new int[2];
        BaseChatObject.parseHashKeyInto(this.hashKey, hashKeyIds);
        JSONObject json = new JSONObject();

        try {
            json.put("uid", uid);
            json.put("report_id", hashKeyIds[1]);
            json.put("report_type", hashKeyIds[0]);
            json.put("offence_type", this.reportType);
            json.put("report_content", base64Encoder.encode(this.reportContent.getBytes()));

            // Stays empty when there are no URLs. Otherwise the URLs are joined with ";", so
            // {"a","b"} becomes "a;b", and then Base64-encoded.
            String urlListStr = "";
            StringBuilder sb = new StringBuilder();
            if (this.urlList != null && this.urlList.length > 0) {
                sb.append(this.urlList[0]);

                for (int i = 1; i < this.urlList.length; i++) {
                    sb.append(";").append(this.urlList[i]);
                }

                urlListStr = base64Encoder.encode(sb.toString().getBytes());
            }

            json.put("report_pic", urlListStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
