/*
 * Small URL checks built on TextUtils: a prefix test chosen by a numeric scheme code, and a
 * wrapper that passes URLs to UrlEncoder.encodeUrl.
 */
package com.norraVik.misc;

import android.text.TextUtils;

public class UrlHelper {

    // uriScheme: 0 http, 1 https, 2 assets, 3 file or local path, 4 intent
    public static boolean hasScheme(String urlString, int uriScheme) {
        boolean has = false;
        if(!TextUtils.isEmpty(urlString)) {
            // An unknown code matches no case and leaves has false, as does a null or empty
            // string.
            switch(uriScheme) {
                case 0:
                    has = urlString.startsWith("http://");
                    break;

                case 1:
                    has = urlString.startsWith("https://");
                    break;

                case 2:
                    has = urlString.startsWith("assets://");
                    break;

                case 3: {
                    has = urlString.startsWith("file://");

                    if(!has) {
                        has = urlString.startsWith("./") || urlString.startsWith("/");
                    }
                    break;
                }

                case 4:
                    has = urlString.startsWith("intent://");
                    break;
            }
        }

        return has;
    }

    public static String toEncodedUrl(String url) {
        // Null or empty input and URLs ending in the literal "?uid=&sKey=" come back unchanged, so
        // a null never reaches encodeUrl, which would dereference it.
        if(TextUtils.isEmpty(url) || url.endsWith("?uid=&sKey=")) {
            return url;
        } else {
            return UrlEncoder.encodeUrl(url);
        }
    }
}
