/*
 * Fetches an HTTP resource with a GET through one HttpClient shared by every instance, either into
 * memory as a string or into a local file at a resumable offset. The constructor registers a task
 * listener that calls close, builds the shared client the first time, and applies its config's
 * timeout to it. After that, open must succeed before readResponse or downloadToFile, and both of
 * these read the same stream to its end. Resume runs through the NetConfig offset: open sends it
 * as the start of a Range, downloadToFile writes from it and saves the new offset after each
 * chunk, and checkProgress can stop the loop.
 */
package com.norraVik.net;

import android.annotation.SuppressLint;

import com.norraVik.misc.Logger2;
import com.norraVik.task.callback.SimpleCallback;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

class HttpDownloader
{
    /**
     * Built once, under the class lock in the constructor, then reused by every downloader. Its
     * connection manager is the thread-safe kind, so several downloaders can run requests at once.
     */
    private static HttpClient client = null;
    
    private String     url           = "";
    private int        timeout       = 0;
    /**
     * Stays -1 until open reads an entity, stays -1 when the server reports no length, and close
     * sets it back to -1.
     */
    private int        contentLength = -1;
    
    /**
     * Sized from the config's buffer size, so each read returns at most that many bytes.
     */
    private byte[]     buffer        = null;
    
    private BufferedInputStream inputStream = null;
    private HttpRequestBase    request      = null;
    private NetConfig          config       = null;
    
    public HttpDownloader(String url, NetConfig cfg)
    {
        this.url = url;
        
        // Mode 1 appends a fixed query string to the url.
        if(cfg.getMode() == 1) {
            this.url += "?uid=&sKey=";
        }
        
        this.config = cfg;
        // Completing the task aborts the request and closes the stream, so a read that is running
        // in downloadToFile can throw and end with false.
        this.config.addTaskListener(new SimpleCallback(){
            @Override
            public void onComplete()
            {
                close();
            }
        });
        this.timeout = cfg.getTimeout();
        this.buffer = new byte[cfg.getBufferSize()];
        
        // The class lock keeps constructors on different threads from each building their own
        // client.
        synchronized(HttpDownloader.class) {
        if(client == null) {
            BasicHttpParams params = new BasicHttpParams();
            
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            
            SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("https", sslFactory, 443));
            
            ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
            
            client = new DefaultHttpClient(manager, params);
        }
        }
        // These params belong to the shared client, so each new downloader's timeout replaces the
        // one used by all of them. Connect and socket-read timeouts get the same value.
        Integer tvalue = Integer.valueOf(this.timeout);
        client.getParams().setParameter("http.connection.timeout", tvalue);
        client.getParams().setParameter("http.socket.timeout", tvalue);
    }
    
    /**
     * Sends the GET and keeps the response stream. Returns true for status 200, or 206 when a saved
     * offset was sent; any other
     * status, an empty url or an exception returns false. A 200 with no entity still returns true
     * but leaves inputStream null.
     */
    @SuppressLint("UseValueOf")
    public boolean open()
    {
        boolean ret = false;
        if(this.url.length() == 0) {
            return ret;
        }
        
        Logger2.info("http get url " + this.url);
        
        // A nonzero saved offset makes this a resume. With no store configured the offset is 0 and
        // the whole body is fetched.
        long offset = this.config.getOffset();
        
        try {
            HttpGet getMethod = new HttpGet(this.url);
            if(offset != 0) {
                // An open-ended range: offset 4096 gives "bytes=4096-", which asks for everything
                // from that byte to the end.
                String range = "bytes=" + offset + "-";
                getMethod.setHeader("Range", range);
            }
            this.request = getMethod;
            
            HttpResponse response = client.execute(this.request);
            int code = response.getStatusLine().getStatusCode();
            Logger2.info("debug", "CCHttpOperate(AndroidHttpOpenGet) : code=" + code);
            // A 206 counts only when a Range was sent, so a 206 to a plain request is treated as
            // failure.
            if(code != 200 && !(code == 206 && offset != 0)) {
                Logger2.info("debugTest", "CCHttpOperate(AndroidHttpOpenGet)  http not ok");
            }
            else {
                HttpEntity entity = response.getEntity();
                if(entity != null) {
                    // The long length is narrowed to int. The value -1 means the server gave no
                    // length.
                    this.contentLength = (int) entity.getContentLength();
                    // The body of a ranged request holds the bytes from the saved offset on, so its
                    // length counts from there.
                    if(offset != 0 && this.contentLength >= 0) {
                        // For example, offset 4096 and a 1000-byte body give 5096, the full file
                        // size that downloadToFile counts toward.
                        this.contentLength += offset;
                    }
                    // The stream stays open after open returns, until close is called.
                    this.inputStream = new BufferedInputStream(entity.getContent());
                }
                ret = true;
            }
        }
        catch(IllegalArgumentException e) {
            Logger2.error("IllegalArgumentException in AndroidHttpOpenGet");
        }
        catch(ClientProtocolException e) {
            Logger2.error("ClientProtocolException in AndroidHttpOpenGet");
        }
        catch(IOException e) {
            Logger2.error("IOException in AndroidHttpOpenGet");
        }
        catch(IllegalStateException e) {
            Logger2.error("IllegalStateException in AndroidHttpOpenGet");
        }
        
        return ret;
    }
    
    public void close()
    {
        // Setting -1 first makes the loop condition in downloadToFile fail on its next check, so
        // the download ends as a failure.
        this.contentLength = -1;
        try {
            if(this.request != null) {
                // The request is aborted even when no stream was kept, for example after a non-200
                // status.
                this.request.abort();
            }
            
            if(this.inputStream != null) {
                this.inputStream.close();
            }
        }
        catch(IOException e) {
            e.printStackTrace();
            Logger2.debug("close http link error");
        }
        catch(Exception e) {
        }
    }
    
    /**
     * Reads to end of stream, decoding the whole body with the platform default charset. Returns null
     * when not opened, on error, and also when the stream ends before any byte arrives.
     */
    public String readResponse()
    {
        
        if(this.inputStream == null) {
            Logger2.error("CCHttp, returnResponse, reader=null");
            return null;
        }
        
        String rec = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        
        try {
            while(true) {
                // read returns up to buffer.length bytes, and -1 only at the end of the stream.
                int len = this.inputStream.read(this.buffer);
                if(len == -1) {
                    break;
                }
                
                bytes.write(this.buffer, 0, len);
            }
            if(bytes.size() > 0) {
                // The bytes are decoded once, after all of them are collected, so a multi-byte
                // character split across two reads stays intact.
                rec = new String(bytes.toByteArray());
            }
            return rec;
        }
        catch(IOException e) {
            e.printStackTrace();
            Logger2.debug("RetuenResponse失败");
            return null;
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public boolean downloadToFile(String localPath)
    {
        boolean status = true;
        if(this.inputStream == null) {
            return false;
        }
        
        RandomAccessFile file = null;
        try {
            // Mode "rw" creates the file if it is absent and keeps existing bytes. Resume relies
            // on this, because earlier chunks stay in place and new ones are written after them.
            file = new RandomAccessFile(localPath, "rw");
        }
        catch(FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        
        // Counting starts at the saved offset, so the file position and the saved value line up
        // with the range that open asked for.
        long total = this.config.getOffset();
        int count = 0;
        
        try {
            // With contentLength at -1 (unknown, or reset by close), the body never runs and the
            // check below returns false.
            while(total < this.contentLength) {
                count = this.inputStream.read(this.buffer);
                // The stream ended before the expected length was reached, for example when the
                // connection dropped.
                if(count == -1) {
                    status = false;
                    break;
                }
                
                // Seeking to the running total puts each chunk right after the previous one,
                // starting at the resume offset.
                file.seek(total);
                
                file.write(this.buffer, 0, count);
                total += count;
                // Saving after every chunk lets an interrupted download resume from the last chunk
                // written, at the cost of one store write per read.
                this.config.setOffset(total);
                
                // The callback gets bytes done and the full length, for example 5096 of 10000. If
                // it returns false the method fails, and the offset saved so far is kept.
                if(this.config.checkProgress(total, this.contentLength) == false) {
                    Logger2.debug("取消Http下载");
                    status = false;
                    break;
                }
            }
            
            // The total must match exactly, so receiving more bytes than expected also fails.
            if(total != this.contentLength || status == false) {
                Logger2.debug("下载Http失败");
                return false;
            }
            return true;
        }
        catch(IOException e) {
            e.printStackTrace();
            Logger2.debug("下载Http失败");
        }
        finally {
            try {
                // The file is closed in finally on every path, and the return value chosen above
                // stands.
                file.close();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
            file = null;
        }
        // This line is reached only after an IOException.
        return false;
    }
}
