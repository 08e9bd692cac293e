/*
 * Callback for a finished thumbnail download, given the play index, file ID, original path, URL
 * and hashkey.
 */
package com.norraVik.task;

import android.content.Context;

public interface OnDownloadThumImageTaskFinish
{
    public void onDownloadThumImageTaskFinish(Context _context, int _playIndex, String _fileID, String _oriPath, String _fileURL, String _hashKey);
}
