/*
 * Builds the parameter map sent with the recognizer's offline load event: a decoder mode, a
 * grammar file from the app assets, and slot data under one key.
 */
package com.norraVik.widget.RecordTranslate.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * asr参数配置
 */

public class RecognizerConfig extends ConfigBase {
    public static Map<String, Object> createParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("decoder", 2);// 使用离线并内嵌语法
        params.put("grammar",
                "assets:///baidu_speech_grammar.bsg"); // 离线加载
        params.putAll(createSlotData());// 添加离线自定义联系人

        return params;
    }

    /**
     * 离线自定义联系人
     */
    private static Map<String, Object> createSlotData() {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject jo = new JSONObject();
            jo.put("name", new JSONArray().put("妈妈").put("小明"))
                    .put("appname", new JSONArray().put("手百").put("度秘"));
            // The slot data is stored as a JSONObject value, so converting the map with new
            // JSONObject nests it as an object rather than a string.
            map.put("slot-data", jo);
        } catch (JSONException e) {
            // On JSONException the map comes back empty, so createParams simply omits slot data.
            e.printStackTrace();
        }
        return map;
    }
}
