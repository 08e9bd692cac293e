/*
 * Lists the entries of one folder for picking files to send, and tracks the picked files.
 * FileViewData objects are cached in m_table by full path, so an entry reached again while
 * browsing or picking is the same object and keeps its selected flag. setCurrentFilePath rebuilds
 * m_curList from the folder's contents and sorts it, while appendSelectedViewData and
 * removeSelectedViewData maintain m_selectedList. notifyBGUploadFiles then sends the selected
 * paths to the background as one upload request aimed at the most recent chat object.
 */
package com.norraVik.objmgr.foreground;

import android.widget.BaseAdapter;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.SegParser.WebFileSegParser;
import com.norraVik.misc.CCClock;
import com.norraVik.misc.CCFileSizeParser;
import com.norraVik.misc.FileUtil3;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.HashList;
import com.norraVik.misc.OnHashListSortByObject;
import com.norraVik.processPM.WebFilePM;

import java.io.File;
import java.util.Arrays;

public class FileSelectListFG
        implements BaseListFGInterface
{
    public static final int MAX_SELECT_COUNT = 30;

    /**
     * Cache of every entry made so far, keyed by full path.
     */
    private HashList<String, FileViewData> m_table = null;
    /**
     * Entries of the folder being shown, in sorted order.
     */
    private HashList<String, FileViewData> m_curList = null;
    /**
     * Entries the user has picked, newest first because each one is added with addFirst.
     */
    private HashList<String, FileViewData> m_selectedList = null;

    private BaseAdapter m_adapter = null;
    /**
     * Chooses the sort order: with 2, by modify time; with any other value, by name.
     */
    private int m_rootFolderType = 2;

    public FileSelectListFG()
    {
        m_table = new HashList<String, FileViewData>();
        this.m_curList = new HashList<String, FileViewData>();
        this.m_selectedList = new HashList<String, FileViewData>();
    }

    public void setAdapter(BaseAdapter _adapter)
    {
        this.m_adapter = _adapter;
    }

    public void setRootFolderType(int _type)
    {
        this.m_rootFolderType = _type;
    }

    /**
     * Reuses the cached entry for the path or makes a new, uninitialised one; either way it is
     * added to m_table on each call.
     */
    private FileViewData getFileViewData(String _filePath)
    {
        FileViewData _data = (FileViewData) this.m_table.get(_filePath);
        if (_data == null)
        {
            _data = new FileViewData(_filePath);
        }
        this.m_table.addFirst(_filePath, _data);
        return _data;
    }

    public void setCurrentFilePath(String _filePath)
    {
        // Cleared first, so every early return below leaves an empty list; those returns don't
        // notify the adapter.
        this.m_curList.clear();
        CCLog.d("FileSelectFG, filepath=" + _filePath);
        if ((_filePath == null) || (_filePath.equals("")))
        {
            return;
        }
        File _file = new File(_filePath);
        if ((!_file.exists()) || (_file.isFile()))
        {
            return;
        }
        String[] _listStr = FileUtil3.listFileNames(_filePath);
        if (_listStr == null)
        {
            return;
        }
        CCLog.d("FileSelectFG, files=" + Arrays.toString(_listStr));

        for (int _i = 0; _i < _listStr.length; _i++)
        {
            // Child paths are plain concatenation, so _filePath must end with a separator;
            // "/sdcard/" plus "a.txt" gives "/sdcard/a.txt". Folder names already end in "/" from
            // initData, so paths built from them nest correctly.
            String _tmpFilePath = _filePath + _listStr[_i];
            FileViewData _data = (FileViewData) getFileViewData(_tmpFilePath);
            // File data is read from disk only once per cached entry; later visits reuse the
            // stored name, size and time.
            if (!_data.isInitData())
            {
                _data.initData();
            }
            this.m_curList.append(_tmpFilePath, _data);
        }
        sortCurrentFileList();
        if (this.m_adapter != null)
        {
            this.m_adapter.notifyDataSetChanged();
        }
    }

    private void sortCurrentFileList()
    {
        if ((this.m_curList == null) || (this.m_curList.size() == 0))
        {
            return;
        }
        // Maps the folder flag to a rank: files get 1 and folders -1, so folders sort ahead of
        // files.
        final int[] _folderArr = {1, -1};
        if (this.m_rootFolderType == 2)
        {
            this.m_curList.sortByValue(new OnHashListSortByObject<FileViewData>()
            {
                public int compare(FileSelectListFG.FileViewData _obj1, FileSelectListFG.FileViewData _obj2)
                {
                    // The weighted folder rank dominates, and the times are crossed over between
                    // the two values, so for two entries of the same kind the result is obj2's
                    // time minus obj1's; for files at 100 and 200 the first value is 200 more and
                    // the second 100 more, giving 1 and putting the newer file first.
                    long _value1 = _folderArr[(_obj1.isFolder() ? 1 : 0)] * 1471228928L + _obj2.getModifyTime();
                    long _value2 = _folderArr[(_obj2.isFolder() ? 1 : 0)] * 1471228928L + _obj1.getModifyTime();
                    long _result = _value1 - _value2;
                    return _result == 0L ? 0 : _result < 0L ? -1 : 1;
                }
            });
        } else
        {
            this.m_curList.sortByValue(new OnHashListSortByObject<FileViewData>()
            {
                public int compare(FileSelectListFG.FileViewData _obj1, FileSelectListFG.FileViewData _obj2)
                {
                    // Folder minus file gives -2, so folders come first; entries of the same kind
                    // fall back to names compared in lower case.
                    int _value1 = _folderArr[(_obj1.isFolder() ? 1 : 0)];
                    int _value2 = _folderArr[(_obj2.isFolder() ? 1 : 0)];
                    int _result = _value1 - _value2;
                    if (_result == 0)
                    {
                        _result = _obj1.getFileName().toLowerCase().compareTo(_obj2.getFileName().toLowerCase());
                    }
                    return _result;
                }
            });
        }
    }

    public void appendSelectedViewData(String _filePath)
    {
        // Goes through the cache so the entry shown in the folder list gets the same selected
        // flag.
        FileViewData _data = getFileViewData(_filePath);
        _data.setIsSelected(true);
        this.m_selectedList.addFirst(_filePath, _data);
        if (this.m_adapter != null)
        {
            this.m_adapter.notifyDataSetChanged();
        }
    }

    public void removeSelectedViewData(String _filePath)
    {
        // Paths that were never selected return null here and change nothing.
        FileViewData _data = (FileViewData) this.m_selectedList.remove(_filePath);
        if (_data != null)
        {
            _data.setIsSelected(false);
            if (this.m_adapter != null)
            {
                this.m_adapter.notifyDataSetChanged();
            }
        }
    }

    public HashList<String, FileViewData> getCurrentFilesData()
    {
        return this.m_curList;
    }

    public int getSelectedCount()
    {
        return this.m_selectedList.size();
    }

    public long getSelectedSize()
    {
        // Sums the raw byte sizes of all selected entries; folders count as 0 because initData
        // sets their size to 0.
        long _size = 0L;
        for (int _i = 0; _i < this.m_selectedList.size(); _i++)
        {
            _size += ((FileViewData) this.m_selectedList.getAt(_i)).getFileSizeInB();
        }
        return _size;
    }

    public void registerBackGroundMsgHandlers(BaseActivity _activity)
    {
    }

    public void notifyBGUploadFiles(BaseActivity _act)
    {
        // Nothing is sent when no file is selected.
        if ((this.m_selectedList == null) || (this.m_selectedList.size() == 0))
        {
            return;
        }
        // Any global state other than 3 counts as no connection: a toast is shown and nothing is
        // sent.
        if (_act.getMainApp().getCCGlobalStateFG().getCurrentState() != 3)
        {
            _act.showToast(_act.getStringRes(R.string.net_error_please_check));
            return;
        }
        String[] _pathArr = new String[this.m_selectedList.size()];
        for (int _i = 0; _i < this.m_selectedList.size(); _i++)
        {
            // Paths are collected in selection-list order, newest pick first.
            _pathArr[_i] = ((FileViewData) this.m_selectedList.getAt(_i)).getFilePath();
        }
        WebFilePM _pm = WebFilePM.genProcessMsg(WebFilePM.SUB_UPLOAD);
        _pm.setUploadFilePath(_pathArr);
        _pm.setFileReceiverHashkey(_act.getMainApp()
                .getChatMsgMgrFG().getRecentlyChatObjectHashkey());
        _act.sendMessage(_pm);
    }

    public void clean()
    {
        this.m_table.clear();
        this.m_curList.clear();
        this.m_selectedList.clear();
    }

    /**
     * Per-path display data, filled lazily by initData; the display strings for size and time are
     * computed on first use and reset by their setters.
     */
    public static class FileViewData
    {
        private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
        private String m_filePath = "";
        private String m_fileName = "";
        private long m_fileSizeInB = 0L;
        private String m_fileSize = null;

        private int m_resIDForType = -1;
        private boolean m_isFolder = false;
        private boolean m_isPreviewable = false;

        private int m_modifyTime = 0;
        private String m_modifyTimeForDisplay = null;

        private boolean m_isInitData = false;

        private boolean m_isSelected = false;

        public FileViewData(String _filePath)
        {
            this.m_filePath = _filePath;
        }

        public String getFilePath()
        {
            return this.m_filePath;
        }

        public void setIsFolder(boolean _flag)
        {
            this.m_isFolder = _flag;
        }

        public boolean isFolder()
        {
            return this.m_isFolder;
        }

        public boolean isPreviewable()
        {
            return this.m_isPreviewable;
        }

        public void setFileName(String _name)
        {
            this.m_fileName = _name;

            int _type = WebFileSegParser.getFileType(this.m_fileName);
            // Previewable only when WebFileSegParser reports type 1 for the name.
            this.m_isPreviewable = (_type == 1);
        }

        public String getFileName()
        {
            return this.m_fileName;
        }

        public int getFileTypeResID()
        {
            // -1 marks the resource id as not yet looked up; after the first call the cached value
            // is returned.
            if (this.m_resIDForType == -1)
            {
                this.m_resIDForType = WebFileSegParser.getFileTypeResID(this.m_fileName);
            }
            return this.m_resIDForType;
        }

        public void setFileSize(long _fileSize)
        {
            this.m_fileSizeInB = _fileSize;
            this.m_fileSize = null;
        }

        public long getFileSizeInB()
        {
            return this.m_fileSizeInB;
        }

        public String getFileSizeForDisplay()
        {
            if (this.m_fileSize == null)
            {
                this.m_fileSize = CCFileSizeParser.parseLongSizeToString(this.m_fileSizeInB);
            }
            return this.m_fileSize;
        }

        public void setModifyTime(int _time)
        {
            this.m_modifyTime = _time;
            this.m_modifyTimeForDisplay = null;
        }

        public int getModifyTime()
        {
            return this.m_modifyTime;
        }

        public String getModifyTimeForDisplay()
        {
            if (this.m_modifyTimeForDisplay == null)
            {
                this.m_modifyTimeForDisplay = CCClock.getTime(this.m_modifyTime, "yyyy-MM-dd HH:mm");
            }
            return this.m_modifyTimeForDisplay;
        }

        public void setIsInitData(boolean _flag)
        {
            this.m_isInitData = _flag;
        }

        public boolean isInitData()
        {
            return this.m_isInitData;
        }

        public void initData()
        {
            // Marked initialised before the checks, so a path that is empty or missing is not read
            // again and keeps its defaults.
            setIsInitData(true);
            if ((this.m_filePath == null) || (this.m_filePath.equals("")))
            {
                return;
            }
            File _file = new File(this.m_filePath);
            if (!_file.exists())
            {
                return;
            }
            setIsFolder(_file.isDirectory());

            String _tmpName = _file.getName();
            if (isFolder())
            {
                // The trailing "/" on folder names lets setCurrentFilePath append child names
                // straight to the path.
                _tmpName = _tmpName + "/";
            }
            setFileName(_tmpName);

            if (isFolder())
            {
                setFileSize(0L);
            } else
            {
                setFileSize(_file.length());
            }
            // lastModified is in milliseconds; dividing by 1000 stores seconds, the unit passed to
            // CCClock.getTime.
            setModifyTime((int) (_file.lastModified() / 1000L));
        }

        public void setIsSelected(boolean _flag)
        {
            this.m_isSelected = _flag;
        }

        public boolean isSelected()
        {
            return this.m_isSelected;
        }
    }
}
