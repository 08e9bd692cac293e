/*
 * Converts a server JSON reply into a list of RowItemData by copying each object of its
 * RowItemMobileData array field by field. Missing numeric fields fall back to 0 and missing text
 * fields to an empty string, as org.json's opt methods do.
 */
package com.norraVik.offlinefile.parser;

import com.norraVik.offlinefile.entity.RowItemData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析从服务器返回的网络数据，把json数据转换为RowItemData数据
 *
 */
public class DataParser {
    public static List<RowItemData> parseToRowData(JSONObject response) {
        // A list is always returned, and it stays empty when the array is missing.
        List<RowItemData> ret = new ArrayList<>();
        JSONArray arr = response.optJSONArray("RowItemMobileData");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                RowItemData data = new RowItemData();
                int pDirId = obj.optInt("pDirId");
                int dirId = obj.optInt("dirId");
                int type = obj.optInt("type");
                String fileName = obj.optString("fileName");
                String fileId = obj.optString("fileId");
                // fileSize is read as text and parsed to long below, so it must hold digits. An
                // empty or missing value makes Long.parseLong throw NumberFormatException, which
                // ends the whole parse.
                String fileSize = obj.optString("fileSize");
                int upFinished = obj.optInt("upFinished");
                int shareFile = obj.optInt("shareFile");
                String sharePwd = obj.optString("sharePwd");
                // createTime is kept as an int, which matches the int upload time that
                // FileItemHolder takes.
                int createTime = obj.optInt("createTime");
                int ver = obj.optInt("ver");
                int oldVer = obj.optInt("oldVer");
                int compress = obj.optInt("compress");
                String pDirName = obj.optString("pDirName");
                data.setpDirId(pDirId);
                data.setDirId(dirId);
                data.setType(type);
                data.setFileName(fileName);
                data.setFileId(fileId);
                data.setFileSize(Long.parseLong(fileSize));
                data.setUpFinished(upFinished);
                data.setShareFile(shareFile);
                data.setSharePwd(sharePwd);
                data.setCreateTime(createTime);
                data.setVer(ver);
                data.setOldVer(oldVer);
                data.setCompress(compress);
                data.setpDirName(pDirName);
                // Rows keep the order of the JSON array.
                ret.add(data);
            }

        }
        return ret;
    }
}
