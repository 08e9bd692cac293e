/*
 * Stores one row describing a file or directory entry: ids, a type code, name, size, status codes,
 * share settings, timestamps, version numbers, a download URL, parent directory id and name, and
 * trash state. Each field has a plain getter and setter with no validation and no link between
 * fields. Types are fixed as declared: sizes are long, while ids, times and flags are int, and the
 * file id is a String.
 */
package com.norraVik.offlinefile.entity;

public class RowItemData {
    /**
     * Int fields start at 0 and String fields at null until set, so an unset value cannot be told
     * apart from a stored 0 or null.
     */
    private int dirId;
    private int type;
    private String fileName;
    private String fileId;
    /**
     * fileSize is the only long field here, so sizes above the int range fit, but the int-typed
     * fields do not widen.
     */
    private long fileSize;
    private int upFinished;
    private int shareFile;
    private String sharePwd;
    /**
     * createTime and trashTime are int, unlike FileUploadData's long m_createTime. Copying a long
     * time into them through the setter needs an explicit narrowing cast, which can truncate.
     */
    private int createTime;
    private int ver;
    private int oldVer;
    private int compress;


    private String downUrl;


    private int pDirId;
    private String pDirName;
    /**
     * The trash flag is an int rather than a boolean, and any int value is accepted.
     */
    private int bTrashFlag;
    private int trashTime;

    public int getpDirId() {
        return pDirId;
    }

    public void setpDirId(int pDirId) {
        this.pDirId = pDirId;
    }

    public int getDirId() {
        return dirId;
    }

    public void setDirId(int dirId) {
        this.dirId = dirId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getUpFinished() {
        return upFinished;
    }

    public void setUpFinished(int upFinished) {
        this.upFinished = upFinished;
    }

    public int getShareFile() {
        return shareFile;
    }

    public void setShareFile(int shareFile) {
        this.shareFile = shareFile;
    }

    public String getSharePwd() {
        return sharePwd;
    }

    public void setSharePwd(String sharePwd) {
        this.sharePwd = sharePwd;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public int getOldVer() {
        return oldVer;
    }

    public void setOldVer(int oldVer) {
        this.oldVer = oldVer;
    }

    public int getCompress() {
        return compress;
    }

    public void setCompress(int compress) {
        this.compress = compress;
    }


    public String getpDirName() {
        return pDirName;
    }

    public void setpDirName(String pDirName) {
        this.pDirName = pDirName;
    }

    public int getbTrashFlag() {
        return bTrashFlag;
    }

    public void setbTrashFlag(int bTrashFlag) {
        this.bTrashFlag = bTrashFlag;
    }

    public int getTrashTime() {
        return trashTime;
    }

    public void setTrashTime(int trashTime) {
        this.trashTime = trashTime;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }
}
