/*
 * Plain mutable record for one directory entry: each of its twelve fields is written through its
 * own setter with no checks, and only the timestamp and the path can be read back through a
 * method.
 */
package com.norraVik.offlinefile.model;

public class DirInfo {
    /**
     * Fields keep Java defaults until set, zero for numbers and null for strings, so getPath on a
     * new instance returns null and getTimestamp returns 0.
     */
    private int parentId;
    private String name;
    private String code;
    private long timestamp;
    private int type;
    private int flag;
    private String path;
    private int level;
    private String hash;
    private int count;
    private int sortOrder;
    private int depth;

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }
}
