/*
 * Sends one option, select_time, which defaults to 1, as the JSON data of a statistics request.
 */
package com.norraVik.filter;

import Decoder.BASE64Encoder;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticFilter extends CRMBaseFilter {
    private int selectTime = 1;

    public int getSelectTime() {
        return this.selectTime;
    }

    /**
     * Reports whether the value changed: with 1 stored, passing 1 returns false and passing 3
     * returns true, and the new value is stored either way.
     */
    public boolean setSelectTime(int selectTime) {
        boolean state = this.selectTime != selectTime;
        this.selectTime = selectTime;
        return state;
    }

    @Override
    protected void setJsonData(JSONObject params, BASE64Encoder encoder) throws JSONException {
        params.put("select_time", this.selectTime);
    }
}
