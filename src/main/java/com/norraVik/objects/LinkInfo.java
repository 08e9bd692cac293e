/*
 * Holds a label fixed at construction, plus a URL, description and level that start as empty
 * strings and 0 until their setters are called.
 */
package com.norraVik.objects;

public class LinkInfo {
    private String label = "";
    private String url = "";
    private String desc = "";
    private int level = 0;

    public LinkInfo(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String urlString) {
        this.url = urlString;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String urlString) {
        this.desc = urlString;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int didLevel) {
        this.level = didLevel;
    }
}
