/*
 * Pretty-prints JSON text with four-space indentation, choosing JSONObject or JSONArray by the
 * first character. Null, blank or unparsable input always ends in a FormatException.
 */
package com.zallarix.video.xlog.formatter.json;

import com.zallarix.video.xlog.formatter.FormatException;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonFormatter implements JsonTextFormatter {

    @Override
    public String format(String data) {
        if (data == null || data.trim().length() == 0) {
            throw new FormatException("JSON empty.");
        }

        try {
            if (data.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(data);
                return jsonObject.toString(4);
            } else if (data.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(data);
                return jsonArray.toString(4);
            } else {
                throw new FormatException("JSON should start with { or [, but found " + data);
            }
        } catch (Exception e) {
            // Also catches the FormatException thrown just above for a wrong first character, so
            // that case comes out rewrapped as a parse error with the first exception as its
            // cause.
            throw new FormatException("Parse JSON error. JSON string:" + data, e);
        }
    }

}
