/*
 * Reads a folder-content file into OfflineFileItem objects. The file holds a 4-byte value that is
 * logged and ignored, a 4-byte version stored in the version field, a 4-byte record count, and
 * then that many length-prefixed UTF-8 JSON records, each turned into one item. All reads go
 * through the BinaryParser helpers over one buffered stream, which is closed in the finally block.
 * Any read or JSON error sets items to null and returns false, so a failed parse leaves no partial
 * list.
 */
package com.norraVik.offlinefile.parser.binary;

import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;

import org.json.JSONObject;

/*
 * 文件夹内容解析（小端序）：
 * 4字节无效值 | 4字节版本号 | 4字节记录条数 | 每条记录：2字节长度 + UTF8 编码的 json
 * json 包含 file_name、file_size、file_id、create_time、dir_id、relative_path
 */

public class FolderContentParser extends BinaryParser {
    private int version = 2; // 版本号
    
    public FolderContentParser() {
        super(2);
    }
    
    public boolean parseFile(String filePath) {
        BufferedInputStream inputStream = null;
        // A null, empty or nonexistent path returns false without touching items.
        if (filePath == null || filePath.length() == 0) {
            return false;
        }
        
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            
            int invalueValue = readInt(inputStream);
            Logger2.error("FolderContentParserVer2, 无效值=" + invalueValue);
            
            version = readInt(inputStream);
            Logger2.error("FolderContentParserVer2, 版本号=" + version);
            
            int itemCount = readInt(inputStream);
            Logger2.error("FolderContentParserVer2, 记录条数=" + itemCount);
            // A count of zero or less skips the loop and returns true without creating the list,
            // so getItems() can be null after a successful call.
            for (int i = 0; i < itemCount; i++) {
                String json = readString(inputStream);
                Logger2.error("FolderContentParserVer2, json=" + json);
                
                JSONObject jsonObject = new JSONObject(json);
                // getString, getLong and getInt throw when a key is absent or has the wrong type;
                // the catch below then drops all items.
                String fileName = jsonObject.getString("file_name");
                Logger2.error("FolderContentParserVer2, 文件名=" + fileName);
                long file_size = jsonObject.getLong("file_size");
                Logger2.error("FolderContentParserVer2, 大小=" + file_size);
                String fileID = jsonObject.getString("file_id");
                Logger2.error("FolderContentParserVer2, fileID=" + fileID);
                int create_time = jsonObject.getInt("create_time");
                Logger2.error("FolderContentParserVer2, 创建时间=" + create_time + ", time=" + TimeUtil.formatTime(create_time, "yyyy-MM-dd HH:mm:ss"));
                int dir_id = jsonObject.getInt("dir_id");
                Logger2.error("FolderContentParserVer2, DIRID=" + dir_id);
                String relative_path = jsonObject.getString("relative_path");
                Logger2.error("FolderContentParserVer2, 相对路径=" + relative_path);
                
                // fileName is passed as null and then set on the next line; dirId replaces the
                // item's default.
                OfflineFileItem item = new OfflineFileItem(relative_path, null, fileID, file_size, create_time);
                item.fileName = fileName;
                item.dirId = dir_id;
                
                // The list is created on the first record, and records are appended to it in file
                // order.
                if (items == null) {
                    items = new LinkedList<OfflineFileItem>();
                }
                items.add(item);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            items = null;
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return true;
    }
}
