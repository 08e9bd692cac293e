/*
 * Runs a subclass's onExecute() with timing and log lines and returns its result unchanged, so
 * subclasses supply only onExecute().
 */
package com.norraVik.operate;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;

public abstract class BaseOperation
{
    private String m_name = null;
    private long m_time = 0;
    protected CoService m_service = null;

    public static final int OPERATION_SUCCESS = 1;
    public static final int OPERATION_FAIL = 0;

    public BaseOperation(String _name, CoService _service)
    {
        m_service = _service;
        m_name = (_name == null)?("unknown"):_name;
    }

    abstract protected int onExecute();

    public int execute()
    {
        m_time = System.currentTimeMillis();
        CCLog.d(m_name + " operation start execute.");
        int _ret = onExecute();
        // m_time held the start stamp and now becomes the elapsed milliseconds, so it only means a
        // duration after execute() returns.
        m_time = System.currentTimeMillis()-m_time;
        CCLog.d(m_name + " operation finish. consume " + m_time + " ms.");
        return _ret;
    }
}
