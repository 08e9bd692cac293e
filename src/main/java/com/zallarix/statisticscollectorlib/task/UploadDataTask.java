/*
 * Uploads stored statistics records in rounds. reset asks the DataManager to pack its data, then,
 * while records remain, it fetches a token and public key. Each record is encrypted with them
 * through packUploadingData and posted to the collector URLs in order. uploadRecord turns the
 * server's result code into a delete or a retry signal, and fetchUploadArgs refreshes the token
 * and key fields that both use. The run stops when no token or key is available or when no URL
 * answers.
 */
package com.zallarix.statisticscollectorlib.task;

import android.text.TextUtils;

import com.zallarix.statisticscollectorlib.core.DataManager;
import com.zallarix.statisticscollectorlib.http.StatisticsUploader;
import com.zallarix.statisticscollectorlib.model.StatisticsContent;
import com.zallarix.statisticscollectorlib.model.StatisticsData;
import com.zallarix.statisticscollectorlib.worker.task.Task;
import com.zallarix.statisticscollectorlib.util.LogUtil;
import com.zallarix.statisticscollectorlib.util.RsaUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传数据任务
 */
public class UploadDataTask extends Task {
    /**
     * Number of attempts fetchUploadArgs makes; 0 or less means no request is sent.
     */
    private int retryCount = 0;
    private DataManager statisticsStore = null;
    private ArrayList<String> urls = null;
    /**
     * token and appKey start empty and change only on a successful fetch, so a later failed fetch
     * keeps the previous values.
     */
    private String token = "";
    private String appKey = "";

    public UploadDataTask(String name, int retryCount,
                          DataManager statisticsStore, ArrayList<String> urls) {
        super(name);
        this.retryCount = retryCount;
        this.statisticsStore = statisticsStore;
        this.urls = urls;
    }

    @Override
    public void reset() {
        super.reset();

        statisticsStore.packData();

        ArrayList<StatisticsData> groupList = statisticsStore.getUploadRecords();
        // The list is fetched again after each pass, so rounds continue for as long as the
        // DataManager returns records.
        while (groupList != null && !groupList.isEmpty()) {
            fetchUploadArgs();
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(appKey)) {
                break;
            }
            for (StatisticsData item : groupList) {
                StatisticsContent content = statisticsStore.packUploadingData(item, token, RsaUtil.loadPublicKey(appKey));
                // A record whose packing returns null or id -1 is skipped in this pass.
                if (content != null && content.getId() != -1) {
                    int ret = uploadRecord(content);
                    switch (ret) {
                        case -4: //无响应
                            // Returns from reset itself and leaves the remaining records for a
                            // later run.
                            return;
                        case 1: //token过期
                            // Fetch new args, pack the record again with them, then make one more
                            // attempt.
                            fetchUploadArgs();
                            // Only the token is checked before the retry, and the retry's own
                            // result is ignored.
                            if (!TextUtils.isEmpty(token)) {
                                StatisticsContent retryContent = statisticsStore.packUploadingData(item, token, RsaUtil.loadPublicKey(appKey));
                                if (retryContent != null && retryContent.getId() != -1) {
                                    uploadRecord(retryContent);
                                }
                            }
                            break;
                        case 2: //密文有问题
                            // The same packed content is sent once more, without fetching new
                            // arguments.
                            uploadRecord(content);
                            break;
                    }
                }
            }
            groupList = statisticsStore.getUploadRecords();
        }
    }

    /**
     * 上传统计信息
     *
     * @param content
     * @return 服务器返回的result（1：token不合法 2：签名或密钥错误，其余值时记录已删除），所有地址均失败时返回-4
     */
    private int uploadRecord(StatisticsContent content) {
        // Example with urls [A, B]: A replies with result -3, so B is tried; B replies 0, so the
        // record is deleted and 0 is returned. If B also replied -3, the loop would end and -4
        // would be returned.
        int ret = -4;
        if (urls.isEmpty()) {
            return ret;
        }
        for (int i = 0; i < urls.size(); i++) {
            LogUtil.logDebug("UploadDataTask upLoadData url: " + urls.get(i));
            String str = StatisticsUploader.uploadStatistics(urls.get(i), content.getContent());
            LogUtil.logDebugPair("UploadDataTask upLoadData ", "returnStr: " + str);
            // An empty reply or unparsable JSON moves on to the next URL.
            if (!TextUtils.isEmpty(str)) {
                JSONObject resultStr = null;
                try {
                    resultStr = new JSONObject(str);
                    ret = resultStr.getInt("result");
                    LogUtil.logDebug("UploadDataTask upLoadData result: " + ret);
                    switch (ret) {
                        case -2://appId无法解析
                        case -3://数据格式错误或数据过大
                            continue;
                        case 1://token不合法
                        case 2://签名或密钥错误
                            return ret;
                        case 0:
                        // Any code other than -2, -3, 1 and 2 counts as accepted and deletes the
                        // record.
                        default:
                            statisticsStore.deleteRecord(content.getId());
                            LogUtil.logDebug("UploadDataTask upLoadData deleteStatistics");
                            break;
                    }
                    return ret;
                } catch (JSONException e) {
                    LogUtil.logDebug("UploadDataTask upLoadData parse returnStr error");
                }
            }
        }
        return -4;
    }

    private void fetchUploadArgs() {
        // An attempt that gets no reply, a nonzero result or bad JSON moves on to the next; the
        // first success ends the loop.
        for (int i = 0; i < retryCount; i++) {
            String url = "https://collector.example/getuploadargs";
            String str = StatisticsUploader.getUploadArgs(url, statisticsStore.getDeviceId(), "android", statisticsStore.getVersion(), statisticsStore.getAppId());
            if (str == null) {
                continue;
            }
            JSONObject resultStr = null;
            try {
                resultStr = new JSONObject(str);
                int result = resultStr.getInt("result");
                if (result != 0) {
                    LogUtil.logDebug("UploadDataTask getUploadArgs result：" + result);
                    continue;
                }
                // token is assigned before "key" is read, so a reply without "key" updates token,
                // keeps the old appKey and lets the next attempt run.
                token = resultStr.getString("token");
                appKey = resultStr.getString("key");
                break;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        super.release();
    }
}
