package com.zallarix.pushservice.sdk.global.apidata;

import com.zallarix.pushservice.sdk.shared.data.GroupInfo;

/**
 * Answer of /api/register: the device id, its AES key (Base64) and the groups it is in.
 */
public class APIRegisterResponse {
    public String deviceId;
    public String encryptionKey;
    public GroupInfo[] groups;
}
