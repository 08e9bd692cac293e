/*
 * Turns the "RowGrpItemData" array of a JSON reply into TypeGroup objects, one per element and in
 * array order, with parseGroupItem() handling each element. Every field is read with an opt*
 * getter, so a missing key gives 0, "" or, for "id", -1 instead of an error. A null object or an
 * absent array makes parseGroupItems() return null, while an empty array gives an empty list.
 */
package com.norraVik.offlinefile.parser;

import com.norraVik.offlinefile.model.TypeGroup;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析器
 */

public class GroupItemParser {
    private static TypeGroup parseGroupItem(JSONObject itemObject) {
        TypeGroup typeGroup = new TypeGroup();

        int pDirId = itemObject.optInt("pDirId");
        int dirId = itemObject.optInt("dirId");
        int type = itemObject.optInt("type");
        String fileName = itemObject.optString("fileName");
        String fileId = itemObject.optString("fileId");
        // When "id" is absent, -1 rather than 0 is the value stored through setTotalSize.
        long nId = itemObject.optLong("id", -1L);
        // fileSize is read as a number, not parsed from text as in FileItemParser: optLong gives 0
        // when the key is missing or cannot be converted, and the group is still kept.
        long fileSize = itemObject.optLong("fileSize");
        int uploadFinished = itemObject.optInt("upFinished");
        int shareFileFlag = itemObject.optInt("shareFile");
        String sharePwd = itemObject.optString("sharePwd");
        int createTime = itemObject.optInt("createTime");
        int ver = itemObject.optInt("ver");
        int oldVer = itemObject.optInt("oldVer");
        int compress = itemObject.optInt("compress");
        String pDirName = itemObject.optString("pDirName");
        int bTrashFlag = itemObject.optInt("bTrashFlag");
        int trashTime = itemObject.optInt("trashTime");
        String downUrl = itemObject.optString("downUrl");
        int groupId = itemObject.optInt("grpid");
        String address = itemObject.optString("address");
        String remark = itemObject.optString("remark");

        //初始化
        typeGroup.setGroupId(pDirId);
        typeGroup.setCount(dirId);
        typeGroup.setSortOrder(type);
        typeGroup.setName(fileName);
        typeGroup.setIconUrl(fileId);
        typeGroup.setTotalSize(nId);
        typeGroup.setUsedSize(fileSize);
        typeGroup.setVisibility(uploadFinished);
        typeGroup.setStatus(shareFileFlag);
        typeGroup.setTitle(sharePwd);
        typeGroup.setFileCount(createTime);
        typeGroup.setDirCount(ver);
        typeGroup.setMaxSize(oldVer);
        typeGroup.setLimit(compress);
        typeGroup.setDescription(pDirName);
        typeGroup.setTypeFlag(bTrashFlag);
        typeGroup.setLayoutMode(trashTime);
        typeGroup.setSubtitle(downUrl);
        typeGroup.setOrderFlag(groupId);
        typeGroup.setExtension(address);
        typeGroup.setExtra(remark);

        return typeGroup;
    }


    private static List<TypeGroup> parseGroupItemArray(JSONArray jsonArray) {
        // Returning null here, rather than an empty list, lets a missing array and an empty one
        // produce different results.
        if (jsonArray == null) {
            return null;
        }

        List<TypeGroup> groupList = new LinkedList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            TypeGroup typeGroup = parseGroupItem(jsonArray.optJSONObject(i));
            groupList.add(typeGroup);
        }

        return groupList;
    }


    public static List<TypeGroup> parseGroupItems(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        } else {
            return parseGroupItemArray(jsonObject.optJSONArray("RowGrpItemData"));
        }
    }

}
