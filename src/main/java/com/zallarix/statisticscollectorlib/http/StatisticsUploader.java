/*
 * Builds the three requests the library sends: upload arguments, upload configuration and the
 * statistics upload. Each goes out on a new HttpConnection with a 1024-byte buffer and a 60-second
 * timeout. Each method checks its inputs, posts, and returns the raw response text, or null when
 * inputs are missing, the request fails or the body is empty. Parsing the JSON result is left to
 * the caller.
 */
package com.zallarix.statisticscollectorlib.http;

import android.text.TextUtils;

import com.zallarix.statisticscollectorlib.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * http请求封装
 */
public class StatisticsUploader {
    /**
     * Milliseconds, applied to both the connect and the socket read timeout.
     */
    private static int TIMEOUT_MS = 60000;
    private static int MAX_BUFFER_SIZE = 8192;
    private static int BUFFER_SIZE = 1024;
    private static int MAX_RESPONSE_SIZE = 512 << 10;
    private static int SMALL_BUFFER_SIZE = 1024;

    /**
     * 数据加密参数获取请求
     * @param url：请求地址
     * @param deviceId：设备id
     * @param deviceType：设备类型
     * @param version：应用版本
     * @param appId: app id
     * @return ：服务器返回的结果字符串
     */
    public static String getUploadArgs(String url, String deviceId, String deviceType, String version, int appId) {
        LogUtil.logDebug("CCHttpClient getUploadArgs : " + url);
        // An appId of -1 counts as missing; version is not checked here, unlike in
        // getUploadConfig.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceType) || appId == -1)
        {
            return null;
        }

        List<NameValuePair> formParam = new ArrayList<NameValuePair>();
        formParam.add(new BasicNameValuePair("deviceId", deviceId));
        formParam.add(new BasicNameValuePair("deviceType", deviceType));
        formParam.add(new BasicNameValuePair("version", version));
        formParam.add(new BasicNameValuePair("appId", String.valueOf(appId)));

        HttpConnection conn = new HttpConnection(url, BUFFER_SIZE, TIMEOUT_MS);
        // The send result is not checked: a failed send stores no stream, so readResponse returns
        // null and the caller sees the same null as for an empty reply.
        conn.postForm(formParam);
        return conn.readResponse();
    }


    /**
     * 获取服务器配置信息
     * @param url：请求地址
     * @param appId: app id
     * @param deviceType：设备类型
     * @param version：应用版本
     * @return ：服务器返回的结果字符串
     */
    public static String getUploadConfig(String url, int appId, String deviceType, String version)
    {
        LogUtil.logDebug("CCHttpClient getUploadConfig : " + url);
        // Here an empty version rejects the request before any connection is made.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(version) || TextUtils.isEmpty(deviceType) || appId == -1)
        {
            return null;
        }

        List<NameValuePair> formParam = new ArrayList<NameValuePair>();
        formParam.add(new BasicNameValuePair("appId", String.valueOf(appId)));
        formParam.add(new BasicNameValuePair("deviceType", deviceType));
        formParam.add(new BasicNameValuePair("version", version));

        HttpConnection conn = new HttpConnection(url, BUFFER_SIZE, TIMEOUT_MS);
        conn.postForm(formParam);
        return conn.readResponse();
    }


    /**
     * 统计数据上传调用接口
     * @param url：请求地址
     * @param statisticsStr： 统计字符串
     * @return ：服务器返回的结果字符串
     */
    public static String uploadStatistics(String url, String statisticsStr)
    {
        LogUtil.logDebug("CCHttpClient uploadStatistics : " + url);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(statisticsStr))
        {
            return null;
        }

        HttpConnection conn = new HttpConnection(url, BUFFER_SIZE, TIMEOUT_MS);
        // The statistics string goes out as the raw JSON body with an application/json content
        // type; the first argument fills the parameter that post documents as reserved.
        conn.post("gzip", "application/json", statisticsStr);
        return conn.readResponse();
    }
}
