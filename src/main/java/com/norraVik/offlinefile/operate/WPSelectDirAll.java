/*
 * Requests the contents of a server directory by ID with a SelectDirAll command. Either response
 * method then reads the reply produced by baseResponse. One returns the code plus RowItemData
 * rows, the other a linked list of FileItemHolder entries, so each is called after
 * sendGetAllDirInfo.
 */
package com.norraVik.offlinefile.operate;

import com.norraVik.core.CoService;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.entity.RowItemData;
import com.norraVik.offlinefile.parser.DataParser;
import com.norraVik.offlinefile.parser.folderContentParser.FileItemHolder;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取服务器上目录下的所有文件
 *
 */
public class WPSelectDirAll extends WPBaseOpt {
    public WPSelectDirAll(CoService _service, OfflineFileMgr _mgr) {
        super(_service, _mgr);
        setOptType("SelectDirAll");
    }

    /**
     * 获取服务器上目录下的所有文件
     */
    public boolean sendGetAllDirInfo(String _dirID) {
        setParam("pDirId", _dirID);
        return this.baseSendCmd(DEFAULT_TIME_OUT);
    }

    @Override
    public Object[] response() {
        JSONObject _obj = this.baseResponse();
        if (_obj == null) {
            return null;
        } else {
            String _code = _obj.optString("code");
            // Rows come from the reply's RowItemMobileData array. DataParser returns an empty
            // list, not null, when that array is absent.
            List<RowItemData> _list = DataParser.parseToRowData(_obj);
            return new Object[] {_code, _list};
        }
    }

    /**
     * 把SelectDirAll返回的数据转换为文件列表
     */
    public LinkedList<FileItemHolder> responseByJsonData() {
        LinkedList<FileItemHolder> _data = null;
        JSONObject _obj = this.baseResponse();
        if (_obj == null) {
            // Null here means baseResponse produced no JSON. An empty list means the reply simply
            // had no rows.
            return null;
        } else {
            _obj.optString("code");
            List<RowItemData> _list = DataParser.parseToRowData(_obj);

            if (_list != null) {
                _data = new LinkedList<>();
                for (int _i = 0; _i < _list.size(); _i++) {
                    RowItemData _rawData = _list.get(_i);
                    // Each holder carries only the file ID, size and create time. Path and
                    // formatted path are empty strings, and m_dirID keeps its default of 10000.
                    FileItemHolder _holder =
                        new FileItemHolder("", "", _rawData.getFileId(), _rawData.getFileSize(),
                            _rawData.getCreateTime());
                    _data.add(_holder);
                }
            }

        }

        return _data;
    }
}
