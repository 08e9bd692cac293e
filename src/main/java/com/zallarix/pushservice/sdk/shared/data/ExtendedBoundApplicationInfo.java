package com.zallarix.pushservice.sdk.shared.data;

/**
 * BoundApplicationInfo with the package whose push service answered.
 */
public class ExtendedBoundApplicationInfo extends BoundApplicationInfo {
    private static final long serialVersionUID = -2851405719385342014L;

    public String from;

    public ExtendedBoundApplicationInfo(BoundApplicationInfo info) {
        this.deviceId = info.deviceId;
    }
}
