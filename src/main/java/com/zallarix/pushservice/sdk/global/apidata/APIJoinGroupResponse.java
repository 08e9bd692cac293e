package com.zallarix.pushservice.sdk.global.apidata;

/**
 * Answer of /api/joinGroup: on success the group's AES key (Base64).
 */
public class APIJoinGroupResponse {
    public boolean success;
    public String id;
    public String encryptionKey;
    public String error;
}
