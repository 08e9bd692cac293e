/*
 * Mutable holder pairing a Path with the Paint to draw it and an int mode.
 */
package com.norraVik.widget.editPicture;

import android.graphics.Paint;
import android.graphics.Path;

class PathStroke{

    private int mode;
    private Path path;
    private Paint paint;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public Path getPath(){
        return path;
    }
    public void setPath(Path path){
        this.path = path;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public PathStroke(Path path, Paint paint){
        this.path = path;
        this.paint = paint;
    }
    /**
     * Leaves path and paint null and mode 0 until the setters run.
     */
    public PathStroke(){
    }
}
