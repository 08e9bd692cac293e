/*
 * Posts a byte array to a url with OkHttp and returns the response body as text when the status is
 * 2xx; any other outcome returns null. A single OkHttpClient is shared by all instances and built
 * by the first constructor. A task listener closes the body of the response held in the field, and
 * upload clears that field when it finishes.
 */
package com.norraVik.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.apache.http.client.methods.HttpRequestBase;

import com.norraVik.misc.Logger2;
import com.norraVik.task.callback.SimpleCallback;

class OkHttpUploader
{
    /**
     * Built by the first constructor and then reused, so later configs' timeouts are not applied
     * to it.
     */
    private static OkHttpClient client   = null;
    /**
     * Held from execute until the finally block, so the task listener can close it.
     */
    private Response response;
    private String     url           = "";
    private int        timeout       = 0;
    private int        totalLength   = -1;
    
    private byte[]     buffer        = null;
    
    private BufferedInputStream inputStream = null;
    private HttpRequestBase    request      = null;
    private NetConfig          config       = null;
    
    public OkHttpUploader(String url, NetConfig cfg)
    {
        this.url = url;
        this.config = cfg;
        
        // Mode 1 appends a fixed query string to the url.
        if(cfg.getMode() == 1) {
            this.url += "?uid=&sKey=";
        }
        
        this.config.addTaskListener(new SimpleCallback()
        {
            @Override
            public void onComplete() {
                // The field is null outside an upload, so completing the task then does nothing.
                if (response != null) {
                    Logger2.debug(CcHttp.TAG, "OkHttp upload task stop");
                    response.body().close();
                }
            }
        });
        
        this.timeout = cfg.getTimeout();
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(this.timeout, TimeUnit.MILLISECONDS)
                    .build();
        }
    }
    
    public String upload(final byte[] data, final String contentType) {
        String rep = null;
        if (this.url == null || this.url.length() == 0 || client == null) {
            Logger2.error(CcHttp.TAG, "Parameter error");
            return rep;
        }
        
        //region 构造请求体
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                // MediaType.parse returns null for a malformed type string.
                return MediaType.parse(contentType);
            }
            
            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {
                bufferedSink.write(data);
            }
        };
        //endregion
        
        try {
            Request request = new Request.Builder()
                    .header("Connection", "Keep-Alive")
                    .url(this.url)
                    .post(body)
                    .build();

            // execute blocks the calling thread until the response arrives.
            response = client.newCall(request).execute();
            
            // isSuccessful means a 2xx code. Other codes log the error body and leave rep null.
            if (response.isSuccessful()) {
                // string() reads the whole body into memory.
                rep = response.body().string();
            }
            else {
                Logger2.error(CcHttp.TAG, response.body().string());
            }
        }
        catch (IOException e) {
            Logger2.error(CcHttp.TAG, "CCOkHttp(upload): IOException" + e.getMessage());
        }
        catch (Exception e) {
            Logger2.error(CcHttp.TAG, "CCOkHttp(upload): Exception " + e.getMessage());
        }
        finally {
            try {
                if (response != null) {
                    // Closing here releases the connection on every path. Nulling the field keeps
                    // the task listener away from a finished response.
                    response.close();
                    response = null;
                }
            }
            catch (Exception e) {
            }
        }
        
        if (rep == null) {
            Logger2.error(CcHttp.TAG, "Return null");
        }
        
        return rep;
    }
}
