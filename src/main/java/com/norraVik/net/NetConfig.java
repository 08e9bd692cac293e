/*
 * Holds the settings for one network request: timeout, buffer size, mode, a progress callback, a
 * task controller, and an optional store that keeps the resume offset. Callers fill it through
 * Builder. HttpDownloader reads the offset before its request and writes it after each chunk.
 * checkProgress, addTaskListener and isTaskRunning forward to the callback or controller, and each
 * falls back to a fixed default when that object is absent.
 */
package com.norraVik.net;

import android.text.TextUtils;

import com.norraVik.misc.EncryptedJsonStore;
import com.norraVik.misc.HashList;
import com.norraVik.task.callback.SimpleCallback;
import com.norraVik.task.taskMgr.TaskSignal;

/////////////////////////////////////////////////////////////////////////////
// NetConfig
// 网络配置器
// 描述网络请求所需要的各种参数
/////////////////////////////////////////////////////////////////////////////

public class NetConfig
{
    // 默认超时时间
    private static int defaultTimeout    = 60000;
    
    // 默认缓冲区大小
    private static int defaultBufferSize = 8192;
    /**
     * In milliseconds. HttpDownloader uses it for both connect and read timeouts, and
     * OkHttpUploader for the connect timeout.
     */
    private int        timeout    = defaultTimeout;
    /**
     * The number of bytes each read in HttpDownloader can fill.
     */
    private int        bufferSize = defaultBufferSize;
    
    // 网络请求模式
    private int                mode           = 0;
    
    // 数据块处理模式回调函数
    private DownloadCallback   callback       = null;
    
    // 任务控制器
    private TaskSignal         taskController = null;
    
    // 用于记录下载相关配置
    private EncryptedJsonStore store          = null;
    
    private HashList<String, String> headers = null;
    
    /***********************************************
     * 创建对象
     * 
     * @return
     **********************************************/
    public static NetConfig create()
    {
        // Every field starts at its default: a 60000 ms timeout, an 8192-byte buffer, mode 0, and
        // no callback, controller or store.
        return new NetConfig();
    }
    
    /***********************************************
     * 获得Socket通信的超时时长
     * 
     * @return
     **********************************************/
    public int getTimeout()
    {
        return this.timeout;
    }
    
    /***********************************************
     * 获得缓冲区大小
     * 
     * @return
     **********************************************/
    public int getBufferSize()
    {
        return this.bufferSize;
    }
    
    /***********************************************
     * 获得HTTP请求模式
     * 
     * @return
     **********************************************/
    public int getMode()
    {
        return this.mode;
    }
    
    /***********************************************
     * 检查进度和任务是否继续
     * 
     * @param cur
     * @param len
     * @return
     **********************************************/
    public boolean checkProgress(long cur, long len)
    {
        // With no callback every chunk continues, so a download runs until its length is reached
        // or the stream ends.
        return (this.callback != null) ? this.callback.shouldContinue(cur, len) : true;
    }
    
    /***********************************************
     * 添加任务监听器
     * 
     * @param listener
     **********************************************/
    public void addTaskListener(SimpleCallback listener)
    {
        // Without a task controller the listener is dropped, so HttpDownloader's close-on-complete
        // hook is not installed.
        if(this.taskController != null) {
            this.taskController.setListener(listener);
        }
    }
    
    /***********************************************
     * 检查取消状态
     * 
     * @return
     **********************************************/
    public boolean isTaskRunning()
    {
        // A config with no controller counts as running. Otherwise running means not cancelled.
        return (this.taskController == null) || !this.taskController.isCancelled();
    }
    
    // 已下载大小（断点续传启用时）
    public long getOffset()
    {
        // Each of these gives 0: no store, a missing or empty value, or text that does not parse
        // as a long. HttpDownloader treats 0 as a fresh download with no Range header.
        long downloadedSize = 0;
        if(this.store != null) {
            String size = this.store.getString("offset");
            if(TextUtils.isEmpty(size) == false) {
                try {
                    // For example, the stored text "4096" gives 4096.
                    downloadedSize = Long.parseLong(size);
                }
                catch(Exception e) {
                }
            }
        }
        return downloadedSize;
    }
    
    public void setOffset(long offset)
    {
        if(this.store != null) {
            // Written as decimal text under the same key that getOffset reads. Without a store the
            // call does nothing, so resume stays off.
            this.store.putStringAndSave("offset", String.valueOf(offset));
        }
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////
    // 描述网络请求所需要的各种参数
    // 包含超时、缓冲区大小和回调函数
    //////////////////////////////////////////////////////////////////////////////////////////
    public static class Builder
    {
        /**
         * The single config that every setter changes. build returns this same object, so setters
         * called after build still change it.
         */
        private NetConfig config = null;
        
        public static Builder create()
        {
            return new Builder();
        }
        
        /**
         * Package-private, so code outside the package starts from create().
         */
        Builder()
        {
            this.config = NetConfig.create();
        }
        
        /***********************************************
         * 创建配置对象
         * 
         * @return
         **********************************************/
        public NetConfig build()
        {
            return this.config;
        }
        
        /***********************************************
         * 设置下载超时时间
         * 
         * @param time
         **********************************************/
        public Builder setTimeout(int time)
        {
            // No check is made, so zero or negative values pass through unchanged.
            this.config.timeout = time;
            return this;
        }
        
        /***********************************************
         * 设置下载缓冲区大小
         * 
         * @param size
         **********************************************/
        public Builder setBufferSize(int size)
        {
            // HttpDownloader uses this as an array length, so a negative size throws when that
            // array is allocated.
            this.config.bufferSize = size;
            return this;
        }
        
        /***********************************************
         * 设置数据块处理模式回调函数
         * 
         * @param callback
         **********************************************/
        public Builder setCallback(DownloadCallback callback)
        {
            this.config.callback = callback;
            return this;
        }
        
        /***********************************************
         * 设置任务控制器
         * 
         * @param signal
         **********************************************/
        public Builder setTaskController(TaskSignal signal)
        {
            this.config.taskController = signal;
            return this;
        }
        
        /***********************************************
         * 设置请求模式
         * 
         * @param mode
         **********************************************/
        public Builder setMode(int mode)
        {
            // Mode 1 makes HttpDownloader and OkHttpUploader append a fixed query string to their
            // url.
            this.config.mode = mode;
            return this;
        }
        
        /***********************************************
         * 设置配置存储器
         * 
         * @param path
         **********************************************/
        public Builder setStore(String path)
        {
            // A store is what makes getOffset and setOffset take effect, and so what enables
            // resume.
            this.config.store = new EncryptedJsonStore(path);
            return this;
        }
    }
    
}
