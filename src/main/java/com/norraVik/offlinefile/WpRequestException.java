/*
 * Describes a failed file-server request, so that WpAddressPool.recycleUrl can tell whether the
 * failure came from the current URL. Three factories sort the failure into one of five reason
 * codes: from an HTTP status, from a throwable, or from a plain message. The constructor takes the
 * host from the request URL. The class is not a Throwable; toString builds a log line from the
 * code, a Chinese title and the detail.
 */
package com.norraVik.offlinefile;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norraVik.misc.UrlHelper;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.PathUtil;

import java.net.SocketTimeoutException;
import java.util.Locale;

import javax.net.ssl.SSLException;

public class WpRequestException {
    private static final int REASON_UNKNOWN = 0;
    private static final int REASON_TLS = 1;
    private static final int REASON_TIMEOUT = 2;
    private static final int REASON_CLIENT = 3;
    private static final int REASON_SERVER = 4;

    private String host = null;
    private String requestUrl = null;
    private String extraInfo = null;

    private int errorType = 0;
    private String errorDetail = null;

    public static WpRequestException fromHttpStatus(@NonNull String requestUrl, int statusCode) {
        int errorType = REASON_UNKNOWN;

        // 408 is checked first, so it counts as a timeout and not a client error. For example, 404
        // is client, 503 is server and 302 is unknown.
        if (statusCode == 408) {
            errorType = REASON_TIMEOUT;
        } else if (statusCode / 100 == 4) {
            errorType = REASON_CLIENT;
        } else if (statusCode / 100 == 5) {
            errorType = REASON_SERVER;
        }

        return new WpRequestException(requestUrl, errorType, "code[" + statusCode + "]");
    }

    public static WpRequestException fromThrowable(@NonNull String requestUrl, Throwable throwable) {
        String message = throwable == null ? "" : throwable.getMessage();
        // The lowercased message is matched too, so an SSL failure wrapped in another exception
        // type is still classed by its text. TLS wins when both TLS and timeout match.
        message = message == null ? "" : message.toLowerCase();

        int errorType = REASON_UNKNOWN;

        if (throwable instanceof SSLException || message.contains("ssl") || message.contains("handshake")) {
            errorType = REASON_TLS;
        } else if (throwable instanceof SocketTimeoutException || message.contains("timed out")) {
            errorType = REASON_TIMEOUT;
        }

        return new WpRequestException(requestUrl, errorType, message);
    }

    public static WpRequestException fromMessage(@NonNull String requestUrl, String message) {
        return new WpRequestException(requestUrl, REASON_UNKNOWN, message);
    }

    private WpRequestException(@NonNull String requestUrl, int errorType, @Nullable String errorDetail) {
        this.requestUrl = requestUrl;
        this.errorType = errorType;
        this.errorDetail = errorDetail;

        // host can be null when the URL cannot be parsed, and toString then shows "null".
        host = PathUtil.getHost(this.requestUrl);
    }

    @NonNull
    String getRequestUrl() {
        return requestUrl;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo == null ? "" : extraInfo;
    }

    @NonNull
    private String describeError() {
        String title = "";

        // When UrlHelper.hasScheme(requestUrl, 1) is true, the HTTPS title is used whatever the
        // reason code. Otherwise the title follows the code and is empty for unknown.
        if (UrlHelper.hasScheme(requestUrl, 1)) {
            title = "HTTPS访问异常";
        } else {
            switch (errorType) {
                case REASON_TLS:
                    title = "HTTPS访问异常";
                    break;

                case REASON_TIMEOUT:
                    title = "连接超时";
                    break;

                case REASON_CLIENT:
                    title = "客户端异常";
                    break;

                case REASON_SERVER:
                    title = "服务端异常";
                    break;

                default:
                    break;
            }
        }

        return title;
    }

    @Override
    public String toString() {
        String reason = describeError();

        String format = reason;

        if (errorDetail != null) {
            format = reason + " " + errorDetail;
        }

        // Example: a 503 on a URL for which hasScheme is false logs as WPRequestException{4: 服务端异常
        // code[503] on host}.
        return String.format(Locale.getDefault(), "WPRequestException{%d: %s on %s}", errorType, format, host);
    }
}
