package com.norraVik.widget.edmodo.cropper.cropwindow.handle;

/**
 * The part of the crop window a touch grabs: a corner, a side, or the whole window.
 */
public enum Handle {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, LEFT, TOP, RIGHT, BOTTOM, CENTER
}
