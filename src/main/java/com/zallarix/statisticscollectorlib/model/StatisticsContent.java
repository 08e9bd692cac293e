/*
 * Holds an id and a content string; the id is -1 until one is set.
 */
package com.zallarix.statisticscollectorlib.model;

public class StatisticsContent {
    private long id = -1;
    private String content = null;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }
}
