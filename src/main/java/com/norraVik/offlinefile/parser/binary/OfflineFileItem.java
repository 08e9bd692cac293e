/*
 * Mutable record for one file read from a binary listing, filled by the parsers through its
 * constructor and its public fields.
 */
package com.norraVik.offlinefile.parser.binary;

/**
 * 文件节点
 */

public class OfflineFileItem {
    public String relativePath = "";    // 文件相对路径
    public String fileName = "";        // 文件名
    public String fileId = "";          // 文件id
    public long fileSize = 0;           // 文件大小
    public int createTime = 0;          // 文件创建时间
    /**
     * Stays 10000 unless a parser assigns it, because the constructor does not set it.
     */
    public int dirId = 10000;           // 文件夹id
    private int priority = 10000;
    private String remark = "";
    private int status = 0;


    public OfflineFileItem(String relativePath, String fileName, String fileId, long fileSizeLong, int createTime) {
        this.relativePath = relativePath;
        this.fileName = fileName;
        this.fileId = fileId;
        this.fileSize = fileSizeLong;
        this.createTime = createTime;
    }
}
