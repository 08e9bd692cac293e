/*
 * Holds the metadata and transfer state of one file carried by a chat message, plus calls that
 * persist it through the object manager of the CoService passed in. Fields are filled one by one
 * through setters, or all at once by updateDataWithChatMsg, which parses the message's web-file
 * string with WebFileSegParser. setFileName also recomputes the derived file type, which keeps the
 * type in step with the name. saveToDB, deleteFromDB and storageMapping all go through the
 * service. deleteFromDB relies only on m_nsID.
 */
package com.norraVik.chatMsg;

import com.norraVik.chatMsg.SegParser.WebFileSegParser;
import com.norraVik.core.CoService;
import com.norraVik.objects.CCobject;

public class WebFile
{
    // 实体数据
    public static final int WEB_FILE_NORMAL = 0;                // 普通文件
    public static final int WEB_FILE_PREVIEWABLE = 1;           // 可预览文件
    public static final int WEB_FILE_FOLDER = 2;                // 文件夹
    public static final int WEB_FILE_SAVE_DRAWBACK = 3;         // 已撤回

    // 下载状态
    public static final int WEB_FILE_STATE_NOT_DEF          = -1;   // 状态未定义
    public static final int WEB_FILE_STATE_NOT_DOWNLOAD     = 0;    // 未下载
    public static final int WEB_FILE_STATE_DOWNLOADED       = 1;    // 下载完成
    public static final int WEB_FILE_STATE_DOWNLOADING      = 2;    // 正在下载
    public static final int WEB_FILE_STATE_FAIL             = 3;    // 下载失败
    public static final int WEB_FILE_STATE_STOP_DOWNLOAD    = 4;    // 暂停下载
    public static final int WEB_FILE_STATE_INVALID          = 5;    // 无效
    public static final int WEB_FILE_STATE_UPLOAD           = 6;    // 正在上传
    public static final int WEB_FILE_STATE_STOP_UPLOAD      = 7;    // 暂停上传
    public static final int WEB_FILE_STATE_UPLOADED         = 8;    // 已上传
    public static final int WEB_FILE_STATE_UPLOAD_FAIL      = 9;    // 上传失败
    public static final int WEB_FILE_STATE_UPLOADED_NOT_SEND = 10;  // 已上传,但消息未发送

    // 保存状态
    public static final int WEB_FILE_SAVE_NOT_DEF       = -1;   // 状态未定义
    public static final int WEB_FILE_SAVE_NORMAL        = 0;    // 普通类型
    public static final int WEB_FILE_SAVE_FOREVER       = 1;    // 永久保存
    public static final int WEB_FILE_SAVE_NO_RECORD     = 4;    // 消息记录未保存
    public static final int WEB_FILE_SAVE_ONE_WEEK      = 5;    // 一周保存
    public static final int WEB_FILE_SAVE_OVER_TIME     = 6;    // 记录保存超时
    public static final int WEB_FILE_SAVE_NO_EXIST      = 7;    // 不存在的群文件
    public static final int WEB_FILE_SAVE_USER_DEFINED  = 10;   // 用户自定义

    // 文件类型
    public static final int WEB_FILE_TYPE_SINGLE = 0;
    public static final int WEB_FILE_TYPE_COGROUP = 1;


    /**
     * updateDataWithChatMsg, saveToDB, deleteFromDB and storageMapping all dereference this, so it
     * must be non-null before any of them runs.
     */
    private CoService m_service = null;
    /**
     * deleteFromDB passes this key to the object manager; it is -1 until set.
     */
    private int m_nsID = -1;
    private String m_fileID = "";
    /**
     * Holds WEB_FILE_TYPE_SINGLE or WEB_FILE_TYPE_COGROUP once setType runs, and -1 before that.
     */
    private int m_type = -1;
    private int m_digitID = -1;
    private int m_sendID = -1;
    private int m_createTime = 0;
    private String m_fileName = "";
    /**
     * Display text as received; the byte count is kept separately in m_fileSizeInB.
     */
    private String m_fileSize = "";
    private long m_fileSizeInB = 0;
    private long m_folderInfoSize = 0;
    /**
     * resetDownloadState clears this to 0, along with m_percent and both paths.
     */
    private long m_doneSize = 0;
    /**
     * Holds one of the WEB_FILE_STATE_ values; a new object starts as not downloaded, not as
     * undefined.
     */
    private int m_webFileState = WEB_FILE_STATE_NOT_DOWNLOAD;
    private int m_saveState = WEB_FILE_SAVE_NORMAL;
    private int m_percent = 0;

    private String m_fingerprint = "";
    /**
     * Stays -1 until updateDataWithChatMsg copies in the message's group key.
     */
    private int m_msgGroupKey = -1;

    /**
     * updateDataWithChatMsg builds this with CCobject.makeHashKey from the receive type and the
     * other party's id.
     */
    private String m_hashkey = "";
    private int m_remainTime = 0;           // in second.
    private boolean m_isInWebDisk = false;  // 是否在网络硬盘
    /**
     * setFileName derives this from m_fileName; it has no public setter.
     */
    private int m_fileType = -1;
    private boolean m_isInit = false;
    /**
     * Among the methods here, only updateDataWithChatMsg sets this to true; m_isInit changes only
     * through its own setter.
     */
    private boolean m_isInitByChatMsg = false;
    private String m_filePath = "";
    private String m_tmpFilePath = "";      // tmp file path
    private int m_finishDownloadTime = 0;
    private boolean m_isMoveDiskAllowed = true; // 是否允许下载嫁接到网络硬盘
    private int m_netMode = 0;      // 网络类型
    private String m_senderName = "";
    private boolean m_isDownloaded = false;     // 是否曾经下载过

    private boolean m_isContainContent = true;



    /**
     * Only the service and key are set here; every other field keeps its default until a setter or
     * updateDataWithChatMsg fills it.
     */
    public WebFile(CoService _service, int _nsID)
    {
        this.m_service = _service;
        this.m_nsID = _nsID;
    }

    public void setFingerPrint(String _fp)
    {
        this.m_fingerprint = _fp;
    }

    public String getFingerPrint()
    {
        return this.m_fingerprint;
    }

    public void setFileID(String _id)
    {
        this.m_fileID = _id;
    }

    public String getFileID()
    {
        return this.m_fileID;
    }

    public void setNsID(int _id)
    {
        this.m_nsID = _id;
    }

    public int getNsID()
    {
        return this.m_nsID;
    }

    // 文件类型(散户/群), 消息接收类型3为群
    public void setType(int _type)
    {
        // Any receive type other than 3, including unknown values, is stored as a single-user
        // file.
        if (_type == 3)
        {
            this.m_type = WEB_FILE_TYPE_COGROUP;
        }
        else
        {
            this.m_type = WEB_FILE_TYPE_SINGLE;
        }
    }

    public int getType()
    {
        return this.m_type;
    }

    public void setDigitID(int _id)
    {
        this.m_digitID = _id;
    }

    public int getDigitID()
    {
        return this.m_digitID;
    }

    public void setSendID(int _id)
    {
        this.m_sendID = _id;
    }

    public int getSendID()
    {
        return this.m_sendID;
    }

    public void setCreateTime(int _time)
    {
        this.m_createTime = _time;
    }

    public int getCreateTime()
    {
        return this.m_createTime;
    }

    public void setFileName(String _name)
    {
        this.m_fileName = _name;
        // This keeps m_fileType derived from the current name; assigning m_fileName directly would
        // leave it stale.
        setFileType();
    }

    public String getFileName()
    {
        return this.m_fileName;
    }

    public String getFolderFileName()
    {
        // At most one trailing separator is stripped: "docs/" gives "docs" and "docs//" gives
        // "docs/". Null, and names without a trailing separator, come back unchanged.
        if (m_fileName == null)
        {
            return m_fileName;
        }

        // 无末尾的"\"
        if (!m_fileName.endsWith("/") && !m_fileName.endsWith("\\"))
        {
            return m_fileName;
        }

        return m_fileName.substring(0, m_fileName.length() - 1);
    }

    private void setFileType()
    {
        this.m_fileType = WebFileSegParser.getFileType(m_fileName);
    }

    public int getFileType()
    {
        return this.m_fileType;
    }

    public void setFileSize(String _fileSize)
    {
        this.m_fileSize = _fileSize;
    }

    public String getFileSize()
    {
        return this.m_fileSize;
    }

    public void setFileSizeInB(long _fileSize)
    {
        this.m_fileSizeInB = _fileSize;
    }

    public long getFileSizeInB()
    {
        return this.m_fileSizeInB;
    }

    public void setFolderFileSize(long _fileSize)
    {
        this.m_folderInfoSize = _fileSize;
    }

    public long getFolderFileSize()
    {
        return this.m_folderInfoSize;
    }

    public void setDoneSize(long _doneSize)
    {
        this.m_doneSize = _doneSize;
    }

    public long getDoneSize()
    {
        return this.m_doneSize;
    }

    public void setWebFileState(int _state)
    {
        this.m_webFileState = _state;
    }

    public int getWebFileState()
    {
        return m_webFileState;
    }

    public void setSaveState(int _state)
    {
        this.m_saveState = _state;
    }

    public int getSaveState()
    {
        return this.m_saveState;
    }

    public void setPercent(int _percent)
    {
        this.m_percent = _percent;
    }

    public int getPercent()
    {
        return this.m_percent;
    }

    // hashkey
    public void setHashkey(String _hk)
    {
        this.m_hashkey = _hk;
    }

    public String getHashkey()
    {
        return this.m_hashkey;
    }

    public void setRemainTime(int _time)
    {
        this.m_remainTime = _time;
    }

    public int getRemainTime()
    {
        return this.m_remainTime;
    }

    public static int getRemainDay(int _time)
    {
        // Integer division truncates, then one day is added: 0 s gives 1, 90000 s gives 1 + 1 = 2,
        // exactly 86400 s gives 2, and a negative value above -86400 also gives 1.
        int _day = (int)(_time / (24 * 3600));
        _day += 1;
        return _day;
    }

    public void setIsInWebDisk(boolean _flag)
    {
        this.m_isInWebDisk = _flag;
    }

    public boolean isInWebDisk()
    {
        return this.m_isInWebDisk;
    }

    public void setIsInit(boolean _flag)
    {
        this.m_isInit = _flag;
    }

    public boolean isInit()
    {
        return this.m_isInit;
    }

    public void setIsInitByChatMsg(boolean _flag)
    {
        this.m_isInitByChatMsg = _flag;
    }

    public boolean isInitByChatMsg()
    {
        return this.m_isInitByChatMsg;
    }

    public void setFilePath(String _filePath)
    {
        this.m_filePath = _filePath;
    }

    public String getFilePath()
    {
        return this.m_filePath;
    }

    public void setTmpFilePath(String _filePath)
    {
        this.m_tmpFilePath = _filePath;
    }

    public String getTmpFilePath()
    {
        return this.m_tmpFilePath;
    }

    public void setGroupKey(int _key)
    {
        this.m_msgGroupKey = _key;
    }

    public int getGroupKey()
    {
        return this.m_msgGroupKey;
    }

    public void setFinishDownloadTime(int _time)
    {
        this.m_finishDownloadTime = _time;
    }

    public int getFinishDownloadTime()
    {
        return this.m_finishDownloadTime;
    }

    public void setIsMoveDiskAllowed(boolean _flag)
    {
        this.m_isMoveDiskAllowed = _flag;
    }

    public boolean isMoveDiskAllowed()
    {
        return this.m_isMoveDiskAllowed;
    }

    public void setNetMode(int _netMode)
    {
        this.m_netMode = _netMode;
    }

    public int getNetMode()
    {
        return this.m_netMode;
    }

    public void setSenderName(String _name)
    {
        this.m_senderName = _name;
    }

    public String getSenderName()
    {
        return this.m_senderName;
    }

    public void setIsDownloaded(boolean _flag)
    {
        this.m_isDownloaded = _flag;
    }

    public boolean isDownloaded()
    {
        return this.m_isDownloaded;
    }

    public void setIsContainContent(boolean _flag)
    {
        this.m_isContainContent = _flag;
    }

    public boolean isContainContent()
    {
        return this.m_isContainContent;
    }

    public boolean isInUploadState()
    {
        // True for uploading, paused, failed and uploaded-but-unsent; WEB_FILE_STATE_UPLOADED
        // itself counts as finished, not as in upload.
        return (m_webFileState == WebFile.WEB_FILE_STATE_UPLOAD || m_webFileState == WebFile.WEB_FILE_STATE_STOP_UPLOAD
                || m_webFileState == WebFile.WEB_FILE_STATE_UPLOAD_FAIL
                || m_webFileState == WebFile.WEB_FILE_STATE_UPLOADED_NOT_SEND);
    }

    // 重置文件下载状态
    public void resetDownloadState()
    {
        // 清空文件路径
        this.m_filePath = "";
        this.m_tmpFilePath = "";

        // 重置百分比
        this.m_percent = 0;

        // 取消下载
        m_webFileState = WebFile.WEB_FILE_STATE_NOT_DOWNLOAD;
        // The save state, m_isDownloaded and the file sizes are left as they are, so a reset file
        // still records that it was once downloaded.
        this.m_doneSize = 0;
    }

    // 使用ChatMsg更新文件状态
    public void updateDataWithChatMsg(ChatMsg _msg)
    {
        // There is no webFileStr here. Return.
        if (_msg == null)
        {
            return;
        }
        // Both levels are checked because either the parsed data or its web-file string may be
        // absent.
        if (_msg.getParseMsgData() == null
                || _msg.getParseMsgData().getWebFileStr() == null)
        {
            return;
        }

        String _webFileStr = _msg.getParseMsgData().getWebFileStr();

        // 解析业务信息
        String[] _info = WebFileSegParser.parseInfo(_webFileStr);

        // 解析成功, 更新FileInfo属性
        if (_info != null)
        {
            // Indices 0, 2 to 5 and 7 to 9 are read. Fields are set in order, so if a parse below
            // throws NumberFormatException, the fields already set keep their new values.
            this.setFingerPrint(_msg.getFingerprint());
            this.setFileID(_info[0]);
            // This goes through setFileName so that the file type is recomputed.
            this.setFileName(_info[2]);
            this.setFileSize(_info[3]);
            this.setFileSizeInB(Long.parseLong(_info[4]));
            this.setFolderFileSize(Long.parseLong(_info[5]));
            this.setCreateTime(Integer.parseInt(_info[7]));
            this.setDigitID(Integer.parseInt(_info[8]));
            this.setNetMode(Integer.parseInt(_info[9]));
            this.setType(_msg.getRecType());
            this.setSendID(_msg.getSendID());

            int _id = _msg.getRecID();
            // When the message was addressed to the logged-in user, the sender is the other party,
            // so the hash key is built from the sender's id; otherwise the recipient's id is used.
            if (_id == m_service.getLSParser().m_userID)
            {
                _id = _msg.getSendID();
            }
            this.setHashkey(CCobject.makeHashKey(_msg.getRecType(), _id));
            this.setGroupKey(_msg.getGroupKey());
            // This marks the object as filled from a message. The mapping call below runs last so
            // that it sees the fingerprint set above.
            this.setIsInitByChatMsg(true);

            // 更新数据存储映射关系
            this.storageMapping();
        }
    }

    public void saveToDB()
    {
        m_service.getObjectManager().replaceWebFile(this);
    }

    public void deleteFromDB()
    {
        // Only m_nsID identifies the row to delete.
        m_service.getObjectManager().deleteWebFileFromDB(m_nsID);
    }

    public void storageMapping()
    {
        // This object is passed so the background list can record its current nsID and fingerprint
        // pair.
        m_service.getObjectManager().getWebFileListBG().saveMappingNsIDAndFingerPrint(this);
    }
}
