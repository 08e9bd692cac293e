/*
 * Static helpers for the upload-log code: MD5 hashing to lowercase hex, conversions between epoch
 * seconds and six calendar fields in the device's default time zone, small path and number checks,
 * and rebuilding a URL with percent-encoded path, fragment and query values. The date methods
 * share one layout, an int array of year, zero-based month, day, hour, minute and second.
 * toDateFields produces that array and fieldsToTimestamp consumes it. Most failures are printed
 * and turned into null, -1 or an empty string rather than thrown.
 */
package com.zallarix.cc.uploadloglib.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodecUtil {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat();

    /**
     * Hashes the UTF-8 bytes of value and returns 32 lowercase hex characters. Returns null if
     * encoding or the MD5 lookup fails, and a null value throws NullPointerException.
     */
    public static String md5String(String value) {
        byte[] digest = null;
        try {
            digest = md5Bytes(value.getBytes("UTF-8"));
            if (digest == null) {
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return toHex(digest);
    }

    /**
     * Each byte is masked to 0..255 and padded to two digits, so 0x0A gives "0a" and -1 gives
     * "ff"; a 16-byte digest yields 32 characters.
     */
    public static String toHex(byte[] digest) {
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Returns null instead of throwing when the platform offers no MD5 provider, and md5String
     * checks for that null.
     */
    public static byte[] md5Bytes(byte[] source) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            return messageDigest.digest(source);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Zeroes hour, minute and second in local time, so a timestamp for 14:35:20 on some day maps
     * to 00:00:00 of that same day.
     */
    public static int truncateToDay(int timestamp) {
        int[] dateFields = toDateFields(timestamp);
        dateFields[5] = 0;//second
        dateFields[4] = 0;//minute
        dateFields[3] = 0;//hour
        return fieldsToTimestamp(dateFields);
    }

    /**
     * pattern must match the whole string and capture year, month and day as groups 1 to 3. The
     * 1-based month is shifted to Calendar's 0-based month, so "2021-03-05" gives March 5 at local
     * midnight, and month 0 is clamped to January. Returns -1 when the string does not match; a
     * non-numeric group throws NumberFormatException.
     */
    public static int parseTimestamp(String time, String pattern) {

        Pattern datePattern = Pattern.compile(pattern);//valid datetime
        Matcher matcher = datePattern.matcher(time);
        if (matcher.matches()) {
            int y = Integer.valueOf(matcher.group(1)),
                    M = Integer.valueOf(matcher.group(2)),
                    d = Integer.valueOf(matcher.group(3));
            if (--M < 0) {
                M = 0;
            }
            return fieldsToTimestamp(new int[]{y, M, d, 0, 0, 0});
        }
        return -1;
    }

    public static int[] toDateFields(int timestamp) {
        Calendar calendar = Calendar.getInstance();
        // Seconds are widened to long before multiplying, because an int product would overflow
        // for timestamps past about 24.8 days.
        calendar.setTimeInMillis(timestamp * 1000L);
        return new int[]{
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)};
    }

    public static int fieldsToTimestamp(int[] dateFields) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.set leaves the current millisecond field untouched; dividing by 1000 drops it,
        // and the result is cast to int seconds since the epoch.
        calendar.set(dateFields[0], dateFields[1], dateFields[2], dateFields[3], dateFields[4], dateFields[5]);
        return (int) (calendar.getTimeInMillis() / 1000L);
    }

    public static boolean fileExists(String path) {
        File f = new File(path);
        return f.exists();
    }

    public static boolean isNumeric(String str){
        // Digits are matched with *, so the empty string and a lone "+" or "-" also count as
        // numeric; a null argument throws.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    public static String getFileName(String path) {
        String fileName = null;
        // Returns the last path element, so "/logs/a.txt" gives "a.txt". A null path makes File
        // throw NullPointerException, which is caught, so the method returns null.
        try {
            File file = new File(path);
            fileName = file.getName();
        } catch (NullPointerException e) {
        }
        return fileName;
    }

    public static String normalizeUrl(String url) {
        String finalUrl = "";
        boolean isEndWithSeparator = false;
        try {
            // host and port
            URL netUrl = null;
            if (url.startsWith("https")) {
                netUrl = new URL(url);
                finalUrl = "https://" + netUrl.getHost() + (netUrl.getPort() != -1 ? ":" + netUrl.getPort() : "");
            } else {
                if(!url.startsWith("http://")){
                    url = "http://" + url;
                }
                netUrl = new URL(url);
                finalUrl = "http://" + netUrl.getHost() + (netUrl.getPort() != -1 ? ":" + netUrl.getPort() : "");
            }
            // path
            String[] paths = netUrl.getPath().split("/");
            for (int idx = 0; idx < paths.length; idx++) {
                // URLEncoder encodes a space as "+", so path segments swap it for "%20".
                finalUrl += URLEncoder.encode(paths[idx],"UTF-8").replaceAll("\\+", "%20");
                if (idx != paths.length - 1) {
                    finalUrl += "/";
                }
            }
            // reference
            int pos = url.indexOf('#');
            if (pos != -1 && pos - 1 < url.length()) {
                isEndWithSeparator = url.charAt(pos-1) == '/';
            }
            String _ref = netUrl.getRef();
            if (_ref != null) {
                if (isEndWithSeparator) {
                    finalUrl += "/";
                }
                // The '#' is encoded together with the fragment, so it is emitted as "%23"
                // followed by the encoded text.
                finalUrl += URLEncoder.encode("#" + _ref, "UTF-8");
            }
            // parameters
            String _query = netUrl.getQuery();
            if (_query != null && _query.length() > 0) {
                finalUrl += "?";
                String[] params = _query.split("&");
                for (int idx = 0; idx < params.length; idx++) {
                    // Only a pair with exactly one '=' and a non-empty value is rebuilt, keeping
                    // the key as is and encoding the value. Anything else, such as "flag", "a=" or
                    // "a=b=c", is copied unchanged and logged.
                    String[] kvPairs = params[idx].split("=");
                    if (kvPairs.length == 2) {
                        finalUrl += kvPairs[0] +
                                "=" + URLEncoder.encode(kvPairs[1],"UTF-8");
                    } else {
                        finalUrl += params[idx];
                        LogUtil.logError("CCURLEncoder params without value");
                    }
                    if (idx != params.length - 1) {
                        finalUrl += "&";
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            finalUrl = "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            finalUrl = "";
        }
        return finalUrl;
    }
}
