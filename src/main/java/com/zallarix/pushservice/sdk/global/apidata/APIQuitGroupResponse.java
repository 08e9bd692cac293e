package com.zallarix.pushservice.sdk.global.apidata;

/**
 * Answer of /api/quitGroup.
 */
public class APIQuitGroupResponse {
    public boolean success;
    public String id;
    public String error;
}
