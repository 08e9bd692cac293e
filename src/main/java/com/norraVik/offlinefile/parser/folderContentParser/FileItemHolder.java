/*
 * Holds one file entry: its local path, formatted path, server file ID, size, upload time and
 * server directory ID. It also turns slash-separated names into a formatted form prefixed by their
 * depth.
 */
package com.norraVik.offlinefile.parser.folderContentParser;

import com.zallarix.pushservice.sdk.misc.CCLog;

/**
 * 文件列表存放数据
 *
 */
public class FileItemHolder {
    /**
     * 文件在本地的路径和名称,注意,这里的路径是包含文件名后的路径
     */
    public String m_filePath = "";

    /**
     * 本地存放的路径和名字的格式化形式
     */
    public String m_filePathFormat = "";


    /**
     * 在网络服务器的文件ID
     */
    public String m_fileID = "";

    /**
     * 文件大小,以字节为单位
     */
    public long m_fileSize = 0;

    /**
     * 文件上传时间
     */
    public int m_uploadTime = 0;

    /**
     * 文件所在的网络服务器的目录ID
     */
    public int m_dirID = 10000;

    public FileItemHolder(String _path, String _filePathFormat,
          String _fileID, long _size, int _time) {
        this.m_filePath = _path;
        this.m_filePathFormat = _filePathFormat;
        this.m_fileID = _fileID;
        this.m_fileSize = _size;
        this.m_uploadTime = _time;
    }

    /**
     * 把文件名转换成正规格式
     * 以目录层级开头，保证按照排序，父目录在子目录上面
     */
    public static String parseFolderFileNameToFormat(String _fileName) {
        String _oldStr = _fileName;
        if (_fileName == null || _fileName.equals("")) {
            return _fileName;
        }
        // "a\b_c.txt" becomes "a/b_c.txt" with level 1. Underscores become "_." before slashes
        // become "_", giving "1_a_b_.c.txt", so separators stay distinct from underscores in
        // names. A trailing slash adds no level, because split drops trailing empty parts.
        _fileName = _fileName.replaceAll("\\\\", "/");
        int _level = _fileName.split("/").length - 1;

        _fileName = _level + "_" + _fileName.replaceAll("_", "_\\.").replaceAll("/", "_");
        CCLog.d("parseFolderFileNameToFormat, name=" + _oldStr + " format=" + _fileName);
        return _fileName;
    }


}
