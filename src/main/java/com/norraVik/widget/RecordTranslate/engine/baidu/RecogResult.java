package com.norraVik.widget.RecordTranslate.engine.baidu;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The JSON that the Baidu speech SDK passes with "asr.partial" and "asr.finish":
 * {"result_type":"partial_result"|"final_result", "results_recognition":[...], "error":n,
 * "sub_error":n, "desc":"..."}.
 */
public class RecogResult {
    private String[] results = new String[]{""};
    private String resultType = "";
    private int error = 0;
    private int subError = 0;
    private String desc = "";

    public static RecogResult parse(String jsonStr) {
        RecogResult result = new RecogResult();
        if (jsonStr == null) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            result.error = json.optInt("error", 0);
            result.subError = json.optInt("sub_error", 0);
            result.desc = json.optString("desc", "");
            result.resultType = json.optString("result_type", "");
            JSONArray arr = json.optJSONArray("results_recognition");
            if (arr != null && arr.length() > 0) {
                result.results = new String[arr.length()];
                for (int i = 0; i < arr.length(); i++) {
                    result.results[i] = arr.optString(i, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Never empty: without candidates it holds one empty string.
     */
    public String[] getResults() {
        return results;
    }

    public boolean isPartialResult() {
        return "partial_result".equals(resultType);
    }

    public boolean isFinalResult() {
        return "final_result".equals(resultType);
    }

    public boolean hasError() {
        return error != 0;
    }

    public int getError() {
        return error;
    }

    public int getSubError() {
        return subError;
    }

    public String getDesc() {
        return desc;
    }
}
