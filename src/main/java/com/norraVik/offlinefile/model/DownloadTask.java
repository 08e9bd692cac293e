/*
 * Carries the state of one file download: the open RandomAccessFile, the byte range given by
 * offset and length, a transfer buffer with its position, progress counters, source and referer
 * URLs, expected digests, owner, retry and error data, and the HttpUriRequest in flight. Apart
 * from digest normalization in setMd5 and setSha1 and the abort in cancel, every method is a
 * direct getter or setter, so callers keep offset, length, buffer and received size consistent
 * with each other. cancel only has an effect after setRequest has stored a request.
 */
package com.norraVik.offlinefile.model;

import java.io.RandomAccessFile;

import org.apache.http.client.methods.HttpUriRequest;

public class DownloadTask {
    /**
     * Private and never reassigned in this class; each new task copies its 1024 into chunkSize at
     * construction, so later writes to the public bufferSize leave chunkSize unchanged.
     */
    private static int defaultBufferSize = 1024;
    /**
     * Public and static, so a write from any code changes the value for every task at once;
     * maxChunkSize's 524288 bytes equals 512 × 1024.
     */
    public static int bufferSize = 1024;
    public static int maxChunkSize = 524288;
    private RandomAccessFile file = null;
    private long offset = 0;
    private long length = 0;
    private byte[] buffer = null;
    private int chunkSize = defaultBufferSize;
    private int bufferOffset = 0;
    private long receivedSize = 0;
    private String localPath = null;
    private String tempPath = null;
    private long startTime = 0;
    private String url = null;
    private String referer = null;
    private String md5 = null;
    private String sha1 = null;
    private int retryCount = 0;
    private long lastUpdate = 0;
    private boolean paused = false;
    private String cookie = null;
    private String ownerUid = null;
    private String ownerName = null;
    private int errorCode = 0;
    /**
     * A task whose setPriority was never called reports priority 1, not 0.
     */
    private int priority = 1;
    private HttpUriRequest request = null;
    /**
     * Stored and returned only; nothing in this class calls into the listener.
     */
    private FileItem listener = null;

    public RandomAccessFile getFile() {
        return this.file;
    }

    public void setFile(RandomAccessFile raFile) {
        this.file = raFile;
    }

    public long getOffset() {
        return this.offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getLength() {
        return this.length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public byte[] getBuffer() {
        return this.buffer;
    }

    public void setBuffer(byte[] buf) {
        this.buffer = buf;
    }

    public int getBufferOffset() {
        return bufferOffset;
    }

    public void setBufferOffset(int offset) {
        this.bufferOffset = offset;
    }

    public long getReceivedSize() {
        return receivedSize;
    }

    public void setReceivedSize(long size) {
        this.receivedSize = size;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String path) {
        this.localPath = path;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String path) {
        this.tempPath = path;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long time) {
        this.startTime = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getReferer() {
        return this.referer;
    }

    public void setReferer(String value) {
        this.referer = value;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        // Null becomes an empty string and any other value is lowercased, e.g. "9F3A" is stored as
        // "9f3a"; getMd5 therefore returns null only before the first setMd5 call.
        if (md5 != null) {
            this.md5 = md5.toLowerCase();
        } else {
            this.md5 = "";
        }
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        // Same rule as setMd5: null is stored as "", other text is lowercased.
        if (sha1 != null) {
            this.sha1 = sha1.toLowerCase();
        } else {
            this.sha1 = "";
        }
    }

    public void setOwnerUid(String uid) {
        this.ownerUid = uid;
    }

    public String getOwnerUid() {
        return this.ownerUid;
    }

    public void setOwnerName(String name) {
        this.ownerName = name;
    }

    public String getOwnerName() {
        return this.ownerName;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long time) {
        this.lastUpdate = time;
    }

    public void setRequest(HttpUriRequest request) {
        this.request = request;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    public void cancel() {
        // With no request recorded, cancel returns at once without touching the file or any other
        // field.
        if (this.request != null) {
            try {
                // Any exception thrown by abort is discarded, so cancel itself never throws.
                this.request.abort();
            } catch (Exception e) {
            }
            // Dropping the reference makes a repeated cancel a no-op until setRequest stores
            // another request.
            this.request = null;
        }
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setListener(FileItem listener) {
        this.listener = listener;
    }

    public FileItem getListener() {
        return listener;
    }
}
