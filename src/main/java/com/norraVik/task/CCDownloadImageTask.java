/*
 * Downloads a list of images into the user image directory one after another, and can be stopped
 * part way through by the task state inherited from CCStopableTask. Each URL maps to a local file
 * named p plus the URL's last path segment. Files already present are recorded as RESULT_EXIST,
 * and the others are fetched with a resumable save whose progress callback watches the task state.
 * On finish, the path-to-result list is handed to the callback with the hash key, and the list is
 * emptied first if the task was stopped.
 */
package com.norraVik.task;

import android.content.Context;
import android.util.Log;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.net.CCHttp;
import com.norraVik.net.OnHttpProcess;

import java.io.File;
import java.util.ArrayList;

public class CCDownloadImageTask extends CCStopableTask
{
    public static final int RESULT_FAIL = 0;

    private final int RESULT_SUCCESS = 1;
    private final int RESULT_EXIST = 2;

    private String m_hashKey = null;
    private ArrayList<String> m_urls = null;
    /**
     * Maps each local path to its result code in URL order; existing files are keyed by absolute
     * path and new downloads by the built path.
     */
    private HashList<String, Integer> m_result = new HashList<String, Integer>();

    private OnDownloadImageTaskFinish m_onTaskFinish = null;
    private CoService m_server = null;

    public CCDownloadImageTask(CoService _srv, String _hashKey, ArrayList<String> _urls, OnDownloadImageTaskFinish _onTaskFinish)
    {
        super(_srv, _hashKey);

        m_server = _srv;
        m_hashKey = _hashKey;
        m_urls = _urls;

        m_onTaskFinish = _onTaskFinish;
    }

    @Override
    public void onHandle()
    {
        for (int i = 0; i < m_urls.size(); i++)
        {
            String _url = m_urls.get(i);

            String _trim = "p" + _url.substring(_url.lastIndexOf("/") + 1);
            String _path = m_server.getFileManager().getPath("U_IMAGE") + _trim;
            File _file = new File(_path);

            if (_file.exists())
            {
                Log.d("QiSH", "File exists " + _file.getAbsolutePath());
                m_result.append(_file.getAbsolutePath(), RESULT_EXIST);
            }
            else
            {
                Log.d("QiSH", "File save " + _path);
                // Once the task state leaves 0, remaining missing files are skipped and get no
                // entry in the result list.
                if (m_taskState == 0)
                {
                    boolean _res = CCHttp.downloadImageBreakSave(_url, _path, new OnHttpProcess()
                    {
                        @Override
                        public boolean onProcess(long _currentsize, long _totalsize)
                        {
                            // Reports at each progress step whether the task is still in state 0.
                            return (m_taskState == 0);
                        }
                    });
                    //设置下载的结果
                    m_result.append(_path, ( _res)?RESULT_SUCCESS : RESULT_FAIL);
                }
            }
        }
    }

    @Override
    public void onTaskFinishNotify(Context _service)
    {
        // Without a callback the results are dropped.
        if (m_onTaskFinish != null)
        {
            //如果被取消了..
            if (m_taskState != 0)
            {
                m_result.clear();
            }
            m_onTaskFinish.onDownloadImageTaskFinish(_service, m_result, m_hashKey);
        }
    }
}
