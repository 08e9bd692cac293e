package com.zallarix.pushservice.sdk.shared.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热补丁查询结果: {"code", "msg", "version", "md5", "urls": []}. code 0 = a patch to download,
 * 1016 = already newest, 4 = server busy.
 */
public class HotPatchInfo {
    private int code = -1;
    private String msg;
    private int hotPatchVersion;
    private String md5;
    private String[] urls = new String[0];

    public HotPatchInfo(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        code = obj.optInt("code", -1);
        msg = obj.optString("msg", null);
        hotPatchVersion = obj.optInt("version", 0);
        md5 = obj.optString("md5", null);
        JSONArray arr = obj.optJSONArray("urls");
        if (arr != null) {
            urls = new String[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                urls[i] = arr.getString(i);
            }
        }
    }

    public int getCode() {
        return code;
    }

    public int getHotPatchVersion() {
        return hotPatchVersion;
    }

    public String getMD5() {
        return md5;
    }

    public String[] getUrls() {
        return urls;
    }

    public String getReadableResult() {
        return "code=" + code + ", msg=" + msg;
    }
}
