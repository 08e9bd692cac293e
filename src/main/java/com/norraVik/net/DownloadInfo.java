/*
 * Carries the parameters of one download task: id, version, expected size, resume flag, url,
 * checksum and a free-form extra string. Each constructor splits the url at its last slash into a
 * directory part and a file name. A null url, or one without a slash, leaves both of these null.
 * The constructors differ only in which fields they set, and every field they skip keeps its
 * default of 0, false or null.
 */
package com.norraVik.net;

public class DownloadInfo
{
    private int     taskId      = 0;
    private int     version     = 0;
    private int     fileSize    = 0;
    private boolean dontResume  = false;
    private String  url         = null;
    private String  directory   = null;
    private String  fileName    = null;
    private String  checksum    = null;
    /**
     * Only setExtra sets this, so it is null until then.
     */
    private String  extra;
    
    public DownloadInfo(int taskId, int version, int fileSize, boolean de, String url, String checksum)
    {
        this.taskId = taskId;
        this.version = version;
        this.fileSize = fileSize;
        // Stored as the negation of the argument, so passing true makes isDontResume() return
        // false.
        this.dontResume = ! de;
        this.url = url;
        this.checksum = checksum;
        
        if(this.url != null) {
            int start = this.url.lastIndexOf("/");
            if(start != -1) {
                // For example "a/b/c.zip" gives file name "c.zip" and directory "a/b". A trailing
                // slash gives an empty file name.
                this.fileName = this.url.substring(start+1);
                this.directory = this.url.substring(0, start);
            }
        }
    }
    
    /**
     * Leaves version at 0, dontResume false and checksum null.
     */
    public DownloadInfo(int taskId, int fileSize, String url) {
        this.taskId = taskId;
        this.fileSize = fileSize;
        this.url = url;
        
        if(this.url != null) {
            int start = this.url.lastIndexOf("/");
            if(start != -1) {
                this.fileName = this.url.substring(start+1);
                this.directory = this.url.substring(0, start);
            }
        }
    }
    
    /**
     * Leaves fileSize and version at 0 and dontResume false.
     */
    public DownloadInfo(int taskId, String url, String checkSum)
    {
        this.taskId = taskId;
        this.url = url;
        this.checksum = checkSum;
        
        if(this.url != null) {
            int start = this.url.lastIndexOf("/");
            if(start != -1) {
                this.fileName = this.url.substring(start+1);
                this.directory = this.url.substring(0, start);
            }
        }
    }
    
    public int getTaskId()
    {
        return this.taskId;
    }
    
    public int getVersion()
    {
        return this.version;
    }
    
    public int getFileSize()
    {
        return this.fileSize;
    }
    
    public boolean isDontResume()
    {
        return this.dontResume;
    }
    
    public String getUrl()
    {
        return this.url;
    }
    
    public String getFileName()
    {
        return this.fileName;
    }
    
    public String getChecksum()
    {
        return this.checksum;
    }
    
    public String getExtra()
    {
        return this.extra;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }
}
