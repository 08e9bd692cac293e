/*
 * Callback that delivers a formatted file size string and the id it belongs to.
 */
package com.norraVik.task;

public interface OnLoadFileSizeStrFinish
{
    public void onLoadFileSizeFinish(String _fileSizeStr, String _id);
}
