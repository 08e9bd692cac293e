/*
 * Receives camera events: the chosen preview size with its orientations, captured picture bytes,
 * and errors.
 */
package com.zallarix.sdk.contact.camera;

public interface CameraCallback {
    void onPreviewSizeChosen(int camera, int width,int height,final int displayOrientation, final int orientation);

    void onPictureTaken(byte[] data);

    void onError(Throwable error);
}
