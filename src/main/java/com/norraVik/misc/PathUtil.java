package com.norraVik.misc;

import android.net.Uri;
import android.text.TextUtils;

import java.net.InetAddress;
import java.util.UUID;

/**
 * Helpers for the file server addresses of the web disk: the host of an address, whether that
 * host can be reached, the root directory the server lives under, and the session id of the web
 * disk login.
 */
public class PathUtil {
    /**
     * Addresses tried after the configured ones when the official server is used. None are built
     * in; the addresses come from the server's configuration.
     */
    public static final String[] FALLBACK_WP_URLS = new String[0];

    /**
     * The host of a url, "http://a.b.c:8080/wp/API" gives "a.b.c". Null when there is none.
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        return TextUtils.isEmpty(host) ? null : host;
    }

    /**
     * Null when the host resolves, otherwise the reason it does not.
     */
    public static String checkHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return "empty host";
        }
        try {
            InetAddress.getByName(host);
            return null;
        } catch (Exception e) {
            return e.getMessage() == null ? e.toString() : e.getMessage();
        }
    }

    /**
     * The first directory of a url's path, "http://a.b.c/wp/API" gives "wp". Null when the path
     * has none.
     */
    public static String extractRoot(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        java.util.List<String> segments = Uri.parse(url).getPathSegments();
        return (segments == null || segments.isEmpty()) ? null : segments.get(0);
    }

    /**
     * 新的网盘登录会话id
     */
    public static String createSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
