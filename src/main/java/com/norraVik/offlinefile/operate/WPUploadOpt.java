/*
 * Uploads a file in chunks. runUpload sends one chunk described by a FileUploadData. response
 * reads the server reply and writes the resume state back into that same object, so the next
 * runUpload continues from there. A reply carrying exactly one row is also handed to the manager
 * as its upload data.
 */
package com.norraVik.offlinefile.operate;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.entity.FileUploadData;
import com.norraVik.offlinefile.entity.RowItemData;
import com.norraVik.offlinefile.parser.DataParser;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 上传操作类
 *
 */
public class WPUploadOpt extends WPBaseOpt {
    public WPUploadOpt(CoService _service, OfflineFileMgr _mgr) {
        super(_service, _mgr);
        setOptType("ImUploadFile");
    }

    /**
     * 开始上传数据，需要在调用前，填充好fileuploaddata中所有的数据，特别是文件位置等
     */
    public boolean runUpload(FileUploadData _data) {
        setParam("hDirID", "10000");
        setParam("fileName", _data.getM_filename());
        setParam("fileSize", _data.getM_fileSize());
        setParam("md5", _data.getM_md5());
        setParam("sha1", _data.getM_sha1());

        setParam("bufLen", "" + _data.getM_sendsize());

        // This is the start position of this chunk. After a partial upload, response overwrites it
        // from the server reply.
        setParam("llStartPos", "" + _data.getM_llNextReadPos());
        setParam("createTime", "" + _data.getM_createTime());
        setParam("compress", _data.getM_compress());
        setParam("flag", _data.getM_flag());

        endPackParam();

        return this.baseUpload(DEFAULT_UPLOAD_TIME_OUT, _data);
    }

    /**
     * 收到反馈后的处理函数
     */
    public boolean response(FileUploadData _fd) {
        JSONObject _obj = this.baseResponse();
        if (_obj == null) {
            return false;
        } else {
            _obj.optString("success");
            String _msg = _obj.optString("message");
            String _code = _obj.optString("code");
            List<RowItemData> _list = DataParser.parseToRowData(_obj);

            // Only a single-row reply updates the manager. Zero or several rows leave it
            // untouched.
            if (_list != null) {
                if (_list.size() == 1) {
                    mgr.setUploadData(_list.get(0));
                }
            }
            // 99001为全部上传完毕,flag设置为1
            if (_code != null && "99001".equals(_code)) {
                _fd.setM_flag("1");
                return true;
            } else if (_code != null && "0".equals(_code)) {// 上传一部分,不全
                // A partial reply's message must split into exactly three comma-separated fields.
                // The second becomes the next read position and the third the create time, e.g.
                // "x,4096,77" gives position 4096 and time 77. Any other field count returns
                // false, and a non-numeric field makes Long.valueOf throw.
                String[] tstr = _msg.split(",");
                if (tstr.length != 3) {
                    return false;
                }
                CCLog.e("upload, msg = " + _msg + " arr=" + Arrays.toString(tstr));
                // 下次传递要用
                _fd.setM_llNextReadPos(Long.valueOf(tstr[1]));
                _fd.setM_createTime(Long.valueOf(tstr[2]));
                _fd.setM_compress("0");
                // Compress and flag are reset to "0" so the following chunk is sent as a
                // continuation.
                _fd.setM_flag("0");
                return true;
            } else {
                return false;
            }
        }
    }

}
