/*
 * Listener an uploader calls on start, result (code, path, file), finish and stop.
 */
package com.norraVik.adapter;

import java.io.File;

public interface UploadCallback {

    public void onStart();

    public void onResult(int resultCode, String filePath, File file);

    public void onFinish();

    public void onStop();

}
