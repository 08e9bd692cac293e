/*
 * Size and timestamp shared by the frame classes; reset zeroes all three.
 */
package com.zallarix.video.frame;

public class BaseFrame {
    public int width;
    public int height;
    public long timestamp;

    public void reset() {
        timestamp = 0;
        height = 0;
        width = 0;
    }
}
