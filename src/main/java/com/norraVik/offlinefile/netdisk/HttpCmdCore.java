/*
 * Builds a request URL piece by piece, sends it as GET or POST through one shared Apache
 * HttpClient, and reads the reply either into a JSONObject or into a temporary file. A caller
 * first sets the URL with buildUrl or setUrl, adds the query with ensureQueryStart, appendParam
 * and trimTrailingAmp, then calls executeGet or executePost. Those leave the response stream in
 * inputStream for readJson or readToTempFile. Failures are turned into a WpRequestException and
 * handed to the host store's recycleUrl, and the buffers and stream are per-instance state, so one
 * instance serves one request at a time.
 */
package com.norraVik.offlinefile.netdisk;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.TimeUtil;
import com.norraVik.offlinefile.HttpsHostUtil;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.WpRequestException;
import com.norraVik.offlinefile.model.DownloadTask;
import com.norraVik.task.callback.SimpleCallback;
import com.norraVik.task.taskMgr.TaskSignal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网盘http命令的核心类，执行Get或者POST，并读取返回数据
 */
class HttpCmdCore {
    /**
     * Static and created lazily in applyTimeout, so all commands share one client and its
     * parameters.
     */
    private static HttpClient httpClient = null;

    CoService service = null;
    OfflineFileMgr fileMgr = null;

    private BufferedInputStream inputStream = null; //网络获取的
    String url = null;
    private int timeoutMs = 0;
    private byte[] readBuffer = null; //网络每次返回的数据缓冲区
    private byte[] dataBuffer = null; //网络每次返回的数据包 缓冲区。
    /**
     * Current capacity of dataBuffer; readJson doubles it as data grows, and the larger size stays
     * for later reads on this instance.
     */
    private int bufferSize = 1024; //缓存的数据大小
    private boolean isJsonStream = false; //返回的数据是否是json格式的
    private String responseText = null; //返回的json字符串

    /**
     * Both buffers start at 1024 bytes; readBuffer never grows, so each stream read returns at
     * most 1024 bytes.
     */
    HttpCmdCore(CoService coService, OfflineFileMgr offlineFileMgr) {
        this.service = coService;
        this.fileMgr = offlineFileMgr;
        readBuffer = new byte[bufferSize];
        dataBuffer = new byte[bufferSize];
    }

    /**
     * The host comes from the host store at call time; the sessId argument is not part of the URL.
     */
    void buildUrl(String baseOpt, int sessId) {
        String host = fileMgr.getHostStore().getCurrentUrl();
        this.url = host + "/" + baseOpt;
    }

    void buildUrl(String wpHost, String opt) {
        this.url = wpHost + "/" + opt;
    }

    void setUrl(String url) {
        this.url = url;
    }

    /**
     * Must run before the first appendParam so the query begins with '?'; a URL already ending in
     * '?' is left as is.
     */
    void ensureQueryStart() {
        if (!url.endsWith("?"))
            url += "?";
    }

    /**
     * Null values are skipped entirely, key included; each added pair ends with '&', which
     * trimTrailingAmp removes at the end. Example: url "h/function.aspx?" plus (o, delFile)
     * becomes "h/function.aspx?o=delFile&". The one-argument URLEncoder.encode uses the platform
     * default charset.
     */
    void appendParam(String key, String value) {
        if (value != null) {
            url += key + "=" + URLEncoder.encode(value) + "&";
        }
    }

    /**
     * Removes only one trailing '&', which is all appendParam leaves.
     */
    void trimTrailingAmp() {
        if (url.endsWith("&")) {
            url = url.substring(0, url.length() - 1);
        }
    }

    /**
     * The timeouts go into the shared client's parameters, so they stay in force for every later
     * request until another call changes them.
     */
    private void applyTimeout(int timeoutMs) {
        if (httpClient == null) {
            httpClient = HttpsHostUtil.createHttpClient();
        }
        HttpParams param = httpClient.getParams();
        param.setParameter("http.connection.timeout", timeoutMs);
        param.setParameter("http.socket.timeout", timeoutMs);
    }

    /**
     * Returns true when a 200 reply arrives, even if its entity is null; in that case inputStream
     * is null and the later read reports "No reader".
     */
    boolean executeGet(int timeoutMs, TaskSignal signal) {
        boolean isSucceed = false;

        if (url == null || url.equals("")) {
            return isSucceed;
        }

        applyTimeout(timeoutMs);
        this.timeoutMs = timeoutMs;

        try {
            final HttpGet get = new HttpGet(url);
            // When the signal completes, the GET is aborted, which makes a pending execute fail
            // with an exception.
            if (signal != null) {
                signal.setListener(new SimpleCallback() {
                    @Override
                    public void onComplete() {
                        get.abort();
                    }
                });
            }
            HttpsHostUtil.setHostHeader(get);
            HttpResponse response = httpClient.execute(get);
            int httpCode = response.getStatusLine().getStatusCode();
            if (httpCode != 200) {
                Logger2.error("WPBaseCMD2, baseSendCmd, fail, reason : HttpCode=" + httpCode);
                // The entity is consumed before returning so the shared client can reuse the
                // connection.
                releaseEntity(response);
                reportError(httpCode);
                return isSucceed;
            } else {
                HttpEntity httpEntity = response.getEntity();
                if (httpEntity != null) {
                    inputStream = new BufferedInputStream(httpEntity.getContent());
                    String contentType = "" + httpEntity.getContentType();
                    // Derived from the string form of the entity's content-type header; here it is
                    // only logged.
                    isJsonStream = contentType != null && contentType.startsWith("text/html");

                } else {
                    inputStream = null;
                    reportError("fail to get inputStream");
                }
            }
        } catch (Exception ex) {
            // Network, protocol and abort failures all end here; the error is reported and false
            // returned.
            ex.printStackTrace();
            Logger2.error("WPBaseCMD2, baseSendCmd, fail, reason : Exception_" + ex.getMessage());
            reportError(ex);
            return isSucceed;
        }

        Logger2.info("WPBaseCMD2, baseSendCmd, OK. reader=" + inputStream + ", isJsonStream=" + isJsonStream);
        isSucceed = true;

        return isSucceed;
    }

    /**
     * 读取返回的json数据。适用于服务器返回json数据时。
     */
    JSONObject readJson() {
        JSONObject jsonObj = null;

        if (null == inputStream) {
            Logger2.error("WPBaseCMD2, baseResponse, fail. reason : No reader.");
            reportError("WPBaseCMD2, baseResponse, fail. reason : No reader.");
            return jsonObj;
        }

        // dataBuffer is reused across calls; only the first validDataLen bytes are decoded below.
        Arrays.fill(dataBuffer, (byte) 0);
        int readNum = 0;
        int validDataLen = 0;
        boolean isFirstRead = true;

        try {
            while ((readNum = inputStream.read(readBuffer)) != -1) {
                if (isFirstRead) {
                    isFirstRead = false;
                    Logger2.info("WPBaseCMD2, baseResponse, first read. timeStamp");
                }

                if (bufferSize < (validDataLen + readNum)) { //已收数据+本次收的数据 超过缓存大小，缓存增加一倍
                    // One doubling always suffices because readNum is at most 1024 and
                    // validDataLen never exceeds bufferSize. Example: reads of 1024, 1024 and 500
                    // bytes grow the buffer to 2048 on the second read and 4096 on the third.
                    bufferSize *= 2;
                    // A collection is requested once the new size reaches 512 KB, which is after
                    // nine doublings from 1024.
                    if (bufferSize >= 512 * 1024)
                        System.gc();
                    byte[] tmpData = new byte[bufferSize];
                    System.arraycopy(dataBuffer, 0, tmpData, 0, dataBuffer.length); //拷贝当前接收的数据
                    dataBuffer = null;
                    System.gc();
                    dataBuffer = tmpData;
                    System.gc();
                }

                System.arraycopy(readBuffer, 0, dataBuffer, validDataLen, readNum);
                validDataLen += readNum;
            }
        } catch (Exception ex) {
            Logger2.error("WPBaseCMD2, baseResponse, fail. reason : Exception_" + ex.getMessage());
            ex.printStackTrace();
            // The stream is closed on a read failure so the connection is not left half read.
            closeStream();
            reportError(ex);
            return jsonObj;
        }

        try {
            // Decoded with the platform default charset.
            responseText = new String(dataBuffer, 0, validDataLen);

        } catch (Exception ex) {
            int byteLen = dataBuffer.length;
            Logger2.error("WPBaseCMD2, baseResponse, fail. reason : fromByteDataToString, byteLen=" + byteLen);
            ex.printStackTrace();
            System.gc();
            closeStream();
            reportError(ex);
            return jsonObj;
        }

        try {
            jsonObj = new JSONObject(responseText);
        } catch (JSONException ex) {
            Logger2.error("WPBaseCMD2, baseResponse, fail. reason : fromStringToJSON, str=" + responseText);
            ex.printStackTrace();
            // The text is dropped before returning null so it is not kept with the instance.
            responseText = null;
            System.gc();
            reportError(ex);
            return jsonObj;
        }

        Logger2.info("WPBaseCMD2, baseResponse, finish response. " + jsonObj);
        responseText = null;
        System.gc();

        return jsonObj;
    }

    /**
     * 读取返回的json数据到文件。适用于服务器返回非json数据时，此时将数据存放到文件中
     */
    String readToTempFile() {
        String filePath = null;

        if (null == inputStream) {
            Logger2.info("WPBaseCMD2, baseResponse, fail. reason : No reader.");
            reportError("WPBaseCMD2, baseResponse, fail. reason : No reader.");
            return filePath;
        }
        BufferedOutputStream outputStream = null;
        int readNum = 0;

        try {
            String path = service.getFileManager().getPath("U_DATA");
            String timeStamp = String.valueOf(TimeUtil.getElapsedSeconds());
            // The name depends only on elapsed seconds, so two calls within the same second write
            // to the same path.
            filePath = path + timeStamp + "_tmpFile.txt";
            File file = new File(filePath);
            FileOutputStream fout = new FileOutputStream(file);
            outputStream = new BufferedOutputStream(fout);

            while ((readNum = inputStream.read(readBuffer)) != -1) {
                outputStream.write(readBuffer, 0, readNum);
                outputStream.flush();
            }
            // Closing flushes the buffered output and releases the file.
            outputStream.close();
        } catch (Exception ex) {
            Logger2.error("WPBaseCMD2, baseResponse, fail. reason : Exception_" + ex.getMessage());
            ex.printStackTrace();
            closeStream();
            // The output stream is still null if opening the file failed.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            reportError(ex);
            return null;
        }

        Logger2.info("WPBaseCMD2, baseResponse, OK. tmpFilePath=" + filePath);

        return filePath;
    }

    /**
     * Sets inputStream to null after closing so later reads report "No reader" instead of touching
     * a closed stream.
     */
    private void closeStream() {
        try {
            if (null != inputStream) {
                inputStream.close();
                inputStream = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger2.error("WPBaseCMD2, close, fail. reason : Exception_" + ex.getMessage());
        }
    }

    /**
     * Sends the first getBufferOffset() bytes of the task's buffer as the body. As with GET, a 200
     * reply with no entity still returns true with a null stream.
     */
    boolean executePost(int timeoutMs, DownloadTask task) {
        if (url == null || url.equals("")) {
            return false;
        }

        applyTimeout(timeoutMs);
        boolean isSucceed = false;

        try {
            HttpPost post = new HttpPost(url);
            post.addHeader("Accept-Encoding", "indentity");
            post.addHeader("Accept", "*/*");
            HttpsHostUtil.setHostHeader(post);

            ByteArrayEntity sendBuffer = new ByteArrayEntity(Arrays.copyOfRange(task.getBuffer(), 0,
                    task.getBufferOffset()));
            post.setEntity(sendBuffer);
            // Handed to the task before the blocking execute call.
            task.setRequest(post);
            HttpResponse response = httpClient.execute(post);
            int httpCode = response.getStatusLine().getStatusCode();
            if (httpCode != 200) {
                Logger2.error("WPBaseCMD2, baseUpload, invalid httpCode=" + httpCode);
                releaseEntity(response);
                reportError(httpCode);
                return isSucceed;
            }

            HttpEntity httpEntity = response.getEntity();
            if (httpEntity != null) {
                inputStream = new BufferedInputStream(httpEntity.getContent());
            } else {
                inputStream = null;
                reportError("fail to get inputStream");
            }
            isSucceed = true;
        } catch (Exception ex) {
            Logger2.warn("errorPoint", ex);
            Logger2.error("WPBaseCMD2, baseUpload, error=" + ex.getMessage());
            Logger2.trace("测试", "WPBaseCMD2, baseUpload, ex=" + StringUtils.stackTraceToString(ex));
            reportError(ex);
        }

        return isSucceed;
    }

    /**
     * Always true, so reportError never skips reporting.
     */
    private boolean isEnabled() {
        return true;
    }

    private void releaseEntity(HttpResponse response) {
        try {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                entity.consumeContent();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps the reason by runtime type: Integer to an HTTP status error, Throwable to an exception
     * error, String to a message error, anything else to a message error with null text; an empty
     * URL gives null, which reportError skips.
     */
    private WpRequestException toErrorInfo(Object reason) {
        if (TextUtils.isEmpty(url))
            return null;
        else if (reason instanceof Integer)
            return WpRequestException.fromHttpStatus(url, (int) reason);
        else if (reason instanceof Throwable)
            return WpRequestException.fromThrowable(url, (Throwable) reason);
        else if (reason instanceof String)
            return WpRequestException.fromMessage(url, (String) reason);
        else
            return WpRequestException.fromMessage(url, (String) null);
    }

    /**
     * Called from the failure paths of executeGet, executePost, readJson and readToTempFile.
     */
    private void reportError(Object reason) {
        if (!isEnabled())
            return;
        WpRequestException error = toErrorInfo(reason);
        if (error != null)
            fileMgr.getHostStore().recycleUrl(error);
    }
}
