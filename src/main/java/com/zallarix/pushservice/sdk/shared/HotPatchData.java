package com.zallarix.pushservice.sdk.shared;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Servers asked for hot patch information, in order.
 */
public class HotPatchData {
    public static final String[] PLATFORM_URLS = new String[]{
            "https://hotpatch.example:48085",
            "https://hotpatch4.example:48085"};

    /**
     * GET {url}/api/hotpatch?pkg=&ver=&verCode=&hotPatchVer=. The answer is read by HotPatchInfo.
     */
    public static Request getRequestForHotPatchInfo(String url, String pkgName, String version,
            int versionCode, int hotPatchVersion) {
        HttpUrl httpUrl = HttpUrl.parse(url + "/api/hotpatch").newBuilder()
                .addQueryParameter("pkg", pkgName)
                .addQueryParameter("ver", version)
                .addQueryParameter("verCode", String.valueOf(versionCode))
                .addQueryParameter("hotPatchVer", String.valueOf(hotPatchVersion))
                .build();
        return new Request.Builder().url(httpUrl).get().build();
    }
}
