/*
 * Mutable description of one file or directory entry, filled field by field through setters; lists
 * of these are what the net disk list requests in this document return through FileItemParser, and
 * DownloadTask keeps one as its listener. No method derives or validates anything. thumbUrl,
 * summary, extra, favorite, height, rotation and pages can be set but have no getter.
 */
package com.norraVik.offlinefile.model;

public class FileItem {
    private String name = null;
    private int ownerId = 0;
    private int parentId = 0;
    private String path = null;
    private int fileType = 0;
    /**
     * createTime and fileSize start at -1 rather than 0, so a value never set can be told apart
     * from a real zero time or a zero-byte size.
     */
    private long createTime = -1;
    private long fileSize = -1;
    private String thumbUrl = null;
    /**
     * The remaining fields start at zero or null; e.g. getStatus on a new item returns 0 and
     * getName returns null.
     */
    private int status = 0;
    private int sortFlag = 0;
    private int mediaType = 0;
    private int favorite = 0;
    private String summary = null;
    private int duration = 0;
    private int width = 0;
    private int height = 0;
    private int rotation = 0;
    private int pages = 0;
    private String extra = null;

    public int getFileType() {
        return this.fileType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFileSize(long size) {
        this.fileSize = size;
    }

    public int getParentId() {
        return this.parentId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getOwnerId() {
        return this.ownerId;
    }

    public void setThumbUrl(String url) {
        this.thumbUrl = url;
    }

    public void setOwnerId(int uid) {
        this.ownerId = uid;
    }

    public String getName() {
        return this.name;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getPath() {
        return path;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    /**
     * Returns -1 until setFileSize is called, so adding it into a total without a check lowers the
     * total by one for each unset item.
     */
    public long getFileSize() {
        return fileSize;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDuration() {
        return duration;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public int getStatus() {
        return status;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getSortFlag() {
        return sortFlag;
    }

    public void setSortFlag(int sortFlag) {
        this.sortFlag = sortFlag;
    }
}
