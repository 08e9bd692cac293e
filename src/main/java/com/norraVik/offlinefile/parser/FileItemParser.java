/*
 * Turns the "RowItemMobileData" array of a JSON reply into FileItem objects, one per element and
 * in array order. parseFileItems() looks the array up by key. parseItemArray() reads each element
 * with opt* getters, which give 0 or "" for absent keys, and copies the values into the item's
 * setters. An element whose fileSize is not a whole decimal number is dropped. A missing array
 * yields an empty list, not null.
 */
package com.norraVik.offlinefile.parser;

import com.norraVik.offlinefile.model.FileItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件解析器
 */

public class FileItemParser {
    private static List<FileItem> parseItemArray(JSONArray itemArray) {
        List<FileItem> items = new ArrayList<>();
        // optJSONArray returns null when the key is absent or does not hold an array; that case
        // falls through to the empty list.
        if (itemArray != null) {
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject itemObj = itemArray.optJSONObject(i);
                // Every read below uses an opt* getter without a fallback argument, so a missing
                // or mistyped key becomes 0 or "" instead of throwing.
                FileItem fileItem = new FileItem();

                //解析
                int pDirId = itemObj.optInt("pDirId");
                int dirId = itemObj.optInt("dirId");
                int type = itemObj.optInt("type");
                String fileName = itemObj.optString("fileName");
                String fileId = itemObj.optString("fileId");
                long nId = itemObj.optLong("id");
                String sFileSize = itemObj.optString("fileSize");
                int uploadFinished = itemObj.optInt("upFinished");
                int shareFileFlag = itemObj.optInt("shareFile");
                String sharePwd = itemObj.optString("sharePwd");
                int createTime = itemObj.optInt("createTime");
                int ver = itemObj.optInt("ver");
                int oldVer = itemObj.optInt("oldVer");
                int compress = itemObj.optInt("compress");
                String pDirName = itemObj.optString("pDirName");
                int bTrashFlag = itemObj.optInt("bTrashFlag");
                int trashTime = itemObj.optInt("trashTime");
                String downUrl = itemObj.optString("downUrl");
                int uid = itemObj.optInt("uid");

                fileItem.setFileType(pDirId);
                fileItem.setParentId(dirId);
                fileItem.setOwnerId(type);
                fileItem.setName(fileName);
                fileItem.setPath(fileId);
                fileItem.setCreateTime(nId);
                // fileSize must be a decimal string. A missing key gives "", so Long.parseLong
                // throws and only this item is skipped.
                try {
                    // optString returns a numeric JSON value as its text, so 1024 parses but 12.0
                    // throws. When it throws, the values already read for this element are
                    // discarded with it.
                    fileItem.setFileSize(Long.parseLong(sFileSize));
                } catch (NumberFormatException e) {
                    continue;
                }
                fileItem.setWidth(uploadFinished);
                fileItem.setFavorite(shareFileFlag);
                fileItem.setThumbUrl(sharePwd);
                fileItem.setDuration(createTime);
                fileItem.setHeight(ver);
                fileItem.setPages(oldVer);
                fileItem.setRotation(compress);
                fileItem.setSummary(pDirName);
                fileItem.setStatus(bTrashFlag);
                fileItem.setMediaType(trashTime);
                fileItem.setExtra(downUrl);
                fileItem.setSortFlag(uid);

                items.add(fileItem);
            }//for end
        }//if (itemArray != null)

        return items;
    }


    public static List<FileItem> parseFileItems(JSONObject fileObj) {
        return parseItemsByKey(fileObj, "RowItemMobileData");
    }

    private static List<FileItem> parseItemsByKey(JSONObject jsonObject, String ketStr) {
        return parseItemArray(jsonObject.optJSONArray(ketStr));
    }
}
