/*
 * Parses a folder-listing file whose records are JSON objects and adds one FileItemHolder per
 * record to m_listData. It first reads three ints through the inherited readInt on m_in: the first
 * is only logged, the second is stored as m_version and the third is the record count. It then
 * reads that many strings with readUtf8String and takes file_name, file_size, file_id,
 * create_time, dir_id and relative_path from each. A null or empty path or a missing file returns
 * false before anything is opened; any exception sets the list to null and returns false.
 */
package com.norraVik.offlinefile.parser.folderContentParser;

import com.norraVik.misc.CCClock;
import com.zallarix.pushservice.sdk.misc.CCLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;

import org.json.JSONObject;

public class FolderContentParserVer2 extends BaseFolderContentParser
{

    private int m_version = 2;

    public FolderContentParserVer2()
    {
        super(2);
    }

    @Override
    public boolean parseFile(String _filePath)
    {
        boolean _result = false;
        do
        {
            if (_filePath == null || _filePath.length() == 0)
            {
                break;
            }

            File _file = new File(_filePath);
            if (_file.exists() == false)
            {
                break;
            }

            try
            {
                // 直接从文件中读取字节
                m_in = new BufferedInputStream(new FileInputStream(_file));

                // 无效Int
                int _valueless = readInt();
                CCLog.e("FolderContentParserVer2, 无效值=" + _valueless);

                // 版本号
                m_version = readInt();
                CCLog.e("FolderContentParserVer2, 版本号=" + m_version);

                // 记录数
                int _count = readInt();
                CCLog.e("FolderContentParserVer2, 记录条数=" + _count);

                // A zero or negative count reads no records and still returns true.
                for (int _i = 0; _i < _count; _i++)
                {
                    String _jsonData = readUtf8String();
                    CCLog.e("FolderContentParserVer2, json=" + _jsonData);

                    // getString, getLong and getInt throw JSONException when a key is missing or
                    // has an unusable type, and the catch below then aborts the whole file.
                    JSONObject _obj = new JSONObject(_jsonData);
                    String _fileName = _obj.getString("file_name");
                    CCLog.e("FolderContentParserVer2, 文件名=" + _fileName);
                    long _fileSize = _obj.getLong("file_size");
                    CCLog.e("FolderContentParserVer2, 大小=" + _fileSize);
                    String _fileID = _obj.getString("file_id");
                    CCLog.e("FolderContentParserVer2, fileID=" + _fileID);
                    int _createTime = _obj.getInt("create_time");
                    CCLog.e("FolderContentParserVer2, 创建时间=" +
                            _createTime + ", time=" + CCClock.getTime(_createTime, "yyyy-MM-dd HH:mm:ss"));
                    int _dirID = _obj.getInt("dir_id");
                    CCLog.e("FolderContentParserVer2, DIRID=" + _dirID);
                    String _relativePath = _obj.getString("relative_path");
                    CCLog.e("FolderContentParserVer2, 相对路径=" + _relativePath);

                    // relative_path goes to the constructor, while file_name is stored afterwards
                    // in m_filePathFormat, the field Ver1 fills with its first-section name.
                    FileItemHolder _holder = new FileItemHolder(_relativePath, null, _fileID, _fileSize, _createTime);
                    _holder.m_filePathFormat = _fileName;
                    _holder.m_dirID = _dirID;
                    // The list may be null here, for instance after a failed parse on this
                    // instance, so it is created on first use.
                    if (m_listData == null)
                    {
                        m_listData = new LinkedList<FileItemHolder>();
                    }
                    m_listData.add(_holder);
                }

                _result = true;

            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Records already added are discarded along with the list.
                m_listData = null;
            }
            finally
            {
                if (m_in != null)
                {
                    try
                    {
                        m_in.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        while (false);

        return _result;
    }

}
