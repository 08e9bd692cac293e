/*
 * Mutable description of one file-type group, the type that GroupItemParser produces for
 * SelectTypeGroupRequest, holding counts, sizes, display text and layout or ordering flags. Every
 * field has a setter; groupId, count, sortOrder, name, iconUrl, totalSize, usedSize, typeFlag,
 * fileCount, layoutMode and orderFlag can also be read back, while the rest have no getter. No
 * value is derived or checked, so usedSize may exceed totalSize if set that way.
 */
package com.norraVik.offlinefile.model;

public class TypeGroup {
    /**
     * Explicit initializers match Java defaults: numbers start at 0 and strings at null.
     */
    private int groupId = 0;
    /**
     * count and fileCount are separate fields with separate setters; setting one leaves the other
     * unchanged.
     */
    private int count = 0;
    private int sortOrder = 0;
    private String name = null;
    private String iconUrl = null;
    /**
     * Sizes are long, while maxSize and limit are int, so those two hold at most 2147483647.
     */
    private long totalSize = 0;
    private long usedSize = 0;
    private int visibility = 0;
    private int status = 0;
    private String title = null;
    private int fileCount = 0;
    private int dirCount = 0;
    private int maxSize = 0;
    private int limit = 0;
    private String description = null;
    private int typeFlag = 0;
    private int layoutMode = 0;
    private String subtitle = null;
    private int orderFlag = 0;
    private String extension = null;
    private String extra = null;

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setUsedSize(long usedSize) {
        this.usedSize = usedSize;
    }

    /**
     * Returns the raw stored value; no ratio or remaining space is computed here.
     */
    public long getUsedSize() {
        return usedSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTypeFlag() {
        return typeFlag;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setDirCount(int dirCount) {
        this.dirCount = dirCount;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setTypeFlag(int typeFlag) {
        this.typeFlag = typeFlag;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public int getOrderFlag() {
        return orderFlag;
    }

    public void setOrderFlag(int orderFlag) {
        this.orderFlag = orderFlag;
    }
}
