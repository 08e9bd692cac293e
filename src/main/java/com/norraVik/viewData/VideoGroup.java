/*
 * Groups a named list of videos with a counter that only incrementCount changes. The counter
 * starts at 0 and does not follow the list's size, and the list stays null until setVideos runs.
 */
package com.norraVik.viewData;

import java.util.List;

public class VideoGroup {

    private int count = 0;
    private String name;
    private List<VideoItem> videos;


    public int getCount() {
        return count;
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }

    public List<VideoItem> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoItem> videos) {
        this.videos = videos;
    }

    public void incrementCount() {
        ++count;
    }
}
