/*
 * One row read back from the statistics table: its id, decoded content and insertion time. The id
 * is -1 until set.
 */
package com.zallarix.statisticscollectorlib.model;

public class StatisticsData {
    private long id = -1;
    private String content = null;
    private long time = 0;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public void setTime(long time) {
        this.time = time;
    }
}
