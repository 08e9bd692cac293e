package com.zallarix.pushservice.sdk.shared.data;

import java.io.Serializable;

/**
 * What an application gets once it is bound to the push service: the device id it registers
 * with its own server.
 */
public class BoundApplicationInfo implements Serializable {
    private static final long serialVersionUID = 3216571207366187460L;

    public String deviceId;
}
