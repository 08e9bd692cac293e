/*
 * Holds an ordered array of addresses with a rotating cursor: current returns the address at the
 * cursor, advance moves it forward and wraps to 0 after the last, and reset goes back to the
 * first. Either setUrls replaces the array and count but leaves the cursor as it was.
 */
package com.norraVik.misc.download;

import java.util.List;

import org.json.JSONArray;

public class UrlList {
    private String[] urls;
    private int count;
    private int index = 0;

    public UrlList() {
    }

    public void setUrls(JSONArray urls) {
        count = urls.length();
        this.urls = new String[count];
        for (int i = 0; i < count; i++) {
            this.urls[i] = urls.optString(i);
        }
    }

    public void setUrls(List<String> urls) {
        count = urls.size();
        this.urls = new String[count];
        for (int i = 0; i < count; i++) {
            this.urls[i] = urls.get(i);
        }
    }

    public String current() {
        if (count <= 0) {
            // An empty or never-filled list yields an empty string rather than an exception.
            return "";
        }
        // The modulo keeps the cursor in range after setUrls shrinks the list; e.g. index 4 with 3
        // urls reads urls[1].
        final int index = this.index % count;
        return urls[index];
    }

    public void advance() {
        if (count <= 0) {
            index = 0;
            return;
        }
        this.index += 1;
        // Example with 3 urls: index 2 becomes 3, then wraps to 0.
        this.index = index % count;
    }

    public String getUrl(int index) {
        return this.urls[index];
    }

    public int size() {
        // Returns 0 before any setUrls, when the array is still null.
        return urls != null ? urls.length : 0;
    }

    public void reset() {
        index = 0;
    }
}
