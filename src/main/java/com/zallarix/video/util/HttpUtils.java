/*
 * Downloads a URL's body into memory with a plain GET, returning the bytes on HTTP 200 and null on
 * any other status or exception.
 */
package com.zallarix.video.util;

import android.accounts.NetworkErrorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    public static byte[] download(String imgUrl) {
        URL url;
        HttpURLConnection conn = null;
        byte[] btImg = null;
        try {
            url = new URL(imgUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Reads may stall 5 seconds and connecting may take 10 before the call fails and null
            // is returned.
            conn.setReadTimeout(5 * 1000);
            conn.setConnectTimeout(10 * 1000);
            int response = conn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream inStream = conn.getInputStream();
                btImg = readStream(inStream);
            } else {
                // Thrown only to reach the catch below, which prints it and leaves the result
                // null; the finally block disconnects in every case.
                throw new NetworkErrorException("response status is " + response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return btImg;
    }

    private static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        // Copies in 1024-byte chunks until read returns -1, then closes the input stream.
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        inStream.close();
        byte[] data = outStream.toByteArray();
        outStream.close();
        return data;
    }

}
