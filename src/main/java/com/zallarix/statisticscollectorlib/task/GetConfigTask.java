/*
 * Fetches the send interval and collector URLs. reset posts the app id, device type "android" and
 * version to the config endpoint and parses the JSON reply. release then hands the parsed values
 * to the ConfigCallback. The callback sees only what reset stored, so without a prior reset it
 * gets sendGap 0 and an empty list.
 */
package com.zallarix.statisticscollectorlib.task;

import android.text.TextUtils;

import com.zallarix.statisticscollectorlib.core.DataManager;
import com.zallarix.statisticscollectorlib.http.StatisticsUploader;
import com.zallarix.statisticscollectorlib.worker.task.Task;
import com.zallarix.statisticscollectorlib.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送时间间隔和收集服务器地址请求任务
 */
public class GetConfigTask extends Task{
    /**
     * Stays 0 when the request fails, the reply is empty or its result is not 0.
     */
    private long sendGap = 0;
    private ArrayList<String> urls = null;
    private DataManager appInfo = null;
    private ConfigCallback callback = null;

    public GetConfigTask(String name, DataManager info, ConfigCallback callback) {
        super(name);
        this.appInfo = info;
        this.callback = callback;
        this.urls = new ArrayList<String>();
    }

    @Override
    public void reset() {
        super.reset();
        String url = "https://collector.example/getconfig";
        String str = StatisticsUploader.getUploadConfig(url, appInfo.getAppId(), "android", appInfo.getVersion());
        if (!TextUtils.isEmpty(str)) {
            JSONObject resultStr = null;
            try {
                resultStr = new JSONObject(str);
                // The reply is expected as {"result":0,"sendGap":...,"url":[...]}; a missing key
                // throws JSONException, and values already stored are kept.
                int result = resultStr.getInt("result");
                if (result == 0) {
                    sendGap = resultStr.getLong("sendGap");
                    JSONArray Array = resultStr.getJSONArray("url");
                    if (Array != null) {
                        for (int i = 0; i < Array.length(); i++) {
                            // The list is appended to and never cleared here, so each reset adds
                            // its URLs to the earlier ones.
                            urls.add(Array.get(i).toString());
                        }
                        LogUtil.logDebug("GetConfigTask onHandle url : " + urls.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        callback.onConfigReceived(sendGap, urls);
    }
}
