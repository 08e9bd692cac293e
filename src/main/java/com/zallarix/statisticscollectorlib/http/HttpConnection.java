/*
 * Wraps one HTTP POST on a shared Apache HttpClient. The constructor stores the target URL,
 * allocates the read buffer and applies the timeout to the client. post or postForm then sends the
 * request and keeps the response entity's stream, and readResponse drains that stream into a UTF-8
 * string and calls close. The stream field is the only link between sending and reading, so
 * readResponse must follow a send on the same instance; without a stored stream it returns null.
 */
package com.zallarix.statisticscollectorlib.http;

import com.zallarix.statisticscollectorlib.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * 对java层网络请求的简单封装
 *
 */
class HttpConnection {
    /**
     * Taken from the entity's declared length, which is -1 when the length is unknown; close sets
     * it back to -1.
     */
    private int contentLength = -1;
    /**
     * Fixed-size chunk that readResponse fills on each read; its size limits one read, not the
     * total response, which collects in a growing stream.
     */
    private byte[] buffer = null;
    private BufferedInputStream inputStream = null;
    /**
     * Static, so the first constructor call creates it and every later instance reuses it.
     */
    private static HttpClient client = null;
    private String url = "";


    /**
     * 构造函数，构造http
     * @param url：		URL
     * @param bufSize：	数据缓冲区大小
     * @param timeout：	请求超时时间
     */
    public HttpConnection(String url, int bufSize, int timeout)
    {
        this.url = url;

        this.buffer = new byte[bufSize];

        if(client==null) {
            client = new DefaultHttpClient();
        }
        // Because the client is shared, each constructor overwrites the connect and socket
        // timeouts, in milliseconds, for all instances; the most recently constructed instance
        // sets them.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
    }

    /**
     * 发送http请求，以post方式
     * @param keyLength：保留
     * @param contentType：请求body内容的type
     * @param body：请求body内容
     * @return
     */
    boolean post(String keyLength, String contentType, String body) {
        // A null or empty URL fails before any network work and leaves the stream null.
        if(url==null||url.length()==0)
        {
            return false;
        }

        boolean isSuccess = true;

        try {
            HttpPost post = new HttpPost(url);
            StringEntity bodyStr = new StringEntity(body, "UTF-8");
            post.addHeader("Content-Type",contentType);
            post.setEntity(bodyStr);

            // Blocks until the response arrives; a timeout or connection failure surfaces as an
            // IOException and is caught below.
            HttpResponse resp = client.execute(post);

            HttpEntity he = resp.getEntity();
            // With no entity the stream keeps its previous value, which for a fresh instance is
            // null, so readResponse returns null.
            if(he!=null)
            {
                this.contentLength = (int)he.getContentLength();
                this.inputStream = new BufferedInputStream(he.getContent());
            }

        }catch(UnknownHostException ex){
            LogUtil.logError("CCHttpClient AndroidHttpPost UnknownHostException");
            isSuccess = false;
        }catch(IOException ex)
        {
            LogUtil.logError("CCHttpClient AndroidHttpPost IOException");
            isSuccess = false;
        }catch(Exception ex)
        {
            LogUtil.logError("CCHttpClient AndroidHttpPost Exception");
            isSuccess = false;
        }

        return isSuccess;
    }

    public boolean postForm(List<NameValuePair> formparams)
    {
        if(url==null||url.length()==0)
        {
            return false;
        }

        boolean isSuccess = true;
        try {
            HttpPost post = new HttpPost(url);
            // Parameters are URL-encoded into the body as UTF-8, and the entity supplies its own
            // form content type, so no header is added here.
            UrlEncodedFormEntity bodyForm = new UrlEncodedFormEntity(formparams, "utf-8");
            post.setEntity(bodyForm);

            HttpResponse resp = client.execute(post);
            HttpEntity he = resp.getEntity();
            if(he!=null)
            {
                this.contentLength = (int)he.getContentLength();
                this.inputStream = new BufferedInputStream(he.getContent());
            }
        }catch(ClientProtocolException ex)
        {
            LogUtil.logError("CCHttpClient AndroidHttpPost ClientProtocolException");
            isSuccess = false;
        }catch(IOException ex)
        {
            LogUtil.logError("CCHttpClient AndroidHttpPost IOException");
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 读取请求返回内容
     * @return ：返回请求结果
     */
    public String readResponse() {

        String ret = null;

        if(this.inputStream==null)
        {
            LogUtil.logDebugPair("CCHttpClient", "BufferedInputStream is NULL");
            return ret;
        }

        int recv = 0;
        int size = 0;
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        try {
            // 读到以"\r\n\r\n"结尾的数据块或流结束时停止
            do {
                // The end check looks only at the last four bytes of the current chunk, so a
                // terminator split across two reads does not stop the loop; the stream end does.
                // Example with a 1024-byte buffer and a 1500-byte body without a terminator: reads
                // return 1024, then 476, then -1, and size ends at 1500.
                recv = this.inputStream.read(this.buffer);

                if (recv == -1) {
                    break;
                }

                // A zero-byte read also ends the loop; this happens only with a zero-length
                // buffer.
                if (recv == 0)
                {
                    break;
                }

                size += recv;

                received.write(this.buffer, 0, recv);

            } while (!(recv>=4&&this.buffer[recv-1]=='\n'&&this.buffer[recv-2]=='\r'&&this.buffer[recv-3]=='\n'&&this.buffer[recv-4]=='\r'));
            // An empty body leaves the result null rather than an empty string.
            if (size > 0) {
                ret = received.toString("utf-8");
            }
        } catch (IOException e) {
            LogUtil.logDebug("RetuenResponse失败");
            // Both exits close the stream, so a connection yields its response once; a second
            // readResponse finds a null stream and returns null.
            close();
            return null;
        }

        close();

        return ret;
    }

    /**
	 * 关闭JAVA的网络请求流
	 */
	public void close() {
        contentLength = -1;

        try {
            // A repeated close finds a null stream and only resets the length.
            if (this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }
        } catch (IOException ex) {
            LogUtil.logDebug("close http link error");
        }
	}
}
