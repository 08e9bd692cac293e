/*
 * Turns the "ReturnShareInfo" array of a JSON reply into DirInfo objects, one per element and in
 * array order. parseShareInfos() checks the object, parseShareInfoArray() walks the array, and
 * parseShareInfo() copies twelve opt* reads into the DirInfo setters, so absent keys become 0 or
 * "". A null object or an absent array yields null; an empty array yields an empty list.
 */
package com.norraVik.offlinefile.parser;

import com.norraVik.offlinefile.model.DirInfo;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析器
 */

public class ShareInfoParser {
    private static DirInfo parseShareInfo(JSONObject itemObject) {
        DirInfo dirInfo = new DirInfo();

        int parentId = itemObject.optInt("parentId");
        String fileName = itemObject.optString("fileName");
        String fileHash = itemObject.optString("fileHash");
        // fileId is read as a long and stored through setTimestamp; optLong gives 0 when the key
        // is missing.
        long fileId = itemObject.optLong("fileId");
        int shareTime = itemObject.optInt("shareTime");
        int createTime = itemObject.optInt("createTime");
        String shortUrl = itemObject.optString("shortUrl");
        int isCrypt = itemObject.optInt("isCrypt");
        String sharePwd = itemObject.optString("sharePwd");
        int browserCount = itemObject.optInt("browserCount");
        int saveCount = itemObject.optInt("saveCount");
        int downloadCount = itemObject.optInt("downloadCount");

        //初始化
        dirInfo.setParentId(parentId);
        dirInfo.setName(fileName);
        dirInfo.setCode(fileHash);
        dirInfo.setTimestamp(fileId);
        dirInfo.setType(shareTime);
        dirInfo.setFlag(createTime);
        dirInfo.setPath(shortUrl);
        dirInfo.setLevel(isCrypt);
        dirInfo.setHash(sharePwd);
        dirInfo.setCount(browserCount);
        dirInfo.setSortOrder(saveCount);
        dirInfo.setDepth(downloadCount);

        return dirInfo;
    }


    private static List<DirInfo> parseShareInfoArray(JSONArray jsonArray) {
        // Reached when optJSONArray finds no array under the key.
        if (jsonArray == null) {
            return null;
        }

        List<DirInfo> dirInfoList = new LinkedList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            DirInfo dirInfo = parseShareInfo(jsonArray.optJSONObject(i));
            dirInfoList.add(dirInfo);
        }

        return dirInfoList;
    }


    public static List<DirInfo> parseShareInfos(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        } else {
            return parseShareInfoArray(jsonObject.optJSONArray("ReturnShareInfo"));
        }
    }

}
